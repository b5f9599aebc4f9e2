/*
 * Drives a two-step sign-up with one RegisterViewModel. With isVerificationStep false, onSubmit
 * validates the phone, e-mail, password, confirmation and terms box, then getCode asks the server
 * for a verification code sent to the e-mail. With it true, a non-empty code lets postRegisterData
 * post the whole view model. Both requests use the same task id, so the ServiceRedirection cannot
 * tell a code request from a registration by the task id alone. The view model is kept in a field
 * that onResult reads to clear the progress flag.
 */
package smartdata.com.elock.presenters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Response;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.R;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.CodeVerificationViewModel;
import smartdata.com.elock.dataObject.RegisterViewModel;
import smartdata.com.elock.dataObject.UserResponse;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.CallBack;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.utils.Constants;

public class RegisterPresenter implements CallBack {
    private Context context;
    private ApiInterface apiService;
    private ServiceRedirection serviceRedirection;
    /**
     * Set by getCode or postRegisterData before a request goes out, and needed by onResult.
     */
    private RegisterViewModel registerViewModel;

    public RegisterPresenter(Context context, ServiceRedirection serviceRedirection) {
        this.context = context;
        this.apiService = ApiClient.createService(ApiInterface.class);
        this.serviceRedirection = serviceRedirection;
    }

    /**
     * Returns false only when a first-step check fails. It returns true when a request was
     * started, and also when the verification code is blank or the device is offline, so true does
     * not mean a request went out.
     */
    public boolean onSubmit(RegisterViewModel registerViewModel, boolean isVerificationStep) {
        if (!isVerificationStep) {
            if (registerViewModel.getPhone()==null || registerViewModel.getPhone().equals("")) {
                registerViewModel.setPhoneInvalid(context.getResources().getString(R.string.error_phone_empty));
                return false;
            }
            else {
                String phoneNumbrer = registerViewModel.getPhone();

                // A number that fails Patterns.PHONE gets the same error_phone_empty message as an
                // empty one.
                if (Patterns.PHONE.matcher(phoneNumbrer).matches()) {
                    registerViewModel.setPhoneInvalid(null);
                } else
                {
                    registerViewModel.setPhoneInvalid(context.getResources().getString(R.string.error_phone_empty));
                    return false;
                }
            }
            if (registerViewModel.getEmail() == null || registerViewModel.getEmail().isEmpty()) {
                registerViewModel.setEmailError(context.getResources().getString(R.string.empty_email_err));
                return false;
            }
            registerViewModel.setEmailError(null);
            if (registerViewModel.getEmail() == null || !Patterns.EMAIL_ADDRESS.matcher(registerViewModel.getEmail()).matches()) {
                registerViewModel.setEmailError(context.getResources().getString(R.string.email_err));
                return false;
            }
            registerViewModel.setEmailError(null);
            if (registerViewModel.getPassword() == null || TextUtils.isEmpty(registerViewModel.getPassword())) {
                registerViewModel.setBlankpasswordError(context.getResources().getString(R.string.password_empty));
                return false;
            } else {
                // Length is checked before the match with the confirmation, so a short password
                // reports password_error even if the two fields differ.
                if (registerViewModel.getPassword().length() < 6) {
                    registerViewModel.setBlankpasswordError(context.getResources().getString(R.string.password_error));
                    return false;
                }
                // equals is called on the password, which is known to be non-null here, so a null
                // confirmation counts as a mismatch.
                if (!registerViewModel.getPassword().equals(registerViewModel.getConfirmPasswword()))
                {
                    registerViewModel.setBlankpasswordError(context.getResources().getString(R.string.password_confirm));
                    return false;
                }
            }
            registerViewModel.setPasswordError(null);
            // The terms check comes last, so its toast appears only once every field has passed.
            if(!registerViewModel.isTermsConditionChecked)
            {
                Toast.makeText(context,context.getResources().getString(R.string.accept_terms),Toast.LENGTH_LONG).show();

                return false;
            }
            // A fixed device token is set on the view model before the code request.
            registerViewModel.setDevice_token("abcdefghijklomojnoo");

                registerViewModel.setProgressVisible(true);
            getCode(registerViewModel);
        }else {
            // A blank code is not posted; the user is asked to enter it.
            if (!TextUtils.isEmpty(registerViewModel.getVerification_code())) {
                registerViewModel.setProgressVisible(true);
                postRegisterData(registerViewModel);
            } else {
                Toast.makeText(context, context.getString(R.string.please_enter_verification_code), Toast.LENGTH_LONG).show();

            }

        }
        return true;
    }

    public void postRegisterData(RegisterViewModel registerViewModel) {
        CommunicationManager cm = CommunicationManager.getInstance();
        if (cm.isConnected()) {
            Call<UserResponse> call = apiService.registerUser(registerViewModel);
            // The field is replaced before the call so onResult works on the view model that was
            // actually posted.
            this.registerViewModel = registerViewModel;
            cm.callWebService(this, Constants.TaskID.REGISTER_TASK_ID, call);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();

        }
    }
    private void getCode(final RegisterViewModel registerViewModel) {

        // Stored first so that onResult finds it once the code request completes.
        this.registerViewModel = registerViewModel;
        CommunicationManager cm = CommunicationManager.getInstance();
        if (cm.isConnected()) {
            // Only the e-mail is logged so the passwords never reach the log
            if (AppDecisionConfig.log)
                Log.e("Register Json", String.valueOf(registerViewModel.getEmail()));
            // Only the e-mail is copied into the verification request; the rest of the view model
            // is not sent until postRegisterData.
            CodeVerificationViewModel emailVerificationModel = new CodeVerificationViewModel();
            emailVerificationModel.setEmail(this.registerViewModel.getEmail());
            Call<BaseResponse> call = apiService.getEmailVerification(emailVerificationModel);
            this.registerViewModel = registerViewModel;
            cm.callWebService(RegisterPresenter.this, Constants.TaskID.REGISTER_TASK_ID, call);
        } else
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(Response response, int taskId, int resultCode, String error) {
        // The progress flag is cleared for both the code request and the registration, whatever
        // the outcome.
        registerViewModel.setProgressVisible(false);
        if (response != null) {
            if (resultCode == 200) {
                serviceRedirection.onSuccessRedirection(response, taskId);


            } else {
                serviceRedirection.onFailureRedirection(resultCode, error);
            }
        } else {
            serviceRedirection.onFailureRedirection(resultCode, error);
        }
    }
}
