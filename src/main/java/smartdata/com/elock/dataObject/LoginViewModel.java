/*
 * Holds the login form's e-mail, password, two error texts and a progress flag as bindable
 * properties; each setter stores its value and then notifies observers, so bound views read the
 * matching getter again.
 */
package smartdata.com.elock.dataObject;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * Form state of the login screen, also sent as the login request body.
 */
public class LoginViewModel extends BaseObservable {
    private String email;
    private String password;
    private String emailError;
    private String blankpasswordError;
    private boolean isProgressVisible;

    @Bindable
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        // Each setter passes its own property id, and the call comes after the assignment so
        // observers read the new value.
        notifyPropertyChanged(21);
    }

    @Bindable
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        notifyPropertyChanged(11);
    }

    @Bindable
    public String getEmailError() {
        return emailError;
    }

    public void setEmailError(String emailError) {
        this.emailError = emailError;
        notifyPropertyChanged(25);
    }

    @Bindable
    public String getBlankpasswordError() {
        return blankpasswordError;
    }

    public void setBlankpasswordError(String blankpasswordError) {
        this.blankpasswordError = blankpasswordError;
        notifyPropertyChanged(23);
    }

    @Bindable
    public boolean isProgressVisible() {
        return isProgressVisible;
    }

    public void setProgressVisible(boolean progressVisible) {
        isProgressVisible = progressVisible;
        notifyPropertyChanged(5);
    }
}
