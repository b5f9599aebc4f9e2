/*
 * Declares the binding type for the change_password layout. It holds the five views given to its
 * constructor, a presenter variable and a PasswordResetViewModel variable, plus static factories.
 * Both setters are abstract, so a subclass decides how setting a variable updates the views. The
 * non-deprecated inflate and bind overloads use DataBindingUtil's default component; the
 * deprecated ones take the component as an explicit argument.
 */
package smartdata.com.elock.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.PasswordResetViewModel;
import smartdata.com.elock.presenters.ChangePasswordPresenter;

public abstract class ChangePasswordBinding extends android.databinding.ViewDataBinding {

    /**
     * Marked bindable and returned by getPresenter; assigned only by subclass code.
     */
    @Bindable
    protected ChangePasswordPresenter mPresenter;
    /**
     * Returned by getObj; set through the abstract setObj.
     */
    @Bindable
    protected PasswordResetViewModel mObj;
    public final LinearLayout container;
    public final TextInputLayout editText1;
    public final TextView headingTitle;
    public final RelativeLayout parentRl;
    public final TextView sendTv;
    /**
     * _localFieldCount is passed to ViewDataBinding and gives the number of observable objects the
     * subclass may register.
     */
    protected ChangePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout container
        , TextInputLayout editText1
        , TextView headingTitle
        , RelativeLayout parentRl
        , TextView sendTv
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.editText1 = editText1;
        this.headingTitle = headingTitle;
        this.parentRl = parentRl;
        this.sendTv = sendTv;
    }
    public abstract void setPresenter(ChangePasswordPresenter Presenter);
    public ChangePasswordPresenter getPresenter() {
        return mPresenter;
    }
    public abstract void setObj(PasswordResetViewModel Obj);
    public PasswordResetViewModel getObj() {
        return mObj;
    }
    public static ChangePasswordBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Passes root and attachToRoot through unchanged, adding only the default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ChangePasswordBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Inflates R.layout.change_password and casts the returned binding to this type.
        return (ChangePasswordBinding) ViewDataBinding.inflateInternal(inflater, R.layout.change_password, root, attachToRoot, component);
    }
    public static ChangePasswordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ChangePasswordBinding inflate(LayoutInflater inflater, Object component) {
        // Uses a null parent and attachToRoot false, so the new view is not attached anywhere.
        return (ChangePasswordBinding) ViewDataBinding.inflateInternal(inflater, R.layout.change_password, null, false, component);
    }
    public static ChangePasswordBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ChangePasswordBinding bind(View view, Object component) {
        // Wraps a view that already exists instead of inflating a new one, and casts the result to
        // this type.
        return (ChangePasswordBinding) ViewDataBinding.bind(component, view, R.layout.change_password);
    }
}
