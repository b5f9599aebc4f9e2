/*
 * Wraps one private SharedPreferences file for storing strings, booleans and byte arrays, with
 * byte arrays saved as their Arrays.toString text. Every call opens the file through the same
 * helper.
 */
package smartdata.com.elock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

public class SharedPreferenceUtils {

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("com.elock", Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // A missing key yields "" rather than null.
        return sharedPreferences.getString(key, "");
    }

    public static void saveStringValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        // apply queues an asynchronous write, then commit writes synchronously; commit's result is
        // ignored.
        editor.apply();
        editor.commit();
    }

    public static void saveBooleanValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
        editor.commit();
    }

    public static boolean getBooleanValue(Context context, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // A missing key yields false.
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Parses the text that setBytes wrote, so "[1, -2, 3]" becomes {1, -2, 3}. A missing key gives
     * null. A stored empty array "[]" makes Byte.parseByte throw NumberFormatException on its
     * single empty element.
     */
    public static byte[] getBytes(Context context, String name) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String value = sharedPreferences.getString(name, null);
        if (value != null) {
            String[] strings = value.substring(1, value.length() - 1).split(", ");
            byte[] result = new byte[strings.length];
            for (int i = 0; i < strings.length; i++)
                result[i] = Byte.parseByte(strings[i]);
            return result;
        }
        return null;
    }

    public static void setBytes(Context context, String name, byte[] value) {
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        // For example, {1, -2} is stored as "[1, -2]".
        edit.putString(name, Arrays.toString(value));
        edit.apply();
        edit.commit();
    }

    public static void clearPreference(Context context) {
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        // Removes every key in the file, including strings, flags and byte arrays.
        edit.clear();
        edit.apply();
        edit.commit();
    }
}
