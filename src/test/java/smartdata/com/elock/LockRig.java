package smartdata.com.elock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import smartdata.com.elock.ble.BluetoothLeService;
import smartdata.com.elock.dataObject.User;
import smartdata.com.elock.fragment.AddDeviceFragment;
import smartdata.com.elock.fragment.LockListFragment;
import smartdata.com.elock.fragment.LockSettingFragment;
import smartdata.com.elock.lockstub.FakeLock;
import smartdata.com.elock.lockstub.LockWorld;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.utils.SharedPreferenceUtils;
import smartdata.com.elock.utils.Utility;

/** Test helper for the lock jobs: a signed-in user on the lock list, with lock stand-ins in range. */
final class LockRig {
    final LockWorld world = new LockWorld();
    final User user;
    ActivityController<MainActivity> controller;
    MainActivity main;


    LockRig(String email) throws IOException {
        user = Screens.account("Ann", email, "secret1");
        Application app = RuntimeEnvironment.getApplication();
        Utility.setUser(user);
        Utility.saveUser(app, user);
        SharedPreferenceUtils.saveBooleanValue(app, "isLoggedIn", true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(null));
        reopen();
    }

    /** The lock list, started anew (as after the app restarts itself). */
    void reopen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        until("the lock list", () -> main.currentFragment instanceof LockListFragment && scanning()
                && main.currentFragment.getView() != null);
    }

    boolean scanning() {
        return !shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    void idle(long ms) {
        for (long t = 0; t < ms; t += 50)
            step();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds. */
    void until(String what, Check check) {
        BooleanSupplier done = () -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
            step();
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** A view of the page on top. */
    <T extends View> T view(int id) {
        return main.currentFragment.getView().findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the dialog on screen. */
    void confirm() {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the lock list down, as the user does to refresh it. */
    void refresh() throws Exception {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.refresh_layout))).onRefresh();
    }

    /** The add job: add page, the lock advertises, name and master code, DONE; back on the list. */
    FakeLock add(String mac, String name, String code, int battery, int proximity) {
        FakeLock lock = world.add(mac);
        lock.battery = battery;
        click(R.id.add_ll);
        until("scan on the add page", () -> main.currentFragment instanceof AddDeviceFragment && scanning());
        world.advertise(lock);
        until("the lock connected", lock::connected);
        ((EditText) view(R.id.lock_name_text)).setText(name);
        ((EditText) view(R.id.edittext_master_code)).setText(code);
        if (proximity > 0) {
            click(R.id.proximity_on);
            click(proximity == 2 ? R.id.always_rb : R.id.single_rb);
        }
        click(R.id.done);
        until("the lock on the list", () -> main.currentFragment instanceof LockListFragment && lock(mac) != null);
        return lock;
    }

    /** The lock advertises (its button woke it) and the list connects to it. */
    void connect(FakeLock lock) {
        world.advertise(lock);
        until("connection to " + lock.mac, () -> lock.connected() && lock(lock.mac).getLockConnectionState() == 2);
    }

    /** The user's tap on the lock's circle. */
    void tap(String mac) {
        row(mac).findViewById(R.id.circle_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    LockInfoModelRecent lock(String mac) {
        return main.getLockInfoObject(mac);
    }

    /** Opens the lock's settings page from its row. */
    void openSettings(String mac) {
        Screens.click(row(mac).findViewById(R.id.layout3));
        until("the settings page", () -> main.currentFragment instanceof LockSettingFragment
                && main.currentFragment.getView() != null);
    }

    /** The row of the lock list showing the lock: its circle, label and battery. */
    View row(String mac) {
        View rows = view(R.id.receylerView);
        for (int i = 0; i < ((android.view.ViewGroup) rows).getChildCount(); i++) {
            View row = ((android.view.ViewGroup) rows).getChildAt(i);
            if (((android.widget.TextView) row.findViewById(R.id.name)).getText().toString()
                    .equals(lock(mac).getDeviceName()))
                return row;
        }
        throw new AssertionError("no row for " + mac);
    }

    /** The user's locks as the backend stand-in holds them. */
    JsonArray serverLocks() throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", user.getId());
        return Screens.post("deviceGet", body).getAsJsonArray("data");
    }

    JsonObject serverLock(String mac) throws IOException {
        for (com.google.gson.JsonElement lock : serverLocks())
            if (lock.getAsJsonObject().get("device").getAsString().equals(mac))
                return lock.getAsJsonObject();
        return null;
    }
}
