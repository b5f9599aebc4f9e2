/*
 * Lets the user name and enter a permanent access code, write it to the connected lock, save it on
 * the server and then share it as a text message. Pressing DONE validates the input, picks the
 * lowest free code slot from the lock's access-code list and hands the code to MainActivity with
 * the lock's command set to 48. When onDataAvailable reports a 0 or 1 first byte while that
 * command is still recorded, the code is posted through SharingCodePresenter. A successful reply
 * appends the saved entry to the lock, opens the share message and closes the page. masterCode and
 * newPosInLock carry the values between these asynchronous steps.
 */
package smartdata.com.elock.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.AccessCodeInfo;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.dataObject.SharedPermanentCodeResponse;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.SharingCodePresenter;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

public class SharePermanentCodeFragment extends AppFragment implements View.OnClickListener,
        ServiceRedirection{

    private Context context;
    private LinearLayout backLl;
    private TextView doneTv, sharedCodesTv;
    private EditText nameEt, codeEt;
    /**
     * lockIndex comes from the fragment arguments and selects the lock through getLock;
     * newPosInLock keeps the slot chosen at validation so onDataAvailable can send it to the
     * server.
     */
    private int lockIndex = 0, newPosInLock;
    /**
     * Set when DONE is pressed while the lock is not connected; sharePermanentCode consumes it
     * once to re-run validation.
     */
    private boolean sendUserSecret = false;
    private ProgressBar progressBar;
    /**
     * Upper-cased, trimmed code kept from validation through the lock write, the server save and
     * the share message.
     */
    private String masterCode;
    private SharingCodePresenter sharingCodePresenter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_promo_code, container, false);
        setPageData();
        setViews(view);
        setViewListeners();
        return view;
    }

    private void setPageData() {
        lockIndex = getArguments().getInt("lockIndex");
    }

    private void setViews(View view) {
        backLl = (LinearLayout) view.findViewById(R.id.back_ll);
        doneTv = (TextView) view.findViewById(R.id.done);
        nameEt = (EditText) view.findViewById(R.id.name_et);
        codeEt = (EditText) view.findViewById(R.id.code_et);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        sharedCodesTv = (TextView) view.findViewById(R.id.shared_codes_tv);
        // The length filter caps typing at 12 characters, the same upper bound validateUserInputs
        // checks.
        codeEt.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(12)});
        sharingCodePresenter = new SharingCodePresenter(context, this);
    }

    // Only letters, digits and spaces may be typed into the code field
    private InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // One bad character rejects the whole inserted chunk: returning "" drops it, so pasting
        // "AB-1" inserts nothing, while returning null keeps the input unchanged.
        for (int i = start; i < end; i++) {
            Pattern mPattern = Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 ]*");
            Matcher matcher = mPattern.matcher(String.valueOf(source.charAt(i)));
            if (!matcher.matches())            {
                return "";
            }
        }
        return null;
    };

    private void setViewListeners() {
        backLl.setOnClickListener(this);
        doneTv.setOnClickListener(this);
        sharedCodesTv.setOnClickListener(view -> openPermanentSharedCodePage());
    }

    private void openPermanentSharedCodePage() {
        ((MainActivity) context).openPermanentSharedCodePage(lockIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                finishFragment(getActivity(), this);
                sleepLock();
                break;
            case R.id.done:
                hideKeyboard();
                validateUserInputs();
                break;
        }
    }

    private void hideKeyboard() {
        try{
            Utility.hideKeyboard((Activity) context);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * On success the progress bar stays visible until onDataAvailable or a server reply hides it.
     */
    private void validateUserInputs() {
        String name = nameEt.getText().toString().trim();
        masterCode = codeEt.getText().toString().trim().toUpperCase();
        if (name.length() == 0) {
            nameEt.setError(getString(R.string.enter_user_name));
        } else if (masterCode.length() < 5 || masterCode.length() > 12) {
            codeEt.setError(getString(R.string.master_code_check));
        } else if (getLock(context, lockIndex) != null) {
            if (getLock(context, lockIndex).getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED) {
                progressBar.setVisibility(View.VISIBLE);
                newPosInLock = getEmptyPermanentCodeIndex(getLock(context, lockIndex));
                sendConfigureUserSecret(newPosInLock, masterCode, getLock(context, lockIndex));
            } else {
                // The retry needs sharePermanentCode to be called later; pressing DONE again also
                // retries directly.
                sendUserSecret = true;
                String toast = getString(R.string.power_up_lock).replace("Press DONE", "");
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void sendConfigureUserSecret(int newIndex, String secretCode, LockInfoModelRecent lock) {
        // Records 48 for this lock; onDataAvailable continues only while the lock object for the
        // reply's address still reports command 48.
        setCommandInLock(context, lockIndex, 48);
        ((MainActivity) context).sendConfigureAdminSecret(secretCode, newIndex, lock);
    }

    /**
     * Returns the smallest index from 1 upward that no entry uses, restarting the scan after each
     * hit. For indices [1, 3, 2]: 1 matches, giving 2; 2 matches, giving 3; 3 matches, giving 4; a
     * full pass finds no 4, so 4 is returned. An empty list returns 1, and duplicate indices do
     * not change the result.
     */
    private int getEmptyPermanentCodeIndex(LockInfoModelRecent lock) {
        int index = 1;
        List<AccessCodeInfo> accessCodeInfos = lock.getAccessCode();
        for (int i = 0; i != accessCodeInfos.size(); i++) {

            if (index == accessCodeInfos.get(i).getIndex()) {
                index++;
                // restart the scan from the first entry after the loop increment
                i = -1;
            }
        }
        return index;
    }

    @Override
    public void onSuccessRedirection(Response response, int requestCode) {
        progressBar.setVisibility(View.GONE);
        SharedPermanentCodeResponse sharedCodeResponse = (SharedPermanentCodeResponse) response.body();
        if (sharedCodeResponse != null && sharedCodeResponse.status == 1) {
            // Adding the returned entry to the lock's list keeps getEmptyPermanentCodeIndex from
            // offering this slot again.
            getLock(context, lockIndex).getAccessCode().add(sharedCodeResponse.data);
            shareCode(masterCode);
            codeEt.setText("");
            nameEt.setText("");
        } else if (sharedCodeResponse != null) {
            Toast.makeText(getActivity(), sharedCodeResponse.message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The message repeats the code in its instruction line and is handed to
     * MainActivity.shareComboCode.
     */
    private void shareCode(String shareCode) {
        String body = getActivity().getString(R.string.hello_my_combo_code) + "\n" +
                shareCode + "\n" +
                "Instruction:\n";
        body = body + "Press main button on lock, input " +
                shareCode + ", press main button on lock, then pull shackle to open.";
        ((MainActivity) context).shareComboCode(body);
        // The page is closed 500 ms after the share request, not immediately as in the other
        // sharing pages.
        new Handler().postDelayed(() -> {
            finishFragment(context, this);
        }, 500);
    }


    @Override
    public void onFailureRedirection(int requestCode, String message) {
        progressBar.setVisibility(View.GONE);
        // The failure message passed in is not shown; a fixed server-error string is used instead.
        Toast.makeText(context, getString(R.string.server_err), Toast.LENGTH_LONG).show();
    }

    /**
     * Lock reply for the pending write. The command is switched to 19 and the lock put to sleep
     * before the code is posted to the server, so the server save starts only after the lock has
     * answered.
     */
    public void onDataAvailable(byte[] data, String address) {
        if (data[0] == 0 || data[0] == 1) {
            if (((MainActivity) context).getLockInfoObject(address).command == 48) {
                setCommandInLock(context, lockIndex, 19);
                sendSleepLock(context, getLock(context, lockIndex));
                HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("device", getLock(context, lockIndex).getDevice());
                parameters.put("secretCode", masterCode);
                // The name is read from the field again at reply time, so edits made while waiting
                // would be saved.
                parameters.put("shared_name", nameEt.getText().toString());
                parameters.put("index", newPosInLock);
                sharingCodePresenter.saveSharedPermanentCode(parameters);
            }
        } else {
            // Any other first byte ends the attempt: only the progress bar is hidden, and no
            // server call or message follows.
            progressBar.setVisibility(View.GONE);
        }
    }

    public void sharePermanentCode() {
        if (sendUserSecret) {
            sendUserSecret = false;
            // Validation touches views, so it is posted to the UI thread whatever thread calls
            // this method.
            getActivity().runOnUiThread(this::validateUserInputs);
        }
    }

    public void sleepLock() {
        // Reads the lock index from the arguments again instead of using lockIndex.
        int index = getArguments().getInt("lockIndex");
        sendSleepLock(context, getLock(context, index));
    }
}
