/*
 * Binds the signup screen's views to a RegisterViewModel in both directions. setRegister stores
 * the model and subscribes to it. onFieldChange and onChangeRegister turn each reported property
 * change into one bit of mDirtyFlags. executeBindings takes and clears those bits, then writes
 * only the matching text and error values into the edit texts. Typing flows back to the model
 * through the five InverseBindingListener fields, each copying a field's text into one model
 * setter. The checkbox reaches setTermsConditionChecked through mCallback1. The presenter is only
 * stored. Every read and write of mDirtyFlags happens inside synchronized(this).
 */
package smartdata.com.elock.databinding;

import android.databinding.InverseBindingListener;
import android.view.View;

import smartdata.com.elock.R;

public class ActivitySignupBindingImpl extends ActivitySignupBinding implements smartdata.com.elock.generated.callback.OnCheckedChangeListener.Listener {

    /**
     * Null means the layout includes no other layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id is paired with the index its view gets in the array returned by mapBindings. The
        // private constructor then casts views out of that array by position. The views at indexes
        // 7 to 12 are passed to the base class but get no values here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_tv, 7);
        sViewsWithIds.put(R.id.terms_tv, 8);
        sViewsWithIds.put(R.id.note_tv, 9);
        sViewsWithIds.put(R.id.done_tv, 10);
        sViewsWithIds.put(R.id.terms_fragment_container, 11);
        sViewsWithIds.put(R.id.progress_bar, 12);
    }
    // views
    private final android.widget.RelativeLayout mboundView0;
    /**
     * The name field. It is fed from register.name and register.empty_name, and writes back
     * through setName.
     */
    private final android.support.v7.widget.AppCompatEditText mboundView1;
    /**
     * The phone field. It is fed from register.phone and register.phoneInvalid, and writes back
     * through setPhone.
     */
    private final android.support.v7.widget.AppCompatEditText mboundView2;
    /**
     * The terms checkbox. Only its listener is set; its checked state is never written from the
     * model.
     */
    private final android.widget.CheckBox mboundView6;
    /**
     * Passes checkbox changes to _internalCallbackOnCheckedChanged with source id 1.
     */
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback1;

