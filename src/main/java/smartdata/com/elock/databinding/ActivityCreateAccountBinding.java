/*
 * Exposes the header container and two text views of the activity_create_account layout, with
 * static methods that inflate that layout or attach to an existing view. The overloads without a
 * component forward to the ones that take one, passing DataBindingUtil.getDefaultComponent(). No
 * bindable variable is declared, so the binding only gives typed access to views.
 */
package smartdata.com.elock.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdata.com.elock.R;

public abstract class ActivityCreateAccountBinding extends ViewDataBinding {

  @NonNull
  public final LinearLayout headerLl;

  @NonNull
  public final TextView label1Tv;

  @NonNull
  public final TextView signUpTv;

  /**
   * Stores the views found by the subclass; the field count tells the base class how many
   * observable slots exist.
   */
  protected ActivityCreateAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout headerLl, TextView label1Tv, TextView signUpTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLl = headerLl;
    this.label1Tv = label1Tv;
    this.signUpTv = signUpTv;
  }

  @NonNull
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_create_account into root, attaching it only when attachToRoot is true.
    return ViewDataBinding.<ActivityCreateAccountBinding>inflateInternal(inflater, R.layout.activity_create_account, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching.
    return ViewDataBinding.<ActivityCreateAccountBinding>inflateInternal(inflater, R.layout.activity_create_account, null, false, component);
  }

  public static ActivityCreateAccountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCreateAccountBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for view under the activity_create_account layout id, cast to this type.
    return (ActivityCreateAccountBinding)bind(component, view, R.layout.activity_create_account);
  }
}
