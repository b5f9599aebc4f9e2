/*
 * Keeps the account-settings views in step with an AccountUpdateSettingsViewModel in both
 * directions. Model changes arrive in onFieldChange, which turns each property id into a bit in
 * mDirtyFlags and asks for a rebind; executeBindings later snapshots those bits and updates only
 * the views whose masks match. Typing in the three edit texts runs inverse listeners that write
 * the text into the model's name, phone or email, which notifies back and marks that field dirty.
 * Setters and the bind pass change mDirtyFlags under the instance lock.
 */
package smartdata.com.elock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatEditText;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smartdata.com.elock.R;
import smartdata.com.elock.binding.AppBinding;
import smartdata.com.elock.dataObject.AccountUpdateSettingsViewModel;
import smartdata.com.elock.presenters.AccountUpdateSettingPresenter;

public class ActivityAccountSettingBindingImpl extends ActivityAccountSettingBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the array mapBindings fills; slots 0 to 4 hold the root, the
        // three edit texts and the progress bar, so the id'd views land at 5 to 8.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_rl, 5);
        sViewsWithIds.put(R.id.back_ll, 6);
        sViewsWithIds.put(R.id.save_tv, 7);
        sViewsWithIds.put(R.id.deactivate_account_tv, 8);
    }
    /**
     * Bits: 0x1 model replaced or all its properties changed, 0x4 name, 0x8 empty_name, 0x10
     * phone, 0x20 phoneInvalid, 0x40 email, 0x80 progressVisible, 0x800 emailError, 0x100 full
     * refresh. The constructor replaces the initial -1 through invalidateAll.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final CoordinatorLayout mboundView0;
    @NonNull
    private final AppCompatEditText mboundView1;
    /**
     * Copies the name field's text into the model whenever it changes; with no model set, the
     * typed text stays only in the view.
     */
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String mboundView1androidTextString = TextViewBindingAdapter.getTextString(mboundView1);
            AccountUpdateSettingsViewModel accountsettingObj = mAccountsettingObj;
            if ((accountsettingObj) != null) 
            {
                accountsettingObj.setName(mboundView1androidTextString);
            }
        }
    };
    @Nullable
    private final AppCompatEditText mboundView2;
    /**
     * Same pattern for the phone field, through setPhone.
     */
    private InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String mboundView2androidTextString = TextViewBindingAdapter.getTextString(mboundView2);
            AccountUpdateSettingsViewModel accountsettingObj = mAccountsettingObj;
            if ((accountsettingObj) != null) 
            {
                accountsettingObj.setPhone(mboundView2androidTextString);
            }
        }
    };
    @Nullable
    private final AppCompatEditText mboundView3;
    /**
     * Same pattern for the email field, through setEmail.
     */
    private InverseBindingListener mboundView3androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String mboundView3androidTextString = TextViewBindingAdapter.getTextString(mboundView3);
            AccountUpdateSettingsViewModel accountsettingObj = mAccountsettingObj;
            if ((accountsettingObj) != null) 
            {
                accountsettingObj.setEmail(mboundView3androidTextString);
            }
        }
    };

    public ActivityAccountSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the number of view slots, 0 to 8, that mapBindings fills from the inflated tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityAccountSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed objects: the settings model, registered as local field 0
        // in setAccountsettingObj.
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[6]
            , (TextView) bindings[8]
            , (RelativeLayout) bindings[5]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[7]
            );
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (AppCompatEditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (AppCompatEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (AppCompatEditText) bindings[3];
        this.mboundView3.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // Schedules the first full pass so every view gets its initial value and the text watchers
        // are attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x100 is part of every mask in executeBindings, so it
                // alone refreshes all views, and it is the only bit that attaches the text
                // watchers.
                mDirtyFlags = 0x100L;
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
        // 24 and 12 are the variable ids for presenter and accountsettingObj; any other id returns
        // false and the value is ignored.
        if (24 == variableId) {
                        setPresenter((AccountUpdateSettingPresenter) variable);
        }
        else if (12 == variableId) {
                        setAccountsettingObj((AccountUpdateSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable AccountUpdateSettingPresenter Presenter) {
                // Only stores the presenter, with no dirty bit or rebind, because executeBindings
                // reads no presenter value.
                this.mPresenter = Presenter;
    }
    @Override
    public void setAccountsettingObj(@Nullable AccountUpdateSettingsViewModel Accountsetting) {
        // Moves the change listener from the previous model to the new one at local field 0, so
        // the old model no longer dirties this binding.
        updateRegistration(0, Accountsetting);
        this.mAccountsettingObj = Accountsetting;
        synchronized(this) {
            // 0x1 is in every per-property mask, so swapping the model re-reads all its properties
            // on the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the settings model, is observed; returning true makes the base class
        // schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeAccountsettingObj((AccountUpdateSettingsViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAccountsettingObj(AccountUpdateSettingsViewModel AccountsettingObj, int fieldId) {
        // Id 0 is what BaseObservable sends from notifyChange when every property changed, so it
        // sets 0x1 like a model swap. Ids not listed return false and cause no update.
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
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a change arriving while views are updated
        // sets fresh bits and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String accountsettingObjName = null;
        java.lang.String accountsettingObjEmpty_name = null;
        java.lang.String accountsettingObjPhone = null;
        java.lang.String accountsettingObjPhoneInvalid = null;
        AccountUpdateSettingsViewModel accountsettingObj = mAccountsettingObj;
        int accountsettingObjProgressVisibleViewVISIBLEViewGONE = 0;
        java.lang.String accountsettingObjEmail = null;
        boolean accountsettingObjProgressVisible = false;

        // 0x1fd is the union of every mask whose value is read in this block; emailError, bit
        // 0x800, is read instead where its view is set.
        if ((dirtyFlags & 0x1fdL) != 0) {



                // read Accountsetting.name
                accountsettingObjName = ((dirtyFlags & 0x105L) != 0) ? (accountsettingObj != null) ? accountsettingObj.getName() : null : null;
                // read Accountsetting.phone
                accountsettingObjPhone = ((dirtyFlags & 0x111L) != 0) ? (accountsettingObj != null) ? accountsettingObj.getPhone() : null : null;

                // The bar gets VISIBLE when the flag is true and GONE otherwise, so when hidden it
                // takes no layout space; a null model leaves the flag false and hides it.
                if ((dirtyFlags & 0x181L) != 0) {

                        if (accountsettingObj != null) {
                            // read Accountsetting.progressVisible
                            accountsettingObjProgressVisible = accountsettingObj.isProgressVisible();
                        }
                    if((dirtyFlags & 0x181L) != 0) {
                        if(accountsettingObjProgressVisible) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }


                        // read Accountsetting.progressVisible ? View.VISIBLE : View.GONE
                        accountsettingObjProgressVisibleViewVISIBLEViewGONE = ((accountsettingObjProgressVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // read Accountsetting.phoneInvalid
                accountsettingObjPhoneInvalid = ((dirtyFlags & 0x121L) != 0) ? (accountsettingObj != null) ? accountsettingObj.getPhoneInvalid() : null : null;
                // read Accountsetting.email
                accountsettingObjEmail = ((dirtyFlags & 0x141L) != 0) ? (accountsettingObj != null) ? accountsettingObj.getEmail() : null : null;
                // read Accountsetting.empty_name
                accountsettingObjEmpty_name = ((dirtyFlags & 0x109L) != 0) ? (accountsettingObj != null) ? accountsettingObj.getEmpty_name() : null : null;
        }
        // Each mask is the field's bit plus 0x1 and 0x100, for name 0x4 | 0x1 | 0x100 = 0x105.
        // TextViewBindingAdapter.setText skips text equal to what is shown, so when typed text is
        // echoed back through the model the cursor is not reset.
        if ((dirtyFlags & 0x105L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, accountsettingObjName);
        }
        // The error string goes to AppBinding.setInputError for this field; with a null model it
        // receives null.
        if ((dirtyFlags & 0x109L) != 0) {

            AppBinding.setInputError(this.mboundView1, accountsettingObjEmpty_name);
        }
        // Runs only on a full refresh, attaching the inverse listeners; model changes alone do not
        // re-attach them.
        if ((dirtyFlags & 0x100L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.mboundView1, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView2, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView3, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView3androidTextAttrChanged);
        }
        if ((dirtyFlags & 0x111L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, accountsettingObjPhone);
        }
        if ((dirtyFlags & 0x121L) != 0) {

            AppBinding.setInputError(this.mboundView2, accountsettingObjPhoneInvalid);
        }
        // 0x901 is 0x800 | 0x100 | 0x1; the getter is called here directly, guarded against a null
        // model.
        if ((dirtyFlags & 0x901L) != 0) {

            AppBinding.setInputError(this.mboundView3, accountsettingObj != null ? accountsettingObj.getEmailError() : null);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView3, accountsettingObjEmail);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            this.progressBar.setVisibility(accountsettingObjProgressVisibleViewVISIBLEViewGONE);
        }
    }
}
