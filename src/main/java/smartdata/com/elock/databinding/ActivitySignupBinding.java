/*
 * Declares the binding type for the signup layout. It holds a final reference to each view in that
 * layout that has an id, plus bindable register-model and presenter fields that subclasses fill
 * through the abstract setters. Static inflate and bind factories create a binding for the
 * activity_signup layout or attach one to an existing view tree. The overloads without a component
 * pass DataBindingUtil's default component; the overloads that take an explicit component are
 * marked deprecated.
 */
package smartdata.com.elock.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.RegisterViewModel;
import smartdata.com.elock.presenters.RegisterPresenter;

public abstract class ActivitySignupBinding extends ViewDataBinding {

    public final android.support.v7.widget.AppCompatEditText confirmPasswordEt;
    public final android.widget.TextView doneTv;
    public final android.support.v7.widget.AppCompatEditText emailEt;
    public final android.widget.LinearLayout headerTv;
    public final android.widget.TextView noteTv;
    public final android.support.v7.widget.AppCompatEditText passwordEt;
    public final android.widget.RelativeLayout progressBar;
    public final android.widget.FrameLayout termsFragmentContainer;
    public final android.widget.TextView termsTv;
    /**
     * Written only by subclass setters; getRegister returns it as is, which is null until a setter
     * runs.
     */
    @Bindable
    protected RegisterViewModel mRegister;
    @Bindable
    protected RegisterPresenter mPresenter;

    /**
     * _localFieldCount goes straight to ViewDataBinding; the view arguments are stored as given,
     * with no null checks.
     */
    protected ActivitySignupBinding(Object _bindingComponent, View _root, int _localFieldCount, android.support.v7.widget.AppCompatEditText confirmPasswordEt
        , android.widget.TextView doneTv
        , android.support.v7.widget.AppCompatEditText emailEt
        , android.widget.LinearLayout headerTv
        , android.widget.TextView noteTv
        , android.support.v7.widget.AppCompatEditText passwordEt
        , android.widget.RelativeLayout progressBar
        , android.widget.FrameLayout termsFragmentContainer
        , android.widget.TextView termsTv
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.confirmPasswordEt = confirmPasswordEt;
        this.doneTv = doneTv;
        this.emailEt = emailEt;
        this.headerTv = headerTv;
        this.noteTv = noteTv;
        this.passwordEt = passwordEt;
        this.progressBar = progressBar;
        this.termsFragmentContainer = termsFragmentContainer;
        this.termsTv = termsTv;
    }
    public abstract void setRegister(RegisterViewModel Register);
    public RegisterViewModel getRegister() {
        return mRegister;
    }
    public abstract void setPresenter(RegisterPresenter Presenter);
    public RegisterPresenter getPresenter() {
        return mPresenter;
    }
    /**
     * attachToRoot behaves as in LayoutInflater: when true, the inflated view is added to root.
     */
    public static ActivitySignupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivitySignupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ActivitySignupBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_signup, root, attachToRoot, bindingComponent);
    }
    public static ActivitySignupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivitySignupBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // With a null parent and false, the view is created without a parent's layout params and
        // is not attached anywhere.
        return (ActivitySignupBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_signup, null, false, bindingComponent);
    }
    public static ActivitySignupBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivitySignupBinding bind(View view, Object bindingComponent) {
        // Attaches a binding to an already inflated view tree of the activity_signup layout and
        // casts the result to this type.
        return (ActivitySignupBinding)bind(bindingComponent, view, R.layout.activity_signup);
    }
}
