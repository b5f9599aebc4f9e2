/*
 * Checks account settings held in a view model, sends them to the UpdateInfo endpoint and reports
 * the outcome through a ServiceRedirection. onSubmit fills in the stored user id and checks name,
 * then email, then phone. At the first failure it writes an error string into the model and stops.
 * When every check passes it shows progress and calls postAccountSettingData. CommunicationManager
 * runs the request and calls onResult here, which uses the model saved in a field to hide progress
 * again.
 */
package smartdata.com.elock.presenters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Response;

import smartdata.com.elock.R;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.AccountSettingResponse;
import smartdata.com.elock.dataObject.AccountUpdateSettingsViewModel;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.CallBack;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

public class AccountUpdateSettingPresenter implements CallBack {
    private ApiInterface apiService;
    private Context context;
    private AccountUpdateSettingsViewModel accountSettingObj;
    private ServiceRedirection serviceRedirection;

    public AccountUpdateSettingPresenter(Context mContext, ServiceRedirection serviceRedirection) {
        this.context = mContext;
        apiService = ApiClient.createService(ApiInterface.class);
        this.serviceRedirection = serviceRedirection;
    }

    public void onSubmit(AccountUpdateSettingsViewModel accountSettingObj) {
        int userid = Utility.getUserId(context);
        // A negative id from Utility.getUserId makes the whole submit do nothing: no error is
        // shown and nothing is sent.
        if (userid >= 0) {
            accountSettingObj.setId(userid);
            // Each failing check sets its error and returns, so only the first problem appears.
            // Each passing check clears its error to null, so a message from an earlier attempt
            // disappears.
            if (accountSettingObj.getName() == null || accountSettingObj.getName().isEmpty()) {
                accountSettingObj.setEmpty_name(
                        context.getResources().getString(R.string.empty_check));
                return;
            } else {
                accountSettingObj.setEmpty_name(null);
            }


            if (TextUtils.isEmpty(accountSettingObj.getEmail())) {
                accountSettingObj.setEmailError(
                        context.getResources().getString(R.string.empty_email_err));
                return;
            } else {
                accountSettingObj.setEmailError(null);
                if (!Patterns.EMAIL_ADDRESS.matcher(accountSettingObj.getEmail()).matches()) {
                    accountSettingObj.setEmailError(
                            context.getResources().getString(R.string.email_err));
                    return;
                } else {
                    accountSettingObj.setEmailError(null);
                }
            }

            // The phone check runs only when getPhone is non-null, but the value matched against
            // Patterns.PHONE comes from getPhoneNumber.
            if (accountSettingObj.getPhone() != null) {
                String phone_number = accountSettingObj.getPhoneNumber();
                if (!Patterns.PHONE.matcher(phone_number).matches()) {
                    accountSettingObj.setPhoneInvalid(
                            context.getResources().getString(R.string.phone_invalid));
                    return;
                } else {
                    accountSettingObj.setPhoneInvalid(null);
                }

            }

            accountSettingObj.setProgressVisible(true);
            postAccountSettingData(accountSettingObj);
        }
    }

    public void postAccountSettingData(AccountUpdateSettingsViewModel accountSettingObj) {
        CommunicationManager appCommManager = CommunicationManager.getInstance();
        // When offline, the progress shown by onSubmit is turned off and a toast appears instead.
        // No request is made, so onResult does not run for this attempt.
        if (!appCommManager.isConnected()) {
            accountSettingObj.setProgressVisible(false);
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        } else {
            Call<AccountSettingResponse> call = apiService.updateINfo(accountSettingObj);
            // The model is saved only when a request is actually sent. onResult dereferences it to
            // stop progress, so onResult must not be reached before a call has been posted from
            // here.
            this.accountSettingObj = accountSettingObj;
            appCommManager.callWebService(this, Constants.TaskID.UPDATE_INFO, call);
        }
    }

    @Override
    public void onResult(Response response, int taskId, int code, String message) {
        accountSettingObj.setProgressVisible(false);
        if (response != null) {
            // Only a non-null response with HTTP 200 counts as success. Any other code, or a null
            // response, goes to onFailureRedirection with the code and message that CallBack
            // supplied.
            if (code == 200) {
                serviceRedirection.onSuccessRedirection(response, taskId);
            } else {
                serviceRedirection.onFailureRedirection(code, message);
            }
        } else {
            serviceRedirection.onFailureRedirection(code, message);
        }
    }
}
