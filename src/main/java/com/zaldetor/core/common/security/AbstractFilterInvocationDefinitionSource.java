/*
 * Resolves the security attributes for a web request from its URL. getAttributes accepts only
 * FilterInvocation objects, checks them through supports, and passes the request URL to
 * lookupAttributes, which subclasses implement.
 */
package com.zaldetor.core.common.security;

import org.springframework.security.ConfigAttributeDefinition;
import org.springframework.security.intercept.web.FilterInvocation;
import org.springframework.security.intercept.web.FilterInvocationDefinitionSource;

/**
 * 按请求的 URL 查找所需权限的 FilterInvocationDefinitionSource.
 */
public abstract class AbstractFilterInvocationDefinitionSource implements FilterInvocationDefinitionSource {

    public ConfigAttributeDefinition getAttributes(Object object) throws IllegalArgumentException {
        // A null object throws NullPointerException at getClass() before this check.
        if (!supports(object.getClass())) {
            throw new IllegalArgumentException("Object must be a FilterInvocation");
        }
        // Subclasses see only the URL string, not the request.
        return lookupAttributes(((FilterInvocation) object).getRequestUrl());
    }

    public boolean supports(Class clazz) {
        // Subclasses of FilterInvocation are also accepted.
        return FilterInvocation.class.isAssignableFrom(clazz);
    }

    public abstract ConfigAttributeDefinition lookupAttributes(String url);
}
