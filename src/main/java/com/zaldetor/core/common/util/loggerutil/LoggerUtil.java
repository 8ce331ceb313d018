/*
 * Thin wrapper over a log4j Logger that exposes debug, error and the debug-enabled check.
 * Instances come only from getLogger, because the constructor is private.
 */
package com.zaldetor.core.common.util.loggerutil;

import org.apache.log4j.Logger;

/**
 * 日志工具: log4j Logger 的简单包装, 核心库的类都通过它记录日志.
 */
public class LoggerUtil {

	private final Logger logger;

	private LoggerUtil(Logger logger) {
		this.logger = logger;
	}

	public static LoggerUtil getLogger(Class<?> clazz) {
		// Each call builds a new wrapper, while log4j hands back the same Logger for the same
		// class name.
		return new LoggerUtil(Logger.getLogger(clazz));
	}

	public boolean isDebugEnabled() {
		// Callers can test this before building a costly debug message.
		return logger.isDebugEnabled();
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void error(Object message) {
		logger.error(message);
	}

	public void error(Object message, Throwable t) {
		logger.error(message, t);
	}
}
