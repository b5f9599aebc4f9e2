/*
 * Gives typed access to the login screen's email and password input layouts, remember checkbox,
 * header and two text actions. It also holds two bindable values, a LoginViewModel and a
 * LoginPresenter. Both values are read back through plain getters but changed only through
 * abstract setters, so the subclass decides how each reaches the views. The static inflate and
 * bind methods all resolve to the activity_login layout, with the short overloads supplying
 * DataBindingUtil.getDefaultComponent().
 */
package smartdata.com.elock.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.LoginViewModel;
import smartdata.com.elock.presenters.LoginPresenter;

public abstract class ActivityLoginBinding extends ViewDataBinding {

  @NonNull
  public final TextInputLayout emailEt;

  @NonNull
  public final LinearLayout headerTv;

  @NonNull
  public final TextView login;

  @NonNull
  public final TextInputLayout passwordEt;

  @NonNull
  public final CheckBox remeberCheckbox;

  @NonNull
  public final TextView signup;

  /**
   * Model for the form; it is null until setLoginObj is called.
   */
  @Bindable
  protected LoginViewModel mLoginObj;

  /**
   * Presenter object offered to the layout; it is null until setPresenter is called.
   */
  @Bindable
  protected LoginPresenter mPresenter;

  /**
   * Each view arrives already found by the subclass and is kept in a final field.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputLayout emailEt, LinearLayout headerTv, TextView login, TextInputLayout passwordEt,
      CheckBox remeberCheckbox, TextView signup) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailEt = emailEt;
    this.headerTv = headerTv;
    this.login = login;
    this.passwordEt = passwordEt;
    this.remeberCheckbox = remeberCheckbox;
    this.signup = signup;
  }

  public abstract void setLoginObj(@Nullable LoginViewModel loginObj);

  @Nullable
  public LoginViewModel getLoginObj() {
    return mLoginObj;
  }

  public abstract void setPresenter(@Nullable LoginPresenter presenter);

  @Nullable
  public LoginPresenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_login, attaching it to root only when attachToRoot is true.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent; the caller must add the returned root view.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for view under the activity_login layout id, cast to this type.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
