package smartdata.com.elock.binding;

import android.widget.EditText;

/**
 * Binding helpers used by the generated binding classes.
 */
public class AppBinding {
    /** Shows the message as the field's error; null clears it. */
    public static void setInputError(EditText view, String error) {
        view.setError(error);
    }
}
