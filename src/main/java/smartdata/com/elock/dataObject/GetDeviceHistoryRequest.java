package smartdata.com.elock.dataObject;

/**
 * The type Get device history request.
 */
public class GetDeviceHistoryRequest {

    /**
     * Reached through the MacAddress accessors; null until setMacAddress runs, with no format
     * check.
     */
    private String mac_address;

    /**
     * Gets mac address.
     *
     * @return the mac address
     */
    public String getMacAddress() {
        return this.mac_address;
    }

    /**
     * Sets mac address.
     *
     * @param mac_address the mac address
     */
    public void setMacAddress(String mac_address) {
        this.mac_address = mac_address;
    }

}
