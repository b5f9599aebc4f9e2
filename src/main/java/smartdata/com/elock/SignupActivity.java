/*
 * Sign-up screen. It binds a new RegisterViewModel and a RegisterPresenter to activity_signup,
 * masks both password fields, and builds a two-colour terms label that opens the terms fragment in
 * an overlay container. The done button submits through the presenter only when the network check
 * passes. The reply arrives through onSuccessRedirection, where status 1 moves on to
 * EmailVerificationActivity and a duplicate-email status-0 reply is shown on the model's email
 * error.
 */
package smartdata.com.elock;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import retrofit2.Response;

import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.RegisterViewModel;
import smartdata.com.elock.databinding.ActivitySignupBinding;
import smartdata.com.elock.fragment.TermsAndCondtionsFragment;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.RegisterPresenter;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

public class SignupActivity extends BaseActivity implements ServiceRedirection {
    private ActivitySignupBinding binding;
    private RegisterPresenter registerPresenter;
    private RegisterViewModel registerViewModel;
    /**
     * The fragment most recently opened through openFragment; onBackPressed checks it to decide
     * whether to hide the terms container.
     */
    private Fragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_signup);
        registerViewModel = new RegisterViewModel();
        binding.setRegister(registerViewModel);


        registerPresenter = new RegisterPresenter(this, this);
        binding.setPresenter(registerPresenter);

        // Each field gets its own transformation instance, so input in both is shown as masked
        // dots.
        binding.passwordEt.setTransformationMethod(new PasswordTransformationMethod());
        binding.confirmPasswordEt.setTransformationMethod(new PasswordTransformationMethod());

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String i_agree_text = getString(R.string.i_agree_to);
        SpannableString spannableString = new SpannableString(i_agree_text);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                this, R.color.dark_grey_color)), 0, i_agree_text.length(), 0);

        stringBuilder.append(spannableString);
        stringBuilder.append(" ");
        String terms_and_condition = getString(R.string.terms_condition);
        spannableString = new SpannableString(terms_and_condition);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                this, R.color.app_dark_blue)), 0, terms_and_condition.length(), 0);

        stringBuilder.append(spannableString);
        binding.termsTv.setText(stringBuilder);

        setViewListeners();
    }

    private void setViewListeners() {
        binding.termsTv.setOnClickListener(v -> {
            Utility.hideKeyboard(SignupActivity.this);
            openTermsAndConditionPage();
        });

        binding.doneTv.setOnClickListener(v -> {
            Utility.hideKeyboard(SignupActivity.this);
            // isNetworkAvailable comes from BaseActivity. Without a network, only a short toast is
            // shown and nothing is submitted.
            if (isNetworkAvailable()) {
                // The spinner is shown only when onSubmit returns true. It is hidden again in both
                // redirection callbacks.
                if (registerPresenter.onSubmit(registerViewModel, false)) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(SignupActivity.this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openTermsAndConditionPage() {
        // The container is made visible before the fragment is added, and hideFragmentContainer
        // reverses this on back.
        findViewById(R.id.terms_fragment_container).setVisibility(View.VISIBLE);
        openFragment(new TermsAndCondtionsFragment());
    }

    @Override
    public void onSuccessRedirection(Response response, int requestCode) {
        BaseResponse baseResponse = (BaseResponse) response.body();
        if (baseResponse != null && baseResponse.getStatus() == 1) {
            openEmailVerificationCode();
        } else if (baseResponse != null && baseResponse.getStatus() == 0) {
            // Only a status-0 message containing "Email already exists" is surfaced, as the email
            // field error. Other status-0 messages and other statuses are ignored.
            if (baseResponse.getMessage().contains("Email already exists")) {
                registerViewModel.setEmailError(baseResponse.getMessage());
            }
        }
        // The spinner is hidden on every success-path reply, whatever its status.
        binding.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailureRedirection(int requestCode, String error) {
        binding.progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.network_err), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // The terms fragment sits on the back stack, so super pops it first and the container is
        // then hidden.
        super.onBackPressed();
        if (fragment != null && fragment instanceof TermsAndCondtionsFragment)
            hideFragmentContainer();
    }

    private void openEmailVerificationCode() {
        Intent emailVerificationIntent = new Intent(this, EmailVerificationActivity.class);
        emailVerificationIntent.putExtra(Constants.IntentKeys.REGISTERViewModel,registerViewModel);
        // This activity is not finished, so cancelling on the verification screen returns to the
        // filled-in form.
        startActivity(emailVerificationIntent);
    }

    @Override
    public void openFragment(Fragment fragment) {
        // The class name is used as both the fragment tag and the back-stack entry name.
        String tag = fragment.getClass().getName();
        this.fragment = fragment;
        // The fragment is added over the container rather than replacing it, and it is pushed onto
        // the back stack so that Back removes it.
        getSupportFragmentManager().beginTransaction().add(R.id.terms_fragment_container, fragment, tag)
                .addToBackStack(tag).commit();
    }

    public void hideFragmentContainer() {
        findViewById(R.id.terms_fragment_container).setVisibility(View.GONE);
    }
}
