/*
 * Maps Android layout resource ids to this package's binding classes, so data binding can build a
 * binding object for an inflated view. A private table turns each of the thirty R.layout ids into
 * a local number from 1 to 30, and that number selects a switch case. The case constructs the
 * matching BindingImpl only if the view's tag equals the exact string "layout/<name>_0". Two
 * nested holder classes fill, on first use, the reverse tag-to-layout map and the bindable
 * id-to-name map. Unknown layouts yield null rather than an error.
 */
package net.renraren.wagnetmobile;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.renraren.wagnetmobile.databinding.ActivityAlertSettingsBindingImpl;
import net.renraren.wagnetmobile.databinding.ActivityDeviceSharingBindingImpl;
import net.renraren.wagnetmobile.databinding.ActivityOtPositionSettingsBindingImpl;
import net.renraren.wagnetmobile.databinding.ActivitySisFavoriteListBindingImpl;
import net.renraren.wagnetmobile.databinding.AddNewAlertProfileLayoutBindingImpl;
import net.renraren.wagnetmobile.databinding.AddNewContactsLayoutBindingImpl;
import net.renraren.wagnetmobile.databinding.AlertProfileItemRowBindingImpl;
import net.renraren.wagnetmobile.databinding.AlertProfileItemRowHeaderBindingImpl;
import net.renraren.wagnetmobile.databinding.AlertProfileSettingsPopupBindingImpl;
import net.renraren.wagnetmobile.databinding.CarrierItemRowBindingImpl;
import net.renraren.wagnetmobile.databinding.ComingSoonBottomsheetLayoutBindingImpl;
import net.renraren.wagnetmobile.databinding.ConfirmBottomsheetLayoutBindingImpl;
import net.renraren.wagnetmobile.databinding.ContactItemRowBindingImpl;
import net.renraren.wagnetmobile.databinding.CreateContactLayoutBindingImpl;
import net.renraren.wagnetmobile.databinding.CreateDuplicateAlertProfileBindingImpl;
import net.renraren.wagnetmobile.databinding.FailedAlertProfileResponseLayoutBindingImpl;
import net.renraren.wagnetmobile.databinding.FailedNoContactsResponseLayoutBindingImpl;
import net.renraren.wagnetmobile.databinding.FragmentAddUserBindingImpl;
import net.renraren.wagnetmobile.databinding.FragmentDeviceSharingBindingImpl;
import net.renraren.wagnetmobile.databinding.FragmentInAppMessagePageBindingImpl;
import net.renraren.wagnetmobile.databinding.FragmentInAppPopupBindingImpl;
import net.renraren.wagnetmobile.databinding.ItemDeviceSharedUserBindingImpl;
import net.renraren.wagnetmobile.databinding.ItemHeaderBindingImpl;
import net.renraren.wagnetmobile.databinding.MultiSelectAlertOtpContactsBindingImpl;
import net.renraren.wagnetmobile.databinding.NoMatchedContactBindingImpl;
import net.renraren.wagnetmobile.databinding.NoNewContactsLayoutBindingImpl;
import net.renraren.wagnetmobile.databinding.OneTimePositionBottomSheetViewBindingImpl;
import net.renraren.wagnetmobile.databinding.SelectAlertContactBindingImpl;
import net.renraren.wagnetmobile.databinding.SelectCarrierBottomsheetLayoutBindingImpl;
import net.renraren.wagnetmobile.databinding.SisFavoriteListItemBindingImpl;

