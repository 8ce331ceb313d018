/*
 * getAppMessage prefers the text found for the key and falls back to the plain message when the
 * key is unknown. With only a cause it gives the cause's message, while an explicit message
 * overrides the cause. An unknown key looked up with arguments gives null.
 */
package com.zaldetor.core.common.exceptionadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Messages by key from exceptionMessage.properties. */
public class ServiceExceptionTest {

    @Test
    public void messagesByKey() {
        String entityNull = ExceptionMessageSource.getMessage("error.dao.entitynull");
        assertEquals("传入实体为空", entityNull);
        assertEquals(entityNull, new ServiceException("plain", "error.dao.entitynull").getAppMessage());
        assertEquals("plain", new ServiceException("plain", "no.such.key").getAppMessage());
        assertEquals("cause", new ServiceException(new IllegalStateException("cause")).getAppMessage());
        assertEquals("mine", new ServiceException(new IllegalStateException("cause"), "mine").getAppMessage());
        assertNull(ExceptionMessageSource.getMessage("no.such.key", new Object[] { 1 }));
    }
}
