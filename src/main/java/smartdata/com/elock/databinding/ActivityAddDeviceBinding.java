/*
 * Holds direct references to the views of the activity_add_device layout together with one
 * bindable LockInfoModelRecent, and supplies the static entry points that create or attach a
 * binding. Each inflate overload without a component argument forwards to its counterpart with
 * DataBindingUtil.getDefaultComponent(), which hands the layout id to
 * ViewDataBinding.inflateInternal; bind does the same for an already inflated view. The view
 * fields are final and assigned once in the constructor. The object is read through getObj but
 * changed only through the abstract setObj, so the concrete subclass decides how a new object
 * reaches the views.
 */
package smartdata.com.elock.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.LockInfoModelRecent;

public abstract class ActivityAddDeviceBinding extends ViewDataBinding {

  @NonNull
  public final View actionbar;

  @NonNull
  public final RadioButton alwaysRb;

  @NonNull
  public final ImageView batteryImage;

  @NonNull
  public final NestedScrollView deviceNestedNsv;

  @NonNull
  public final AppCompatEditText edittextMasterCode;

  @NonNull
  public final LinearLayout helpTextContainer;

  @NonNull
  public final AppCompatEditText lockNameText;

  @NonNull
  public final RelativeLayout proximityContainer;

  @NonNull
  public final TextView proximityHelp;

  @NonNull
  public final SwitchCompat proximityOn;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton singleRb;

  @NonNull
  public final TextView textProxi;

  /**
   * Current model for the screen; it is null until setObj is called, and getObj returns it as is.
   */
  @Bindable
  protected LockInfoModelRecent mObj;

  /**
   * Receives each view already looked up by the subclass; _localFieldCount tells the base class
   * how many observable slots to track.
   */
  protected ActivityAddDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View actionbar, RadioButton alwaysRb, ImageView batteryImage,
      NestedScrollView deviceNestedNsv, AppCompatEditText edittextMasterCode,
      LinearLayout helpTextContainer, AppCompatEditText lockNameText,
      RelativeLayout proximityContainer, TextView proximityHelp, SwitchCompat proximityOn,
      RadioGroup radioGroup, RadioButton singleRb, TextView textProxi) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionbar = actionbar;
    this.alwaysRb = alwaysRb;
    this.batteryImage = batteryImage;
    this.deviceNestedNsv = deviceNestedNsv;
    this.edittextMasterCode = edittextMasterCode;
    this.helpTextContainer = helpTextContainer;
    this.lockNameText = lockNameText;
    this.proximityContainer = proximityContainer;
    this.proximityHelp = proximityHelp;
    this.proximityOn = proximityOn;
    this.radioGroup = radioGroup;
    this.singleRb = singleRb;
    this.textProxi = textProxi;
  }

  /**
   * Implementations store the object and schedule a rebind; a null argument is allowed.
   */
  public abstract void setObj(@Nullable LockInfoModelRecent obj);

  @Nullable
  public LockInfoModelRecent getObj() {
    return mObj;
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_add_device, attaching it to root only when attachToRoot is true, and
    // returns the binding tied to it.
    return ViewDataBinding.<ActivityAddDeviceBinding>inflateInternal(inflater, R.layout.activity_add_device, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // view itself.
    return ViewDataBinding.<ActivityAddDeviceBinding>inflateInternal(inflater, R.layout.activity_add_device, null, false, component);
  }

  public static ActivityAddDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAddDeviceBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for view under the activity_add_device layout id and casts it to this
    // type.
    return (ActivityAddDeviceBinding)bind(component, view, R.layout.activity_add_device);
  }
}
