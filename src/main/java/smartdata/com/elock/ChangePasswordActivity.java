package smartdata.com.elock;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import retrofit2.Response;

import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.PasswordResetViewModel;
import smartdata.com.elock.databinding.ChangePasswordBinding;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.ChangePasswordPresenter;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

/**
 * Forgotten password: the e-mail gets a code (the layout then shows the code and password
 * fields), and the same button sends the new password. A changed password closes the page.
 */
public class ChangePasswordActivity extends AppCompatActivity implements ServiceRedirection {
    private PasswordResetViewModel obj;
    private ChangePasswordPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChangePasswordBinding binding = DataBindingUtil.setContentView(this, R.layout.change_password);
        obj = new PasswordResetViewModel();
        binding.setObj(obj);
        presenter = new ChangePasswordPresenter(this, this);
        binding.setPresenter(presenter);
        binding.sendTv.setOnClickListener(v -> {
            Utility.hideKeyboard(ChangePasswordActivity.this);
            presenter.onlySubmitEmailApi(obj, obj.isCodeVerified());
        });
    }

    @Override
    public void onSuccessRedirection(Response response, int taskId) {
        // EmailVerification (SEND_EMAIL) is a BaseResponse too. The presenter has already told
        // about an unknown e-mail.
        BaseResponse baseResponse = (BaseResponse) response.body();
        if (baseResponse == null)
            return;
        String message = baseResponse.getMessage();
        if (message != null && !message.contains(getString(R.string.email_not_exist)))
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        if (taskId == Constants.TaskID.CHANGEPASSWORD_TASK_ID && baseResponse.getStatus() == 1)
            finish();
    }

    @Override
    public void onFailureRedirection(int statusCode, String errMessage) {
        Toast.makeText(this, getString(R.string.server_err), Toast.LENGTH_LONG).show();
    }
}
