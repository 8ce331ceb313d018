/*
 * Holds one process-wide synchronized map of parameter names to values; get gives null for an
 * unknown name and put replaces any earlier value.
 */
package com.zaldetor.core.common.systemparameter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统参数, 为配置参数提供获取入口.
 *
 */
public final class SysParameter {
	// 系统全局map
	public static Map<String, String> paraMap=Collections.synchronizedMap(new HashMap<String, String>());

	public static String get(String paraName)
	{
		return paraMap.get(paraName);
	}
	
	public static void put(String paraName, String paraValue)
	{
		paraMap.put(paraName, paraValue);
	}
	
}
