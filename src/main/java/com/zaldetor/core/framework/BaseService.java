package com.zaldetor.core.framework;

import com.zaldetor.core.common.util.loggerutil.LoggerUtil;

/**
 * @NAME: ALL-Service(Biz)基类
 * @DESC: 
 * 系统所有Service(Biz)类要求继承的基类。
 * 不包含任何强制方法拦截或增强方法.
 * 子类统一使用log调用日志方法
 */ 
public class BaseService {
    /** 系统通用日志保存 */
    protected final LoggerUtil log = LoggerUtil.getLogger(this.getClass());   
}
