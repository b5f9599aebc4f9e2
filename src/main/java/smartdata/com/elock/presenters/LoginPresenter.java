/*
 * Validates login input held in a LoginViewModel, sends it through the shared CommunicationManager
 * and routes the answer to the supplied ServiceRedirection. onSubmit checks the e-mail and then
 * the password, writes one error message into the view model and stops at the first failure. Only
 * valid input with a connection turns the progress flag on and reaches hitApi. hitApi stores the
 * view model in a field that onResult reads to clear the progress flag and, on success, to save
 * the e-mail. onResult therefore depends on hitApi having run first.
 */
package smartdata.com.elock.presenters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Response;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.ChangePasswordActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.SignupActivity;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.LoginViewModel;
import smartdata.com.elock.dataObject.UserResponse;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.CallBack;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.SharedPreferenceUtils;

public class LoginPresenter implements CallBack
{
    private Context context;
    private ApiInterface apiService;
    private ServiceRedirection serviceRedirection;
    /**
     * Set by hitApi just before the request is handed off, and read by onResult.
     */
    private LoginViewModel loginViewModelObj;
    public LoginPresenter(Context context, ServiceRedirection serviceRedirection)
    {
        this.context = context;
        this.apiService = ApiClient.createService(ApiInterface.class);
        this.serviceRedirection = serviceRedirection;
    }

    public void onSubmit(final LoginViewModel loginViewModel)
    {
        if (loginViewModel.getEmail() == null || loginViewModel.getEmail().isEmpty()){
            loginViewModel.setEmailError(context.getResources().getString(R.string.empty_email_err));
            return;
        }
        // Clearing the error once a check passes removes a message left over from an earlier
        // failed submit.
        loginViewModel.setEmailError(null);
        // The input is checked against the Android e-mail pattern. A value with no @, such as
        // "abc", fails here and gets the email_err message.
        if(loginViewModel.getEmail() == null || !Patterns.EMAIL_ADDRESS.matcher(loginViewModel.getEmail()).matches()) {
            loginViewModel.setEmailError(context.getResources().getString(R.string.email_err));
            return;
        }
        loginViewModel.setEmailError(null);
        if (loginViewModel.getPassword() == null || TextUtils.isEmpty(loginViewModel.getPassword()))
        {
            loginViewModel.setBlankpasswordError(context.getResources().getString(R.string.password_empty));
            return ;
        }
        else
        {
            // Six characters is the minimum: a five-character password gets the password_error
            // message and no request is sent.
            if (loginViewModel.getPassword().length() < 6)
            {
                loginViewModel.setBlankpasswordError(context.getResources().getString(R.string.password_error));
                return;
            }
        }
        CommunicationManager cm =CommunicationManager.getInstance();
        if (cm.isConnected()) {
           // The progress flag is set here rather than in hitApi, so a direct call to hitApi shows
           // no progress indicator.
           loginViewModel.setProgressVisible(true);
            hitApi(loginViewModel);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        }

    }

    public void hitApi(LoginViewModel loginViewModel)
    {
        CommunicationManager cm = CommunicationManager.getInstance();
        if (cm.isConnected()) {
            // Only the e-mail is logged so the password never reaches the log
            if (AppDecisionConfig.log)
                Log.e("Login Json", String.valueOf(loginViewModel.getEmail()));
            Call<UserResponse> call = apiService.hitLoginApi(loginViewModel);
            // Stored before the call is handed off so the field is ready when onResult reads it.
            this.loginViewModelObj = loginViewModel;
            cm.callWebService(this, Constants.TaskID.REGISTER_TASK_ID, call);
        } else
        {
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResult(Response response, int taskId, int resultCode, String error)
    {
        // The progress flag is cleared first, for success and failure alike.
        loginViewModelObj.setProgressVisible(false);
        if (response != null){
            if (resultCode == 200){
                    serviceRedirection.onSuccessRedirection(response, taskId);
                    // The e-mail is saved under the key "email" only after the success redirection
                    // has been called.
                    SharedPreferenceUtils.saveStringValue(context,"email",loginViewModelObj.getEmail());
            } else {
                serviceRedirection.onFailureRedirection(resultCode, error);
            }
        } else {
            serviceRedirection.onFailureRedirection(resultCode, error);
        }

    }

    public void startResetActivity()
    {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    public void startSignupActivity()
    {
        Intent intent = new Intent(context, SignupActivity.class);
        context.startActivity(intent);
    }
}
