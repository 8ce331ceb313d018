/*
 * Defines the contract for recording one logged operation. Each call carries module, type,
 * operation name, item id, description and user id, and the overloads add some mix of user name,
 * client IP and an operation or log date.
 */
package com.zaldetor.core.common.util.loggerutil;

import java.util.Date;

public interface LoggerInfo {
	public abstract void addLogInfo( String module, String type,
			String operateName, String itemId, String description,String userId);
	public abstract void addLogInfo( String module, String type,
			String operateName, String itemId, String description,String userId, String userName);
	public abstract void addLogInfo(String module, String type,
			String operateName, String itemId, String description,String userId, String userName, String ip);	
	public abstract void addLogInfo(String module, String type,
			String operateName, String itemId, String description,String userId, String userName,String ip,Date operateTime);	
	public abstract void addLogInfo( String module, String type,
			String operateName, String itemId, String description,String userId, String userName,Date logDate);	
	public abstract void addLogInfo( String module, String type,
			String operateName, String itemId, String description,String userId, Date logDate);
}
