/*
 * loadModules writes a SecurityRight.xml with a level-2 module nested in a level-1 one under a
 * temporary WEB-INF and runs SecurityModuleServlet over it, which fills the static
 * SystemStateBean.securityMap. DBSecureResourceFilter reads that shared map to turn URLs into
 * roles, so each test relies on the @Before run rebuilding it, and one test adds its own module to
 * it. The Users stub feeds both UserDetailServiceImpl and the login filter, and the last test
 * covers the two ways the entry point sends an unauthenticated request to the login page.
 */
package com.zaldetor.core.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldetor.core.common.bean.CommonUserBean;
import com.zaldetor.core.common.bean.SystemStateBean;
import com.zaldetor.core.common.security.listener.SecurityModuleServlet;
import com.zaldetor.core.common.systemparameter.SysParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.AuthenticationManager;
import org.springframework.security.BadCredentialsException;
import org.springframework.security.ConfigAttributeDefinition;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.intercept.web.FilterInvocation;
import org.springframework.security.providers.ProviderManager;
import org.springframework.security.providers.dao.DaoAuthenticationProvider;
import org.springframework.security.userdetails.UserDetails;
import org.springframework.security.userdetails.UsernameNotFoundException;

/** Security modules, URL roles, user details, the login filter and the ajax entry point. */
public class SecurityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A webapp's SecurityService: one user with the right "userMgr". */
    static class Users implements SecurityService {
        /**
         * Only li is known; any other name returns null, and loadUserByUsername then throws
         * UsernameNotFoundException.
         */
        public CommonUserBean findUserBean(String username, boolean forcesuper) {
            if (!"li".equals(username)) {
                return null;
            }
            CommonUserBean user = new CommonUserBean();
            user.setId("7");
            user.setName("li");
            user.setUserPass("pw");
            user.setState(0);
            return user;
        }

        /**
         * Every user gets the same single right, userMgr, whatever the id.
         */
        public List<Map> findRightListByUserId(String userId) {
            Map<String, String> right = new HashMap<String, String>();
            right.put("rightKey", "userMgr");
            return new ArrayList<Map>(Collections.singletonList(right));
        }
    }

    private MockServletContext context;

    @Before
    public void loadModules() throws Exception {
        File webInf = dir.newFolder("WEB-INF");
        Files.write(new File(webInf, "SecurityRight.xml").toPath(), ("<modules>"
                + "<module key=\"sys\" caption=\"System\" level=\"1\" need=\"ROLE_SYS\" url=\"/sys/.*\">"
                + "<module key=\"userMgr\" caption=\"Users\" level=\"2\" need=\"ROLE_USER_MGR,ROLE_ADMIN\" url=\"/sys/user.*\"/>"
                + "</module>"
                + "<module key=\"open\" caption=\"Open\" level=\"1\" need=\"ROLE_X\" url=\"/open/.*\" filter=\"false\"/>"
                + "</modules>").getBytes("UTF-8"));
        // The file: base path lets the mock context read /WEB-INF resources from the temporary
        // folder on disk.
        context = new MockServletContext("file:" + dir.getRoot().getAbsolutePath());
        // With no config init parameter the servlet reads the SecurityRight.xml written above.
        new SecurityModuleServlet().init(new MockServletConfig(context));
    }

    @Test
    public void modulesAreLoadedAndReloaded() throws Exception {
        Map<String, SecurityModule> map = SystemStateBean.securityMap;
        // The keys keep document order, with the nested userMgr right after its parent sys.
        assertEquals(Arrays.asList("sys", "userMgr", "open"), new ArrayList<String>(map.keySet()));
        assertFalse(map.get("open").isFilter());

        SecurityModuleServlet servlet = new SecurityModuleServlet();
        MockServletConfig config = new MockServletConfig(context);
        // The config parameter points the servlet at another file, and the map is replaced rather
        // than merged, leaving only k.
        config.addInitParameter("config", "/WEB-INF/Other.xml");
        Files.write(new File(dir.getRoot(), "WEB-INF/Other.xml").toPath(),
                "<modules><module key=\"k\" caption=\"c\" level=\"1\" need=\"ROLE_K\" url=\"/k\"/></modules>".getBytes());
        servlet.init(config);
        assertEquals(Collections.singleton("k"), SystemStateBean.securityMap.keySet());
    }

    @Test
    public void urlsMapToTheRolesOfTheMostSpecificModule() {
        DBSecureResourceFilter filter = new DBSecureResourceFilter();
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/sys/userList.action");
        request.setServletPath("/sys/userList.action");
        // /sys/userList.action matches both /sys/.* and /sys/user.*; the two attributes are the
        // comma-separated need of the deeper userMgr module, not ROLE_SYS.
        ConfigAttributeDefinition def = filter.getAttributes(
                new FilterInvocation(request, new MockHttpServletResponse(), new MockFilterChain()));
        assertEquals(2, def.getConfigAttributes().size());
        assertTrue(def.getConfigAttributes().toString().contains("ROLE_ADMIN"));
        assertEquals("[ROLE_SYS]", filter.lookupAttributes("/sys/menu").getConfigAttributes().toString());
        // /open/page matches only a module with filter="false", so no roles come back.
        assertNull(filter.lookupAttributes("/open/page"));
        filter.setUseAntPath(true);
        // In ant-path mode /sys/menu?x=1 no longer matches any module.
        assertNull(filter.lookupAttributes("/sys/menu?x=1"));
        SecurityModule report = new SecurityModule();
        report.setUrl("/rep/*.do");
        report.setNeed("ROLE_REP");
        SystemStateBean.securityMap.put("rep", report);
        assertEquals("[ROLE_REP]", filter.lookupAttributes("/rep/list.do?q=a?b").getConfigAttributes().toString());
    }

    @Test
    public void concurrentLookupsGetTheirOwnRoles() throws Exception {
        DBSecureResourceFilter filter = new DBSecureResourceFilter();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> runs = new ArrayList<Future<Boolean>>();
        for (int t = 0; t < 4; t++) {
            // Even threads ask for user URLs (t=0 gives /sys/userList0 and two roles) and odd ones
            // for menu URLs (t=1 gives /sys/menu1 and ROLE_SYS), so one shared filter gives two
            // different answers at the same time.
            final String url = t % 2 == 0 ? "/sys/userList" + t : "/sys/menu" + t;
            final String roles = t % 2 == 0 ? "[ROLE_USER_MGR, ROLE_ADMIN]" : "[ROLE_SYS]";
            runs.add(pool.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    ConfigAttributeDefinition def = filter.lookupAttributes(url);
                    // A null or a role list meant for the other kind of URL ends that thread's run
                    // with false.
                    if (def == null || !roles.equals(def.getConfigAttributes().toString())) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> run : runs) {
            assertTrue(run.get());
        }
        pool.shutdown();
    }

    @Test
    public void userDetailsCarryTheModuleAuthorities() {
        UserDetailServiceImpl service = new UserDetailServiceImpl();
        service.setSecurityService(new Users());
        UserDetails user = service.loadUserByUsername("li");
        // li has state 0 and comes back enabled.
        assertTrue(user.isEnabled());
        List<String> names = new ArrayList<String>();
        for (GrantedAuthority a : user.getAuthorities()) {
            names.add(a.getAuthority());
        }
        // The single right userMgr becomes ROLE_USER_MGR after ROLE_SUPERVISOR; ROLE_ADMIN from
        // that module's need list is not granted.
        assertEquals(Arrays.asList("ROLE_SUPERVISOR", "ROLE_USER_MGR"), names);
        try {
            service.loadUserByUsername("nobody");
            throw new AssertionError();
        } catch (UsernameNotFoundException expected) {
        }
    }

    /**
     * Builds a fresh filter per call: a DaoAuthenticationProvider checks the password through
     * UserDetailServiceImpl over Users, and afterPropertiesSet validates the wiring before any
     * request.
     */
    private UserAuthenticationProcessingFilter loginFilter() throws Exception {
        UserDetailServiceImpl details = new UserDetailServiceImpl();
        details.setSecurityService(new Users());
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(details);
        ProviderManager manager = new ProviderManager();
        manager.setProviders(Collections.singletonList(provider));
        UserAuthenticationProcessingFilter filter = new UserAuthenticationProcessingFilter();
        filter.setSecurityService(new Users());
        filter.setAuthenticationManager((AuthenticationManager) manager);
        filter.setDefaultTargetUrl("/index.jsp");
        filter.setAuthenticationFailureUrl("/login.jsp");
        filter.afterPropertiesSet();
        return filter;
    }

    /**
     * The session always holds captcha ab12, so the captcha argument decides whether it matches;
     * the ajax flag adds the XMLHttpRequest header that switches replies to JSON.
     */
    private MockHttpServletRequest login(String captcha, boolean ajax) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/j_spring_security_check");
        request.addParameter("j_username", "li");
        request.addParameter("j_password", "pw");
        request.addParameter("j_captcha", captcha);
        request.getSession().setAttribute("KAPTCHA_SESSION_KEY", "ab12");
        if (ajax) {
            request.addHeader("x-requested-with", "XMLHttpRequest");
        }
        return request;
    }

    @Test
    public void loginChecksTheCaptchaAndFillsTheSession() throws Exception {
        SysParameter.put("security_nocredentials", "false");
        // Clearing the thread's security context keeps an authentication from an earlier test out
        // of this login.
        SecurityContextHolder.clearContext();
        MockHttpServletRequest ok = login("ab12", true);
        MockHttpServletResponse okResponse = new MockHttpServletResponse();
        loginFilter().doFilter(ok, okResponse, new MockFilterChain());
        // A successful ajax login gets JSON naming the default target instead of a redirect.
        assertEquals("{\"redirectUrl\":\"/index.jsp\",\"success\":true}", okResponse.getContentAsString());
        CommonUserBean user = (CommonUserBean) ok.getSession().getAttribute("commonUserBean");
        assertEquals("7", user.getId());
        // The session user carries the right userMgr as TRUE in its funKeyMap.
        assertEquals(Boolean.TRUE, user.getFunKeyMap().get("userMgr"));
        assertNull("a captcha is used once", ok.getSession().getAttribute("KAPTCHA_SESSION_KEY"));

        MockHttpServletRequest badCaptcha = login("zzzz", false);
        MockHttpServletResponse badResponse = new MockHttpServletResponse();
        // A wrong captcha fails the login even with the right password: a plain request is
        // redirected to the failure URL, the BadCredentialsException is kept in the session and no
        // user is stored.
        loginFilter().doFilter(badCaptcha, badResponse, new MockFilterChain());
        assertEquals("/login.jsp", badResponse.getRedirectedUrl());
        assertTrue(badCaptcha.getSession().getAttribute("SPRING_SECURITY_LAST_EXCEPTION") instanceof BadCredentialsException);
        assertNull(badCaptcha.getSession().getAttribute("commonUserBean"));

        MockHttpServletResponse ajaxBad = new MockHttpServletResponse();
        loginFilter().doFilter(login("zzzz", true), ajaxBad, new MockFilterChain());
        // An ajax failure gets JSON with success false and the failure URL.
        assertEquals("{\"redirectUrl\":\"/login.jsp\",\"success\":false}", ajaxBad.getContentAsString());
    }

    @Test
    public void entryPointAnswersAjaxWithJson() throws Exception {
        AjaxAuthenticationProcessingFilterEntryPoint entry = new AjaxAuthenticationProcessingFilterEntryPoint();
        entry.setLoginFormUrl("/login.jsp");
        entry.afterPropertiesSet();
        MockHttpServletRequest ajax = new MockHttpServletRequest("GET", "/sys/userList.action");
        ajax.addHeader("x-requested-with", "XMLHttpRequest");
        MockHttpServletResponse ajaxResponse = new MockHttpServletResponse();
        // The ajax request gets JSON with the login page as an absolute URL built from the mock
        // request's default host, and a plain request is redirected to that same URL.
        entry.commence(ajax, ajaxResponse, new BadCredentialsException("x"));
        assertEquals("{\"ajaxSecurityForceRedirectUrl\":\"http://localhost/login.jsp\"}",
                ajaxResponse.getContentAsString());

        MockHttpServletResponse plain = new MockHttpServletResponse();
        entry.commence(new MockHttpServletRequest("GET", "/sys/userList.action"), plain, new BadCredentialsException("x"));
        assertEquals("http://localhost/login.jsp", plain.getRedirectedUrl());
    }
}
