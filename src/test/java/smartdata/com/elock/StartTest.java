/*
 * Checks under Robolectric which screen AppHost.launch() returns: a LoginActivity when nothing is
 * stored, and a MainActivity showing a LockListFragment once the "isLoggedIn" preference is true
 * and a user has been saved through Utility.
 */
package smartdata.com.elock;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import smartdata.com.elock.dataObject.User;
import smartdata.com.elock.fragment.LockListFragment;
import smartdata.com.elock.utils.SharedPreferenceUtils;
import smartdata.com.elock.utils.Utility;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginWithoutUser() {
        // Robolectric gives each test a fresh application, so the login state the other test
        // stores is not visible here.
        assertTrue(AppHost.launch() instanceof LoginActivity);
    }

    @Test
    public void launcherOpensLockListForRememberedUser() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.saveBooleanValue(context, "isLoggedIn", true);
        // The user is built from JSON with Gson so no setters are needed; only id, name and email
        // are filled.
        Utility.saveUser(context, new Gson().fromJson("{\"id\":7,\"name\":\"Ann\",\"email\":\"ann@example.com\"}", User.class));
        Activity activity = AppHost.launch();
        assertTrue(activity instanceof MainActivity);
        assertTrue(((MainActivity) activity).currentFragment instanceof LockListFragment);
    }
}
