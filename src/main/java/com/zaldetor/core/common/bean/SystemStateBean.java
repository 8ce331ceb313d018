/*
 * Holds one static, process-wide map of SecurityModule objects keyed by string.
 */
package com.zaldetor.core.common.bean;

import com.zaldetor.core.common.security.SecurityModule;

import java.util.Map;

public class SystemStateBean {

	public static Map<String,SecurityModule> securityMap;

}
