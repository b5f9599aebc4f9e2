package smartdata.com.elock.ble;

import android.content.Context;

import java.security.SecureRandom;

import smartdata.com.elock.R;
import smartdata.com.elock.utils.Constants;

/**
 * Labels for the lock's history records, and share codes.
 */
public class Tools {
    /**
     * Event index of a history record (byte 8) → label; index 0 means no record.
     */
    private static final int[] EVENTS = {R.string.unknown, R.string.open_with_code, R.string.lock_open,
            R.string.lock_event_close, R.string.lock_close, R.string.lock_close_shackle, R.string.auto_close,
            R.string.wrong_secret_code, R.string.open_with_keyfob, R.string.bad_key_fob};
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * User index of a history record (byte 9): the admin, a temporary code, or a user code slot.
     */
    public static String getUserStringFromIndex(int index) {
        if (index == Constants.BLEConstants.USER_TYPE_ADMIN)
            return "Admin";
        if (index == Constants.BLEConstants.USER_TYPE_TEMP)
            return "Guest";
        return "User";
    }

    public static String getEventStringFromIndex(Context context, byte index) {
        if (index > 0 && index < EVENTS.length)
            return context.getString(EVENTS[index]);
        return context.getString(R.string.unknown);
    }

    public static String getRandomString() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 10; i++)
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        return code.toString();
    }
}
