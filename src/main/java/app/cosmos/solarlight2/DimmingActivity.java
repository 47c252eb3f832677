/*
 * Edits seven dimming levels and a mode that live as strings on the shared
 * BLECallback.getBLECallback object, then sends them to the BLE device and waits for confirmation.
 * onCreate copies the stored values into text views that serve as the visible faces of the
 * spinners. A spinner choice replaces its text only after onUserInteraction has set
 * userIsInteracting. The set button writes a command to the descriptor's characteristic, copies
 * every text back into BLECallback, raises is_update11 through is_update18 and starts the setting
 * runnable. That runnable checks the flags once a second on handler and, when all eight are false,
 * replaces the progress dialog with a completion dialog.
 */
package app.cosmos.solarlight2;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;

public class DimmingActivity extends AppCompatActivity {

    ImageView close;
    TextView spinner0_2_text,spinner2_4_text,spinner4_6_text,spinner6_8_text,spinner8_10_text,spinner10_12_text,spinner12_14_text,
            spinner_mode_text;
    SpinnerReselect spinner0_2,spinner2_4,spinner4_6,spinner6_8,spinner8_10,spinner10_12,spinner12_14,spinner_mode;
    Button set;
    CustomProgressDialog4 customProgressDialog4;
    /**
     * Bound to the looper of the thread that constructs the activity, so every polling pass and
     * the dialogs it touches run there; onDestroy clears its pending posts.
     */
    Handler handler = new Handler();
    CustomDialog customDialog;
    LinearLayout mode_con;
    View mode_con_under;

