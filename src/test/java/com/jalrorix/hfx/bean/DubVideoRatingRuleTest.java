package com.jalrorix.hfx.bean;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DubVideoRatingRuleTest {

    @Test
    public void weighsTheScoresAndFindsTheirBand() {
        DubVideoRatingRule rule = new Gson().fromJson("{\"star\":{\"zero_star\":{\"min\":0,\"max\":59},"
                + "\"first_star\":{\"min\":60,\"max\":74},\"second_star\":{\"min\":75,\"max\":89},\"third_star\":{\"min\":90,\"max\":100}},"
                + "\"modulus\":{\"fluency\":0.3,\"integrity\":0.3,\"pron\":0.4}}", DubVideoRatingRule.class);
        assertEquals(85, rule.total(78, 90, 87));
        int[] totals = {0, 59, 60, 74, 75, 89, 90, 100, 101};
        int[] stars = new int[totals.length];
        for (int i = 0; i < totals.length; i++) {
            stars[i] = rule.stars(totals[i]);
        }
        assertArrayEquals(new int[]{0, 0, 1, 1, 2, 2, 3, 3, 0}, stars);
    }
}
