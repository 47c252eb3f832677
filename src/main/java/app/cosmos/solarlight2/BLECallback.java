/*
 * Runs the app's Bluetooth LE session with one controller, from scan to connection to a polling
 * and settings exchange, and updates the device list and DetailActivity from the replies. The scan
 * callback appends devices whose names start with 'N' to the main list adapter. On connection,
 * services are discovered and notifications are enabled on each characteristic whose UUID has
 * "ffe1" in characters 4 to 7; the descriptor write callback then sends the first read request,
 * "ra0e". From then on, onCharacteristicChanged reacts to each text report by its code: it updates
 * a view or reconciles a setting, then writes the next request. This forms a request loop that
 * ends back at "ra0e". The reports, the write callbacks and the UI-thread runnables share the
 * connection flags, the stored setting strings and the one descriptor field.
 */
package app.cosmos.solarlight2;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import app.cosmos.solarlight2.DTO.SearchListVO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The constructor stores each new instance in a static field, so getBLECallback() returns
 * whichever instance was built most recently.
 */
public class BLECallback extends BluetoothGattCallback {

    /**
     * Cast to Activity for runOnUiThread and startActivityForResult, so it must be an Activity
     * instance, not just any Context.
     */
    Context context;
    /**
     * Every discover, descriptor and characteristic call goes through this field rather than the
     * gatt parameter of the callbacks. It must be assigned before the first connection callback
     * arrives.
     */
    BluetoothGatt bluetoothGatt;
    /**
     * Set in onServicesDiscovered to the notification descriptor of a matching characteristic. Its
     * getCharacteristic() is the characteristic that every command in onCharacteristicChanged is
     * written to, and if several characteristics match, the last one found wins.
     */
    BluetoothGattDescriptor descriptor;

    /**
     * lastCode holds the last code handled and lastValue the last value token. Each UI
     * runnable reads its own copy of the token, which a later report can't overwrite.
     */
    String lastCode;
    String lastValue;

    /**
     * Each scan result is appended here, including repeat sightings of the same device, so the
     * list grows with every advertisement received.
     */
    ArrayList<BluetoothDevice> devicesDiscovered = new ArrayList<BluetoothDevice>();
    BluetoothLeScanner bluetoothLeScanner;
    /**
     * Index in devicesDiscovered of the most recent scan result. It is stored in each new
     * SearchListVO so a list row can refer back to its BluetoothDevice.
     */
    int deviceIndex = 0;

    /**
     * Scratch flag for one scan result. It is cleared before each duplicate-name search and is
     * read only right after it.
     */
    boolean isOverlapList; //리스트에 이미 있는 이름
    /**
     * False until the first "s00" report. Once true, later "s00" reports take the polling path
     * instead of opening DetailActivity again, and nothing in this class sets it back to false.
     */
    boolean isConnect;
    /**
     * Gate for every report except the first "s00". While false, reports with other codes are
     * ignored, and no follow-up request is written, so the request loop stops.
     */
    boolean isDetailCreate;

    /**
     * One-shot flags, one per setting report code s11 to s18. When a flag is set, the next report
     * with that code writes the stored value to the device without comparing, and then clears the
     * flag.
     */
    boolean is_update11;
    boolean is_update12;
    boolean is_update13;
    boolean is_update14;
    boolean is_update15;
    boolean is_update16;
    boolean is_update17;
    boolean is_update18;

    /**
     * One-shot flag for the "s21" report, and it works the same way as the is_update flags.
     */
    boolean is_update_led;

    /**
     * Setting values as digit strings, one per report code s11 to s17, followed by the mode and
     * LED values. When a value is null, the first report with its code adopts the device's value.
     * When it is non-null and differs from the report, the stored value is written back to the
     * device.
     */
    String value0_2;
    String value2_4;
    String value4_6;
    String value6_8;
    String value8_10;
    String value10_12;
    String value12_14;
    String value_mode;
    String value_led;

