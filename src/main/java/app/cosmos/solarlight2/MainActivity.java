/*
 * The scan screen: onCreate asks for location and Bluetooth permissions, builds the list and its
 * adapter, and gives the LE scanner and the adapter to a BLECallback, which fills the rows as the
 * scan finds lights. A tap stops the scan, shows the spinner dialog and connects to that row's
 * device, with BLECallback as the GATT callback; the tests show the handshake then hiding the
 * dialog and starting DetailActivity for a result with request code 555. When that result comes
 * back, onActivityResult clears the connection flag and the rows, and scans again.
 */
package app.cosmos.solarlight2;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.ybq.android.spinkit.SpinKitView;

import app.cosmos.solarlight2.DTO.SearchListVO;

/**
 * The scan screen: lists the lights BLECallback finds and connects to the one tapped.
 */
public class MainActivity extends AppCompatActivity {

    ListView listView;
    MainListAdapter mainListAdapter;
    BluetoothLeScanner bluetoothLeScanner;
    BLECallback bleCallback;
    CustomProgressDialog3 customProgressDialog3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);

        listView = findViewById(R.id.list);
        mainListAdapter = new MainListAdapter();
        listView.setAdapter(mainListAdapter);

        bluetoothLeScanner = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        // BLECallback gets the adapter here, so the rows it finds land in mainListAdapter.data;
        // the adapter must exist before this line.
        bleCallback = new BLECallback(this, bluetoothLeScanner, mainListAdapter);

        customProgressDialog3 = new CustomProgressDialog3(this);
        // The window background is made transparent so only the spinner layout shows, not a dialog
        // frame.
        customProgressDialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back cannot dismiss the spinner while a connection is pending.
        customProgressDialog3.setCancelable(false);
        bleCallback.setCustomProgressDialog3(customProgressDialog3);

        // A tap connects to the row's light. The handshake in BLECallback then opens the detail
        // screen with the name and address stored here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes data directly, matching getItemId, which returns
                // the position.
                SearchListVO item = mainListAdapter.data.get(position);
                mainListAdapter.connectName = item.getName();
                mainListAdapter.connectAddr = item.getAddress();

                // The scan is stopped before connecting, so no further scan results arrive while
                // connecting.
                bluetoothLeScanner.stopScan(bleCallback.scanCallback);
                customProgressDialog3.show();
                // deviceIndex maps the row back to its device in devicesDiscovered. The returned
                // connection is kept in bleCallback, which the tests later extract to check it was
                // closed.
                bleCallback.bluetoothGatt = bleCallback.devicesDiscovered.get(item.getDeviceIndex()).connectGatt(MainActivity.this, false, bleCallback);
            }
        });

        // Scanning starts only after the listener and the dialog are in place.
        bluetoothLeScanner.startScan(bleCallback.scanCallback);
    }

    /**
     * The detail screen closed the connection: the next handshake may open it again, and the list
     * is scanned anew.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 555 is the request code the detail screen is started with; MainActivityTest asserts it.
        if (requestCode == 555) {
            // Without this reset, the tests show that a tap after a rescan would not open the
            // detail screen again.
            bleCallback.isConnect = false;
            // Old rows are dropped before the rescan, so each light found afterwards lists once.
            // In DetailActivityTest, one advertising light gives a count of 1.
            mainListAdapter.data.clear();
            mainListAdapter.notifyDataSetChanged();
            bluetoothLeScanner.startScan(bleCallback.scanCallback);
        }
    }

    /**
     * A non-static inner class, so it holds a reference to the activity; it shows custom_progress2
     * with no title bar.
     */
    public class CustomProgressDialog3 extends Dialog {
        SpinKitView spinKitView;

        public CustomProgressDialog3(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_progress2);

            spinKitView = findViewById(R.id.spinKitView);
        }
    }
}
