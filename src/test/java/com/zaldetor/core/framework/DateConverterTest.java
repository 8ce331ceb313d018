/*
 * Checks DateConverter in both directions: text in a one-element array is parsed to a Date with a
 * minute pattern or a day-only pattern, text matching neither gives null, and a Date is formatted
 * back, in the day-only form when its time is midnight. The second test has four threads share one
 * converter and checks that each thread always gets its own date back.
 */
package com.zaldetor.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/** DateConverter both ways. */
public class DateConverterTest {
    /**
     * One instance is shared by both tests and, in the second test, by all four pool threads, so
     * any parse state kept inside it between calls would show up as wrong dates.
     */
    private final DateConverter converter = new DateConverter();

    @Test
    public void convertsBothWays() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(f.parse("2024-03-05 14:30"),
                converter.convertValue(null, new String[] { "2024-03-05 14:30" }, Date.class));
        assertEquals(f.parse("2024-03-05 00:00"), converter.convertValue(null, new String[] { "2024-03-05" }, Date.class));
        // A slash-separated day matches neither accepted pattern, and the converter answers null
        // rather than throwing.
        assertNull(converter.convertValue(null, new String[] { "5/3/2024" }, Date.class));
        assertEquals("2024-03-05 14:30", converter.convertValue(null, f.parse("2024-03-05 14:30"), String.class));
        assertEquals("2024-03-05", converter.convertValue(null, f.parse("2024-03-05 00:00"), String.class));
    }

    @Test
    public void concurrentRequestsGetTheirOwnDates() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> runs = new ArrayList<Future<Boolean>>();
        for (int t = 0; t < 4; t++) {
            // For t = 2 this gives "2024-03-12 12:32"; each thread has its own month, day, hour
            // and minute, so any mix-up between threads gives a different Date.
            final String day = "2024-0" + (t + 1) + "-1" + t + " 1" + t + ":3" + t;
            final Date expected = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day);
            runs.add(pool.submit(() -> {
                // 2000 calls per thread raise the chance that calls overlap, and a single mismatch
                // ends that thread with false.
                for (int i = 0; i < 2000; i++) {
                    if (!expected.equals(converter.convertValue(null, new String[] { day }, Date.class))) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> run : runs) {
            // get() waits for each thread to finish and rethrows, wrapped, any exception its task
            // raised.
            assertTrue(run.get());
        }
        pool.shutdown();
    }
}
