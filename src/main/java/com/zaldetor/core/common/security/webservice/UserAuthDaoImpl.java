/*
 * Authenticates web-service users and tracks their sessions in the shared WsSessionMap table,
 * which maps a session id to its last-access time. logonUser checks credentials against the fixed
 * name=password lists when they were injected, otherwise against a database row found by authSql.
 * On success it stores a freshly generated session id with the current time. authInvoke accepts
 * ids flagged true in the injected internal map or present in the shared table, refreshing their
 * time; logoff and the cleanup call remove entries. The CA methods always return false or null.
 */
package com.zaldetor.core.common.security.webservice;

import com.zaldetor.core.common.util.EncryptUtil;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserAuthDaoImpl implements UserAuthDao {
	private static final Log logger = LogFactory.getLog(UserAuthDaoImpl.class);

    // 固定本地用户验证列表
	private HashMap<String, String> authLists;
	
    // 固定本地用户密码md5验证列表,用于加密密码过用户名密码验证
	private HashMap<String, String> authListsMD5;

    // 系统外部用户验证sql
	private String authSql;
	
	private DataSource dataSource;
	
	/**
	 * Session ids mapped to TRUE here pass authInvoke without being looked up or refreshed in the
	 * shared table.
	 */
	private HashMap<String, Boolean> internalSessionMap;

	/**
	 * sessionId 验证.
	 * @param sessionId
	 * @return
	 */
	@Override
	public boolean authInvoke(String sessionId) {
		boolean valid = true;
		
		// 系统内部sessionId验证
		if (null != internalSessionMap) {
			Boolean internalSessionState = internalSessionMap.get(sessionId);
			
			if (logger.isDebugEnabled())
				logger.debug("内部会话标识验证internalSessionState:" + internalSessionState);
			
			if (Boolean.TRUE.equals(internalSessionState)) {
				return valid;
			}
		}
    	
		// 更新会话时间，会话不存在则验证失败
		Date ssdate = WsSessionMap.WS_LOGON_SESSIONID_MAP.get(sessionId);
		if (null!=ssdate) {
			// The stored Date is updated in place, so no put is needed and the cleanup task sees
			// the new time at once; a null sessionId makes Hashtable.get throw
			// NullPointerException.
			ssdate.setTime(new Date().getTime());
		} else {
			valid = false;
		}

		return valid;
	}

	/**
	 * 系统内部sessionId验证后，
	 * 调用此方法保持sessionId信息仍存在于系统.
	 * @param sessionId
	 * @param userName
	 * @param pwd
	 * @return
	 */
	@Override
	public boolean authInvokeKeep(String sessionId, String userName,
			String pwd) {
		boolean valid = true;
		
		// Only an unknown or expired session is re-checked, always against the database rather
		// than the fixed lists; on success the caller's own sessionId is registered instead of a
		// new one.
		if (authInvoke(sessionId) == false) {
			if (loginFromDbByUser(userName, pwd))
				WsSessionMap.WS_LOGON_SESSIONID_MAP.put(sessionId, new java.util.Date());
			else
				valid = false;
		}
    	
		return valid;
	}
	
	/**
	 * 系统内部sessionId验证后，
	 * 调用此方法保持sessionId信息仍存在于系统.
	 * @param sessionId
	 * @param caPin
	 * @return
	 */
	@Override
	public boolean authInvokeKeepCa(String sessionId, String caPin) {
		return false;
	}

	/**
	 * 删除无效的sessionId，超时的sessionId.
	 */
	@Override
	public void cleanInvitSessionId() {
        if (!WsSessionMap.cleaning) {
        	// The task runs synchronously on this thread and is never scheduled, so cancel only
        	// marks it cancelled.
        	WsCleanSmTask cleanSmTask = new WsCleanSmTask();
        	cleanSmTask.cleanInvitSessionId();
        	cleanSmTask.cancel();
        }
	}

	/**
	 * 登出服务.
	 * @param sessionId
	 */
	@Override
	public void logoff(String sessionId) {
		try {
			// Hashtable.remove throws NullPointerException for a null id, which the empty catch
			// swallows; an unknown id is simply ignored.
			WsSessionMap.WS_LOGON_SESSIONID_MAP.remove(sessionId) ;
			if (logger.isDebugEnabled())
				logger.debug(sessionId + "-登出服务.");
		} catch (Exception e) {
		}
	}
	
	/**
	 * CA 验证.
	 * @param caPin
	 * @return
	 */
	@Override
	public String logonCA(String caPin) {
		return null;
	}
	
	/**
	 * 用户名密码验证.
	 * @param userName
	 * @param pwd
	 * @return
	 */
	@Override
	public String logonUser(String userName, String pwd) {
		String sessionId=null;
		
		// 验证用户来源,如果配置了用本地配置验证
		try{
			if (authListsMD5 != null){
				if (logger.isDebugEnabled())
					logger.debug("ws 固定用户验证.");
				
				// The password is matched first against the MD5 map value and then against the
				// plain one, so a client may send either form; an unknown user gets null from both
				// maps and fails.
				String mappass = authListsMD5.get(userName);
				if (!pwd.equals(mappass))
					mappass = authLists.get(userName);
				
				if (logger.isDebugEnabled())
					logger.debug(userName + "-用户,密码验证.");
				
				if (pwd.equals(mappass)) {
					logger.info("用户'" + userName + "'固定方式验证成功.");
						
					sessionId = creatSessionId();
					
					WsSessionMap.WS_LOGON_SESSIONID_MAP.put(sessionId, new java.util.Date());
				} else {
					logger.info("用户'" + userName + "'固定方式验证失败.");
				}
			} else {
				if (logger.isDebugEnabled())
					logger.debug("ws 数据库验证.");
				
				if (loginFromDbByUser(userName, pwd))
				{
					sessionId = creatSessionId();
					
					WsSessionMap.WS_LOGON_SESSIONID_MAP.put(sessionId, new java.util.Date());
				}
			}
		}catch(Exception e){
			// Any exception, for example from session id generation, is logged and leaves
			// sessionId null, which callers see as a failed logon.
			logger.error("logonUser() err:"+e.getMessage(), e);
		}

		return sessionId;
	}
	
	/**
	 * 验证系统用户.
	 * @param userName
	 * @param passw
	 * @return
	 */
	private boolean loginFromDbByUser(String userName, final String passw) {
		boolean result=false;
		
		if (this.dataSource==null) {
            logger.error("No DataSource specified.");
            result = false;
        } else {
        	Connection conn = null;
        	PreparedStatement pstmt = null;
    		ResultSet rs = null;
    		try{
    			conn = this.dataSource.getConnection();
    			// authSql is bound with one parameter, the user name, and only the first returned
    			// row is read.
    			pstmt = conn.prepareStatement(authSql);
    			pstmt.setString(1, userName);

	            if (logger.isDebugEnabled())
	                logger.debug("Executing SQL statement [" + authSql + "],"+userName);
	            rs = pstmt.executeQuery();
    			if (rs.next()) {
    				ResultSetMetaData metaData = rs.getMetaData();
		            int colCount = metaData.getColumnCount();
		            String rs_passw = null;
		            // With two or more columns the stored password comes from column 2, otherwise
		            // from column 1, so a query selecting name and password reads the second.
		            if (colCount > 1) {
		            	rs_passw = rs.getString(2);
		            } else {
		            	rs_passw = rs.getString(1);
		            }
    				if (rs_passw == null) rs_passw = "";

    				// The stored value is compared with the MD5 form of the supplied password; a
    				// null column counts as empty and only matches if that MD5 result is empty
    				// too.
    				if (rs_passw.equals(EncryptUtil.encryptMd5(passw))){
    					if (logger.isDebugEnabled())
    						logger.debug(userName + ":用户验证通过!");

    					result = true;
    				} else {
    					logger.warn(userName + ":用户验证失败,密码不正确!");
    				}
    			} else {
    				logger.warn(userName + ":用户不存在!");
    			}
	        }catch(SQLException sqle) {
	        	logger.error("Executing SQL statement err:"+sqle.getMessage(), sqle);
	        }catch(Exception e) {
	        	logger.error("loginFromDbByUser() err:"+e.getMessage(), e);
	        }finally{
	        	try{
	        	if(rs != null)
	        		rs.close();
	        	if(pstmt != null)
		        	pstmt.close();
	        	if(conn != null)
	        		conn.close();
	        	}catch(SQLException sqle){

        		}
	        }
        }

		return result;
	}
	
	
	/**
	 * 创建新的会话SESSIONID.
	 * @return
	 */
	private String creatSessionId() throws Exception {
		
		// The id starts with the current time as yyyyMdhms, whose fields are not zero-padded,
		// followed by eight random parts.
		String sessionId = (new SimpleDateFormat("yyyyMdhms")).format(new java.util.Date());
		
		Random random = new SecureRandom();
		int n, raNum;
		for (n=100; n<108; n++)
		{
			// Each pass draws from 0 to n-1, with n going from 100 to 107. A draw that is an ASCII
			// digit or letter code is appended as that character, any other as its decimal digits:
			// 65 adds A and 12 adds 12, so the id length varies.
			raNum = random.nextInt(n);
			if (	   (raNum >= 48 && raNum <= 57)
					|| (raNum >= 65 && raNum <= 90)
					|| (raNum >= 97 && raNum <= 122))
			{
				sessionId += (char)raNum;
			}
			else
			{
				sessionId += raNum;
			}
		}
		
		return sessionId;
	}

	public String getAuthSql() {
		return authSql;
	}

	public void setAuthSql(String authSql) {
		this.authSql = authSql;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Splits each name=password string at the first '='. authLists keeps the plain password and
	 * authListsMD5 its MD5 value, replacing the raw values setAuthListsMD5 stored first; for
	 * example admin=secret stores secret and the MD5 of secret.
	 */
	public void setAuthLists(String[] authLists) {
		this.setAuthListsMD5(authLists);

		this.authLists = new HashMap<String, String>();
		for (int i=0; i<authLists.length; i++) {
			String[] namevals = authLists[i].split("=", 2);
			if (namevals.length>=2) {
				authListsMD5.put(namevals[0], EncryptUtil.encryptMd5(namevals[1]));
				this.authLists.put(namevals[0], namevals[1]);
			} else {
				authListsMD5.put(namevals[0], "");
				this.authLists.put(namevals[0], "");
			}
		}
	}

	public void setAuthListsMD5(String[] authListsMD5) {
		this.authListsMD5 = new HashMap<String, String>();
		for (int i=0; i<authListsMD5.length; i++) {
			String[] namevals = authListsMD5[i].split("=", 2);
			if (namevals.length>=2) {
				this.authListsMD5.put(namevals[0], namevals[1]);
			} else {
				this.authListsMD5.put(namevals[0], "");
			}
		}
	}

	public HashMap<String, Boolean> getInternalSessionMap() {
		return internalSessionMap;
	}

	public void setInternalSessionMap(HashMap<String, Boolean> internalSessionMap) {
		this.internalSessionMap = internalSessionMap;
	}

	public static void main(String[] args) {
		System.out.println(EncryptUtil.encryptMd5("admin"));
	}
}
