/*
 * Checks the arithmetic AppContext uses to resume the SMS code countdown after a page was closed,
 * and that logout clears the code and both saved countdowns. remainingSeconds takes the
 * milliseconds left, the time the page was left and the current time; 60 means no countdown is
 * running.
 */
package com.sydavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SMS countdown that Register and ForgotPassword resume from AppContext, and logout's reset of it. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void countdownResumesWithTheSecondsLeft() {
        // 45 s were left when the page closed, 20 s ago: 25 s remain
        assertEquals(25, AppContext.remainingSeconds(45000, 1000, 21000));
        // a part second counts as a whole one
        assertEquals(1, AppContext.remainingSeconds(45000, 1000, 45500));
        // never left, or run out since: no countdown (60)
        assertEquals(60, AppContext.remainingSeconds(0, 0, 21000));
        // 45000 − (46000 − 1000) = 0 ms left counts as run out and gives 60, not 0.
        assertEquals(60, AppContext.remainingSeconds(45000, 1000, 46000));
    }

    @Test
    public void logoutClearsTheCodeAndBothCountdowns() {
        AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
        ac.validateSMS_Code = "123456";
        ac.register_remainingTime = 30000;
        ac.register_leaveTime = System.currentTimeMillis();
        ac.find_remainingTime = 30000;
        ac.find_leaveTime = System.currentTimeMillis();
        // The delta of 1 s allows for time passing since leaveTime was set.
        assertEquals(30, ac.getRegisterRemainingTime(), 1);
        ac.logout();
        assertNull(ac.validateSMS_Code);
        // 60 is the no-countdown value, as in the first test.
        assertEquals(60, ac.getRegisterRemainingTime());
        assertEquals(60, ac.getFindRemainingTime());
    }
}
