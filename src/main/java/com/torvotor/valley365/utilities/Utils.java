/*
 * Static helpers that show the app's alert dialogs, parse and normalize strings, reset the user
 * session and open outside pages. Most dialogs are shown and forgotten. The panel mismatch and
 * analog weight dialogs are different: they inflate custom layouts, check every edit through a
 * TextWatcher that enables or fades the positive button, and on confirm write the entered values
 * into the unit object before calling the caller's listener. logout first runs
 * clearUserPreference, which resets fields on the RenraRenApplication object and keys in
 * RENRAREN_PREFS, and then opens the login screen. Button gating runs after show(), because
 * AlertDialog only creates its buttons when it is shown.
 */
package com.torvotor.valley365.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.torvotor.valley365.listners.OnClickListner;
import com.torvotor.valley365.networkutils.NetworkBuilder;
import com.torvotor.valley365.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.SignalRManager;
import net.renraren.wagnetmobile.activities.LoginActivity;
import net.renraren.wagnetmobile.activities.TableListActivity;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.IconLink;
import net.renraren.wagnetmobile.dataobjects.NewsDataManager;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.PanelMismatchPopupType;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.utilities.PanelMismatchAnalyticsManager;

public class Utils {

    public static final long timerValue_1000_ms = 1000;
    public static final long timerValue_1500_ms = 1500;
    /**
     * Used as 100 percent. The analog weights in showResolveWeightAlert must add up to exactly
     * this, and PercentageInputFilter refuses any single field above it.
     */
    public static final int MAX_VALUE = 100;

    public static final long CALL_TIMEOUT_MILLISECONDS = 120;

    /**
     * Shows a non-cancelable confirm dialog. Its positive button reuses the title text as its
     * label and calls the listener; Cancel just closes. The title and warning icon are set only
     * when the context is a TableListActivity, so elsewhere only the message and the buttons
     * appear. The positive button calls the listener directly, so callers must pass a non-null
     * one.
     */
    public static void showAlertDlg(final Context context, String title, String message, final OnAlertDlgClickListner listner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.agsense_alert_dialog_style);

        if(context instanceof TableListActivity) {
            builder.setTitle(title);
            builder.setIcon(R.drawable.yellow_alert);
        }
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(title, (dialog, which) -> listner.sendSelectedDataItem());
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

     /**
      * Shows a titled warning dialog with one OK button that only closes it. setCancelable(false)
      * means the back press does not dismiss it.
      */
     public static void showAlertCommonDlg(Context context, String title, String message) {
         AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.agsense_alert_dialog_style);

         builder.setTitle(title);
         builder.setIcon(R.drawable.yellow_alert);
         builder.setCancelable(false);
         builder.setMessage(message);
         builder.setPositiveButton(context.getString(R.string.ok), null);