/**
 * Adding a layout means changing four places that must stay in step: a LAYOUT_ constant, its
 * INTERNAL_LAYOUT_ID_LOOKUP entry, a switch case in getDataBinder, and an InnerLayoutIdLookup
 * entry keyed by the same tag string.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * "not one of these layouts" in getDataBinder. Each value must be unique and match exactly one
   * switch case.
   */
  private static final int LAYOUT_ACTIVITYALERTSETTINGS = 1;

  private static final int LAYOUT_ACTIVITYDEVICESHARING = 2;

  private static final int LAYOUT_ACTIVITYOTPOSITIONSETTINGS = 3;

  private static final int LAYOUT_ACTIVITYSISFAVORITELIST = 4;

  private static final int LAYOUT_ADDNEWALERTPROFILELAYOUT = 5;

  private static final int LAYOUT_ADDNEWCONTACTSLAYOUT = 6;

  private static final int LAYOUT_ALERTPROFILEITEMROW = 7;

  private static final int LAYOUT_ALERTPROFILEITEMROWHEADER = 8;

  private static final int LAYOUT_ALERTPROFILESETTINGSPOPUP = 9;

  private static final int LAYOUT_CARRIERITEMROW = 10;

  private static final int LAYOUT_COMINGSOONBOTTOMSHEETLAYOUT = 11;

  private static final int LAYOUT_CONFIRMBOTTOMSHEETLAYOUT = 12;

  private static final int LAYOUT_CONTACTITEMROW = 13;

  private static final int LAYOUT_CREATECONTACTLAYOUT = 14;

  private static final int LAYOUT_CREATEDUPLICATEALERTPROFILE = 15;

  private static final int LAYOUT_FAILEDALERTPROFILERESPONSELAYOUT = 16;

  private static final int LAYOUT_FAILEDNOCONTACTSRESPONSELAYOUT = 17;

  private static final int LAYOUT_FRAGMENTADDUSER = 18;

  private static final int LAYOUT_FRAGMENTDEVICESHARING = 19;

  private static final int LAYOUT_FRAGMENTINAPPMESSAGEPAGE = 20;

  private static final int LAYOUT_FRAGMENTINAPPPOPUP = 21;

  private static final int LAYOUT_ITEMDEVICESHAREDUSER = 22;

  private static final int LAYOUT_ITEMHEADER = 23;

  private static final int LAYOUT_MULTISELECTALERTOTPCONTACTS = 24;

  private static final int LAYOUT_NOMATCHEDCONTACT = 25;

  private static final int LAYOUT_NONEWCONTACTSLAYOUT = 26;

  private static final int LAYOUT_ONETIMEPOSITIONBOTTOMSHEETVIEW = 27;

  private static final int LAYOUT_SELECTALERTCONTACT = 28;

  private static final int LAYOUT_SELECTCARRIERBOTTOMSHEETLAYOUT = 29;

  private static final int LAYOUT_SISFAVORITELISTITEM = 30;

  /**
   * Translates R.layout ids, which are large and scattered, into the small LAYOUT_ numbers above.
   * A capacity of 30 fits the thirty entries filled below, so the array does not need to grow.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(30);

  static {
    // Filled once during class initialization, before any getDataBinder call can read it. If a
    // layout is left out here, getDataBinder returns null for it even when a switch case exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_alert_settings, LAYOUT_ACTIVITYALERTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_device_sharing, LAYOUT_ACTIVITYDEVICESHARING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ot_position_settings, LAYOUT_ACTIVITYOTPOSITIONSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sis_favorite_list, LAYOUT_ACTIVITYSISFAVORITELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_new_alert_profile_layout, LAYOUT_ADDNEWALERTPROFILELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_new_contacts_layout, LAYOUT_ADDNEWCONTACTSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alert_profile_item_row, LAYOUT_ALERTPROFILEITEMROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alert_profile_item_row_header, LAYOUT_ALERTPROFILEITEMROWHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alert_profile_settings_popup, LAYOUT_ALERTPROFILESETTINGSPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.carrier_item_row, LAYOUT_CARRIERITEMROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.coming_soon_bottomsheet_layout, LAYOUT_COMINGSOONBOTTOMSHEETLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.confirm_bottomsheet_layout, LAYOUT_CONFIRMBOTTOMSHEETLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.contact_item_row, LAYOUT_CONTACTITEMROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_contact_layout, LAYOUT_CREATECONTACTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_duplicate_alert_profile, LAYOUT_CREATEDUPLICATEALERTPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.failed_alert_profile_response_layout, LAYOUT_FAILEDALERTPROFILERESPONSELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.failed_no_contacts_response_layout, LAYOUT_FAILEDNOCONTACTSRESPONSELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_add_user, LAYOUT_FRAGMENTADDUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_device_sharing, LAYOUT_FRAGMENTDEVICESHARING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_in_app_message_page, LAYOUT_FRAGMENTINAPPMESSAGEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_in_app_popup, LAYOUT_FRAGMENTINAPPPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_device_shared_user, LAYOUT_ITEMDEVICESHAREDUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_header, LAYOUT_ITEMHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.multi_select_alert_otp_contacts, LAYOUT_MULTISELECTALERTOTPCONTACTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.no_matched_contact, LAYOUT_NOMATCHEDCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.no_new_contacts_layout, LAYOUT_NONEWCONTACTSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.one_time_position_bottom_sheet_view, LAYOUT_ONETIMEPOSITIONBOTTOMSHEETVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_alert_contact, LAYOUT_SELECTALERTCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_carrier_bottomsheet_layout, LAYOUT_SELECTCARRIERBOTTOMSHEETLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sis_favorite_list_item, LAYOUT_SISFAVORITELISTITEM);
  }

  /**
   * Returns a new binding for a view with a single root. Example: for R.layout.item_header the
   * lookup gives 23, the tag "layout/item_header_0" matches, and an ItemHeaderBindingImpl is
   * built. The same layout with any other tag throws IllegalArgumentException, and the message
   * names item_header and the received tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layoutId that is not listed here, for instance one from another module, yields 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only this package's layouts pass this check. Others fall through to return null, which
    // signals that this mapper does not handle them.
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts, so views of unknown layouts may be untagged.
      final Object tag = view.getTag();
      // A known layout with no tag at all is an error, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a binding or throws, so no case falls through to the next.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYALERTSETTINGS: {
          // The comparison is exact and case-sensitive. Calling equals on the literal also handles
          // tags that are not Strings: they simply fail the match.
          if ("layout/activity_alert_settings_0".equals(tag)) {
            return new ActivityAlertSettingsBindingImpl(component, view);
          }
          // The message appends the received tag's string form, so a mismatched view reports which
          // tag it actually carried.
          throw new IllegalArgumentException("The tag for activity_alert_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICESHARING: {
          if ("layout/activity_device_sharing_0".equals(tag)) {
            return new ActivityDeviceSharingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_sharing is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOTPOSITIONSETTINGS: {
          if ("layout/activity_ot_position_settings_0".equals(tag)) {
            return new ActivityOtPositionSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ot_position_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSISFAVORITELIST: {
          if ("layout/activity_sis_favorite_list_0".equals(tag)) {
            return new ActivitySisFavoriteListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sis_favorite_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDNEWALERTPROFILELAYOUT: {
          if ("layout/add_new_alert_profile_layout_0".equals(tag)) {
            return new AddNewAlertProfileLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_new_alert_profile_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDNEWCONTACTSLAYOUT: {
          if ("layout/add_new_contacts_layout_0".equals(tag)) {
            return new AddNewContactsLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_new_contacts_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ALERTPROFILEITEMROW: {
          if ("layout/alert_profile_item_row_0".equals(tag)) {
            return new AlertProfileItemRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alert_profile_item_row is invalid. Received: " + tag);
        }
        case  LAYOUT_ALERTPROFILEITEMROWHEADER: {
          if ("layout/alert_profile_item_row_header_0".equals(tag)) {
            return new AlertProfileItemRowHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alert_profile_item_row_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ALERTPROFILESETTINGSPOPUP: {
          if ("layout/alert_profile_settings_popup_0".equals(tag)) {
            return new AlertProfileSettingsPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alert_profile_settings_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_CARRIERITEMROW: {
          if ("layout/carrier_item_row_0".equals(tag)) {
            return new CarrierItemRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for carrier_item_row is invalid. Received: " + tag);
        }
        case  LAYOUT_COMINGSOONBOTTOMSHEETLAYOUT: {
          if ("layout/coming_soon_bottomsheet_layout_0".equals(tag)) {
            return new ComingSoonBottomsheetLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for coming_soon_bottomsheet_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CONFIRMBOTTOMSHEETLAYOUT: {
          if ("layout/confirm_bottomsheet_layout_0".equals(tag)) {
            return new ConfirmBottomsheetLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for confirm_bottomsheet_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTACTITEMROW: {
          if ("layout/contact_item_row_0".equals(tag)) {
            return new ContactItemRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contact_item_row is invalid. Received: " + tag);
        }
        case  LAYOUT_CREATECONTACTLAYOUT: {
          if ("layout/create_contact_layout_0".equals(tag)) {
            return new CreateContactLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for create_contact_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CREATEDUPLICATEALERTPROFILE: {
          if ("layout/create_duplicate_alert_profile_0".equals(tag)) {
            return new CreateDuplicateAlertProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for create_duplicate_alert_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FAILEDALERTPROFILERESPONSELAYOUT: {
          if ("layout/failed_alert_profile_response_layout_0".equals(tag)) {
            return new FailedAlertProfileResponseLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for failed_alert_profile_response_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FAILEDNOCONTACTSRESPONSELAYOUT: {
          if ("layout/failed_no_contacts_response_layout_0".equals(tag)) {
            return new FailedNoContactsResponseLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for failed_no_contacts_response_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADDUSER: {
          if ("layout/fragment_add_user_0".equals(tag)) {
            return new FragmentAddUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_add_user is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDEVICESHARING: {
          if ("layout/fragment_device_sharing_0".equals(tag)) {
            return new FragmentDeviceSharingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_device_sharing is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINAPPMESSAGEPAGE: {
          if ("layout/fragment_in_app_message_page_0".equals(tag)) {
            return new FragmentInAppMessagePageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_in_app_message_page is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINAPPPOPUP: {
          if ("layout/fragment_in_app_popup_0".equals(tag)) {
            return new FragmentInAppPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_in_app_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDEVICESHAREDUSER: {
          if ("layout/item_device_shared_user_0".equals(tag)) {
            return new ItemDeviceSharedUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_shared_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHEADER: {
          if ("layout/item_header_0".equals(tag)) {
            return new ItemHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_header is invalid. Received: " + tag);
        }
        case  LAYOUT_MULTISELECTALERTOTPCONTACTS: {
          if ("layout/multi_select_alert_otp_contacts_0".equals(tag)) {
            return new MultiSelectAlertOtpContactsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for multi_select_alert_otp_contacts is invalid. Received: " + tag);
        }
        case  LAYOUT_NOMATCHEDCONTACT: {
          if ("layout/no_matched_contact_0".equals(tag)) {
            return new NoMatchedContactBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for no_matched_contact is invalid. Received: " + tag);
        }
        case  LAYOUT_NONEWCONTACTSLAYOUT: {
          if ("layout/no_new_contacts_layout_0".equals(tag)) {
            return new NoNewContactsLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for no_new_contacts_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ONETIMEPOSITIONBOTTOMSHEETVIEW: {
          if ("layout/one_time_position_bottom_sheet_view_0".equals(tag)) {
            return new OneTimePositionBottomSheetViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for one_time_position_bottom_sheet_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTALERTCONTACT: {
          if ("layout/select_alert_contact_0".equals(tag)) {
            return new SelectAlertContactBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for select_alert_contact is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTCARRIERBOTTOMSHEETLAYOUT: {
          if ("layout/select_carrier_bottomsheet_layout_0".equals(tag)) {
            return new SelectCarrierBottomsheetLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for select_carrier_bottomsheet_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SISFAVORITELISTITEM: {
          if ("layout/sis_favorite_list_item_0".equals(tag)) {
            return new SisFavoriteListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sis_favorite_list_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP, because every known id
    // returns or throws inside the switch.
    return null;
  }

  /**
   * Variant for layouts whose content is several root views. The switch below lists no case, so
   * every call returns null. The tag check still runs first, so a known layout whose first view is
   * untagged throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, so no index error can occur.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined; the other views are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    // Reached for unknown layouts and, since the switch has no cases, for known ones too.
    return null;
  }

  /**
   * Reverses the tag check in getDataBinder: maps a tag such as "layout/carrier_item_row_0" to
   * R.layout.carrier_item_row. A bare name like "carrier_item_row", or any other unlisted string,
   * gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without touching InnerLayoutIdLookup, so its table is not built for a
    // null tag.
    if (tag == null) {
      return 0;
    }
    // The first access here loads InnerLayoutIdLookup and fills its map. A missing key gives null
    // rather than an exception.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Null becomes 0 before unboxing, so an unknown tag cannot cause a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a bindable id back into its name, using the same numbering as BR; for example, 12 gives
   * "sisFavorite". Ids outside 0 to 14 return null, since SparseArray.get yields null for missing
   * keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the library's base adapter mapper so that its bindings are consulted in addition to
   * this mapper's. The list is built fresh on each call, sized for that one entry.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class whose table is built on first access to sKeys, not when the outer class loads.
   * Code that only calls getDataBinder never builds it.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 15 fits ids 0 through 14. Entries must stay in step with the constants in BR, since
     * this table is the only way to report an id as text.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(15);

    static {
      // _all is id 0, the same value as BR._all.
      sKeys.put(0, "_all");
      sKeys.put(1, "alertProfile");
      sKeys.put(2, "alerts");
      sKeys.put(3, "bottosheetData");
      sKeys.put(4, "carrier");
      sKeys.put(5, "contact");
      sKeys.put(6, "headerTitle");
      sKeys.put(7, "isFirstScreen");
      sKeys.put(8, "isLastScreen");
      sKeys.put(9, "item");
      sKeys.put(10, "message");
      sKeys.put(11, "pageCount");
      sKeys.put(12, "sisFavorite");
      sKeys.put(13, "userItemClick");
      sKeys.put(14, "viewModel");
    }
  }

  /**
   * Holder for the tag-to-layout map used by getLayoutId, built on first access in the same way as
   * InnerBrLookup.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys must be the same strings compared in getDataBinder; otherwise a tag that builds a
     * binding would not map back to its layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(30);

    static {
      // The values are R.layout ids, not the LAYOUT_ numbers, so getLayoutId results can be passed
      // straight back into getDataBinder.
      sKeys.put("layout/activity_alert_settings_0", R.layout.activity_alert_settings);
      sKeys.put("layout/activity_device_sharing_0", R.layout.activity_device_sharing);
      sKeys.put("layout/activity_ot_position_settings_0", R.layout.activity_ot_position_settings);
      sKeys.put("layout/activity_sis_favorite_list_0", R.layout.activity_sis_favorite_list);
      sKeys.put("layout/add_new_alert_profile_layout_0", R.layout.add_new_alert_profile_layout);
      sKeys.put("layout/add_new_contacts_layout_0", R.layout.add_new_contacts_layout);
      sKeys.put("layout/alert_profile_item_row_0", R.layout.alert_profile_item_row);
      sKeys.put("layout/alert_profile_item_row_header_0", R.layout.alert_profile_item_row_header);
      sKeys.put("layout/alert_profile_settings_popup_0", R.layout.alert_profile_settings_popup);
      sKeys.put("layout/carrier_item_row_0", R.layout.carrier_item_row);
      sKeys.put("layout/coming_soon_bottomsheet_layout_0", R.layout.coming_soon_bottomsheet_layout);
      sKeys.put("layout/confirm_bottomsheet_layout_0", R.layout.confirm_bottomsheet_layout);
      sKeys.put("layout/contact_item_row_0", R.layout.contact_item_row);
      sKeys.put("layout/create_contact_layout_0", R.layout.create_contact_layout);
      sKeys.put("layout/create_duplicate_alert_profile_0", R.layout.create_duplicate_alert_profile);
      sKeys.put("layout/failed_alert_profile_response_layout_0", R.layout.failed_alert_profile_response_layout);
      sKeys.put("layout/failed_no_contacts_response_layout_0", R.layout.failed_no_contacts_response_layout);
      sKeys.put("layout/fragment_add_user_0", R.layout.fragment_add_user);
      sKeys.put("layout/fragment_device_sharing_0", R.layout.fragment_device_sharing);
      sKeys.put("layout/fragment_in_app_message_page_0", R.layout.fragment_in_app_message_page);
      sKeys.put("layout/fragment_in_app_popup_0", R.layout.fragment_in_app_popup);
      sKeys.put("layout/item_device_shared_user_0", R.layout.item_device_shared_user);
      sKeys.put("layout/item_header_0", R.layout.item_header);
      sKeys.put("layout/multi_select_alert_otp_contacts_0", R.layout.multi_select_alert_otp_contacts);
      sKeys.put("layout/no_matched_contact_0", R.layout.no_matched_contact);
      sKeys.put("layout/no_new_contacts_layout_0", R.layout.no_new_contacts_layout);
      sKeys.put("layout/one_time_position_bottom_sheet_view_0", R.layout.one_time_position_bottom_sheet_view);
      sKeys.put("layout/select_alert_contact_0", R.layout.select_alert_contact);
      sKeys.put("layout/select_carrier_bottomsheet_layout_0", R.layout.select_carrier_bottomsheet_layout);
      sKeys.put("layout/sis_favorite_list_item_0", R.layout.sis_favorite_list_item);
    }
  }
}
