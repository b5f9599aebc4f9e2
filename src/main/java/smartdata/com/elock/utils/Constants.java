/*
 * Holds shared constants as static fields: server endpoint path names, numeric task identifiers,
 * BLE connection states, user types and command codes, plus an intent key.
 */
package smartdata.com.elock.utils;

import java.io.File;
import java.util.TimeZone;

public class Constants {
    /**
     * Both zones are resolved once, when the class loads, so a later change to the device's
     * default zone is not reflected in TIMEZONE.
     */
    public static final TimeZone TIMEZONE = TimeZone.getDefault();
    public static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");
    /**
     * Not final and not assigned here, so it stays null until other code sets it.
     */
    public static File externalFilePath;
    public static final String REGISTER_URL = "register";

    //Server api's
    public static final String EMAIL_VERIFICASTION = "checkEmail";
    public static final String sendEmail = "sendEmail";
    public static final String LOGIN = "login";
    public static final String IS_LOGIN = "isLoggedIn";
    public static final String CHANGE_PASSWORD = "changePw";
    public static final String UPDATE_INFO = "UpdateInfo";
    public static final String ADD_DEVICE = "addDevice";
    public static final String GET_DEVICES_LIST = "deviceGet";
    public static final String DEVICE_ADDRESS = "device_address";
    public static final String REMOVE_DEVICE = "removeDevice";
    public static final String REMOVE_ALL_DEVICES = "removeAllDevices";
    public static final String UPDATE_HISTORY = "updateHistory";

    public static final String GET_Device_History = "getHistory";
    //share
    public static final String SHARE_DEVICE = "shareDevice";
    public static final String REMOVE_SHARED_ACCESS_CODE = "removeSharedCode";
    public static final String GET_SHARED_DEVICES = "getSharedDevices";
    public static final String GET_SHARED_DEVICE = "getSharedDevice";
    public static final String SERVER_TIME = "getServerTime";
    public static final String REMOVE_ACCESS_CODE = "removeAccessCode";
    public static final String UPDATE_ACCESS_CODE = "updateAccessCode";
    public static final String GET_LIST_SHARED_CODE = "listAccessCode";


    //deeplink
    public static final String DEEP_LINK = "deepLink/{input}";


    /**
     * Integer identifiers for requests. The values are not contiguous (99 to 127, with gaps), so
     * check any new value against every value here for duplicates.
     */
    public static class TaskID {
        public static final int GET_SHARED_DEVICES = 126;
        public static final int GET_DEEP_LINK = 127;
        public static final int GET_DEVICE_HISTORY = 122;
        public static final int UPDATE_HISTORY = 114;
        public static int UPDATE_INFO = 103,
                REGISTER_TASK_ID = 100,
                CHANGEPASSWORD_TASK_ID = 102,
                SEND_EMAIL = 105,
                ADD_DEVCIE = 106,
                GET_DEVICES_LIST = 107;
        public static final int REMOVE_DEVICE = 109, SHARE_DEVICE = 110, GET_SHARED_DEVICE = 111, ADD_SHARED_DEVICE = 99;

    }

    public static class BLEConstants {
        /**
         * Connection states, ordered from 0 (disconnected) to 2 (connected).
         */
        public  static  final  int STATE_DISCONNECTED = 0;
        public  static  final  int STATE_CONNECTING = 1;
        public  static  final  int STATE_CONNECTED = 2;
        public  static final int USER_TYPE_ADMIN = 0;
        public  static  final int USER_TYPE_TEMP = 101;
        /**
         * Masking with 0xFF leaves each code unchanged, because every operand is at most 0xFF. For
         * example, BLE_FOB_UNPAIR_DEVICE is 0x81, which is 129.
         */
        public static final int VALUE_255 = 0xFF;
        public static final int BLE_FOB_UNPAIR_DEVICE = VALUE_255 & 0x81;
        public static final int BLE_FOB_REMOVE_LOCK= VALUE_255 & 0x83;
        public static final int BLE_SECURITY_PASS_CODE= VALUE_255 & 0xAA;
        public static  final int BLE_GUEST_PASS_CODE_CONFIGURE = VALUE_255 & 0x50;
    }

    public static class IntentKeys {
        /**
         * Not final, so it can be reassigned at runtime.
         */
        public static String REGISTERViewModel = "register_model";
    }
}
