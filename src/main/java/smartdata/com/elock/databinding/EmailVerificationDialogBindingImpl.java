/*
 * Binds the email verification dialog to a RegisterViewModel. The verification code is copied both
 * ways between the model and editText, and progressVisible shows or hides a progress bar. Model
 * notifications set bits in mDirtyFlags through onChangeObj, and executeBindings consumes them
 * under a lock and updates only the affected views. The presenter is stored but no view reads it
 * here.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.RegisterViewModel;
import smartdata.com.elock.presenters.RegisterPresenter;

public class EmailVerificationDialogBindingImpl extends EmailVerificationDialogBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Five views are found by ID at slots 3 to 7. Slots 0 to 2 are the root RelativeLayout,
        // editText and the progress bar, which gives the 8 entries passed to mapBindings.
        sViewsWithIds.put(R.id.heading_title, 3);
        sViewsWithIds.put(R.id.hlp_text, 4);
        sViewsWithIds.put(R.id.edit_text_til, 5);
        sViewsWithIds.put(R.id.cancel_tv, 6);
        sViewsWithIds.put(R.id.send_tv, 7);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final ProgressBar mboundView2;
    // Inverse Binding Event Handlers
    private InverseBindingListener editTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Pushes the typed code into the model through setVerification_code. Text typed while
            // no model is set is not stored.
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editText);
            // localize variables for thread safety
            // obj
            RegisterViewModel obj = mObj;
            // obj.setVerification_code(callbackArg_0)
            boolean objJavaLangObjectNull = false;

            objJavaLangObjectNull = (obj) != (null);
            if (objJavaLangObjectNull) {
                obj.setVerification_code(((String) (callbackArg_0)));
            }
        }
    };

    /**
     * 0x1 is a new obj, 0x4 is progressVisible and 0x8 is a full rebind. -1 marks everything dirty
     * until the constructor's invalidateAll sets 0x8.
     */
    private long mDirtyFlags = -1L;

    public EmailVerificationDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private EmailVerificationDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, used by setObj for the model.
        super(bindingComponent, root, 1
            , (TextView) bindings[6]
            , (AppCompatEditText) bindings[1]
            , (TextInputLayout) bindings[5]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[7]
            );
        this.editText.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (ProgressBar) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning is enough because 0x8 is in every mask executeBindings tests.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // presenter
        if (24 == variableId) {
            setPresenter((RegisterPresenter) variable);
        }
        // obj
        else if (31 == variableId) {
            setObj((RegisterViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable RegisterPresenter Presenter) {
        // Only stores the presenter. No dirty bit is set, so this causes no rebind.
        this.mPresenter = Presenter;
    }
    public void setObj(@Nullable RegisterViewModel Obj) {
        // Moves the slot-0 change listener to the new model so its notifications reach
        // onFieldChange, then marks 0x1 so the code and progress state are reread.
        updateRegistration(0, Obj);
        this.mObj = Obj;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeObj((RegisterViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeObj(RegisterViewModel Obj, int fieldId) {
        // whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // obj.progressVisible
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // Any other fieldId returns false and schedules nothing. The code text on screen therefore
        // changes only after setObj, invalidateAll or a whole-model notification (fieldId 0).
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so a change during this pass sets new bits
        // for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field variables
        // obj
        RegisterViewModel obj = mObj;
        // obj.progressVisible
        boolean objProgressVisible = false;
        // obj.progressVisible ? View.VISIBLE : View.GONE
        int objProgressVisibleViewVISIBLEViewGONE = 0;
        // obj.verification_code
        java.lang.String objVerificationCode = null;

        // 0xd is 0x8, 0x4 and 0x1 combined. 0x9 leaves out 0x4, so a progress change alone neither
        // rereads nor resets the code text.
        if ((dirtyFlags & 0xdL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                    if (obj != null) {
                        // read obj.progressVisible
                        objProgressVisible = obj.isProgressVisible();
                    }


                    // read obj.progressVisible ? View.VISIBLE : View.GONE
                    objProgressVisibleViewVISIBLEViewGONE = ((objProgressVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x9L) != 0) {

                    if (obj != null) {
                        // read obj.verification_code
                        objVerificationCode = obj.getVerification_code();
                    }
            }
        }
        if ((dirtyFlags & 0x9L) != 0) {

            TextViewBindingAdapter.setText(this.editText, objVerificationCode);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // The inverse listener is attached only on a full rebind (0x8), so editText gets it
            // once rather than after every model change.
            TextViewBindingAdapter.setTextWatcher(this.editText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editTextandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // For example, a true progressVisible yields VISIBLE, while false or a null model
            // yields GONE.
            this.mboundView2.setVisibility(objProgressVisibleViewVISIBLEViewGONE);
        }
    }

}
