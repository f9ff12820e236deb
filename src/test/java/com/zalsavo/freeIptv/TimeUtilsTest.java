/*
 * Checks the TimeUtils hour-shift helpers with the default zone set to GMT+02:00 before each test
 * and put back after it, so the results do not depend on the zone of the machine running them.
 */
package com.zalsavo.freeIptv;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The guide's hour shifts, on a device two hours east of UTC. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
    private TimeZone fuso;

    @Before
    public void fusoDoAparelho() {
        // Keeps the machine's zone so restaurar can put it back; without this, later tests in the
        // same JVM would run in GMT+02:00.
        fuso = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
    }

    @After
    public void restaurar() {
        TimeZone.setDefault(fuso);
    }

    @Test
    public void hourShiftsAddOrSubtractTheOffsetOnce() {
        // EpgAdapter adds the device offset to a guide hour in a zone east of UTC.
        assertEquals("23", TimeUtils.addHourOffset("3", "20"));
        // Given the same inputs as addHourOffset it gives the same hour: 3 and 20 make 23, with no
        // wrap past midnight.
        assertEquals("23", TimeUtils.getAdjustedHour("3", "20"));
        // A guide offset other than the device's is added by getAdjustedHour and taken off by
        // subtractHourOffset, as EpgAdapter does for a zone west of UTC.
        assertEquals("01", TimeUtils.getAdjustedHour("5", "20"));
        // Inputs 5 and 20 give 15 here, while getAdjustedHour just above wrapped 20 + 5 = 25 past
        // midnight to 01.
        assertEquals("15", TimeUtils.subtractHourOffset("5", "20"));
    }
}
