/*
 * Checks the Ntc beta-model helpers. CalculateRinf is fed a nominal resistance and a beta, and
 * CalculateTemp turns a resistance back into degrees. CalculateBeta fits a reading at a known
 * temperature and returns an array of nominal resistance, beta and a flag: 1 when the sensor
 * matches one of r0Array's nominal values and 0 when it does not.
 */
package com.melroto.testmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NtcTest {

    @Test
    public void nominalResistanceIsReachedAt25Degrees() {
        // Feeding the nominal 10000 Ω back in must give 25 °C within 1e-9.
        assertEquals(25.0, Ntc.CalculateTemp(10000, Ntc.CalculateRinf(10000, 3950), 3950), 1e-9);
    }

    @Test
    public void standardFitReproducesTheTemperature() {
        // a 10 kΩ, beta 3950 sensor reads 8037 Ω at 30 °C
        int[] fit = Ntc.CalculateBeta(8037, 30);
        assertEquals(1, fit[2]);
        // The fitted values are ints, so the reproduced temperature is allowed a 1 °C error.
        assertEquals(30, Ntc.CalculateTemp(8037, Ntc.CalculateRinf(fit[0], fit[1]), fit[1]), 1);
        // The fitted nominal resistance must be one of the values in r0Array.
        assertTrue(java.util.Arrays.stream(Ntc.r0Array).anyMatch(r0 -> r0 == fit[0]));
    }

    @Test
    public void sensorOutsideEveryStandardIsMarkedNonStandard() {
        // below the smallest and above the largest nominal resistance the nearest one is kept
        int[] fit = Ntc.CalculateBeta(1000, 30);
        assertEquals(0, fit[2]);
        assertEquals(5000, fit[0]);
        fit = Ntc.CalculateBeta(99998, 30);
        assertEquals(0, fit[2]);
        assertEquals(100000, fit[0]);
    }
}
