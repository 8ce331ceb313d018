/*
 * Builds the Spring Security UserDetails for a login name from SecurityService data. The account
 * is enabled only when its state is 0, and every user gets ROLE_SUPERVISOR. Each right key that
 * names a module in SystemStateBean.securityMap adds that module's exact need as a further
 * authority.
 */
package com.zaldetor.core.common.security;

import com.zaldetor.core.common.bean.CommonUserBean;
import com.zaldetor.core.common.bean.SystemStateBean;
import com.zaldetor.core.common.exceptionadapter.ServiceException;
import com.zaldetor.core.common.util.loggerutil.LoggerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.userdetails.User;
import org.springframework.security.userdetails.UserDetails;
import org.springframework.security.userdetails.UserDetailsService;
import org.springframework.security.userdetails.UsernameNotFoundException;

public class UserDetailServiceImpl implements UserDetailsService {

    private SecurityService securityService;
    protected final LoggerUtil log = LoggerUtil.getLogger(this.getClass());
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException, DataAccessException {
        CommonUserBean userBean = null;

        boolean isEnable = true;
        try {
            // A ServiceException is only logged, and the null bean then leads to the
            // user-not-found exception below.
            userBean = securityService.findUserBean(username, true);
        } catch (ServiceException de) {
            log.error("SpringSecurity通过用户名获取用户出错,"+de.getAppMessage());
        }
        if (userBean == null) throw new UsernameNotFoundException("没有查找到用户名为[" + username + "]的用户");

        // A null state disables the account, the same as any non-zero value.
        if (userBean.getState() != null && userBean.getState() == 0) //0:  正常
            isEnable = true;
        else
            isEnable = false;

        log.debug("用户[" + username + "]当前是否可用:" + isEnable);
        log.debug("用户[" + username + "]" + userBean.getId());
        // 每个用户都有默认权限ROLE_SUPERVISOR
        List<GrantedAuthority> authsList = new ArrayList<GrantedAuthority>();
        GrantedAuthority defaultAuth = new GrantedAuthorityImpl("ROLE_SUPERVISOR");
        authsList.add(defaultAuth);

        //查询数据库用户对应的权限
        List<Map> rightList = new ArrayList<Map>();
        // If rights cannot be loaded, the user keeps only the default authority instead of failing
        // the login.
        try {
            rightList = securityService.findRightListByUserId(userBean.getId());
        } catch (Exception e) {
            log.error("查找用户拥有的权限错误," + e);
        }
        GrantedAuthority auth = null;

        Map<String, SecurityModule> securityMap = SystemStateBean.securityMap;

        for (Map rightMap : rightList) {
            String rightKey = (String) rightMap.get("rightKey");

            // Right keys with no matching module are skipped without any log entry.
            SecurityModule module = securityMap.get(rightKey);
            if (module != null) {
                log.debug("放入人个权限:" + module.getExactNeed() );
                auth = new GrantedAuthorityImpl(module.getExactNeed());
                authsList.add(auth);
            }
        }

        for (GrantedAuthority iter : authsList) {
            log.debug("用户:" + userBean.getName() + " 拥有权限:" + iter.getAuthority());
        }
        // A null password is passed as an empty string. The three true flags mark the account as
        // not expired, the credentials as not expired and the account as not locked, so only
        // isEnable can disable the login.
        User userdetail = new User(userBean.getName(), (userBean.getUserPass()==null?"":userBean.getUserPass()), isEnable, true, true,
                true, authsList.toArray(new GrantedAuthority[0]));

        return userdetail;
    }

    public SecurityService getSecurityService() {
        return securityService;
    }

    public void setSecurityService(SecurityService securityService) {
        this.securityService = securityService;
    }
}
