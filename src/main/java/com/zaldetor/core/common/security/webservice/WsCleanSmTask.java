/*
 * Removes sessions idle longer than 30 minutes from the shared table, whether run by a Timer or
 * called directly, skipping the run while the shared cleaning flag shows another in progress.
 */
package com.zaldetor.core.common.security.webservice;

import java.util.Date;
import java.util.Enumeration;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WsCleanSmTask extends TimerTask{
	
	private static final Log logger = LogFactory.getLog(WsCleanSmTask.class);

	public void cleanInvitSessionId() {
		WsSessionMap.cleaning = true;

		try {
			// Hashtable's key enumeration is not fail-fast, so entries can be removed while it is
			// walked.
			Enumeration<String> enks = WsSessionMap.WS_LOGON_SESSIONID_MAP.keys() ;

			while (enks.hasMoreElements()) {
				String key = enks.nextElement();
				if (logger.isDebugEnabled())
					logger.debug("检查会话是否超时:" + key);
				Date ssLastTime = WsSessionMap.WS_LOGON_SESSIONID_MAP.get(key);
				if (null != ssLastTime) {
					try {
						// The value is whole minutes: 31 minutes idle gives 1,860,000 ms / 1000 /
						// 60 = 31 and is removed, while 30 minutes 59 seconds gives 30 and is
						// kept.
						long spanSec = (new Date().getTime() - ssLastTime.getTime()) / 1000 / 60;
						if (spanSec > 30 ) {
							WsSessionMap.WS_LOGON_SESSIONID_MAP.remove(key) ;
							if (logger.isDebugEnabled())
								logger.debug("清除超时会话:" + key);
						}
					} catch (Exception e) {
						logger.warn(key + "-会话超时自动清除错误:" + e.getMessage());
					}
				}
			}
		} finally {
			WsSessionMap.cleaning = false;
		}
	}

	@Override
	public void run() {
		if (!WsSessionMap.cleaning) {
			cleanInvitSessionId();
		}
	}
}
