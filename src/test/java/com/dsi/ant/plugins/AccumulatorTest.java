/*
 * Feeds raw readings to an Accumulator with a maximum of 255 and checks the total and the last
 * delta across a wrap and after uninitialize.
 */
package com.dsi.ant.plugins;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rollover counter: a wrap of the raw reading still counts forward. */
public class AccumulatorTest {

    @Test
    public void countsAcrossARolloverAndKeepsTheTotalWhenReinitialized() {
        Accumulator accumulator = new Accumulator(255);
        // The first reading only sets the base: the total stays 0.
        accumulator.Accumulate(250);
        assertEquals(0, accumulator.getValue());

        // 250 to 4 wraps with a modulus of 256: 4 − 250 + 256 = 10, so both the total and the
        // delta are 10.
        accumulator.Accumulate(4);
        assertEquals(10, accumulator.getValue());
        assertEquals(10, accumulator.getDelta());

        // After uninitialize, the reading 100 again only sets the base; 101 then adds 1, so the
        // total goes from 10 to 11 and the delta is 1.
        accumulator.uninitialize();
        accumulator.Accumulate(100);
        accumulator.Accumulate(101);
        assertEquals(11, accumulator.getValue());
        assertEquals(1, accumulator.getDelta());
    }
}
