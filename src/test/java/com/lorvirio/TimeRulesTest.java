/*
 * Pins TimeUtils.formatTime: milliseconds truncate to whole seconds, MM:SS below an hour, and
 * hours keep counting past 24, so 90061000 ms gives 25:01:01.
 */
package com.lorvirio;

import com.lorvirio.utils.TimeUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeRulesTest {

    @Test
    public void formatTimeShowsMinutesAndSecondsUnderAnHourAndUnwrappedHoursAbove() {
        assertEquals("00:00", TimeUtils.formatTime(999));
        assertEquals("01:01", TimeUtils.formatTime(61000));
        assertEquals("59:59", TimeUtils.formatTime(3599999));
        assertEquals("25:01:01", TimeUtils.formatTime(90061000));
    }
}
