package com.zaldetor.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** C4: DateConverter both ways. */
public class DateConverterTest {
    private final DateConverter converter = new DateConverter();

    @Test
    public void convertsBothWays() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(f.parse("2024-03-05 14:30"),
                converter.convertValue(null, new String[] { "2024-03-05 14:30" }, Date.class));
        assertEquals(f.parse("2024-03-05 00:00"), converter.convertValue(null, new String[] { "2024-03-05" }, Date.class));
        assertNull(converter.convertValue(null, new String[] { "5/3/2024" }, Date.class));
        assertEquals("2024-03-05 14:30", converter.convertValue(null, f.parse("2024-03-05 14:30"), String.class));
        assertEquals("2024-03-05", converter.convertValue(null, f.parse("2024-03-05 00:00"), String.class));
    }
}
