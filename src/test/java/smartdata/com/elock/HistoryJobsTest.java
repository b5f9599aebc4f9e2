/*
 * Robolectric tests that drive the app's main screen through a LockRig, with Bluetooth replaced by
 * ShadowLockGatt and a local backend that startBackend starts once for the class and stopBackend
 * stops afterwards. They cover hiding and showing locks in the displayed-locks chooser, history
 * that merges server records with ones saved offline, the date and name comparators, how the
 * history adapter filters and binds rows, key fob renaming and deletion, and how fobs are read
 * from the bits of a lock's reply. Each test signs in its own account, named after the running
 * method, so tests sharing the one backend never see each other's locks.
 */
package smartdata.com.elock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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

import backend.Server;
import smartdata.com.elock.adapter.LockHistoryAdapter;
import smartdata.com.elock.dataObject.LockHistory;
import smartdata.com.elock.db.DBSource;
import smartdata.com.elock.fragment.DisplayLockFragment;
import smartdata.com.elock.fragment.KeyFobSettingPage;
import smartdata.com.elock.fragment.LockHistoryFragment;
import smartdata.com.elock.fragment.LockListFragment;
import smartdata.com.elock.lockstub.FakeLock;
import smartdata.com.elock.lockstub.ShadowLockGatt;

/** Lock history, key fobs and the displayed-locks chooser, run from the lock list against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLockGatt.class)
public class HistoryJobsTest {
    /**
     * rig() gives MAC to the first lock and MAC2 to every later one, so only the first two locks
     * it adds have distinct addresses.
     */
    private static final String MAC = "C0:FF:EE:00:00:01", MAC2 = "C0:FF:EE:00:00:02";
    /**
     * Shared by every test in the class and read through Screens.post and rig.serverLock for as
     * long as the class runs.
     */
    private static Server server;
    /**
     * Supplies the running method's name, which becomes the account email so each test gets a
     * separate user.
     */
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

    /** A signed-in user on the lock list, with admin locks of the given names saved on the backend. */
    private LockRig rig(String... locks) throws Exception {
        LockRig rig = new LockRig(name.getMethodName() + "@example.com");
        for (int i = 0; i < locks.length; i++) {
            JsonObject lock = new JsonObject();
            lock.addProperty("action", "add");
            lock.addProperty("user_id", rig.user.getId());
            // A third name would reuse MAC2, so callers pass at most two names.
            lock.addProperty("device", i == 0 ? MAC : MAC2);
            lock.addProperty("deviceName", locks[i]);
            lock.addProperty("user_type", "admin");
            // Every lock starts out visible, so the list shows all of them until the chooser hides
            // one.
            lock.addProperty("isDisplaying", true);
            Screens.post("addDevice", lock);
        }
        // The records were posted straight to the backend, so the app only lists them after a
        // refresh; the wait then checks that the row count equals the number of names.
        rig.refresh();
        rig.until("the locks listed", () -> names(rig).size() == locks.length);
        return rig;
    }

    @Test
    public void theChooserHidesALockAndShowsItAgain() throws Exception {
        LockRig rig = rig("Gate", "Shed");
        chooseShed(rig);
        // Ticking Shed's box clears isDisplaying on the server record instead of only hiding the
        // row on the device.
        rig.until("Shed hidden on the server", () -> !rig.serverLock(MAC2).get("isDisplaying").getAsBoolean());
        rig.click(R.id.cancel_tv);
        rig.until("the list without Shed", () -> names(rig).equals(Arrays.asList("Gate")));
        // Reloading from the server and idling for a second shows that the hidden state comes back
        // from the backend and the list does not revert to showing Shed.
        rig.refresh();
        rig.idle(1000);
        assertEquals(Arrays.asList("Gate"), names(rig));
        // A second tick on the same box sets the flag back, so the box toggles rather than only
        // hiding.
        chooseShed(rig);
        rig.until("Shed shown on the server", () -> rig.serverLock(MAC2).get("isDisplaying").getAsBoolean());
        rig.click(R.id.cancel_tv);
        rig.until("Shed back on the list", () -> names(rig).equals(Arrays.asList("Gate", "Shed")));
    }

    /** Opens the chooser from the drawer and ticks Shed's box. */
    private void chooseShed(LockRig rig) {
        ((NavigationView) rig.main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.display_locks, 0);
        // Both conditions are needed because the fragment can be current before its rows are laid
        // out.
        rig.until("the chooser", () -> on(rig, DisplayLockFragment.class)
                && rows(rig.view(R.id.lock_list)).size() == 2);
        // Index 1 depends on the chooser listing the locks in the order they were added, which the
        // next assertion checks.
        View shed = rows(rig.view(R.id.lock_list)).get(1);
        assertEquals("Shed", ((TextView) shed.findViewById(R.id.name_tv)).getText().toString());
        shed.findViewById(R.id.checkbox).performClick();
        // Waiting until isApiRunning turns false means the request has finished, so callers can
        // read the server record safely.
        rig.until("the update sent", () -> !((DisplayLockFragment) rig.main.currentFragment).isApiRunning());
    }

    @Test
    public void historyIsFetchedListedSortedMappedAndUnsentEventsAreSent() throws Exception {
        LockRig rig = rig("Gate");
        JsonObject upload = new JsonObject();
        upload.addProperty("user_id", String.valueOf(rig.user.getId()));
        upload.addProperty("mac_address", MAC);
        // Five server records, three with coordinates; dates put two spaces between the day and
        // the time.
        JsonArray records = new JsonArray();
        records.add(event("2024-03-01  09:00:00", R.string.open_with_code, "Bob", "52.52", "13.4"));
        records.add(event("2024-03-01  09:10:00", R.string.lock_close_shackle, "Bob", "52.52", "13.4"));
        records.add(event("2024-03-01  10:00:00", R.string.wrong_secret_code, "User", "", ""));
        records.add(event("2024-03-02  08:00:00", R.string.lock_open, "Admin", "48.85", "2.35"));
        records.add(event("2024-03-02  10:00:00", R.string.open_with_code, "Bob", "", ""));
        upload.add("records", records);
        Screens.post("updateHistory", upload);
        // A sixth event exists only in the local database, so the list should show 6 rows and the
        // server should later hold 6 as well.
        offlineEvent(rig.main, "2024-03-02  09:00:00", R.string.lock_close_shackle, "Admin");

        // Tapping layout2 on the lock row opens the history; running the pending transactions
        // creates its views so the next clicks find them.
        rig.row(MAC).findViewById(R.id.layout2).performClick();
        rig.main.getSupportFragmentManager().executePendingTransactions();
        // Switching to the map before it is ready must not fail, and tapping the list icon still
        // brings back the list.
        rig.view(R.id.img_map).performClick(); // before the map is ready
        rig.view(R.id.list_img).performClick();
        rig.until("the history listed", () -> on(rig, LockHistoryFragment.class) && shown(rig).size() == 6);
        // The default order is newest first, and the offline 09:00 event sits between the two
        // server events of 2024-03-02.
        assertEquals(Arrays.asList("Open Bob 2024-03-02  10:00:00 lock_code", "Close Admin 2024-03-02  09:00:00 lock_lock_red",
                "Open Admin 2024-03-02  08:00:00 lock_unlock_green", "Bad Code User 2024-03-01  10:00:00 lock_bad_code",
                "Close Bob 2024-03-01  09:10:00 lock_lock_red", "Open Bob 2024-03-01  09:00:00 lock_code"), shown(rig));
        JsonObject query = new JsonObject();
        query.addProperty("mac_address", MAC);
        // The backend now returns 6 records, so the offline event was uploaded while the history
        // was shown.
        assertEquals(6, Screens.post("getHistory", query).getAsJsonObject("data").getAsJsonArray("records").size());

        rig.click(R.id.img_map);
        // In these tests the map fragment's view is a TextView, and each marker is written as a ●
        // followed by its coordinates.
        String map = map(rig);
        // Three records have a latitude, giving 3 markers that share only two distinct points.
        assertEquals(3, map.split("\u25CF").length - 1);
        assertTrue(map, map.contains("(48.85, 2.35)") && map.contains("(52.52, 13.4)"));
        rig.click(R.id.list_img);
        // Row 2 in newest-first order is Admin's 08:00 open at (48.85, 2.35); tapping it shows the
        // map with only that marker and its info open.
        rows(rig.view(R.id.receylerView)).get(2).findViewById(R.id.outer_container).performClick();
        assertEquals(View.VISIBLE, rig.view(R.id.map_container).getVisibility());
        assertTrue(map(rig), map(rig).endsWith("\u25CF  (48.85, 2.35) (info shown)") && map(rig).split("\u25CF").length == 2);

        rig.click(R.id.list_img);
        // After the tap the button's label reads sort_by_date, so the label names the order a
        // further tap switches back to.
        rig.click(R.id.sort_tv);
        assertEquals(rig.main.getString(R.string.sort_by_date), ((TextView) rig.view(R.id.sort_tv)).getText().toString());
        // In name order the list shows five rows where the date order showed six.
        assertEquals(Arrays.asList("Bad Code User 2024-03-01  10:00:00 lock_bad_code", "Close Admin 2024-03-02  09:00:00 lock_lock_red",
                "Open Admin 2024-03-02  08:00:00 lock_unlock_green", "Close Bob 2024-03-01  09:10:00 lock_lock_red",
                "Open Bob 2024-03-02  10:00:00 lock_code"), shown(rig));
        // Switching back to date order brings back all six rows with the newest event first.
        rig.click(R.id.sort_tv);
        assertEquals(6, shown(rig).size());
        assertEquals("Open Bob 2024-03-02  10:00:00 lock_code", shown(rig).get(0));
    }

    private static String map(LockRig rig) {
        // Reads whatever the map child fragment has rendered, which is the marker text described
        // above.
        return ((TextView) rig.main.currentFragment.getChildFragmentManager().findFragmentById(R.id.map).getView())
                .getText().toString();
    }

    private static JsonObject event(String date, int event, String user, String latitude, String longitude) {
        JsonObject record = new JsonObject();
        record.addProperty("date", date);
        // The label comes from the app's own string resources, so it matches the labels the app
        // writes for its own events.
        record.addProperty("event", RuntimeEnvironment.getApplication().getString(event));
        record.addProperty("user_type", user);
        record.addProperty("latitude", latitude);
        // The key is spelled exactly as the backend field is named.
        record.addProperty("longtitude", longitude);
        return record;
    }

    /** An event the app stored while the phone had no network, so not yet uploaded. */
    private static void offlineEvent(Context context, String date, int event, String user) {
        // The current network is kept so that it can be restored after the save.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, saveLockHistory keeps the record locally as not yet uploaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        LockHistory record = new LockHistory();
        record.setDate(date);
        record.setEvent(context.getString(event));
        record.setUser_type(user);
        DBSource.getInstance(context).saveLockHistory(MAC, record);
        // Restoring the network lets the app reach the backend again when the history opens later.
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /** The history rows (all, bound as the list binds them): label, user, date and icon. */
    private static List<String> shown(LockRig rig) {
        List<String> list = new ArrayList<>();
        RecyclerView rows = rig.view(R.id.receylerView);
        RecyclerView.Adapter adapter = rows.getAdapter();
        // Binding every adapter position into a fresh holder covers rows the RecyclerView has not
        // laid out, unlike reading its child views.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            String event = ((TextView) row.findViewById(R.id.event)).getText().toString();
            // The icon is identified by the resource the drawable came from, then turned into its
            // entry name, such as lock_code.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.lock_image)).getDrawable()).getCreatedFromResId();
            // The event view holds the label, two spaces and the date; replaceFirst puts the user
            // into that first gap, so "Open  2024-03-02  10:00:00" becomes "Open Bob 2024-03-02
            // 10:00:00".
            list.add(event.replaceFirst("  ", " " + ((TextView) row.findViewById(R.id.userName)).getText() + " ")
                    + " " + rig.main.getResources().getResourceEntryName(icon));
        }
        return list;
    }

    @Test
    public void historyOrdersByDateNewestFirstAndByNameIgnoringCase() {
        List<LockHistory> list = new ArrayList<>();
        for (String[] r : new String[][]{{"2024-03-01  09:00:00", "bob"}, {"2024-03-02  08:00:00", "Admin"},
                {"2024-02-28  23:59:59", "Carl"}, {"", "ann"}}) {
            LockHistory h = new LockHistory();
            h.setDate(r[0]);
            h.setUser_type(r[1]);
            list.add(h);
        }
        list.sort(new LockHistory.StringDateComparator());
        // Dates sort newest first and the empty date goes last.
        assertEquals("Admin bob Carl ann", list.stream().map(LockHistory::getUser_type).collect(Collectors.joining(" ")));
        list.sort(new LockHistory.NameComparator());
        // Names sort ignoring case, so "ann" comes before "bob" and "Carl".
        assertEquals("Admin ann bob Carl", list.stream().map(LockHistory::getUser_type).collect(Collectors.joining(" ")));
    }

    @Test
    public void historyRowsDropAnOpenFollowedByTheSameUserAndOnlyRowsWithALocationOpenTheMap() {
        Context app = RuntimeEnvironment.getApplication();
        List<LockHistory> list = new ArrayList<>();
        for (String[] r : new String[][]{{"Ann", "Lock Open", ""}, {"Ann", "Lock Open", ""}, {"Ann", "Lock Close", ""},
                {"Bob", "Lock Open", "52.52"}}) {
            LockHistory h = new LockHistory();
            h.setUser_type(r[0]);
            h.setEvent(r[1]);
            h.setLatitude(r[2]);
            h.setLongtitude(r[2]);
            h.setDate("2024-03-01  09:00:00");
            list.add(h);
        }
        List<Integer> mapped = new ArrayList<>();
        // The callback records any position whose row opens the map.
        RecyclerView.Adapter adapter = new LockHistoryAdapter(app, list, (position, single) -> mapped.add(position));
        // This assertion reads the list passed in, so constructing the adapter edits that list in
        // place: both of Ann's opens are dropped because Ann's next record follows them.
        assertEquals("Ann Lock Close, Bob Lock Open", list.stream().map(h -> h.getUser_type() + " " + h.getEvent())
                .collect(Collectors.joining(", ")));
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, 1);
        // Rebinding the holder that showed Bob's located record to Ann's record checks that the
        // map click from the first bind does not survive the reuse.
        adapter.bindViewHolder(holder, 0); // the same row, recycled for a record without a location
        holder.itemView.findViewById(R.id.outer_container).performClick();
        assertTrue(mapped.isEmpty());
    }

    @Test
    public void keyFobsAreListedRenamedDeletedOneByOneAndAllAtOnce() throws Exception {
        LockRig rig = new LockRig(name.getMethodName() + "@example.com");
        // The lock must exist in the fake radio, so this test adds it through the rig rather than
        // posting it straight to the backend.
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 0);
        // Index i stands for fob i+1, so fobs 1, 3 and 5 are present.
        lock.fobs[0] = lock.fobs[2] = lock.fobs[4] = true;
        rig.connect(lock);
        rig.until("the lock's fobs read", () -> rig.lock(MAC).getKeyFob().size() == 3);
        rig.openSettings(MAC);
        rig.click(R.id.fob_rl);
        // Fobs that have no name yet are listed as FOB plus their number, and the server stores
        // each one as fobId:name.
        rig.until("the fobs listed and saved", () -> on(rig, KeyFobSettingPage.class)
                && fobRows(rig).equals(Arrays.asList("FOB1", "FOB3", "FOB5")) && serverFobs(rig).equals("fob1:FOB1 fob3:FOB3 fob5:FOB5"));

        rows(rig.view(R.id.receyler_view)).get(0).findViewById(R.id.edit_ll).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        EditText name = popup.findViewById(R.id.name_et);
        // A name of blanks is rejected with a toast and the popup stays open.
        name.setText("  ");
        popup.findViewById(R.id.save_tv).performClick();
        assertTrue(popup.isShowing());
        assertEquals(rig.main.getString(R.string.error_fill_name), ShadowToast.getTextOfLatestToast());
        name.setText("Front 50+50%");
        popup.findViewById(R.id.save_tv).performClick();
        assertFalse(popup.isShowing());
        // The server keeps the name in URL form encoding: the space becomes +, + becomes %2B and %
        // becomes %25, while the list shows it decoded.
        rig.until("the new name saved", () -> serverFobs(rig).equals("fob1:Front+50%2B50%25 fob3:FOB3 fob5:FOB5")
                && fobRows(rig).equals(Arrays.asList("Front 50+50%", "FOB3", "FOB5")));

        // Row 1 is FOB3; deleting it clears that fob's flag in the lock and leaves the other fobs
        // in place.
        rows(rig.view(R.id.receyler_view)).get(1).findViewById(R.id.delete_layout).performClick();
        rig.confirm();
        rig.until("fob3 deleted", () -> serverFobs(rig).equals("fob1:Front+50%2B50%25 fob5:FOB5")
                && fobRows(rig).equals(Arrays.asList("Front 50+50%", "FOB5")));
        assertFalse(lock.fobs[2]);
        assertTrue(lock.fobs[0] && lock.fobs[4]);

        rig.click(R.id.delete_all_tv);
        rig.confirm();
        // Once no fobs remain, label_tv becomes visible on the page.
        rig.until("all fobs deleted", () -> serverFobs(rig).isEmpty()
                && rig.view(R.id.label_tv).getVisibility() == View.VISIBLE);
        assertFalse(lock.fobs[0] || lock.fobs[4]);
    }

    private static List<String> fobRows(LockRig rig) {
        List<String> names = new ArrayList<>();
        for (View row : rows(rig.view(R.id.receyler_view)))
            names.add(((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        return names;
    }

    private static String serverFobs(LockRig rig) throws Exception {
        List<String> fobs = new ArrayList<>();
        // Reads the KeyFob array of the saved lock record.
        for (JsonElement fob : rig.serverLock(MAC).getAsJsonArray("KeyFob"))
            fobs.add(fob.getAsJsonObject().get("fobId").getAsString() + ":" + fob.getAsJsonObject().get("name").getAsString());
        return String.join(" ", fobs);
    }

    @Test
    public void keyFobsAreReadFromTheBitsOfTheLocksReplies() throws Exception {
        LockRig rig = rig("Gate");
        // Fobs are read from the last two bytes, most significant bit first: 0xA0 sets bits 7 and
        // 5 (fob1 and fob3), and bit 6 of 0x40 is fob 8+2, so fob10.
        rig.main.onDataAvailable(new byte[]{1, 0, 1, 90, (byte) 0xA0, 0x40}, MAC);
        assertEquals("fob1 fob3 fob10", fobs(rig));
        // The rename is made in memory only, to see whether the next reply keeps it.
        rig.lock(MAC).getKeyFob().get(0).name = "Front";
        // 0x81 gives fob1 and fob8 and 0x80 gives fob9; fob1 appears in both replies, so it keeps
        // the name Front.
        rig.main.onDataAvailable(new byte[]{1, 0, 1, 90, (byte) 0x81, (byte) 0x80}, MAC);
        assertEquals("fob1 fob8 fob9", fobs(rig));
        assertEquals("Front", rig.lock(MAC).getKeyFob().get(0).name);
        // A reply whose first byte is 0 leaves the fob list unchanged.
        rig.main.onDataAvailable(new byte[]{0, 0, 1, 90, 0, 0}, MAC);
        assertEquals("fob1 fob8 fob9", fobs(rig));
        // A reply with a first byte of 1 and no bits set empties the list.
        rig.main.onDataAvailable(new byte[]{1, 0, 1, 90, 0, 0}, MAC);
        assertEquals("", fobs(rig));
    }

    private static String fobs(LockRig rig) {
        return rig.lock(MAC).getKeyFob().stream().map(fob -> fob.fobId).collect(Collectors.joining(" "));
    }

    private static List<String> names(LockRig rig) {
        List<String> names = new ArrayList<>();
        // The result stays empty while any other page is showing, so waits on it keep polling
        // until the lock list is back.
        if (on(rig, LockListFragment.class))
            for (View row : rows(rig.view(R.id.receylerView)))
                names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        return names;
    }

    private static boolean on(LockRig rig, Class<?> page) {
        // A non-null view means the page has been created, not just made current.
        return page.isInstance(rig.main.currentFragment) && rig.main.currentFragment.getView() != null;
    }

    /**
     * Only rows the RecyclerView has laid out are returned, which is every row for the short lists
     * used here.
     */
    private static List<View> rows(ViewGroup list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }
}
