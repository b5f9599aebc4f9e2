/*
 * Serializable, observable state for one lock: BLE GATT handle, session keys, IV, guest pass code,
 * key fobs, access codes, battery and lock state, plus form-validation and progress flags. Setters
 * marked for binding call notifyPropertyChanged with a fixed id so bound views refresh; the other
 * setters only assign. Transient fields are skipped by Java serialization, so a deserialized copy
 * holds null, 0 or false there. equals identifies a model by its device string, ignoring case, and
 * cloneLocalStateTo copies connection and session fields from one instance onto another.
 */
package smartdata.com.elock.dataObject;

import android.bluetooth.BluetoothGatt;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LockInfoModelRecent extends BaseObservable implements Serializable {

    /**
     * Transient, so a deserialized instance has both as null and callers must assign them again.
     */
    public transient Handler handler = null;
    public transient Runnable runnable = null;
    /**
     * These start as fresh 18- and 16-byte arrays. The setters store the given reference, so later
     * writes to the caller's array are visible here.
     */
    private byte[] guestPassCode = new byte[18];
    private byte[] IV = new byte[16];

    public byte[] getIV() {
        return IV;
    }

    public void setIV(byte[] IV) {
        this.IV = IV;
    }


    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getMasterMacKey() {
        return masterMacKey;
    }

    public void setMasterMacKey(String masterMacKey) {
        this.masterMacKey = masterMacKey;
    }

    public String getGuestMacKey() {
        return guestMacKey;
    }

    public void setGuestMacKey(String guestMacKey) {
        this.guestMacKey = guestMacKey;
    }

    public String getTotpKey() {
        return totpKey;
    }

    public void setTotpKey(String totpKey) {
        this.totpKey = totpKey;
    }

    /**
     * These stay null until set. cloneLocalStateTo copies channelKey and masterMacKey but not
     * guestMacKey or totpKey.
     */
    private String channelKey;
    private String masterMacKey;
    private String guestMacKey;
    private String totpKey;

    public ArrayList<KeyFob> getKeyFob() {
        return KeyFob;
    }

    public void setKeyFob(ArrayList<KeyFob> keyFob) {
        this.KeyFob = keyFob;
    }

    /**
     * Null until setKeyFob runs. The getter returns the stored list itself, so changes made by
     * callers alter this model.
     */
    private ArrayList<KeyFob> KeyFob;
    private String shareCode;
    private int device_id;

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    /**
     * Transient validation messages. Their setters fire ids 32 and 2, and after deserialization
     * both read null.
     */
    private transient String emptyNameCheck;
    private transient String emptyCodeCheck;

    @Bindable
    public String getEmptyNameCheck() {
        return emptyNameCheck;
    }

    public void setEmptyNameCheck(String emptyNameCheck) {
        this.emptyNameCheck = emptyNameCheck;
        // The id must match the binding id the layout uses for this property; a different number
        // would refresh some other bound view instead.
        notifyPropertyChanged(32);
    }

    @Bindable
    public String getEmptyCodeCheck() {
        return emptyCodeCheck;
    }

    public void setEmptyCodeCheck(String emptyCodeCheck) {
        this.emptyCodeCheck = emptyCodeCheck;
        notifyPropertyChanged(2);
    }

    /**
     * Defaults to an empty string rather than null.
     */
    private String action = "";

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Gets user id.
     *
     * @return the user id
     */
    public int getUser_id() {
        return user_id;
    }

    /**
     * Sets user id.
     *
     * @param user_id the user id
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    private int user_id;

    public byte[] getGuestPassCode() {
        return guestPassCode;
    }

    public void setGuestPassCode(byte[] guestPassCode) {
        this.guestPassCode = guestPassCode;
    }

    /**
     * Gets access code.
     *
     * @return the access code
     */
    public List<AccessCodeInfo> getAccessCode() {
        // Null until setAccessCode runs. The getter returns the stored list, not a copy.
        return accessCode;
    }

    /**
     * Sets access code.
     *
     * @param accessCode the access code
     */
    public void setAccessCode(List<AccessCodeInfo> accessCode) {
        this.accessCode = accessCode;
    }

    private List<AccessCodeInfo> accessCode;

    /**
     * Defaults to true, unlike the other boolean flags, which start false.
     */
    private boolean isDisplaying = true;


    public boolean isDisplaying() {
        return isDisplaying;
    }

    public void setDisplaying(boolean displaying) {
        isDisplaying = displaying;
    }

    public BluetoothGatt getConnected_peripheral() {
        return connected_peripheral;
    }

    public void setConnected_peripheral(BluetoothGatt connected_peripheral) {
        this.connected_peripheral = connected_peripheral;
    }

    /**
     * Transient, so serialization skips the live GATT handle and a deserialized model returns null
     * here.
     */
    private transient BluetoothGatt connected_peripheral;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    private String startDate = "";

    public int getBattery_status() {
        return battery_status;
    }

    public void setBattery_status(int battery_status) {
        this.battery_status = battery_status;
    }

    /**
     * A model that was never updated reports battery 5, while lockState and lockConnectionState
     * start at 0.
     */
    private int battery_status = 5;

    public int getLockState() {
        return lockState;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    private int lockState = 0;

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    private String admin = "";

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    private String codeName = "";

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * startDate, expiryDate, admin and codeName start as empty strings, so getters return ""
     * rather than null until something sets them otherwise.
     */
    private String expiryDate = "";

    /**
     * Is expiry enable boolean.
     *
     * @return the boolean
     */
    public boolean isExpiryEnable() {
        return isExpiryEnable;
    }

    /**
     * Sets expiry enable.
     *
     * @param expiryEnable the expiry enable
     */
    public void setExpiryEnable(boolean expiryEnable) {
        isExpiryEnable = expiryEnable;
    }

    /**
     * Is proximity always on boolean.
     *
     * @return the boolean
     */
    public boolean isProximityAlwaysOn() {
        return isProximityAlwaysOn;
    }

    /**
     * Sets proximity always on.
     *
     * @param proximityAlwaysOn the proximity always on
     */
    public void setProximityAlwaysOn(boolean proximityAlwaysOn) {
        isProximityAlwaysOn = proximityAlwaysOn;
    }

    /**
     * Is proximity on boolean.
     *
     * @return the boolean
     */
    public boolean isProximityOn() {
        return isProximityOn;
    }

    /**
     * Sets proximity on.
     *
     * @param proximityOn the proximity on
     */
    public void setProximityOn(boolean proximityOn) {
        isProximityOn = proximityOn;
    }

    /**
     * Is shared boolean.
     *
     * @return the boolean
     */
    public boolean isShared() {
        return isShared;
    }

    /**
     * Sets shared.
     *
     * @param shared the shared
     */
    public void setShared(boolean shared) {
        isShared = shared;
    }

    /**
     * Is single use used boolean.
     *
     * @return the boolean
     */
    public boolean isSingleUseUsed() {
        return isSingleUseUsed;
    }

    /**
     * Sets single use used.
     *
     * @param singleUseUsed the single use used
     */
    public void setSingleUseUsed(boolean singleUseUsed) {
        isSingleUseUsed = singleUseUsed;
    }

    /**
     * All five flags start false; isDisplaying is the only boolean here that defaults to true.
     */
    private boolean isExpiryEnable = false;
    private boolean isProximityAlwaysOn = false;
    private boolean isProximityOn = false;
    private boolean isShared = false;
    private boolean isSingleUseUsed = false;


    public int getLockConnectionState() {
        return lockConnectionState;
    }

    public void setLockConnectionState(int lockConnectionState) {
        this.lockConnectionState = lockConnectionState;
    }

    private int lockConnectionState = 0;

    @Bindable
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        // Only deviceName, secretCode, the two check messages and progress fire change
        // notifications. Setting device, state or any other plain field does not refresh bound
        // views.
        notifyPropertyChanged(8);
    }

    private String deviceName = "";
    /**
     * equals relies on this field alone. Because it defaults to "", two models whose device was
     * never set compare equal.
     */
    private String device = "";
    @Bindable
    public String getSecretCode() {
        return secretCode;
    }

    public void setSecretCode(String secretCode) {
        this.secretCode = secretCode;
        notifyPropertyChanged(6);
    }

    private String secretCode = "";
    private String state = "";

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }


    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getUsage() {
        return usage;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    private int id;
    private String user_type = "";

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserType() {
        return this.user_type;
    }

    public void setUserType(String user_type) {
        this.user_type = user_type;
    }

    private int usage = 0;
    private int usedCount = 0;

    /**
     * Kept as a string and defaults to "0" rather than null.
     */
    private String firmwareVersion="0";

    /**
     * Public and transient: starts at 0 and returns to 0 on deserialization.
     */
    public transient int command = 0;

    @Bindable
    public boolean isProgressVisible() {
        return isProgressVisible;
    }

    public void setProgressVisible(boolean progressVisible) {
        isProgressVisible = progressVisible;
        // Uses id 5, the same id the other view models in this package use for their progress
        // flag.
        notifyPropertyChanged(5);
    }

    /**
     * Transient, so a deserialized copy shows no progress until the flag is set again.
     */
    private transient boolean isProgressVisible;

    /**
     * Instantiates a new Lock info model recent.
     */
    public LockInfoModelRecent() {
    }

    /**
     * Two models are equal when their device strings match, ignoring case.
     *
     * @param obj the obj
     * @return the boolean
     */
    @Override
    public boolean equals(Object obj) {
        // Traces: devices "AA:BB" and "aa:bb" give true; both null give true. If this device is
        // null and the other is not, the result is false. If this device is set and the other is
        // null, equalsIgnoreCase(null) returns false.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LockInfoModelRecent)) {
            return false;
        }
        LockInfoModelRecent toCompare = (LockInfoModelRecent) obj;
        // Both fields can be null only if setDevice(null) was called, since the field defaults to
        // "".
        if (this.device == null && toCompare.device == null)
            return true;
        if (this.device != null) {
            if (this.device.equalsIgnoreCase(toCompare.device)) {
                return true;
            }
            else{
                return false;
            }
        }
        return false;
    }

    /**
     * Clone local state to.
     *
     * @param lockInfoModel the lock info model
     */
    public void cloneLocalStateTo(LockInfoModelRecent lockInfoModel) {
        // Copies eight values from this model onto the argument, which must not be null. The keys,
        // pass code, access codes and bindable fields are left untouched, and the plain setters
        // used here fire no change notifications.
        lockInfoModel.setLockConnectionState(this.getLockConnectionState());
        lockInfoModel.setLockState(this.getLockState());
        lockInfoModel.setState(this.getState());
        // The GATT handle and the IV array are shared by reference, so both models then point at
        // the same connection and the same byte array.
        lockInfoModel.setConnected_peripheral(this.getConnected_peripheral());
        lockInfoModel.setIV(this.getIV());
        lockInfoModel.setChannelKey(this.getChannelKey());
        lockInfoModel.setMasterMacKey(this.getMasterMacKey());
        lockInfoModel.setBattery_status(this.getBattery_status());
    }

}
