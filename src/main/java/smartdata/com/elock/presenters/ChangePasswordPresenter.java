/*
 * Runs a two-step password reset. First an email is checked and a code is requested from
 * sendEmail. Then the entered code and new password are checked and posted to changePw.
 * onlySubmitEmailApi picks the step from its flag. The email step goes through getCode, and the
 * password step goes through onSubmit, hitPasswordApi and postChangePassword. Both requests run
 * through CommunicationManager under separate task ids and return to onResult. onResult hides
 * progress on the model held in a shared field and forwards the result to the ServiceRedirection.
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
import smartdata.com.elock.dataObject.EmailVerification;
import smartdata.com.elock.dataObject.PasswordResetViewModel;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.CallBack;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.utils.Constants;

public class ChangePasswordPresenter implements CallBack {
    private Context context;
    /**
     * Holds the model of the last request sent from either step. onResult uses it to hide
     * progress, so it is set before every call to callWebService.
     */
    private PasswordResetViewModel getPasswordResetCodeObj;
    private ApiInterface apiService;
    private ServiceRedirection serviceRedirection;

    public ChangePasswordPresenter(Context context, ServiceRedirection serviceRedirection) {
        this.context = context;
        apiService = ApiClient.createService(ApiInterface.class);
        this.serviceRedirection = serviceRedirection;
    }

    /**
     * A false flag means the email step: an empty email sets the empty error, a badly formed one
     * sets the format error, and a valid one clears the error and requests a code. A true flag
     * skips all email checks and goes straight to the code and password step.
     */
    public void onlySubmitEmailApi(PasswordResetViewModel passwordResetViewModel, boolean isVerificationSuccess) {
        if (!isVerificationSuccess) {
            if (TextUtils.isEmpty(passwordResetViewModel.getEmail())) {

                passwordResetViewModel.setEmail_Error(
                        context.getResources().getString(R.string.empty_email_err));
            } else {
                passwordResetViewModel.setEmail_Error(null);
                if (!TextUtils.isEmpty(passwordResetViewModel.getEmail())) {
                    if (!Patterns.EMAIL_ADDRESS.matcher(passwordResetViewModel.getEmail()).matches()) {
                        passwordResetViewModel.setEmail_Error(
                                context.getResources().getString(R.string.email_err));

                    } else {
                        passwordResetViewModel.setEmail_Error(null);
                        getCode(passwordResetViewModel);
                    }
                }
            }
        } else {
            onSubmit(passwordResetViewModel);
        }
    }

    public void getCode(PasswordResetViewModel obj) {
        this.getPasswordResetCodeObj = obj;
        // Progress is shown before the connectivity check. When offline it is turned off again
        // with a toast, and no result arrives.
        getPasswordResetCodeObj.setProgressVisible(true);
        CommunicationManager appCommManager = CommunicationManager.getInstance();
        if (!appCommManager.isConnected()) {
            getPasswordResetCodeObj.setProgressVisible(false);
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        } else {

            // Only the email is copied into a fresh CodeVerificationViewModel, so the reset
            // model's other fields are not sent at this step.
            CodeVerificationViewModel objEmailVerification = new CodeVerificationViewModel();
            objEmailVerification.setEmail(obj.getEmail());
            objEmailVerification.setProgressVisible(true);
            Call<EmailVerification> call = apiService.sendEmail(objEmailVerification);

            // The SEND_EMAIL task id is what makes onResult apply the email-specific handling
            // below.
            appCommManager.callWebService(this, Constants.TaskID.SEND_EMAIL, call);
        }
    }

    public void onSubmit(PasswordResetViewModel obj) {
        // A missing code sets the blank-code error and stops, so no password check runs until a
        // code is entered.
        if (obj.getCode() == null || TextUtils.isEmpty(obj.getCode())) {
            obj.setBlankCodeErrror(
                    context.getResources().getString(R.string.empty_check));
        } else {
            // The server checks the code with the new password; it never sends the code back.
            obj.setBlankCodeErrror(null);
            hitPasswordApi(obj);
        }
    }

    public void postChangePassword(PasswordResetViewModel obj) {
        CommunicationManager appCommManager = CommunicationManager.getInstance();
        if (!appCommManager.isConnected()) {
            obj.setProgressVisible(false);
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        } else {
            // The log line is written only when AppDecisionConfig.log is on. It records that a
            // request was sent, not its contents.
            if (AppDecisionConfig.log)
                Log.e("UpdatePassword", "Sending change password request");
            // The whole reset model is the request body, including the email, the code and both
            // passwords.
            Call<BaseResponse> call = apiService.changePassword(obj);
            this.getPasswordResetCodeObj = obj;
            appCommManager.callWebService(this, Constants.TaskID.CHANGEPASSWORD_TASK_ID, call);
        }
    }

    @Override
    public void onResult(Response response, int taskId, int code, String message) {
        getPasswordResetCodeObj.setProgressVisible(false);
        if (response != null) {
            if (code == 200) {
                if (taskId == Constants.TaskID.SEND_EMAIL) {
                    EmailVerification obj = (EmailVerification) response.body();
                    if (null != obj) {
                        // A message containing the email_not_exist text adds a warning toast, yet
                        // the result still goes to onSuccessRedirection because HTTP was 200. For
                        // example, status 0 with that message shows the toast, leaves the
                        // code-verified flag unchanged and still reports success.
                        if (null != obj.getMessage() && obj.getMessage().contains(context.getString(R.string.email_not_exist))) {
                            Toast.makeText(context, context.getString(R.string.no_account_exist), Toast.LENGTH_LONG).show();
                        }
                        // Only status 1 sets the code-verified flag. Nothing in this class sets it
                        // back to false.
                        if (obj.getStatus() == 1) {
                            getPasswordResetCodeObj.setCodeVerified(true);
                        }
                    }
                    serviceRedirection.onSuccessRedirection(response, taskId);


                } else {
                    // Change-password results, and any other task id, pass straight to success
                    // with no inspection of the body.
                    serviceRedirection.onSuccessRedirection(response, taskId);
                }
            } else {
                // A non-200 code or a null response goes to onFailureRedirection unchanged,
                // whichever step sent it.
                serviceRedirection.onFailureRedirection(code, message);

            }
        } else {
            serviceRedirection.onFailureRedirection(code, message);

        }
    }

    /**
     * Checks run in order: new password present, new password at least 6 characters, confirm
     * present, confirm at least 6, then the two equal. The first failure sets its field's error
     * and stops. For example, "abc12" fails the length check on the new password. "abcdef" against
     * "abcdeg" fails the match and sets the password_confirm error on the confirm field.
     */
    private void hitPasswordApi(PasswordResetViewModel objResetViewModel) {

        if (objResetViewModel.getNew_password() == null || TextUtils.isEmpty(objResetViewModel.getNew_password())) {
            objResetViewModel.setBlankNewpasswordError(
                    context.getResources().getString(R.string.password_empty));
        } else {

            objResetViewModel.setBlankNewpasswordError(null);
            // The length counts Java chars, so six is the minimum number of UTF-16 units.
            if (objResetViewModel.getNew_password().length() < 6) {
                objResetViewModel.setBlankNewpasswordError(context.getResources().getString(R.string.password_error));
            } else {

                objResetViewModel.setBlankNewpasswordError(null);
                if (objResetViewModel.getConfirm_password() == null || TextUtils.isEmpty(objResetViewModel.getConfirm_password())) {
                    objResetViewModel.setBlankConfirmpasswordError(
                            context.getResources().getString(R.string.password_empty));
                } else {
                    if (objResetViewModel.getConfirm_password().length() < 6) {
                        objResetViewModel.setBlankConfirmpasswordError(context.getResources().getString(R.string.password_error));
                    } else {
                        // The comparison is exact and case-sensitive, with no trimming of spaces.
                        if (!objResetViewModel.getNew_password().equals(objResetViewModel.getConfirm_password())) {
                            objResetViewModel.setBlankConfirmpasswordError(
                                    context.getResources().getString(R.string.password_confirm));
                        } else {

                            objResetViewModel.setBlankConfirmpasswordError(null);

                            // Progress is shown only after every check passes. postChangePassword
                            // turns it off again when offline, and otherwise onResult does.
                            objResetViewModel.setProgressVisible(true);
                            postChangePassword(objResetViewModel);
                        }
                    }
                }
            }
        }
    }


}
