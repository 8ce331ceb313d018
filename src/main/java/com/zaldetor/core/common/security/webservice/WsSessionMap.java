/*
 * Holds the static session table shared by the authentication classes, and starts or stops the
 * Timer that runs the idle-session cleanup.
 */
package com.zaldetor.core.common.security.webservice;

import java.util.Hashtable;
import java.util.Timer;

/**
 * 持有webService登录会话的ID及其最后访问时间。
 */
public final class WsSessionMap {
    
    private static Timer timer = null;
    
    private static WsCleanSmTask cleanSmTask = null;
    
    public static boolean cleaning = false;
    
    public static Hashtable<String, java.util.Date> WS_LOGON_SESSIONID_MAP = new Hashtable<String, java.util.Date>();
    
    public static void initCleanTime() {
		timer = new Timer();
		cleanSmTask = new WsCleanSmTask();
        // The first cleanup runs after 1 second, then every 20 seconds.
        timer.schedule(cleanSmTask, 1000, 1000 * 20);
    }
    
    public static void cancelTimeTask() {
        if (timer != null) {
            timer.cancel();
        }
    }
	
}
