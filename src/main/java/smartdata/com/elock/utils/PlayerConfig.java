/*
 * Reads the api_key string resource once, at construction, and returns it unchanged from
 * getApiKey.
 */
package smartdata.com.elock.utils;

import android.content.Context;

import smartdata.com.elock.R;

public class PlayerConfig {

    private String API_KEY;

    public PlayerConfig(Context context) {
        API_KEY = context.getString(R.string.api_key);
    }

    public String getApiKey() {
        return API_KEY;
    }

}
