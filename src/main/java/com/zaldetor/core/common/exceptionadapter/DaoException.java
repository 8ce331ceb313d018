package com.zaldetor.core.common.exceptionadapter;

/**
 * 数据访问异常. 非受检异常, 以便从 HibernateCallback.doInHibernate 中抛出.
 */
public class DaoException extends RuntimeException {

    private static final long serialVersionUID = 3253327785046421733L;

    /**
     * @param messageKey exceptionMessage.properties 中的消息键, 调用方给出, 此处不保存
     */
    public DaoException(String message, String messageKey) {
        super(message);
    }

    public DaoException(Exception ex) {
        super(ex);
    }
}
