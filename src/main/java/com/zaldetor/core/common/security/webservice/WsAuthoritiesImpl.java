/*
 * Acts as the web-service facing authentication layer: each call is forwarded to the injected
 * UserAuthDao. When no DAO is injected, it logs a warning and returns false, returns null or does
 * nothing. It also offers subclass helpers that build small UTF-8 XML result documents and turn
 * key=value parameter arrays into a map.
 */
package com.zaldetor.core.common.security.webservice;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WsAuthoritiesImpl implements WsAuthorities{
	
	private static final Log logger = LogFactory.getLog(WsAuthoritiesImpl.class);
	
	// webService返回的xml结构类型,未注入时默认1
	private Integer xmlStrutsType;
	
	// 用户验证实现
	private UserAuthDao userAuthDao;
	
	public Integer getXmlStrutsType() {
		// The default 1 is stored on first read so later reads skip this branch; the warning is
		// only logged when debug is enabled.
		if (this.xmlStrutsType == null) {
			if (logger.isDebugEnabled())
				logger.warn("未正确注入xmlStrutsType，返回默认值1.");
			this.xmlStrutsType = 1;
		}
		return xmlStrutsType;
	}

	public void setXmlStrutsType(Integer xmlStrutsType) {
		this.xmlStrutsType = xmlStrutsType;
	}

	public UserAuthDao getUserAuthDao() {
		return userAuthDao;
	}

	public void setUserAuthDao(UserAuthDao userAuthDao) {
		this.userAuthDao = userAuthDao;
	}

	/**
	 * sessionId 验证.
	 * @param sessionId
	 * @return
	 */
	@Override
	public boolean authInvoke(String sessionId)
	{
		boolean valid = true;
		
		// Without a DAO every session is treated as invalid.
		if (userAuthDao == null) {
			logger.warn("未注入UserAuthDao, 不能调用authInvoke().");
			valid = false;
		} else {
			valid = userAuthDao.authInvoke(sessionId);
		}

		return valid;
	}
	
	/**
	 * 返回验证错误xml.
	 * @return
	 */
	protected String FormatAuthErrMsg(){
		// Fixed reply for callers whose session failed validation.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<result>"
			+ "<state>error</state>"
			+ "<message>未验证不允许使用此服务</message>"
			+ "</result>";
	}
	
	/**
	 * 返回服务错误xml.
	 * @param errMsg 错误信息
	 * @return
	 */
	protected String FormatServiceErr(String errMsg){
		// errMsg is concatenated as is, with no XML escaping.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<result>"
			+ "<state>error</state>"
			+ "<message>" + errMsg + "</message>"
			+ "</result>";
	}
	
	/**
	 * 返回服务正常xml.
	 * @param msg 消息文本
	 * @return
	 */
	protected String FormatServiceMsg(String msg){
		// Same layout as the error results, but with state mesg.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<result>"
			+ "<state>mesg</state>"
			+ "<message>" + msg + "</message>"
			+ "</result>";
	}

	/**
	 * 系统内部sessionId验证后，
	 * 调用此方法保持sessionId信息仍存在于系统.
	 * @param sessionId
	 * @param userName
	 * @param pwd
	 * @return 验证是否成功
	 */
	public boolean authInvokeKeep(String sessionId, String userName, String pwd)
	{
		boolean valid = true;
		
		if (userAuthDao == null) {
			logger.warn("未注入UserAuthDao, 不能调用authInvokeKeep().");
			valid = false;
		} else {
			valid = userAuthDao.authInvokeKeep(sessionId, userName, pwd);
		}

		return valid;
	}	

	/**
	 * 系统内部sessionId验证后，
	 * 调用此方法保持sessionId信息仍存在于系统.
	 * @param sessionId
	 * @param caPin
	 * @return 验证是否成功
	 */
	public boolean authInvokeKeepCa(String sessionId, String caPin)
	{
		boolean valid = true;
		
		if (userAuthDao == null) {
			logger.warn("未注入UserAuthDao, 不能调用authInvokeKeepCa().");
			valid = false;
		} else {
			// The DAO decides CA session validity; UserAuthDaoImpl always answers false.
			valid = userAuthDao.authInvokeKeepCa(sessionId, caPin);
		}
		
		return valid;
	}
	
	/**
	 * 登出服务
	 * @param sessionId
	 */
	@Override
	public void logoff(String sessionId){
		if (userAuthDao == null) {
			logger.warn("未注入UserAuthDao, 不能调用logoff().");
		} else {
			userAuthDao.logoff(sessionId);
		}
	}

	/**
	 * 用户名密码验证.
	 * @param userName
	 * @param pwd
	 * @return
	 */
	@Override
	public String logon(String userName, final String pwd) {
		String sessionId = null;
		
		if (userAuthDao == null) {
			// A null here and a null from the DAO both mean the logon failed.
			logger.warn("未注入UserAuthDao, 不能调用logonUser().");
		} else {
			sessionId = userAuthDao.logonUser(userName, pwd);
		}
		
		return sessionId;
	}

	/**
	 * CA 验证.
	 * @param caPin
	 * @return
	 */
	@Override
	public String logonCa(String caPin) {
		String sessionId = null;
		
		if (userAuthDao == null) {
			logger.warn("未注入UserAuthDao, 不能调用logonCA().");
		} else {
			sessionId = userAuthDao.logonCA(caPin);
		}

		return sessionId;
	}
	
	/**
	 * 初始化读取webApp里的参数paras[]转换成map.
	 * @param paras
	 */
	protected  Map<String, String> parseParasToMap(String[] paras){
		Map<String, String> paraMap = new HashMap<String, String>();
		
		if (paras != null) {
			for(int i=0;i<paras.length;i++){
				String paraStr = paras[i];
				
				if (paraStr != null) {
					String[] paraSpls = null;
					
					// Splitting at the first '=' keeps later ones in the value, so a=b=c gives key
					// a and value b=c.
					int splitIdx = paraStr.indexOf('=');
					if (splitIdx > -1)
					{
						paraSpls = new String[2];
						paraSpls[0] = paraStr.substring(0, splitIdx);
						paraSpls[1] = paraStr.substring(splitIdx+1);
					}
					
					// Strings without '=' are skipped with a warning that only appears under debug
					// logging, and null entries are skipped silently; a repeated key keeps its
					// last value, and a null array gives an empty map.
					if (paraSpls != null &&  paraSpls.length>1)
					{
						paraMap.put(paraSpls[0], paraSpls[1]);
					}
					else
					{
						if (logger.isDebugEnabled())
							logger.warn("参数数组值paras不是'key=vales'形式组织的，转不了map。");
					}
				}
			}
		}
		
		if (logger.isDebugEnabled())
			logger.debug("收到参数paraMap:" + paraMap);
		
		return paraMap;
	}
}