    /**
     * Dialog 3 is dismissed on the first "s00" report, and dialog 2 after each "s21" report. Each
     * must be set through its setter before those reports arrive, because both are dereferenced
     * without a null check.
     */
    MainActivity.CustomProgressDialog3 customProgressDialog3;
    DetailActivity.CustomProgressDialog2 customProgressDialog2;

    MainListAdapter mainListAdapter;
    /**
     * Holds the most recently constructed instance. The constructor sets it, and getBLECallback()
     * reads it.
     */
    static BLECallback getBLECallback;

    /**
     * Fails fast with IllegalStateException if no instance has been constructed yet, rather than
     * returning null to the caller.
     */
    public static BLECallback getBLECallback(){
        if(getBLECallback == null){
            throw new IllegalStateException("BLECallback is NULL");
        }
        return getBLECallback;
    }
    public void setCustomProgressDialog2(DetailActivity.CustomProgressDialog2 dialog){
        customProgressDialog2 = dialog;
    }
    public void setCustomProgressDialog3(MainActivity.CustomProgressDialog3 dialog){
        customProgressDialog3 = dialog;
    }

    //스캔
    ScanCallback scanCallback = new ScanCallback() {

        // Every scan result goes into devicesDiscovered. Only devices with a non-null name
        // starting with 'N' reach the adapter, and then only if no existing row has the same name.
        // Two devices that advertise the same name therefore share one row, which keeps the first
        // device's index, RSSI and address.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            // Appended before any filtering, so deviceIndex also counts devices that never appear
            // in the list.
            devicesDiscovered.add(result.getDevice());
            // For example, with three earlier results, this result sits at index 3, and that index
            // goes into the SearchListVO if a row is added.
            deviceIndex = devicesDiscovered.size()-1;

            // Unnamed devices are recorded in devicesDiscovered but never shown.
            if (result.getDevice().getName() != null) {
                String deviceName = result.getDevice().getName();
                // 'N'으로 시작하는 이름만 리스트에 추가
                if (deviceName.length() > 0 && deviceName.charAt(0) == 'N'){

                    // Reset for each result so a match found for an earlier device cannot suppress
                    // this one.
                    isOverlapList = false;
                    // Linear scan of all rows by exact name. The loop does not stop at the first
                    // match, but the result is the same.
                    for(int k=0; k<mainListAdapter.data.size();k++) {
                        if(mainListAdapter.data.get(k).getName().equals(""+result.getDevice().getName()))
                            //이미 리스트에 이름이 있는 경우
                            isOverlapList = true;
                    }
                    // The RSSI and address are stored as strings built by concatenation, so the
                    // row keeps the values from this first sighting.
                    if(isOverlapList == false){
                        mainListAdapter.data.add(new SearchListVO(deviceIndex, ""+ result.getDevice().getName(), ""+ result.getRssi(), ""+ result.getDevice().getAddress()));
                    }
                    // Called even when no row was added, so every result with a matching name
                    // refreshes the list view.
                    mainListAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    /**
     * Registers this instance as the static singleton before setting fields, so getBLECallback()
     * returns it even while the constructor is still running.
     */
    public BLECallback(Context context, BluetoothLeScanner bluetoothLeScanner, MainListAdapter mainListAdapter){
        getBLECallback = this;

        this.context = context;
        this.bluetoothLeScanner = bluetoothLeScanner;
        this.mainListAdapter = mainListAdapter;
    }


    /**
     * Decodes the notification bytes with the platform default charset, then dispatches on the
     * trimmed prefix. The order matters only because "startsWith" tests are exclusive here. Each
     * handled code writes one fixed read request per value token: s00 writes ra1e, s01 ra2e and so
     * on through s06 ra11e, s11 to s17 write ra12e to ra18e when in sync, s18 writes ra21e and s21
     * writes ra0e. That closes the loop started in onDescriptorWrite.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // notification 수신 시 호출됨

        String result = new String(characteristic.getValue());

        // The first "s00" after this object is created means the link is ready and the detail
        // screen should open. Any later "s00" is treated as an ordinary report in the polling
        // loop.
        if (result.toString().trim().startsWith("s00")) {
            //연결 번호
            if(isConnect == false) {
                isConnect = true;

                //리스트에 불러오는 값 초기화
                lastCode = null;
                lastValue = null;
                // Clearing the settings makes the first s11 to s21 reports of the new session
                // adopt the device's values instead of writing stale ones from a previous device.
                value0_2 = null;
                value2_4 = null;
                value4_6 = null;
                value6_8 = null;
                value8_10= null;
                value10_12 = null;
                value12_14 = null;
                value_mode = null;
                value_led = null;


                // The connecting dialog is dismissed before DetailActivity starts. This runs on
                // the Bluetooth callback thread, not through runOnUiThread.
                customProgressDialog3.dismiss();
                //연결되면 상세화면으로 이동
                Intent intent = new Intent(context, DetailActivity.class);
                // The name and address come from the adapter's connectName and connectAddr, which
                // must already describe the device being connected. The request code is 555.
                intent.putExtra("name", mainListAdapter.connectName);
                intent.putExtra("address", mainListAdapter.connectAddr);
                ((Activity)context).startActivityForResult(intent,555);
            }
            else{
                // On the polling path, s00 updates no view and only advances the loop to the ra1e
                // request.
                if(isDetailCreate){
                    // Splitting on single spaces makes token 0 the code. Empty tokens left by
                    // repeated spaces are skipped. Each non-empty value token sends its own
                    // request, and lastValue ends up holding the last token. For example, "s02
                    // 1234" shows as "1234Wh".
                    String tokens[] = result.trim().split(" ");
                    for(int i = 1; i < tokens.length; i++) {
                        if (!"".equals(tokens[i])) {

                            lastCode = "s00";
                            lastValue = tokens[i];

                            // lastCode is set to "s00" for this branch, but the value token is
                            // otherwise unused.
                            descriptor.getCharacteristic().setValue("ra1e");
                            bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                        }
                    }
                }

            }
        }
        else if (result.toString().trim().startsWith("s01")) {
            //컨트롤러 상태
            if(isDetailCreate) {

                // Same token scheme as the s00 branch. The state text is decided per token, on the
                // UI thread.
                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s01";
                        lastValue = tokens[i];
                        final String value = lastValue;

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Only the exact token "0" counts as normal. For example, "s01 0"
                                // shows "Normal", while "s01 3" or "s01 00" shows "Abnormal".
                                if ("0".equals(value)) {
                                    DetailActivity.state.setText("Normal");
                                } else {
                                    DetailActivity.state.setText("Abnormal");
                                }
                            }
                        });

                        // Advances the loop to the ra2e request.
                        descriptor.getCharacteristic().setValue("ra2e");
                        bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s02")) {
            //이전 충전 전력량
            if(isDetailCreate) {

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s02";
                        lastValue = tokens[i];
                        final String value = lastValue;

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The token is shown as given with "Wh" appended, with no parsing,
                                // so a non-numeric token also appears as text.
                                DetailActivity.before_charger.setText(value + "Wh");
                            }
                        });

                        // Advances the loop to the ra3e request.
                        descriptor.getCharacteristic().setValue("ra3e");
                        bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s03")) {
            //현재 충전 전력량
            if(isDetailCreate) {

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s03";
                        lastValue = tokens[i];
                        final String value = lastValue;

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Same display scheme as the s02 branch, for the now_charger view.
                                DetailActivity.now_charger.setText(value + "Wh");
                            }
                        });

                        // Advances the loop to the ra4e request.
                        descriptor.getCharacteristic().setValue("ra4e");
                        bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s04")) {
            //이전 방전 전력량
            if(isDetailCreate) {

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s04";
                        lastValue = tokens[i];
                        final String value = lastValue;

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Shown with "Wh" appended in the before_discharger view.
                                DetailActivity.before_discharger.setText(value + "Wh");
                            }
                        });

                        // Advances the loop to the ra5e request.
                        descriptor.getCharacteristic().setValue("ra5e");
                        bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s05")) {
            //현재 방전 전력량
            if(isDetailCreate) {

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s05";
                        lastValue = tokens[i];
                        final String value = lastValue;

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Shown with "Wh" appended in the now_discharger view.
                                DetailActivity.now_discharger.setText(value + "Wh");
                            }
                        });

                        // Advances the loop to the ra6e request.
                        descriptor.getCharacteristic().setValue("ra6e");
                        bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s06")) {
            //SOC
            if(isDetailCreate) {

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s06";
                        lastValue = tokens[i];
                        final String value = lastValue;

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // For example, "s06 87" shows "87%".
                                DetailActivity.soc.setText(value + "%");
                            }
                        });

                        // After the state of charge, the loop moves on to the settings reads,
                        // starting with ra11e.
                        descriptor.getCharacteristic().setValue("ra11e");
                        bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s11")) {
            //설정값 value0_2
            if(isDetailCreate){

                // The settings branches s11 to s17 share one reconcile scheme. A pending update
                // writes the stored value, a null stored value adopts the reported one, a match
                // moves on to the next read, and a mismatch writes the stored value back.
                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s11";
                        lastValue = tokens[i];

                        // The flag is cleared first, so exactly one forced write happens per
                        // request. The device's later reply then goes through the compare path
                        // below.
                        if(is_update11){
                            is_update11 = false;

                            // The value is padded to the command format. "100" is sent as is, "0"
                            // becomes "000", and any other value gets one leading zero, so "50" is
                            // sent as "wa11d050e". The same padding appears in the mismatch path
                            // and in the s12 to s17 branches.
                            if("100".equals(value0_2)){
                                descriptor.getCharacteristic().setValue("wa11d" + value0_2 + "e");
                            }else if("0".equals(value0_2)){
                                descriptor.getCharacteristic().setValue("wa11d00" + value0_2 + "e");
                            }else{
                                descriptor.getCharacteristic().setValue("wa11d0" + value0_2 + "e");
                            }

                            bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                        }
                        else {
                            // Right after a new connection, value0_2 is null, so the device's
                            // reported value becomes the stored setting and the equality test
                            // below passes.
                            if(value0_2 == null){
                                value0_2 = lastValue;
                            }

                            // For example, with value0_2 "50" and the report "s11 50", the
                            // settings match, so the loop continues with the ra12e read.
                            if(value0_2.equals(lastValue)){

                                descriptor.getCharacteristic().setValue("ra12e");
                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }
                            else{
                                // With value0_2 "50" and the report "s11 40", the device differs,
                                // so "wa11d050e" is written. No read request follows here; the
                                // loop resumes only when another report arrives.
                                if("100".equals(value0_2)){
                                    descriptor.getCharacteristic().setValue("wa11d" + value0_2 + "e");
                                }else if("0".equals(value0_2)){
                                    descriptor.getCharacteristic().setValue("wa11d00" + value0_2 + "e");
                                }else{
                                    descriptor.getCharacteristic().setValue("wa11d0" + value0_2 + "e");
                                }

                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }

                        }

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s12")) {
            //설정값 value2_4
            if(isDetailCreate){

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s12";
                        lastValue = tokens[i];

                        // Same scheme as s11, using command code 12 and the value2_4 setting.
                        if(is_update12){
                            is_update12 = false;

                            if("100".equals(value2_4)){
                                descriptor.getCharacteristic().setValue("wa12d" + value2_4 + "e");
                            }else if("0".equals(value2_4)){
                                descriptor.getCharacteristic().setValue("wa12d00" + value2_4 + "e");
                            }else{
                                descriptor.getCharacteristic().setValue("wa12d0" + value2_4 + "e");
                            }

                            bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                        }
                        else {
                            if(value2_4 == null){
                                value2_4 = lastValue;
                            }

                            // When in sync, the loop moves on to the ra13e read.
                            if(value2_4.equals(lastValue)){

                                descriptor.getCharacteristic().setValue("ra13e");
                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }
                            else{
                                if("100".equals(value2_4)){
                                    descriptor.getCharacteristic().setValue("wa12d" + value2_4 + "e");
                                }else if("0".equals(value2_4)){
                                    descriptor.getCharacteristic().setValue("wa12d00" + value2_4 + "e");
                                }else{
                                    descriptor.getCharacteristic().setValue("wa12d0" + value2_4 + "e");
                                }

                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }

                        }

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s13")) {
            //설정값 value4_6
            if(isDetailCreate){

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s13";
                        lastValue = tokens[i];

                        // Same scheme as s11, using command code 13 and the value4_6 setting.
                        if(is_update13){
                            is_update13 = false;

                            if("100".equals(value4_6)){
                                descriptor.getCharacteristic().setValue("wa13d" + value4_6 + "e");
                            }else if("0".equals(value4_6)){
                                descriptor.getCharacteristic().setValue("wa13d00" + value4_6 + "e");
                            }else{
                                descriptor.getCharacteristic().setValue("wa13d0" + value4_6 + "e");
                            }

                            bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                        }
                        else {
                            if(value4_6 == null){
                                value4_6 = lastValue;
                            }

                            // When in sync, the loop moves on to the ra14e read.
                            if(value4_6.equals(lastValue)){

                                descriptor.getCharacteristic().setValue("ra14e");
                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }
                            else{
                                if("100".equals(value4_6)){
                                    descriptor.getCharacteristic().setValue("wa13d" + value4_6 + "e");
                                }else if("0".equals(value4_6)){
                                    descriptor.getCharacteristic().setValue("wa13d00" + value4_6 + "e");
                                }else{
                                    descriptor.getCharacteristic().setValue("wa13d0" + value4_6 + "e");
                                }

                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }

                        }

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s14")) {
            //설정값 value6_8
            if(isDetailCreate){

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s14";
                        lastValue = tokens[i];

                        // Same scheme as s11, using command code 14 and the value6_8 setting.
                        if(is_update14){
                            is_update14 = false;

                            if("100".equals(value6_8)){
                                descriptor.getCharacteristic().setValue("wa14d" + value6_8 + "e");
                            }else if("0".equals(value6_8)){
                                descriptor.getCharacteristic().setValue("wa14d00" + value6_8 + "e");
                            }else{
                                descriptor.getCharacteristic().setValue("wa14d0" + value6_8 + "e");
                            }

                            bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                        }
                        else {
                            if(value6_8 == null){
                                value6_8 = lastValue;
                            }

                            // When in sync, the loop moves on to the ra15e read.
                            if(value6_8.equals(lastValue)){

                                descriptor.getCharacteristic().setValue("ra15e");
                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }
                            else{
                                if("100".equals(value6_8)){
                                    descriptor.getCharacteristic().setValue("wa14d" + value6_8 + "e");
                                }else if("0".equals(value6_8)){
                                    descriptor.getCharacteristic().setValue("wa14d00" + value6_8 + "e");
                                }else{
                                    descriptor.getCharacteristic().setValue("wa14d0" + value6_8 + "e");
                                }

                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }

                        }

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s15")) {
            //설정값 value8_10
            if(isDetailCreate){

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s15";
                        lastValue = tokens[i];

                        // Same scheme as s11, using command code 15 and the value8_10 setting.
                        if(is_update15){
                            is_update15 = false;

                            if("100".equals(value8_10)){
                                descriptor.getCharacteristic().setValue("wa15d" + value8_10 + "e");
                            }else if("0".equals(value8_10)){
                                descriptor.getCharacteristic().setValue("wa15d00" + value8_10 + "e");
                            }else{
                                descriptor.getCharacteristic().setValue("wa15d0" + value8_10 + "e");
                            }

                            bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                        }
                        else {
                            if(value8_10 == null){
                                value8_10 = lastValue;
                            }

                            // When in sync, the loop moves on to the ra16e read.
                            if(value8_10.equals(lastValue)){

                                descriptor.getCharacteristic().setValue("ra16e");
                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }
                            else{
                                if("100".equals(value8_10)){
                                    descriptor.getCharacteristic().setValue("wa15d" + value8_10 + "e");
                                }else if("0".equals(value8_10)){
                                    descriptor.getCharacteristic().setValue("wa15d00" + value8_10 + "e");
                                }else{
                                    descriptor.getCharacteristic().setValue("wa15d0" + value8_10 + "e");
                                }

                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }

                        }

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s16")) {
            //설정값 value10_12
            if(isDetailCreate){

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s16";
                        lastValue = tokens[i];

                        // Same scheme as s11, using command code 16 and the value10_12 setting.
                        if(is_update16){
                            is_update16 = false;

                            if("100".equals(value10_12)){
                                descriptor.getCharacteristic().setValue("wa16d" + value10_12 + "e");
                            }else if("0".equals(value10_12)){
                                descriptor.getCharacteristic().setValue("wa16d00" + value10_12 + "e");
                            }else{
                                descriptor.getCharacteristic().setValue("wa16d0" + value10_12 + "e");
                            }

                            bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                        }
                        else {
                            if(value10_12 == null){
                                value10_12 = lastValue;
                            }

                            // When in sync, the loop moves on to the ra17e read.
                            if(value10_12.equals(lastValue)){

                                descriptor.getCharacteristic().setValue("ra17e");
                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }
                            else{
                                if("100".equals(value10_12)){
                                    descriptor.getCharacteristic().setValue("wa16d" + value10_12 + "e");
                                }else if("0".equals(value10_12)){
                                    descriptor.getCharacteristic().setValue("wa16d00" + value10_12 + "e");
                                }else{
                                    descriptor.getCharacteristic().setValue("wa16d0" + value10_12 + "e");
                                }

                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }

                        }

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s17")) {
            //설정값 value12_14
            if(isDetailCreate){

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s17";
                        lastValue = tokens[i];

                        // Same scheme as s11, using command code 17 and the value12_14 setting.
                        if(is_update17){
                            is_update17 = false;

                            if("100".equals(value12_14)){
                                descriptor.getCharacteristic().setValue("wa17d" + value12_14 + "e");
                            }else if("0".equals(value12_14)){
                                descriptor.getCharacteristic().setValue("wa17d00" + value12_14 + "e");
                            }else{
                                descriptor.getCharacteristic().setValue("wa17d0" + value12_14 + "e");
                            }

                            bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                        }
                        else {
                            if(value12_14 == null){
                                value12_14 = lastValue;
                            }

                            // When in sync, the loop moves on to the ra18e read, the mode report.
                            if(value12_14.equals(lastValue)){

                                descriptor.getCharacteristic().setValue("ra18e");
                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }
                            else{
                                if("100".equals(value12_14)){
                                    descriptor.getCharacteristic().setValue("wa17d" + value12_14 + "e");
                                }else if("0".equals(value12_14)){
                                    descriptor.getCharacteristic().setValue("wa17d00" + value12_14 + "e");
                                }else{
                                    descriptor.getCharacteristic().setValue("wa17d0" + value12_14 + "e");
                                }

                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }

                        }

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s18")) {
            //모드 설정
            if(isDetailCreate){

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s18";
                        lastValue = tokens[i];

                        if(is_update18){
                            is_update18 = false;

                            // The mode is always prefixed with "00" and has no "100" or "0" cases.
                            // For example, value_mode "1" is sent as "wa18d001e".
                            descriptor.getCharacteristic().setValue("wa18d00" + value_mode + "e");

                            bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                        }
                        else {
                            if(value_mode == null){
                                value_mode = lastValue;
                            }

                            // A matching mode moves the loop on to ra21e, the LED read. A mismatch
                            // writes the stored mode instead.
                            if(value_mode.equals(lastValue)){

                                descriptor.getCharacteristic().setValue("ra21e");
                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }
                            else{
                                descriptor.getCharacteristic().setValue("wa18d00" + value_mode + "e");

                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }

                        }

                    }
                }
            }
        }
        else if (result.toString().trim().startsWith("s21")) {
            //LED 설정
            if(isDetailCreate){

                String tokens[] = result.trim().split(" ");
                for(int i = 1; i < tokens.length; i++){
                    if(!"".equals(tokens[i])){

                        lastCode = "s21";
                        lastValue = tokens[i];

                        // The LED setting uses the same one-shot scheme as the mode, with the same
                        // "00" prefix. For example, value_led "2" is sent as "wa21d002e".
                        if(is_update_led){
                            is_update_led = false;

                            descriptor.getCharacteristic().setValue("wa21d00" + value_led + "e");

                            bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

                        }
                        else {
                            if(value_led == null){
                                value_led = lastValue;
                            }

                            if(value_led.equals(lastValue)){

                                // The LED report is the last in the loop. A match writes ra0e, the
                                // same first request sent by onDescriptorWrite, so polling starts
                                // over.
                                descriptor.getCharacteristic().setValue("ra0e");
                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }
                            else{
                                descriptor.getCharacteristic().setValue("wa21d00" + value_led + "e");

                                bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());
                            }

                        }

                    }
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The detail screen's progress dialog is dismissed after every s21 report,
                        // even one with no value token. In the steady polling cycle it is
                        // dismissed once per pass.
                        customProgressDialog2.dismiss();
                    }
                });

            }
        }

    }

    /**
     * Only STATE_CONNECTED is handled. Disconnection and other states leave every flag and stored
     * value unchanged.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // connectGatt(Context, boolean, BluetoothGattCallback) 에서 불러옴

        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                // Service discovery starts on the bluetoothGatt field, and its result arrives in
                // onServicesDiscovered.
                bluetoothGatt.discoverServices();
                break;
        }
    }

    /**
     * Enables notifications on each matching characteristic by writing its descriptor 0x2902 with
     * ENABLE_NOTIFICATION_VALUE. A UUID string such as "0000ffe1-0000-1000-8000-00805f9b34fb"
     * yields "ffe1" from characters 4 to 7, the 16-bit short form inside the Bluetooth base UUID.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // discoverServices() 에서 불러옴
        List<BluetoothGattService> bluetoothGattServices = bluetoothGatt.getServices();
        // No services means no descriptor is written, so onDescriptorWrite never fires and the
        // request loop never starts.
        if (bluetoothGattServices == null) return;

        for (BluetoothGattService gattService : bluetoothGattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

            // Each matching characteristic triggers its own descriptor write, and the descriptor
            // field keeps only the last one.
            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                //uuid 4~7번째를 ffe1 인것만 수신
                if ("ffe1".equals(gattCharacteristic.getUuid().toString().substring(4, 8))) {

                    // onCharacteristicChanged 콜백을 받을 수 있도록 한다
                    bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);

                    // 0x2902 is the standard Client Characteristic Configuration descriptor.
                    // Writing the enable value to it makes the peripheral push notifications, and
                    // setCharacteristicNotification alone only routes them locally.
                    descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // Its completion arrives in onDescriptorWrite, which sends the first request.
                    bluetoothGatt.writeDescriptor(descriptor);

                }
            }
        }
    }

    /**
     * Starts the request loop once notifications are enabled. It writes to the characteristic of
     * the descriptor just written, which is passed as a parameter and shadows the field. The
     * status is not checked, so the loop starts even after a failed write.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // writeDescriptor() 에서 불러옴

        descriptor.getCharacteristic().setValue("ra0e");
        // "ra0e" is the request that the s21 branch also writes when it finishes a pass, so both
        // the first request and each new pass use the same command.
        bluetoothGatt.writeCharacteristic(descriptor.getCharacteristic());

    }
}
