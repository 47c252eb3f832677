package solarlight;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Robolectric's BluetoothGatt shadow, which only reports a write back to the app, with the write
 * handed on to the SolarLight stand-in the connection belongs to. Registered in
 * robolectric.properties.
 */
@Implements(BluetoothGatt.class)
public class ShadowLightGatt extends ShadowBluetoothGatt {
    @RealObject BluetoothGatt gatt;

    @Override
    public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeIncomingCharacteristic(characteristic);
        SolarLight light = SolarLight.connections.get(gatt);
        if (written && light != null) {
            light.receive(gatt, characteristic);
        }
        return written;
    }
}
