package smartdata.com.elock.dataObject;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * The type Password reset view model.
 */
public class PasswordResetViewModel extends BaseObservable {

    /**
     * Each setter stores its value and then notifies one property id, so a view bound to the
     * matching getter re-reads it; a setter sending another property's id leaves its own views
     * stale.
     */
    private String email;
    /**
     * All String fields except device and device_token start null, so their getters return null
     * until the setters run.
     */
    private String blankpasswordError;
    private boolean isProgressVisible;
    private String email_Error;
    private String new_password;
    private String confirm_password;
    private String blankNewpasswordError;
    private String blankConfirmpasswordError;
    private String lengthConfirmpasswordError;
    private String lengthpasswordError;
    private String lengthNewpasswordError;
    private String code;
    private String recieievd_code;
    private String device = "android";
    private String device_token = "testToken";
    private boolean codeVerified=false;

    /**
     * Sets email error.
     *
     * @param email_Error the email error
     */
    public void setEmail_Error(String email_Error) {
        this.email_Error = email_Error;
        // Id 7 belongs to email_Error while setEmail sends 21, so the address and its error
        // message refresh independently.
        notifyPropertyChanged(7);
    }

    /**
     * Gets email error.
     *
     * @return the email error
     */
    @Bindable
    public String getEmail_Error() {
        return email_Error;
    }

    /**
     * Gets device.
     *
     * @return the device
     */
    public String getDevice() {
        return device;
    }

    /**
     * Sets device.
     *
     * @param device the device
     */
    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Gets device token.
     *
     * @return the device token
     */
    public String getDevice_token() {
        return device_token;
    }

    /**
     * Sets device token.
     *
     * @param device_token the device token
     */
    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    /**
     * Gets email.
     *
     * @return the email
     */
    @Bindable
    public String getEmail() {
        return email;
    }

    /**
     * Sets email.
     *
     * @param email the email
     */
    public void setEmail(String email) {
        this.email = email;
        // 21 is the same id AccountUpdateSettingsViewModel.setEmail sends, since binding ids name
        // properties, not classes.
        notifyPropertyChanged(21);
    }

    /**
     * Gets blank password error.
     *
     * @return the blank password error
     */
    @Bindable
    public String getBlankpasswordError() {
        return blankpasswordError;
    }

    /**
     * Sets blank password error.
     *
     * @param blankpasswordError the blankpassword error
     */
    public void setBlankpasswordError(String blankpasswordError) {
        this.blankpasswordError = blankpasswordError;
        notifyPropertyChanged(23);
    }

    /**
     * Is progress visible boolean.
     *
     * @return the boolean
     */
    @Bindable
    public boolean isProgressVisible() {
        return isProgressVisible;
    }

    /**
     * Sets progress visible.
     *
     * @param progressVisible the progress visible
     */
    public void setProgressVisible(boolean progressVisible) {
        isProgressVisible = progressVisible;
        // 5 matches setProgressVisible in the other models, as all of them expose the same
        // progressVisible property.
        notifyPropertyChanged(5);
    }

    /**
     * Gets new password.
     *
     * @return the new password
     */
    @Bindable
    public String getNew_password() {
        return new_password;
    }

    /**
     * Sets new password.
     *
     * @param new_password the new password
     */
    public void setNew_password(String new_password) {
        this.new_password = new_password;
        notifyPropertyChanged(33);
    }

    /**
     * Gets confirm password.
     *
     * @return the confirm password
     */
    @Bindable
    public String getConfirm_password() {
        return confirm_password;
    }

    /**
     * Sets confirm password.
     *
     * @param confirm_password the confirm password
     */
    public void setConfirm_password(String confirm_password) {
        this.confirm_password = confirm_password;
        // new_password and confirm_password are stored independently; no setter checks that they
        // match or fills in the blank or length errors.
        notifyPropertyChanged(9);
    }

    /**
     * Gets blank new password error.
     *
     * @return the blank new password error
     */
    @Bindable
    public String getBlankNewpasswordError() {
        return blankNewpasswordError;
    }

