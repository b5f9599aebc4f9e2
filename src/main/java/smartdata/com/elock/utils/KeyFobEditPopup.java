/*
 * Shows a dialog for renaming a key fob. The stored name is URL-decoded into a text field. On
 * save, the trimmed and URL-encoded text is passed to the callback along with the item's position,
 * and then the dialog closes.
 */
package smartdata.com.elock.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import smartdata.com.elock.R;
import smartdata.com.elock.adapter.KeyFobAdapter;
import smartdata.com.elock.dataObject.KeyFob;

public class KeyFobEditPopup extends Dialog {

    private int position;
    private String deviceMac;
    private KeyFob item;
    private Context context;
    private EditText nameEt;
    private KeyFobAdapter.KeyFobEditCallback callback;
    private RelativeLayout progressRl;

    /**
     * Only stores its arguments; the views are looked up in onCreate.
     */
    public KeyFobEditPopup(Context context, int position, String deviceMac, KeyFob item, KeyFobAdapter.KeyFobEditCallback callback) {
        super(context);
        this.context = context;
        this.position = position;
        this.deviceMac = deviceMac;
        this.item = item;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The framework rejects this call once content has been set, so it must come before
            // setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_edit_keyfob);

            progressRl = (RelativeLayout) findViewById(R.id.progress_bar);
            nameEt = (EditText) findViewById(R.id.name_et);
            // Names are kept URL-encoded, so "Front+Door" is shown as "Front Door".
            nameEt.setText(URLDecoder.decode(item.name, "UTF-8"));
            nameEt.setSelection(nameEt.getText().length());

            TextView saveTv = (TextView) findViewById(R.id.save_tv);
            saveTv.setOnClickListener(view -> {
                // Empty or whitespace-only input is rejected with a toast, and the dialog stays
                // open.
                if (nameEt.getText() != null && !nameEt.getText().toString().trim().equals("")) {
                    hideKeyboard();
                    String name = null;
                    try {
                        // Encoding reverses the decode above, so "Front Door" becomes
                        // "Front+Door". If encoding threw, null would be passed on.
                        name = URLEncoder.encode(nameEt.getText().toString().trim(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The callback runs before dismiss and receives the position given at
                    // construction, so the receiver knows which item changed.
                    callback.saveItemName(position, name);
                    dismiss();
                } else
                    Toast.makeText(context, context.getString(R.string.error_fill_name), Toast.LENGTH_SHORT).show();
            });

        } catch (Throwable t) {
            // Any setup failure is only logged, and the dialog still shows whatever views were set
            // before the failure.
            t.printStackTrace();
        }

    }

    /**
     * Uses the name field's window token, so it closes the keyboard opened for that field.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = nameEt;
        if (imm != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }
}
