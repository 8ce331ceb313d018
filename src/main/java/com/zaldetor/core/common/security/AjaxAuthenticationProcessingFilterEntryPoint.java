/*
 * Handles an unauthenticated request at the security entry point. Requests whose X-Requested-With
 * header is exactly XMLHttpRequest get a JSON body naming the URL to load instead of a redirect,
 * so the page script can navigate itself. Every other request goes to the parent's normal redirect
 * or forward. The URL is built with the parent's own helpers, so it matches what the parent would
 * have used.
 */
package com.zaldetor.core.common.security;

import flexjson.JSONSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.AuthenticationException;
import org.springframework.security.ui.webapp.AuthenticationProcessingFilterEntryPoint;

/**
 * 重写AuthenticationProcessingFilterEntryPoint
 * 当有滞留的ajax请求时，主动刷新当前页面
 * 
 */
public class AjaxAuthenticationProcessingFilterEntryPoint extends AuthenticationProcessingFilterEntryPoint {

    /**
     * 重写该方法
     * 判断如果是ajax请求，主动刷新当前页面，控制ajax请求定向到登录页面
     */
    public void commence(final ServletRequest request, final ServletResponse response,
            final AuthenticationException authException) throws IOException, ServletException {

        boolean isAjaxRequest = isAjaxRequest((HttpServletRequest) request);

        if (isAjaxRequest) {

            String redirectUrl = null;

            HttpServletResponse res = (HttpServletResponse) response;

            // In server-side-redirect mode the parent would forward to the login form internally,
            // which an AJAX client cannot follow. So this branch uses the HTTPS redirect when
            // HTTPS is forced on a plain-HTTP request, and otherwise the login form path.
            if (super.isServerSideRedirect()) {
                if (super.isForceHttps() && "http".equals(request.getScheme())) {
                    // First redirect the current request to HTTPS.
                    redirectUrl = buildHttpsRedirectUrlForRequest((HttpServletRequest) request);
                }

                // Reached with a null URL when HTTPS is not forced, and also when the HTTPS
                // builder gives null or an empty string.
                if (StringUtils.isEmpty(redirectUrl)) {
                    String loginForm =
                          determineUrlToUseForThisRequest((HttpServletRequest)request, (HttpServletResponse) response, authException); 
                    redirectUrl = loginForm;                  
                }
            } else {

                redirectUrl = super.buildRedirectUrlToLoginPage((HttpServletRequest) request,
                        (HttpServletResponse) response, authException);
            }

            // The body is e.g. {"ajaxSecurityForceRedirectUrl":"/login.jsp"}. No status code or
            // content type is set here, so the client script must look for this key.
            Map map = new HashMap();
            map.put("ajaxSecurityForceRedirectUrl", redirectUrl);

            res.setCharacterEncoding("UTF-8");
            res.getWriter().print(new JSONSerializer().serialize(map));

        } else {
            super.commence(request, response, authException);
        }
    }

    /**
     * 判断是不是需要处理的请求（ajax）
     * 
     * @param request
     * @return
     */
    private boolean isAjaxRequest(HttpServletRequest request) {
        boolean result = false;

        // The servlet API matches header names case-insensitively, but the value must equal
        // "XMLHttpRequest" exactly.
        String requestType = request.getHeader("x-requested-with");

        if (StringUtils.isNotEmpty(requestType) && requestType.equals("XMLHttpRequest")) {
            result = true;
        }

        return result;
    }

}
