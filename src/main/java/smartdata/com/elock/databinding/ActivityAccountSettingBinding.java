/*
 * Base binding for the account-settings layout: it exposes the views that carry ids as final
 * fields and holds two binding variables, the settings view model and the presenter. Its static
 * inflate and bind methods all resolve to the same layout resource. The concrete subclass
 * implements the variable setters, registering for model changes and scheduling view updates, so
 * callers obtain instances through inflate or bind.
 */
package smartdata.com.elock.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.AccountUpdateSettingsViewModel;
import smartdata.com.elock.presenters.AccountUpdateSettingPresenter;

public abstract class ActivityAccountSettingBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout backLl;
    @NonNull
    public final TextView deactivateAccountTv;
    @NonNull
    public final RelativeLayout headerRl;
    @NonNull
    public final RelativeLayout progressBar;
    @NonNull
    public final TextView saveTv;
    /**
     * Read by the subclass when it refreshes views and when the edit-text listeners push typed
     * text back; with null, text views receive null, the progress bar is hidden and typed text is
     * not stored anywhere.
     */
    @Bindable
    protected AccountUpdateSettingsViewModel mAccountsettingObj;
    @Bindable
    protected AccountUpdateSettingPresenter mPresenter;

    /**
     * The view arguments come from the subclass, which picks them out of the array of mapped
     * views.
     */
    protected ActivityAccountSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                            LinearLayout backLl, TextView deactivateAccountTv, RelativeLayout headerRl,
                                            RelativeLayout progressBar, TextView saveTv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backLl = backLl;
        this.deactivateAccountTv = deactivateAccountTv;
        this.headerRl = headerRl;
        this.progressBar = progressBar;
        this.saveTv = saveTv;
    }

    /**
     * Uses the default binding component; attachToRoot has the usual LayoutInflater meaning of
     * adding the inflated root to root.
     */
    public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityAccountSettingBinding>inflateInternal(inflater, R.layout.activity_account_setting, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so layout attributes on the root that need a container are not
     * resolved.
     */
    public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ActivityAccountSettingBinding>inflateInternal(inflater, R.layout.activity_account_setting, null, false, component);
    }

    /**
     * Binds an already inflated view of this layout instead of inflating a new one, using the
     * default component.
     */
    public static ActivityAccountSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAccountSettingBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityAccountSettingBinding) bind(component, view, R.layout.activity_account_setting);
    }

    @Nullable
    public AccountUpdateSettingsViewModel getAccountsettingObj() {
        return mAccountsettingObj;
    }

    /**
     * The implementation registers for the model's change events and schedules a rebind, unlike
     * setPresenter, which only stores the reference.
     */
    public abstract void setAccountsettingObj(@Nullable AccountUpdateSettingsViewModel accountsettingObj);

    @Nullable
    public AccountUpdateSettingPresenter getPresenter() {
        return mPresenter;
    }

    public abstract void setPresenter(@Nullable AccountUpdateSettingPresenter presenter);
}
