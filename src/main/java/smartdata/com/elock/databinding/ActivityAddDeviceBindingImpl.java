/*
 * Connects a LockInfoModelRecent to the add-device screen. Its secret code is shown in, and
 * written back from, the master-code field, and its two empty-check values become input errors on
 * the master-code and lock-name fields. Changes arrive through setObj or through property
 * notifications on the observed object, which onChangeObj turns into bits of mDirtyFlags.
 * executeBindings later takes and clears those bits under the lock and refreshes only the views
 * whose bits are set. The field text flows back to the object through an inverse listener that is
 * installed once, on the full-invalidation bit.
 */
package smartdata.com.elock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import smartdata.com.elock.R;

public class ActivityAddDeviceBindingImpl extends ActivityAddDeviceBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that are looked up only by id, mapped to their slot in the 14-entry bindings
        // array; slots 0 to 2 hold the root and the two bound edit fields, which are found through
        // their binding tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.actionbar, 3);
        sViewsWithIds.put(R.id.device_nested_nsv, 4);
        sViewsWithIds.put(R.id.text_proxi, 5);
        sViewsWithIds.put(R.id.proximity_on, 6);
        sViewsWithIds.put(R.id.proximity_container, 7);
        sViewsWithIds.put(R.id.radioGroup, 8);
        sViewsWithIds.put(R.id.single_rb, 9);
        sViewsWithIds.put(R.id.always_rb, 10);
        sViewsWithIds.put(R.id.help_text_container, 11);
        sViewsWithIds.put(R.id.proximity_help, 12);
        sViewsWithIds.put(R.id.battery_image, 13);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Copies the master-code text into obj.secretCode whenever the field's text changes, and does
     * nothing while obj is null.
     */
    private android.databinding.InverseBindingListener edittextMasterCodeandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of obj.secretCode
            //         is obj.setSecretCode((java.lang.String) callbackArg_0)
            String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(edittextMasterCode);
            // obj
            smartdata.com.elock.dataObject.LockInfoModelRecent obj = mObj;
            // obj != null
            boolean objJavaLangObjectNull = false;



            objJavaLangObjectNull = (obj) != (null);
            if (objJavaLangObjectNull) {



                obj.setSecretCode(((java.lang.String) (callbackArg_0)));
            }
        }
    };

    public ActivityAddDeviceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Fills a 14-slot array with the views of root before the private constructor casts each
        // slot to its field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityAddDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.view.View) bindings[3]
            , (android.widget.RadioButton) bindings[10]
            , (android.widget.ImageView) bindings[13]
            , (android.support.v4.widget.NestedScrollView) bindings[4]
            , (android.support.v7.widget.AppCompatEditText) bindings[2]
            , (android.widget.LinearLayout) bindings[11]
            , (android.support.v7.widget.AppCompatEditText) bindings[1]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.support.v7.widget.SwitchCompat) bindings[6]
            , (android.widget.RadioGroup) bindings[8]
            , (android.widget.RadioButton) bindings[9]
            , (android.widget.TextView) bindings[5]
            );
        this.edittextMasterCode.setTag(null);
        this.lockNameText.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first pass binds all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x10 is part of every mask in executeBindings (for
                // example, 0x10 & 0x15 = 0x10), so this one bit re-runs every binding, and it is
                // also the only bit that installs the text watcher.
                mDirtyFlags = 0x10L;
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
        // variable id of obj
        if (31 == variableId) {
            setObj((smartdata.com.elock.dataObject.LockInfoModelRecent) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setObj(@Nullable smartdata.com.elock.dataObject.LockInfoModelRecent Obj) {
        // Moves observation in slot 0 from the previous object to Obj, so later property changes
        // on Obj reach onFieldChange.
        updateRegistration(0, Obj);
        this.mObj = Obj;
        synchronized(this) {
            // Bit 0x1 means the whole object changed, and it is in all three read masks, so every
            // value is read again from Obj.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed slot, matching the count of 1 passed to the base
                // constructor.
                return onChangeObj((smartdata.com.elock.dataObject.LockInfoModelRecent) object, fieldId);
        }
        return false;
    }
    private boolean onChangeObj(smartdata.com.elock.dataObject.LockInfoModelRecent Obj, int fieldId) {
        // whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // obj.emptyNameCheck
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // obj.secretCode
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // obj.emptyCodeCheck
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the bits together means changes made during this pass set new
            // bits for the next pass instead of being lost.
            mDirtyFlags = 0;
        }
            java.lang.String objSecretCode = null;
            smartdata.com.elock.dataObject.LockInfoModelRecent obj = mObj;
            java.lang.String objEmptyNameCheck = null;
            java.lang.String objEmptyCodeCheck = null;

        if ((dirtyFlags & 0x1fL) != 0) {



                // Example: if only secretCode changed, dirtyFlags is 0x4. Then 0x4 & 0x15 is
                // non-zero, while 0x4 & 0x13 and 0x4 & 0x19 are both zero, so only the code text
                // is read and set.
                if ((dirtyFlags & 0x15L) != 0) {
                        // With obj null the values stay null and are still applied to the views.
                        if (obj != null) {
                            // read obj.secretCode
                            objSecretCode = obj.getSecretCode();
                        }
                }
                if ((dirtyFlags & 0x13L) != 0) {
                        if (obj != null) {
                            // read obj.emptyNameCheck
                            objEmptyNameCheck = obj.getEmptyNameCheck();
                        }
                }
                if ((dirtyFlags & 0x19L) != 0) {
                        if (obj != null) {
                            // read obj.emptyCodeCheck
                            objEmptyCodeCheck = obj.getEmptyCodeCheck();
                        }
                }
        }
        if ((dirtyFlags & 0x15L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.edittextMasterCode, objSecretCode);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            smartdata.com.elock.binding.AppBinding.setInputError(this.edittextMasterCode, objEmptyCodeCheck);
        }
        // Runs only on full invalidation, so the inverse listener is attached once instead of on
        // each change.
        if ((dirtyFlags & 0x10L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edittextMasterCode, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edittextMasterCodeandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // lockNameText receives only this error value; its text is not bound here.
            smartdata.com.elock.binding.AppBinding.setInputError(this.lockNameText, objEmptyNameCheck);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): obj
        flag 1 (0x2L): obj.emptyNameCheck
        flag 2 (0x4L): obj.secretCode
        flag 3 (0x8L): obj.emptyCodeCheck
        flag 4 (0x10L): null
    flag mapping end*/
}
