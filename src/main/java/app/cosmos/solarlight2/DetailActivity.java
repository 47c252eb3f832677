/*
 * Shows the status of one connected solar light and lets the user test its LED, open dimming
 * settings or email a report. onCreate binds the views, gives the shared BLECallback a progress
 * dialog, writes "ra0e" to its descriptor's characteristic and shows the spinner. The LED test
 * runs through CustomDialog and the count runnable, and is_led_test blocks leaving while it runs.
 * The email button requests a location fix, and mLocationListener builds the report from the
 * charge texts. Close and back both ask for confirmation, and OK calls finish, which closes the
 * GATT connection.
 */
package app.cosmos.solarlight2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DetailActivity extends AppCompatActivity {
    String getName, getAddress;

    Button setting, led_test, email;
    ImageView close;

    TextView name;
    /**
     * Static, so these fields are reachable through the class and hold the views of the most
     * recently created instance until another onCreate replaces them.
     */
    static TextView state, before_charger, now_charger, before_discharger, now_discharger, soc;

    boolean is_led_test; //LED 테스트 진행 중 여부
    /**
     * True while the LED-test dialog is open; count reads it at timeout to decide whether to
     * dismiss customDialog.
     */
    boolean is_led_dialog;

    //LED 테스트 10초 카운트
    int secCount = 10;
    Handler handler = new Handler();
    /**
     * Each run decrements secCount and reposts itself one second later. CustomDialog calls run()
     * directly, so the count goes 10→9 at once and reaches 0 on the tenth run, about nine seconds
     * after the test starts.
     */
    final Runnable count = new Runnable() {
        @Override
        public void run() {
            secCount--;
            // The next run is posted before the timeout check, so the removeCallbacks below is
            // what cancels that already-queued run.
            handler.postDelayed(this, 1000);

            if (secCount <= 0) {
                // On timeout the LED value goes back to "0" with the update flag raised, and
                // secCount is reset to 10 so the next test counts the full interval again.
                BLECallback.getBLECallback.value_led = "0";
                BLECallback.getBLECallback.is_update_led = true;

                secCount = 10;
                is_led_test = false;
                // Dismisses whatever dialog customDialog points to at that moment, but only if the
                // test dialog's button has not already cleared is_led_dialog.
                if (is_led_dialog == true) {
                    customDialog.dismiss();
                }
                handler.removeCallbacks(count);
            }
        }
    };

    /**
     * Assigned in onCreate but never read in this class.
     */
    static SharedPreferences autoLogin;

    LocationManager locationManager;
    String gpsEnabled;

    @Override
    protected void onResume() {
        super.onResume();

        // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers; the email
        // handler reads it again before using it.
        gpsEnabled = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    }

    @Override
    public void finish() {
        // Every path that calls finish, such as OK in the disconnect prompt, ends the GATT
        // connection first; bluetoothGatt must be non-null here or finish throws.
        BLECallback.getBLECallback.bluetoothGatt.close();
        BLECallback.getBLECallback.bluetoothGatt.disconnect();
        super.finish();
    }

    CustomProgressDialog2 customProgressDialog2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // The status bar is made white on API 21 and up, and its icons are darkened only from API
        // 23.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#ffffff"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //상태바 아이콘 어둡게 설정
                GlobalApplication.setXiaomiDarkMode(this  );
                GlobalApplication.setMeizuDarkMode(this);

            }

        }

        name = findViewById(R.id.name);
        state = findViewById(R.id.state);
        before_charger = findViewById(R.id.before_charger);
        now_charger = findViewById(R.id.now_charger);
        before_discharger = findViewById(R.id.before_discharger);
        now_discharger = findViewById(R.id.now_discharger);
        soc = findViewById(R.id.soc);
        setting = findViewById(R.id.setting);
        led_test = findViewById(R.id.led_test);
        email = findViewById(R.id.email);
        close = findViewById(R.id.close);

        // Not cancelable, so it stays up until code dismisses it; the same instance is handed to
        // BLECallback below.
        customProgressDialog2 = new CustomProgressDialog2(DetailActivity.this);
        customProgressDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customProgressDialog2.setCancelable(false);

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        Intent intent = getIntent();
        getName = intent.getStringExtra("name");
        getAddress = intent.getStringExtra("address");

        autoLogin = getSharedPreferences("autoLogin", Activity.MODE_PRIVATE); //객체 생성

        // Brackets added here are stripped again for the email subject, e.g. "[SL01]" becomes
        // "Solar Light ID : SL01". Any brackets inside the name itself are removed too.
        name.setText("[" +getName+ "]");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: while the test runs only a notice is shown,
                // otherwise a two-button prompt whose OK finishes the activity.
                if (is_led_test == true) {
                    //LED 테스트 10초간 진행 시에는 뒤로가기 불가능
                    customDialog = new CustomDialog(DetailActivity.this, "one_btn", "Can not go back during the\n'Test LED Light'\nPlease wait 10 seconds.", "OK", "");
                    customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    customDialog.setCancelable(false);
                    customDialog.show();
                } else {
                    customDialog = new CustomDialog(DetailActivity.this, "two_btn", "Disconnect the devices?", "Cancel", "OK");
                    customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    customDialog.setCancelable(false);
                    customDialog.show();
                }
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dimming screen opens only after all seven valueX_Y fields and value_mode are
                // non-null; until then the tap does nothing.
                if (BLECallback.getBLECallback.value0_2 != null && BLECallback.getBLECallback.value2_4 != null && BLECallback.getBLECallback.value4_6 != null && BLECallback.getBLECallback.value6_8 != null && BLECallback.getBLECallback.value8_10 != null && BLECallback.getBLECallback.value10_12 != null && BLECallback.getBLECallback.value12_14 != null && BLECallback.getBLECallback.value_mode != null) {
                    Intent intent = new Intent(getApplicationContext(), DimmingActivity.class);
                    startActivity(intent);
                }
            }
        });

        led_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing a "light_btn" dialog starts the test, so with value_led still null
                // a tap before any reading does nothing at all.
                if (is_led_test == false) {
                    if (BLECallback.getBLECallback.value_led != null) {
                        customDialog = new CustomDialog(DetailActivity.this, "light_btn", "LED Light will turn off\nafter 10 seconds.", "OK", "");
                        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        customDialog.setCancelable(false);
                        customDialog.show();
                    }
                } else {
                    customDialog = new CustomDialog(DetailActivity.this, "one_btn", "Testing in progress.\nPlease wait 10 seconds.", "OK", "");
                    customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    customDialog.setCancelable(false);
                    customDialog.show();
                }
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onClick(View v) {
                if (before_charger.getText() != null && now_charger.getText() != null && before_discharger.getText() != null && now_discharger.getText() != null) {
                    gpsEnabled = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    // Both "gps" and "network" must appear in the provider list: "gps,network"
                    // passes, while "network" alone opens the location settings. A null setting
                    // would throw here.
                    if (gpsEnabled.matches(".*gps.*") && gpsEnabled.matches(".*network.*")) {
                        // The GPS is enabled
                    } else {
                        // The GPS is disabled
                        Toast.makeText(getApplicationContext(), "Please turn on the GPS settings.", Toast.LENGTH_SHORT).show();
                        Intent locationSettingsIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity( locationSettingsIntent );

                    }
                    // The same string is tested again without re-reading it, so when location was
                    // off no updates are requested on this tap; the user must tap again after
                    // enabling it.
                    if (gpsEnabled.matches(".*gps.*") && gpsEnabled.matches(".*network.*")) {
                        // Both providers share one listener with a 100 ms and 1 m minimum, so the
                        // first fix from either one sends the email and unregisters both.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, mLocationListener);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, mLocationListener);

                        // This dialog is dismissed in onLocationChanged, so it shows only while
                        // updates are requested.
                        customProgressDialog2.show();
                    }
                }
            }
        });

        // BLECallback receives the flag and this progress dialog before the write below is issued.
        BLECallback.getBLECallback.isDetailCreate = true;
        BLECallback.getBLECallback.setCustomProgressDialog2(customProgressDialog2);
        // The handshake s00 got no reply, so ra0e starts the polling chain now that its reports
        // have a screen.
        BLECallback.getBLECallback.descriptor.getCharacteristic().setValue("ra0e");
        BLECallback.getBLECallback.bluetoothGatt.writeCharacteristic(BLECallback.getBLECallback.descriptor.getCharacteristic());

        // Shown until some holder of this dialog dismisses it; in this class that is
        // onLocationChanged.
        customProgressDialog2.show();
    }

    LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double mLatitude = location.getLatitude();
            double mLongitude = location.getLongitude();

            long now_time = System.currentTimeMillis();
            java.util.Date currentDate = new java.util.Date(now_time);
            // Formats the time as hours:minutes:seconds followed by month-day-year, in the
            // device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
            String strNowTime = simpleDateFormat.format(currentDate);

            LogManager.print("Longitude : " + mLongitude);
            LogManager.print("Latitude : " + mLatitude);
            LogManager.print("Nation : " + getUserCountry());
            LogManager.print("Time : " + strNowTime);

            customProgressDialog2.dismiss();

            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("plain/text");
            email.putExtra(Intent.EXTRA_SUBJECT,  "Solar Light ID : " + name.getText().toString().replace("[", "").replace("]", ""));
            // Signs become hemisphere letters: latitude -33.9 gives "S33.9" and longitude 18.4
            // gives "E18.4". Exactly zero counts as N or E.
            email.putExtra(Intent.EXTRA_TEXT,
                    "GPS coordinate : " + (mLatitude < 0 ? "S" : "N") + Math.abs(mLatitude) + ", " + (mLongitude < 0 ? "W" : "E") + Math.abs(mLongitude) + "\r\n\r\n"
                            + "Current time : " + strNowTime + "\r\n"
                            + "Nation : " + getUserCountry()
                            + "\r\n\r\n"
                            + "Charged at yesterday : " + before_charger.getText() + "\r\n"
                            + "Charged at today : " + now_charger.getText() + "\r\n"
                            + "Discharged at yesterday : " + before_discharger.getText() + "\r\n"
                            + "Discharged at today : " + now_discharger.getText());
            startActivity(email);

            //Stops listening for location updates
            locationManager.removeUpdates(mLocationListener);
        }
        @Override
        public void onProviderDisabled(String provider)
        {

        }
        @Override
        public void onProviderEnabled(String provider)
        {

        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };
    CustomDialog customDialog;

    /**
     * A titleless dialog that only shows the spinner layout; as an inner class it holds the
     * activity.
     */
    public class CustomProgressDialog2 extends Dialog {
        SpinKitView spinKitView;

        public CustomProgressDialog2(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_progress2);

            spinKitView = findViewById(R.id.spinKitView);
        }
    }
    /**
     * btn_type picks one of three modes. "one_btn" hides the second button and divider.
     * "light_btn" does the same and also starts the LED test inside the constructor, before show
     * is called. Any other value shows both buttons, and "two_btn" makes the second one finish the
     * activity.
     */
    public class CustomDialog extends Dialog {
        /**
         * Shadows the activity's customDialog, so the listeners below dismiss this dialog even
         * after the activity field points to another one.
         */
        CustomDialog customDialog = this;

        public CustomDialog(Context context, final String btn_type, String content, String btn1_text, String btn2_text) {
            super(context);

            // 제목 제거
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // 다이얼로그에 사용할 xml 파일을 불러옴
            setContentView(R.layout.custom_dialog);

            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView content_txt = findViewById(R.id.content);
            TextView btn1 = findViewById(R.id.dialog_btn1);
            View center = findViewById(R.id.dialog_btn_center);
            TextView btn2 = findViewById(R.id.dialog_btn2);

            content_txt.setText(content);
            btn1.setText(btn1_text);
            btn2.setText(btn2_text);
            if ("one_btn".equals(btn_type)) {
                btn2.setVisibility(View.GONE);
                center.setVisibility(View.GONE);
            } else if ("light_btn".equals(btn_type)) {
                btn2.setVisibility(View.GONE);
                center.setVisibility(View.GONE);

                // The test begins at construction: value_led goes to "1" with the update flag
                // raised, is_led_test blocks back and close, and count starts the countdown.
                BLECallback.getBLECallback.value_led = "1";
                BLECallback.getBLECallback.is_update_led = true;

                is_led_test = true;
                is_led_dialog = true;

                //LED 테스트 10초 카운트 실행
                count.run();
            }
            //버튼 리스너
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In every mode this clears is_led_dialog so count will not dismiss the dialog
                    // later; a running test keeps counting.
                    is_led_dialog = false;
                    customDialog.dismiss();
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_led_dialog = false;

                    customDialog.dismiss();
                    // Only the disconnect prompt's second button finishes the activity, which
                    // through finish also closes the GATT connection.
                    if ("two_btn".equals(btn_type)) {
                        //액티비티 종료
                        finish();
                    }
                }
            });
        }
    }


    /**
     * Tries the SIM country first, then the network country when the phone type is not CDMA. It
     * returns a lowercase two-letter code, e.g. "KR" becomes "kr". It returns null when neither is
     * a two-letter code or when any exception is thrown.
     */
    String getUserCountry() {
        try {
            final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }



    @Override
    public void onBackPressed() {
        // super is never called, so the activity can be left only through the prompt's OK, which
        // goes through finish.
        if (is_led_test == true) {
            //LED 테스트 10초간 진행 시에는 뒤로가기 불가능
            customDialog = new CustomDialog(DetailActivity.this, "one_btn", "Can not go back during the\n'Test LED Light'\nPlease wait 10 seconds.", "OK", "");
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customDialog.setCancelable(false);
            customDialog.show();
        } else {
            customDialog = new CustomDialog(DetailActivity.this, "two_btn", "Disconnect the devices?", "Cancel", "OK");
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customDialog.setCancelable(false);
            customDialog.show();
        }
    }
}
