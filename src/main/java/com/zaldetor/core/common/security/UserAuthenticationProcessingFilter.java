/*
 * Extends the form login filter. Before delegating to the parent's username and password
 * authentication, it checks the submitted captcha against the value stored in the session, unless
 * a system parameter disables the check. For AJAX requests the final redirect becomes a JSON body
 * saying whether the target is the success URL and which URL to load. After a successful login it
 * loads the user bean and right keys through SecurityService and stores them in the session.
 */
package com.zaldetor.core.common.security;

import com.zaldetor.core.common.bean.CommonUserBean;
import com.zaldetor.core.common.exceptionadapter.ServiceException;
import com.zaldetor.core.common.systemparameter.SysParameter;
import com.zaldetor.core.common.util.CommonUtil;
import com.zaldetor.core.common.util.loggerutil.LoggerUtil;

import flexjson.JSONSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationException;
import org.springframework.security.BadCredentialsException;
import org.springframework.security.ui.webapp.AuthenticationProcessingFilter;

/**
 * 重写父类方法。
 * <p/>
 * 登录时校验验证码，ajax请求以JSON形式返回跳转地址。
 *
 */
public class UserAuthenticationProcessingFilter extends AuthenticationProcessingFilter {

    private SecurityService securityService;
    protected final LoggerUtil log = LoggerUtil.getLogger(this.getClass());
    /**
     * Attempts to authenticate the passed request.
     *
     * @param request the request containing the credentials
     *
     * @return the authenticated user
     *
     * @throws AuthenticationException if authentication fails
     */
    public Authentication attemptAuthentication(HttpServletRequest request) throws AuthenticationException {
        String captcha = request.getParameter("j_captcha");
        if (CommonUtil.empty(captcha)) {
            captcha = "";
        }
        //如果是password登录的话,要校验验证码是否正确
        String kaptchaExpected = (String) request.getSession().getAttribute("KAPTCHA_SESSION_KEY");
        // 验证码只用一次
        request.getSession().removeAttribute("KAPTCHA_SESSION_KEY");
        if (CommonUtil.empty(kaptchaExpected)) {
            kaptchaExpected = "";
        }

        // The check is skipped only when security_nocredentials equals "true" ignoring case; a
        // missing parameter leaves it on.
        boolean nocredentials = "true".equalsIgnoreCase(SysParameter.paraMap.get("security_nocredentials"));
        // An empty expected value always fails, so a blank captcha cannot match a missing session
        // value. The comparison is case-sensitive: expected "a7k3" with typed "A7K3" fails.
        if (!nocredentials && (kaptchaExpected.length() == 0 || !captcha.equals(kaptchaExpected))) {
            throw new BadCredentialsException(messages.getMessage(
                    "AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"));
        }

        return super.attemptAuthentication(request);
    }

    @Override
    protected void sendRedirect(HttpServletRequest request, HttpServletResponse response, String url) throws IOException {

        boolean isAjaxRequest = isAjaxRequest(request);

        if (isAjaxRequest) {
            Map map = new HashMap();
            //登录成功会直接转到首页
            map.put("success", url.equals(this.determineTargetUrl(request)));
            //登录成功跳转的url
            map.put("redirectUrl", url);

            response.setCharacterEncoding("UTF-8");
            response.getWriter().print(new JSONSerializer().serialize(map));

        } else {
            super.sendRedirect(request,
                    response,
                    url);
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

        String requestType = request.getHeader("x-requested-with");

        if (StringUtils.isNotEmpty(requestType) && requestType.equals("XMLHttpRequest")) {
            result = true;
        }

        return result;
    }

    // 认证成功
    protected void onSuccessfulAuthentication(HttpServletRequest request, HttpServletResponse response,
                                              Authentication authResult) throws IOException {
        // The username is read again from the request parameter; authResult is not used here.
        String userName = obtainUsername(request);
        try {
            // Passing true asks the service, per the SecurityService contract, to also check the
            // lock state and super user name.
            CommonUserBean userBean = securityService.findUserBean(userName, true);
            //从request中得到用户登录时的一些客户端信息
            userBean.parseClientInfo(request);
            log.debug("onSuccessfulAuthentication得到用户ID:" + userBean.getId());

            List<Map> rightList = securityService.findRightListByUserId(userBean.getId());

            Map<String, Boolean> funKeyMap = new HashMap<String, Boolean>();
            // Each right row adds its rightKey mapped to TRUE, so duplicate keys collapse into one
            // entry.
            for (Map map : rightList) {
                funKeyMap.put((String) map.get("rightKey"), Boolean.TRUE);

            }
            userBean.setFunKeyMap(funKeyMap);
            //放入Session中可以供后面的操作使用该Session
            request.getSession().setAttribute("commonUserBean", userBean);
        } catch (ServiceException e) {
            // The error is logged and the method returns normally, so the session gets no
            // commonUserBean for this login.
            log.error("登录验证成功后处理发生错误.");
        }

    }

    /**
     * Overridden with an empty body, so failed logins get no handling from this class.
     */
    protected void onUnsuccessfulAuthentication(HttpServletRequest request, HttpServletResponse response,
                                                AuthenticationException failed) throws IOException {
    }

    public SecurityService getSecurityService() {
        return securityService;
    }

    public void setSecurityService(SecurityService securityService) {
        this.securityService = securityService;
    }
}