    /**
     * Re-posts itself for 1000 ms later before checking, so it keeps polling while any of the
     * eight flags is true; on the pass that finds them all false it swaps the dialogs and cancels
     * the repost it has just queued.
     */
    final Runnable setting = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            // Any flag still true means the settings are not yet confirmed, so this pass does
            // nothing and leaves the next check to the repost above.
            if(BLECallback.getBLECallback.is_update11 || BLECallback.getBLECallback.is_update12
                    || BLECallback.getBLECallback.is_update13 || BLECallback.getBLECallback.is_update14
                    || BLECallback.getBLECallback.is_update15 || BLECallback.getBLECallback.is_update16
                    || BLECallback.getBLECallback.is_update17 || BLECallback.getBLECallback.is_update18){
            }
            else {
                customProgressDialog4.dismiss();
                // A new dialog is built for each completion and stored in the field, replacing any
                // earlier reference.
                customDialog = new CustomDialog(DimmingActivity.this,"Dimming setting is complete.");
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customDialog.setCancelable(false);
                customDialog.show();

                // Without this, the postDelayed at the top would fire again a second later and,
                // with the flags still false, show another completion dialog every second.
                handler.removeCallbacks(setting);
            }
        }
    };

    /**
     * One-button message dialog: the layout's second button and its center view are hidden, and OK
     * only dismisses the dialog.
     */
    public class CustomDialog extends Dialog {
        /**
         * Gives the click listener below a reference to the dialog, because this inside the
         * anonymous listener means the listener; it shadows the activity's own customDialog field.
         */
        CustomDialog customDialog = this;
        public CustomDialog(@NonNull Context context,String content) {
            super(context);
            // The title feature has to be requested before setContentView, or the window throws
            // once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);
            final Window window = getWindow();
            // Set after the content so the dialog window is sized to its message rather than to
            // the layout's full width.
            window.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            TextView content_textview = findViewById(R.id.content);
            TextView btn1 = findViewById(R.id.dialog_btn1);
            View btn_center = findViewById(R.id.dialog_btn_center);
            TextView btn2 = findViewById(R.id.dialog_btn2);
            btn_center.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);

            content_textview.setText(content);
            btn1.setText("OK");

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });
        }
    }

    /**
     * Title-less waiting dialog whose layout holds a SpinKitView; the set button shows it and
     * setting dismisses it.
     */
    public class CustomProgressDialog4 extends Dialog {
        SpinKitView spinKitView;

        public CustomProgressDialog4(@NonNull Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_progress4);
            spinKitView = findViewById(R.id.spinKitView);
        }
    }

    /**
     * Called right after super.finish, as overridePendingTransition requires, so the screen leaves
     * sliding to the right, the reverse of the entry set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();

        // 다음의 전환 애니메이션 효과를 설정한다(Pending Transition 설정)
        // 이 부분이 실행 화면 전환 애니메이션을 설정하는 부분이 된다.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Ends a running "set" polling loop, so that it never shows its dialogs on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(setting);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Entry animation slides the screen in from the right, mirroring the exit in finish.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dimming);

        //상태바
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect while this flag lets the window draw the system
            // bar background.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#ffffff"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and up the light status bar flag draws dark icons so they stay visible
                // on the white bar.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                GlobalApplication.setXiaomiDarkMode(this);
                GlobalApplication.setMeizuDarkMode(this);
            }

        }

        // These lookups depend on the layout set above; an id not present in activity_dimming
        // returns null.
        spinner0_2 = findViewById(R.id.spinner0_2);
        spinner2_4 = findViewById(R.id.spinner2_4);
        spinner4_6 = findViewById(R.id.spinner4_6);
        spinner6_8 = findViewById(R.id.spinner6_8);
        spinner8_10 = findViewById(R.id.spinner8_10);
        spinner10_12 = findViewById(R.id.spinner10_12);
        spinner12_14 = findViewById(R.id.spinner12_14);
        spinner_mode = findViewById(R.id.spinner_mode);

        spinner0_2_text = findViewById(R.id.spinner0_2_text);
        spinner2_4_text = findViewById(R.id.spinner2_4_text);
        spinner4_6_text = findViewById(R.id.spinner4_6_text);
        spinner6_8_text = findViewById(R.id.spinner6_8_text);
        spinner8_10_text = findViewById(R.id.spinner8_10_text);
        spinner10_12_text = findViewById(R.id.spinner10_12_text);
        spinner12_14_text = findViewById(R.id.spinner12_14_text);
        spinner_mode_text = findViewById(R.id.spinner_mode_text);

        mode_con = findViewById(R.id.mode_con);
        mode_con_under = findViewById(R.id.mode_con_under);

        close = findViewById(R.id.close);

        set = findViewById(R.id.set);

        //progress dialog (어두운 화면)
        customProgressDialog4 = new CustomProgressDialog4(this);
        // The transparent window background leaves only the layout's own drawing visible, and
        // non-cancelable keeps the back key from closing it while a set is pending.
        customProgressDialog4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//투명 배경
        customProgressDialog4.setCancelable(false);

        //BLECallback 값을 spinner textview에 setText하기
        spinner0_2_text.setText(BLECallback.getBLECallback.value0_2);
        // The text views, not the spinner positions, hold the current values: set reads them back,
        // while each spinner starts at its first item regardless of these texts.
        spinner2_4_text.setText(BLECallback.getBLECallback.value2_4);
        spinner4_6_text.setText(BLECallback.getBLECallback.value4_6);
        spinner6_8_text.setText(BLECallback.getBLECallback.value6_8);
        spinner8_10_text.setText(BLECallback.getBLECallback.value8_10);
        spinner10_12_text.setText(BLECallback.getBLECallback.value10_12);
        spinner12_14_text.setText(BLECallback.getBLECallback.value12_14);

        // A missing "mode" key reads as "0", which hides the mode row; any other stored value
        // leaves it shown.
        SharedPreferences auto = getSharedPreferences("autoLogin", MODE_PRIVATE);
        //자체 apk mode 받아오기
        String apk_mode = auto.getString("mode","0");

        if("0".equals(apk_mode)){

            //TABLE or Soc mode 설정 화면 숨김
            mode_con.setVisibility(View.GONE);
            mode_con_under.setVisibility(View.GONE);
        }

        // Only "0" and "1" are mapped; any other value, null included, keeps the layout's own
        // text, since equals on a literal does not throw on null.
        if("0".equals(BLECallback.getBLECallback.value_mode)){
            spinner_mode_text.setText("TABLE");
        }
        else if("1".equals(BLECallback.getBLECallback.value_mode)){
            spinner_mode_text.setText("SoC");
        }

        // Closing goes through finish so the slide-out animation runs.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //set button click -> 모든 request를 보낸다.
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the write so the waiting indicator covers the whole exchange until
                // setting dismisses it.
                customProgressDialog4.show();

                //dimming 1~7(0_2~12_14),set,mode,is_update is true
                BLECallback.getBLECallback.descriptor.getCharacteristic().setValue("ra0e");
                // The fixed command is written to the characteristic of BLECallback's stored
                // descriptor through its GATT connection; the write itself completes
                // asynchronously.
                BLECallback.getBLECallback.bluetoothGatt.writeCharacteristic(BLECallback.getBLECallback.descriptor.getCharacteristic());

                // Trimmed texts become the new stored values, so a later onCreate of this screen
                // shows them.
                BLECallback.getBLECallback.value0_2 = spinner0_2_text.getText().toString().trim();
                BLECallback.getBLECallback.value2_4 = spinner2_4_text.getText().toString().trim();
                BLECallback.getBLECallback.value4_6 = spinner4_6_text.getText().toString().trim();
                BLECallback.getBLECallback.value6_8 = spinner6_8_text.getText().toString().trim();
                BLECallback.getBLECallback.value8_10 = spinner8_10_text.getText().toString().trim();
                BLECallback.getBLECallback.value10_12 = spinner10_12_text.getText().toString().trim();
                BLECallback.getBLECallback.value12_14 = spinner12_14_text.getText().toString().trim();

                // Maps the mode text to a code: "TABLE" gives "0", "Soc" gives "1"; any other text
                // leaves value_mode as it was.
                if("TABLE".equals(spinner_mode_text.getText().toString().trim())){
                    BLECallback.getBLECallback.value_mode = "0";
                }
                else if("Soc".equals(spinner_mode_text.getText().toString().trim())){
                    BLECallback.getBLECallback.value_mode = "1";
                }

                // All eight flags go true before the first poll, so setting keeps waiting until
                // every one of them has been cleared.
                BLECallback.getBLECallback.is_update11 = true;
                BLECallback.getBLECallback.is_update12 = true;
                BLECallback.getBLECallback.is_update13 = true;
                BLECallback.getBLECallback.is_update14 = true;
                BLECallback.getBLECallback.is_update15 = true;
                BLECallback.getBLECallback.is_update16 = true;
                BLECallback.getBLECallback.is_update17 = true;
                BLECallback.getBLECallback.is_update18 = true;

                // Called directly rather than posted: this first pass finds the flags just raised,
                // does nothing, and queues the next check one second later.
                setting.run();
            }
        });

        //dropdown list
        String[] spinner_items = new String[]{
                "100","90","80","70","60","50","40","30","20","10","0"
        };

        String[] spinner_mode_items = new String[]{
                "TABLE","Soc"
        };

        // One adapter feeds all seven level spinners; position 0 is "100" and each later item is
        // 10 lower, down to "0" at position 10.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner, spinner_items);
        ArrayAdapter<String> adapter_mode = new ArrayAdapter<String>(this, R.layout.my_spinner, spinner_mode_items);

        adapter.setDropDownViewResource(R.layout.my_spinner);
        adapter_mode.setDropDownViewResource(R.layout.my_spinner);

        spinner0_2.setAdapter(adapter);
        spinner2_4.setAdapter(adapter);
        spinner4_6.setAdapter(adapter);
        spinner6_8.setAdapter(adapter);
        spinner8_10.setAdapter(adapter);
        spinner10_12.setAdapter(adapter);
        spinner12_14.setAdapter(adapter);
        spinner12_14.setAdapter(adapter);

        spinner_mode.setAdapter(adapter_mode);

        // A spinner reports its initial selection ("100") when it is laid out; the
        // userIsInteracting guard keeps that report from overwriting the value loaded from
        // BLECallback. Each spinner below repeats the same guard.
        spinner0_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(userIsInteracting)
                    spinner0_2_text.setText(spinner0_2.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Tapping the text opens the spinner's dropdown, so the text view stands in as the
        // spinner's visible control; the other text views below do the same.
        spinner0_2_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner0_2.performClick();
            }
        });

        spinner2_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(userIsInteracting)
                    spinner2_4_text.setText(spinner2_4.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinner2_4_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner2_4.performClick();
            }
        });

        spinner4_6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(userIsInteracting)
                    spinner4_6_text.setText(spinner4_6.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner4_6_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner4_6.performClick();
            }
        });

        spinner6_8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(userIsInteracting)
                    spinner6_8_text.setText(spinner6_8.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner6_8_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner6_8.performClick();
            }
        });

        spinner8_10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(userIsInteracting)
                    spinner8_10_text.setText(spinner8_10.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner8_10_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner8_10.performClick();
            }
        });

        spinner10_12.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(userIsInteracting)
                    spinner10_12_text.setText(spinner10_12.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner10_12_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner10_12.performClick();
            }
        });

        spinner12_14.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(userIsInteracting)
                    spinner12_14_text.setText(spinner12_14.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner12_14_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner12_14.performClick();
            }
        });

        // The chosen "TABLE" or "Soc" lands in spinner_mode_text, which the set button maps to "0"
        // or "1".
        spinner_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(userIsInteracting)
                    spinner_mode_text.setText(spinner_mode.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner_mode_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_mode.performClick();
            }
        });
    }

    /**
     * False until the first touch or key event reaches the activity, then true for the rest of its
     * life; nothing resets it.
     */
    boolean userIsInteracting;
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }

}
