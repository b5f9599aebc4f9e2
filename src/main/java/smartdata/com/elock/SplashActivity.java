package smartdata.com.elock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import smartdata.com.elock.db.DBSource;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.SharedPreferenceUtils;
import smartdata.com.elock.utils.Utility;

/**
 * Launcher. Stores the share code of an opened share link (http://host/share/CODE), then goes
 * to the lock list when a remembered user is saved, else to the login screen.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppDecisionConfig.log)
            Constants.externalFilePath = new File(getFilesDir(), "log.txt");
        Uri link = getIntent().getData();
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && link != null
                && !Utility.isEmpty(link.getLastPathSegment())) {
            writeLog(TAG, "Share link opened: " + link);
            DBSource.getInstance(this).saveSharedDeviceKey(link.getLastPathSegment());
        }
        boolean loggedIn = SharedPreferenceUtils.getBooleanValue(this, Constants.IS_LOGIN)
                && Utility.getUser(this) != null;
        startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class));
        finish();
    }

    /**
     * Called from the main and the Bluetooth threads. Logs only when AppDecisionConfig.log is on,
     * and then also appends to Constants.externalFilePath.
     */
    public static synchronized void writeLog(String tag, String message) {
        if (!AppDecisionConfig.log)
            return;
        Log.d(tag, message);
        if (Constants.externalFilePath == null)
            return;
        try (FileWriter writer = new FileWriter(Constants.externalFilePath, true)) {
            writer.write(new Date() + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.e(TAG, "Log file not written", e);
        }
    }
}
