package smartdata.com.elock.OAD;

/**
 * Logging switches and byte helpers for the OAD messages.
 */
public class Util {
    public static boolean DEBUG = false;
    public static boolean ERROR = true;

    public static int buildUint16(byte hi, byte lo) {
        return ((hi & 0xff) << 8) | (lo & 0xff);
    }

    public static int buildInt32(byte b3, byte b2, byte b1, byte b0) {
        return ((b3 & 0xff) << 24) | ((b2 & 0xff) << 16) | ((b1 & 0xff) << 8) | (b0 & 0xff);
    }
}
