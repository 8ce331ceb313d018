/*
 * Converts between Java objects and a DATAPACKET XML layout, and merges and splits such XML. Beans
 * are first flattened to maps through BeanUtil, then each map becomes a ROW under
 * DATAPACKET/ROWDATA, either with one child element per entry or, in the metadata form, with one
 * attribute per entry plus a METADATA/FIELDS description built from a sample object's bean
 * properties. Parsing goes through read, and xmlToMapList turns each ROWDATA/ROW back into a map
 * of child element text. xmlMerge appends a subordinate packet's rows to the master root inside a
 * SUBDATA element, and xmlSplit reverses this, returning the master first and then each SUBDATA as
 * its own packet.
 */
package com.zaldetor.core.common.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.Converter;
import org.apache.commons.beanutils.converters.StringConverter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlUtil {
	
	private static final Log log = LogFactory.getLog(XmlUtil.class);
	
	/**
	 * pojo对象列表转换为XML字符串，可追加字段
	 * @param pojoList
	 * @param appendMap 追加的字段数据
	 * @return
	 * @throws Exception
	 */
	public static String pojoListToXml(List pojoList,Map appendMap) throws Exception {
		List<Map> pojoMapList = new ArrayList<Map>();
		// When CommonUtil.empty reports the list empty, the result is a DATAPACKET with an empty
		// ROWDATA.
		if(!CommonUtil.empty(pojoList)){
			for(Object pojo:pojoList){
				// Each pojo gets its own map, so appendMap values are copied into every row rather
				// than shared through one map.
				Map pojoMap = new HashMap();
				BeanUtil.copyProperties(pojoMap,pojo);
				// appendMap entries are put after the bean copy, so an appended key replaces a
				// property of the same name, e.g. a status property plus appendMap {status: X}
				// gives X in that row.
				if(appendMap!=null){
					pojoMap.putAll(appendMap);
				}
				pojoMapList.add(pojoMap);
			}
		}
		return mapListToXML(pojoMapList);
	}
	
	
	/**
	 * pojo对象列表转换为XML字符串
	 * @param pojoList
	 * @return
	 * @throws Exception
	 */
	public static String pojoListToXml(List pojoList) throws Exception{
		return pojoListToXml(pojoList,null);
	}
	
	
	/**
	 * POJO转换为XML格式的MATE结构 与datapacket相同
	 * @param pojoList
	 * @param clazzObj
	 * @return
	 * @throws Exception
	 */
	public static String pojoListToMetaXml(List pojoList,Object clazzObj) throws Exception{
		List pojoMapList = new ArrayList();
		//组装成一个List
		if(!CommonUtil.empty(pojoList)){
			for(Object pojo:pojoList){
				Map pojoMap = new HashMap();
				Map upPojoMap = new HashMap();
				BeanUtil.copyProperties(pojoMap,pojo);
				String key = null;
				// Every copied key is recased by getMetaFieldName, so the ROW attributes use the
				// same names as the FIELD attrname values built below.
				for(Object keyOb:pojoMap.keySet()){
					key = (String)keyOb;
					upPojoMap.put(getMetaFieldName(key), pojoMap.get(key));
				}
				pojoMapList.add(upPojoMap);
			}
		}
		
		Document document = DocumentHelper.createDocument();
		document.setXMLEncoding("GBK");
		Element root = document.addElement("DATAPACKET");
		root.addAttribute("Version", "2.0");//数据包版本
		Element metadate = root.addElement("METADATA");//添加METADATA节点
		Element fields = metadate.addElement("FIELDS");
		//以pojo为clazzObj的所有简单属性作为 FIELDS
		BeanInfo targetbean = Introspector.getBeanInfo(clazzObj.getClass());
		PropertyDescriptor[] propertyDescriptors = targetbean
				.getPropertyDescriptors();
		Element field = null;
		if (propertyDescriptors != null) {
			PropertyDescriptor pro = null;
			String proType = null;
			for (int i = 0; i < propertyDescriptors.length; i++) {
				pro = propertyDescriptors[i];
				if (CommonUtil.isProTypeSimple(pro)) {
					// 简单数据类型的转换

					field = fields.addElement("FIELD");
					field.addAttribute("attrname", getMetaFieldName(pro.getName()));
					// String gets WIDTH 255, and the "money" result for Currency is written as r8
					// with SUBTYPE Money; any other result is written as returned, e.g. a
					// primitive int property has simple name "int", which getFieldtype returns
					// unchanged.
					proType = getFieldtype(pro.getPropertyType().getSimpleName());
					if(String.class.getSimpleName().equals(proType)){
						field.addAttribute("fieldtype", proType);
						field.addAttribute("WIDTH", "255");
					}else if("money".equals(proType)){
						field.addAttribute("fieldtype", "r8");
						field.addAttribute("SUBTYPE", "Money");
					}else{
						field.addAttribute("fieldtype", proType);
					}
				}
			}
		}
		metadate.addElement("PARAMS");
		
		Element rowdate = root.addElement("ROWDATA");
		//转换属性
		Object entityObj = null;
		// Rows are HashMaps, so the attribute order within a ROW follows hash order, not property
		// order.
		for(Iterator it = pojoMapList.iterator();it.hasNext();){
			entityObj = it.next();
			Element row = rowdate.addElement("ROW");
			mapEtyToMetaXml((Map)entityObj,row);
		}
		
		return document.asXML();
		
	}
	
	/**
	 * Upper-cases the first character and lower-cases the rest, e.g. "userName" gives "Username";
	 * an empty name throws StringIndexOutOfBoundsException.
	 */
	private static String getMetaFieldName(String fieldName){
		return new StringBuilder(fieldName.toUpperCase().substring(0, 1)).append(fieldName.toLowerCase().substring(1)).toString();
	}
	
	/**
	 * Writes each entry as an attribute on row: keys must be Strings or the cast fails, a null key
	 * becomes the attribute name "null", a null value becomes "", a Date goes through
	 * DateConvertToString_zh and anything else through toString.
	 */
	private static void mapEtyToMetaXml(Map entityMap,Element row){
		for(Iterator it = entityMap.entrySet().iterator();it.hasNext();){
			Map.Entry mapEty = (Map.Entry)it.next();
			String key = (String)mapEty.getKey();
			if(key==null){
				key="null";
			}
			String value ;
			if(mapEty.getValue() instanceof Date){
				if(mapEty.getValue()==null){
					value= "";
				}else{
					// A new converter is made per date value, so its SimpleDateFormat fields are
					// never shared between calls.
					XmlUtil.DateConvertToString_zh dateConvertToString_zh = new XmlUtil.DateConvertToString_zh();
					value = (String)dateConvertToString_zh.convert(String.class,mapEty.getValue());
				}
			}else{
				if(mapEty.getValue()==null){
					value= "";
				}else{
					value = mapEty.getValue().toString();
				}
			}
			if(value==null){
				value= "";
			}
			row.addAttribute(key,value);
		}
	}
	
	/**
	 * Matching is by simple name, e.g. Integer gives i4, BigInteger gives i8, Double gives r8;
	 * java.sql.Date also has the simple name "Date", so it maps to "date" as well, and an empty
	 * name gives "".
	 */
	private static String getFieldtype(String proTypes){
		// JAVA类型简单名转换为DATAPACKET字段类型，未知类型原样返回
		return CommonUtil.empty(proTypes)?"":proTypes.equals(String.class.getSimpleName())?String.class.getSimpleName():(
				    proTypes.equals(Byte.class.getSimpleName())?"i4":(
				    proTypes.equals(Integer.class.getSimpleName())?"i4":(
				    proTypes.equals(Short.class.getSimpleName())?"i4":(
				    proTypes.equals(java.lang.Long.class.getSimpleName())?"i8":(
					proTypes.equals(BigInteger.class.getSimpleName())?"i8":(
					proTypes.equals(Boolean.class.getSimpleName())?"boolean":(	
					proTypes.equals(Currency.class.getSimpleName())?"money":(	
					proTypes.equals(Float.class.getSimpleName())?"r8":(
					proTypes.equals(java.lang.Double.class.getSimpleName())?"r8":(	
					proTypes.equals(java.util.Date.class.getSimpleName())?"date":(	
					proTypes.equals(java.sql.Time.class.getSimpleName())?"time":proTypes)))))))))));
		
	}

    /**
     * Map转换为XML字符串
     * @param mapList Map的LIST
     * @param aXMLEncoding XML编码
     * @return
     * @throws Exception
     */
	public static String mapListToXML(List mapList,String aXMLEncoding) throws Exception {
		Document document = DocumentHelper.createDocument();
		String XMLEncoding=aXMLEncoding;
		// A null or empty encoding falls back to GBK; the value only sets the declaration that
		// asXML writes.
		if(CommonUtil.empty(XMLEncoding)){
			XMLEncoding="GBK";
		}
		document.setXMLEncoding(XMLEncoding);
		 
		Element root = document.addElement("DATAPACKET");
		Element rowdate = root.addElement("ROWDATA");
		//转换属性
		Object entityObj = null;
		// Each element of mapList must be a Map, and each one becomes exactly one ROW.
		for(Iterator it = mapList.iterator();it.hasNext();){
			entityObj = it.next();
			Element row = rowdate.addElement("ROW");
			mapEtyToXml((Map)entityObj,row);
		}
		return document.asXML();
	}
	
	public static String mapListToXML(List<Map> mapList) throws Exception {
		return mapListToXML(mapList,"GBK");
	}


	
	/**
	 * XML转换为MAP
	 * @param xml
	 * @return
	 * @throws Exception
	 */
	public static List<Map> xmlToMapList(String xml) throws Exception {
		List<Map> mapList = new ArrayList<Map>();
		Document document = XmlUtil.read(xml);
		//每个ROW的子节点作为一个Map
		for(Object rowObj:document.selectNodes("//ROWDATA/ROW")){
			Element row = (Element)rowObj;
			Map rowMap = new HashMap();
			for(Iterator it = row.elementIterator();it.hasNext();){
				Element fieldElement = (Element)it.next();
				// Only child elements are read, name to text; attributes are ignored, so
				// metadata-form rows give empty maps, and with a repeated child name the last one
				// wins.
				rowMap.put(fieldElement.getName(), fieldElement.getText());
			}
			mapList.add(rowMap);
		}
		return mapList;
	}
	
	/**
	 * XML转换为MAP
	 * @param xml
	 * @return
	 * @throws Exception
	 */
	public static Map xmlToMap(String xml) throws Exception {
		// Returns only the first row; XML with no ROW throws IndexOutOfBoundsException.
		return xmlToMapList(xml).get(0);
	}
	
	/**
	 * 合并多个xml串，默认GBK编码
	 * @param xml1
	 * @param xml2
	 * @return
	 * @throws DocumentException
	 */
	public static String xmlMerge(String xml1, String xml2) throws DocumentException{
		return xmlMerge(xml1, xml2,"GBK");
	}
	
	/**
	 * 分割xml串
	 * @param mergeXml
	 * @return String[] 第一个字符串为：父xml，其它均为子xml串
	 * @throws DocumentException 
	 */
	public static String[] xmlSplit(String mergeXml) throws DocumentException{
		// Length 2 covers zero or one SUBDATA; with none, index 1 stays null.
		String[] fixxml=new String[2];
		Document mergexmlDoc = XmlUtil.read(mergeXml);
		//分拆 SUBDATA
		List subdataList = mergexmlDoc.selectNodes("//SUBDATA");
		if(subdataList==null||subdataList.isEmpty()){
			log.warn("无子数据'SUBDATA'数据，不能分拆。");
			fixxml[0]=mergeXml;
		}else{
			if(subdataList.size()>1){
				// E.g. three SUBDATA give length four: the master at 0 and the subpackets at 1 to
				// 3 in document order.
				fixxml=new String[subdataList.size()+1];
			}
			//生成子XML结构
			 for(int i=0;i<subdataList.size();i++){
				 Element subdatas = (Element)subdataList.get(i);
					Document subxmlDoc = DocumentHelper.createDocument();
					Element rowdate = subxmlDoc.addElement("DATAPACKET").addElement("ROWDATA");
					for(Iterator it = subdatas.elementIterator();it.hasNext();){
						Element subrowdata = (Element)it.next(); 
						// Cloning is needed because a dom4j node attached to one parent cannot be
						// added to another, and the originals stay in the master until they are
						// detached below.
						rowdate.add((Element)subrowdata.clone());
					}
					fixxml[i+1]=subxmlDoc.asXML();
			 }
			//生成母XML，删除子结构
				for(int i=0;i<subdataList.size();i++){
					 Element subdatas = (Element)subdataList.get(i);
					 subdatas.detach();
				}
			fixxml[0]=mergexmlDoc.asXML();
		}
		if(log.isDebugEnabled())
			log.debug("xml数据分拆为："+fixxml.length+"+个\n 1："+fixxml[0]+"\n 2:"+fixxml[1]);
		return fixxml;
	}
	
	/**
	 * map转换为xml
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public static String mapToXml(Map map) throws Exception {
		List<Map> mapList = new ArrayList<Map>();
		mapList.add(map);
		return mapListToXML(mapList);
	}
	
	/**
	 * 合并多个XML串
	 * @param xmlList 第一个为主XML，其它为子XML
	 * @return
	 * @throws DocumentException 
	 */
	public static String xmlMergeList(List<String> xmlList) throws DocumentException{
		String result="";
		for(String xml:xmlList){
			// The first non-empty string becomes the master and empty entries before it are
			// skipped; each later string is merged into the accumulated result with GBK encoding,
			// and an empty list returns "".
			if(CommonUtil.empty(result)){
				result=xml;
			}else{
				result=xmlMerge(result,xml);
			}
		}
		return result;
	}
	
	/**
	 * 分割xml串
	 * @param xml
	 * @return
	 * @throws DocumentException 
	 */
	public static List<String> xmlSplitToList(String xml) throws DocumentException{
		String[] xmlArray = xmlSplit(xml);
		//判断子XML是否存在
		boolean lastEmpty=false;//是否最后一个为空
		// Length 2 with an empty second slot means xmlSplit found no SUBDATA.
		if(xmlArray!=null&&xmlArray.length==2){ //只有一个主XML
			String lastXml = xmlArray[1];
			if(CommonUtil.empty(lastXml)){
				lastEmpty=true;
			}
		}
		// Arrays.asList gives a fixed-size view, so callers cannot add to or remove from the
		// result when subpackets exist, while the single-master case below returns a growable
		// ArrayList.
		List<String> splitedList = Arrays.asList(xmlArray);
		if(lastEmpty){
			String splitedXml = splitedList.get(0);
			//只返回一个主XML
			splitedList = new ArrayList<String>();
			splitedList.add(splitedXml);
		}
		return splitedList;
	}
	
	/**
	 * POJO转换为XML格式
	 * @param pojo
	 * @param appendMap
	 * @return
	 * @throws Exception
	 */
	public static String pojoToXml(Object pojo,Map appendMap) throws Exception{
		List<Object> pojoList = new ArrayList<Object>();
		pojoList.add(pojo);
		return pojoListToXml(pojoList,appendMap);
	}
	
	/**
	 * POJO转换为XML格式
	 * @param pojo
	 * @return
	 * @throws Exception
	 */
	public static String pojoToXml(Object pojo) throws Exception {
		return pojoToXml(pojo, null);
	}
	
	/**
	 * xml数据的主从合并
	 */
	public static String xmlMerge(String masterxml,String subxml,String encoding) throws DocumentException {
		try {
			Document masterxmlDoc = XmlUtil.read(masterxml);
			Document subxmlDoc = XmlUtil.read(subxml);
			
			Element masterroot = masterxmlDoc.getRootElement();
			Element subroot = subxmlDoc.getRootElement();
			Element subrowdate = null;
			// For a DATAPACKET root the children of its ROWDATA are copied, for any other root its
			// direct children are; a DATAPACKET without ROWDATA leaves subrowdate null and throws
			// NullPointerException.
			if("DATAPACKET".equalsIgnoreCase(subroot.getName())){
				subrowdate=subroot.element("ROWDATA");
			}else {
				subrowdate = subroot;
			}
			// Each call appends a new SUBDATA at the end of the master root, so repeated merges
			// give one SUBDATA per subordinate packet, which is the layout xmlSplit takes apart.
			Element subdatas = masterroot.addElement("SUBDATA");
			for(Iterator it = subrowdate.elements().iterator();it.hasNext();){
				Element subrowdata = (Element)it.next(); 
				subdatas.add((Element)subrowdata.clone());
			}
			masterxmlDoc.setXMLEncoding(encoding);
			return masterxmlDoc.asXML();
		} catch (DocumentException e) {
			// Parse failures are logged and then rethrown unchanged to the caller.
			log.error("XML数据的主从合并 解密时发生了错误!", e);
			throw e;
		}

	}

	/**
	 * 从XML串获取DOM树
	 * @param xml
	 * @return
	 */
	public static Document read(String xml) throws DocumentException{
		SAXReader reader = new SAXReader();
		//不加载外部实体和外部DTD
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// A parser that rejects one of these features surfaces as DocumentException, so
			// callers handle a single exception type.
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(xml));
	}
	
	

	/**
	 * Same value rules as mapEtyToMetaXml, but each entry becomes a child element named by the
	 * key, with the value as its text.
	 */
	private static void mapEtyToXml(Map entityMap,Element row){
		for(Iterator it = entityMap.entrySet().iterator();it.hasNext();){
			Map.Entry mapEty = (Map.Entry)it.next();
			String key = (String)mapEty.getKey();
			if(key==null){
				key="null";
			}
			String value ;
			if(mapEty.getValue() instanceof Date){
				if(mapEty.getValue()==null){
					value= "";
				}else{
					XmlUtil.DateConvertToString_zh dateConvertToString_zh = new XmlUtil.DateConvertToString_zh();
					value = (String)dateConvertToString_zh.convert(String.class,mapEty.getValue());
				}
			}else{
				if(mapEty.getValue()==null){
					value= "";
				}else{
					value = mapEty.getValue().toString();
				}
			}
			if(value==null){
				value= "";
			}
			row.addElement(key).setText(value);
		}
	}
	

	
	/**
	 * 中文时间转换类
	 *
	 */
	public static class DateConvertToString_zh implements Converter{

		/**
		 * df serves values at midnight, tf every other time of day.
		 */
		private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		private SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		public Object convert(Class aClass, Object paraVal) {

	        if(paraVal!=null){
	        	if(paraVal instanceof Date){
		        	Date tmpDate = (Date)paraVal;
		        	Calendar cal = Calendar.getInstance();
		        	cal.setTime(tmpDate);
		        	// Only hour, minute and second are checked, so a value at 00:00:00 with
		        	// nonzero milliseconds still prints date only, while one at 08:30:00 prints
		        	// with its time.
		        	if(cal.get(Calendar.HOUR_OF_DAY)>0 || cal.get(Calendar.MINUTE)>0 || cal.get(Calendar.SECOND)>0)
		        		paraVal = tf.format(tmpDate);
		        	else
		        		paraVal = df.format(tmpDate);
	        	}else{
		            /* 采用Beanutils自带的String转换器实现最基本的转换功能 */
		            paraVal = new StringConverter().convert(aClass,paraVal);
	        	}
	        }
	        return paraVal;
		}
	}
	
}
