/*
 * Lets the user edit account details and deactivate the account. The layout is bound to a view
 * model built from the stored user and to a presenter. Saving, after a yes/no dialog, goes through
 * the presenter, and its result returns through the ServiceRedirection callbacks, which store the
 * edits and close, flag a duplicate email, or show a message. Deactivation, after another
 * confirmation, runs only when the hosting MainActivity reports no padlock device. It then calls
 * the deactivate API through CommunicationManager and hides the progress bar when the reply
 * arrives.
 */
package smartdata.com.elock.fragment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.AccountSettingResponse;
import smartdata.com.elock.dataObject.AccountUpdateSettingsViewModel;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.User;
import smartdata.com.elock.databinding.ActivityAccountSettingBinding;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.DialogCallback;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.AccountUpdateSettingPresenter;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

public class AccountSettingFragment extends AppFragment implements ServiceRedirection {

    ActivityAccountSettingBinding binding;
    Context context;
    AccountUpdateSettingPresenter objPresenter;
    AccountUpdateSettingsViewModel objViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same objViewModel shown through the binding is the object submitted on save and
        // copied back into the stored user.
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_account_setting, container, false);
        View view = binding.getRoot();
        binding.setAccountsettingObj(initUserData());
        objPresenter = new AccountUpdateSettingPresenter(getActivity(), this);
        binding.setPresenter(objPresenter);
        setViewListener();
        return view;
    }

    /**
     * Copies id, email, name and phone from the stored user into a new view model and keeps it in
     * objViewModel for later submit and overwrite.
     */
    private AccountUpdateSettingsViewModel initUserData() {
        User user = Utility.getUser(getActivity());
        objViewModel = new AccountUpdateSettingsViewModel();
        objViewModel.setId(user.getId());
        objViewModel.setEmail(user.getEmail());
        objViewModel.setName(user.getName());
        objViewModel.setPhone(user.getPhone());
        return objViewModel;
    }

    private void setViewListener() {
        binding.backLl.setOnClickListener(v -> finishFragment(getActivity(), AccountSettingFragment.this));

        binding.saveTv.setOnClickListener(v -> {
            Utility.openPNAlertDialog(context, getString(R.string.save_account_setting), getString(R.string.yes), getString(R.string.no), new DialogCallback() {
                @Override
                public void onSuccess() {
                    // Passes the current view model to the presenter; the outcome arrives in
                    // onSuccessRedirection or onFailureRedirection.
                    objPresenter.onSubmit(objViewModel);

                }

                @Override
                public void onFailure() {

                }
            });
        });
        binding.deactivateAccountTv.setOnClickListener(v -> {
            Utility.openPNAlertDialog(context, getString(R.string.alert_deactivate_account), getString(R.string.yes),
                    getString(R.string.cancel).toUpperCase(), new DialogCallback() {
                        @Override
                        public void onSuccess() {
                            // The request is sent only when MainActivity.hasNoPadlockDevice
                            // returns true; otherwise a toast reports that a device was found.
                            if (hasNoPadlockDevice()) {
                                binding.progressBar.setVisibility(View.VISIBLE);
                                deactivateAccount();
                            } else {
                                Toast.makeText(context, getString(R.string.device_found), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
        });

    }

    /**
     * The host activity must be MainActivity, or the cast throws.
     */
    final boolean hasNoPadlockDevice() {
        return ((MainActivity) context).hasNoPadlockDevice();
    }

    final void deactivateAccount() {
        CommunicationManager communicationManager = CommunicationManager.getInstance();

        // Without a network connection no request is sent, and the progress bar shown by the
        // caller is hidden again.
        if (!communicationManager.isConnected()) {
            Toast.makeText(context, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            binding.progressBar.setVisibility(View.GONE);
            return;
        }

        HashMap<String, Integer> params = new HashMap<>();
        // The request carries only the user id, under the key "id".
        params.put("id", Utility.getUserId(context));

        final Call<BaseResponse> call = ApiClient.createService(ApiInterface.class)
                .deactivateAccount(params);

        // Logout happens only for HTTP 200 with body status 1. Any other body status shows the
        // server message. A missing response or non-200 shows message.
        communicationManager.callWebService((response, taskId, statusCode, message) -> {
            if (response != null && statusCode == 200) {
                BaseResponse baseResponse = response.body();
                // A status 200 reply whose body is null shows nothing; only the progress bar is
                // hidden.
                if (baseResponse != null && baseResponse.getStatus() == 1) {
                    ((MainActivity) context).logout();
                } else if (baseResponse != null) {
                    Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            // Placed after both branches, so the spinner is hidden whatever the reply.
            binding.progressBar.setVisibility(View.GONE);
        }, Constants.TaskID.ADD_DEVCIE, call);
    }

    @Override
    public void onSuccessRedirection(Response response, int apiTaskId) {
        // The body is cast to AccountSettingResponse; a null body leaves the screen unchanged.
        AccountSettingResponse accountSettingResponse = (AccountSettingResponse) response.body();
        if (accountSettingResponse != null) {
            if (accountSettingResponse.getStatus() == 1) {
                overWriteValues();
                finishFragment(getActivity(), AccountSettingFragment.this);
            } else if (accountSettingResponse.getStatus() == 0 && accountSettingResponse.getMessage().equalsIgnoreCase(getString(R.string.email_already_exist))) {
                objViewModel.setEmailError(getString(R.string.email_already_exist));
            } else {
                Toast.makeText(getActivity(), accountSettingResponse.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onFailureRedirection(int apiTaskId, String message) {
        // Shows a generic server error; the message and task id passed in are not used.
        Toast.makeText(getActivity(), getString(R.string.server_err), Toast.LENGTH_LONG).show();
    }

    /**
     * Writes back only email, phone and name, keeps the stored user's other fields, and saves;
     * nothing happens when no user is stored.
     */
    private void overWriteValues() {
        User user = Utility.getUser(getActivity());
        if (user != null) {
            user.setEmail(objViewModel.getEmail());
            user.setPhone(objViewModel.getPhone());
            user.setName(objViewModel.getName());
            Utility.saveUser(getActivity(), user);
        }
    }
}
