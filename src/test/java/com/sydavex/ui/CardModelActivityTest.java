/*
 * Checks the card-mode home screen. The first launch of the day toasts once, tapping the card area
 * steps through eleven different card images, and tapping a card opens its own screen or Login.
 */
package com.sydavex.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CardModelActivityTest {

    @Test
    public void firstEntryTodayToastsOnceAndCardsComeWithoutRepeatsUntilAllAreShown() {
        CardModelActivity a = Robolectric.buildActivity(CardModelActivity.class).setup().get();
        assertEquals("今日首次登陆", ShadowToast.getTextOfLatestToast());
        Set<Integer> seen = new HashSet<>();
        seen.add(ReflectionHelpers.<Integer>getField(a, "imgId"));
        for (int i = 0; i < 10; i++) {
            a.findViewById(R.id.rl_img_content).performClick();
            // A simulated second passes after each tap, so work the screen posts for the card
            // change has run before imgId is read.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            seen.add(ReflectionHelpers.<Integer>getField(a, "imgId"));
        }
        // The first card plus ten taps must give eleven distinct ids, so no image repeated within
        // those eleven.
        assertEquals(11, seen.size());

        ShadowToast.reset();
        // A second launch in the same test must not toast again.
        Robolectric.buildActivity(CardModelActivity.class).setup();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTappedCardOpensItsScreenBehindItsLoginGate() {
        CardModelActivity a = Robolectric.buildActivity(CardModelActivity.class).setup().get();
        ReflectionHelpers.setField(a, "imgId", R.drawable.card_qr);
        a.findViewById(R.id.img_card).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SaoTaiBiaoActivity.class.getName(), next.getComponent().getClassName());
        // The QR card passes type 3 to the scan screen.
        assertEquals(3, next.getIntExtra("type", 0));

        ReflectionHelpers.setField(a, "imgId", R.drawable.card_shop);
        a.findViewById(R.id.img_card).performClick();
        // The shop card opens Login here instead of its own screen.
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
