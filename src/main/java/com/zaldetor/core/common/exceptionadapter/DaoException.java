package com.zaldetor.core.common.exceptionadapter;

/**
 * 数据访问异常. 非受检异常, 以便从 HibernateCallback.doInHibernate 中抛出;
 * 与 ServiceException 一样保存消息键, 消息文本取自 exceptionMessage.properties.
 */
public class DaoException extends RuntimeException {

    private static final long serialVersionUID = 3253327785046421733L;

    private String messageKey;

    public DaoException(String message, String messageKey) {
        super(message);
        this.messageKey = messageKey;
    }

    public DaoException(Exception ex) {
        super(ex);
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getAppMessage() {
        String appMessage = messageKey == null ? null : ExceptionMessageSource.getMessage(messageKey);
        return appMessage != null ? appMessage : getMessage();
    }
}
