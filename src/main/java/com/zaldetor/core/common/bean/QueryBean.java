/*
 * Turns one field, value and mode into either a parameterized SQL condition or an order-by term.
 * Placeholder values are appended to a caller-supplied list in the same order as the "?" marks.
 * Modes are fuzzy LIKE, exact equality, day-based date range and sort, and the not flag negates
 * the first two and the NULL test. QueryConditions calls toSqlString once per bean and joins the
 * results.
 */
package com.zaldetor.core.common.bean;

import com.zaldetor.core.common.util.CommonUtil;
import com.zaldetor.core.common.util.loggerutil.LoggerUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class QueryBean {
	
	/**
	 * 模糊查询
	 */
	public static final int FUZZY = 1;
	/**
	 * 精确查询
	 */
	public static final int EXACT = 2;
	
	/**
	 * data
	 */
	public static final int DATA = 3;

	public static final int SORT = 4;
	
	/**
	 * 恒等字符串
	 */
	private static String FOREVER_EQUAL = " 1=1 ";
	
	/**
	 * 日志接口
	 */
	protected final LoggerUtil log = LoggerUtil.getLogger(this.getClass());
	
	/**
	 * 查询类型(查询类型:1:模糊,2:精确,3:时间)
	 */
	private int type = 1; 
	/**
	 * Used verbatim as a column expression in the generated SQL.
	 */
	private String name;
	private Object value;
	/**
	 * When true, turns LIKE into NOT LIKE, = into <> and IS NULL into IS NOT NULL. It has no
	 * effect on date or sort modes.
	 */
	private boolean not;
	
	/**
	 * Date values must be yyyyMMdd, because a time of day is appended before parsing with this
	 * pattern.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	
	public QueryBean(String name, Object value){
		super();
		this.name = name;
		this.value = value;
	}
	
	public QueryBean(String name, Object value, int type){
		super();
		this.name = name;
		this.value = value;
		this.type = type;
	}
	
	public QueryBean(String name, Object value, int type, boolean not){
		super();
		this.name = name;
		this.value = value;
		this.type = type;
		this.not = not;
	}

	/**
	 * The strings "asc" and "desc" turn the bean into a sort term. Any other string must be an
	 * integer, or Integer.parseInt throws NumberFormatException.
	 */
	public void setIntValue(String val){
		if("asc".equalsIgnoreCase(val)||"desc".equalsIgnoreCase(val)){
			setValue(val);
			setType(SORT);
		}else{
			setValue(Integer.parseInt(val));
		}
	}
	
	/**
	 * Returns "" when there is no name or the value is empty. It returns a bare " name dir " for
	 * sorts, and " and <condition>" otherwise.
	 */
	public String toSqlString(List<Object> paramList){
		String strWhere = FOREVER_EQUAL;//"";
		if (CommonUtil.empty(this.getName())) { //没有名称不当成查询条件
			return "";
		} else if (!new Integer(0).equals(this.getValue()) && CommonUtil.empty(this.getValue())) { //值为null或者空串不当成查询条件
			return "";
		} else {
			// The text "NULL" in any case becomes an IS NULL test, whatever the mode, and adds no
			// parameter.
			if(this.getValue().toString().equalsIgnoreCase("NULL")){
				strWhere = this.getName() + " IS " + (not?" NOT":"") + " NULL ";
			}else if (this.getType()==FUZZY){
				strWhere = this.getName() + (not?" NOT":"") + " LIKE ? ";
				// A value of "ab" is bound as "%ab%", so it matches anywhere in the column.
				paramList.add("%" + this.getValue() + "%");
			} else if (this.getType()==EXACT){
				strWhere = this.getName() + (not?" <>":" =") + "? ";
				paramList.add(this.getValue());
			} else if (this.getType()==DATA){
				if((!CommonUtil.empty(this.getValue()))){
					// The list size is saved before parsing so that a failure can remove only the
					// parameters this call added.
					int paramCount = paramList.size();
					try {
						if(this.getValue().toString().indexOf(",")<0){
							strWhere = this.getName() + " BETWEEN ? AND ? ";
							paramList.add(df.parse(this.getValue() + " 00:00:00"));
							// A single day "D" becomes BETWEEN D 00:00:00 AND D 23:59:59, covering
							// the whole day.
							paramList.add(df.parse(this.getValue() + " 23:59:59"));
						}else{
							// "D1,D2" gives BETWEEN. ",D2" gives <= the end of D2. "D1," gives >=
							// the start of D1, because split drops the trailing empty part and
							// date2 stays "".
							String[] dateArr = this.getValue().toString().split(",");
							String date1 = dateArr[0];
							String date2 = "";
							if(dateArr.length > 1){
								date2 = dateArr[1];
							}
							// 有下限,就是大于;有上限,就是小于
							if(!CommonUtil.empty(date1) && !CommonUtil.empty(date2)){
								strWhere = this.getName() + " BETWEEN ? AND ? ";
								paramList.add(df.parse(date1 + " 00:00:00"));
								paramList.add(df.parse(date2 + " 23:59:59"));
							}else if(CommonUtil.empty(date1) && !CommonUtil.empty(date2)){
								strWhere = this.getName() + " <= ? ";
								paramList.add(df.parse(date2 + " 23:59:59"));
							}else if(!CommonUtil.empty(date1) && CommonUtil.empty(date2)){
								strWhere = this.getName() + " >= ? ";
								paramList.add(df.parse(date1 + " 00:00:00"));
							}
						}
					} catch (Exception e) {
						// 日期不对时不作为查询条件,撤回已加的参数
						strWhere = FOREVER_EQUAL;
						// Keeps the parameter list matched to the placeholders, because the
						// condition falls back to the parameterless " 1=1 ".
						paramList.subList(paramCount, paramList.size()).clear();
						log.error("QueryBean.toSqlString()日期解析错误,被解析的字符串为["+this.getValue()+"]");
					}
				}
			} else if(this.getType()==SORT) {
				// Sort terms return early, without the " and " prefix, since they go into the
				// order-by list.
				strWhere = " " + this.getName() +" "+ this.getValue()+" ";
				return strWhere;
			}
			return " and " + strWhere;
		}
	}
	

	

	public void setType(int type) { 
		// Once a bean is SORT, later type changes are ignored. The constructors set the field
		// directly and bypass this rule.
		if(this.type!=SORT){ // 排序优先级不改变
			this.type = type; 
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Unlike the constructors, this trims the name, and a null name throws
		// NullPointerException.
		this.name = name.trim();
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}
}
