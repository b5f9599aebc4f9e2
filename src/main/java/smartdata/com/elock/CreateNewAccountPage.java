/*
 * Inflates the create-account layout through data binding and makes its sign-up text start
 * SignupActivity when tapped.
 */
package smartdata.com.elock;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import smartdata.com.elock.databinding.ActivityCreateAccountBinding;

public class CreateNewAccountPage extends BaseActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCreateAccountBinding activityCreateAccountBinding =
                DataBindingUtil.setContentView(this, R.layout.activity_create_account);
        // This activity is not finished, so leaving SignupActivity comes back to this screen.
        activityCreateAccountBinding.signUpTv.setOnClickListener(v -> startActivity(new Intent(CreateNewAccountPage.this, SignupActivity.class)));
    }
}
