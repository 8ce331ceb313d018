package com.zaldetor.core.framework;

import com.opensymphony.xwork2.conversion.impl.DefaultTypeConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * @NAME: 日期字符串转换器
 * @DESC: 
 * 注册日期格式
 * xwork2转换器，将日期字符串转换为date类型
 */
public class DateConverter extends DefaultTypeConverter{
    /**
     * The pattern with time is tried first. Parsing ignores trailing text, so the date-only
     * pattern would otherwise accept a time and drop it. A format is made for each call, since
     * SimpleDateFormat is not thread-safe.
     */
    private static final String[] ACCEPT_DATE_FORMATS = {
        "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd"
    }; 
    public Object convertValue(Map context, Object value, Class toType){
        Object o = null;
        /**
         * 时间字符串转为Date
         * */
        if (toType == Date.class){
            // The value arrives as a string array, and only its first element is parsed.
            String[] params = (String[])value; 
            String dateString = params[0];
            for (String format : ACCEPT_DATE_FORMATS){
                try{ 
                    return new SimpleDateFormat(format).parse(dateString);
                }catch (Exception e){
                    //无需对此异常进行任何处理
                }
            }
        /**
         * 将Date型转为时间字符串
         * */    
        }else if(toType == String.class){
            Date date = (Date)value;
            String forDate = "yyyy-MM-dd HH:mm";
            DateFormat dataFormat = new SimpleDateFormat(forDate);
            String str = dataFormat.format(date);
            // A time of exactly midnight is rendered as date only.
            if(str.endsWith("00:00")){
                forDate = "yyyy-MM-dd";
                dataFormat = new SimpleDateFormat(forDate);
                str = dataFormat.format(date); 
            }
            o = str;
        }        
        // No matching pattern, or any other target type, yields null.
        return o;
    }
}