    /**
     * Sets blank new password error.
     *
     * @param blankNewpasswordError the blank newpassword error
     */
    public void setBlankNewpasswordError(String blankNewpasswordError) {
        this.blankNewpasswordError = blankNewpasswordError;
        notifyPropertyChanged(27);
    }

    /**
     * Gets blank confirm password error.
     *
     * @return the blank confirm password error
     */
    @Bindable
    public String getBlankConfirmpasswordError() {
        return blankConfirmpasswordError;
    }

    /**
     * Sets blank confirm password error.
     *
     * @param blankConfirmpasswordError the blank confirmpassword error
     */
    public void setBlankConfirmpasswordError(String blankConfirmpasswordError) {
        this.blankConfirmpasswordError = blankConfirmpasswordError;
        notifyPropertyChanged(3);
    }

    /**
     * Gets length confirm password error.
     *
     * @return the length confirm password error
     */
    @Bindable
    public String getLengthConfirmpasswordError() {
        return lengthConfirmpasswordError;
    }

    /**
     * Sets length confirm password error.
     *
     * @param lengthConfirmpasswordError the length confirmpassword error
     */
    public void setLengthConfirmpasswordError(String lengthConfirmpasswordError) {
        this.lengthConfirmpasswordError = lengthConfirmpasswordError;
        notifyPropertyChanged(14);
    }

    /**
     * Gets length password error.
     *
     * @return the length password error
     */
    @Bindable
    public String getLengthpasswordError() {
        return lengthpasswordError;
    }

    /**
     * Sets length password error.
     *
     * @param lengthpasswordError the lengthpassword error
     */
    public void setLengthpasswordError(String lengthpasswordError) {
        this.lengthpasswordError = lengthpasswordError;
        notifyPropertyChanged(17);
    }

    /**
     * Gets length new password error.
     *
     * @return the length new password error
     */
    @Bindable
    public String getLengthNewpasswordError() {
        return lengthNewpasswordError;
    }

    /**
     * Sets length new password error.
     *
     * @param lengthNewpasswordError the length newpassword error
     */
    public void setLengthNewpasswordError(String lengthNewpasswordError) {
        this.lengthNewpasswordError = lengthNewpasswordError;
        notifyPropertyChanged(20);
    }

    /**
     * Gets code.
     *
     * @return the code
     */
    @Bindable
    public String getCode() {
        return code;
    }

    /**
     * Sets code.
     *
     * @param code the code
     */
    public void setCode(String code) {
        this.code = code;
        notifyPropertyChanged(4);
    }

    /**
     * Gets recieievd code.
     *
     * @return the recieievd code
     */
    @Bindable
    public String getRecieievd_code() {
        return recieievd_code;
    }

    /**
     * Sets recieievd code.
     *
     * @param recieievd_code the recieievd code
     */
    public void setRecieievd_code(String recieievd_code) {
        this.recieievd_code = recieievd_code;
        // recieievd_code and code are separate fields notified under separate ids, 10 and 4;
        // nothing in this class compares them or sets codeVerified.
        notifyPropertyChanged(10);
    }

    /**
     * Is code verified boolean.
     *
     * @return the boolean
     */
    @Bindable
    public boolean isCodeVerified() {
        return codeVerified;
    }

    /**
     * Sets code verified.
     *
     * @param codeVerified the code verified
     */
    public void setCodeVerified(boolean codeVerified) {
        this.codeVerified = codeVerified;
        notifyPropertyChanged(13);
    }

    /**
     * Like the other error strings, this is null until its setter runs and reaches views only
     * through the bindable getter, which setBlankCodeErrror refreshes with id 18.
     */
    private String blankCodeErrror;

    /**
     * Gets blank code errror.
     *
     * @return the blank code errror
     */
    @Bindable
    public String getBlankCodeErrror() {
        return blankCodeErrror;
    }

    /**
     * Sets blank code errror.
     *
     * @param blankCodeErrror the blank code errror
     */
    public void setBlankCodeErrror(String blankCodeErrror) {
        this.blankCodeErrror = blankCodeErrror;
        notifyPropertyChanged(18);
    }
}