         AlertDialog dialog = builder.create();
         dialog.show();
     }

    /**
     * Shows a fixed network error dialog built from string resources. The OK handler is empty
     * because AlertDialog dismisses itself after a button click. Unlike the other dialogs here, it
     * stays cancelable.
     */
    public static void showNetworkErrorAlert(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.agsense_alert_dialog_style);

        builder.setIcon(R.drawable.yellow_alert);
        builder.setTitle(context.getString(R.string.network_error));
        builder.setMessage(context.getString(R.string.network_error_message));
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {

        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Rounds half-up to the given number of decimal places through BigDecimal, then converts back
     * to double. new BigDecimal(double) keeps the exact binary value, so 0.125 at precision 2
     * gives 0.13, but 2.675, which is stored slightly below itself, gives 2.67. A negative
     * precision rounds left of the point, so 1234.0 at -1 gives 1230.0.
     */
    public static double roundDecimalNumber(double value, int precision) {
        BigDecimal bd = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Shows a non-cancelable dialog with a single OK button. The listener is optional and runs on
     * OK.
     */
    public static void showSuccessAlert(Context context, String title, String message, final OnAlertDlgClickListner listner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.agsense_alert_dialog_style);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
            if (listner != null) {
                listner.sendSelectedDataItem();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Parses a whole int and returns -1 when the text is not a valid integer. Integer.parseInt
     * also rejects null, blank text and surrounding spaces with NumberFormatException, so "", " 5"
     * and "3.0" all give -1. Callers cannot tell that result apart from a real -1.
     */
    public static int convertStringToNumber(String value) {
        int number = -1;
        try {
            number = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            System.out.println("Could not parse " + ex);
        }
        return number;
    }

    /**
     * Parses a double and falls back to 0.0 when parsing throws NumberFormatException.
     * Double.parseDouble ignores surrounding whitespace, so " 2.5 " gives 2.5, while "abc" or ""
     * gives 0.0.
     */
    public static double convertStringToDoubleNumber(String value) {
        double number = Double.parseDouble("0.0");
        try {
            number = Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return number;
    }

    /**
     * Normalizes a value for display. Null, blank or the literal text "null" become "0" when
     * isZeroDefultBlankValue is set and "--" otherwise. A value that trims to exactly "0.0"
     * becomes "0". Anything else, including "0.00", is returned unchanged and untrimmed.
     */
    public static String getValidateDefaultString(boolean isZeroDefultBlankValue, String value) {
        if (value == null || value.trim().equals("null") || value.trim().equals("")) {
            if (isZeroDefultBlankValue) {
                value = "0";
                return value;
            }
            value = "--";
            return value;
        } else if (value.trim().equals("0.0"))
            value = "0";
        return value;
    }

    /**
     * Returns the dialog it shows, so the caller can keep track of it. The positive label is
     * passed in separately, a null listener is allowed, and both buttons dismiss explicitly.
     * showPanelMismatchAlert keeps the returned dialog so it never opens a second copy.
     */
    public static AlertDialog showAlertDlg(Context context, String title, String positiveBtnTitle, String message, final OnAlertDlgClickListner listner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.agsense_alert_dialog_style);

        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(positiveBtnTitle, (dialog, which) -> {
            if (listner != null) {
                listner.sendSelectedDataItem();
            }
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * URL-encodes a user name with ISO-8859-1 form encoding, so "a b@c" becomes "a+b%40c". A null
     * name, or the encoding exception, leaves the result as the empty string.
     */
    public static String getEncodedUserName(String userName) {
        String encodedUserName = "";
        if (userName != null) {
            try {
                encodedUserName = URLEncoder.encode(userName, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encodedUserName;
    }


    /**
     * Builds the localized form page URL. By default it is the base resource plus the R.string.ken
     * suffix. When the device language code equals one of the listed language resources, that
     * language code replaces the suffix. Only getLanguage() is appended, never the region part of
     * the locale.
     */
    public static String getHubSpotWebPageUrl(Context context) {
        String languageCode = Locale.getDefault().getLanguage();
        String languageTag = Locale.getDefault().toLanguageTag();
        String hubSpotURL = context.getString(R.string.getHubSpotFormWebPage) + context.getString(R.string.ken);

        if (languageCode.equals(context.getString(R.string.kes))
                || languageCode.equals(context.getString(R.string.kru))
                || (languageCode.equals(context.getString(R.string.kpt)) && languageTag.equals("pt-BR"))
                || languageCode.equals(context.getString(R.string.kpt))
                || languageCode.equals(context.getString(R.string.ktr))
                || languageCode.equals(context.getString(R.string.kar))
                || languageCode.equals(context.getString(R.string.kro))
                || languageCode.equals(context.getString(R.string.kzh))
                || languageCode.equals(context.getString(R.string.kfr))
                || languageCode.equals(context.getString(R.string.kde))
                || languageCode.equals(context.getString(R.string.kit))
                || languageCode.equals(context.getString(R.string.khu))
        ) {
            hubSpotURL = context.getString(R.string.getHubSpotFormWebPage) + languageCode;
        }

        return hubSpotURL;
    }

    /**
     * Returns this app's versionName from PackageManager, or the empty string if looking up the
     * package fails.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return version;
    }

    /**
     * Shows an update prompt. Its update button dismisses the prompt, logs the user out if
     * isLogoutNeed is set, records a button_click analytics event with the section and the current
     * app version, and then opens the store search page. A later button is added only when status
     * is true; otherwise the update button is the only way to close the prompt. The dialog is
     * returned even when it was not shown.
     */
    public static AlertDialog onUpdateNeeded(Context context, String title, String mUpdateMessage, String updateMessage,
                                             String laterMessage, boolean isLogoutNeed, String section, boolean status) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.agsense_alert_dialog_style);
        dialog.setMessage(mUpdateMessage)
                .setCancelable(false)
                .setPositiveButton(updateMessage, (dialog1, id) -> {

                    dialog1.dismiss();
                    if (isLogoutNeed)
                        logout(context);

                    // The analytics helper takes a list; here the list holds only the installed
                    // version string.
                    ArrayList<String> list = new ArrayList<>();
                    list.add(getAppVersion(context));

                    FirebaseAnalyticsManager.logEvent("button_click",
                            FirebaseAnalyticsManager.getDeviceInteractionsForceUpdateParams("Update",section,
                                    list));
                    redirectToWebPage(context, "https://play.google.com/store/search?q=valley+365&c=apps");
                });
        if(status)
        {
            dialog.setNegativeButton(laterMessage, (dialog1, which) -> {
                dialog1.dismiss();

            });
        }
        AlertDialog alertdialog = dialog.create();
        alertdialog.setTitle(title);
        // The cast throws ClassCastException for a context that is not an Activity. If the
        // activity is finishing, show() is skipped, but the created dialog is still returned.
        if (!((Activity) context).isFinishing()) {
            alertdialog.show();
        }
        return alertdialog;
    }

    /**
     * Opens the given URL in whichever app handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets this
     * start from a context that is not an Activity, such as the application context.
     */
    public static void redirectToWebPage(Context context, String forgotPasswordUrl) {
        Uri url = Uri.parse(forgotPasswordUrl);
        Intent launch = new Intent(Intent.ACTION_VIEW, url);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }

    /**
     * Resets the session with isFromLogout set to true, then opens LoginActivity. CLEAR_TOP
     * removes activities above an existing LoginActivity in the task, and NEW_TASK allows a
     * context that is not an Activity.
     */
    public static void logout(Context context) {
        clearUserPreference(context,true);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Resets the session state held in RenraRenApplication and RENRAREN_PREFS, drops the API service
     * and stops the SignalR connection.
     */
    public static void clearUserPreference (Context context,boolean isFromLogout) {

        // Assumes the application object is a RenraRenApplication. Its in-memory session fields
        // are reset here and again further below.
        RenraRenApplication renraRenApplication = (RenraRenApplication) context.getApplicationContext();
        renraRenApplication.userBalance = 0;
        renraRenApplication.isImpersonated = false;

        // The editor and the reader use the same RENRAREN_PREFS file. stayLoggedIn is read before
        // any of these edits are applied.
        SharedPreferences.Editor editor = context.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE).edit();
        SharedPreferences preferences = context.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE);
        boolean keepLoggedIn = preferences.getBoolean("stayLoggedIn", false);
        editor.putBoolean("hasLoggedIn", false);
        // Without stayLoggedIn, the stored credentials are deleted and automatic login is turned
        // off. With it, the credentials stay and hasRequestedAutomaticLogin is set to true.
        // hasLoggedIn is cleared in both cases.
        if (!keepLoggedIn) {
            KeychainManager.INSTANCE.deleteCredentials();
            renraRenApplication.hasRequestedAutomaticLogin = false;
        } else {
            renraRenApplication.hasRequestedAutomaticLogin = true;
        }
        // selectedGroups is removed rather than overwritten, so the next read returns whatever
        // default the reader supplies.
        editor.remove("selectedGroups");
        // Stores the isFromLogout argument. apply() writes the edits asynchronously, unlike the
        // commit() used in showPanelMismatchAlert.
        editor.putBoolean("isFromLogout", isFromLogout);
        editor.apply();
        // Replaces the group list, unit index, tables and news manager with empty or new values,
        // so no data from the ended session stays on the application object.
        renraRenApplication.userGroups = new ArrayList<>();
        renraRenApplication.setCurrentUnit(0);
        renraRenApplication.currentDataGroup = null;
        renraRenApplication.currentTable = null;
        renraRenApplication.editedTable = null;
        renraRenApplication.newsDataManager = new NewsDataManager(renraRenApplication);

        // Setting the API service to null and stopping the SignalR connection ends the network
        // activity tied to the session.
        NetworkBuilder.INSTANCE.setApiService(null);
        SignalRManager.getInstance().stopConnection();
    }


    /**
     * Holds the learn-more confirmation dialog across calls. While that dialog is showing, more
     * taps on learn more return without opening another one.
     */
    private static AlertDialog alertDialog;
    /**
     * Shows the panel sync notice using a custom layout with two text actions. Learn more opens a
     * confirmation dialog that calls the listener on OK. Got it stores isPanelSync=false and
     * closes the notice. Neither the back press nor a touch outside cancels the notice.
     */
    public static void showPanelMismatchAlert(final Context context, final OnAlertDlgClickListner listner)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View convertView = inflater.inflate(R.layout.panel_sync_popup_view, null);

        final AppCompatTextView tv_got_it = convertView.findViewById(R.id.got_it_tv);
        final AppCompatTextView tv_learn_more = convertView.findViewById(R.id.learn_more_tv);

        builder.setView(convertView);
        tv_learn_more.setOnClickListener(v -> {
             if(alertDialog != null && alertDialog.isShowing())
             {
                 return;
             }
             alertDialog = showAlertDlg(context, "", context.getString(R.string.ok), context.getString(R.string.panel_sync_browser_dialog_message), listner);
        });


        final AlertDialog alert = builder.create();
        // Set after create() because the lambda needs the final dialog reference in order to
        // dismiss it.
        tv_got_it.setOnClickListener(v -> {
            SharedPreferences.Editor editor = context.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE).edit();
            editor.putBoolean("isPanelSync", false);
            // commit() writes synchronously, so isPanelSync is already stored as false before the
            // notice closes.
            editor.commit();
            if (alert.isShowing())
                alert.dismiss();
        });
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        if (!alert.isShowing())
            alert.show();

    }

    /**
     * Shows the mismatch dialog for one value of tempUnit: full run time, minimum application
     * depth or flow rate, chosen by panelMismatchPopupType. On the Resolve tab the user enters a
     * new value, which Confirm writes into tempUnit. On the Dismiss tab the user must tick a
     * checkbox, and Confirm then marks the mismatch as dismissed on icon links. INITIAL_POPUP
     * hides the tabs and shows the Resolve form. REVIEW_POPUP shows the references read-only with
     * a tap-here link. references must hold at least two entries, and entry 0 may be replaced
     * here.
     */
    public static void showPanelSyncAlert(final Context context, final PanelMismatchPopupType panelMismatchPopupType, final String unit_text, final SpannableString[] references, final OnClickListner listner, final PivotController tempUnit,
                                          final RenraRenApplication.PanelMismatchPopUpSelectionType panelMismatchPopUpSelectionType) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.v365_alert_dialog_style);
        // A mutable holder that the lambdas below share. The tab clicks and the tap-here link
        // write the chosen tab, Confirm and the negative button read it, and the holder itself is
        // passed on to the listener.
        final AtomicReference<RenraRenApplication.PanelMismatchType> selectedPanelMismatchType = new AtomicReference<>();

        LayoutInflater inflater = LayoutInflater.from(context);
        final View convertView = inflater.inflate(R.layout.panel_mismatch_dialog_view, null);
        final FrameLayout layout_container = convertView.findViewById(R.id.layout_container);
        final LinearLayout tabs_layout = convertView.findViewById(R.id.tabs_layout);
        final AppCompatTextView tv_resolve = convertView.findViewById(R.id.tv_resolve);
        final AppCompatTextView tv_dismiss = convertView.findViewById(R.id.tv_dismiss);
        // The dialog opens on the Resolve tab, so the tab styling, the inflated view and the
        // selection are set to match it before any click.
        tv_resolve.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.left_tab_selected));
        tv_resolve.setTextColor(ContextCompat.getColor(context, R.color.primary_blue));
        tv_dismiss.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.right_tab_un_selected));
        tv_dismiss.setTextColor(ContextCompat.getColor(context, R.color.black));
        // resolve_view is inflated once and reused every time the Resolve tab is shown, so the
        // watcher and the Confirm handler keep working with the same field objects. The dismiss
        // view, by contrast, is inflated again on each switch to that tab.
        final View resolve_view = LayoutInflater.from(context).inflate(R.layout.panel_mismatch_dialog_resolve_view, layout_container, false);
        layout_container.removeAllViews();
        layout_container.addView(resolve_view);
        final AppCompatTextView mismatch_message = resolve_view.findViewById(R.id.mismatch_message_text);
        final AppCompatEditText et_metric = resolve_view.findViewById(R.id.metric_edit_text);
        final AppCompatTextView tv_metric = resolve_view.findViewById(R.id.metric_text_view);
        final AppCompatEditText et_minutes = resolve_view.findViewById(R.id.minutes_edit_text);
        final AppCompatTextView tv_minutes = resolve_view.findViewById(R.id.minutes_text_view);
        final AppCompatTextView reference = resolve_view.findViewById(R.id.reference);
        final AppCompatTextView calculated_reference = resolve_view.findViewById(R.id.calculated_reference);
        final AppCompatTextView reference_text = resolve_view.findViewById(R.id.reference_text);
        final AppCompatTextView error_text = resolve_view.findViewById(R.id.error_text);
        final AppCompatTextView tap_here_tv = resolve_view.findViewById(R.id.tap_here_tv);
        selectedPanelMismatchType.set(RenraRenApplication.PanelMismatchType.RESOLVE);
        mismatch_message.setText(context.getString(R.string.mismatch_message));
        reference_text.setVisibility(View.VISIBLE);
        tap_here_tv.setVisibility(View.GONE);
        reference.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        // The negative label is Cancel, except in REVIEW_POPUP, where it reads Okay because that
        // popup hides its Confirm button.
        String okay_text = context.getString(R.string.cancel);
        if (panelMismatchPopUpSelectionType == RenraRenApplication.PanelMismatchPopUpSelectionType.REVIEW_POPUP)
            okay_text = context.getString(R.string.okay);

        // The title comes from the popup type's own toString(Context).
        builder.setView(convertView).setTitle(panelMismatchPopupType.toString(context)).setPositiveButton(context.getString(R.string.confirm_title), (dialog, which) -> {
            // Resolve path. For full run time, et_metric holds hours and et_minutes holds minutes,
            // both read as ints, with text that cannot be parsed becoming 0. For the other types a
            // single double is read from et_metric.
            if (selectedPanelMismatchType.get() == RenraRenApplication.PanelMismatchType.RESOLVE) {
                String str_metric_value = Objects.requireNonNull(et_metric.getText()).toString();
                if (panelMismatchPopupType == PanelMismatchPopupType.FULL_RUN_TIME) {
                    tempUnit.setFullRunTime(convertStringToInt(str_metric_value), convertStringToInt(Objects.requireNonNull(et_minutes.getText()).toString()));
                    // On icon links the value that was not edited is recalculated after the new
                    // full run time is set. If the CommanderVP's selectValueToEdit is
                    // MIN_APP_DEPTH, flowRate is recalculated; otherwise minAppDepth is.
                    if (tempUnit.isIconLink()) {
                        if (((CommanderVP) tempUnit).selectValueToEdit == RenraRenApplication.selectValue.MIN_APP_DEPTH) {
                            tempUnit.flowRate = tempUnit.calculateFlowRate();
                        } else {
                            tempUnit.minAppDepth = tempUnit.calculateMinAppDepth();

                        }
                    }
                } else {
                    double doubleInput = Double.parseDouble(str_metric_value);
                    // Setting one value of the pair recalculates the other: a new minimum depth
                    // recalculates flowRate, and a new flow rate recalculates minAppDepth.
                    if (panelMismatchPopupType == PanelMismatchPopupType.MIN_APP_DEPTH) {
                        tempUnit.setMinAppDepth(doubleInput);
                        tempUnit.flowRate = tempUnit.calculateFlowRate();
                    } else if (panelMismatchPopupType == PanelMismatchPopupType.FLOW_RATE) {
                        tempUnit.setFlowRate(doubleInput);
                        tempUnit.minAppDepth = tempUnit.calculateMinAppDepth();
                    }
                }
            } else {
                // Dismiss path. Only icon links record anything: fullRunTimeStatus is set for full
                // run time, and flowRateStatus for both other types. For other units nothing
                // changes before the listener runs.
                if (tempUnit.isIconLink()) {
                    PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getPanelSynReviewDismissParams(
                            "panel_sync_dismiss_confirm_button_click_event", "Confirm", "panel_sync_mismatch_popup"));
                    IconLink iconLink = (IconLink) tempUnit;
                    if (panelMismatchPopupType == RenraRenApplication.PanelMismatchPopupType.FULL_RUN_TIME)
                        iconLink.fullRunTimeStatus = true;
                    else
                        iconLink.flowRateStatus = true;
                }
            }
            // The listener receives the holder itself, not its current value, together with both
            // popup types. It runs before the dialog is dismissed.
            listner.onClick(panelMismatchPopupType, selectedPanelMismatchType, panelMismatchPopUpSelectionType);
            dialog.dismiss();
        }).setNegativeButton(okay_text, (dialog, which) -> {
            // The negative button logs one of three analytics events: the Okay click on a review
            // popup, the Cancel click while the Dismiss tab is selected, or a later click that
            // names the unit serial, its type and which mismatch was put off.
            dialog.dismiss();
            if (panelMismatchPopUpSelectionType == RenraRenApplication.PanelMismatchPopUpSelectionType.REVIEW_POPUP) {
                PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getPanelSynReviewDismissParams("panel_sync_okay_button_click_event", "Okay", "panel_sync_review_popup"));
            } else if (selectedPanelMismatchType.get() == RenraRenApplication.PanelMismatchType.DISMISS) {
                PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getPanelSynReviewDismissParams("panel_sync_dismiss_cancel_button_click_event", "Cancel", "panel_sync_mismatch_popup"));
            } else {
                // Flow rate is the default label, so any type other than full run time or minimum
                // depth is logged as a flow rate mismatch.
                String event_value = "Flow Rate Mismatch";
                if (panelMismatchPopupType == PanelMismatchPopupType.FULL_RUN_TIME)
                    event_value = "Full Run Time Mismatch";
                else if (panelMismatchPopupType == PanelMismatchPopupType.MIN_APP_DEPTH)
                    event_value = "Min. App. Depth Mismatch";
                PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getLaterClickParams(tempUnit.serial, tempUnit.unitType.toString(), event_value));
            }
        });

        // INVISIBLE, not GONE, keeps the space of the error line, so the layout does not shift
        // when an error appears.
        error_text.setVisibility(View.INVISIBLE);
        et_minutes.setVisibility(View.GONE);
        tv_minutes.setVisibility(View.GONE);
        et_metric.setHint("0");
        et_minutes.setHint("0");

        // The default form is a single wide decimal field. Full run time switches it to a narrower
        // integer hours field next to the minutes field. Both input types allow a sign, so
        // negative numbers can be typed, and the watcher then keeps Confirm disabled.
        et_metric.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.hundred_dp);
        et_metric.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (panelMismatchPopupType == PanelMismatchPopupType.FULL_RUN_TIME) {
            et_minutes.setVisibility(View.VISIBLE);
            tv_minutes.setVisibility(View.VISIBLE);
            et_metric.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.sixty_four_dp);
            et_metric.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        tv_metric.setText(unit_text);
        // Created now so the tab, link and watcher lambdas can capture it. Its buttons exist only
        // after show() further down.
        final AlertDialog dialog = builder.create();

        // Switching back to Resolve clears both fields and disables Confirm, then restores the
        // reference texts and the unit label. A value typed before switching tabs is therefore
        // lost.
        tv_resolve.setOnClickListener(v -> {
            PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getPanelSynReviewDismissParams("panel_sync_tab_button_click_event", "Resolve", "panel_sync_mismatch_popup"));
            selectedPanelMismatchType.set(RenraRenApplication.PanelMismatchType.RESOLVE);
            tv_dismiss.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.right_tab_un_selected));
            tv_dismiss.setTextColor(ContextCompat.getColor(context, R.color.black));
            tv_resolve.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.left_tab_selected));
            tv_resolve.setTextColor(ContextCompat.getColor(context, R.color.primary_blue));
            layout_container.removeAllViews();
            layout_container.addView(resolve_view);
            // These calls run on a click, after show(), so getButton returns the real button.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5F);
            et_minutes.setText("");
            et_metric.setText("");
            // By now references[0] may hold the bullet text built for INITIAL_POPUP. references[1]
            // is shown only when it is not empty, and once the calculated reference is shown it is
            // never hidden again.
            reference.setText(references[0]);
            if (!references[1].toString().isEmpty()) {
                calculated_reference.setVisibility(View.VISIBLE);
                calculated_reference.setText(references[1]);
            }
            tv_metric.setText(unit_text);
        });

        // Selecting Dismiss swaps in a newly inflated dismiss view and disables Confirm until its
        // checkbox is ticked. Unticking the box disables Confirm again.
        tv_dismiss.setOnClickListener(v -> {
            PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getPanelSynReviewDismissParams("panel_sync_tab_button_click_event", "Dismiss", "panel_sync_mismatch_popup"));
            selectedPanelMismatchType.set(RenraRenApplication.PanelMismatchType.DISMISS);
            tv_resolve.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.left_tab_un_selected));
            tv_resolve.setTextColor(ContextCompat.getColor(context, R.color.black));
            tv_dismiss.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.right_tab_selected));
            tv_dismiss.setTextColor(ContextCompat.getColor(context, R.color.primary_blue));
            View dismiss_view = LayoutInflater.from(context).inflate(R.layout.panel_mismatch_dialog_dismiss_view, layout_container, false);
            layout_container.removeAllViews();
            layout_container.addView(dismiss_view);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5F);
            AppCompatCheckBox dismiss_cb = dismiss_view.findViewById(R.id.dismiss_cb);
            // On this tab only the checkbox controls Confirm, because the resolve fields have been
            // removed from the container.
            dismiss_cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(isChecked);
                if (isChecked) {
                    PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getPanelSynReviewDismissParams("panel_sync_dismiss_check_mark_click_event", "Dismiss this mismatch", "panel_sync_mismatch_popup"));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0F);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5F);
                }
            });
        });

        // Fields and tabs are made visible here and then hidden according to the selection type.
        // Any selection type other than INITIAL_POPUP and REVIEW_POPUP keeps both tabs.
        tv_metric.setVisibility(View.VISIBLE);
        et_metric.setVisibility(View.VISIBLE);
        tabs_layout.setVisibility(View.VISIBLE);
        if (panelMismatchPopUpSelectionType == RenraRenApplication.PanelMismatchPopUpSelectionType.INITIAL_POPUP) {
            // Converts 8 dp to pixels for the current display, for example 16 px at density 2.0.
            // This gives the message a top margin while the tabs are hidden.
            int dpToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mismatch_message.getLayoutParams();
            layoutParams.setMargins(0, dpToPx, 0, 0);
            mismatch_message.setLayoutParams(layoutParams);
            tabs_layout.setVisibility(View.GONE);
            // On icon links the first reference is rebuilt as bullet text from the v365 and panel
            // strings of the mismatched value, with full run time as the default. The result is
            // stored back in references[0], so the caller's array and a later Resolve tab click
            // both see the new text.
            if (tempUnit.isIconLink()) {
                CommanderVP tempIconlink = (CommanderVP) tempUnit;
                List<String> textsToColor = Arrays.asList(tempIconlink.getFullRunTimev365Reference(), tempIconlink.getFullRunTimePanelReference());
                if (panelMismatchPopupType == PanelMismatchPopupType.FLOW_RATE) {
                    textsToColor = Arrays.asList(tempIconlink.getFlowRateV365String(), tempIconlink.getFlowRatePanelString());
                } else if (panelMismatchPopupType == PanelMismatchPopupType.MIN_APP_DEPTH) {
                    textsToColor = Arrays.asList(tempIconlink.getMinDepthV365String(), tempIconlink.getMinDepthPanelString());
                }
                references[0] = TextUtils.getBulletPointText(context, R.color.grey_secondary, "*", R.color.error, textsToColor);
            }
            mismatch_message.setTextColor(ContextCompat.getColor(context, R.color.widget_background_dark_gray));
            calculated_reference.setTextColor(ContextCompat.getColor(context, R.color.grey_secondary));
        } else if (panelMismatchPopUpSelectionType == RenraRenApplication.PanelMismatchPopUpSelectionType.REVIEW_POPUP) {
            mismatch_message.setTextColor(ContextCompat.getColor(context, R.color.black));
            calculated_reference.setTextColor(ContextCompat.getColor(context, R.color.black));
            mismatch_message.setText(context.getString(R.string.flow_rate_mismatch_review_msg));
            tabs_layout.setVisibility(View.GONE);
            reference.setVisibility(View.VISIBLE);
            reference.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
            reference_text.setVisibility(View.GONE);
            tv_metric.setVisibility(View.GONE);
            et_metric.setVisibility(View.GONE);
            tv_minutes.setVisibility(View.GONE);
            et_minutes.setVisibility(View.GONE);
            tap_here_tv.setVisibility(View.VISIBLE);
            // The tap-here link selects Resolve, closes this dialog and calls this method again
            // with INITIAL_POPUP and the same arguments, so the user continues in the input form.
            com.torvotor.valley365.utils.TextUtils.setSpannableTextView(tap_here_tv,
                    com.torvotor.valley365.utils.TextUtils.applyClickableSpan(context, context.getString(R.string.resolve_mismatch_tap_here_text), context.getString(R.string.tap_here).toLowerCase(), v -> {
                        PanelMismatchAnalyticsManager.logEvent("button_click", PanelMismatchAnalyticsManager.getPanelSynReviewDismissParams("panel_sync_tap_here_button_click_event", "Tap here", "panel_sync_review_popup"));
                        selectedPanelMismatchType.set(RenraRenApplication.PanelMismatchType.RESOLVE);
                        dialog.dismiss();
                        showPanelSyncAlert(context, panelMismatchPopupType, unit_text, references, listner, tempUnit, RenraRenApplication.PanelMismatchPopUpSelectionType.INITIAL_POPUP);
                    }, R.color.main_blue));
        }
        // Runs after the INITIAL_POPUP branch so that it shows any rebuilt references[0].
        reference.setText(references[0]);
        if (!references[1].toString().isEmpty()) {
            calculated_reference.setVisibility(View.VISIBLE);
            calculated_reference.setText(references[1]);
        }

        // Shared by both input fields. Any edit reads both fields again, checks hours and minutes
        // together, and sets whether Confirm is clickable and how opaque it is.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String minutes = Objects.requireNonNull(et_minutes.getText()).toString();
                    String metric = Objects.requireNonNull(et_metric.getText()).toString();

                    double metricValue = toDouble(metric);
                    boolean isMetricValid = !metric.isEmpty() && metricValue > 0;
                    if (panelMismatchPopupType == PanelMismatchPopupType.MIN_APP_DEPTH && isMetricValid) {
                        // For minimum application depth, the unit computes a rate from the typed
                        // depth. A result above 1.0 shows min_app_depth_error and blocks Confirm.
                        double expectedAppRate = tempUnit.minApplicationDepth(metricValue);
                        if (expectedAppRate > 1.0) {
                            error_text.setText(context.getString(R.string.min_app_depth_error));
                            error_text.setVisibility(View.VISIBLE);
                            isMetricValid = false;
                        } else {
                            error_text.setVisibility(View.INVISIBLE);
                        }
                    } else if (panelMismatchPopupType == PanelMismatchPopupType.FULL_RUN_TIME) {
                        // hours and minutes together must stay below 240 hours (14400 minutes)
                        double minuteValue = toDouble(minutes);
                        // Minutes count as valid only when the field is non-empty and positive,
                        // the same rule used for hours.
                        boolean isMinuteValid = !minutes.isEmpty() && minuteValue > 0;
                        // Hours are in et_metric and minutes in et_minutes. If the minutes are
                        // empty or not positive and the hours are below 240, no error is shown
                        // and validity depends on the hours alone. For example, 12 h with no
                        // minutes is accepted.
                        if (!isMinuteValid && (metricValue < 240)) {
                            error_text.setVisibility(View.INVISIBLE);
                        } else if (!isMetricValid && (minuteValue <= 14400)) {
                            // Reached when the hours are empty or not positive. Because the first
                            // branch failed, the minutes are valid here, so validity depends only
                            // on the hours not being negative. An empty hours field with 30
                            // minutes is accepted; -1 h with 30 minutes is not.
                            error_text.setVisibility(View.INVISIBLE);
                            isMetricValid = isMinuteValid && metricValue >= 0;
                        } else if ((isMetricValid || isMinuteValid) && (((metricValue * 60) + minuteValue) >= 14400)) {
                            // The total in minutes reaches the limit. For example, 240 h alone
                            // gives 14400, 239 h plus 60 min gives 14400, and an empty hours field
                            // with 20000 min gives 20000. Each case shows full_run_time_error and
                            // blocks Confirm.
                            error_text.setVisibility(View.VISIBLE);
                            error_text.setText(context.getString(R.string.full_run_time_error));
                            isMetricValid = false;
                        } else {
                            // Reached only when hours and minutes are both valid and their total
                            // is under 14400. For example, 10 h 30 min is 630 min, so Confirm is
                            // enabled.
                            error_text.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Flow rate, and a minimum depth that is not a positive number, need only
                        // the positive-number check above.
                        error_text.setVisibility(View.INVISIBLE);
                    }
                    // A disabled Confirm is also faded. Here and at first show the alpha is 0.4,
                    // while tab switches use 0.5.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(isMetricValid);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(isMetricValid ? 1.0F : 0.4F);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        };

        // Attached to both fields, so editing either one runs the combined check again.
        et_metric.addTextChangedListener(textWatcher);
        et_minutes.addTextChangedListener(textWatcher);
        // Neither the back press nor a touch outside closes the dialog; only its buttons or the
        // tap-here link do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (!dialog.isShowing())
            dialog.show();
        // The keyboard is requested 300 ms later, and only if the metric field has focus, so the
        // request comes after the dialog window has appeared.
        et_metric.postDelayed(() -> {
            if (et_metric.hasFocus()) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_metric, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);

        // The buttons exist now that the dialog is shown. Confirm starts disabled until the
        // watcher or the dismiss checkbox enables it, and the review popup hides it completely.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.4F);
        if (panelMismatchPopUpSelectionType == RenraRenApplication.PanelMismatchPopUpSelectionType.REVIEW_POPUP)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    /**
     * Like convertStringToNumber, but with 0 as the fallback, so empty hours or minutes in the
     * mismatch dialog count as 0.
     */
    public static int convertStringToInt(String input) {
        int number = 0;
        try {
            number = Integer.parseInt(input);
        } catch (NumberFormatException ex) {
            System.out.println("Could not parse " + ex);
        }
        return number;
    }


    /**
     * Parses a double with 0 as the fallback for empty or malformed text. The mismatch watcher
     * relies on this to treat an empty field as 0.
     */
    public static double toDouble(String text) {
        double doubleInput = 0;
        try {
            doubleInput = Double.parseDouble(text);
        } catch (NumberFormatException ex) {
            System.out.println("Could not parse " + ex);
        }
        return doubleInput;
    }

    /**
     * This dialog is used to show a value is updated/resolved in panel then this sucess message will apear
     *
     * @param context
     * @param title
     * @param message
     */
    public static void showSuccessDialog( Context context, String title, String message) {

        // Uses the same CustomAlertDialog style as the panel sync notice. The single Okay button
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.okay), (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }
    /**
     * This dialog is used to show user can resolve the analog weight dialog through this dialog.
     *
     * @param unit
     * @param context
     * @param listener
     */
    public static void showResolveWeightAlert(final Context context, final SerialUnit unit, final OnClickListner listener) {

        // Each of the four row groups in the layout stands for one position in the unit's analog
        // input list. Rows are made visible below only for positions that hold a watermark wire
        // sensor.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.v365_alert_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View convertView = inflater.inflate(R.layout.resolve_weight_dialog_view, null);

        AppCompatTextView totalValueTv = convertView.findViewById(R.id.total_value_tv);
        AppCompatTextView analog1Tv = convertView.findViewById(R.id.analog1_tv);
        AppCompatEditText analog1Et = convertView.findViewById(R.id.analog1_et);
        AppCompatTextView analog1Unit = convertView.findViewById(R.id.analog1_unit);

        AppCompatTextView analog2Tv = convertView.findViewById(R.id.analog2_tv);
        AppCompatEditText analog2Et = convertView.findViewById(R.id.analog2_et);
        AppCompatTextView analog2Unit = convertView.findViewById(R.id.analog2_unit);

        AppCompatTextView analog3Tv = convertView.findViewById(R.id.analog3_tv);
        AppCompatEditText analog3Et = convertView.findViewById(R.id.analog3_et);
        AppCompatTextView analog3Unit = convertView.findViewById(R.id.analog3_unit);

        AppCompatTextView analog4Tv = convertView.findViewById(R.id.analog4_tv);
        AppCompatEditText analog4Et = convertView.findViewById(R.id.analog4_et);
        AppCompatTextView analog4Unit = convertView.findViewById(R.id.analog4_unit);
        // Position of the first row that is shown, or -1 when none is shown. It later decides
        // which field gets focus and the keyboard.
        int toFocus = -1;

        // Rows, the starting total and the write-back are handled only for weighted-average units.
        // For other units no rows are prepared, and Confirm only closes the dialog.
        if (unit.isWeightedAverage()) {
            int totalRemainWeightValue = 0;//when calculating total weight add remained analog weights only.
            for (int i = 0; i < unit.getAnalogSensorInputNumbersByDeviceType().size(); i++) {
                // Input numbers start at 1, hence the -1 when indexing analogSensors. i is the
                // position in the input list, so the row, its title number i + 1 and the focus
                // index all follow list order, not the sensor's input number.
                AnalogSensor analogSensor = unit.analogSensors[unit.getAnalogSensorInputNumbersByDeviceType().get(i) - 1];
                if (analogSensor.isWaterMarkWireSensor()) {
                    if (toFocus == -1)
                        toFocus = i; // to set focus on the first analog sensor weight edit text
                    // Only positions 0 to 3 have rows. A watermark sensor at a later position gets
                    // no row, and its weight is left out of the total.
                    switch (i) {
                        case 0:
                            analog1Tv.setVisibility(View.VISIBLE);
                            analog1Tv.setText(context.getString(R.string.analog_sensor_weight_title, i + 1));
                            analog1Et.setVisibility(View.VISIBLE);
                            // PercentageInputFilter limits each field to a whole number no greater
                            // than 100.
                            analog1Et.setFilters(new InputFilter[]{new PercentageInputFilter()});
                            // The text is set before the watchers are attached further down, so
                            // filling the rows does not trigger the check.
                            analog1Et.setText(String.valueOf(analogSensor.weight));
                            analog1Unit.setVisibility(View.VISIBLE);
                            totalRemainWeightValue += analogSensor.weight;
                            break;
                        case 1:
                            analog2Tv.setVisibility(View.VISIBLE);
                            analog2Tv.setText(context.getString(R.string.analog_sensor_weight_title, i + 1));
                            analog2Et.setVisibility(View.VISIBLE);
                            analog2Et.setFilters(new InputFilter[]{new PercentageInputFilter()});
                            analog2Et.setText(String.valueOf(analogSensor.weight));
                            analog2Unit.setVisibility(View.VISIBLE);
                            totalRemainWeightValue += analogSensor.weight;
                            break;
                        case 2:
                            analog3Tv.setVisibility(View.VISIBLE);
                            analog3Tv.setText(context.getString(R.string.analog_sensor_weight_title, i + 1));
                            analog3Et.setVisibility(View.VISIBLE);
                            analog3Et.setFilters(new InputFilter[]{new PercentageInputFilter()});
                            analog3Et.setText(String.valueOf(analogSensor.weight));
                            analog3Unit.setVisibility(View.VISIBLE);
                            totalRemainWeightValue += analogSensor.weight;
                            break;
                        case 3:
                            analog4Tv.setVisibility(View.VISIBLE);
                            analog4Tv.setText(context.getString(R.string.analog_sensor_weight_title, i + 1));
                            analog4Et.setVisibility(View.VISIBLE);
                            analog4Et.setFilters(new InputFilter[]{new PercentageInputFilter()});
                            analog4Et.setText(String.valueOf(analogSensor.weight));
                            analog4Unit.setVisibility(View.VISIBLE);
                            totalRemainWeightValue += analogSensor.weight;
                            break;
                    }
                }
            }
            String total = String.valueOf(totalRemainWeightValue);
            totalValueTv.setText(total);
            totalValueTv.setTextColor(ContextCompat.getColor(context, R.color.black));
            // The starting total is shown in red unless it is exactly 100; for example, 40 + 40
            // shows 80 in red.
            if (totalRemainWeightValue != MAX_VALUE)
                totalValueTv.setTextColor(ContextCompat.getColor(context, R.color.error));
        }

        // The title is made bold with a span rather than with a style.
        builder.setView(convertView).setTitle(showBoldText(context.getString(R.string.weight_title)))
                .setPositiveButton(context.getString(R.string.confirm_title), (dialog, which) -> {
                    // Confirm writes each shown field back to its sensor's weight, with an empty
                    // field becoming 0. It then sets weightIndex to -1 and notifies the listener.
                    // All of this happens only for weighted-average units.
                    if (unit.isWeightedAverage()) {
                        for (int i = 0; i < unit.getAnalogSensorInputNumbersByDeviceType().size(); i++) {
                            AnalogSensor analogSensor = unit.analogSensors[unit.getAnalogSensorInputNumbersByDeviceType().get(i) - 1];
                            if (analogSensor.isWaterMarkWireSensor()) {
                                switch (i) {
                                    case 0:
                                        String analog1Value = "";
                                        if (analog1Et.getText() != null)
                                            analog1Value = analog1Et.getText().toString();
                                        analogSensor.weight = analog1Value.isEmpty() ? 0 : Integer.parseInt(analog1Value);
                                        break;
                                    case 1:
                                        String analog2Value = "";
                                        if (analog2Et.getText() != null)
                                            analog2Value = analog2Et.getText().toString();
                                        analogSensor.weight = analog2Value.isEmpty() ? 0 : Integer.parseInt(analog2Value);
                                        break;
                                    case 2:
                                        String analog3Value = "";
                                        if (analog3Et.getText() != null)
                                            analog3Value = analog3Et.getText().toString();
                                        analogSensor.weight = analog3Value.isEmpty() ? 0 : Integer.parseInt(analog3Value);
                                        break;
                                    case 3:
                                        String analog4Value = "";
                                        if (analog4Et.getText() != null)
                                            analog4Value = analog4Et.getText().toString();
                                        analogSensor.weight = analog4Value.isEmpty() ? 0 : Integer.parseInt(analog4Value);
                                        break;
                                }
                            }
                        }
                        unit.weightIndex = -1;
                        listener.onClickEvent();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        // Created before the watcher so the watcher can reach its Confirm button.
        final AlertDialog alert = builder.create();

        // On any edit, adds up all four fields, with empty ones counting as 0, and enables Confirm
        // only when the sum is exactly MAX_VALUE. For example, 60 + 30 + 10 gives 100 and enables
        // Confirm, while 60 + 30 gives 90 in red and disables it.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String analog1Value = "";
                if (analog1Et.getText() != null)
                    analog1Value = analog1Et.getText().toString();

                String analog2Value = "";
                if (analog2Et.getText() != null)
                    analog2Value = analog2Et.getText().toString();

                String analog3Value = "";
                if (analog3Et.getText() != null)
                    analog3Value = analog3Et.getText().toString();

                String analog4Value = "";
                if (analog4Et.getText() != null)
                    analog4Value = analog4Et.getText().toString();

                int value = (analog1Value.isEmpty() ? 0 : Integer.parseInt(analog1Value)) +
                        (analog2Value.isEmpty() ? 0 : Integer.parseInt(analog2Value)) +
                        (analog3Value.isEmpty() ? 0 : Integer.parseInt(analog3Value)) +
                        (analog4Value.isEmpty() ? 0 : Integer.parseInt(analog4Value));

                totalValueTv.setText(String.valueOf(value));
                totalValueTv.setTextColor(ContextCompat.getColor(context, R.color.black));
                boolean isValid = true;
                if (value != MAX_VALUE) {
                    totalValueTv.setTextColor(ContextCompat.getColor(context, R.color.error));
                    isValid = false;
                }


                alert.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(isValid);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(isValid ? 1 : 0.4f);
            }
        };


        // Attached to all four fields, including rows that stay hidden.
        analog1Et.addTextChangedListener(textWatcher);
        analog2Et.addTextChangedListener(textWatcher);
        analog3Et.addTextChangedListener(textWatcher);
        analog4Et.addTextChangedListener(textWatcher);

        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);


        // Focus is requested before show(), so the dialog opens with the first shown field
        // focused. A value of -1 matches no case and leaves focus to the dialog.
        switch (toFocus) {
            case 0:
                analog1Et.requestFocus();
                break;
            case 1:
                analog2Et.requestFocus();
                break;
            case 2:
                analog3Et.requestFocus();
                break;
            case 3:
                analog4Et.requestFocus();
                break;
        }

        // Copied to an effectively final local variable so the lambda can capture it.
        int finalToFocus = toFocus;
        // The keyboard is raised from the show listener, once the dialog window exists.
        alert.setOnShowListener(dialog -> {
            switch (finalToFocus) {
                case 0:
                    showKeyBoard(context, analog1Et);
                    break;
                case 1:
                    showKeyBoard(context, analog2Et);
                    break;
                case 2:
                    showKeyBoard(context, analog3Et);
                    break;
                case 3:
                    showKeyBoard(context, analog4Et);
                    break;
            }
        });

        if (!alert.isShowing())
            alert.show();
        // Confirm starts disabled and faded even when the starting total is already 100. It stays
        // that way until a field is edited.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(false);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.4f);
    }

    /**
     * Get a Spannable text.
     *
     * @param text
     * @return
     */
    private static SpannableString showBoldText(String text) {
        // Applies one bold StyleSpan across the whole text. SPAN_EXCLUSIVE_EXCLUSIVE leaves
        // characters inserted at either edge unstyled.
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Show Soft keyboard
     *
     * @param context The context to use
     * @see android.content.Context
     */

    private static void showKeyBoard(Context context, final AppCompatEditText editText) {
        // Posted on the main looper to run 200 ms later, after the current showing work has
        // finished. SHOW_IMPLICIT marks the request as not started by the user.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        }, 200);
    }

    /**
     * Input filter for the weight fields. It accepts an edit only if the resulting text is a whole
     * number no greater than MAX_VALUE.
     */
    public static class PercentageInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the text the field would hold after the edit by putting source in place
                // of dest's dstart..dend range. Typing 0 after 5 gives "50", which passes; typing
                // 1 after "50" gives "501", which is refused.
                String result = dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dend);

                // Results that are not numbers throw NumberFormatException and fall through to the
                // refusal, so a lone "-" or a letter is rejected. Deleting the last character
                // gives an empty result; returning "" then matches the deletion itself, so a field
                // can still be cleared.
                int value = Integer.parseInt(result);
                if (value <= Utils.MAX_VALUE) {
                    return null;
                }
            } catch (NumberFormatException e) {
                // Handle the case where input is not a valid integer
            }
            // Returning "" replaces the inserted text with nothing, which drops the edit.
            // Returning null above keeps the edit as typed.
            return "";
        }
    }

}
