/*
 * Loads message templates from a classpath properties resource into a static cache on first use,
 * and looks them up by key, optionally filled in through MessageFormat. The two-argument
 * getMessage goes through the one-argument form, which calls readConfiguretion before every lookup
 * so the cache is filled first.
 */
package com.zaldetor.core.common.exceptionadapter;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class ExceptionMessageSource {

    private static final String CONFIGURETION_FILE = "exceptionMessage.properties";
    private static Properties properties = null;

    protected static Properties readConfiguretion(){
        // The resource is read again whenever the cache is empty, so a missing resource or failed
        // load is retried on the next call; load errors are printed and swallowed, leaving lookups
        // to return null.
        if(properties==null||properties.isEmpty()){
            InputStream inputStream = null;
            try {
                if(properties==null)
                    properties = new Properties();
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if(cl!=null)
                    inputStream = cl.getResourceAsStream(CONFIGURETION_FILE);
                if(inputStream!=null){
                    try {
                        properties.load(inputStream);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }finally{
                        inputStream.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
        return properties;
    }
    
    public static String getMessage(String mesgkey){
        properties = readConfiguretion();
        return properties.getProperty(mesgkey);
    }
    
    public static String getMessage(String mesgkey, Object[] arguments){
        String messsageStr = null;
        String messsageValueStr =  getMessage(mesgkey);
        // A key with no template gives null rather than a formatted string; e.g. template "User
        // {0} not found" with arguments {"bob"} yields "User bob not found".
        if(messsageValueStr!=null)
            messsageStr = MessageFormat.format(messsageValueStr, arguments);
        return messsageStr;
    }
}
