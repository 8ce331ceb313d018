package com.zaldetor.core.common.security;

import com.zaldetor.core.common.bean.CommonUserBean;
import com.zaldetor.core.common.exceptionadapter.ServiceException;

import java.util.List;
import java.util.Map;

public interface SecurityService {

    /**
     * 通过用户名查找用户
     * @param username 用户名
     * @param forcesuper 是否要校验用户的状态(锁住)和是否超级用户名
     * @return 用户实体Bean
     * @throws ServiceException
     */
    public CommonUserBean findUserBean(String username, boolean forcesuper)
        throws ServiceException;

    /**
     * 通过用户ID查找用户的权限
     *
     * @param userId
     * @return
     * @throws ServiceException
     */
    List<Map> findRightListByUserId(String userId) throws ServiceException;

}
