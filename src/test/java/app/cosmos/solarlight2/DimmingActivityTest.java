/*
 * Robolectric tests of the dimming screen, opened from the detail screen's setting button.
 * levels() seeds codes 11 to 17 with 100 down to 40, and openDimming connects, taps setting and
 * builds DimmingActivity from the intent the detail screen started. The tests pick items from the
 * list a value's text opens, then check the requests the light received and the values it stored.
 * Further tests check a screen rotation during set, the mode row tied to the "mode" preference in
 * "autoLogin", and a level the light changed being written back.
 */
package app.cosmos.solarlight2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DimmingActivityTest extends LightTestBase {
    DetailActivity detail;
    ActivityController<DimmingActivity> dimmingController;

    @Before
    public void levels() {
        // Codes 11 to 17 get 100, 90, ..., 40, so the first row, spinner0_2, shows 100 and the
        // last, spinner12_14, shows 40.
        int[] levels = {100, 90, 80, 70, 60, 50, 40};
        for (int i = 0; i < levels.length; i++) {
            light.values.put(11 + i, levels[i]);
        }
    }

    DimmingActivity openDimming() {
        detail = connect();
        detail.setting.performClick();
        dimmingController = Robolectric.buildActivity(DimmingActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        DimmingActivity dimming = dimmingController.get();
        // The 100 ms let the screen's reads of the light get their answers before the test touches
        // it.
        run(100);
        long now = SystemClock.uptimeMillis();
        dimming.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        return dimming;
    }

    /** Taps a value's text and picks an item from the list it opens. */
    static void pick(TextView text, int item) {
        text.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        run(100);
    }

    @Test
    public void setWritesTheChangedLevelsToTheLight() {
        DimmingActivity dimming = openDimming();
        assertEquals("100", dimming.spinner0_2_text.getText().toString());
        assertEquals("40", dimming.spinner12_14_text.getText().toString());

        // List items run from 100 down in steps of 10: item 5 gives "50" and item 10 gives "0".
        pick(dimming.spinner0_2_text, 5);
        pick(dimming.spinner6_8_text, 10);
        assertEquals("50", dimming.spinner0_2_text.getText().toString());
        assertEquals("0", dimming.spinner6_8_text.getText().toString());

        dimming.set.performClick();
        assertTrue(dimming.customProgressDialog4.isShowing());
        run(5000);
        // Set writes the levels, changed or not, with three digits: code 11 gets 50 as
        // "wa11d050e", and code 12 its unchanged 90. spinner6_8 maps to code 14, and mode code 18
        // gets 0.
        assertTrue(light.received.contains("wa11d050e"));
        assertTrue(light.received.contains("wa12d090e"));
        assertTrue(light.received.contains("wa14d000e"));
        assertTrue(light.received.contains("wa18d000e"));
        assertEquals(50, (int) light.values.get(11));
        assertEquals(0, (int) light.values.get(14));
        // Code 17 was not picked and keeps its seeded 40.
        assertEquals(40, (int) light.values.get(17));
        assertFalse(dimming.customProgressDialog4.isShowing());
        assertEquals("Dimming setting is complete.", DetailActivityTest.latestDialogText());

        // After the dimming screen closes, the detail screen reports again, so a new SoC of 42
        // shows within 2 s.
        dimming.close.performClick();
        assertTrue(dimming.isFinishing());
        light.values.put(6, 42);
        run(2000);
        assertEquals("42%", DetailActivityTest.text(detail, R.id.soc));
    }

    /**
     * The old screen's handler has no setting callback left after the recreate, yet the light
     * still receives the level writes; the latest dialog is a progress dialog.
     */
    @Test
    public void aSetStillRunningWhenTheScreenIsRotatedStopsPollingTheOldScreen() {
        DimmingActivity dimming = openDimming();
        dimming.set.performClick();
        dimmingController.recreate();
        run(5000);
        assertFalse(dimming.handler.hasCallbacks(dimming.setting));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DimmingActivity.CustomProgressDialog4);
        assertTrue(light.received.contains("wa11d100e"));
    }

    /**
     * openDetail does not advance the clock, so no values are read and setting starts no activity.
     */
    @Test
    public void settingBeforeTheValuesAreReadDoesNothing() {
        DetailActivity detail = openDetail();
        shadowOf(main).clearNextStartedActivities();
        detail.setting.performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /**
     * Without a "mode" preference, the mode row is GONE.
     */
    @Test
    public void modeRowIsHiddenUnlessTheAppModeIsSet() {
        assertEquals(View.GONE, openDimming().mode_con.getVisibility());
    }

    @Test
    public void modePickedOnTheShownRowReachesTheLight() {
        // Mode "1" is committed before the screen opens, so the screen sees it when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("autoLogin", Context.MODE_PRIVATE).edit().putString("mode", "1").commit();
        DimmingActivity dimming = openDimming();
        assertEquals(View.VISIBLE, dimming.mode_con.getVisibility());
        // Mode 0 reads as "TABLE"; picking item 1 writes 1 to code 18 as "wa18d001e".
        assertEquals("TABLE", dimming.spinner_mode_text.getText().toString());

        pick(dimming.spinner_mode_text, 1);
        dimming.set.performClick();
        run(5000);
        assertTrue(light.received.contains("wa18d001e"));
        assertEquals(1, (int) light.values.get(18));
    }

    /**
     * After connecting, the light alone sets code 11 to 30, and within 2 s the app writes back the
     * 100 it read earlier.
     */
    @Test
    public void aLevelTheLightChangedIsWrittenAgain() {
        connect();
        light.values.put(11, 30);
        run(2000);
        assertTrue(light.received.contains("wa11d100e"));
        assertEquals(100, (int) light.values.get(11));
    }
}
