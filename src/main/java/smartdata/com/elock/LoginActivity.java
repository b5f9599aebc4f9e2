/*
 * Login screen that binds a fresh LoginViewModel and a LoginPresenter to activity_login. The login
 * button hands the model to the presenter, and the result comes back through the
 * ServiceRedirection callbacks. On a status-1 reply the remember-me choice is stored under
 * "isLoggedIn", the user is saved, a static flag on MainActivity is set, and MainActivity replaces
 * this screen.
 */
package smartdata.com.elock;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import retrofit2.Response;

import smartdata.com.elock.dataObject.LoginViewModel;
import smartdata.com.elock.dataObject.UserResponse;
import smartdata.com.elock.databinding.ActivityLoginBinding;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.LoginPresenter;
import smartdata.com.elock.utils.SharedPreferenceUtils;
import smartdata.com.elock.utils.Utility;

//Login activity
public class LoginActivity extends AppCompatActivity implements ServiceRedirection {
    private ActivityLoginBinding activityBinding;
    private LoginViewModel obj;
    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityBinding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        obj = new LoginViewModel();
        activityBinding.setLoginObj(obj);

        loginPresenter = new LoginPresenter(this, this);

        activityBinding.setPresenter(loginPresenter);
        // The checkbox starts from the stored "isLoggedIn" value, so a previous "remember" choice
        // shows as checked.
        activityBinding.remeberCheckbox.setChecked(SharedPreferenceUtils.getBooleanValue(this, "isLoggedIn"));
        // Copies the email field's typeface so both fields render in the same font.
        activityBinding.passwordEt.setTypeface(activityBinding.emailEt.getTypeface());

        setViewListeners();
    }


    private void setViewListeners() {
        activityBinding.login.setOnClickListener(v -> {
            Utility.hideKeyboard(LoginActivity.this);
            loginPresenter.onSubmit(obj);
        });


        activityBinding.signup.setOnClickListener(v -> loginPresenter.startSignupActivity());
    }

    @Override
    public void onSuccessRedirection(Response response, int requestCode) {
        UserResponse userResponse = (UserResponse) response.body();
        if (userResponse != null && userResponse.getStatus() == 1) {
            // The remember-me choice is written only after a successful login, so unchecking the
            // box and then failing leaves the stored value unchanged.
            SharedPreferenceUtils.saveBooleanValue(this, "isLoggedIn", activityBinding.remeberCheckbox.isChecked());
            Utility.saveUser(this, userResponse.getData());
            openAnotherActivity();
        } else if (userResponse != null) {
            Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Hides the keyboard on every successful response, including error statuses and a null
        // body.
        Utility.hideKeyboard(LoginActivity.this);
    }

    @Override
    public void onFailureRedirection(int requestCode, String error) {
        Toast.makeText(this, "Failed to connect to server", Toast.LENGTH_LONG).show();
    }

    private void openAnotherActivity() {
        // Set before startActivity so that MainActivity can read it when it starts.
        MainActivity.afterLoginSuccess = true;
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
