/*
 * Robolectric tests of the scan screen. One test advertises several SolarLights and checks which
 * of them get rows and what those rows show. The other follows a full cycle: tap a row, get the
 * detail screen's intent with its request code, return a result, and find that the rescan lists
 * the light again and a second tap still opens the detail screen.
 */
package app.cosmos.solarlight2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import solarlight.SolarLight;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends LightTestBase {

    @Test
    public void scanListsOneRowPerLightNamedN() {
        SolarLight second = new SolarLight("N-LIGHT-02", "00:11:22:33:44:66");
        SolarLight other = new SolarLight("X-LAMP", "00:11:22:33:44:77");
        // Same name as the first light but a different address.
        SolarLight again = new SolarLight("N-LIGHT-01", "00:11:22:33:44:88");
        startApp(light, second, other, again);

        ListView list = main.findViewById(R.id.list);
        shadowOf(list).populateItems();
        // Four lights advertise but only two rows appear: "X-LAMP" does not start with N, and the
        // second "N-LIGHT-01" gets no row of its own.
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(shadowOf(list).findItemContainingText("N-LIGHT-02"));
        int row = shadowOf(list).findIndexOfItemContainingText("N-LIGHT-01");
        String figures = ((TextView) list.getChildAt(row).findViewById(android.R.id.text2)).getText().toString();
        // The row shows the SolarLight's default RSSI of -60 in its second line.
        assertTrue(figures, figures.contains("-60"));
    }

    @Test
    public void tappingARowOpensTheDetailScreenAgainAfterADisconnect() {
        startApp(light);
        ShadowActivity.IntentForResult started = tapRow(0);
        // The same request code MainActivity.onActivityResult checks before rescanning.
        assertEquals(555, started.requestCode);
        Intent detail = started.intent;
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("N-LIGHT-01", detail.getStringExtra("name"));
        assertEquals("00:11:22:33:44:55", detail.getStringExtra("address"));
        // The handshake has hidden the spinner by the time the detail screen is requested.
        assertFalse(main.customProgressDialog3.isShowing());

        // Returning the result clears the rows and rescans; 100 ms lets the light be found again,
        // and a new tap connects because the connection flag was reset.
        shadowOf(main).receiveResult(detail, Activity.RESULT_CANCELED, null);
        run(100);
        assertEquals(1, main.mainListAdapter.getCount());
        assertEquals("N-LIGHT-01", tapRow(0).intent.getStringExtra("name"));
    }
}
