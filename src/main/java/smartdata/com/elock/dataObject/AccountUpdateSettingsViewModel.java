package smartdata.com.elock.dataObject;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * The type Account update settings view model.
 */
public class AccountUpdateSettingsViewModel extends BaseObservable {

    /**
     * phone backs both getPhoneNumber and getPhone, so a value set through either setter is
     * returned by both getters.
     */
    private String phone;
    private String email;
    private String name;
    private String phoneInvalid;
    private String emailError;

    private String empty_name;

    private boolean isProgressVisible;

    /**
     * id is not bindable and setId sends no notification, so no view refreshes when it changes.
     */
    private int id;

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
        // Each setter stores before it notifies, so a listener re-reading the getter sees the new
        // value. The number passed selects which bound property's views refresh.
        notifyPropertyChanged(21);
    }

    /**
     * Gets phoneInvalid.
     *
     * @return the phoneInvalid
     */
    @Bindable
    public String getphoneInvalid() {
        return phoneInvalid;
    }

    /**
     * Sets phoneInvalid.
     *
     * @param phoneInvalid the phone invalid
     */
    public void setphoneInvalid(String phoneInvalid) {
        this.phoneInvalid = phoneInvalid;
        notifyPropertyChanged(15);
    }

    /**
     * Gets phone no.
     *
     * @return the phone no
     */
    @Bindable
    public String getPhoneNumber() {
        return phone;
    }

    /**
     * Sets phone no.
     *
     * @param phone the phone no
     */
    public void setPhoneNumber(String phone) {
        this.phone = phone;
        // Only listeners for id 29 are told; views bound to getPhone read the same field but are
        // not refreshed by this setter.
        notifyPropertyChanged(29);
    }

    /**
     * Gets email error.
     *
     * @return the email error
     */
    @Bindable
    public String getEmailError() {
        return emailError;
    }

    /**
     * Sets email error.
     *
     * @param emailError the email error
     */
    public void setEmailError(String emailError) {
        this.emailError = emailError;
        notifyPropertyChanged(25);
    }

    /**
     * Gets email error.
     *
     * @return the email error
     */
    @Bindable
    public String getPhoneInvalid() {
        return phoneInvalid;
    }

    /**
     * Sets phone error.
     *
     * @param phoneInvalid the phone error
     */
    public void setPhoneInvalid(String phoneInvalid) {
        this.phoneInvalid = phoneInvalid;
        notifyPropertyChanged(15);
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
        notifyPropertyChanged(5);
    }

    /**
     * Gets empty name.
     *
     * @return the empty_name
     */
    @Bindable
    public String getEmpty_name() {
        return empty_name;
    }

    /**
     * Sets empty name.
     *
     * @param empty_name the empty name
     */
    public void setEmpty_name(String empty_name) {
        this.empty_name = empty_name;
        notifyPropertyChanged(26);
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    @Bindable
    public String getName() {
        return name;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(34);
    }

    /**
     * Gets phone.
     *
     * @return the phone
     */
    @Bindable
    public String getPhone() {
        return phone;
    }

    /**
     * Sets phone.
     *
     * @param phone the phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
        notifyPropertyChanged(30);
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(int id) {
        this.id = id;
    }
}
