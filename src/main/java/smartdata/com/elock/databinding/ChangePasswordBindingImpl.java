/*
 * Keeps a change-password screen in step with a PasswordResetViewModel in both directions. Model
 * notifications arrive through onFieldChange, which sets one bit of mDirtyFlags per property.
 * executeBindings later takes and clears those bits and writes only the matching values into the
 * four edit texts, their error hints, the progress bar and the two views switched by codeVerified.
 * User typing flows back through four InverseBindingListener instances that call the model's
 * setters. mDirtyFlags is the shared state and is guarded by synchronizing on this; until setObj
 * supplies a model, every text and error is written as null.
 */
package smartdata.com.elock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smartdata.com.elock.R;
import smartdata.com.elock.binding.AppBinding;
import smartdata.com.elock.dataObject.PasswordResetViewModel;
import smartdata.com.elock.presenters.ChangePasswordPresenter;

public class ChangePasswordBindingImpl extends ChangePasswordBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the heading and send views are looked up by ID, at slots 8 and 9. Slots 0 to 7 hold
        // the views the layout marks for binding, so mapBindings is asked for 10 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.heading_title, 8);
        sViewsWithIds.put(R.id.send_tv, 9);
    }
    // views
    @NonNull
    private final AppCompatEditText mboundView2;
    @NonNull
    private final AppCompatEditText mboundView4;
    @NonNull
    private final AppCompatEditText mboundView5;
    @NonNull
    private final AppCompatEditText mboundView6;
    @NonNull
    private final ProgressBar mboundView7;
    // Inverse Binding Event Handlers
    private InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the email field's text after a user edit; the text watcher attached in
            // executeBindings calls this listener.
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView2);
            // localize variables for thread safety
            // obj
            PasswordResetViewModel obj = mObj;
            // obj.setEmail(callbackArg_0)
            boolean objJavaLangObjectNull = false;

            // Text typed before a model is set is not stored anywhere. The model is read once into
            // obj so the null check and the call use the same instance.
            objJavaLangObjectNull = (obj) != (null);
            if (objJavaLangObjectNull) {
                obj.setEmail(((String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern for the code field, writing through setCode.
     */
    private InverseBindingListener mboundView4androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView4);
            // localize variables for thread safety
            // obj
            PasswordResetViewModel obj = mObj;
            // obj.setCode(callbackArg_0)
            boolean objJavaLangObjectNull = false;

            objJavaLangObjectNull = (obj) != (null);
            if (objJavaLangObjectNull) {
                obj.setCode(((String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern for the new-password field, writing through setNew_password.
     */
    private InverseBindingListener mboundView5androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView5);
            // localize variables for thread safety
            // obj
            PasswordResetViewModel obj = mObj;
            // obj.setNew_password(callbackArg_0)
            boolean objJavaLangObjectNull1 = false;

            objJavaLangObjectNull1 = (obj) != (null);
            if (objJavaLangObjectNull1) {
                obj.setNew_password(((String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern for the confirm-password field, writing through setConfirm_password.
     */
    private InverseBindingListener mboundView6androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView6);
            // localize variables for thread safety
            // obj
            PasswordResetViewModel obj = mObj;
            // obj.setConfirm_password(callbackArg_0)
            boolean objJavaLangObjectNull = false;

            objJavaLangObjectNull = (obj) != (null);
            if (objJavaLangObjectNull) {
                obj.setConfirm_password(((String) (callbackArg_0)));
            }
        }
    };

    /**
     * Bit 0x1 is a new obj and 0x1000 is a full rebind. Bits 0x4 to 0x800 are the ten model
     * properties, in the order onChangeObj lists them. Starting at -1 marks everything dirty until
     * the constructor's invalidateAll narrows it to 0x1000.
     */
    private long mDirtyFlags = -1L;

    public ChangePasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Scans root once for the 10 views described by sViewsWithIds and passes the array to the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ChangePasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots; slot 0 holds obj and is registered in setObj.
        // Indexes 3, 1, 8, 0 and 9 become the base class's view fields, of which container,
        // editText1 and parentRl are used here.
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[3]
            , (TextInputLayout) bindings[1]
            , (TextView) bindings[8]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[9]
            );
        this.container.setTag(null);
        this.editText1.setTag(null);
        this.mboundView2 = (AppCompatEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (AppCompatEditText) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (AppCompatEditText) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (AppCompatEditText) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (ProgressBar) bindings[7];
        this.mboundView7.setTag(null);
        this.parentRl.setTag(null);
        // invalidateAll must come after every view field is assigned, because the first
        // executeBindings pass writes to all of them.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Every mask in executeBindings includes 0x1000, so any
                // pending bits this replaces are still covered.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, including a full rebind that has not run yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An ID this layout does not declare leaves the binding unchanged and returns false. A
        // value of the wrong type makes the cast throw ClassCastException.
        boolean variableSet = true;
        // presenter
        if (24 == variableId) {
            setPresenter((ChangePasswordPresenter) variable);
        }
        // obj
        else if (31 == variableId) {
            setObj((PasswordResetViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable ChangePasswordPresenter Presenter) {
        // Only stores the presenter: no dirty bit is set and no rebind is requested, because no
        // expression in executeBindings reads it.
        this.mPresenter = Presenter;
    }
    public void setObj(@Nullable PasswordResetViewModel Obj) {
        // Moves the slot-0 change listener from the old model to Obj, so later property
        // notifications reach onFieldChange; null only unregisters.
        updateRegistration(0, Obj);
        this.mObj = Obj;
        synchronized(this) {
            // Bit 0x1 is in every property mask, so a new model makes the next pass reread all ten
            // properties.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of this binding that its obj variable changed, then schedules
        // executeBindings.
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // obj is the only observable registered, so any other slot returns false and schedules
        // nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeObj((PasswordResetViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeObj(PasswordResetViewModel Obj, int fieldId) {
        // whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // obj.codeVerified
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // obj.email
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // obj.email_Error
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // obj.code
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // obj.blankCodeErrror
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // obj.new_password
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // obj.blankNewpasswordError
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // obj.confirm_password
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // obj.blankConfirmpasswordError
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // obj.progressVisible
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // An unknown fieldId returns false, telling the caller no rebind is needed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock. A change that arrives while the views are
        // being written then sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field variables
        // obj
        PasswordResetViewModel obj = mObj;
        // obj.new_password
        java.lang.String objNewPassword = null;
        // obj.codeVerified ? View.GONE : View.VISIBLE
        int objCodeVerifiedViewGONEViewVISIBLE = 0;
        // obj.codeVerified ? View.VISIBLE : View.GONE
        int objCodeVerifiedViewVISIBLEViewGONE = 0;
        // obj.confirm_password
        java.lang.String objConfirmPassword = null;
        // obj.email_Error
        java.lang.String objEmailError = null;
        // obj.progressVisible
        boolean objProgressVisible = false;
        // obj.blankCodeErrror
        java.lang.String objBlankCodeErrror = null;
        // obj.progressVisible ? View.VISIBLE : View.GONE
        int objProgressVisibleViewVISIBLEViewGONE = 0;
        // obj.blankNewpasswordError
        java.lang.String objBlankNewpasswordError = null;
        // obj.email
        java.lang.String objEmail = null;
        // obj.blankConfirmpasswordError
        java.lang.String objBlankConfirmpasswordError = null;
        // obj.code
        java.lang.String objCode = null;
        // obj.codeVerified
        boolean objCodeVerified = false;

        // The defaults above (null text, false flags) are what the views receive when obj is null.
        // 0x1ffd is the union of the inner masks, so the model is read only when some block will
        // apply. For example, flags of 0x8 after an email change pass this test but match only the
        // 0x1009 block.
        if ((dirtyFlags & 0x1ffdL) != 0) {


            // Each mask is the property's own bit, plus 0x1 for a new model, plus 0x1000 for a
            // full rebind. Here 0x1021 reloads the code after setObj, after invalidateAll or after
            // a code change.
            if ((dirtyFlags & 0x1021L) != 0) {

                    if (obj != null) {
                        // read obj.code
                        objCode = obj.getCode();
                    }
            }
            if ((dirtyFlags & 0x1081L) != 0) {

                    if (obj != null) {
                        // read obj.new_password
                        objNewPassword = obj.getNew_password();
                    }
            }
            // With obj null, objCodeVerified stays false, so container becomes GONE and editText1
            // VISIBLE. When it is true the two swap.
            if ((dirtyFlags & 0x1005L) != 0) {

                    if (obj != null) {
                        // read obj.codeVerified
                        objCodeVerified = obj.isCodeVerified();
                    }


                    // read obj.codeVerified ? View.VISIBLE : View.GONE
                    objCodeVerifiedViewVISIBLEViewGONE = ((objCodeVerified) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read obj.codeVerified ? View.GONE : View.VISIBLE
                    objCodeVerifiedViewGONEViewVISIBLE = ((objCodeVerified) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0x1401L) != 0) {

                    if (obj != null) {
                        // read obj.blankConfirmpasswordError
                        objBlankConfirmpasswordError = obj.getBlankConfirmpasswordError();
                    }
            }
            if ((dirtyFlags & 0x1101L) != 0) {

                    if (obj != null) {
                        // read obj.blankNewpasswordError
                        objBlankNewpasswordError = obj.getBlankNewpasswordError();
                    }
            }
            // A true progressVisible gives VISIBLE. False or a missing model gives GONE.
            if ((dirtyFlags & 0x1801L) != 0) {

                    if (obj != null) {
                        // read obj.progressVisible
                        objProgressVisible = obj.isProgressVisible();
                    }


                    // read obj.progressVisible ? View.VISIBLE : View.GONE
                    objProgressVisibleViewVISIBLEViewGONE = ((objProgressVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x1041L) != 0) {

                    if (obj != null) {
                        // read obj.blankCodeErrror
                        objBlankCodeErrror = obj.getBlankCodeErrror();
                    }
            }
            if ((dirtyFlags & 0x1201L) != 0) {

                    if (obj != null) {
                        // read obj.confirm_password
                        objConfirmPassword = obj.getConfirm_password();
                    }
            }
            if ((dirtyFlags & 0x1009L) != 0) {

                    if (obj != null) {
                        // read obj.email
                        objEmail = obj.getEmail();
                    }
            }
            if ((dirtyFlags & 0x1011L) != 0) {

                    if (obj != null) {
                        // read obj.email_Error
                        objEmailError = obj.getEmail_Error();
                    }
            }
        }
        // Views are written only for bits in the copied flags, using values read above under the
        // same masks.
        if ((dirtyFlags & 0x1005L) != 0) {

            this.container.setVisibility(objCodeVerifiedViewVISIBLEViewGONE);
            this.editText1.setVisibility(objCodeVerifiedViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x1009L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, objEmail);
        }
        if ((dirtyFlags & 0x1011L) != 0) {

            // The email_Error string, null when obj is null, is handed to AppBinding.setInputError
            // for the email field.
            AppBinding.setInputError(this.mboundView2, objEmailError);
        }
        // Watchers are attached only when 0x1000 is set, as after invalidateAll. Each edit text
        // therefore gets its inverse listener on a full rebind rather than on every property
        // change.
        if ((dirtyFlags & 0x1000L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.mboundView2, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView4, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView4androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView5, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView5androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView6, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView6androidTextAttrChanged);
        }
        if ((dirtyFlags & 0x1021L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView4, objCode);
        }
        if ((dirtyFlags & 0x1041L) != 0) {

            AppBinding.setInputError(this.mboundView4, objBlankCodeErrror);
        }
        if ((dirtyFlags & 0x1081L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView5, objNewPassword);
        }
        if ((dirtyFlags & 0x1101L) != 0) {

            AppBinding.setInputError(this.mboundView5, objBlankNewpasswordError);
        }
        if ((dirtyFlags & 0x1201L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView6, objConfirmPassword);
        }
        if ((dirtyFlags & 0x1401L) != 0) {

            AppBinding.setInputError(this.mboundView6, objBlankConfirmpasswordError);
        }
        // Uses the same 0x1801 mask as the read above, so the progress bar changes only with
        // progressVisible, a new model or a full rebind.
        if ((dirtyFlags & 0x1801L) != 0) {

            this.mboundView7.setVisibility(objProgressVisibleViewVISIBLEViewGONE);
        }
    }

}