    public ActivitySignupBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 13 is the size of the bindings array, covering indexes 0 to 12 used by the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivitySignupBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed objects. Only the register model is observed, under local id
        // 0.
        super(bindingComponent, root, 1
            , (android.support.v7.widget.AppCompatEditText) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.support.v7.widget.AppCompatEditText) bindings[3]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.support.v7.widget.AppCompatEditText) bindings[4]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.TextView) bindings[8]
            );
        // Tags are cleared once each view is held in a field.
        this.confirmPasswordEt.setTag(null);
        this.emailEt.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.support.v7.widget.AppCompatEditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.support.v7.widget.AppCompatEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView6 = (android.widget.CheckBox) bindings[6];
        this.mboundView6.setTag(null);
        this.passwordEt.setTag(null);
        // Links the root view to this binding object.
        setRootTag(root);
        // listeners
        mCallback1 = new smartdata.com.elock.generated.callback.OnCheckedChangeListener(this, 1);
        // Must run after mCallback1 is assigned, because the first binding pass hands that
        // listener to the checkbox.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags instead of OR-ing them. 0x800 is flag 11, which alone
                // installs the text watchers and the checkbox listener. Every other mask in
                // executeBindings also contains 0x800, so this bit also forces every text and
                // error value to be written.
                mDirtyFlags = 0x800L;
        }
        // Schedules executeBindings rather than running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value of mDirtyFlags, counts as
            // pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 24 is the presenter variable id and 35 is the register id. Any other id leaves both
        // untouched and returns false.
        if (24 == variableId) {
            setPresenter((smartdata.com.elock.presenters.RegisterPresenter) variable);
        }
        else if (35 == variableId) {
            setRegister((smartdata.com.elock.dataObject.RegisterViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(smartdata.com.elock.presenters.RegisterPresenter Presenter) {
        // No dirty bit is set and executeBindings never reads mPresenter, so changing the
        // presenter does not cause a rebind.
        this.mPresenter = Presenter;
    }
    @Override
    public void setRegister(smartdata.com.elock.dataObject.RegisterViewModel Register) {
        // Registers the model as local field 0, so its later property changes arrive in
        // onFieldChange with localFieldId 0.
        updateRegistration(0, Register);
        this.mRegister = Register;
        synchronized(this) {
            // Bit 0x1 appears in every value mask, so a new model (or null) refreshes every field
            // and error.
            mDirtyFlags |= 0x1L;
        }
        // 35 is the same register id checked in setVariable.
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only one object is observed, so any id other than 0 is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeRegister((smartdata.com.elock.dataObject.RegisterViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRegister(smartdata.com.elock.dataObject.RegisterViewModel Register, int fieldId) {
        // fieldId 0 stands for a change to the whole object and sets 0x1 like a new model. Each
        // other id sets one bit from the flag mapping at the end. For example, 34 sets 0x4, so the
        // next pass matches mask 0x805 and rewrites only the name text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // An unrecognised property id returns false, so no rebind is requested for it.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a change arriving during this pass sets
            // fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String registerBlankpasswordError = null;
        java.lang.String registerEmailError = null;
        java.lang.String registerPassword = null;
        java.lang.String registerName = null;
        java.lang.String registerConfirmPasswword = null;
        java.lang.String registerEmail = null;
        java.lang.String registerPhone = null;
        smartdata.com.elock.dataObject.RegisterViewModel register = mRegister;
        java.lang.String registerPhoneInvalid = null;
        java.lang.String registerEmpty_name = null;

        // 0xffd covers bits 0 to 11 except bit 1, which has no entry in the flag mapping.
        if ((dirtyFlags & 0xffdL) != 0) {


            // Each mask is 0x800 | 0x1 | one property bit. Here 0x901 = 0x800 + 0x100 (password) +
            // 0x1 (register), so a full invalidate, a new model or a password change each qualify.
            if ((dirtyFlags & 0x901L) != 0) {

                    // With a null model, every local stays null, so the fields receive null text
                    // and null errors.
                    if (register != null) {
                        // read register.password
                        registerPassword = register.getPassword();
                    }
            }
            if ((dirtyFlags & 0x881L) != 0) {

                    if (register != null) {
                        // read register.emailError
                        registerEmailError = register.getEmailError();
                    }
            }
            if ((dirtyFlags & 0x811L) != 0) {

                    if (register != null) {
                        // read register.phone
                        registerPhone = register.getPhone();
                    }
            }
            if ((dirtyFlags & 0xc01L) != 0) {

                    if (register != null) {
                        // read register.confirmPasswword
                        registerConfirmPasswword = register.getConfirmPasswword();
                    }
            }
            if ((dirtyFlags & 0x841L) != 0) {

                    if (register != null) {
                        // read register.email
                        registerEmail = register.getEmail();
                    }
            }
            if ((dirtyFlags & 0xa01L) != 0) {

                    if (register != null) {
                        // read register.blankpasswordError
                        registerBlankpasswordError = register.getBlankpasswordError();
                    }
            }
            if ((dirtyFlags & 0x805L) != 0) {

                    if (register != null) {
                        // read register.name
                        registerName = register.getName();
                    }
            }
            if ((dirtyFlags & 0x821L) != 0) {

                    if (register != null) {
                        // read register.phoneInvalid
                        registerPhoneInvalid = register.getPhoneInvalid();
                    }
            }
            if ((dirtyFlags & 0x809L) != 0) {

                    if (register != null) {
                        // read register.empty_name
                        registerEmpty_name = register.getEmpty_name();
                    }
            }
        }
        // 0xc01 = 0x800 + 0x400 (confirmPasswword) + 0x1.
        if ((dirtyFlags & 0xc01L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.confirmPasswordEt, registerConfirmPasswword);
        }
        if ((dirtyFlags & 0xa01L) != 0) {

            // The same blank-password error is shown on both password fields, driven by bit 0x200.
            smartdata.com.elock.binding.AppBinding.setInputError(this.confirmPasswordEt, registerBlankpasswordError);
            smartdata.com.elock.binding.AppBinding.setInputError(this.passwordEt, registerBlankpasswordError);
        }
        // Only a full invalidate reaches this block, so watchers and the checkbox listener are
        // attached once. Model-driven rebinds do not add them again.
        if ((dirtyFlags & 0x800L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.confirmPasswordEt, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, confirmPasswordEtandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailEt, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailEtandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            // The inverse listener is null, so the checkbox reports changes only through
            // mCallback1.
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView6, mCallback1, (android.databinding.InverseBindingListener)null);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEt, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordEtandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x841L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.emailEt, registerEmail);
        }
        if ((dirtyFlags & 0x881L) != 0) {

            smartdata.com.elock.binding.AppBinding.setInputError(this.emailEt, registerEmailError);
        }
        if ((dirtyFlags & 0x805L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, registerName);
        }
        if ((dirtyFlags & 0x809L) != 0) {

            smartdata.com.elock.binding.AppBinding.setInputError(this.mboundView1, registerEmpty_name);
        }
        if ((dirtyFlags & 0x811L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, registerPhone);
        }
        if ((dirtyFlags & 0x821L) != 0) {

            smartdata.com.elock.binding.AppBinding.setInputError(this.mboundView2, registerPhoneInvalid);
        }
        // Placed last but independent of the earlier writes; each block checks its own mask.
        if ((dirtyFlags & 0x901L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.passwordEt, registerPassword);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // smartdata.com.elock.dataObject.RegisterViewModel.setTermsConditionChecked(boolean)
        smartdata.com.elock.dataObject.RegisterViewModel registerObj = mRegister;
        // smartdata.com.elock.dataObject.RegisterViewModel != null
        boolean registerObjJavaLangObjectNull = false;



        // Reads mRegister once into a local; a null model drops the checked change.
        registerObjJavaLangObjectNull = (registerObj) != (null);
        if (registerObjJavaLangObjectNull) {




            // callbackArg_1 is the checkbox's new checked state.
            registerObj.setTermsConditionChecked(callbackArg_1);
        }
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener confirmPasswordEtandroidTextAttrChanged = new InverseBindingListener() {
        // Runs on each text change in the confirm-password field. If the setter then raises a
        // property change, bit 0x400 is set and the text is written back on the next pass.
        @Override
        public void onChange() {
            // Inverse of register.confirmPasswword
            //         is register.setConfirmPasswword((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(confirmPasswordEt);
            // localize variables for thread safety
            // register
            smartdata.com.elock.dataObject.RegisterViewModel register = mRegister;
            // register != null
            boolean registerJavaLangObjectNull = false;



            // Edits made while no model is set are not stored anywhere.
            registerJavaLangObjectNull = (register) != (null);
            if (registerJavaLangObjectNull) {




                register.setConfirmPasswword(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the email field's text into setEmail. As with the other fields, it does nothing while
     * mRegister is null.
     */
    private InverseBindingListener emailEtandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of register.email
            //         is register.setEmail((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(emailEt);
            // localize variables for thread safety
            // register
            smartdata.com.elock.dataObject.RegisterViewModel register = mRegister;
            // register != null
            boolean registerJavaLangObjectNull = false;



            // mRegister was read once above, so a model swapped in mid-call does not change which
            // object receives this text.
            registerJavaLangObjectNull = (register) != (null);
            if (registerJavaLangObjectNull) {




                register.setEmail(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the name field's text into setName.
     */
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of register.name
            //         is register.setName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView1);
            // localize variables for thread safety
            // register
            smartdata.com.elock.dataObject.RegisterViewModel register = mRegister;
            // register != null
            boolean registerJavaLangObjectNull = false;



            // A null model means the typed name is dropped.
            registerJavaLangObjectNull = (register) != (null);
            if (registerJavaLangObjectNull) {




                register.setName(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the phone field's text into setPhone.
     */
    private InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of register.phone
            //         is register.setPhone((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            // localize variables for thread safety
            // register
            smartdata.com.elock.dataObject.RegisterViewModel register = mRegister;
            // register != null
            boolean registerJavaLangObjectNull = false;



            // A null model means the typed phone is dropped.
            registerJavaLangObjectNull = (register) != (null);
            if (registerJavaLangObjectNull) {




                register.setPhone(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the password field's text into setPassword. It does not touch the confirm-password
     * value or the blank-password error.
     */
    private InverseBindingListener passwordEtandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of register.password
            //         is register.setPassword((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(passwordEt);
            // localize variables for thread safety
            // register
            smartdata.com.elock.dataObject.RegisterViewModel register = mRegister;
            // register != null
            boolean registerJavaLangObjectNull = false;



            // A null model means the typed password is dropped.
            registerJavaLangObjectNull = (register) != (null);
            if (registerJavaLangObjectNull) {




                register.setPassword(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): register
        flag 2 (0x4L): register.name
        flag 3 (0x8L): register.empty_name
        flag 4 (0x10L): register.phone
        flag 5 (0x20L): register.phoneInvalid
        flag 6 (0x40L): register.email
        flag 7 (0x80L): register.emailError
        flag 8 (0x100L): register.password
        flag 9 (0x200L): register.blankpasswordError
        flag 10 (0x400L): register.confirmPasswword
        flag 11 (0x800L): null
    flag mapping end*/
}
