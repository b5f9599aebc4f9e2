/*
 * Holds the registration form's input values and per-field error strings as an observable model
 * that a data-binding layout reads through its @Bindable getters. Each bound setter stores the
 * value and then calls notifyPropertyChanged with a fixed id, which is how a listening binding
 * learns which view to refresh. The object also round-trips through a Parcel, so writeToParcel and
 * the Parcel constructor must handle the same fields in the same order.
 */
package smartdata.com.elock.dataObject;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Parcel;
import android.os.Parcelable;

public class RegisterViewModel extends BaseObservable implements Parcelable{

    private String email;
    private String name;
    private String phone;
    private String password;
    /**
     * transient only affects Java serialization and serializers that skip such fields;
     * writeToParcel still writes this value, so it survives a Parcel round trip.
     */
    private transient String confirmPasswword;
    private String emailError;
    private String passwordError;
    private String blankpasswordError;
    private String phoneInvalid;
    private String empty_name;
    private String device;
    private String device_token;
    private String verification_code;
    /**
     * Public, so it can be written directly, but a direct write fires no change notification; use
     * setTermsConditionChecked when a bound view must update.
     */
    public transient boolean isTermsConditionChecked;

    private boolean isProgressVisible;

    @Bindable
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        // The id must equal the one the listening binding maps to this property; the
        // account-setting binding below, for instance, re-reads its email view when it receives
        // 21. An id changed here but not there leaves the view stale.
        notifyPropertyChanged(21);
    }

    @Bindable
    public String getphoneInvalid() {
        return phoneInvalid;
    }

    /**
     * Writes the same field and fires the same id 15 as setPhoneInvalid, so either setter
     * refreshes a view bound to the phone-invalid text.
     */
    public void setphoneInvalid(String phoneInvalid) {
        this.phoneInvalid = phoneInvalid;
        notifyPropertyChanged(15);
    }


    @Bindable
    public String getPassword() {
        return password;
    }

    public void setPassword(String Password) {
        this.password = Password;
        notifyPropertyChanged(11);
    }

    @Bindable
    public String getConfirmPasswword() {
        return confirmPasswword;
    }
    public void setConfirmPasswword(String confirmPasswword) {
        this.confirmPasswword = confirmPasswword;
        notifyPropertyChanged(19);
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
    public String getPasswordError() {
        return passwordError;
    }

    public void setPasswordError(String passwordError) {
        this.passwordError = passwordError;
        notifyPropertyChanged(16);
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
    public String getPhoneInvalid() {
        return phoneInvalid;
    }

    public void setPhoneInvalid(String phoneInvalid) {
        this.phoneInvalid = phoneInvalid;
        notifyPropertyChanged(15);
    }


    @Bindable
    public boolean isProgressVisible() {
        return isProgressVisible;
    }

    public void setProgressVisible(boolean progressVisible) {
        isProgressVisible = progressVisible;
        notifyPropertyChanged(5);
    }


    @Bindable
    public String getEmpty_name() {
        return empty_name;
    }

    public void setEmpty_name(String empty_name) {
        this.empty_name = empty_name;
        notifyPropertyChanged(26);
    }

    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(34);
    }

    @Bindable
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        notifyPropertyChanged(30);
    }



    /**
     * device, device_token and verification_code have plain accessors that fire no notification,
     * so a bound view would not refresh when they change.
     */
    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    @Bindable
    public boolean isTermsConditionChecked() {
        return isTermsConditionChecked;
    }

    public void setTermsConditionChecked(boolean termsConditionChecked) {
        isTermsConditionChecked = termsConditionChecked;
        notifyPropertyChanged(28);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.password);
        dest.writeString(this.confirmPasswword);
        dest.writeString(this.emailError);
        dest.writeString(this.passwordError);
        dest.writeString(this.blankpasswordError);
        dest.writeString(this.phoneInvalid);
        dest.writeString(this.empty_name);
        dest.writeString(this.device);
        dest.writeString(this.device_token);
        dest.writeString(this.verification_code);
        dest.writeByte(this.isTermsConditionChecked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isProgressVisible ? (byte) 1 : (byte) 0);
    }

    public RegisterViewModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding, removing or reordering a
     * field on one side only shifts every later read onto the wrong value. Any nonzero byte reads
     * back as true.
     */
    protected RegisterViewModel(Parcel in) {
        this.email = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.password = in.readString();
        this.confirmPasswword = in.readString();
        this.emailError = in.readString();
        this.passwordError = in.readString();
        this.blankpasswordError = in.readString();
        this.phoneInvalid = in.readString();
        this.empty_name = in.readString();
        this.device = in.readString();
        this.device_token = in.readString();
        this.verification_code = in.readString();
        this.isTermsConditionChecked = in.readByte() != 0;
        this.isProgressVisible = in.readByte() != 0;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<RegisterViewModel> CREATOR = new Parcelable.Creator<RegisterViewModel>() {
        @Override
        public RegisterViewModel createFromParcel(Parcel source) {
            return new RegisterViewModel(source);
        }

        @Override
        public RegisterViewModel[] newArray(int size) {
            return new RegisterViewModel[size];
        }
    };
}
