/*
 * Binds a login screen's views to a LoginViewModel and a LoginPresenter. Setters and observed
 * model property changes set bits in mDirtyFlags and request a rebind. executeBindings later takes
 * and clears those bits under the object's lock, reads only the model properties whose bits are
 * set, and pushes them into the email and password fields, their error displays and the progress
 * bar. Text typed into the two fields flows back into the model through inverse-binding listeners.
 * Clicks on one text view reach the presenter through a numbered callback. The constructor must
 * call invalidateAll so that the first pass installs the text watchers and the click listener.
 */
package smartdata.com.elock.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import smartdata.com.elock.R;

/**
 * Implements the callback Listener interface so that the click listener created with id 1 routes
 * back into _internalCallbackOnClick.
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding implements smartdata.com.elock.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps views that have ids but no binding expressions to fixed slots in the bindings array;
     * slots 5 to 10 follow the five bound views in slots 0 to 4, so a new id needs an unused slot
     * and a larger count passed to mapBindings.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_tv, 5);
        sViewsWithIds.put(R.id.email_et, 6);
        sViewsWithIds.put(R.id.password_et, 7);
        sViewsWithIds.put(R.id.remeber_checkbox, 8);
        sViewsWithIds.put(R.id.login, 9);
        sViewsWithIds.put(R.id.signup, 10);
    }
    // views
    private final android.widget.ScrollView mboundView0;
    /**
     * Email input in slot 1; it shows the model's email and email error and reports edits back
     * through mboundView1androidTextAttrChanged.
     */
    private final android.support.v7.widget.AppCompatEditText mboundView1;
    private final android.support.v7.widget.AppCompatEditText mboundView2;
    /**
     * Its click listener is attached only during a full rebind.
     */
    private final android.widget.TextView mboundView3;
    /**
     * Shown or hidden from the model's progress flag.
     */
    private final android.widget.ProgressBar mboundView4;
    // listeners
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener mboundView1androidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Reads the email view's current text and writes it into the model; when no model has been
        // set, the edit is dropped rather than kept for later.
        @Override
        public void onChange() {
            // Inverse of mLoginObj.getEmail()
            //         is mLoginObj.setEmail((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView1);
            // localize variables for thread safety
            // mLoginObj != null
            boolean mLoginObjJavaLangObjectNull = false;
            // mLoginObj
            smartdata.com.elock.dataObject.LoginViewModel mLoginObj = ActivityLoginBindingImpl.this.mLoginObj;



            mLoginObjJavaLangObjectNull = (mLoginObj) != (null);
            if (mLoginObjJavaLangObjectNull) {




                mLoginObj.setEmail(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private android.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Same round trip as the email listener, but for the password view and setPassword.
        @Override
        public void onChange() {
            // Inverse of mLoginObj.getPassword()
            //         is mLoginObj.setPassword((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            // localize variables for thread safety
            // mLoginObj != null
            boolean mLoginObjJavaLangObjectNull = false;
            // mLoginObj
            smartdata.com.elock.dataObject.LoginViewModel mLoginObj = ActivityLoginBindingImpl.this.mLoginObj;



            mLoginObjJavaLangObjectNull = (mLoginObj) != (null);
            if (mLoginObjJavaLangObjectNull) {




                mLoginObj.setPassword(((java.lang.String) (callbackArg_0)));
            }
        }
    };

    public ActivityLoginBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 11 slots, because the highest index used, 10, belongs to the signup view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed locals: only the login model, at local field 0; the
        // presenter is never observed.
        super(bindingComponent, root, 1
            , (android.support.design.widget.TextInputLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.support.design.widget.TextInputLayout) bindings[7]
            , (android.widget.CheckBox) bindings[8]
            , (android.widget.TextView) bindings[10]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.support.v7.widget.AppCompatEditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.support.v7.widget.AppCompatEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ProgressBar) bindings[4];
        this.mboundView4.setTag(null);
        // Attaches this binding to the root view so a later bind on the same root can find it.
        setRootTag(root);
        // listeners
        mCallback1 = new smartdata.com.elock.generated.callback.OnClickListener(this, 1);
        // Starts with only the 0x80 bit set, so the first executeBindings installs the watchers
        // and the click listener and reads every model value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR, because every mask tested in executeBindings
                // includes 0x80, so a full rebind already covers all the individual bits.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checked under the lock so that a bit set on another thread is seen; true while any
            // bit still waits for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Any id other than these two returns false, telling the caller that this binding has no
        // such variable.
        if (22 == variableId) {
            setLoginObj((smartdata.com.elock.dataObject.LoginViewModel) variable);
        }
        else if (24 == variableId) {
            setPresenter((smartdata.com.elock.presenters.LoginPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLoginObj(smartdata.com.elock.dataObject.LoginViewModel LoginObj) {
        // Moves the observation in slot 0 to the new model, so property changes on the old model
        // no longer mark this binding dirty.
        updateRegistration(0, LoginObj);
        this.mLoginObj = LoginObj;
        synchronized(this) {
            // Bit 0x1 is part of every model-reading mask, so a new model refreshes all of its
            // displayed values.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    public void setPresenter(smartdata.com.elock.presenters.LoginPresenter Presenter) {
        // No observation is registered: the presenter is read only when a click happens, and bit
        // 0x2 lies outside mask 0xfd, so changing it redraws nothing.
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local field 0 is registered, so any other id falls through to false.
                return onChangeLoginObj((smartdata.com.elock.dataObject.LoginViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoginObj(smartdata.com.elock.dataObject.LoginViewModel LoginObj, int fieldId) {
        // Id 0 sets 0x1 and refreshes everything, as a new model does; the others set one bit
        // each: 21 sets 0x4 (email), 25 sets 0x8 (email error), 11 sets 0x10 (password), 23 sets
        // 0x20 (blank-password error) and 5 sets 0x40 (progress).
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // Unknown property ids return false, so no rebind follows from them.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear together under the lock, so bits raised while this pass runs land in the
        // fresh zero and cause another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String loginObjEmailError = null;
        int loginObjProgressVisibleViewVISIBLEViewGONE = 0;
        java.lang.String loginObjEmail = null;
        java.lang.String loginObjPassword = null;
        // Copied into locals once so that the whole pass uses one model and one presenter, even if
        // a setter runs at the same time.
        smartdata.com.elock.dataObject.LoginViewModel loginObj = mLoginObj;
        java.lang.String loginObjBlankpasswordError = null;
        smartdata.com.elock.presenters.LoginPresenter presenter = mPresenter;
        boolean loginObjProgressVisible = false;

        // 0xfd is every bit except 0x2, so a change to the presenter alone skips all model reads.
        if ((dirtyFlags & 0xfdL) != 0) {


            // Example: a progress change sets 0x40, and 0x40 & 0xc1 is nonzero, so only visibility
            // is recomputed; with a null model the flag stays false and the bar becomes GONE.
            if((dirtyFlags & 0xc1L) != 0) {

                if (loginObj != null) {
                    // read loginObj.isProgressVisible()
                    loginObjProgressVisible = loginObj.isProgressVisible();
                }
                if(loginObjProgressVisible) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
                // read loginObj.isProgressVisible() ? View.VISIBLE : View.GONE
                loginObjProgressVisibleViewVISIBLEViewGONE = ((loginObjProgressVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Each read is gated by the same mask as its view update below, so a value is read
            // only when it will be applied; a null model leaves the value null.
            if ((dirtyFlags & 0x85L) != 0) {

                if (loginObj != null) {
                    // read loginObj.getEmail()
                    loginObjEmail = loginObj.getEmail();
                }
            }
            if ((dirtyFlags & 0x91L) != 0) {

                if (loginObj != null) {
                    // read loginObj.getPassword()
                    loginObjPassword = loginObj.getPassword();
                }
            }
            if ((dirtyFlags & 0x89L) != 0) {

                if (loginObj != null) {
                    // read loginObj.getEmailError()
                    loginObjEmailError = loginObj.getEmailError();
                }
            }
            if ((dirtyFlags & 0xa1L) != 0) {

                if (loginObj != null) {
                    // read loginObj.getBlankpasswordError()
                    loginObjBlankpasswordError = loginObj.getBlankpasswordError();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x85L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, loginObjEmail);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            smartdata.com.elock.binding.AppBinding.setInputError(this.mboundView1, loginObjEmailError);
        }
        // These listeners never depend on the model or presenter, so they are set only during a
        // full rebind.
        if ((dirtyFlags & 0x80L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            this.mboundView3.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, loginObjPassword);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            smartdata.com.elock.binding.AppBinding.setInputError(this.mboundView2, loginObjBlankpasswordError);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // GONE rather than INVISIBLE, so a hidden bar takes no layout space.
            this.mboundView4.setVisibility(loginObjProgressVisibleViewVISIBLEViewGONE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        smartdata.com.elock.presenters.LoginPresenter presenter = mPresenter;



        // sourceId is not checked because callback 1 is the only one created; a click before
        // setPresenter does nothing.
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {



            presenter.startResetActivity();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
