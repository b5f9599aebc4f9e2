package smartdata.com.elock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import backend.Server;
import smartdata.com.elock.db.DBSource;
import smartdata.com.elock.fragment.AccessFragment;
import smartdata.com.elock.fragment.PermanentSharedCodeListFragment;
import smartdata.com.elock.fragment.ShareAppAccessFragment;
import smartdata.com.elock.fragment.SharePermanentCodeFragment;
import smartdata.com.elock.fragment.SharedAccessCodeListFragment;
import smartdata.com.elock.fragment.TemporaryCodeShareFragment;
import smartdata.com.elock.lockstub.FakeLock;
import smartdata.com.elock.lockstub.ShadowLockGatt;
import smartdata.com.elock.utils.TempOtp;
import smartdata.com.elock.utils.Utility;

/** The sharing jobs, each run from a lock's Access page against the lock and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLockGatt.class)
public class SharingJobsTest {
    /**
     * The hex key given to admin locks seeded through adminLock. The temporary code test rebuilds
     * its expected key from the same string.
     */
    private static final String TOTP_KEY = "000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F";
    private static Server server;
    @Rule
    public TestName name = new TestName();

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Screens.backend();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** A signed-in user on the lock list; the phone has one app that takes shared text. */
    private LockRig rig(String who) throws Exception {
        // Registers one app for plain text ACTION_SEND under package org.example.mail. sharedText
        // later checks that the app aimed the shared text at that package.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.mail";
        target.activityInfo.name = "org.example.mail.ComposeActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        // The method name makes each test's account unique on the shared backend. The prefix lets
        // one test make two accounts, such as "owner" and "ben".
        return new LockRig(who + name.getMethodName() + "@example.com");
    }

    @Test
    public void aPermanentCodeGoesToTheNextFreeSlotIsSavedAndShared() throws Exception {
        String mac = "C0:FF:EE:00:07:01";
        LockRig rig = rig("");
        FakeLock lock = rig.add(mac, "Gate", "abcde1", 90, 0);
        // Fills slots 2, 1 and 4 out of order. The first free slot is then 3, and the new code
        // must go there.
        for (int slot : new int[]{2, 1, 4})
            code(lock, slot, "Old" + slot, "OLDCODE" + slot);
        // Refreshing pulls the seeded codes from the backend into the lock model. Without it the
        // app would not know which slots are taken.
        rig.refresh();
        rig.until("the stored codes", () -> rig.lock(mac).getAccessCode().size() == 3);
        rig.connect(lock);
        openAccess(rig, mac);
        open(rig, R.id.access_user, SharePermanentCodeFragment.class);
        EditText name = rig.view(R.id.name_et), code = rig.view(R.id.code_et);
        // An empty name is rejected first. The too-short code "ab1" is rejected next with the
        // master code error.
        rig.click(R.id.done);
        assertEquals(rig.main.getString(R.string.enter_user_name), Screens.error(name));
        name.setText("Ben");
        code.setText("ab1");
        rig.click(R.id.done);
        assertEquals(rig.main.getString(R.string.master_code_check), Screens.error(code));
        code.setText("guest1");
        rig.click(R.id.done);
        String text = sharedText(rig);
        // The typed "guest1" is stored in upper case, both in the lock's slot 3 and in the shared
        // text.
        assertEquals("GUEST1", lock.codes.get(3));
        assertTrue(text, text.contains("GUEST1"));
        JsonObject saved = serverCode(mac, 3);
        assertEquals("Ben", saved.get("shared_name").getAsString());
        assertEquals("GUEST1", saved.get("secretCode").getAsString());
    }

    @Test
    public void aPermanentCodeTheServerFailsToSaveIsReported() throws Exception {
        String mac = "C0:FF:EE:00:07:06";
        LockRig rig = rig("");
        FakeLock lock = rig.add(mac, "Gate", "abcde1", 90, 0);
        rig.connect(lock);
        openAccess(rig, mac);
        open(rig, R.id.access_user, SharePermanentCodeFragment.class);
        ((EditText) rig.view(R.id.name_et)).setText("Ben");
        ((EditText) rig.view(R.id.code_et)).setText("guest1");
        // Stopping the backend makes the save fail after the code has gone to the lock.
        server.stop();
        try {
            rig.click(R.id.done);
            rig.until("the failure told", () -> rig.main.getString(R.string.server_err).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarts the backend even if the wait fails, so the tests that follow still have a
            // server on port 8080.
            server = Screens.backend();
        }
        // With no other codes stored, the code went to slot 1 and stays in the lock even though
        // the save failed.
        assertEquals("GUEST1", lock.codes.get(1));
    }

    @Test
    public void aPermanentCodeIsDeletedBySwipingItsRow() throws Exception {
        String mac = "C0:FF:EE:00:07:02";
        LockRig rig = rig("");
        FakeLock lock = rig.add(mac, "Gate", "abcde1", 90, 0);
        code(lock, 1, "Ben", "BENCODE1");
        code(lock, 2, "Cy", "CYCODE12");
        rig.refresh();
        rig.until("the stored codes", () -> rig.lock(mac).getAccessCode().size() == 2);
        rig.connect(lock);
        openAccess(rig, mac);
        open(rig, R.id.access_user, SharePermanentCodeFragment.class);
        open(rig, R.id.shared_codes_tv, PermanentSharedCodeListFragment.class);
        // The rows list the codes in slot order, Ben in slot 1 and Cy in slot 2.
        assertEquals(Arrays.asList("Ben", "Cy"), rowTexts(rig, R.id.name_tv));
        swipeAndDelete(rig, 0);
        rig.until("the row gone", () -> rowTexts(rig, R.id.name_tv).equals(Arrays.asList("Cy")));
        // Deleting Ben's row clears slot 1 on the lock and on the backend. Cy's slot 2 is left
        // untouched.
        assertFalse(lock.codes.containsKey(1));
        assertEquals("CYCODE12", lock.codes.get(2));
        assertNull(serverCode(mac, 1));
        assertEquals(rig.main.getString(R.string.code_removed_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTemporaryCodeIsComputedOnThePhoneAndShared() throws Exception {
        String mac = "C0:FF:EE:00:07:03";
        LockRig rig = rig("");
        // The admin lock is seeded on the backend only. No lock stub is needed because the code is
        // worked out on the phone.
        adminLock(rig, mac);
        openAccess(rig, mac);
        open(rig, R.id.access_guest, TemporaryCodeShareFragment.class);
        Calendar start = Calendar.getInstance();
        start.set(2030, Calendar.MAY, 1, 10, 30, 0);
        start.set(Calendar.MILLISECOND, 0);
        pickDateTime(rig, R.id.start_date_tv, start);
        assertEquals("01/05/2030 10:30", text(rig.view(R.id.start_date_tv)));
        rig.click(R.id.expiration_tv);
        // The number picker's value 2 is expected to choose a 90-minute interval, as the shared
        // text shows.
        pickNumber(2);
        rig.click(R.id.done);
        String text = sharedText(rig);
        // The expected key is the 32 key bytes plus a 33rd byte holding the interval in minutes,
        // here 90. The time fed to TempOtp is the picked start in seconds.
        byte[] key = Arrays.copyOf(Utility.hexStringToByteArray(TOTP_KEY), 33);
        key[32] = 90;
        String expected = new TempOtp(start.getTimeInMillis() / 1000, key).generateOtp();
        assertTrue(text, text.contains(" Code: " + expected + "\n"));
        assertTrue(text, text.contains("Effective time: 01/05/2030 10:30") && text.endsWith("Time interval: 90 Minutes"));
    }

    @Test
    public void appAccessIsCheckedSavedAndItsLinkSharedAndTheOwnerCannotTakeIt() throws Exception {
        String mac = "C0:FF:EE:00:07:04";
        LockRig rig = rig("");
        adminLock(rig, mac);
        openAccess(rig, mac);
        open(rig, R.id.share_user, ShareAppAccessFragment.class);
        // The checks come in a fixed order: name, usage, effective date (once the expiry switch is
        // on), expiry date, past expiry, and expiry before the effective date. Each DONE press
        // shows the next error dialog.
        rig.click(R.id.done);
        assertEquals(rig.main.getString(R.string.enter_code_name), dialogMessage());
        ((EditText) rig.view(R.id.name_et)).setText("Ben");
        rig.click(R.id.done);
        assertEquals(rig.main.getString(R.string.select_usage), dialogMessage());
        rig.click(R.id.usage_value_tv);
        pickNumber(3);
        rig.click(R.id.expiry_switch);
        rig.click(R.id.done);
        assertEquals(rig.main.getString(R.string.select_effective_date), dialogMessage());
        // Picks a time zone that differs from the default so the test can tell whether the zone is
        // applied. The picker value is the zone's index in getAvailableIDs.
        String zone = TimeZone.getDefault().getID().equals("Asia/Tokyo") ? "America/New_York" : "Asia/Tokyo";
        rig.click(R.id.time_zone_value_tv);
        pickNumber(Arrays.asList(TimeZone.getAvailableIDs()).indexOf(zone));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDateTime(rig, R.id.effective_date_tv, day);
        // The picked wall time is read in the picked zone, as its label shows it.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(day.getTime()),
                text(rig.view(R.id.effective_date_tv)));
        // Rebuilds the picked wall time in the picked zone. The backend's start_date must equal
        // this instant, not the same fields read in the default zone.
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone(zone));
        start.clear();
        start.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH),
                day.get(Calendar.HOUR_OF_DAY), day.get(Calendar.MINUTE));
        rig.click(R.id.done);
        assertEquals(rig.main.getString(R.string.select_expiry_date), dialogMessage());
        // From tomorrow, minus three days gives two days ago, which is in the past. Plus 60 hours
        // gives half a day from now, which is still before the effective date. Plus five more days
        // gives an expiry that passes every check.
        day.add(Calendar.DAY_OF_MONTH, -3);
        pickDateTime(rig, R.id.expiry_date_tv, day);
        rig.click(R.id.done);
        assertEquals(rig.main.getString(R.string.error_past_expiry_date), dialogMessage());
        day.add(Calendar.HOUR_OF_DAY, 60);
        pickDateTime(rig, R.id.expiry_date_tv, day);
        rig.click(R.id.done);
        assertEquals(rig.main.getString(R.string.error_expiry_date_before_effective_date), dialogMessage());
        day.add(Calendar.DAY_OF_MONTH, 5);
        pickDateTime(rig, R.id.expiry_date_tv, day);
        rig.click(R.id.done);
        String text = sharedText(rig);
        JsonObject share = shares(rig, mac).get(0).getAsJsonObject();
        // The shared text carries a link built from the backend's shareCode instead of a code.
        String link = "http://localhost:8080/share/" + share.get("shareCode").getAsString();
        assertTrue(text, text.contains(" Code: \n" + link + "\nUsage: 3\nStart date: "));
        assertEquals("Ben", share.get("userName").getAsString());
        assertEquals(3, share.get("usage").getAsInt());
        assertTrue(share.get("isExpirable").getAsBoolean());
        assertEquals(start.getTime(), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(share.get("start_date").getAsString()));

        rig.click(R.id.back_ll);
        // The owner opens the link to their own share. After confirming, they get the admin
        // refusal, the stored key is cleared and the backend still lists one lock.
        openLink(link);
        rig.refresh();
        rig.until("the question", () -> rig.main.getString(R.string.shared_device_found).equals(dialogMessage()));
        rig.confirm();
        rig.until("the refusal", () -> rig.main.getString(R.string.shared_device_admin).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(DBSource.getInstance(rig.main).getSharedDeviceKey());
        assertEquals(1, rig.serverLocks().size());
    }

    @Test
    public void withNoKnownShareAppEveryAppTakingTextIsOffered() throws Exception {
        LockRig rig = rig("");
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.NoteActivity";
        // Replaces every handler for plain text with a single app from another package. The app
        // must then fall back to a chooser that carries the text.
        shadowOf(rig.main.getPackageManager()).setResolveInfosForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), Arrays.asList(notes));
        rig.main.shareComboCode("Code 123");
        Intent chooser = shadowOf(rig.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Code 123", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesAreListedAndRevokedBySwiping() throws Exception {
        String mac = "C0:FF:EE:00:07:05";
        LockRig rig = rig("");
        adminLock(rig, mac);
        // Ben gets two uses and no expiry. Cy's usage of 65535 is expected to be shown as
        // unlimited, followed by the fixed 2030 start date.
        share(rig, mac, "Ben", 2, false);
        share(rig, mac, "Cy", 65535, true);
        openAccess(rig, mac);
        open(rig, R.id.share_user, ShareAppAccessFragment.class);
        open(rig, R.id.shared_codes_tv, SharedAccessCodeListFragment.class);
        rig.until("the shares", () -> rowTexts(rig, R.id.name_tv).size() == 2);
        assertEquals(Arrays.asList("Ben", "Cy"), rowTexts(rig, R.id.name_tv));
        assertEquals("Usage 0 out of 2", rowTexts(rig, R.id.usage_tv).get(0));
        assertTrue(rowTexts(rig, R.id.usage_tv).get(1).startsWith("Unlimited usage\n2030-05-01T10:00:00"));
        swipeAndDelete(rig, 0);
        // Each revoke must remove the share from the backend and its row from the list.
        rig.until("Ben's share revoked", () -> shares(rig, mac).size() == 1 && rowTexts(rig, R.id.name_tv).equals(Arrays.asList("Cy")));
        swipeAndDelete(rig, 0);
        // Once no shares are left, the progress bar hides, the empty label shows and the swipe
        // hint hides.
        rig.until("no shares left", () -> shares(rig, mac).size() == 0 && rig.view(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, rig.view(R.id.label_tv).getVisibility());
        assertEquals(View.GONE, rig.view(R.id.swipe_tv).getVisibility());
    }

    @Test
    public void aSharedLockIsAcceptedFromItsLinkAndOpensWithinItsUsage() throws Exception {
        String mac = "C0:FF:EE:00:07:06";
        LockRig owner = rig("owner");
        FakeLock lock = owner.add(mac, "Gate", "abcde1", 90, 0);
        String code = share(owner, mac, "Ben", 1, false);
        // Destroys the owner's activity so that only Ben's app scans for and connects to the lock
        // from here on.
        owner.controller.pause().stop().destroy();
        LockRig rig = rig("ben");
        openLink("http://localhost:8080/share/" + code);
        rig.refresh();
        rig.until("the question", () -> rig.main.getString(R.string.shared_device_found).equals(dialogMessage()));
        rig.confirm();
        rig.until("the shared lock on the list", () -> rig.lock(mac) != null);
        assertNull(DBSource.getInstance(rig.main).getSharedDeviceKey());
        // The accepted lock is of type user and its row shows the shared device label instead of
        // the lock's name.
        assertEquals(rig.main.getString(R.string.user), rig.lock(mac).getUserType());
        assertEquals(rig.main.getString(R.string.shared_device), text(rig.row(mac).findViewById(R.id.name)));
        rig.connect(lock);
        assertEquals("Usage 0 out of 1", text(rig.row(mac).findViewById(R.id.textViewHelpText)));
        rig.tap(mac);
        rig.until("the lock open", () -> lock.state == 2);
        // Pulling the shackle counts the single use on the backend. Pushing it back is expected to
        // make the app let go of the spent lock.
        lock.pullShackle();
        rig.until("the use counted", () -> shares(owner, mac).get(0).getAsJsonObject().get("usedCount").getAsInt() == 1);
        lock.pushShackle();
        rig.until("the spent lock let go", () -> !lock.connected());
        rig.until("the expired label", () -> "Usage expired".equals(text(rig.row(mac).findViewById(R.id.textViewHelpText))));
        // The spent lock advertises again, and after three seconds the app still must not have
        // connected to it.
        rig.world.advertise(lock);
        rig.idle(3000);
        assertFalse(lock.connected());
        JsonObject saved = rig.serverLock(mac);
        assertEquals(code, saved.get("shareCode").getAsString());
        assertEquals("user", saved.get("user_type").getAsString());
    }

    @Test
    public void sharedLocksTakeTheirStateFromUsageAndValidity() throws Exception {
        LockRig rig = rig("");
        SimpleDateFormat format = new SimpleDateFormat(MainActivity.DATE_FORMAT, Locale.getDefault());
        // Builds dates in the app's own format: two days ago, yesterday, tomorrow and the day
        // after.
        long now = System.currentTimeMillis(), day = 86_400_000L;
        String past = format.format(now - 2 * day), yesterday = format.format(now - day),
                tomorrow = format.format(now + day), later = format.format(now + 2 * day);
        // Six shared locks cover the cases. 2 of 2 uses spent gives Expired. A window that ended
        // yesterday gives Time Expired. 65535 uses, with or without a current window, gives
        // Unlimited. 1 of 3 uses gives Active. A window that starts tomorrow gives a "Time Starts
        // At" state.
        sharedLock(rig, "C0:FF:EE:00:07:13", 2, 2, null, null);
        sharedLock(rig, "C0:FF:EE:00:07:16", 3, 0, past, yesterday);
        sharedLock(rig, "C0:FF:EE:00:07:11", 65535, 0, null, null);
        sharedLock(rig, "C0:FF:EE:00:07:12", 3, 1, null, null);
        sharedLock(rig, "C0:FF:EE:00:07:14", 65535, 0, yesterday, tomorrow);
        sharedLock(rig, "C0:FF:EE:00:07:15", 3, 0, tomorrow, later);
        rig.refresh();
        // Waits for the last seeded lock to have a state, then checks all six together.
        rig.until("the shared locks", () -> rig.lock("C0:FF:EE:00:07:15") != null
                && !rig.lock("C0:FF:EE:00:07:15").getState().isEmpty());
        assertEquals("Unlimited", rig.lock("C0:FF:EE:00:07:11").getState());
        assertEquals("Active", rig.lock("C0:FF:EE:00:07:12").getState());
        assertEquals("Expired", rig.lock("C0:FF:EE:00:07:13").getState());
        assertEquals("Unlimited", rig.lock("C0:FF:EE:00:07:14").getState());
        assertTrue(rig.lock("C0:FF:EE:00:07:15").getState().startsWith("Time Starts At: "));
        assertEquals("Time Expired", rig.lock("C0:FF:EE:00:07:16").getState());
        assertEquals("Usage expired", text(rig.row("C0:FF:EE:00:07:13").findViewById(R.id.textViewHelpText)));
        assertEquals("Time Expired", text(rig.row("C0:FF:EE:00:07:16").findViewById(R.id.textViewHelpText)));
    }

    @Test
    public void theTemporaryCodeIsRfc6238WithFiveMinuteSteps() {
        byte[] seed = "12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII);
        // RFC 6238 SHA-256 vectors; their 30 s steps become 300 s steps here.
        assertEquals("46119246", new TempOtp(590, seed).generateOtp());
        assertEquals("46119246", new TempOtp(300, seed).generateOtp());
        assertEquals("68084774", new TempOtp(1111111109L * 10, seed).generateOtp());
        assertEquals("91819424", new TempOtp(1234567890L * 10, seed).generateOtp());
    }

    /**
     * Seeds an admin lock with the TOTP key straight on the backend, then refreshes and waits
     * until the list holds it.
     */
    private static void adminLock(LockRig rig, String mac) throws Exception {
        JsonObject lock = new JsonObject();
        lock.addProperty("action", "add");
        lock.addProperty("user_id", rig.user.getId());
        lock.addProperty("device", mac);
        lock.addProperty("deviceName", "Gate");
        lock.addProperty("user_type", "admin");
        lock.addProperty("totpKey", TOTP_KEY);
        lock.addProperty("isDisplaying", true);
        Screens.post("addDevice", lock);
        rig.refresh();
        rig.until("the lock on the list", () -> rig.lock(mac) != null);
    }

    /**
     * The name uses the last two characters of the address, so "C0:FF:EE:00:07:13" becomes "Shared
     * 13". Dates are sent only when a start is given, and the caller refreshes once after seeding
     * them all.
     */
    private static void sharedLock(LockRig rig, String mac, int usage, int used, String start, String end) throws Exception {
        JsonObject lock = new JsonObject();
        lock.addProperty("action", "add");
        lock.addProperty("user_id", rig.user.getId());
        lock.addProperty("device", mac);
        lock.addProperty("deviceName", "Shared " + mac.substring(15));
        lock.addProperty("user_type", "user");
        lock.addProperty("usage", usage);
        lock.addProperty("usedCount", used);
        lock.addProperty("isDisplaying", true);
        lock.addProperty("isExpiryEnable", start != null);
        if (start != null) {
            lock.addProperty("startDate", start);
            lock.addProperty("expiryDate", end);
        }
        Screens.post("addDevice", lock);
    }

    /** A share of the lock made on the backend as the app makes it; returns its code. */
    private static String share(LockRig rig, String mac, String user, int usage, boolean expirable) throws Exception {
        JsonObject share = new JsonObject();
        String code = "CODE" + user + mac.substring(15);
        share.addProperty("user_id", rig.user.getId());
        share.addProperty("device", mac);
        share.addProperty("shareCode", code);
        share.addProperty("usage", usage);
        share.addProperty("userName", user);
        share.addProperty("isExpirable", expirable);
        share.addProperty("start_date", "2030-05-01T10:00:00+0000");
        share.addProperty("end_date", "2030-05-03T10:00:00+0000");
        assertEquals(1, Screens.post("shareDevice", share).get("status").getAsInt());
        return code;
    }

    private static JsonArray shares(LockRig rig, String mac) throws Exception {
        JsonObject query = new JsonObject();
        // Sends user_id as a string.
        query.addProperty("user_id", String.valueOf(rig.user.getId()));
        query.addProperty("device", mac);
        return Screens.post("getSharedDevices", query).getAsJsonArray("data");
    }

    /** A permanent code already in the lock and on the backend. */
    private static void code(FakeLock lock, int slot, String user, String code) throws Exception {
        lock.codes.put(slot, code);
        JsonObject body = new JsonObject();
        body.addProperty("device", lock.mac);
        body.addProperty("secretCode", code);
        body.addProperty("shared_name", user);
        body.addProperty("index", slot);
        Screens.post("updateAccessCode", body);
    }

    /**
     * Returns null when the backend lists no code at that slot, which the delete test relies on.
     */
    private static JsonObject serverCode(String mac, int slot) throws Exception {
        JsonObject query = new JsonObject();
        query.addProperty("device", mac);
        for (com.google.gson.JsonElement code : Screens.post("listAccessCode", query).getAsJsonArray("data"))
            if (code.getAsJsonObject().get("index").getAsInt() == slot)
                return code.getAsJsonObject();
        return null;
    }

    /** The link opened on the phone: the launcher takes it. */
    private static void openLink(String link) {
        // Starts the splash screen with a VIEW intent for the link. The last path segment must be
        // stored as the pending shared-device key.
        SplashActivity splash = Screens.start(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(link.substring(link.lastIndexOf('/') + 1), DBSource.getInstance(splash).getSharedDeviceKey());
    }

    private static void openAccess(LockRig rig, String mac) {
        // Opens the Access page by clicking the first layout in the lock's row.
        rig.row(mac).findViewById(R.id.layout1).performClick();
        rig.until("the access page", () -> rig.main.currentFragment instanceof AccessFragment
                && rig.main.currentFragment.getView() != null);
    }

    /**
     * Clicks the control, then waits until the top fragment is of the given page class and has its
     * view.
     */
    private static void open(LockRig rig, int id, Class<?> page) {
        rig.click(id);
        rig.until(page.getSimpleName(), () -> page.isInstance(rig.main.currentFragment)
                && rig.main.currentFragment.getView() != null);
    }

    /** The text the app handed to the share chooser. */
    private static String sharedText(LockRig rig) {
        Intent[] chooser = new Intent[1];
        // Drains every started intent and keeps the last chooser, skipping any other intents
        // started on the way.
        rig.until("the share chooser", () -> {
            Intent next;
            while ((next = shadowOf(rig.main).getNextStartedActivity()) != null)
                if (Intent.ACTION_CHOOSER.equals(next.getAction()))
                    chooser[0] = next;
            return chooser[0] != null;
        });
        // The chooser wraps the real send intent, which is aimed at the registered mail package
        // and carries the text.
        Intent target = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.mail", target.getPackage());
        return target.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Reads only the rows the RecyclerView has attached as children, in screen order.
     */
    private static List<String> rowTexts(LockRig rig, int id) {
        RecyclerView list = rig.view(R.id.receyler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(text(list.getChildAt(i).findViewById(id)));
        return texts;
    }

    /** The user drags the row to the left, which uncovers its delete button, taps it and confirms. */
    private static void swipeAndDelete(LockRig rig, int row) {
        // Lets the list settle before its first row is measured and touched.
        rig.idle(200);
        View item = ((RecyclerView) rig.view(R.id.receyler_view)).getChildAt(row);
        float y = item.getHeight() / 2f, right = item.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        // Touches down near the right edge, moves 60 pixels left, then drags to x=5 and lifts, all
        // in one gesture.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, right}, {MotionEvent.ACTION_MOVE, right - 60},
                {MotionEvent.ACTION_MOVE, 5}, {MotionEvent.ACTION_UP, 5}})
            item.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0));
        rig.idle(500);
        View delete = item.findViewById(R.id.delete_layout);
        // After the swipe animation, the row's front layer must be shifted left by the delete
        // button's width, within one pixel.
        assertEquals(-delete.getWidth(), ((android.view.ViewGroup) item).getChildAt(1).getTranslationX(), 1);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rig.confirm();
    }

    /** The date dialog, then the time dialog, as the user fills them. */
    private static void pickDateTime(LockRig rig, int id, Calendar when) {
        rig.click(id);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the date and confirms, which opens the time dialog. That dialog is then read as the
        // latest one and filled the same way.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickNumber(int value) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        // Returns null when the latest dialog is not an AlertDialog, is not showing or has no
        // message. This lets until() poll it without failing.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getMessage() != null
                ? shadowOf((AlertDialog) dialog).getMessage().toString() : null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
