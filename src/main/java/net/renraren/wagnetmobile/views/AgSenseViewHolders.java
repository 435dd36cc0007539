/*
 * Groups the RecyclerView view holders used across the app's lists, grids and widgets as static
 * nested classes. Each holder receives an already inflated row view, looks up its child widgets by
 * id once in its constructor and exposes them as public fields for binding code to fill, and a
 * static layoutResource names the layout it is declared beside. Several holders form chains
 * (GlanceViewHolder to GridGlanceViewHolder to the grid glance holders, GroupButtonViewHolder to
 * its underlined and double variants, TableListViewHolder to TableGridViewHolder), and in each
 * chain the base lookups run first and the subclass then adds or replaces fields. The glance
 * holders forward clicks and long clicks to a GlanceViewHolderListener given at construction. The
 * two pivot holders build a quick-command context menu from flags that must be set before it
 * opens, and DetailTextViewImageHolder changes its own look through setEnabled.
 */
package net.renraren.wagnetmobile.views;

import android.graphics.Color;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.widget_views.GenericSelectionWidgetView;
import net.renraren.wagnetmobile.views.widget_views.LoadControlWidgetView;

// Defines a set of view holders for the main, generic RecyclerViews and other places
// where a ViewHolder may be needed.

public class AgSenseViewHolders {

    // Manage users row: name, username, type, status, last login, open/edit icons
    public static class ManageUsersGroupViewHolder extends RecyclerView.ViewHolder {

        /**
         * Layout declared for this holder; the constructor expects name, username, type, status,
         * last_login, open_user and edit_user inside the view inflated from it, and any id the
         * layout lacks leaves the matching field null rather than failing.
         */
        public static final int layoutResource = R.layout.list_manage_users;

        public TextView name;
        public TextView username;
        public TextView type;
        public TextView status;
        public TextView lastLogin;
        public ImageView openUser;
        public ImageView editUser;

        /**
         * Every child is looked up once, when the holder is created, so rebinding a recycled row
         * only writes to these cached fields and never searches the view tree again.
         */
        public ManageUsersGroupViewHolder(View itemView) {
            super(itemView);

            // findViewById is generic, so each assignment is an implicit cast to the field's type;
            // if the layout holds a different widget type under this id, a ClassCastException is
            // thrown here at construction time, not later during binding.
            name = itemView.findViewById(R.id.name);
            username = itemView.findViewById(R.id.username);
            type = itemView.findViewById(R.id.type);
            status = itemView.findViewById(R.id.status);
            lastLogin = itemView.findViewById(R.id.last_login);
            openUser = itemView.findViewById(R.id.open_user);
            editUser = itemView.findViewById(R.id.edit_user);
        }
    }

    // Manage devices row: device id, alias, owner, device type, service type, OTAP/swap icons
    public static class ManageDevicesGroupViewHolder extends RecyclerView.ViewHolder {

        /**
         * Seven ids are read from this layout: five text fields followed by the two image views
         * otap_image and swap_image.
         */
        public static final int layoutResource = R.layout.list_manage_devices;

        public TextView deviceId;
        public TextView aliasName;
        public TextView ownerUserName;
        public TextView deviceType;
        public TextView serviceType;
        public ImageView oTapImage;
        public ImageView swapImage;

        /**
         * The constructor only performs lookups and attaches no listeners, so any tap handling for
         * the OTAP or swap image has to be attached to those fields after construction.
         */
        public ManageDevicesGroupViewHolder(View itemView) {
            super(itemView);

            deviceId = itemView.findViewById(R.id.device_id);
            aliasName = itemView.findViewById(R.id.alias_name);
            ownerUserName = itemView.findViewById(R.id.owner_user_name);
            deviceType = itemView.findViewById(R.id.device_type);
            serviceType = itemView.findViewById(R.id.service_type);
            oTapImage = itemView.findViewById(R.id.otap_image);
            swapImage = itemView.findViewById(R.id.swap_image);
        }
    }

    // Legend row: label, image, devices count
    public static class ImageTextViewGroupViewHolder extends RecyclerView.ViewHolder {

        /**
         * Three views are cached: the label, a single image and the devices count text.
         */
        public static final int layoutResource = R.layout.legend_view_layout;

        public TextView textLabel;
        public ImageView imageView;
        public TextView devicesCount;

        public ImageTextViewGroupViewHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
            // The image field is read from the id image_one, which does not match the field's own
            // name, so searching the layout for the field name will not find it.
            imageView = itemView.findViewById(R.id.image_one);
            devicesCount = itemView.findViewById(R.id.devices_count);
        }
    }

    // Label, right-aligned text, two image icons
    public static class ImageTextViewHolder extends RecyclerView.ViewHolder {

        /**
         * Every image here is typed AppCompatImageView, so the five image ids in
         * md_device_info_list_item must be that class or a subclass, otherwise the constructor
         * throws on assignment.
         */
        public static final int layoutResource = R.layout.md_device_info_list_item;

        public TextView textLabel;
        public AppCompatImageView leftImageView;
        public AppCompatImageView topRightCornerImageViewSaSegment;
        public AppCompatImageView topRightCornerImageViewTpMgWaSegments;
        public AppCompatImageView bottomImageViewOne;
        public AppCompatImageView bottomImageViewTwo;
        public TextView detailTextLabel;

        /**
         * The holder caches two separate top-right images, one per segment kind, and sets neither
         * one's visibility; choosing which to show is left to whoever binds the row.
         */
        public ImageTextViewHolder(View itemView) {

            super(itemView);

            // set the textLabel
            textLabel = itemView.findViewById(R.id.text_label) ;

            // Placeholder Image for Devices
            leftImageView = itemView.findViewById(R.id.left_image_view);

            // Segment Image(top right) for SA Segment - Header
            topRightCornerImageViewSaSegment = itemView.findViewById(R.id.top_right_corner_image_view_sa_segment);

            // Segment Image(top right) for All other Segments
            topRightCornerImageViewTpMgWaSegments = itemView.findViewById(R.id.top_right_corner_image_view_other_segments);

            // Bottom feature icons
            bottomImageViewOne = itemView.findViewById(R.id.bottom_feature_image_view_one);
            bottomImageViewTwo = itemView.findViewById(R.id.bottom_feature_image_view_two);

            // Sub text in SA Segment
            detailTextLabel = itemView.findViewById(R.id.detail_text_label);
        }
    }

    // header item with left icon image
    public static class ProgramConditionGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Header row with a title and a left-hand icon; two views are cached.
         */
        public static final int layoutResource = R.layout.list_item_header_left_image;

        public AppCompatImageView imageIcon ;
        public AppCompatTextView headerTitle;

        public ProgramConditionGroupViewHolder(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.header_title) ;
            // The title id comes from this app's generated R class, but the icon id is taken from
            // the R class of the com.torvotor.valleythreesixfive package; whichever R it comes
            // from, the id must match an element in the inflated layout or imageIcon is null.
            imageIcon = itemView.findViewById(com.torvotor.valleythreesixfive.R.id.image_icon);
        }
    }

    // single icon and text centered in a circular background
    public static class IconTextCircleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only the label is cached; no field refers to an icon or to the circular background, so
         * through this holder binding code can change nothing but the text.
         */
        public static final int layoutResource = R.layout.list_item_circle_icon_text_view;

        public TextView textLabel;

        public IconTextCircleViewHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
        }
    }

    // Label, Edittext
    public static class IrrigationLinkSubScreenViewHolder extends RecyclerView.ViewHolder {

        /**
         * Uses the same ids as CommonChildTextViewHolder (text_name, text_value, text_lbl_value),
         * but reads them from its own layout, list_item_vpc_subscreen.
         */
        public static final int layoutResource = R.layout.list_item_vpc_subscreen;

        public TextView titleLabel;
        public AppCompatEditText editText ;
        public AppCompatTextView titleLabelName ;

        public IrrigationLinkSubScreenViewHolder(View itemView) {
            super(itemView);

            // The naming is easy to confuse: titleLabel comes from text_name, while titleLabelName
            // comes from text_lbl_value.
            titleLabel = itemView.findViewById(R.id.text_name);
            editText = itemView.findViewById(R.id.text_value);
            titleLabelName = itemView.findViewById(R.id.text_lbl_value);
        }
    }


    // Label, subtitle, button
    public static class IrrigationLinkListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Row with a title, a subtitle, an icon image and an edit field, wrapped in a top-level
         * LinearLayout.
         */
        public static final int layoutResource = R.layout.list_item_irrigation_links_list;

        public LinearLayout topLayout;
        public TextView titleLabel, subTitleLabel;

        public ImageView btnImage;
        public AppCompatEditText editText ;

        public IrrigationLinkListViewHolder(View itemView) {
            super(itemView);

            // topLayout is cached so that binding code can reach the row's outer container, for
            // example to change its background, without calling itemView.findViewById again.
            topLayout = itemView.findViewById(R.id.top_layout);
            titleLabel = itemView.findViewById(R.id.title_label);
            subTitleLabel= itemView.findViewById(R.id.subtitle_label);
            // btnImage is held as a plain ImageView; nothing in this holder makes it clickable or
            // attaches a listener to it.
            btnImage = itemView.findViewById(R.id.icon_button);
            editText = itemView.findViewById(R.id.text_value);
        }
    }

    // Recipient name and contact labels
    public static class RecipientListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Two-line recipient row.
         */
        public static final int layoutResource = R.layout.view_items_recipient_list;

        public TextView recipientNameLabel;
        public TextView recipientContactLabel;


        public RecipientListViewHolder(View itemView) {
            super(itemView);

            // The name and the contact read the layout's first and second text lines, in that
            // order; swapping the ids would swap what appears on each line.
            recipientNameLabel = itemView.findViewById(R.id.text_label_line1);
            recipientContactLabel = itemView.findViewById(R.id.text_label_line2);

        }
    }

    // Text label:  TypeName
    // Text Label: DateTime (on the right side)
    // TextLabel : Username-firstname lastname
    public static class NoteListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row with a type label, a time label, an owner name and a details text, all typed
         * AppCompatTextView.
         */
        public static final int layoutResource = R.layout.list_item_truncating_text;

        //header Screen TextViews
        public AppCompatTextView ownerNameTextLabel;
        public AppCompatTextView typetextLabel;
        public AppCompatTextView timeLabel;
        public AppCompatTextView detailTextLabel;

        //Clicked List item
        public View itemSelectedView;


        /**
         * Only the four labels are assigned here; itemSelectedView is never set by the
         * constructor, so it is null on a fresh holder until some other code stores a view in it.
         */
        public NoteListViewHolder(View itemView) {
            super(itemView);

            typetextLabel = itemView.findViewById(R.id.type_text_label);
            ownerNameTextLabel = itemView.findViewById(R.id.ownername_text_label);
            timeLabel = itemView.findViewById(R.id.time_text_label);
            detailTextLabel = itemView.findViewById(R.id.details_text_label);
        }

    }


    // alert name, created date, device name
    public static class AlertListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Alert row holding three labels and the row container.
         */
        public static final int layoutResource = R.layout.view_items_alert_list;

        public TextView deviceNameLabel;
        public TextView alertNameLabel;
        public TextView createdDateLabel;
        public RelativeLayout alertListItemView;

        /**
         * The lookup order differs from the field declaration order, which has no effect: each
         * field is matched to its own id.
         */
        public AlertListViewHolder(View itemView) {
            super(itemView);

            alertNameLabel = itemView.findViewById(R.id.alert_name);
            createdDateLabel = itemView.findViewById(R.id.created_dt);
            deviceNameLabel = itemView.findViewById(R.id.device_name);
            // The container is stored as a RelativeLayout, so the element with id
            // view_alerts_list_item in view_items_alert_list must be a RelativeLayout or a
            // subclass of it.
            alertListItemView = itemView.findViewById(R.id.view_alerts_list_item);

        }
    }

    /**
     * Account Mgmt - ChangePassword Child Layout Data Holder View.
     */
    public static class AccountMgmtChangePasswordChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * Change-password panel with labels, required-field asterisks, three password inputs, an
         * error label, an update button and the enclosing layout.
         */
        public static final int layoutResource = R.layout.view_account_mgmt_child_change_password;
        public TextView currentPasswordLabel;
        public TextView newPasswordLabel;
        public TextView confirmNewPasswordLabel;
        public TextView passwordErrorLabel;
        public TextView currentPasswordAsterisk;
        public TextView newPasswordAsterisk;
        public TextView confirmPasswordAsterisk;
        public EditText currentPasswordValue;
        public EditText newPasswordValue;
        public EditText confirmNewPasswordValue;
        public Button updatePassword;
        public LinearLayout changePasswordLayout;

        /**
         * The constructor attaches no text watchers or click listeners, so comparing the new and
         * confirmation values, showing passwordErrorLabel and reacting to updatePassword are all
         * outside this holder.
         */
        public AccountMgmtChangePasswordChildViewHolder(View itemView) {
            super(itemView);

            currentPasswordLabel = itemView.findViewById(R.id.tv_current_password);
            newPasswordLabel = itemView.findViewById(R.id.tv_new_password);
            confirmNewPasswordLabel = itemView.findViewById(R.id.tv_confirm_new_password);
            passwordErrorLabel = itemView.findViewById(R.id.password_error_text);
            currentPasswordAsterisk = itemView.findViewById(R.id.current_password_asterisk);
            newPasswordAsterisk = itemView.findViewById(R.id.new_password_asterisk);
            confirmPasswordAsterisk = itemView.findViewById(R.id.confirm_new_password_asterisk);
            currentPasswordValue = itemView.findViewById(R.id.et_current_password);
            newPasswordValue = itemView.findViewById(R.id.et_new_password);
            confirmNewPasswordValue = itemView.findViewById(R.id.et_confirm_new_password);
            updatePassword = itemView.findViewById(R.id.btn_update_password);
            changePasswordLayout = itemView.findViewById(R.id.changePasswordLayout);
        }
    }


    /**
     * Account Mgmt - Empty Child Layout Data Holder View.
     */
    public static class AccountMgmtEmptyChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds no child views; it exists only so that an empty view_empty row can be inflated and
         * recycled like any other item type.
         */
        public static final int layoutResource = R.layout.view_empty;

        public AccountMgmtEmptyChildViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Account Mgmt - Address Child Layout Data Holder View.
     */
    public static class AccountMgmtAddressChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * Address panel with seven label and input pairs.
         */
        public static final int layoutResource = R.layout.view_account_mgmt_child_address;

        /**
         * The two declarations list their fields in the same order (business, country, two address
         * lines, city, state or province, postal code), so the nth label belongs to the nth value.
         */
        public AppCompatTextView businessLabel,countryLabel,addressLine1Label,addressLine2Label,cityLabel,stateLabel,postalCodeLabel;
        public AppCompatEditText businessValue,countryValue,addressLine1Value,addressLine2Value,cityValue,stateValue,postalCodeValue;

        /**
         * The label ids use the tv_ prefix and the input ids use the et_ prefix with the same
         * suffix, for example tv_city and et_city, which is how each pair is matched in the
         * layout.
         */
        public AccountMgmtAddressChildViewHolder(View itemView) {
            super(itemView);
            businessLabel = itemView.findViewById(R.id.tv_businessName);
            countryLabel = itemView.findViewById(R.id.tv_country);
            addressLine1Label = itemView.findViewById(R.id.tv_addressLine1);
            addressLine2Label = itemView.findViewById(R.id.tv_addressLine2);
            cityLabel = itemView.findViewById(R.id.tv_city);
            stateLabel = itemView.findViewById(R.id.tv_stateOrProvince);
            postalCodeLabel = itemView.findViewById(R.id.tv_postalCode);
            businessValue = itemView.findViewById(R.id.et_businessName);
            countryValue = itemView.findViewById(R.id.et_country);
            addressLine1Value = itemView.findViewById(R.id.et_addressLine1);
            addressLine2Value = itemView.findViewById(R.id.et_addressLine2);
            cityValue = itemView.findViewById(R.id.et_city);
            stateValue = itemView.findViewById(R.id.et_stateOrProvince);
            postalCodeValue = itemView.findViewById(R.id.et_postalCode);
        }
    }

    /**
     * Account Mgmt - Contact Child Layout Data Holder View.
     */
    public static class AccountMgmtContactChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * Contact panel with a phone field, an email field, a checkbox with its caption and a
         * billing email field.
         */
        public static final int layoutResource = R.layout.view_account_mgmt_child_contact;

        public AppCompatEditText phoneValue, emailValue,billingEmail;
        public AppCompatTextView sameEmailTv , billingEmailTv;
        public AppCompatCheckBox checkbox;

        /**
         * The checkbox and both text views are cached together with billingEmail so that binding
         * code can act on the billing fields when the checkbox changes; no listener is attached
         * here.
         */
        public AccountMgmtContactChildViewHolder(View itemView) {
            super(itemView);
            phoneValue = itemView.findViewById(R.id.et_mobile_phone);
            emailValue = itemView.findViewById(R.id.et_email);
            sameEmailTv = itemView.findViewById(R.id.tv_same_email);
            // The id checkbox is also read by AccountMgmtGroupViewHolder and
            // DetailTextViewCheckboxHolder, each from its own layout; here and in the group holder
            // it must be an AppCompatCheckBox.
            checkbox =  itemView.findViewById(R.id.checkbox);
            billingEmailTv =  itemView.findViewById(R.id.tv_billing_email);
            billingEmail =  itemView.findViewById(R.id.et_billing_email);
        }
    }

    /**
     * Account Mgmt - Profile Child Layout Data Holder View.
     */
    public static class AccountMgmtProfileChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * Profile panel with username, first name and last name, each as a label and an input.
         */
        public static final int layoutResource = R.layout.view_account_mgmt_child_profile;
        public TextView uNameLabel;
        public TextView fNameLabel;
        public TextView lNameLabel;
        public EditText uNameValue;
        public EditText fNameValue;
        public EditText lNameValue;

        /**
         * Labels use the tv_ ids and inputs use the et_ ids with the same suffix, in the order
         * username, first name, last name.
         */
        public AccountMgmtProfileChildViewHolder(View itemView) {
            super(itemView);
            uNameLabel = itemView.findViewById(R.id.tv_username);
            fNameLabel = itemView.findViewById(R.id.tv_firstName);
            lNameLabel = itemView.findViewById(R.id.tv_lastName);
            uNameValue = itemView.findViewById(R.id.et_username);
            fNameValue = itemView.findViewById(R.id.et_firstName);
            lNameValue = itemView.findViewById(R.id.et_lastName);
        }
    }


    /**
     * Account Mgmt - Group Layout Data Holder View.
     */
    public static class AccountMgmtGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Group header for the account panels, with a label, a help button, a background layout
         * and a checkbox.
         */
        public static final int layoutResource = R.layout.view_account_mgmt_group;
        public TextView textLabel;
        public Button iconButton;
        public LinearLayout groupViewLayoutBg;
        public AppCompatCheckBox checkbox;

        public AccountMgmtGroupViewHolder(View itemView) {
            super(itemView);
            textLabel = itemView.findViewById(R.id.text_view);
            // The help button is read from btn_help_icon as a plain Button;
            // LoadControlGroupViewHolder reads the same id as Button and CommonGroupViewHolder
            // reads it as AppCompatButton, each from its own layout.
            iconButton = itemView.findViewById(R.id.btn_help_icon);
            groupViewLayoutBg = itemView.findViewById(R.id.group_view_layout_bg);
            checkbox =  itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Load Control Child View Holder.
     * Contains: title label, schedule button, start/stop and restart state labels, switch
     */
    public static class LoadControlChildViewHolder extends RecyclerView.ViewHolder {

        /**
         * Child row with a title, a schedule image, start/stop and restart-state labels and a
         * switch.
         */
        public static final int layoutResource = R.layout.list_item_child_load_control;

        public TextView titleLabel;
        public ImageView scheduleButton ;
        public TextView startStopLabel, loadControlRestartState;
        public Switch aSwitch;

        /**
         * Assigning through this. makes no difference here because no parameter shadows the
         * fields; the constructor only performs lookups.
         */
        public LoadControlChildViewHolder(View itemView) {
            super(itemView);

            this.titleLabel = itemView.findViewById(R.id.title_label);
            this.scheduleButton = itemView.findViewById(R.id.schedule_button);
            this.startStopLabel = itemView.findViewById(R.id.start_stop_label);
            this.loadControlRestartState = itemView.findViewById(R.id.load_control_restart_state);
            // The switch id switch1 is shared with DetailTextViewSwitchHolder; in both layouts it
            // has to be a android.widget.Switch for the cast to hold.
            this.aSwitch = itemView.findViewById(R.id.switch1);
        }
    }

    /**
     * Load Control Group Header View Holder.
     * Contains: Left column text label, help button
     */
    public static class LoadControlGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Header row for load control: title, help button and the top container.
         */
        public static final int layoutResource = R.layout.list_item_header_load_control;

        public AppCompatTextView headerTitle;
        public Button iconButton;
        public LinearLayout topLayout;

        public LoadControlGroupViewHolder(View itemView) {
            super(itemView);

            // The header title is read from text_label, not header_title as in
            // CommonGroupViewHolder, so the two header layouts are not interchangeable.
            this.headerTitle = itemView.findViewById(R.id.text_label) ;
            this.iconButton = itemView.findViewById(R.id.btn_help_icon);
            this.topLayout = itemView.findViewById(R.id.top_layout);
        }
    }

    /**
     * Generic - Common Child View Holder with Toggle Switch.
     * Contains: Left column text name
     *          Right Toggle switch
     */
    public static class CommonChildToggleSwitchHolder extends RecyclerView.ViewHolder {
        /**
         * Child row with a name on the left and a ToggleButton on the right.
         */
        public static final int layoutResource = R.layout.list_item_child_toggleswitch_view;

        public AppCompatTextView textName ;
        public ToggleButton toggleBtn;

        public CommonChildToggleSwitchHolder(View itemView) {
            super(itemView);

            this.textName = itemView.findViewById(R.id.text_name);
            // The toggle is read from text_value, the id that CommonChildTextViewHolder and
            // IrrigationLinkSubScreenViewHolder read as an AppCompatEditText; in this layout the
            // element must be a ToggleButton or the assignment throws ClassCastException.
            this.toggleBtn = itemView.findViewById(R.id.text_value);
        }
    }

    /**
     * Generic - Common Child View Holder.
     * Contains: Left column text name
     *          Right edit text for the given name
     */
    public static class CommonChildTextViewHolder extends RecyclerView.ViewHolder {
        /**
         * General child row whose layout can contain many optional parts.
         */
        public static final int layoutResource = R.layout.list_item_child_textview;

        public AppCompatTextView textName ;
        public AppCompatEditText textValue;
        public AppCompatTextView textLabel ,resolveMismatchError;

        /**
         * toggleValue uses its own id, toggle_value, so this holder does not collide with
         * CommonChildToggleSwitchHolder's reuse of text_value.
         */
        public ToggleButton toggleValue ;
        public AppCompatButton btnSetCentreCorner;
        public AppCompatTextView setCenterReference;
        public LinearLayout resolveMismatchLayout;
        public LinearLayout textFieldsLayout ;

        public AppCompatTextView infoTv;
        public AppCompatTextView subTv;
        public AppCompatTextView errorTv;
        public AppCompatImageView imageView ;

        /**
         * Every optional widget is cached (the toggle, set-center button and reference, mismatch
         * area and error, info image and texts), so a single holder type can serve rows that use
         * different subsets; an id missing from the inflated layout simply leaves its field null,
         * so binding code must null-check before use.
         */
        public CommonChildTextViewHolder(View itemView) {
            super(itemView);

            textFieldsLayout = itemView.findViewById(R.id.textfields_layout);
            textName = itemView.findViewById(R.id.text_name);
            textValue = itemView.findViewById(R.id.text_value);
            textLabel = itemView.findViewById(R.id.text_lbl_value);
            resolveMismatchLayout = itemView.findViewById(R.id.resolve_mismatch_layout);
            toggleValue = itemView.findViewById(R.id.toggle_value);
            btnSetCentreCorner = itemView.findViewById(R.id.set_center_corner_btn);
            setCenterReference = itemView.findViewById(R.id.set_center_ref_tv);
            resolveMismatchError = itemView.findViewById(R.id.resolve_mismatch_error_txt);
            imageView =  itemView.findViewById(R.id.info_image);
            infoTv =  itemView.findViewById(R.id.info_tv);
            subTv=  itemView.findViewById(R.id.sub_tv);
            errorTv =  itemView.findViewById(R.id.error_tv);
        }
    }

    /**
     * Generic - Two textbox edittexts
     */
    public static class ChildTwoEdittextsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Child row with two edit fields side by side.
         */
        public static final int layoutResource = R.layout.list_item_child_edittextview;

        public AppCompatEditText textValue1 ;
        public AppCompatEditText textValue2;

        public ChildTwoEdittextsViewHolder(View itemView) {
            super(itemView);

            // The two inputs are distinguished only by the 1 and 2 suffixes of their ids; the
            // first id fills textValue1.
            textValue1 = itemView.findViewById(R.id.edittext_value1);
            textValue2 = itemView.findViewById(R.id.edittext_value2);
        }
    }

    /**
     * Generic Group Header View Holder.
     * Contains: header title, sub title and help button
     */
    public static class CommonGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Group header with a title, a subtitle and a help button.
         */
        public static final int layoutResource = R.layout.list_item_header_textview;

        public AppCompatTextView headerTitle ;
        public AppCompatTextView headerSubTitle;
        public AppCompatButton helpButton;

        /**
         * Unlike AccountMgmtGroupViewHolder, the help button here is typed AppCompatButton, so
         * btn_help_icon in list_item_header_textview must be an AppCompatButton.
         */
        public CommonGroupViewHolder(View itemView) {
            super(itemView);

            this.headerTitle = itemView.findViewById(R.id.header_title) ;
            this.headerSubTitle = itemView.findViewById(R.id.header_sub_title) ;
            this.helpButton = itemView.findViewById(R.id.btn_help_icon);
        }
    }

    /**
     * Message Detail - Relay Child View.
     * Contains: Relay name and Cmd Type.
     */
    public static class RemoteRelayDetailsChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * Child row with a relay name and a command type.
         */
        public static final int layoutResource = R.layout.list_item_child_remoterelaydetails;

        public TextView relayName;
        public TextView cmdType;

        public RemoteRelayDetailsChildViewHolder(View itemView) {
            super(itemView);

            relayName = itemView.findViewById(R.id.relay_name);
            cmdType = itemView.findViewById(R.id.relay_cmdtype);

        }
    }

    /**
     * Message Detail - Relay Group View.
     * Contains: header title and a next arrow.
     */
    public static class RemoteRelayDetailsGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Group header with a title and an arrow image.
         */
        public static final int layoutResource = R.layout.list_item_header_remoterelaydetails;

        public AppCompatTextView headerTitle;
        public AppCompatImageView arrowNext;

        public RemoteRelayDetailsGroupViewHolder(View itemView) {
            super(itemView);

            headerTitle = itemView.findViewById(R.id.header_title) ;
            arrowNext = itemView.findViewById(R.id.arrow_next) ;

        }
    }

    /**
     * Equipment Detail Glance View, with a GrainBinView item on the left,
     * and a UnitSensorsGlanceView to the right of it.
     */
    public static class GridGrainBinGlance2ViewHolder extends GridGlanceViewHolder {
        /**
         * Grid glance cell with a grain bin on the left and a sensor glance view beside it.
         */
        public static final int layoutResource = R.layout.grid_item_glance_5;

        public ImageView imageView;
        public FrameLayout grainBinLayout;
        public GrainBinView grainBinView;
        public UnitSensorsGlanceView lastReadingGlanceView;

        /**
         * The grid base constructor runs first, which caches the shared glance views, attaches the
         * click and long-click listeners and reads unit_info_label; only after that are the grain
         * bin views added here. progressIndicatorView is not looked up in this class, so it stays
         * null.
         */
        public GridGrainBinGlance2ViewHolder(View itemView, GlanceViewHolderListener listener) {
            super(itemView, listener);

            grainBinLayout = itemView.findViewById(R.id.grain_bin_glance_layout);
            grainBinView = itemView.findViewById(R.id.grainBinView1);
            // The image is read from imageView3, the same id used by GridGrainBinGlanceViewHolder
            // and GrainBinGlanceViewHolder in their layouts.
            imageView = itemView.findViewById(R.id.imageView3);
            lastReadingGlanceView = itemView.findViewById(R.id.unitLastReadingGlanceView);

        }
    }

    /**
     * Equipment Detail Glance View, with a GlanceGraphicView item on the left,
     * and a UnitSensorsGlanceView to the right of it.
     */
    public static class GridGlanceGraphic2ViewHolder extends GridGlanceViewHolder {
        /**
         * Grid glance cell with a graphic view on the left and a last-reading sensor view beside
         * it.
         */
        public static final int layoutResource = R.layout.grid_item_glance_4;

        public FrameLayout unitGlanceGraphicLayout;
        public GlanceGraphicView glanceGraphicView;
        public UnitSensorsGlanceView lastReadingGlanceView;


        /**
         * Caches the graphic's frame separately from the graphic itself, so binding code can reach
         * either the container or the drawn view.
         */
        public GridGlanceGraphic2ViewHolder(View itemView, GlanceViewHolderListener listener) {
            super(itemView, listener);

            unitGlanceGraphicLayout = itemView.findViewById(R.id.unit_glance_graphic_layout);
            glanceGraphicView = itemView.findViewById(R.id.glanceGraphicView);
            lastReadingGlanceView = itemView.findViewById(R.id.unitLastReadingGlanceView);

        }
    }

    /**
     * Equipment Detail Glance View, with a GrainBinView item on the left,
     *          and a UnitSensorsGlanceView item on the right top.
     */
    public static class GridGrainBinGlanceViewHolder extends GridGlanceViewHolder {
        /**
         * Grid grain bin cell that holds two UnitSensorsGlanceView fields, one for the sensors
         * area and one for the last reading, each read from its own id.
         */
        public static final int layoutResource = R.layout.grid_item_glance_3;

        public LinearLayout unitSensorsLayout;
        public UnitSensorsGlanceView unitSensorsGlanceView;
        public UnitSensorsGlanceView lastReadingGlanceView;
        public ImageView imageView;
        public FrameLayout grainBinLayout;
        public GrainBinView grainBinView;

        /**
         * Reads both the sensors layout and the sensors view, so binding code can reach the
         * sensors' container as well as the view inside it.
         */
        public GridGrainBinGlanceViewHolder(View itemView, GlanceViewHolderListener listener) {
            super(itemView, listener);

            grainBinLayout = itemView.findViewById(R.id.grain_bin_glance_layout);
            unitSensorsLayout = itemView.findViewById(R.id.unit_sensors_layout);
            grainBinView = itemView.findViewById(R.id.grainBinView1);
            imageView = itemView.findViewById(R.id.imageView3);
            unitSensorsGlanceView = itemView.findViewById(R.id.unitSensorsGlanceView);
            lastReadingGlanceView = itemView.findViewById(R.id.unitLastReadingGlanceView);
        }
    }

    /**
     * Equipment Detail Glance View, with a GlanceGraphicView item on the left,
     *          and a UnitSensorsGlanceView item on the right top.
     */
    public static class GridGlanceGraphicViewHolder extends GridGlanceViewHolder {
        /**
         * Grid graphic cell with the same sensors and last-reading pair as
         * GridGrainBinGlanceViewHolder, but with a GlanceGraphicView in place of the grain bin.
         */
        public static final int layoutResource = R.layout.grid_item_glance_2;

        public LinearLayout unitSensorsLayout;
        public FrameLayout unitGlanceGraphicLayout;
        public UnitSensorsGlanceView unitSensorsGlanceView;
        public UnitSensorsGlanceView lastReadingGlanceView;
        public GlanceGraphicView glanceGraphicView;

        public GridGlanceGraphicViewHolder(View itemView, GlanceViewHolderListener listener) {
            super(itemView, listener);

            unitGlanceGraphicLayout = itemView.findViewById(R.id.unit_glance_graphic_layout);
            unitSensorsLayout = itemView.findViewById(R.id.unit_sensors_layout);
            glanceGraphicView = itemView.findViewById(R.id.glanceGraphicView);
            unitSensorsGlanceView = itemView.findViewById(R.id.unitSensorsGlanceView);
            lastReadingGlanceView = itemView.findViewById(R.id.unitLastReadingGlanceView);
        }
    }

    /**
     * Equipment Detail Glance View, for Pivots, with a quick command context menu.
     */
    public static class GridPivotGlanceViewHolder extends GridGlanceViewHolder implements View.OnCreateContextMenuListener {
        /**
         * Grid pivot cell with two graphic views, four corner text labels, a table button and a
         * long-press quick-command menu.
         */
        public static final int layoutResource = R.layout.grid_item_glance;

        public GlanceGraphicView glanceGraphicView;
        public GlanceGraphicView glanceGraphicView2;
        public TextView topLeftTextView;
        public TextView bottomLeftTextView;
        public TextView topRightTextView;
        public TextView bottomRightTextView;

        //Context menu options
        public ContextMenu menu;
        /**
         * These flags decide which quick-command items onCreateContextMenu adds. They default to
         * false, so they must be set while the cell is bound, before the menu opens; if all four
         * are false, no item is added.
         */
        public boolean hasStart, hasStartFwd, hasStartRev, hasStop;

        //table_button
        public TableGraphicButton tableGraphicButton;


        /**
         * The corner labels are filled from ids named angleView, pressureView, speedView and
         * rateView, assigned top-left, bottom-left, top-right and bottom-right in that order.
         */
        public GridPivotGlanceViewHolder(View itemView, GlanceViewHolderListener listener) {
            super(itemView, listener);

            glanceGraphicView = itemView.findViewById(R.id.glanceGraphicView);
            glanceGraphicView2 = itemView.findViewById(R.id.glanceGraphicView2);
            tableGraphicButton = itemView.findViewById(R.id.table_button);
            topLeftTextView = itemView.findViewById(R.id.angleView);
            bottomLeftTextView = itemView.findViewById(R.id.pressureView);
            topRightTextView = itemView.findViewById(R.id.speedView);
            bottomRightTextView = itemView.findViewById(R.id.rateView);

            // Registering a context-menu listener also makes itemView long-clickable, and
            // GlanceViewHolder.onLongClick returns false, so a long press goes on to build this
            // menu.
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            // The menu from the most recent creation is kept in a public field, replacing any
            // earlier one, so other code can reach the items after they are built.
            this.menu = menu;

            // The order argument sets the position of each item: Start uses Menu.NONE (0), then
            // forward 1, reverse 2, stop 3. For example, with hasStart and hasStop both true the
            // menu shows Start first and Stop second.
            if (hasStart)
                menu.add(Menu.NONE, R.id.menu_overview_quick_commands_start, Menu.NONE, R.string.start);

            // this.menu is the same object as the menu parameter after the assignment above, so
            // either reference adds to the same menu.
            if (hasStartFwd)
                this.menu.add(Menu.NONE, R.id.menu_overview_quick_commands_start_fwd, 1, R.string.start_fwd_title);

            if (hasStartRev)
                this.menu.add(Menu.NONE, R.id.menu_overview_quick_commands_start_rev, 2, R.string.start_rev_title);

            if (hasStop)
                this.menu.add(Menu.NONE, R.id.menu_overview_quick_commands_stop, 3, R.string.stop);
        }

    }

    /**
     * Equipment Detail Glance View used by Pivots and others
     * This is notable as it is extended by MANY GlanceView ViewHolders
     */
    public static class GlanceViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        /**
         * View.NO_ID marks this base class as having no layout of its own. Static fields are
         * hidden, not overridden, so code must read layoutResource through the concrete subclass
         * name to get that subclass's layout.
         */
        public static final int layoutResource = View.NO_ID;

        /**
         * The base constructor does not look this up. Only PivotGlanceViewHolder,
         * SerialGlanceViewHolder and GrainBinGlanceViewHolder set it, so in every grid glance
         * holder it remains null.
         */
        public ProgressBar progressIndicatorView;

        public LinearLayout topLayout;
        public LinearLayout contentLayout;
        public LinearLayout interiorLayout;

        public TextView unitAliasView;
        public ImageView statusIconView;
        public ImageView loadControlIconView;

        public LinearLayout unavailableLayout;
        public ImageView unavailableImageView;
        public TextView unavailableLabel;

        /**
         * Receives every click and long click on the cell; it is used without a null check, so a
         * holder built with a null listener throws on the first tap.
         */
        public GlanceViewHolderListener listener;


        /**
         * Subclass constructors call this first, so the shared header, status and unavailable
         * views are cached and the listeners attached before the subclasses add their own lookups.
         */
        public GlanceViewHolder(View itemView, GlanceViewHolderListener listener) {
            super(itemView);

            this.listener = listener;

            topLayout = itemView.findViewById(R.id.top_layout);
            contentLayout = itemView.findViewById(R.id.content_layout);
            interiorLayout = itemView.findViewById(R.id.interior_layout);

            unitAliasView = itemView.findViewById(R.id.unitAliasView);
            statusIconView = itemView.findViewById(R.id.statusIconView);
            loadControlIconView = itemView.findViewById(R.id.loadControlIconView);

            unavailableLayout = itemView.findViewById(R.id.unavailable_layout);
            unavailableImageView = itemView.findViewById(R.id.unavailable_imageView);
            unavailableLabel = itemView.findViewById(R.id.unavailable_label);

            // The holder itself is the click and long-click listener for the entire cell, so a tap
            // anywhere on itemView that no child consumes reaches onClick below.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Notifies the imported io.embrace SDK hook of the click before the app's own handling
            // runs.
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            // Passes the holder rather than the view, so the listener can read the public fields
            // and the adapter position of the tapped cell.
            listener.onGlanceViewClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // Notifies the imported io.embrace SDK hook of the long click before the app's own
            // handling runs.
            ViewSwazzledHooks.OnLongClickListener._preOnLongClick(this, v);
            listener.onGlanceViewLongClick(this);
            // Returns false whatever the listener returns, so the framework treats the long press
            // as unconsumed and goes on to show the context menu that the pivot holders register.
            return false;
        }

        /**
         * Callback for cells built from these holders; the same instance is kept for the life of
         * the holder.
         */
        public interface GlanceViewHolderListener {
            void onGlanceViewClick(GlanceViewHolder glanceViewHolder);
            boolean onGlanceViewLongClick(GlanceViewHolder glanceViewHolder);
        }
    }

    /**
     * Equipment Detail Pivot Glance View with start/stop buttons and a quick command context menu.
     */
    public static class PivotGlanceViewHolder extends GlanceViewHolder implements View.OnCreateContextMenuListener {
        /**
         * List pivot cell with start, forward, reverse and stop buttons, two graphic views, four
         * corner labels, a progress indicator and a table button.
         */
        public static final int layoutResource = R.layout.list_item_glance;

        public ImageButton stopButton;
        public ImageButton startButton;
        public ImageButton startFwdButton;
        public ImageButton startRevButton;
        public GlanceGraphicView glanceGraphicView;
        public GlanceGraphicView glanceGraphicView2;
        public TextView topLeftTextView;
        public TextView bottomLeftTextView;
        public TextView topRightTextView;
        public TextView bottomRightTextView;

        //Context menu options
        public ContextMenu menu;
        public boolean hasStart, hasStartFwd, hasStartRev, hasStop;

        //table_button
        public TableGraphicButton tableGraphicButton;

        /**
         * After the base lookups this also sets progressIndicatorView from progressIndicatorView,
         * which the base class leaves unset, so this holder can show progress.
         */
        public PivotGlanceViewHolder(View itemView, GlanceViewHolderListener listener) {
            super(itemView, listener);

            stopButton = itemView.findViewById(R.id.stopButton);
            startButton = itemView.findViewById(R.id.startButton);
            startFwdButton = itemView.findViewById(R.id.startFwdButton);
            startRevButton = itemView.findViewById(R.id.startRevButton);
            glanceGraphicView = itemView.findViewById(R.id.glanceGraphicView);
            glanceGraphicView2 = itemView.findViewById(R.id.glanceGraphicView2);
            topLeftTextView = itemView.findViewById(R.id.angleView);
            bottomLeftTextView = itemView.findViewById(R.id.pressureView);
            topRightTextView = itemView.findViewById(R.id.speedView);
            bottomRightTextView = itemView.findViewById(R.id.rateView);
            progressIndicatorView = itemView.findViewById(R.id.progressIndicatorView);
            tableGraphicButton = itemView.findViewById(R.id.table_button);

            // Builds the same four-item quick-command menu as GridPivotGlanceViewHolder, driven by
            // this class's own hasStart, hasStartFwd, hasStartRev and hasStop flags.
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            this.menu = menu;

            // Items are added only when their flag is true and are ordered 0, 1, 2, 3 as Start,
            // Start Forward, Start Reverse, Stop; with only hasStartRev and hasStop true, the menu
            // lists Start Reverse then Stop.
            if (hasStart)
                menu.add(Menu.NONE, R.id.menu_overview_quick_commands_start, Menu.NONE, R.string.start);

            if (hasStartFwd)
                this.menu.add(Menu.NONE, R.id.menu_overview_quick_commands_start_fwd, 1, R.string.start_fwd_title);

            if (hasStartRev)
                this.menu.add(Menu.NONE, R.id.menu_overview_quick_commands_start_rev, 2, R.string.start_rev_title);

            if (hasStop)
                this.menu.add(Menu.NONE, R.id.menu_overview_quick_commands_stop, 3, R.string.stop);

        }
    }

    /**
     * Equipment Detail Serial Glance View - GlanceGraphicView and UnitSensorsGlanceView.
     */
    public static class SerialGlanceViewHolder extends GlanceViewHolder {
        /**
         * List cell pairing a graphic view with a sensors view and a progress indicator.
         */
        public static final int layoutResource = R.layout.list_item_glance_6;

        public GlanceGraphicView glanceGraphicView;
        public UnitSensorsGlanceView unitSensorsGlanceView;

        public SerialGlanceViewHolder(View itemView, GlanceViewHolderListener listener) {
            super(itemView, listener);

            glanceGraphicView = itemView.findViewById(R.id.glanceGraphicView);
            unitSensorsGlanceView = itemView.findViewById(R.id.unitSensorsGlanceView);
            progressIndicatorView = itemView.findViewById(R.id.progressIndicatorView);
        }
    }

    /**
     * Equipment Detail GrainBin Glance View
     */
    public static class GrainBinGlanceViewHolder extends GlanceViewHolder {

        /**
         * List grain bin cell with the bin view, an image, a sensors view and a progress
         * indicator.
         */
        public static final int layoutResource = R.layout.list_item_glance_7;

        public GrainBinView grainBinView;
        public ImageView imageView;
        public UnitSensorsGlanceView unitSensorsGlanceView;

        public GrainBinGlanceViewHolder(View itemView, GlanceViewHolderListener listener) {
            super(itemView, listener);

            grainBinView = itemView.findViewById(R.id.grainBinView1);
            imageView = itemView.findViewById(R.id.imageView3);
            unitSensorsGlanceView = itemView.findViewById(R.id.unitSensorsGlanceView);
            progressIndicatorView = itemView.findViewById(R.id.progressIndicatorView);
        }
    }

    /**
     * Base grid Equipment Detail Glance View.
     * Adds the unit info label to the generic properties of the base class.
     */
    public static class GridGlanceViewHolder extends GlanceViewHolder{

        /**
         * Also View.NO_ID: this intermediate class only adds unit_info_label for the grid glance
         * holders and has no layout of its own.
         */
        public static final int layoutResource = View.NO_ID;

        public TextView unitInfoLabel;

        /**
         * Runs the full GlanceViewHolder setup first and then caches the info label, so every grid
         * subclass gets unitInfoLabel without looking it up itself.
         */
        public GridGlanceViewHolder(View itemView, GlanceViewHolderListener listener) {
            super(itemView, listener);

            unitInfoLabel = itemView.findViewById(R.id.unit_info_label);
        }
    }

    /**
     * No results placeholder holder for scheduled lists.
     * Just a label in the view.
     */
    public static class NoResultsHolder extends RecyclerView.ViewHolder {
        /**
         * Placeholder row for empty scheduled lists, with a single label. It is a separate class
         * from NoResultHolder below and uses a different layout.
         */
        public static final int layoutResource = R.layout.list_item_no_scheduled_results;

        public TextView noResultsLabel;

        public NoResultsHolder(View itemView) {
            super(itemView);

            noResultsLabel = itemView.findViewById(R.id.no_results_label);

        }
    }

    /**
     * NoResultHolder.  A TextView to use for no results in a dataset.
     */
    public static class NoResultHolder extends RecyclerView.ViewHolder {
        /**
         * General empty-data placeholder; unlike NoResultsHolder it also caches the top container.
         */
        public static final int layoutResource = R.layout.list_item_no_results;

        public LinearLayout topLayout;
        public TextView noResultsLabel;

        public NoResultHolder(View itemView) {
            super(itemView);

            topLayout = itemView.findViewById(R.id.top_layout);
            noResultsLabel = itemView.findViewById(R.id.no_results_label);
        }
    }

    /**
     * UnitAdapter (RecyclerView) footer ViewHolder.
     * Contains login information and version information fields to populate.
     */
    public static class UnitAdapterFooterHolder extends RecyclerView.ViewHolder {
        public static final int layoutResource = R.layout.unit_adapter_footer;

        public TextView loggedInLabel;
        public TextView versionLabel;
        public TextView copyrightLabel;
        public ImageView imageView;

        public UnitAdapterFooterHolder(View itemView) {
            super(itemView);

            loggedInLabel = itemView.findViewById(R.id.logged_in_label);
            versionLabel = itemView.findViewById(R.id.version_label);
            copyrightLabel = itemView.findViewById(R.id.copyright_label);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * Increment Speed ViewHolder.
     * Increment and decrement buttons with a label.
     */
    public static class IncrementSpeedViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row with increment and decrement image buttons around a label; no listeners are attached
         * here.
         */
        public static final int layoutResource = R.layout.list_item_increment;

        public ImageButton incrementButton ;
        public ImageButton decrementButton ;
        public TextView incrementLabel;

        public IncrementSpeedViewHolder(View itemView) {
            super(itemView);

            incrementButton = itemView.findViewById(R.id.increment_button);
            decrementButton = itemView.findViewById(R.id.decrement_button);
            incrementLabel = itemView.findViewById(R.id.increment_label);

        }
    }

    /**
     * A table grid view holder, extends TableListViewHolder and uses the grid item layout.
     */
    public static class TableGridViewHolder extends TableListViewHolder {

        /**
         * Reuses every lookup in TableListViewHolder and differs only by this grid layout, so
         * grid_item_table_list must provide the same ids or the matching fields stay null.
         */
        public static final int layoutResource = R.layout.grid_item_table_list;

        public TableGridViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Main table list view holder.
     */
    public static class TableListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Main table row with an indication area, a table button, several labels, left and right
         * images, three image buttons and the frames around two of them.
         */
        public static final int layoutResource = R.layout.list_item_table_list;

        public LinearLayout topLayout;
        public LinearLayout indicationLayout;
        public TableGraphicButton tableButton;
        public TextView titleLabel;
        public TextView indicationStatusLabel;
        public TextView prescriptionLabel;
        public TextView directionLabel, stepsLabel;
        public ImageView leftImage;
        public ImageView rightImage;
        public ImageButton leftButton;
        public ImageButton rightButton;
        public ImageButton stopButton;
        public FrameLayout stopButtonImageFrame;
        public FrameLayout rightButtonImageFrame;


        /**
         * directionLabel is read from table_subtitle_label, and stepsLabel is read last although
         * it is declared with directionLabel; the order of the lookups has no effect on the
         * result.
         */
        public TableListViewHolder(View itemView) {
            super(itemView);

            topLayout = itemView.findViewById(R.id.top_layout);
            indicationLayout = itemView.findViewById(R.id.indication_layout);
            tableButton = itemView.findViewById(R.id.table_button);
            titleLabel = itemView.findViewById(R.id.table_title_label);
            indicationStatusLabel = itemView.findViewById(R.id.indication_status_text);
            prescriptionLabel = itemView.findViewById(R.id.table_prescription_label);
            directionLabel = itemView.findViewById(R.id.table_subtitle_label);
            leftImage = itemView.findViewById(R.id.left_image);
            rightImage = itemView.findViewById(R.id.right_image);
            leftButton = itemView.findViewById(R.id.left_button);
            rightButton = itemView.findViewById(R.id.right_button);
            stopButton = itemView.findViewById(R.id.stop_button);
            stopButtonImageFrame = itemView.findViewById(R.id.stop_button_image_frame);
            rightButtonImageFrame = itemView.findViewById(R.id.right_button_image_frame);
            stepsLabel = itemView.findViewById(R.id.table_steps_label);
        }
    }

    /**
     * Group Command summary view holder.
     */
    public static class GroupCommandSummaryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Summary row that holds both a GlanceGraphicView and a GrainBinView, so one layout can
         * show either kind of unit; it also has a status image, a ready label and its own progress
         * bar.
         */
        public static final int layoutResource = R.layout.list_item_group_command_summary;

        public LinearLayout interiorLayout;
        public GlanceGraphicView glanceGraphicView;
        public GrainBinView grainBinView;
        public TextView aliasLabel;
        public TextView directionLabel;
        public ImageView statusImage;
        public ProgressBar progressIndicatorView;
        public TextView readyLabel;


        public GroupCommandSummaryViewHolder(View itemView) {
            super(itemView);

            interiorLayout = itemView.findViewById(R.id.interior_layout);
            glanceGraphicView = itemView.findViewById(R.id.glance_graphic_view);
            grainBinView = itemView.findViewById(R.id.grain_bin_view);
            aliasLabel = itemView.findViewById(R.id.alias_label);
            directionLabel = itemView.findViewById(R.id.direction_label);
            statusImage = itemView.findViewById(R.id.status_image_view);
            // Its progress bar uses the id progress_indicator_view, while the glance holders use
            // progressIndicatorView, so the two kinds of layout cannot share that element.
            progressIndicatorView = itemView.findViewById(R.id.progress_indicator_view);
            readyLabel = itemView.findViewById(R.id.ready_label);
        }
    }

    /**
     * CommandSetupViewHolder
     */
    public static class CommandSetupViewHolder extends RecyclerView.ViewHolder {

        /**
         * Setup row with left and right columns inside a rounded container.
         */
        public static final int layoutResource = R.layout.list_item_command_setup_tablet;

        public LinearLayout leftLayout, rightLayout;
        public RoundedFrameLayout containerLayout;

        public CommandSetupViewHolder(View itemView) {
            super(itemView);

            leftLayout = itemView.findViewById(R.id.left_layout);
            rightLayout = itemView.findViewById(R.id.right_layout);
            containerLayout = itemView.findViewById(R.id.container_layout);
        }
    }

    /**
     * ViewHolder for displaying recurring command information, one view per day of the week.
     */
    public static class RecurringCommandViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row of seven per-day command views for a recurring schedule.
         */
        public static final int layoutResource = R.layout.list_item_recurring_command;

        public RecurringCommandView sundayView, mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView;

        public RecurringCommandViewHolder(View itemView) {
            super(itemView);

            // The ids command1 to command7 map to Sunday through Saturday in order, so command3 is
            // Tuesday; changing this mapping shifts every day's command.
            sundayView = itemView.findViewById(R.id.command1);
            mondayView = itemView.findViewById(R.id.command2);
            tuesdayView = itemView.findViewById(R.id.command3);
            wednesdayView = itemView.findViewById(R.id.command4);
            thursdayView = itemView.findViewById(R.id.command5);
            fridayView = itemView.findViewById(R.id.command6);
            saturdayView = itemView.findViewById(R.id.command7);
        }
    }

    /**
     * Used to display the header labels for Sunday, Monday, etc. text on the header
     * in the recurring command dialog
     */
    public static class RecurringCommandHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Header row with a label and a rounded container for each day, Sunday through Saturday.
         */
        public static final int layoutResource = R.layout.list_item_recurring_command_header;

        public TextView sundayLabel, mondayLabel, tuesdayLabel, wednesdayLabel, thursdayLabel, fridayLabel, saturdayLabel;
        public RoundedFrameLayout sundayLayout, mondayLayout, tuesdayLayout, wednesdayLayout, thursdayLayout, fridayLayout, saturdayLayout;

        /**
         * Seven labels and then seven containers are looked up, each from an id named after its
         * day, so the header does not depend on positional ids the way RecurringCommandViewHolder
         * does.
         */
        public RecurringCommandHeaderViewHolder(View itemView) {
            super(itemView);

            sundayLabel = itemView.findViewById(R.id.sunday_label);
            mondayLabel = itemView.findViewById(R.id.monday_label);
            tuesdayLabel = itemView.findViewById(R.id.tuesday_label);
            wednesdayLabel = itemView.findViewById(R.id.wednesday_label);
            thursdayLabel = itemView.findViewById(R.id.thursday_label);
            fridayLabel = itemView.findViewById(R.id.friday_label);
            saturdayLabel = itemView.findViewById(R.id.saturday_label);
            sundayLayout = itemView.findViewById(R.id.sunday_layout);
            mondayLayout = itemView.findViewById(R.id.monday_layout);
            tuesdayLayout = itemView.findViewById(R.id.tuesday_layout);
            wednesdayLayout = itemView.findViewById(R.id.wednesday_layout);
            thursdayLayout = itemView.findViewById(R.id.thursday_layout);
            fridayLayout = itemView.findViewById(R.id.friday_layout);
            saturdayLayout = itemView.findViewById(R.id.saturday_layout);
        }
    }

    /**
     * ViewHolder for displaying One Time command information:
     * command, direction, date, countdown and a delete button.
     */
    public static class OneTimeCommandViewHolder extends RecyclerView.ViewHolder {
        /**
         * One-time command row with command, direction, date and countdown labels, a background
         * and a delete button.
         */
        public static final int layoutResource = R.layout.list_item_one_time_command;

        public TextView commandLabel;
        public TextView directionLabel;
        public TextView dateLabel;
        public TextView countdownLabel;
        public LinearLayout backgroundLayout;
        public ImageButton deleteButton ;

        public OneTimeCommandViewHolder(View itemView) {
            super(itemView);

            backgroundLayout = itemView.findViewById(R.id.background_layout);
            commandLabel = itemView.findViewById(R.id.commandText);
            directionLabel = itemView.findViewById(R.id.directionText);
            dateLabel = itemView.findViewById(R.id.dateTimeText);
            countdownLabel = itemView.findViewById(R.id.countdownText);
            deleteButton =  itemView.findViewById(R.id.deleteBtn);
        }
    }

    /**
     * ViewHolder for the `dropdown selection` view.
     * This view contains the following views:
     *   - An image view - an icon image
     *   - A status image view
     *   - A title label
     *   - A detail label
     */
    public static class DropdownSelectionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Dropdown entry with an icon, a status image, title and detail labels, the top container
         * and a rounded background.
         */
        public static final int layoutResource = R.layout.list_item_dropdown;

        public ImageView iconView;
        public ImageView statusImageView;
        public TextView titleLabel;
        public TextView detailLabel;
        public LinearLayout topLayout;
        public RoundedFrameLayout backgroundLayout;


        public DropdownSelectionViewHolder(View itemView) {
            super(itemView);

            backgroundLayout = itemView.findViewById(R.id.background_layout);
            iconView = itemView.findViewById(R.id.icon_view);
            statusImageView = itemView.findViewById(R.id.status_image_view);
            titleLabel = itemView.findViewById(R.id.title_label);
            detailLabel = itemView.findViewById(R.id.detail_label);
            topLayout = itemView.findViewById(R.id.top_layout);
        }
    }
    /**
     * Help sidebar child row with a label and an indication icon.
     */
    public static class HelpSidebarChildViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_child_helpsidebar;

        public TextView textLabel;
        public ImageView indication_icon;

        public HelpSidebarChildViewHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
            indication_icon = itemView.findViewById(R.id.indication_icon);

        }
    }

    /**
     * Help sidebar header with a single label.
     */
    public static class HelpSidebarGroupViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_header_helpsidebar;

        public TextView textLabel;

        public HelpSidebarGroupViewHolder(View itemView) {
            super(itemView);
            textLabel = itemView.findViewById(R.id.text_label);
        }
    }

    /** Sidebar viewholder. */
    public static class SidebarViewHolder extends RecyclerView.ViewHolder {

        /**
         * Sidebar entry with an icon, a billing badge image and a label.
         */
        public static final int layoutResource = R.layout.list_item_sidebar;

        public ImageView imageView;
        public AppCompatImageView imageViewBillingBadge;
        public TextView textLabel;

        public SidebarViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_view);
            // The badge is cached separately from the main icon so that it can be shown or hidden
            // without touching the icon.
            imageViewBillingBadge = itemView.findViewById(R.id.icon_billing_badge);
            textLabel = itemView.findViewById(R.id.text_label);

        }
    }

    /**
     * Load Control widget view holder.
     */
    public static class LoadControlWidgetViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row hosting a load control widget view inside a rounded container.
         */
        public static final int layoutResource = R.layout.list_item_load_control_widget;

        public LoadControlWidgetView widgetView;
        public RoundedFrameLayout containerLayout;

        public LoadControlWidgetViewHolder(View itemView) {
            super(itemView);

            widgetView =  itemView.findViewById(R.id.load_control_view);
            containerLayout =  itemView.findViewById(R.id.container_layout);

        }
    }

    /**
     * Main Config Field Table ViewHolder + table header button.
     */
    public static class MainConfigFieldInfoListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field table row with a top container, a table button and a title.
         */
        public static final int layoutResource = R.layout.list_item_mainconfig_fieldinfo_list;

        public LinearLayout topLayout;
        public TableGraphicButton tableButton;
        public AppCompatTextView titleLabel;

        public MainConfigFieldInfoListViewHolder(View itemView) {
            super(itemView);

            topLayout = itemView.findViewById(R.id.top_layout);
            tableButton = itemView.findViewById(R.id.table_button);
            // The title is read from text_name, an id other holders here use for a left-column
            // name label.
            titleLabel = itemView.findViewById(R.id.text_name);

        }
    }

    /**
     * Center button view holder (basic)
     */
    public static class CenteredButtonViewHolder extends RecyclerView.ViewHolder {

        /**
         * Row with a single centred button inside a rounded container.
         */
        public static final int layoutResource = R.layout.list_item_centered_button;

        public Button centerButton;
        public RoundedFrameLayout containerLayout;

        public CenteredButtonViewHolder(View itemView) {
            super(itemView);

            centerButton = itemView.findViewById(R.id.center_button);
            containerLayout = itemView.findViewById(R.id.container_layout);
        }
    }

    /**
     * Double wide, generic layout widget view holder
     */
    public static class GenericDoubleWidgetViewHolder extends RecyclerView.ViewHolder {


        /**
         * Row with two generic selection widgets side by side, each inside its own rounded
         * container, over a LinearLayout background.
         */
        public static final int layoutResource = R.layout.list_item_generic_double_widget;

        public GenericSelectionWidgetView widgetView;
        public GenericSelectionWidgetView widgetView2;
        public RoundedFrameLayout containerLayout;
        public RoundedFrameLayout containerLayout2;
        public LinearLayout backgroundLayout;

        /**
         * Ids ending in _1 feed the first widget and container and ids ending in _2 feed the
         * second, so the two halves can be bound separately.
         */
        public GenericDoubleWidgetViewHolder(View itemView) {
            super(itemView);

            widgetView = itemView.findViewById(R.id.generic_double_view_1);
            widgetView2 = itemView.findViewById(R.id.generic_double_view_2);
            containerLayout = itemView.findViewById(R.id.container_layout_1);
            containerLayout2 = itemView.findViewById(R.id.container_layout_2);
            backgroundLayout = itemView.findViewById(R.id.background_layout);
        }
    }

    /**
     * Generic selection widget view holder.
     */
    public static class GenericSelectionWidgetViewHolder extends RecyclerView.ViewHolder {


        /**
         * Single-widget version of GenericDoubleWidgetViewHolder; here the background is a
         * FrameLayout, not a LinearLayout.
         */
        public static final int layoutResource = R.layout.list_item_generic_widget;

        public GenericSelectionWidgetView widgetView;
        public RoundedFrameLayout containerLayout;
        public FrameLayout backgroundLayout;

        public GenericSelectionWidgetViewHolder(View itemView) {
            super(itemView);

            widgetView = itemView.findViewById(R.id.generic_selection_view);
            containerLayout = itemView.findViewById(R.id.container_layout);
            backgroundLayout = itemView.findViewById(R.id.background_layout);
        }
    }

    /**
     * Adds a baseline bar view to the underlined header and uses its own layout.
     */
    public static class GroupUnderlinedButton2ViewHolder extends GroupUnderlinedButtonViewHolder {

        public static final int layoutResource = R.layout.list_item_group_underlined_2_view_button;

        /**
         * These fields and topLayout below hide the fields with the same names in
         * GroupUnderlinedButtonViewHolder. Both levels are filled from the same ids, so they point
         * at the same views, but code holding a base-typed reference reads the base class's
         * copies.
         */
        public ImageButton centerImageButton, leftImageButton;
        public View baselineBarView;
        public LinearLayout topLayout;

        /**
         * The chain runs GroupButtonViewHolder, then GroupUnderlinedButtonViewHolder, then this
         * class, each repeating its lookups on the same itemView, so the shared ids are searched
         * more than once per holder.
         */
        public GroupUnderlinedButton2ViewHolder(View itemView) {
            super(itemView);

            centerImageButton = itemView.findViewById(R.id.center_image_button);
            leftImageButton = itemView.findViewById(R.id.left_image_button);
            baselineBarView = itemView.findViewById(R.id.baseline_bar_view);
            topLayout = itemView.findViewById(R.id.top_layout);
        }
    }

    /**
     * Extends GroupButtonViewHolder with centre and left image buttons read from its own layout.
     */
    public static class GroupUnderlinedButtonViewHolder extends GroupButtonViewHolder {

        public static final int layoutResource = R.layout.list_item_group_underlined_view_button;

        public ImageButton centerImageButton, leftImageButton;
        /**
         * This topLayout hides GroupButtonViewHolder.topLayout; both are assigned from top_layout,
         * so they refer to the same view unless one of them is reassigned.
         */
        public LinearLayout topLayout;

        public GroupUnderlinedButtonViewHolder(View itemView) {
            super(itemView);

            centerImageButton = itemView.findViewById(R.id.center_image_button);
            leftImageButton = itemView.findViewById(R.id.left_image_button);
            topLayout = itemView.findViewById(R.id.top_layout);
        }
    }

    /**
     * Stand-alone header with a label, an image, a logo image, a top container and a button.
     * Although named imageButton, that field is typed Button here, unlike the ImageButton field of
     * the same name in GroupButtonViewHolder.
     */
    public static class GroupButtonHelpViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_group_helpview_button;

        public TextView textLabel;
        public ImageView imageView;
        public Button imageButton;
        public ImageView logoImageView;
        public LinearLayout topLayout;

        public GroupButtonHelpViewHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
            imageButton = itemView.findViewById(R.id.image_button);
            imageView = itemView.findViewById(R.id.image_view);
            logoImageView = itemView.findViewById(R.id.logo_image_view);
            topLayout = itemView.findViewById(R.id.top_layout);
        }
    }
    /**
     * Item group header button ViewHolder.
     * Contains a label and a right-aligned button.
     */
    public static class GroupButton18ViewHolder extends GroupButtonViewHolder {

        /**
         * Adds no fields and changes only the layout; it relies on list_item_group_view_button_18
         * holding the ids that GroupButtonViewHolder looks up.
         */
        public static final int layoutResource = R.layout.list_item_group_view_button_18;

        public GroupButton18ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Double group button ViewHolder, contains two labels, two image buttons and an image view.
     */
    public static class GroupButtonDoubleViewHolder extends GroupButtonViewHolder {

        /**
         * Double header with two labels, two image buttons and an image.
         */
        public static final int layoutResource = R.layout.list_item_group_double_view_button;

        public TextView textLabel2;
        public ImageView imageView;
        public ImageButton imageButton2;
        public LinearLayout topLayout;


        /**
         * The base constructor first sets textLabel and imageButton from text_label and
         * image_button. This constructor then replaces both with text_label_1 and image_button_1,
         * so in this layout the base fields end up pointing at the first of each pair.
         */
        public GroupButtonDoubleViewHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label_1);
            textLabel2 = itemView.findViewById(R.id.text_label_2);
            imageView = itemView.findViewById(R.id.image_view);
            imageButton = itemView.findViewById(R.id.image_button_1);
            imageButton2 = itemView.findViewById(R.id.image_button_2);
            // topLayout is redeclared in this class, so the assignment fills this class's field;
            // the hidden base field was already set by the base constructor from the same id.
            topLayout = itemView.findViewById(R.id.top_layout);


        }
    }

    /**
     * Item group header View button ViewHolder.
     * Contains a label, an image button and a text button.
     */
    public static class GroupButtonViewHolder extends RecyclerView.ViewHolder {

        /**
         * Base group header with a label, an image button, a text button and the top container;
         * the four subclasses above build on these lookups.
         */
        public static final int layoutResource = R.layout.list_item_group_view_button;

        public TextView textLabel;
        public ImageButton imageButton;
        public Button textButton;
        public LinearLayout topLayout;

        public GroupButtonViewHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
            imageButton = itemView.findViewById(R.id.image_button);
            textButton = itemView.findViewById(R.id.text_button);
            topLayout = itemView.findViewById(R.id.top_layout);

        }
    }

    /**
     * ListView Group ViewHolder. Text label, text value, and image view holder for a
     * list view.
     */
    public static class ListViewGroupIconTextViewImageHolder extends RecyclerView.ViewHolder {
        /**
         * Group row with two labels, a right image, a left icon and the enclosing layout.
         */
        public static final int layoutResource = R.layout.view_list_item_group;

        public TextView textLabel;
        public TextView detailTextLabel;
        public ImageView imageView;
        public ImageView iconView;
        public LinearLayout layout;


        public ListViewGroupIconTextViewImageHolder(View itemView) {
            super(itemView);
            textLabel = itemView.findViewById(R.id.text_label);
            detailTextLabel = itemView.findViewById(R.id.detail_text_label);
            // imageView comes from image_view_right and iconView from image_view_left, the same
            // mapping IconTextViewImageHolder uses in its own layout.
            imageView = itemView.findViewById(R.id.image_view_right);
            iconView = itemView.findViewById(R.id.image_view_left);
            layout = itemView.findViewById(R.id.layout_icon_text_view_image_holder);

        }
    }
    /**
     * ListView Child ViewHolder with two lines of text and a status image.
     */
    public static class ListViewChildTwoLineImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Two-line child row with a status image, a title, a detail label and two containers.
         */
        public static final int layoutResource = R.layout.view_list_item_child_twoline;

        public ImageView statusImageView;
        public TextView titleLabel;
        public TextView detailLabel;
        public LinearLayout topLayout;
        public LinearLayout layout;

        public ListViewChildTwoLineImageViewHolder(View itemView) {
            super(itemView);

            statusImageView = itemView.findViewById(R.id.status_image_view);
            titleLabel = itemView.findViewById(R.id.title_label);
            detailLabel = itemView.findViewById(R.id.detail_label);
            // topLayout and layout are different elements, top_layout and layout_list_item, so the
            // holder can reach both the outer and the inner container.
            topLayout = itemView.findViewById(R.id.top_layout);
            layout = itemView.findViewById(R.id.layout_list_item);

        }
    }

    /**
     * ListView Child (single line) ViewHolder with a label and a detail label.
     */
    public static class ListViewChildDetailTextViewHolder extends RecyclerView.ViewHolder {
        /**
         * Single-line child row with a label, a detail label and its background.
         */
        public static final int layoutResource = R.layout.view_list_item_child_oneline;

        public LinearLayout backgroundLayout;
        public TextView textLabel;
        public TextView detailTextLabel;


        public ListViewChildDetailTextViewHolder(View itemView) {
            super(itemView);

            backgroundLayout = itemView.findViewById(R.id.background_layout);

            textLabel = itemView.findViewById(R.id.text_label);
            detailTextLabel = itemView.findViewById(R.id.detail_text_label);

        }
    }

    /**
     * Basic view holder for Two labels in a generic layout.
     */
    public static class DetailTextViewHolder extends RecyclerView.ViewHolder {

        /**
         * Two labels on a LinearLayout background; SimpleTextViewHolder below uses a FrameLayout
         * background instead.
         */
        public static final int layoutResource = R.layout.list_item_two_labels;

        public LinearLayout backgroundLayout;
        public TextView textLabel;
        public TextView detailTextLabel;

        public DetailTextViewHolder(View itemView) {
            super(itemView);

            backgroundLayout = itemView.findViewById(R.id.background_layout);
            textLabel = itemView.findViewById(R.id.text_label);
            detailTextLabel = itemView.findViewById(R.id.detail_text_label);
        }
    }

    /**
     * A very plain view holder, containing only a label and its background layout.
     */
    public static class SimpleTextViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_one_label;

        public FrameLayout backgroundLayout;
        public TextView textLabel;

        public SimpleTextViewHolder(View itemView) {
            super(itemView);

            backgroundLayout = itemView.findViewById(R.id.background_layout);
            textLabel = itemView.findViewById(R.id.text_label);
        }
    }

    /**
     * Single centred label, with no background container cached.
     */
    public static class SimpleCenterTextViewHolder extends RecyclerView.ViewHolder {
        public static final int layoutResource = R.layout.list_item_one_center_label;

        public TextView textLabel;

        public SimpleCenterTextViewHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
        }
    }

    /**
     * Label paired with an editable field; the field keeps the name detailTextLabel but is typed
     * EditText.
     */
    public static class TextViewEditTextHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_text_edittext;

        public TextView textLabel;
        public EditText detailTextLabel;

        public TextViewEditTextHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
            detailTextLabel = itemView.findViewById(R.id.detail_text_label);
        }
    }

    /**
     * Left & right text labels.
     */
    public static class DetailTextViewImageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Caches only the two text labels; no image view is looked up in this holder.
         */
        public static final int layoutResource = R.layout.list_item_text_image;

        public TextView textLabel;
        public TextView detailTextLabel;


        public DetailTextViewImageViewHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
            detailTextLabel = itemView.findViewById(R.id.detail_text_label);

        }
    }

    /**
     * Device card: a text label plus an image view and an image label
     */
    public static class DetailDeviceCardViewImageHolder extends RecyclerView.ViewHolder {

        /**
         * Device card with a label, an image and an image label.
         */
        public static final int layoutResource = R.layout.list_item_device_card;

        public TextView textLabel;
        public TextView detailTextLabel;
        public ImageView imageView;
        public ImageView imageLabel;


        /**
         * detailTextLabel is declared but never assigned here, so it is always null on this holder
         * and must not be dereferenced.
         */
        public DetailDeviceCardViewImageHolder(View itemView) {

            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
            imageView = itemView.findViewById(R.id.image_view);
            imageLabel = itemView.findViewById(R.id.image_label);
        }
    }

    /**
     * Left & right text labels, plus an image in center position
     */
    public static class DetailTextViewImageHolder extends RecyclerView.ViewHolder {

        /**
         * Two labels with an image and an image label; the only holder in this set with its own
         * state-changing method.
         */
        public static final int layoutResource = R.layout.list_item_right_image;

        public TextView textLabel;
        public TextView detailTextLabel;
        public ImageView imageView;
        public ImageView imageLabel;


        public DetailTextViewImageHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
            detailTextLabel = itemView.findViewById(R.id.detail_text_label);
            imageView = itemView.findViewById(R.id.image_view);
            imageLabel = itemView.findViewById(R.id.image_label);
        }

        /**
         * Sets how the row looks for the enabled or disabled state. It must run after the
         * constructor, because it dereferences all four cached views and throws if the layout
         * lacked any of them.
         */
        public void setEnabled(boolean enable) {

            // The enabled branch restores a white background and full opacity, but it does not
            // restore a click listener; after setEnabled(false) the caller has to set the listener
            // again when re-enabling.
            if (enable) {
                itemView.setBackgroundColor(Color.WHITE);
                textLabel.setAlpha(1);
                detailTextLabel.setAlpha(1);
                imageView.setAlpha(1f);
                imageLabel.setAlpha(1f);
            } else {
                // The disabled background colour is resolved from the row's own Context, so it
                // follows the theme and resources the row was inflated with.
                itemView.setBackgroundColor(itemView.getContext().getColor(R.color.agsense_light_gray_color));
                // Half opacity is applied to each child separately rather than to itemView, so the
                // grey background stays fully opaque while the content fades.
                textLabel.setAlpha(0.5f);
                detailTextLabel.setAlpha(0.5f);
                imageView.setAlpha(0.5f);
                imageLabel.setAlpha(0.5f);
                // Removing the listener stops taps from reaching the row's handler while it is
                // disabled.
                itemView.setOnClickListener(null);
            }
        }

    }

    /**
     * Left & right text labels, plus a switch
     */
    public static class DetailTextViewSwitchHolder extends RecyclerView.ViewHolder {

        /**
         * Row with a main label, a lower label, a detail label and a switch.
         */
        public static final int layoutResource = R.layout.list_item_switch_btn;

        public TextView textLabel;
        public TextView lowerTextLabel;
        public TextView detailTextLabel;
        public Switch aSwitch;


        /**
         * The switch comes from switch1, the same id used by LoadControlChildViewHolder; in both
         * layouts it must be an android.widget.Switch.
         */
        public DetailTextViewSwitchHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
            lowerTextLabel = itemView.findViewById(R.id.lower_text_label);
            detailTextLabel = itemView.findViewById(R.id.detail_text_label);
            aSwitch = itemView.findViewById(R.id.switch1);
        }
    }

    /**
     * Left & right text labels, plus a check box
     */
    public static class DetailTextViewCheckboxHolder extends RecyclerView.ViewHolder {

        /**
         * Same arrangement as DetailTextViewSwitchHolder, but with a CheckBox where the switch
         * would be.
         */
        public static final int layoutResource = R.layout.list_item_checkbox;

        public TextView textLabel;
        public TextView lowerTextLabel;
        public TextView detailTextLabel;
        public CheckBox checkbox;


        /**
         * The label ids match those of the switch holder, so binding code for the two row types
         * can fill the three text fields the same way.
         */
        public DetailTextViewCheckboxHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
            lowerTextLabel = itemView.findViewById(R.id.lower_text_label);
            detailTextLabel = itemView.findViewById(R.id.detail_text_label);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }
    /**
     * Iconic text label view and image view holder for a list view.
     * Two text labels, an icon on the left and an image view on the right.
     */
    public static class IconTextViewImageHolder extends RecyclerView.ViewHolder {
        /**
         * Two labels with a left icon and a right image; the ids match
         * ListViewGroupIconTextViewImageHolder, but this holder reads them from
         * list_item_right_left_image and caches no enclosing layout.
         */
        public static final int layoutResource = R.layout.list_item_right_left_image;

        public TextView textLabel;
        public TextView detailTextLabel;
        public ImageView imageView;
        public ImageView iconView;


        public IconTextViewImageHolder(View itemView) {
            super(itemView);

            textLabel = itemView.findViewById(R.id.text_label);
            detailTextLabel = itemView.findViewById(R.id.detail_text_label);
            imageView = itemView.findViewById(R.id.image_view_right);
            iconView = itemView.findViewById(R.id.image_view_left);

        }
    }
}
