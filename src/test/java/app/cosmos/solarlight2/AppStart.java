package app.cosmos.solarlight2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import solarlight.SolarLight;

/**
 * Starts the app under Robolectric as Android would, on the launcher activity the manifest names,
 * with stand-in lights advertising, prints the rows the scan screen shows, then taps the first
 * row and prints what the detail screen it opens shows. Not one of the
 * tests: the README's start command runs it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SolarLight light = new SolarLight("N-SOLAR-0001", "00:11:22:33:44:55");
        light.values.put(2, 1200);
        light.values.put(3, 340);
        light.values.put(6, 87);
        light.advertise();
        new SolarLight("HEADPHONES", "00:11:22:33:44:66").advertise();

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        ListView list = activity.findViewById(R.id.list);
        shadowOf(list).populateItems();
        System.out.println("Started " + activity.getLocalClassName() + "; the scan screen shows " + list.getChildCount() + " row(s):");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText()
                    + "  " + ((TextView) list.getChildAt(i).findViewById(android.R.id.text2)).getText());
        }

        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Tapped the first row: " + detail.getLocalClassName() + " opened, showing:");
        for (int id : new int[]{R.id.name, R.id.state, R.id.before_charger, R.id.now_charger, R.id.before_discharger, R.id.now_discharger, R.id.soc}) {
            System.out.println("  " + ((TextView) detail.findViewById(id)).getText());
        }
    }
}
