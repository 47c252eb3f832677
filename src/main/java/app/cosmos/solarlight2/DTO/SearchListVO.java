package app.cosmos.solarlight2.DTO;

/**
 * One row of the scan list: a light's name, RSSI and address, and the index of its sighting in
 * BLECallback.devicesDiscovered.
 */
public class SearchListVO {
    int deviceIndex;
    String name;
    String rssi;
    String address;

    public SearchListVO(int deviceIndex, String name, String rssi, String address) {
        this.deviceIndex = deviceIndex;
        this.name = name;
        this.rssi = rssi;
        this.address = address;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public String getName() {
        return name;
    }

    public String getRssi() {
        return rssi;
    }

    public String getAddress() {
        return address;
    }
}
