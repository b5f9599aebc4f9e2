/*
 * Verification step after sign-up. It binds the RegisterViewModel passed in the launching intent
 * to the email_verification_dialog layout, submits it through RegisterPresenter, and takes the
 * server's reply through the ServiceRedirection callbacks. A Handler-posted runnable sets
 * otpExpired after a delay, and from then on the send button shows an alert instead of submitting.
 * On a status-1 reply the user is saved, MainActivity is opened with the same view model, and
 * isLoggedIn is stored as true.
 */
package smartdata.com.elock;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import retrofit2.Response;

import smartdata.com.elock.dataObject.RegisterViewModel;
import smartdata.com.elock.dataObject.UserResponse;
import smartdata.com.elock.databinding.EmailVerificationDialogBinding;
import smartdata.com.elock.interfaces.DialogCallback;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.RegisterPresenter;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.SharedPreferenceUtils;
import smartdata.com.elock.utils.Utility;

public class EmailVerificationActivity extends Activity implements ServiceRedirection {
    private EmailVerificationDialogBinding binding;
    private RegisterPresenter registerPresenter;
    /**
     * Only ever changes from false to true, via timerRunnable; nothing resets it during this
     * activity's life.
     */
    private boolean otpExpired = false;
    private RegisterViewModel registerViewModel;
    private Handler timerHandler;
    private Runnable timerRunnable = () -> otpExpired = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // SignupActivity puts the model under this key before starting this screen. The same
        // instance is later forwarded to MainActivity.
        registerViewModel = getIntent().getParcelableExtra(Constants.IntentKeys.REGISTERViewModel);
        binding = DataBindingUtil.setContentView(this, R.layout.email_verification_dialog);
        registerPresenter = new RegisterPresenter(this, this);
        binding.setPresenter(registerPresenter);
        binding.setObj(registerViewModel);
        setViewListeners();
        startExpirationTimer();
    }

    // The code expires ten minutes after the screen was opened.
    private void startExpirationTimer() {
        if (timerHandler == null) {
            timerHandler = new Handler();
            // 600000 ms is 10 × 60 × 1000. The null check stops a second runnable from being
            // posted if this method were called again.
            timerHandler.postDelayed(timerRunnable, 600000);
        }
    }

    private void setViewListeners() {
        binding.sendTv.setOnClickListener(v -> {
            Utility.hideKeyboard(EmailVerificationActivity.this);
            // After expiry, submitting is blocked and the only way forward is the alert, whose OK
            // button finishes the screen.
            if (otpExpired) {
                showExpirationAlert();
            } else {
                registerPresenter.onSubmit(registerViewModel, true);
            }
        });

        binding.cancelTv.setOnClickListener(v -> {
            Utility.hideKeyboard(EmailVerificationActivity.this);
            finish();
        });
    }

    private void showExpirationAlert() {
        Utility.openPAlertDialog(EmailVerificationActivity.this, getString(R.string.otp_expired), getString(R.string.ok), new DialogCallback() {
            @Override
            public void onSuccess() {
                // Only the positive button closes the screen; onFailure is left empty, so
                // dismissing that way keeps the user here.
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Do not finish the activity.
    }

    @Override
    public void onSuccessRedirection(Response response, int requestCode) {
        UserResponse userResponse = (UserResponse) response.body();
        // Any status other than 1 with a body shows the server message, and a null body does
        // nothing.
        if (userResponse != null && userResponse.getStatus() == 1) {
            Utility.saveUser(this, userResponse.getData());
            goToHomeActivity();
            // This still runs after goToHomeActivity, because finish() only schedules the close
            // and does not stop the current method.
            SharedPreferenceUtils.saveBooleanValue(this, "isLoggedIn", true);
        } else if (userResponse != null) {
            Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailureRedirection(int requestCode, String error) {
        Toast.makeText(this, getString(R.string.server_err), Toast.LENGTH_LONG).show();
    }

    void goToHomeActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Constants.IntentKeys.REGISTERViewModel,registerViewModel);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending runnable so it cannot fire after the activity is gone.
        if (timerHandler != null)
            timerHandler.removeCallbacks(timerRunnable);
    }
}
