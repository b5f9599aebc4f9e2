/*
 * Shows the access history of one lock, chosen by the lockIndex and device_address arguments,
 * either as a list or as markers on a map. Once the activity exists, stored records not yet
 * flagged as saved to the server are uploaded first. After that upload, or when there is nothing
 * to upload, the history is fetched through GetHistoryPresenter, which reports back to
 * onSuccessRedirection or onFailureRedirection; with no connection it is read from the local
 * database instead. A successful fetch is flagged as saved, sorted by date, written to the
 * database and shown through a fresh adapter. The adapter calls notifyTheStatus to place markers,
 * and a connected lock is sent to sleep after a delay.
 */
package smartdata.com.elock.fragment;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.R;
import smartdata.com.elock.adapter.LockHistoryAdapter;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.GetHistoryResponse;
import smartdata.com.elock.dataObject.LockHistory;
import smartdata.com.elock.dataObject.UploadHistoryRequest;
import smartdata.com.elock.db.DBSource;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.DisplayMarkerOnMap;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.GetHistoryPresenter;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

/**
 * Acts as the ServiceRedirection for the history request and as the DisplayMarkerOnMap given to
 * the adapter, so server replies and list taps both come back to this instance.
 */
public class LockHistoryFragment extends AppFragment implements OnMapReadyCallback, ServiceRedirection, DisplayMarkerOnMap {

    private Context context;
    private DisplayMarkerOnMap displayMarkerOnMapInterface;
    private ImageView MapImg, listImg;
    private LinearLayout MapContainer, MainContainer;
    private LinearLayout imgBack;
    private RecyclerView recyclerView;
    private RelativeLayout progressBar;
    private TextView noRecordTv;
    private TextView sortTv;


