/*
 * Sends messages to the verbose log under one fixed tag, only while DEBUG is true.
 */
package app.cosmos.solarlight2;

import android.util.Log;

public class LogManager {
    private static final boolean DEBUG = true;
    private static final String TAG = "MainActivity";

    static void print(String something){
        if(DEBUG){
            Log.v(TAG, something);
        }
    }
}
