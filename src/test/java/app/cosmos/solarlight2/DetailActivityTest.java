/*
 * Robolectric tests of the detail screen, driving it against a SolarLight. Each test seeds the
 * light's figures, connects through the scan screen with the LightTestBase helpers, then clicks
 * buttons and dialogs and advances the main looper clock. The assertions check both the screen
 * texts and the requests the light received. The static helpers read a view's text, read the
 * content of the latest dialog, and click a dialog button; DimmingActivityTest reuses text and
 * latestDialogText.
 */
package app.cosmos.solarlight2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import solarlight.ShadowLightGatt;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends LightTestBase {

    /**
     * Runs after the light field is built and before each test connects, so these are the figures
     * the first reports carry. Code 1 is the state, 2 to 5 the Wh counts, 6 the SoC and 21 the
     * LED.
     */
    @Before
    public void figures() {
        light.values.put(1, 0);
        light.values.put(2, 1200);
        light.values.put(3, 340);
        light.values.put(4, 1100);
        light.values.put(5, 15);
        light.values.put(6, 87);
        light.values.put(21, 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives null once the latest dialog has been dismissed, so a test can tell a closed dialog
     * from one still showing.
     */
    static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.content)).getText().toString() : null;
    }

    static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    /**
     * State 0 shows as "Normal" and state 3 as "Abnormal". Each figure shows with its unit, for
     * example 1200 as "1200Wh" and 87 as "87%".
     */
    @Test
    public void liveStatusShowsAndFollowsTheLight() {
        DetailActivity detail = connect();
        assertEquals("[N-LIGHT-01]", text(detail, R.id.name));
        assertEquals("Normal", text(detail, R.id.state));
        assertEquals("1200Wh", text(detail, R.id.before_charger));
        assertEquals("340Wh", text(detail, R.id.now_charger));
        assertEquals("1100Wh", text(detail, R.id.before_discharger));
        assertEquals("15Wh", text(detail, R.id.now_discharger));
        assertEquals("87%", text(detail, R.id.soc));
        assertFalse(detail.customProgressDialog2.isShowing());

        // The light's figures change after connecting; run(2000) is long enough for the screen to
        // ask again and get the 50 ms answers.
        light.values.put(1, 3);
        light.values.put(6, 12);
        run(2000);
        assertEquals("Abnormal", text(detail, R.id.state));
        assertEquals("12%", text(detail, R.id.soc));
    }

    /**
     * "wa21d001e" writes 1 to code 21 and turns the LED on; "wa21d000e" writes 0 and turns it off.
     */
    @Test
    public void ledTestTurnsTheLedOnThenOffAfterTenSeconds() {
        DetailActivity detail = connect();
        detail.led_test.performClick();
        assertEquals("LED Light will turn off\nafter 10 seconds.", latestDialogText());
        run(1000);
        assertTrue(light.received.contains("wa21d001e"));
        assertEquals(1, (int) light.values.get(21));

        // During the test a second tap and back only ask to wait.
        detail.led_test.performClick();
        assertEquals("Testing in progress.\nPlease wait 10 seconds.", latestDialogText());
        // dialog_btn1 dismisses the wait notice without ending the test.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_btn1);
        detail.onBackPressed();
        assertEquals("Can not go back during the\n'Test LED Light'\nPlease wait 10 seconds.", latestDialogText());
        click(ShadowDialog.getLatestDialog(), R.id.dialog_btn1);
        // The screen stays open because back during the LED test only shows the notice.
        assertFalse(detail.isFinishing());

        // By now 1000 ms have passed since the tap, so another 10000 ms passes the ten-second
        // mark.
        run(10000);
        assertTrue(light.received.contains("wa21d000e"));
        assertEquals(0, (int) light.values.get(21));
        assertFalse(detail.is_led_test);
    }

    /**
     * openDetail does not advance the clock, so no LED value has been read yet; the tap sets no
     * flag and never creates customDialog.
     */
    @Test
    public void ledTapBeforeTheLedValueIsReadDoesNothing() {
        DetailActivity detail = openDetail();
        detail.led_test.performClick();
        assertFalse(detail.is_led_test);
        assertNull(detail.customDialog);
    }

    /**
     * The mail waits for a location fix. The SIM country "KR" appears lowercased as "Nation : kr",
     * and latitude 37.5 and longitude 127.25 print as "N37.5, E127.25".
     */
    @Test
    public void emailReportWaitsForAFixAndOpensAMail() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("KR");
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowLocation = shadowOf(locationManager);
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DetailActivity detail = connect();

        detail.email.performClick();
        // Nothing starts until a fix arrives.
        assertNull(shadowOf(detail).getNextStartedActivity());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.25);
        shadowLocation.simulateLocation(fix);
        // Ten milliseconds is enough for the fix to reach the screen and for it to start the mail.
        run(10);

        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Solar Light ID : N-LIGHT-01", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("GPS coordinate : N37.5, E127.25\r\n\r\nCurrent time : "));
        assertTrue(body, body.contains("Nation : kr"));
        // The body ends with codes 2 to 5 from figures(), in that order: 1200, 340, 1100 and 15.
        assertTrue(body, body.endsWith("Charged at yesterday : 1200Wh\r\nCharged at today : 340Wh\r\n"
                + "Discharged at yesterday : 1100Wh\r\nDischarged at today : 15Wh"));
    }

    /**
     * GPS is off while network location is on, and the screen still sends the user to the location
     * settings, so the GPS provider must be enabled.
     */
    @Test
    public void emailWithLocationOffOpensTheLocationSettings() {
        ShadowLocationManager shadowLocation = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DetailActivity detail = connect();

        detail.email.performClick();
        assertEquals("Please turn on the GPS settings.", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());
        // The progress dialog is not left showing after the redirect.
        assertFalse(detail.customProgressDialog2.isShowing());
    }

    /**
     * Close and back both ask the same question: dialog_btn1 keeps the connection and the screen,
     * and dialog_btn2 closes the connection and finishes.
     */
    @Test
    public void closeAsksBeforeDisconnecting() {
        DetailActivity detail = connect();
        ShadowLightGatt gatt = Shadow.extract(BLECallback.getBLECallback().bluetoothGatt);

        detail.close.performClick();
        assertEquals("Disconnect the devices?", latestDialogText());
        click(ShadowDialog.getLatestDialog(), R.id.dialog_btn1);
        assertFalse(detail.isFinishing());
        assertFalse(gatt.isClosed());

        detail.onBackPressed();
        assertEquals("Disconnect the devices?", latestDialogText());
        click(ShadowDialog.getLatestDialog(), R.id.dialog_btn2);
        assertTrue(detail.isFinishing());
        assertTrue(gatt.isClosed());
        // After the close, two more seconds bring no new requests, so the detail screen has
        // stopped asking the light.
        int requests = light.received.size();
        run(2000);
        assertEquals(requests, light.received.size());

        // Robolectric matches this intent to the one started for a result, so MainActivity
        // receives request code 555 and rescans; the light still advertises, giving one row.
        shadowOf(main).receiveResult(new Intent(main, DetailActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(1, main.mainListAdapter.getCount());
    }
}
