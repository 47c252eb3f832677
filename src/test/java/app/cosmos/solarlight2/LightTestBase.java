package app.cosmos.solarlight2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import solarlight.SolarLight;

/** Starts the app on the scan screen with the stand-in light advertising, and connects to it. */
abstract class LightTestBase {
    SolarLight light = new SolarLight("N-LIGHT-01", "00:11:22:33:44:55");
    MainActivity main;

    MainActivity startApp(SolarLight... lights) {
        for (SolarLight l : lights) {
            l.advertise();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the row and returns the screen the handshake asks for, with its request code. */
    ShadowActivity.IntentForResult tapRow(int position) {
        ListView list = main.findViewById(R.id.list);
        shadowOf(list).performItemClick(position);
        run(500);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Connects to the light and opens the detail screen as the handshake asks, before any report. */
    DetailActivity openDetail() {
        startApp(light);
        return Robolectric.buildActivity(DetailActivity.class, tapRow(0).intent).setup().get();
    }

    /** Opens the detail screen and lets the light's first reports reach it. */
    DetailActivity connect() {
        DetailActivity detail = openDetail();
        run(2000);
        shadowOf(main).clearNextStartedActivities();
        return detail;
    }
}
