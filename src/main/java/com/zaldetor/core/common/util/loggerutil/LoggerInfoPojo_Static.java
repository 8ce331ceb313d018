/*
 * Instance accessors read and write one static LoggerInfo, shared by every instance.
 */
package com.zaldetor.core.common.util.loggerutil;

public class LoggerInfoPojo_Static {
	
	public static LoggerInfo Static_loggerInfo;

	public LoggerInfo getLoggerInfo() {
		return Static_loggerInfo;
	}

	public void setLoggerInfo(LoggerInfo loggerInfo) {
		Static_loggerInfo = loggerInfo;
	}
	
}
