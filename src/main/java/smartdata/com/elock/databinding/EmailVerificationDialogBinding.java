/*
 * Declares the view fields of the email verification dialog and its two bindable variables, a
 * RegisterPresenter and a RegisterViewModel, and leaves the setters to a subclass. The static
 * inflate and bind methods all resolve to R.layout.email_verification_dialog through
 * ViewDataBinding. They use the default binding component unless one is passed to a deprecated
 * overload.
 */
package smartdata.com.elock.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.RegisterViewModel;
import smartdata.com.elock.presenters.RegisterPresenter;

/**
 * The final view fields are filled once through the constructor. The getters return whatever the
 * subclass setters last stored, which is null until a setter runs.
 */
public abstract class EmailVerificationDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancelTv;

  @NonNull
  public final AppCompatEditText editText;

  @NonNull
  public final TextInputLayout editTextTil;

  @NonNull
  public final TextView headingTitle;

  @NonNull
  public final TextView hlpText;

  @NonNull
  public final TextView sendTv;

  @Bindable
  protected RegisterPresenter mPresenter;

  @Bindable
  protected RegisterViewModel mObj;

  /**
   * _localFieldCount is the number of observable objects the subclass may register for change
   * tracking.
   */
  protected EmailVerificationDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancelTv, AppCompatEditText editText, TextInputLayout editTextTil,
      TextView headingTitle, TextView hlpText, TextView sendTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelTv = cancelTv;
    this.editText = editText;
    this.editTextTil = editTextTil;
    this.headingTitle = headingTitle;
    this.hlpText = hlpText;
    this.sendTv = sendTv;
  }

  public abstract void setPresenter(@Nullable RegisterPresenter presenter);

  @Nullable
  public RegisterPresenter getPresenter() {
    return mPresenter;
  }

  public abstract void setObj(@Nullable RegisterViewModel obj);

  @Nullable
  public RegisterViewModel getObj() {
    return mObj;
  }

  @NonNull
  public static EmailVerificationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component; root and attachToRoot work as in
    // LayoutInflater.inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EmailVerificationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EmailVerificationDialogBinding>inflateInternal(inflater, R.layout.email_verification_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static EmailVerificationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching to one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EmailVerificationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<EmailVerificationDialogBinding>inflateInternal(inflater, R.layout.email_verification_dialog, null, false, component);
  }

  public static EmailVerificationDialogBinding bind(@NonNull View view) {
    // Binds a view hierarchy already inflated from email_verification_dialog instead of inflating
    // a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EmailVerificationDialogBinding bind(@NonNull View view, @Nullable Object component) {
    return (EmailVerificationDialogBinding)bind(component, view, R.layout.email_verification_dialog);
  }
}
