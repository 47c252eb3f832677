package app.cosmos.solarlight2;

import android.app.Activity;
import android.app.Application;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GlobalApplication extends Application {

    /**
     * MIUI draws dark status bar icons through its own window extra flag. Other systems lack the
     * class, and nothing happens.
     */
    public static void setXiaomiDarkMode(Activity activity) {
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            Window window = activity.getWindow();
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
        } catch (Exception e) {
        }
    }

    /**
     * Flyme draws dark status bar icons through its own window attribute flag. Other systems lack
     * the fields, and nothing happens.
     */
    public static void setMeizuDarkMode(Activity activity) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            meizuFlags.setInt(lp, meizuFlags.getInt(lp) | darkFlag.getInt(null));
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }
}
