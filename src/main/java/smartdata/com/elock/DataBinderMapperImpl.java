/*
 * Maps the app's seven data-binding layouts to their binding classes. A layout resource id is
 * first turned into a small local id, then the view's tag is checked against the layout's expected
 * tag string, and the matching binding implementation is constructed. Two nested tables run the
 * reverse lookups, from tag string to layout resource id and from binding property id to property
 * name. A layout not in the table yields null, while a known layout whose view has a missing or
 * mismatched tag throws.
 */
package smartdata.com.elock;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smartdata.com.elock.databinding.ActivityAccountSettingBindingImpl;
import smartdata.com.elock.databinding.ActivityAddDeviceBindingImpl;
import smartdata.com.elock.databinding.ActivityCreateAccountBindingImpl;
import smartdata.com.elock.databinding.ActivityLoginBindingImpl;
import smartdata.com.elock.databinding.ActivitySignupBindingImpl;
import smartdata.com.elock.databinding.ChangePasswordBindingImpl;
import smartdata.com.elock.databinding.EmailVerificationDialogBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can only
   * mean "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYACCOUNTSETTING = 1;

  private static final int LAYOUT_ACTIVITYADDDEVICE = 2;

  private static final int LAYOUT_ACTIVITYCREATEACCOUNT = 3;

  private static final int LAYOUT_ACTIVITYLOGIN = 4;

  private static final int LAYOUT_ACTIVITYSIGNUP = 5;

  private static final int LAYOUT_CHANGEPASSWORD = 6;

  private static final int LAYOUT_EMAILVERIFICATIONDIALOG = 7;

  /**
   * Keyed by R.layout resource id, valued by the local ids above; filled once in the static block
   * below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(smartdata.com.elock.R.layout.activity_account_setting, LAYOUT_ACTIVITYACCOUNTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(smartdata.com.elock.R.layout.activity_add_device, LAYOUT_ACTIVITYADDDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(smartdata.com.elock.R.layout.activity_create_account, LAYOUT_ACTIVITYCREATEACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(smartdata.com.elock.R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(smartdata.com.elock.R.layout.activity_signup, LAYOUT_ACTIVITYSIGNUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(smartdata.com.elock.R.layout.change_password, LAYOUT_CHANGEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(smartdata.com.elock.R.layout.email_verification_dialog, LAYOUT_EMAILVERIFICATIONDIALOG);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_login gives 4 and the activity_login case below runs, while
    // any other layout id gives 0 and the method falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout must carry a tag, because the tag is what confirms the view was inflated
      // from that layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACCOUNTSETTING: {
          // The tag must equal the exact string, for example "layout/activity_login_0" for the
          // login layout. Any other value throws IllegalArgumentException naming the layout and
          // the received tag.
          if("layout/activity_account_setting_0".equals(tag)) {
            return new ActivityAccountSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_account_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYADDDEVICE: {
          if("layout/activity_add_device_0".equals(tag)) {
            return new ActivityAddDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_device is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCREATEACCOUNT: {
          if("layout/activity_create_account_0".equals(tag)) {
            return new ActivityCreateAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNUP: {
          if("layout/activity_signup_0".equals(tag)) {
            return new ActivitySignupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signup is invalid. Received: " + tag);
        }
        case  LAYOUT_CHANGEPASSWORD: {
          if("layout/change_password_0".equals(tag)) {
            return new ChangePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for change_password is invalid. Received: " + tag);
        }
        case  LAYOUT_EMAILVERIFICATIONDIALOG: {
          if("layout/email_verification_dialog_0".equals(tag)) {
            return new EmailVerificationDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for email_verification_dialog is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP, which leaves them to
    // other mappers.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id not in the table, because SparseArray.get yields null for missing
    // keys.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Table from binding property ids to property names. Id 0 is "_all", and ids 1 to 35 map to the
   * variable names used by the app's layouts. The names are stored as written, so they must match
   * the layout variables exactly.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(37);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "scannnigText");
      sKeys.put(2, "emptyCodeCheck");
      sKeys.put(3, "blankConfirmpasswordError");
      sKeys.put(4, "code");
      sKeys.put(5, "progressVisible");
      sKeys.put(6, "secretCode");
      sKeys.put(7, "email_Error");
      sKeys.put(8, "deviceName");
      sKeys.put(9, "confirm_password");
      sKeys.put(10, "recieievd_code");
      sKeys.put(11, "password");
      sKeys.put(12, "accountsettingObj");
      sKeys.put(13, "codeVerified");
      sKeys.put(14, "lengthConfirmpasswordError");
      sKeys.put(15, "phoneInvalid");
      sKeys.put(16, "passwordError");
      sKeys.put(17, "lengthpasswordError");
      sKeys.put(18, "blankCodeErrror");
      sKeys.put(19, "confirmPasswword");
      sKeys.put(20, "lengthNewpasswordError");
      sKeys.put(21, "email");
      sKeys.put(22, "loginObj");
      sKeys.put(23, "blankpasswordError");
      sKeys.put(24, "presenter");
      sKeys.put(25, "emailError");
      sKeys.put(26, "empty_name");
      sKeys.put(27, "blankNewpasswordError");
      sKeys.put(28, "termsConditionChecked");
      sKeys.put(29, "phoneNumber");
      sKeys.put(30, "phone");
      sKeys.put(31, "obj");
      sKeys.put(32, "emptyNameCheck");
      sKeys.put(33, "new_password");
      sKeys.put(34, "name");
      sKeys.put(35, "register");
    }
  }

  /**
   * Same tag-to-layout pairs as INTERNAL_LAYOUT_ID_LOOKUP, but keyed by tag string for
   * getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_account_setting_0", smartdata.com.elock.R.layout.activity_account_setting);
      sKeys.put("layout/activity_add_device_0", smartdata.com.elock.R.layout.activity_add_device);
      sKeys.put("layout/activity_create_account_0", smartdata.com.elock.R.layout.activity_create_account);
      sKeys.put("layout/activity_login_0", smartdata.com.elock.R.layout.activity_login);
      sKeys.put("layout/activity_signup_0", smartdata.com.elock.R.layout.activity_signup);
      sKeys.put("layout/change_password_0", smartdata.com.elock.R.layout.change_password);
      sKeys.put("layout/email_verification_dialog_0", smartdata.com.elock.R.layout.email_verification_dialog);
    }
  }
}
