/*
 * Gathers static helpers for a network check, password visibility, a lazily built Gson, a
 * database-backed cached user, alert dialogs with a custom font, keyboard hiding, hex conversion
 * and vibration. getUser, setUser, getUserId and saveUser all share the user field as their cache.
 */
package smartdata.com.elock.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.support.v4.content.res.ResourcesCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.User;
import smartdata.com.elock.db.DBSource;
import smartdata.com.elock.interfaces.DialogCallback;

public class Utility {
    /**
     * Created on the first getGson call and reused after that.
     */
    private static Gson gson;
    public static User user;

    /**
     * A network that is still connecting counts as online. With no active network, the result is
     * false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static void showHidePassword(EditText editText) {
        // Compares by identity against the shared instance, so any other transformation, or none,
        // counts as visible and is switched to hidden. Both branches then put the cursor after the
        // last character.
        if (editText.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
        }
    }

    /**
     * Whitespace-only strings such as "  " also count as empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().equals("");
    }

    public static Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    /**
     * Cached in a static field. If the database returns null, it is queried again on the next
     * call. saveUser and setUser update this cache.
     */
    public static User getUser(Context context) {
        if (user == null)
            user = DBSource.getInstance(context).getUser();

        return user;
    }

    public static void setUser(User userObject) {
        user = userObject;
    }

    public static int getUserId(Context context) {
        User currentUser = getUser(context);
        // -1 means no user, whether none is stored or the database returned null.
        return (currentUser != null) ? currentUser.getId() : -1;
    }

    public static void saveUser(Context context, User currentUser) {
        // The database is written before the cache, so the cached user is replaced only after the
        // database save returns.
        DBSource.getInstance(context).saveUser(currentUser);
        user = currentUser;
    }

    /**
     * Shows only a positive button, which calls onSuccess.
     */
    public static void openPAlertDialog(Context context, String alertMessage, String positiveBtnName, DialogCallback callback) {
        createAlertDialog(context, alertMessage, positiveBtnName, null, false, callback);
    }

    public static void openPNAlertDialog(Context context, String alertMessage, String positiveBtnName, String negativeBtnName, DialogCallback callback) {
        createAlertDialog(context, alertMessage, positiveBtnName, negativeBtnName, true, callback);
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so it closes only through its
     * buttons. Each button cancels the dialog and then calls onSuccess or onFailure.
     */
    public static void createAlertDialog(Context context, String alertMessage, String positiveBtnName, String negativeBtnName, boolean showNeg, DialogCallback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(alertMessage);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(positiveBtnName, (dialog, id) -> {
            dialog.cancel();
            callback.onSuccess();
        });
        if (showNeg)
            alertDialogBuilder.setNegativeButton(negativeBtnName, (dialog, id) -> {
                dialog.cancel();
                callback.onFailure();
            });

        // show is called before the lookups because the dialog's views exist only once it has been
        // shown.
        AlertDialog alertDialog = alertDialogBuilder.show();
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        // The same font is applied to the message and to both button views.
        Typeface typeface = ResourcesCompat.getFont(context, R.font.helvetica_regular);
        messageText.setTypeface(typeface);

        Button positiveButton = alertDialog.findViewById(android.R.id.button1);
        positiveButton.setTypeface(typeface);

        Button negativeButton = alertDialog.findViewById(android.R.id.button2);
        negativeButton.setTypeface(typeface);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // When nothing has focus, a new unattached View stands in so there is still a view to pass
        // a window token from.
        View focusView = activity.getCurrentFocus();
        if (focusView == null) {
            focusView = new View(activity);
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase hex digits. {0x0A, -1} masks to 10 and 255, giving "0A" and
     * "FF", so the result is "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reverses bytesToHex, so "0AFF" gives {0x0A, (byte) 0xFF}. The length must be even, because
     * an odd length makes charAt(i + 1) throw. Character.digit returns -1 for a non-hex character,
     * and that value is folded into the byte rather than rejected.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static void makeVibration(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 milliseconds when a vibrator service is present.
        if (vibrator != null)
            vibrator.vibrate(500);
    }
}
