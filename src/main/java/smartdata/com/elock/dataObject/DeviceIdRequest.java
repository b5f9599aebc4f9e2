package smartdata.com.elock.dataObject;

/**
 * The type device_id request.
 */
public class DeviceIdRequest  {

    /**
     * device_ids has a setter but no getter, and getDevice_id is package-private, so callers
     * outside this package can only write these fields.
     */
    private String device_ids;
    private String device_id;

    /**
     * Sets device ids.
     *
     * @param device_ids the device ids
     */
    public void setDevice_ids(String device_ids) {
        this.device_ids = device_ids;
    }

    /**
     * Gets device id.
     *
     * @return the device id
     */
    String getDevice_id() {
        return this.device_id;
    }

    /**
     * Sets device id.
     *
     * @param device_id the device id
     */
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }


}
