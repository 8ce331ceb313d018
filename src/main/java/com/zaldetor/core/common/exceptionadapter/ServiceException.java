package com.zaldetor.core.common.exceptionadapter;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ServiceException extends Exception {

    private static final long serialVersionUID = -5137542669749753150L;

    private Exception exception;

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    private String messageKey;

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    private String appMessage;

    public String getAppMessage() {
        if (appMessage == null && messageKey != null) {
            appMessage = ExceptionMessageSource.getMessage(messageKey);
        }
        if (appMessage == null) {
            if (exception == null) {
                appMessage = super.getMessage();
            } else {
                appMessage = exception.getMessage();
            }
        }
        return appMessage;
    }

    public void setAppMessage(String appMessage) {
        this.appMessage = appMessage;
    }

    public ServiceException(Exception ex) {
        super(ex);
        this.setException(ex);
    }

    public ServiceException(Exception ex, String appMessage) {
        super(ex);
        this.setException(ex);
        this.setAppMessage(appMessage);
    }

    public ServiceException(Exception ex, String msgkey, boolean fromMesaageSource) {
        super(ex);
        this.setException(ex);
        this.setMessageKey(msgkey);
    }

    /**
     * Constructs an <code>ServiceException</code> with the specified detail
     * message.
     * 
     * @param message
     *            The detail message.
     */
    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, String msgkey) {
        super(message);
        this.messageKey = msgkey;
    }

    /**
     * Constructs an <code>ServiceException</code> with the specified cause.
     * 
     * @param cause
     *            The cause.
     */
    public ServiceException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs an <code>ServiceException</code> with the specified detail
     * message and cause.
     * 
     * @param message
     *            The detail message.
     * 
     * @param cause
     *            The cause.
     */
    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Prints the backtrace of the cause, or else its own, to the specified print stream.
     * 
     * @param s
     *            <code>PrintStream</code> to use for output
     */
    public void printStackTrace(PrintStream s) {
        if (getCause() != null) {
            getCause().printStackTrace(s);
        } else {
            super.printStackTrace(s);
        }
    }

    /**
     * Prints the backtrace of the cause, or else its own, to the specified print writer.
     * 
     * @param s
     *            <code>PrintWriter</code> to use for output
     */
    public void printStackTrace(PrintWriter s) {

        if (getCause() != null) {
            getCause().printStackTrace(s);
        } else {
            super.printStackTrace(s);
        }
    }

    /**
     * Rethrows the cause as a <code>ServiceException</code>.
     * 
     * @throws ServiceException
     *             always
     */
    public void reThrow() throws ServiceException {
        Throwable cause = getCause();
        throw (cause instanceof ServiceException) ? (ServiceException) cause : new ServiceException(cause);
    }

    /**
     * String representation of the throwable. If there is an embedded
     * <code>Exception</code>, appends its string form to the default format.
     * 
     * @return string representation of this throwable
     */
    public String toString() {
        return (exception != null) ? super.toString() + " wraps: [" + exception.toString() + "]" : super.toString();
    }
}