    private LockHistoryAdapter lockHistoryAdapter;
    private GoogleMap mMap;
    /**
     * Selects which view setVisibility shows: true for the map, false for the list.
     */
    private boolean isMap = false;
    /**
     * Backs the adapter. The offline path and the sort by date replace it with the list read from
     * the database, while the server path refills it in place.
     */
    private ArrayList<LockHistory> historyList = new ArrayList<>();
    private ArrayList<LockHistory> historyTempArray = new ArrayList<>();
    /**
     * Holds "d" while the list is in date order and "n" after the sort button has switched to
     * grouping by event; the button label always names the other choice.
     */
    private String sortType = "d";
    /**
     * Stays -1 until bindData reads lockIndex from the arguments, so any getLock call made before
     * then would receive -1.
     */
    private int lockIndex = -1;
    /**
     * Maps each record date to the last index where setDataMapValues saw it; addCloseEvents reads
     * it back to find the preceding date.
     */
    private HashMap<String, Integer> dataMap = new HashMap<String, Integer>();
    /**
     * Close events taken out of historyList by setDataMapValues, kept here for addCloseEvents to
     * reinsert.
     */
    private ArrayList<LockHistory> closeEvents = new ArrayList<LockHistory>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_history_locks, container, false);
        initViews(view);
        setViewListeners();
        // bindData has to run before the connection check below, because that check looks up the
        // lock by lockIndex.
        bindData();

        if (getLock(context, lockIndex).getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED) {
            sleepLockIfConnected();
        }

        return view;
    }

    /**
     * The callers check the connection state; the delayed run itself sends the sleep command after
     * 5000 ms without checking again. new Handler() binds to the calling thread's looper, so this
     * has to be called on a looper thread.
     */
    private void sleepLockIfConnected() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sleepLock();
            }
        }, 5000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map is requested before the history is loaded, but it arrives asynchronously through
        // onMapReady, so mMap can still be null when markers are asked for.
        setUpMapIfNeeded();
        updateUnsavedHistoryToServer();
    }

    /**
     * Reads the stored records for the device_address argument and uploads only those whose
     * isSavedToServer is false. With no stored records, or none unsaved, it goes straight to
     * getLockHistory.
     */
    private void updateUnsavedHistoryToServer() {
        Bundle bundle=getArguments();
        String macAddress = bundle.getString("device_address");

        ArrayList<LockHistory> lockHistory = DBSource.getInstance(context).getLockHistory(macAddress);

        ArrayList<LockHistory> lockUnsavedHistoryRecords = new ArrayList<>();

        if (lockHistory != null && lockHistory.size() > 0) {
            for (int i = 0; i < lockHistory.size(); i++) {
                if (!lockHistory.get(i).isSavedToServer) {
                    lockUnsavedHistoryRecords.add(lockHistory.get(i));
                }
            }
        }

        if (lockUnsavedHistoryRecords.size() > 0) {
            UploadHistoryRequest requestObject = new UploadHistoryRequest();
            requestObject.user_id = String.valueOf(Utility.getUserId(context));
            requestObject.mac_address = macAddress;
            requestObject.records = lockUnsavedHistoryRecords;

            updateHistoryToServer(requestObject);
        } else {
            getLockHistory();
        }

    }

    /**
     * Offline, the upload is skipped and the history is still loaded, so the screen is filled on
     * both paths; the unsent records keep their unsaved flag in the database.
     */
    private void updateHistoryToServer(UploadHistoryRequest requestObject) {

        CommunicationManager communicationManager = CommunicationManager.getInstance();

        if (communicationManager.isConnected()) {

            progressBar.setVisibility(View.VISIBLE);
            Utility.getGson().toJson(requestObject);
            Call call = ApiClient.createService(ApiInterface.class).updateHistory(requestObject);
            // The callback ignores statusCode and failureMessage: any reply tagged UPDATE_HISTORY
            // moves on to the fetch, whose success path flags the returned records as saved.
            communicationManager.callWebService((response, requestCode, statusCode, failureMessage) -> {
                        if (requestCode == Constants.TaskID.UPDATE_HISTORY) {
                            getLockHistory();
                        }
                    }
                    , Constants.TaskID.UPDATE_HISTORY
                    , call
            );
        } else {
            getLockHistory();
        }
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.receylerView);
        MapContainer = view.findViewById(R.id.map_container);
        MainContainer = view.findViewById(R.id.main_container);
        MapImg = view.findViewById(R.id.img_map);
        listImg = view.findViewById(R.id.list_img);
        progressBar = view.findViewById(R.id.progress_bar);
        imgBack = view.findViewById(R.id.back_ll);
        noRecordTv = view.findViewById(R.id.no_record_tv);
        sortTv = view.findViewById(R.id.sort_tv);

        View done = view.findViewById(R.id.done);
        done.setVisibility(View.GONE);

        sortTv.setVisibility(View.VISIBLE);
    }

    private void setViewListeners() {
        // Toggles between the two orders. Going back to date order rereads the database rather
        // than resorting, because sortHistoryByName rebuilds historyList from paired and
        // unmatched-event entries only. Switching to grouping first clears dataMap and
        // closeEvents.
        sortTv.setOnClickListener((view) -> {
            if (!sortType.equals("d")) {
                sortType = "d";
                sortTv.setText(getString(R.string.sort_by_name));
                historyList = DBSource.getInstance(context).getLockHistory(getArguments().getString("device_address"));
                Collections.sort(historyList, new LockHistory.StringDateComparator());
                setAdapter();
            } else {
                dataMap.clear();
                closeEvents.clear();
                sortType = "n";
                sortTv.setText(getString(R.string.sort_by_date));
                sortHistoryByName();
                setAdapter();
            }
        });
        imgBack.setOnClickListener((view) -> {
            sleepLock();
            finishFragment(context, this);
            refreshLockListing(context);
        });
        // Shows the map and places a marker for every adapter entry; the position 0 passed here is
        // not used, because isSingle is false.
        MapImg.setOnClickListener((view) -> {
            isMap = true;
            MapContainer.setVisibility(View.VISIBLE);
            setVisibility();
            notifyTheStatus(0, false);
        });

        listImg.setOnClickListener((view) -> {
            isMap = false;
            setVisibility();
        });
    }

    public void sleepLock() {
        sendSleepLock(context, getLock(context, lockIndex));
    }

    /**
     * Puts each stored close event back in front of the first entry that follows its date. It
     * needs dataMap to hold every date in historyList, as filled by setDataMapValues. Example:
     * dataMap holds d0→0, d1→1, d2→2 and closeEvents holds a close at d1; for the entry dated d2,
     * prevIndex is 1, previousDate is d1, and that close event is inserted before it.
     */
    private void addCloseEvents() {
        for (int i = 0; i < historyList.size(); i++) {
            // Unboxing a missing key throws, so setDataMapValues must first have been run on the
            // same list.
            int prevIndex = dataMap.get(historyList.get(i).getDate()) - 1;
            String previousDate = "";
            LockHistory lockHistory = null;

            if (prevIndex >= 0) {
                for (HashMap.Entry<String, Integer> entryTemp : dataMap.entrySet()) {
                    if (entryTemp.getValue() == prevIndex) {
                        previousDate = entryTemp.getKey().toString();
                        break;
                    }
                }

                if (!Utility.isEmpty(previousDate)) {
                    for (int j = 0; j < closeEvents.size(); j++) {
                        // There is no break, so when several close events share the date, the last
                        // one wins.
                        if (closeEvents.get(j).getDate().equals(previousDate)) {
                            lockHistory = closeEvents.get(j);
                        }
                    }
                }

                if (lockHistory != null) {
                    historyList.add(i, lockHistory);
                    // Together with the loop's own increment, this steps past both the inserted
                    // close event and the entry it was put in front of.
                    i += 1;
                }
            }
        }

    }

    /**
     * Runs in two passes. The first records the index of each date, a later duplicate date
     * overwriting the earlier index. The second moves close events (lock_event_close or lock_close
     * labels) into closeEvents, stepping i back after each removal so the next entry is not
     * skipped. The indices in dataMap therefore refer to the list as it was before removal.
     */
    private void setDataMapValues() {
        if (historyList != null && historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                dataMap.put(historyList.get(i).getDate(), i);
            }

            for (int i = 0; i < historyList.size(); i++) {
                if (historyList.get(i).getEvent().equals(getString(R.string.lock_event_close)) || historyList.get(i).getEvent().equals(getString(R.string.lock_close))) {
                    closeEvents.add(historyList.get(i));
                    historyList.remove(i);
                    i--;
                }
            }
        }
    }

    private void bindData() {
        displayMarkerOnMapInterface = this;
        Bundle bundle=getArguments();
        this.lockIndex = bundle.getInt("lockIndex");
    }

    /**
     * A new adapter is built on every call because the offline path and the date sort assign a new
     * list object to historyList, which an existing adapter would not see.
     */
    void setAdapter() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        lockHistoryAdapter = new LockHistoryAdapter(context, historyList, displayMarkerOnMapInterface);
        recyclerView.setAdapter(lockHistoryAdapter);
        MainContainer.setVisibility(View.VISIBLE);
    }

    void setVisibility() {
        if (isMap) {
            MapContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            MapImg.setBackground(getResources().getDrawable(R.drawable.lock_map_blue));
            listImg.setBackground(getResources().getDrawable(R.drawable.lock_list_black));
            MainContainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            MapContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            MapImg.setBackground(getResources().getDrawable(R.drawable.lock_map_black));
            listImg.setBackground(getResources().getDrawable(R.drawable.lock_list_blue));
            MainContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.light_white));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        setUpMap(googleMap);
    }

    void setUpMap(GoogleMap googleMap) {
        mMap = googleMap;
        // Without either location permission, mMap is still stored and can show markers; only the
        // my-location layer and its button stay off.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        UiSettings settings = mMap.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    /**
     * Parses the record's latitude and longitude strings, centres the camera there and adds a blue
     * marker with its info window open.
     */
    void addMarker(LockHistory lockHistory) {
        if (mMap == null) {
            setUpMapIfNeeded();
        }
        LatLng latLng;
        double lat = 0, lng = 0;
        String latitude = lockHistory.getLatitude();
        String longitude = lockHistory.getLongtitude();
        try {
            lat = Double.valueOf(latitude);
            lng = Double.valueOf(longitude);
            if (AppDecisionConfig.log)
                Log.e("Latitude", "" + lat);
            if (AppDecisionConfig.log)
                Log.e("Longitude", "" + lng);
            latLng = new LatLng(lat, lng);
            // The camera jumps to zoom 15 on the point, then an animation zooms to 15 over 2000
            // ms. When markers are added in a loop, the camera ends on the last entry.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
            MarkerOptions markerOptions = new MarkerOptions();
            latLng = new LatLng(lat, lng);
            Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).title("").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            marker.showInfoWindow();
        } catch (Throwable e) {
            if (AppDecisionConfig.log)
                Log.e("Exception", "" + e.getMessage());
        }
    }

    /**
     * With a connection, the presenter's reply arrives in onSuccessRedirection or
     * onFailureRedirection, and the progress bar stays up until then.
     */
    private void getLockHistory() {
        Bundle bundle=getArguments();
        String macAddress = bundle.getString("device_address");
        if (CommunicationManager.getInstance().isConnected()) {
            this.progressBar.setVisibility(View.VISIBLE);
            new GetHistoryPresenter(context, macAddress, this).hitApi();
        } else {
            // Offline, the stored records replace historyList as they come from the database, with
            // no sort applied.
            this.historyList = DBSource.getInstance(context).getLockHistory(macAddress);
            setAdapter();
        }
    }

    @Override
    public void onSuccessRedirection(Response response, int req_code) {
        progressBar.setVisibility(View.GONE);
        GetHistoryResponse getHistoryResponse = (GetHistoryResponse) response.body();
        // Status 1 carries data, 0 means there are no records, and any other status shows the
        // server's message. A null body matches none of the three branches, so only the progress
        // bar is hidden.
        if (getHistoryResponse != null && getHistoryResponse.getStatus() == 1) {
            // setLockHistory does nothing for a null or empty record list, so in that case
            // historyList keeps whatever it held before.
            setLockHistory(getHistoryResponse.getData().getRecords());
            if (!historyList.isEmpty()) {
                try {
                    // Collections.sort can throw IllegalArgumentException when a comparator breaks
                    // its contract. The list is then saved and shown in whatever order it was left
                    // in.
                    Collections.sort(historyList, new LockHistory.StringDateComparator());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Saved under the MAC address returned by the server, with every record already
                // flagged as saved by setLockHistory, so the next upload pass leaves them out.
                saveLockHistory(getHistoryResponse.getData().getMac_address(), historyList);
                setAdapter();
                noRecordTv.setVisibility(View.GONE);
            }
        } else if (getHistoryResponse != null && getHistoryResponse.getStatus() == 0) {
            MainContainer.setVisibility(View.GONE);
            noRecordTv.setVisibility(View.VISIBLE);
        } else if (getHistoryResponse != null) {
            MainContainer.setVisibility(View.GONE);
            Toast.makeText(context, getHistoryResponse.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the list in place, keeping the first entry for each pair of normalized event and
     * date. Matching uses getEvent, so different labels for the same action count as one.
     */
    private void removeDuplicateEntries(ArrayList<LockHistory> list) {
        ArrayList<LockHistory> lockHistories = new ArrayList<>(list);
        list.clear();
        for (LockHistory entry : lockHistories) {
            String filterEventDate = entry.getDate();
            boolean isDuplicate = false;

            for (LockHistory listEntry : list) {
                String listEvent = getEvent(listEntry.getEvent());
                String filterEvent = getEvent(entry.getEvent());
                String listEventDate = listEntry.getDate();

                // The test for an empty date or an empty normalized event sits inside the loop
                // over kept entries, so it only applies once something has been kept; the first
                // entry is always kept.
                if ((listEvent.equals(filterEvent) && listEventDate.equals(filterEventDate))
                        || entry.getDate().isEmpty() || filterEvent.isEmpty()) {
                    isDuplicate = true;
                    break;
                }
            }

            if (!isDuplicate) {
                list.add(entry);
            }
        }
    }

    /**
     * Normalizes raw event labels into display categories so that different labels for the same
     * action compare equal. open_with_code and lock_open become open; lock_event_close,
     * lock_close, lock_close_shackle and auto_close become close; the secret-code and key-fob
     * labels map to their own categories; any other label becomes unknown.
     */
    private String getEvent(String currentEvent) {
        if (currentEvent.equals(context.getString(R.string.open_with_code))) {
            currentEvent = context.getString(R.string.open);
        } else if (currentEvent.equals(context.getString(R.string.lock_open))) {
            currentEvent = context.getString(R.string.open);
        } else if (currentEvent.equals(context.getString(R.string.lock_event_close))) {
            currentEvent = context.getString(R.string.close);
        } else if (currentEvent.equals(context.getString(R.string.lock_close))) {
            currentEvent = context.getString(R.string.close);
        } else if (currentEvent.equals(context.getString(R.string.lock_close_shackle))) {
            currentEvent = context.getString(R.string.close);
        } else if (currentEvent.equals(context.getString(R.string.auto_close))) {
            currentEvent = context.getString(R.string.close);
        } else if (currentEvent.equals(context.getString(R.string.wrong_secret_code))) {
            currentEvent = context.getString(R.string.bad_code);
        } else if (currentEvent.equals(context.getString(R.string.open_with_keyfob))){
            currentEvent = context.getString(R.string.key_fob);
        } else if (currentEvent.equals(context.getString(R.string.bad_key_fob))){
            currentEvent = context.getString(R.string.unknown_key_fob);
        }else {
            currentEvent = context.getString(R.string.unknown);
        }
        return currentEvent;
    }

    /**
     * Expects yyyy-MM-dd, then two spaces, then HH:mm:ss, and reformats it in the default locale's
     * long date and time style. A failed parse returns an empty string, so two unparseable dates
     * compare equal.
     */
    private String getFormattedDate(String inputDate) {
        String formattedDate = "";

        try {
            Date parsedDate;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault());
            parsedDate = sdf.parse(inputDate);

            java.text.DateFormat dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.LONG, DateFormat.LONG);
            formattedDate = dateFormat.format(parsedDate);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Sorts by date, then splits the entries into open, close and other groups, matching labels
     * without regard to case. historyList is rebuilt with the other group first, in date order,
     * followed by close and open entries that are added in pairs by the loop below.
     */
    private void sortHistoryByName() {
        ArrayList<LockHistory> openArray = new ArrayList<>();
        ArrayList<LockHistory> closeArray = new ArrayList<>();
        ArrayList<LockHistory> otherArray = new ArrayList<>();

        Collections.sort(this.historyList, new LockHistory.StringDateComparator());

        for (int i = 0; i < this.historyList.size(); i++) {
            if (this.historyList.get(i).getEvent().equalsIgnoreCase(context.getString(R.string.open)) ||
                    this.historyList.get(i).getEvent().equalsIgnoreCase(context.getString(R.string.open_with_code)) ||
                    this.historyList.get(i).getEvent().equalsIgnoreCase(context.getString(R.string.lock_open))) {
                openArray.add(this.historyList.get(i));
            } else if (this.historyList.get(i).getEvent().equalsIgnoreCase(context.getString(R.string.close)) ||
                    this.historyList.get(i).getEvent().equalsIgnoreCase(context.getString(R.string.lock_close_shackle)) ||
                    this.historyList.get(i).getEvent().equalsIgnoreCase(context.getString(R.string.lock_close))) {
                closeArray.add(this.historyList.get(i));
            } else {
                otherArray.add(this.historyList.get(i));
            }
        }

        this.historyList.clear();

        Collections.sort(otherArray, new LockHistory.StringDateComparator());

        for (int i = 0; i < otherArray.size(); i++) {
            this.historyList.add(otherArray.get(i));
        }

        Collections.sort(openArray, new LockHistory.NameComparator());


        // For each open entry i, every index j whose open entry has the same user type (ignoring
        // case), and for which a close entry exists at j, adds close j and then open i. Open and
        // close entries that never take part in such a pair are not added back.
        for (int i = 0; i < openArray.size(); i++) {
            for (int j = 0; j < openArray.size(); j++) {
                if (openArray.get(i).getUser_type().equalsIgnoreCase(openArray.get(j).getUser_type())) {
                    if (closeArray.size() > j) {
                        if (closeArray.get(j) != null) {
                            this.historyList.add(closeArray.get(j));
                        } else {
                            continue;
                        }

                        this.historyList.add(openArray.get(i));
                        openArray.remove(j);
                        // Open entry j is replaced with a placeholder instead of being removed, so
                        // openArray keeps its size and j still lines up with closeArray. The
                        // placeholder's user type "Dummy User" then matches only other
                        // placeholders, ignoring case.
                        LockHistory lockHistory = new LockHistory();
                        lockHistory.setUser_type("Dummy User");
                        openArray.add(j, lockHistory);
                    }
                }
            }
        }
    }

    /**
     * Refills historyList in place and flags every server record as saved, which is the flag
     * updateUnsavedHistoryToServer uses to skip records.
     */
    private void setLockHistory(ArrayList<LockHistory> arrayList) {
        if (arrayList == null || arrayList.isEmpty()) {
            return;
        }

        historyList.clear();

        for (int i = 0; i < arrayList.size(); i++) {
            LockHistory lockHistory = arrayList.get(i);
            lockHistory.isSavedToServer = true;

            historyList.add(lockHistory);
        }
    }

    /**
     * Removes an entry when its normalized event and formatted date equal those of the entry just
     * before it. Only neighbours are compared, so the list should already be in date order.
     */
    private void filterDuplicateHistory() {
        if (historyList == null || historyList.isEmpty()) {
            return;
        }

        for (int i = 0; i < historyList.size(); i++) {
            String currentEvent = getEvent(historyList.get(i).getEvent());
            String currentDate = getFormattedDate(historyList.get(i).getDate());

            if (i > 0) {

                String previousEvent = getEvent(historyList.get(i - 1).getEvent());
                String previousDate = getFormattedDate(historyList.get(i - 1).getDate());

                if (currentEvent.equals(previousEvent) && currentDate.equals(previousDate)) {
                    historyList.remove(i);
                    // Stepping back keeps i on the entry that slid into the removed slot, so a run
                    // of three or more equal neighbours collapses to one.
                    i = i - 1;
                }

            }
        }
    }

    private void saveLockHistory(String macAddress, List<LockHistory> lockHistories) {
        DBSource.getInstance(context).saveLockHistory(macAddress, lockHistories);
    }

    /**
     * Any failure shows the generic server error instead of errorMsg, and hides the content.
     */
    @Override
    public void onFailureRedirection(int errorCode, String errorMsg) {
        progressBar.setVisibility(View.GONE);
        MainContainer.setVisibility(View.GONE);
        Toast.makeText(context, getString(R.string.server_err), Toast.LENGTH_LONG).show();
    }

    /**
     * Called by the adapter through DisplayMarkerOnMap and by the map button. Existing markers are
     * cleared first, so the map shows either the chosen entry or all entries, never markers left
     * from an earlier call.
     */
    @Override
    public void notifyTheStatus(int position, boolean isSingle) {
        isMap = true;
        setVisibility();
        // The map is null until onMapReady has run.
        if (mMap == null)
            return;
        mMap.clear();
        if (lockHistoryAdapter == null || lockHistoryAdapter.getList() == null) {
            return;
        }
        if (isSingle) {
            addMarker(lockHistoryAdapter.getList().get(position));
        } else {
            for (int i = 0; i < lockHistoryAdapter.getList().size(); i++) {
                addMarker(lockHistoryAdapter.getList().get(i));
            }
        }
    }

    /**
     * Returns the device string of the lock at lockIndex, which is the same value onDeviceConnect
     * compares with a GATT address.
     */
    public String getLockMacAddress() {
        return getLock(context, lockIndex).getDevice();
    }

    /**
     * Switches to the UI thread because the toast and the Handler created in sleepLockIfConnected
     * need a looper thread. Connections of any other lock are ignored.
     */
    public void onDeviceConnect(final BluetoothGatt gatt) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getLock(context, lockIndex).getDevice().equals(gatt.getDevice().getAddress())) {
                    Toast.makeText(context, getString(R.string.lock_connected), Toast.LENGTH_SHORT).show();
                    sleepLockIfConnected();
                }
            }
        });
    }
}
