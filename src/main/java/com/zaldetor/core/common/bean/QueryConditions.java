/*
 * Assembles a final query from a base statement (mainQl) and a list of QueryBean terms, and also
 * holds paging values. toSqlString appends the where conditions and one order-by clause, and fills
 * paramList in placeholder order. It then caches the text, so mainQl and every term must be set
 * before the first call. toCountSql reuses that cached text to build a count(*) query.
 */
package com.zaldetor.core.common.bean;

import com.zaldetor.core.common.util.CommonUtil;
import com.zaldetor.core.common.util.loggerutil.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件封装
 */
public class QueryConditions {

	
	/**
	 * 日志接口
	 */
	protected final LoggerUtil log = LoggerUtil.getLogger(this.getClass());
	
	/** 当前页号 */
	private int pageIndex = 1;
	/** 页大小 */
	private int pageSize = 20;
    /** 总记录数 */
    private  long rowCount = 0;
    /** 总页数 */
    private long pageCount = 0;
    /** 查询的主语句 */
	private String mainQl;
	/** 最终查询语句 */
	private String resultSql = "";
	/** 查询字段和值的封装列表 */
	private List<QueryBean> queryList = new ArrayList<QueryBean>(); 
	/** 查询条件参数列表 */
	private List<Object> paramList = new ArrayList<Object>();
	
	/**
	 * Only stored and returned. Nothing in the shown code uses it in the SQL.
	 */
	private String userId;
	

	/**
	 * Among sort terms, the first one added for a given column name wins, and later duplicates are
	 * dropped. Non-sort terms are always appended, even when they repeat.
	 */
	public void add(QueryBean queryBean){
		if (queryBean.getType()==QueryBean.SORT) {
			for(QueryBean qb:queryList){
				if(qb.getType()==QueryBean.SORT && qb.getName().equals(queryBean.getName())){ // 如果有相同的,就保留已有的
					return;
				}
			}
			queryList.add(queryBean);
		}else{
			queryList.add(queryBean);
		}
	}
	
	
	/**
	 * 得到最终的查询sql语句
	 * @return
	 */
	public String toSqlString(){
		// The cache also keeps parameters from being added twice on repeat calls. Terms added
		// after the first call are ignored until resultSql is reset.
		if (CommonUtil.empty(this.resultSql)) {
			String sql = this.mainQl;
			String whereSql = " ";
			// The test is a plain case-insensitive substring match, so a "where" anywhere in
			// mainQl stops " where 1=1 " from being added.
			if (sql.toUpperCase().indexOf("WHERE") == -1) {//-1表示在SQL语句里没有找到，此时加一个没有意义的where
				whereSql = " where 1=1 ";
			}
			String orderStr = "";
			for(QueryBean queryBean : queryList){
				// Sort terms are collected separately so the order-by clause follows every
				// condition, whatever the order in which the terms were added.
				if (queryBean.getType() == QueryBean.SORT) {//type=4时，表示排序list值保存在QueryBean的Value里，且排序字符串只会有一组就是name和value
					String termStr = queryBean.toSqlString(paramList);
					if(!CommonUtil.empty(termStr)){
						orderStr += termStr + ",";
					}
				}else{
					whereSql += queryBean.toSqlString(paramList);
				}
			}
			if (orderStr.length() > 0) {
				// At this point orderStr ends with a comma, for example "a asc , b desc ,", which
				// is passed to CommonUtil.removeLastToken.
				orderStr = CommonUtil.removeLastToken(orderStr.trim());
				whereSql += " order by " + orderStr;
			}
			// Each replace pass turns a pair of spaces into one. For example, mainQl "select *
			// from t" with an exact term a=5 and a sort on b desc gives roughly "select * from t
			// where 1=1 and a =? order by b desc", with paramList [5].
			resultSql = (sql + whereSql).replace("  ", " ");//清掉多余的空格
		}
		return resultSql; 
	}
	
	
	/**
	 * 获取查询结果总记录数的sql,用参数sql统计
	 */
	public String toCountSql(){ 
		// Calling this builds and caches the full query first, so paramList already holds the
		// parameters the count query needs.
		String sql = this.toSqlString();

		String spe = "from ";
		// The count query keeps everything from the first "from " onward, matched
		// case-insensitively, and cuts the lowercase "order by " that toSqlString appends.
		int index = sql.toLowerCase().indexOf(spe);
		spe = sql.substring(index);
		int index2 = spe.indexOf("order by ");
		if(index2>-1){
			spe = spe.substring(0,index2);
		}
		sql = "select count(*) "+spe;
		sql = sql.replace("  ", " ");
		return sql;
	}
	
	
	/**
	 * 设置默认排序
	 * @param sortBean
	 */
	public void setDefaultSort(QueryBean sortBean){
		// A default sort is added only when no sort term exists yet, so any sort the caller
		// supplies takes precedence.
		boolean hasSort = false;
		for(QueryBean qb : queryList){
			if (qb.getType() == QueryBean.SORT) {
				hasSort = true;
			}
		}
		if(!hasSort){
			add(sortBean);
		}
	}
	
	public void setQueryList(List<QueryBean> list) {
		// Replaces the list wholesale with the caller's list, so the dedup rule in add is not
		// applied to its contents.
		queryList = list;
	}


	
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public String getMainQl() {
		return mainQl;
	}

	public void setMainQl(String mainQl) {
		this.mainQl = mainQl;
	}

	public long getRowCount() {
		return rowCount;
	}
	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}

	public long getPageCount() {
		return pageCount;
	}
	public void setPageCount(long pageCount) {
		this.pageCount = pageCount;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public List<Object> getParamList() {
		return paramList;
	}

	public void setParamList(List<Object> paramList) {
		this.paramList = paramList;
	}
	public List<QueryBean> getQueryList() {
		return queryList;
	}
	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}

}
