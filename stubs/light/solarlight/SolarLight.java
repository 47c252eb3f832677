package solarlight;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the solar street light, a Bluetooth LE device, under Robolectric. It is no rebuild
 * of the light: it holds the light's figures in {@link #values}, set by whoever starts it, and
 * answers the app's requests on characteristic ffe1, each later on the main looper:
 * "raNNe" reports "sNN value", and "waNNdVVVe" stores VVV as the value of NN and reports it.
 * Codes: 0 handshake, 1 state, 2 to 5 charge and discharge in Wh, 6 SoC in %, 11 to 17 the
 * dimming levels, 18 the mode, 21 the LED.
 */
public class SolarLight {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final Pattern READ = Pattern.compile("ra(\\d+)e");
    static final Pattern WRITE = Pattern.compile("wa(\\d+)d(\\d+)e");
    static final Map<BluetoothGatt, SolarLight> connections = new HashMap<>();

    public final String name;
    public final String address;
    public int rssi = -60;
    /** How long the light takes to answer a request. */
    public long answerMillis = 50;
    /** The light's figures by code; a code never set reads 0. */
    public final Map<Integer, Integer> values = new HashMap<>();
    /** Every request the light has received, in order. */
    public final List<String> received = new ArrayList<>();

    public SolarLight(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Advertises the light: the next scan the app starts finds it. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::accept);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, null, rssi, 0));
    }

    /** The app called connectGatt: offer the service and complete the connection a little later. */
    void accept(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        shadowGatt.addDiscoverableService(service);
        connections.put(gatt, this);
        new Handler(Looper.getMainLooper()).postDelayed(gatt::connect, answerMillis);
    }

    /** A write on ffe1 reached the light. */
    void receive(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        String request = new String(characteristic.getValue());
        received.add(request);
        Matcher read = READ.matcher(request);
        Matcher write = WRITE.matcher(request);
        final int code;
        if (read.matches()) {
            code = Integer.parseInt(read.group(1));
        } else if (write.matches()) {
            code = Integer.parseInt(write.group(1));
            values.put(code, Integer.parseInt(write.group(2)));
        } else {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            if (shadowGatt.isClosed()) {
                return;
            }
            characteristic.setValue(String.format("s%02d %d", code, values.getOrDefault(code, 0)));
            shadowGatt.getGattCallback().onCharacteristicChanged(gatt, characteristic);
        }, answerMillis);
    }
}
