/*
 * Lets the user view and edit one unit's SIS setting by comparing the live unit thisUnit with an
 * editable copy tempUnit, and turns each difference into pending commands. initView sets the
 * capability flags, inflates the layout once and calls setupView. setupView redraws the labels,
 * the selection buttons, the value field, the time estimate and the favorites rows, and it rebinds
 * the listeners. The button, direction and text-field handlers change tempUnit and then call
 * updateCommands. That call adds or removes entries in the shared pendingCommandAdapter and sends
 * a local broadcast, and the handler usually runs initView again. Saved favorites come from the
 * application object's sisFavorites list; the typed text in resString is rounded to display
 * precision and compared against each of them.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.valley365.activities.DeviceActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.SISFavoriteListActivity;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.IconLink;
import net.renraren.wagnetmobile.dataobjects.SISFavorite;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;
import net.renraren.wagnetmobile.views.TableGraphicButton;

/**
 * Holds no copy of the setting itself. Every redraw reads thisUnit for the live state and tempUnit
 * for the edited state, so any code that changes tempUnit must call setupView or initView
 * afterwards, or the screen falls behind the pending commands.
 */
public  class SISWidgetView extends WidgetView {
    /**
     * Window in milliseconds used by the focus listener. If the field loses focus within 300 ms of
     * a recorded focus gain on the same view, the listener requests focus again.
     */
    final int minDelta = 300;
    /**
     * Latest raw text of textField1, copied in by the text watcher. processTextField,
     * getEnteredSISAngle and formatValue parse this value rather than the widget text, and the
     * favorites refresh does nothing while it is empty.
     */
    private String resString = "";
    private LinearLayout sis1Layout, sis2Layout;

    public LinearLayout sisatDegreesLayout, textField1Layout, savedSisLayout, directionLl;
    public RelativeLayout timeToSISLayout;
    public TextView titleLabel, textField1Label, unit1Label;
    public TextView timeToSISTitleLabel, timeToSISLabel, savedSisTitleLabel, favoriteLabel, positionTitleTv;
    public ImageButton tableButtonLabel;
    public TableGraphicButton tableButton;
    public Button directionBothBtn, directionForwardBtn, directionReverseBtn, selection1Button, selection2Button, selection3Button ;
    public ImageView goToSavedSisAnglesIv, favoriteSisIv;
    public EditText textField1;
    /**
     * Recomputed on every initView. has3Selections is true only for FieldCommander units.
     * canShowTimeToSIS is true for CommanderVP, or for FieldCommander, PrecisionLink or IconLink
     * on a circle lateral. canShowSISFavorite follows isPivotController.
     */
    public boolean has3Selections, canShowTimeToSIS, canShowSISFavorite;
    /**
     * Time and view of the last accepted focus gain. These are shared with the focus listener so
     * that it can tell an immediate focus loss from a deliberate one.
     */
    long focusTime = 0;
    View focusTarget = null;
    public LinearLayout favoriteLl;

    public SISWidgetView(Context context) { super(context); }

    public SISWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context c) {
        super.initView(c);
        // The layout id is assigned after super.initView. The -1 check below therefore always
        // passes in this class, and the inflation block runs whenever titleLabel is still null.
        this.layoutResourceID = R.layout.view_sis_widget_new;
        has3Selections = false;
        if (thisUnit.isFieldCommander()) {
            has3Selections = true;
        }
        canShowTimeToSIS = false;
        if (thisUnit.isCommanderVP()) {
            canShowTimeToSIS = true;
        }
        // Time to SIS can also be enabled here for three unit families, but only when the live
        // unit is on a circle lateral.
        if ((thisUnit.isFieldCommander() || thisUnit.isPrecisionLink() || thisUnit.isIconLink()) && thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
            canShowTimeToSIS = true;
        }
        canShowSISFavorite = thisUnit.isPivotController();

        if (this.layoutResourceID != -1) {
            // A null titleLabel means nothing has been inflated yet. The selection actions call
            // initView again, and this guard keeps the layout from being inflated twice while the
            // flags and setupView still rerun.
            if (this.titleLabel == null) {
                View v = inflate(c, this.layoutResourceID, this);
                this.titleLabel = (TextView) v.findViewById(R.id.title_label);
                this.tableButton = (TableGraphicButton) v.findViewById(R.id.table_button);
                this.tableButtonLabel = (ImageButton) v.findViewById(R.id.table_button_label);

                this.selection1Button = (Button) v.findViewById(R.id.selection_1_button);
                this.selection2Button = (Button) v.findViewById(R.id.selection_2_button);
                this.selection3Button = (Button) v.findViewById(R.id.selection_3_button);

                this.textField1 = (EditText) v.findViewById(R.id.text_field_1);
                this.savedSisTitleLabel = (TextView) v.findViewById(R.id.saved_sis_title_label);
                this.favoriteLl = v.findViewById(R.id.favorite_ll);
                this.savedSisLayout = v.findViewById(R.id.saved_sis_layout);
                this.favoriteLabel = v.findViewById(R.id.favorite_label);
                this.favoriteSisIv = v.findViewById(R.id.favorite_sis_iv);
                this.goToSavedSisAnglesIv = v.findViewById(R.id.go_to_saved_sis_angles);

                // Captured here for the save-favorite click listener, which reads the favorites
                // list and its limit each time it fires.
                final RenraRenApplication application = (RenraRenApplication) mContext.getApplicationContext();

                directionLl = v.findViewById(R.id.direction_ll);
                directionBothBtn = v.findViewById(R.id.both_direction_button);
                directionForwardBtn = v.findViewById(R.id.forward_direction_button);
                directionReverseBtn = v.findViewById(R.id.reverse_direction_button);
                positionTitleTv = v.findViewById(R.id.position_title_tv);

                // Keeps resString in step with every edit and refreshes the favorite row, so the
                // save or saved label follows the text as the user types.
                textField1.addTextChangedListener(new GenericTextWatcher(this.textField1, (text, view) -> {
                    resString = text.toString();
                    updateSISFavoriteState();
                }));

                // Save-favorite tap. It works only while fewer than maxSisCount favorites exist;
                // at the limit the alert is shown instead. Empty text does nothing, and so does a
                // value that getSISValue cannot turn back into a number. The cast needs the host
                // activity to be a DeviceActivity, and if that activity has no device fragment the
                // tap is dropped after the analytics event.
                favoriteLl.setOnClickListener(v1 -> {
                    if (application.sisFavorites.size() < application.maxSisCount) {
                        if (!resString.isEmpty()) {
                            String  sisAngle = getSISValue();
                            if (sisAngle != null) {
                                hideKeyBoard();
                                ArrayList<String> metaData = new ArrayList<>();
                                metaData.add(sisAngle);
                                FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getSISFavoriteInfoParams("add_sis_favorite", thisUnit.serial, thisUnit.unitType.toString(), "Save_favorite", metaData, thisUnit.getLateralType(), "SIS_widget"));
                                DeviceActivity deviceActivity = (DeviceActivity) thisActivity;
                                if (deviceActivity.getDeviceFragment() != null) {
                                    deviceActivity.getDeviceFragment().saveAndFetchSISFavorite(sisAngle);
                                }
                            }
                        }
                    } else {
                        showSavedSisLimitExceedAlert();
                    }
                });

                this.sisatDegreesLayout = (LinearLayout) v.findViewById(R.id.sisat_degrees_layout);
                this.textField1Layout = (LinearLayout) v.findViewById(R.id.text_field_1_layout);
                this.textField1Label = (TextView) v.findViewById(R.id.text_field_1_label);
                textField1Label.setGravity(Gravity.START);
                this.unit1Label = (TextView) v.findViewById(R.id.unit_1_label);
                this.timeToSISLayout = (RelativeLayout) v.findViewById(R.id.time_to_sis_layout);
                this.timeToSISTitleLabel = (TextView) v.findViewById(R.id.time_to_sis_1_title_label);
                this.timeToSISLabel = (TextView) v.findViewById(R.id.time_to_sis_1_label);

                this.sis1Layout = (LinearLayout) v.findViewById(R.id.sis1_sub_layout);
                this.sis2Layout = (LinearLayout) v.findViewById(R.id.sis2_sub_layout);

                // Only the first value slot is used by this widget, so the second field and its
                // time row are always hidden.
                LinearLayout textField2Ll = v.findViewById(R.id.text_field_2_layout);
                textField2Ll.setVisibility(View.GONE);

                LinearLayout timeToSis2Ll = v.findViewById(R.id.time_to_sis_2_layout);
                timeToSis2Ll.setVisibility(View.GONE);

                // Without three selections the middle one-time button is hidden, which leaves a
                // two-way Disabled or Enabled choice.
                if (!has3Selections) {
                    this.selection2Button.setVisibility(View.GONE);
                }
            }
            // Runs on every initView, including later calls that skip inflation. This is how the
            // selection actions refresh the whole widget.
            setupView();
        }
    }

    /**
     * Commits typed text to tempUnit. It acts only for textField1, and it writes only when the new
     * value differs from the stored one at display precision. Re-submitting the same text
     * therefore adds no commands. On a parse failure tempUnit is left unchanged and nothing
     * happens.
     */
    public void processTextField(EditText textField, String resString) {
        if (textField == textField1) {
            try {
                Number number = null;
                NumberFormat numberFormat = NumberFormat.getInstance();
                // Uses the default-locale NumberFormat, which parses the leading number and
                // ignores trailing text, so "12abc" gives 12. Empty text, or text with no leading
                // digit, throws the ParseException caught below.
                number = numberFormat.parse(resString);
                double sisValue = number.doubleValue();

                DecimalFormat wholeFormat = new DecimalFormat("#,##0");
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");

                boolean sisHasChanged = false;
                if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    // Circle units outside the four families compare at whole degrees. Typing 45.4
                    // while stopAtAngle is 45 formats both sides as "45", so nothing changes.
                    if ((!thisUnit.isFieldCommander() && !thisUnit.isCommanderVP() && !thisUnit.isIconLink() && !thisUnit.isPrecisionLink()      ) && (!wholeFormat.format(sisValue).equals(wholeFormat.format(tempUnit.stopAtAngle)))) {
                        sisHasChanged = true;
                    } else if ((thisUnit.isFieldCommander() || thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isPrecisionLink()  ) && (!decimalFormat.format(sisValue).equals(decimalFormat.format(Math.round(tempUnit.stopAtAngle * 10) / 10.0)))) {
                        sisHasChanged = true;
                    }
                } else {
                    // Non-circle units always compare stop distance at whole units, even
                    // CommanderVP units, which display one or two decimals.
                    if (!wholeFormat.format(sisValue).equals(wholeFormat.format(tempUnit.getStopDistance()))) {
                        sisHasChanged = true;
                    }
                }

                if (sisHasChanged) {
                    // Clamps before storing. On a circle, 400 becomes 360 and -5 becomes 0; on a
                    // lateral the value is capped by getMaxValue at the travel distance.
                    sisValue = getMaxValue(sisValue);
                    if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                        tempUnit.stopAtAngle = sisValue;
                    } else {
                        tempUnit.setStopDistance(sisValue);
                    }
                    // Queues the enable and angle commands and broadcasts them. setupView then
                    // rewrites the field, so a clamped value appears in place of what was typed.
                    updateCommands(true);
                    setupView();
                }
            } catch (ParseException e) {
            }
        }
    }

    public void setupView() {
        // PrecisionLink units and TL pivots get a title naming angle or distance, chosen by
        // lateral type; every other unit gets the generic SIS title.
        if (thisUnit.isPrecisionLink() || thisUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
            if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                this.titleLabel.setText(mContext.getString(R.string.stop_a_angle_title));
            } else {
                this.titleLabel.setText(mContext.getString(R.string.stop_a_distance_title));
            }
        } else {
            this.titleLabel.setText(mContext.getString(R.string.sis_title));
        }

        this.selection1Button.setText(mContext.getString(R.string.disabled));
        this.selection2Button.setText(mContext.getString(R.string.one_time_title));
        if (thisUnit.isFieldCommander()) {
            this.selection3Button.setText(mContext.getString(R.string.always));
        } else {
            this.selection3Button.setText(mContext.getString(R.string.enabled));
        }

        this.textField1Label.setText(mContext.getString(R.string.sis_title) + ":");

        // The graphic draws tempUnit, the edited state, with no table. While the edited state is
        // disabled, the icon label is shown in its place.
        this.tableButton.thisUnit = tempUnit;
        this.tableButton.thisTable = null;
        this.tableButton.drawSIS = true;
        this.tableButton.invalidate();
        if (!tempUnit.stopAngleEnabled) {
            this.tableButtonLabel.setVisibility(View.VISIBLE);
            this.tableButton.shouldDrawTable = false;
        } else {
            this.tableButtonLabel.setVisibility(View.GONE);
            this.tableButton.shouldDrawTable = true;
        }

        // State codes for setSelectionButtonState: 1 marks a choice that matches thisUnit, 2 marks
        // a pending change, and 0 marks the rest. For example, a live unit that is enabled with
        // tempUnit disabled gives selection1State 2.
        int selection1State = 0, selection2State = 0, selection3State = 0;
        if (!tempUnit.stopAngleEnabled) {
            if (thisUnit.stopAngleEnabled == tempUnit.stopAngleEnabled) {
                selection1State = 1;
            } else {
                selection1State = 2;
            }
        } else if (this.has3Selections && (thisUnit.isFieldCommander() || thisUnit.isIconLink())) {
            RenraRenApplication.commandFrequency currentFrequency = RenraRenApplication.commandFrequency.FREQUENCY_NONE;
            RenraRenApplication.commandFrequency tempFrequency = RenraRenApplication.commandFrequency.FREQUENCY_NONE;

            if (thisUnit.isFieldCommander()) {
                currentFrequency = ((FieldCommander) thisUnit).stopAngleFrequency;
                tempFrequency = ((FieldCommander) tempUnit).stopAngleFrequency;
            } else if (thisUnit.isIconLink()) {
                currentFrequency = ((IconLink) thisUnit).stopAngleFrequency;
                tempFrequency = ((IconLink) tempUnit).stopAngleFrequency;
            }

            // A ONCE frequency marks the middle button. ALWAYS or NONE marks the third, and the
            // code is 1 or 2 depending on whether the live frequency equals the edited one.
            if (tempFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                if (currentFrequency == tempFrequency) {
                    selection2State = 1;
                } else {
                    selection2State = 2;
                }
            } else {
                if (currentFrequency == tempFrequency) {
                    selection3State = 1;
                } else {
                    selection3State = 2;
                }
            }
        } else {
            if (thisUnit.stopAngleEnabled == tempUnit.stopAngleEnabled) {
                selection3State = 1;
            } else {
                selection3State = 2;
            }
        }

        this.setSelectionButtonState(this.selection1Button, selection1State);
        this.setSelectionButtonState(this.selection2Button, selection2State);
        this.setSelectionButtonState(this.selection3Button, selection3State);

        if (tempUnit.stopAngleEnabled) {
            this.sisatDegreesLayout.setVisibility(View.VISIBLE);
        } else {
            this.sisatDegreesLayout.setVisibility(View.GONE);
        }

        if (canShowTimeToSIS) {
            RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
            // Forward is the default. A pending direction from the adapter replaces it when an
            // adapter is present.
            if (pendingCommandAdapter != null) {
                dir = pendingCommandAdapter.getPendingDirection();
            }
            this.timeToSISTitleLabel.setText(mContext.getString(R.string.time_to_sis_title) + ":");
            // When the edited angle differs from the live one, the estimate is computed from
            // tempUnit. CommanderVP units off a circle use the linear form, and all others use the
            // span from the current pivot angle to the new stop angle. With no edit, the live
            // unit's timeToSIS minutes are shown.
            if ((thisUnit.stopAtAngle != tempUnit.stopAtAngle)) {
                if (thisUnit.isCommanderVP() && (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE )) {
                    this.timeToSISLabel.setText(tempUnit.getLinearTimeToSISStringFormat(dir));
                } else {
                    this.timeToSISLabel.setText(tempUnit.getTimeBetweenAnglesString(tempUnit.pivotAngle, tempUnit.stopAtAngle, dir));
                }
            } else {
                this.timeToSISLabel.setText(RenraRenApplication.convertMinutesToTextStringForTimeToSis(thisUnit.timeToSIS, mContext));
            }
            // The row is shown only when the edited setting is enabled, the live unit is not
            // powered off and it reports a valid pivot angle.
            if (tempUnit.stopAngleEnabled && thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF && thisUnit.hasValidPivotAngle()) {
                this.timeToSISLayout.setVisibility(View.VISIBLE);
            } else {
                this.timeToSISLayout.setVisibility(View.GONE);
            }
        } else {
            this.timeToSISLayout.setVisibility(View.GONE);
        }

        if (canShowSISFavorite) {
            // On laterals the favorite row follows only the edited enable flag. On circles it also
            // needs power and a valid pivot angle. enableSISFavorite also sets textField1's
            // enabled state, and the later opacity steps can override it.
            enableSISFavorite(tempUnit.stopAngleEnabled && (((thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE) ||
                    (thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF && thisUnit.hasValidPivotAngle()))));
        }

        DecimalFormat wholeFormat = new DecimalFormat("#,##0");
        DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");
        DecimalFormat twoDecimalFormat = new DecimalFormat("#,##0.00");

        // A stopAtAngle of -1 is shown as zero: "0" for units outside the four families, and "0.0"
        // for units in them.
        if (tempUnit.stopAtAngle == -1) {
            if ((!thisUnit.isFieldCommander() && !thisUnit.isCommanderVP() && !thisUnit.isIconLink() && !thisUnit.isPrecisionLink() )) {
                this.textField1.setText(wholeFormat.format(0d));
            } else {
                this.textField1.setText(oneDecimalFormat.format(0d));
            }
        } else {
            if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                if ((!thisUnit.isFieldCommander() && !thisUnit.isCommanderVP() && !thisUnit.isIconLink()&& !thisUnit.isPrecisionLink()   )) {
                        this.textField1.setText(wholeFormat.format(tempUnit.stopAtAngle));
                } else {
                    // Rounds to tenths before formatting, so 123.46 shows as "123.5".
                    this.textField1.setText(oneDecimalFormat.format(Math.round(tempUnit.stopAtAngle * 10) / 10.0));
                }
            } else {
                if (thisUnit.isCommanderVP()) {
                        String formattedValue;
                        // CommanderVP laterals show one decimal, or two when metric units are
                        // shown, so 10.5 appears as "10.5" or "10.50". Every other lateral shows
                        // whole units.
                        formattedValue = oneDecimalFormat.format(tempUnit.getStopDistance());

                        if (thisUnit.shouldDisplayMetricUnits()) {
                            formattedValue = twoDecimalFormat.format(tempUnit.getStopDistance());
                        }
                        this.textField1.setText(formattedValue);
                } else {
                    this.textField1.setText(wholeFormat.format(tempUnit.getStopDistance()));
                }
            }
        }

        int sis1TextFieldState;
        // The value field is flagged as pending only while the edited angle differs from the live
        // one and the edited setting is enabled.
        if ((tempUnit.stopAtAngle != thisUnit.stopAtAngle) && tempUnit.stopAngleEnabled) {
            sis1TextFieldState = 1;
        } else {
            sis1TextFieldState = 0;
        }

        this.setTextFieldState(this.sis1Layout, sis1TextFieldState);

        this.unit1Label.setText(tempUnit.getSISUnitLabel());

        // enabled() asks the live unit whether the SIS command is available. When it is, each
        // control is brought to full opacity and its listener is cleared and bound again. When it
        // is not, the controls are dimmed, their listeners are removed and the favorite row is
        // disabled.
        if (this.enabled()) {
            this.setViewOpacity(this.selection1Button, 1);
            this.setViewOpacity(this.selection2Button, 1);
            this.setViewOpacity(this.selection3Button, 1);
            this.setViewOpacity(this.textField1, 1);
            this.textField1.setEnabled(true);
            this.setViewOpacity(this.tableButton, 1);

            this.selection1Button.setOnClickListener(null);
            this.selection2Button.setOnClickListener(null);
            this.selection3Button.setOnClickListener(null);
            this.tableButton.setOnClickListener(null);

            this.selection1Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each selection checks for a conflict with dual-SIS commands already queued,
                    // through canAddCommand, before it changes anything. On a conflict it shows
                    // the alert and leaves tempUnit unchanged.
                    if (canAddCommand(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF)) {
                        selection1ButtonAction();
                    } else {
                        showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF);
                    }
                }
            });

            this.selection2Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canAddCommand(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE)) {
                        selection2ButtonAction();
                    } else {
                        showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);
                    }
                }
            });

            this.selection3Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canAddCommand(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS)) {
                        selection3ButtonAction();
                    } else {
                        showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);
                    }
                }
            });

            // On the Done key the field gives up focus, then the text is committed and the
            // favorite row refreshed. Returning false leaves the action unconsumed, so the
            // keyboard's default handling still runs.
            this.textField1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(android.widget.TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        textField1.clearFocus();
                        processTextField(textField1, resString);
                        updateSISFavoriteState();
                    }
                    return false;
                }
            });

            this.textField1.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Worked example: a gain at t=1000 with text present records focusTime 1000
                    // and commits the text. A loss at t=1200 (delta 200, same view) posts a
                    // refocus. A loss at t=1500 (delta 500) is left alone.
                    long now = System.currentTimeMillis();
                    long delta = now - focusTime;

                    // Gaining focus commits whatever resString holds, as long as no dual-SIS
                    // command conflicts. A gain while the field is empty takes the else path
                    // instead and is treated like a loss.
                    if (hasFocus && !textField1.getText().toString().isEmpty()) {
                        if (delta > minDelta) {
                            focusTime = now;
                            focusTarget = v;
                        }
                        if (canAddCommand(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON)) {
                            processTextField(textField1, resString);
                        } else {
                            showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);
                        }
                    } else {
                        // Focus lost right after it was gained on the same view: take it back.
                        if (delta > minDelta || (v != focusTarget)) {
                            return;
                        }
                        // The request is posted so that it runs after the current focus change has
                        // finished, not inside it.
                        focusTarget.post(() -> focusTarget.requestFocus());
                    }
                }
            });

            this.tableButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A table tap checks the same enable conflict as the other enable actions
                    // before it opens the editor.
                    if (canAddCommand(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON)) {
                        tableButtonAction();
                    } else {
                        showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);
                    }
                }
            });

            // Before opening the list, this places the adapter and the edited unit in the
            // application object so that SISFavoriteListActivity can read them. The result comes
            // back under request code 11. enableSISFavorite clears this listener, so it must be
            // bound after that call, as it is here.
            savedSisLayout.setOnClickListener(v -> {
                FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getSISFavoriteInfoParams("add_sis_favorite", thisUnit.serial, thisUnit.unitType.toString(), "Choose_favorite", new ArrayList<>(), thisUnit.getLateralType(), "SIS_widget"));
                RenraRenApplication renraRenApplication = (RenraRenApplication) thisActivity.getApplication();
                renraRenApplication.currentPendingCmdAdapter = pendingCommandAdapter;
                renraRenApplication.tempUnit = tempUnit;
                Intent intent = new Intent(thisActivity, SISFavoriteListActivity.class);
                thisActivity.startActivityForResult(intent, 11);
            });

            // Direction codes stored in sisDirState: 0 is both, 1 is forward and 2 is reverse.
            directionBothBtn.setOnClickListener(v -> updateSISDirectionState(0));

            directionForwardBtn.setOnClickListener(v -> updateSISDirectionState(1));

            directionReverseBtn.setOnClickListener(v -> updateSISDirectionState(2));
        } else {
            this.setViewOpacity(this.selection1Button, 0.5f);
            this.setViewOpacity(this.selection2Button, 0.5f);
            this.setViewOpacity(this.selection3Button, 0.5f);
            this.setViewOpacity(this.textField1, 0.5f);
            this.setViewOpacity(this.tableButton, 0.5f);
            this.selection1Button.setOnClickListener(null);
            this.selection2Button.setOnClickListener(null);
            this.selection3Button.setOnClickListener(null);
            this.textField1.setEnabled(false);
            this.tableButton.setOnClickListener(null);
            enableSISFavorite(false);
        }
        // A disabled edited setting always locks the field, whatever enabled() or
        // enableSISFavorite decided above.
        if (!tempUnit.stopAngleEnabled) {
            this.setViewOpacity(this.textField1, 0.5f);
            this.textField1.setEnabled(false);
        }

        // The direction row appears only for IconLink units whose edited setting is enabled
        // (selection1State 0) and whose sisDir is nonzero. An sisDir of 1 makes the row editable
        // and 2 shows it dimmed. Any other nonzero value leaves visibility as it was, but the
        // buttons are still redrawn.
        if (thisUnit.isIconLink() && (selection1State == 0) && (thisUnit.sisDir != 0)) {
            if (thisUnit.sisDir == 1) {
                directionLl.setVisibility(View.VISIBLE);
                positionTitleTv.setVisibility(View.VISIBLE);
                textField1Label.setVisibility(View.GONE);

                enableSis(directionLl, true);
                enableSis(directionBothBtn, true);
                enableSis(directionForwardBtn, true);
                enableSis(directionReverseBtn, true);
            } else if (thisUnit.sisDir == 2) {
                directionLl.setVisibility(View.VISIBLE);
                positionTitleTv.setVisibility(View.VISIBLE);
                textField1Label.setVisibility(View.GONE);

                enableSis(directionLl, false);
                enableSis(directionBothBtn, false);
                enableSis(directionForwardBtn, false);
                enableSis(directionReverseBtn, false);
            }
            updateDirectionButtonStatus();
        } else {
            directionLl.setVisibility(View.GONE);
        }
    }

    /**
     * Starts as true, but both branches overwrite it. FieldCommander and IconLink units check one
     * command key and all other units check another.
     */
    private boolean enabled() {
        boolean enabled = true;
        if (thisUnit.isFieldCommander() || thisUnit.isIconLink()) {
            enabled = thisUnit.hasAvailableCommandForKey(thisUnit.context.getString(R.string.kSIS1CmdAbility), null);
        } else {
            enabled = this.thisUnit.hasAvailableCommandForKey(this.thisUnit.context.getString(R.string.kPCStopInSlot), null);
        }
        return enabled;
    }

    /**
     * Pairs opacity with the enabled flag so that a dimmed control never takes taps.
     */
    private void enableSis(View v, boolean enable) {
        if (enable) {
            this.setViewOpacity(v, 1);
            v.setEnabled(true);
        } else {
            this.setViewOpacity(v, 0.5f);
            v.setEnabled(false);
        }
    }

    /**
     * With no pending direction change, the live choice is marked with 1. Once tempUnit differs,
     * only the edited choice is marked, with 2, and the live choice shows as unselected.
     */
    private void updateDirectionButtonStatus() {
        if (tempUnit.sisDirState == thisUnit.sisDirState) {
            setSelectionButtonState(directionBothBtn, (thisUnit.sisDirState == 0) ? 1 : 0);
            setSelectionButtonState(directionForwardBtn, (thisUnit.sisDirState == 1) ? 1 : 0);
            setSelectionButtonState(directionReverseBtn, (thisUnit.sisDirState == 2) ? 1 : 0);
        } else {
            setSelectionButtonState(directionBothBtn, (tempUnit.sisDirState == 0) ? 2 : 0);
            setSelectionButtonState(directionForwardBtn, (tempUnit.sisDirState == 1) ? 2 : 0);
            setSelectionButtonState(directionReverseBtn, (tempUnit.sisDirState == 2) ? 2 : 0);
        }
    }

    /**
     * The cast requires an IconLink unit. This holds because setupView shows the direction row
     * only for IconLink units. The buttons are redrawn here only when the choice returns to the
     * live value; other cases are picked up on the next setupView.
     */
    private void updateSISDirectionState(int state) {
        ((IconLink) tempUnit).sisDirState = state;
        ArrayList<String> metaData = new ArrayList<>();
        if (state == 0) {
            metaData.add("Both");
        } else if (tempUnit.sisDirState == 1) {
            metaData.add("Forward");
        } else  if (tempUnit.sisDirState == 2) {
            metaData.add("Reverse");
        }
        // Analytics records the direction label followed by the current angle, which is always
        // formatted to one decimal.
        metaData.add(new DecimalFormat("#,##0.0").format(tempUnit.stopAtAngle));
        trackDeviceCommandEvent("SIS Enable", metaData);
        updateCommands(true);
        if (state == thisUnit.sisDirState) {
            updateDirectionButtonStatus();
        }
    }

    public void selection1ButtonAction() {
        // Disabling copies the live frequency back into tempUnit for three-way units, so no
        // frequency change stays pending. updateCommands(false) then queues the off command, or
        // clears everything if the live unit is already disabled, before the widget is rebuilt.
        trackDeviceCommandEvent("SIS Disable", new ArrayList<>());
        clearTextFieldFocus();
        tempUnit.stopAngleEnabled = false;

        if (thisUnit.isFieldCommander() || thisUnit.isIconLink()) {
            if (thisUnit.isFieldCommander()) {
                FieldCommander fieldCommander = (FieldCommander) thisUnit;
                ((FieldCommander) tempUnit).stopAngleFrequency = (fieldCommander).stopAngleFrequency;
            } else if (thisUnit.isIconLink()) {
                IconLink iconLink = (IconLink) thisUnit;
                ((IconLink) tempUnit).stopAngleFrequency = (iconLink).stopAngleFrequency;
            }
        }
        this.updateCommands(false);
        this.initView(this.mContext);
    }

    /**
     * Selects one-time mode. For FieldCommander and IconLink units the ONCE frequency is written
     * to tempUnit. A ONCE command is queued when this differs from the live frequency; otherwise
     * any queued ALWAYS command is removed. Other units keep both frequencies at NONE, so they
     * take the equal path and remove any ONCE command.
     */
    public void selection2ButtonAction() {
        clearTextFieldFocus();
        tempUnit.stopAngleEnabled = true;
        ArrayList<String> metaData = new ArrayList<>();

        RenraRenApplication.commandFrequency currentFrequency = RenraRenApplication.commandFrequency.FREQUENCY_NONE;
        RenraRenApplication.commandFrequency tempFrequency = RenraRenApplication.commandFrequency.FREQUENCY_NONE;

        if (thisUnit.isFieldCommander()) {
            currentFrequency = ((FieldCommander) thisUnit).stopAngleFrequency;
            tempFrequency = ((FieldCommander) tempUnit).stopAngleFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
            metaData.add("One Time");
        } else if (thisUnit.isIconLink()) {
            currentFrequency = ((IconLink) thisUnit).stopAngleFrequency;
            tempFrequency = ((IconLink) tempUnit).stopAngleFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
            metaData.add("One Time");
        }
        HashMap<String, Object> onceCmd = new HashMap<>();
        onceCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE);
        HashMap<String, Object> alwaysCmd = new HashMap<>();
        alwaysCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS);
        if (currentFrequency != tempFrequency) {
            if (tempFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                pendingCommandAdapter.pendingCommandAdded(onceCmd);
            } else {
                pendingCommandAdapter.pendingCommandAdded(alwaysCmd);
            }
        } else {
            if (tempFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                pendingCommandAdapter.removeCmdIfExists(alwaysCmd);
            } else {
                pendingCommandAdapter.removeCmdIfExists(onceCmd);
            }
        }

        // Queues the enable and angle commands and rebuilds the view before logging. The direction
        // label is added only for IconLink units off a circle.
        this.updateCommands(true);
        pendingCommandAdapter.notifyDataSetChanged();
        this.initView(this.mContext);
        if (thisUnit.isIconLink() && ((IconLink)thisUnit).lateral != RenraRenApplication.lateralType.CIRCLE) {
            if (tempUnit.sisDirState == 0) {
                metaData.add("Both");
            } else if (tempUnit.sisDirState == 1) {
                metaData.add("Forward");
            } else  if (tempUnit.sisDirState == 2) {
                metaData.add("Reverse");
            }
        }
        metaData.add(new DecimalFormat("#,##0.0").format(tempUnit.stopAtAngle));
        trackDeviceCommandEvent("SIS Enable", metaData);
    }

    /**
     * Selects always or plain enable. Only three-way units touch frequency commands here. Other
     * units just set the enable flag and go through updateCommands(true).
     */
    public void selection3ButtonAction() {
        clearTextFieldFocus();
        tempUnit.stopAngleEnabled = true;
        ArrayList<String> metaData = new ArrayList<>();
        if (has3Selections && (thisUnit.isFieldCommander() || thisUnit.isIconLink())) {
            RenraRenApplication.commandFrequency currentFrequency = RenraRenApplication.commandFrequency.FREQUENCY_NONE;
            RenraRenApplication.commandFrequency tempFrequency = RenraRenApplication.commandFrequency.FREQUENCY_NONE;

            if (thisUnit.isFieldCommander()) {
                currentFrequency = ((FieldCommander) thisUnit).stopAngleFrequency;
                tempFrequency = ((FieldCommander) tempUnit).stopAngleFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
                metaData.add("Always");
            } else if (thisUnit.isIconLink()) {
                currentFrequency = ((IconLink) thisUnit).stopAngleFrequency;
                tempFrequency = ((IconLink) tempUnit).stopAngleFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
                metaData.add("Always");
            }
            HashMap<String, Object> onceCmd = new HashMap<>();
            onceCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE);
            HashMap<String, Object> alwaysCmd = new HashMap<>();
            alwaysCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS);
            // This mirrors selection2ButtonAction. With the ALWAYS frequency just written, the add
            // branch queues ALWAYS, and the equal branch removes any queued ONCE.
            if (currentFrequency != tempFrequency) {
                if (tempFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    pendingCommandAdapter.pendingCommandAdded(onceCmd);
                } else {
                    pendingCommandAdapter.pendingCommandAdded(alwaysCmd);
                }
            } else {
                if (tempFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    pendingCommandAdapter.removeCmdIfExists(alwaysCmd);
                } else {
                    pendingCommandAdapter.removeCmdIfExists(onceCmd);
                }
            }
        }
        this.updateCommands(true);
        pendingCommandAdapter.notifyDataSetChanged();
        this.initView(this.mContext);
        if (thisUnit.isIconLink() && ((IconLink)thisUnit).lateral != RenraRenApplication.lateralType.CIRCLE) {
            if (tempUnit.sisDirState == 0) {
                metaData.add("Both");
            } else if (tempUnit.sisDirState == 1) {
                metaData.add("Forward");
            } else  if (tempUnit.sisDirState == 2) {
                metaData.add("Reverse");
            }
        }
        metaData.add(new DecimalFormat("#,##0.0").format(tempUnit.stopAtAngle));
        trackDeviceCommandEvent("SIS Enable", metaData);
    }

    /**
     * Hands the edited unit to the application object, then sends a local broadcast. The broadcast
     * asks the table editor to edit the stop angle.
     */
    public void tableButtonAction() {
        FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceInteractionsParams("Table_Editor_Actions", thisUnit.serial, thisUnit.unitType.toString(),"Graphic ICON Clicks", new ArrayList<>(), thisUnit.getLateralType(), "SIS"));
        ((RenraRenApplication) thisActivity.getApplication()).tempUnit = tempUnit;
        Intent intent = new Intent(thisActivity.getString(R.string.kEditorBroadcast));
        intent.putExtra("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ANGLE);
        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
    }

    /**
     * The one-argument form always broadcasts the SIS change after updating the queue.
     */
    public void updateCommands(boolean set) {
        updateCommands(set, true);
    }

    /**
     * Keeps the queue in step with the difference between tempUnit and thisUnit. If the adapter is
     * null, it is fetched lazily from the device fragment. The value sent is the stop angle on a
     * circle and the stop distance on a lateral, chosen by tempUnit's lateral type.
     */
    public void updateCommands(boolean set, boolean broadcast) {
        if (this.pendingCommandAdapter == null) {
            DeviceActivity deviceActivity = (DeviceActivity) this.thisActivity;
            if (deviceActivity.getDeviceFragment() != null) {
                this.pendingCommandAdapter = deviceActivity.getDeviceFragment().pendingCommandAdapter;
            }
        }

        double sisValue = tempUnit.stopAtAngle;
        if (tempUnit.lateral != RenraRenApplication.lateralType.CIRCLE ) {
            sisValue = tempUnit.getStopDistance();
        }

        HashMap<String, Object> offCmd = new HashMap<>();
        offCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF);

        HashMap<String, Object> angleCmd = new HashMap<>();
        angleCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ANGLE);
        angleCmd.put("angle", sisValue);

        HashMap<String, Object> onCmd = new HashMap<>();
        onCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);

        HashMap<String, Object> onceCmd = new HashMap<>();
        onceCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE);

        HashMap<String, Object> alwaysCmd = new HashMap<>();
        alwaysCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS);

        HashMap<String, Object> directionCmd = new HashMap<>();
        directionCmd.put(mContext.getResources().getString(R.string.kCommandType), RenraRenApplication.pendingCommandType.PC_SIS_DIRECTION);
        directionCmd.put(mContext.getResources().getString(R.string.kSisDir) , tempUnit.sisDirState);
        // set=true syncs an enable or edit. If the enable flag, angle and direction all match the
        // live unit, the on, angle, direction and off commands are removed. Otherwise on and angle
        // are queued, direction is queued only when sisDir is 1, and off is removed. Example: a
        // disabled live unit that the user enables at 90 queues on and angle 90.
        if (set) {
            if ((thisUnit.stopAngleEnabled == tempUnit.stopAngleEnabled) && (thisUnit.stopAtAngle == tempUnit.stopAtAngle) && thisUnit.sisDirState == tempUnit.sisDirState) {
                pendingCommandAdapter.removeCmdIfExists(onCmd);
                pendingCommandAdapter.removeCmdIfExists(angleCmd);
                pendingCommandAdapter.removeCmdIfExists(directionCmd);
                pendingCommandAdapter.removeCmdIfExists(offCmd);
            } else {
                pendingCommandAdapter.pendingCommandAdded(onCmd);
                pendingCommandAdapter.pendingCommandAdded(angleCmd);
                if (thisUnit.sisDir == 1) {
                    pendingCommandAdapter.pendingCommandAdded(directionCmd);
                }
                pendingCommandAdapter.removeCmdIfExists(offCmd);
            }
            if (broadcast) {
                Intent intent = new Intent(mContext.getString(R.string.kPendingCommandSISBroadcast));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        } else {
            if (thisUnit.stopAngleEnabled != tempUnit.stopAngleEnabled) {
                pendingCommandAdapter.pendingCommandAdded(offCmd);
                pendingCommandAdapter.removeCmdIfExists(onCmd);
                pendingCommandAdapter.removeCmdIfExists(angleCmd);
            } else {
                pendingCommandAdapter.removeCmdIfExists(onCmd);
                pendingCommandAdapter.removeCmdIfExists(angleCmd);
                pendingCommandAdapter.removeCmdIfExists(offCmd);
            }
            pendingCommandAdapter.removeCmdIfExists(directionCmd);
            pendingCommandAdapter.removeCmdIfExists(onceCmd);
            pendingCommandAdapter.removeCmdIfExists(alwaysCmd);
        }
        pendingCommandAdapter.notifyDataSetChanged();
    }

    /**
     * Only when the field already has focus, it is cleared and then focused again. The focus
     * listener therefore sees a loss followed by a gain, and the gain path commits non-empty text
     * before the caller changes tempUnit.
     */
    public void clearTextFieldFocus() {
        if (textField1.hasFocus()) {
            textField1.clearFocus();
            textField1.requestFocus();
        }
    }

    /**
     * Rules for conflicts with dual-SIS commands. Disabling is always allowed when the live unit
     * is already disabled; otherwise a queued dual-SIS-on command blocks it. An enable or
     * frequency command is blocked by a queued dual-SIS-off command, with two exceptions. A
     * live-enabled unit outside the three-way case is always allowed, and so is a three-way unit
     * re-selecting its live frequency. Example: a FieldCommander live at ALWAYS that requests
     * ALWAYS returns true without checking the queue. Any other type returns false.
     */
    public boolean canAddCommand(RenraRenApplication.pendingCommandType commandType) {
        if (commandType == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF) {
            if (!thisUnit.stopAngleEnabled) {
                return true;
            }
            HashMap<String, Object> cmd = new HashMap<>();
            cmd.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON);
            return !pendingCommandAdapter.cmdExists(cmd);
        }
        if ((commandType == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON) || (commandType == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE) || (commandType == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS)) {
            if (thisUnit.stopAngleEnabled) {
                if (this.has3Selections && (thisUnit.isFieldCommander() || thisUnit.isIconLink())) {
                    RenraRenApplication.pendingCommandType stopAngleCommandFrequency = getCommandStopAngleFrequency(thisUnit);
                    if (stopAngleCommandFrequency != null && commandType == stopAngleCommandFrequency) {
                        return true;
                    }
                    HashMap<String, Object> cmd = new HashMap<>();
                    cmd.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF);
                    return !pendingCommandAdapter.cmdExists(cmd);
                } else {
                    return true;
                }
            } else {
                HashMap<String, Object> cmd = new HashMap<>();
                cmd.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF);
                return !pendingCommandAdapter.cmdExists(cmd);
            }
        }
        return false;
    }

    /**
     * Reports whether a dual-SIS-off command is in the queue, matched by a map that holds only the
     * command type.
     */
    public boolean isDualSISDisableEnqueued() {
        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF);
        return pendingCommandAdapter.cmdExists(cmd);
    }

    /**
     * Maps the live frequency to its command type. NONE, or any unit outside the FieldCommander
     * and IconLink families, gives null, and canAddCommand checks for that.
     */
    public RenraRenApplication.pendingCommandType getCommandStopAngleFrequency(Unit unit) {
        RenraRenApplication.pendingCommandType stoAngleFrequency = null;
        if (unit.isFieldCommander()) {
            FieldCommander fc = (FieldCommander) unit;
            if (fc.stopAngleFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                stoAngleFrequency = RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE;
            } else if (fc.stopAngleFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                stoAngleFrequency = RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS;
            }
        } else if (unit.isIconLink()) {
            IconLink il = (IconLink) unit;
            if (il.stopAngleFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                stoAngleFrequency = RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE;
            } else if (il.stopAngleFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                stoAngleFrequency = RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS;
            }
        }
        return stoAngleFrequency;
    }

    public void showCommandConflictAlert(RenraRenApplication.pendingCommandType pendingCommandType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext, R.style.agsense_alert_dialog_style);
        String title = getContext().getString(R.string.command_conflict_title);
        String message = "";
        // Enable-type conflicts and dual-SIS-off get one message, and disable-type conflicts and
        // dual-SIS-on get the other. Any other type leaves the message empty.
        if (pendingCommandType == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON || pendingCommandType == RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF) {
            message = getContext().getString(R.string.sis_disable_dualsis_enabable_message);
        } else if (pendingCommandType == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF || pendingCommandType == RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON) {
            message =  getContext().getString(R.string.sis_enable_dualsis_disable_message);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyBoard();
            }
        });
        builder.create().show();
    }

    private void trackDeviceCommandEvent(String action, ArrayList<String> metaData) {
        // All command analytics share one event name and one source tag. Only the action label and
        // metadata vary from call to call.
        FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceCommandsParams("add_command_to_app_tray", thisUnit.serial, thisUnit.unitType.toString(), action, metaData, thisUnit.getLateralType(), "SIS"));
    }

    /**
     * Runs only with a context and non-empty text. When the entered value matches a favorite, the
     * row switches to its saved look, saving is disabled and the title names the 1-based position,
     * the value and the unit. Otherwise the save look returns, and the row is re-enabled only if
     * it is at full opacity, which is what enableSISFavorite(true) sets. The choose row is
     * refreshed in both cases.
     */
    public void updateSISFavoriteState() {
        if (mContext != null && !resString.isEmpty()) {
            savedSisTitleLabel.setText(mContext.getString(R.string.choose_saved_sis));
            if (isSavedSis()) {
                favoriteLabel.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                favoriteLabel.setText(mContext.getResources().getString(R.string.saved_sis));
                favoriteLl.setEnabled(false);
                favoriteSisIv.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.favorite_sis_active, mContext.getTheme()));
                savedSisTitleLabel.setText(mContext.getString(R.string.saved_sis_title, (savedSisPosition() + 1), formatValue(), tempUnit.getSISUnitLabel()));
            } else if (!resString.isEmpty()) {
                favoriteLabel.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
                favoriteLabel.setText(mContext.getResources().getString(R.string.save_sis));
                favoriteSisIv.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.favorite_sis_inactive, mContext.getTheme()));
                if (favoriteLl.getAlpha() == 1) {
                    favoriteLl.setEnabled(true);
                }
            }
            enableChooseSIS();
        }
    }

    /**
     * Parses resString and returns 0 when parsing fails. With a default locale that uses comma
     * grouping, "1,234.5" gives 1234.5.
     */
    private double getEnteredSISAngle() {
        double result = 0;
        try {
            NumberFormat f = NumberFormat.getInstance();
            Number number = f.parse(resString);
            if (number != null) {
                result = number.doubleValue();
            }
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Besides the favorite row, this also toggles the value field and always clears the saved-SIS
     * row listener. Callers that want that row tappable must bind its listener afterwards.
     */
    private void enableSISFavorite(boolean enable) {
        textField1.setEnabled(enable);
        favoriteLl.setVisibility(View.VISIBLE);
        favoriteLl.setEnabled(enable);
        favoriteLabel.setEnabled(enable);
        favoriteSisIv.setEnabled(enable);
        if (enable) {
            setViewOpacity(favoriteLl, 1f);
        } else {
            setViewOpacity(favoriteLl, 0.5f);
        }

        savedSisLayout.setOnClickListener(null);
    }

    /**
     * The choose row is visible only while the edited setting is enabled. It is tappable only when
     * at least one favorite exists and enabled() also holds.
     */
    private void enableChooseSIS() {
        RenraRenApplication renraRenApplication = (RenraRenApplication) mContext.getApplicationContext();
        if (!tempUnit.stopAngleEnabled) {
            savedSisLayout.setVisibility(View.GONE);
        } else {
            savedSisLayout.setVisibility(View.VISIBLE);
        }

        if (!renraRenApplication.sisFavorites.isEmpty() && tempUnit.stopAngleEnabled && enabled()) {
            setViewOpacity(savedSisTitleLabel, 1f);
            savedSisLayout.setEnabled(true);
            goToSavedSisAnglesIv.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.arrow_right_active, mContext.getTheme()));
        } else {
            setViewOpacity(savedSisTitleLabel, 0.5f);
            savedSisLayout.setEnabled(false);
            goToSavedSisAnglesIv.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.arrow_right_inactive, mContext.getTheme()));
        }
    }

    /**
     * Each favorite's angle is converted through tempUnit.getStopDistance, then rounded by
     * getSISAngle and compared for exact equality with the rounded entry. Both sides go through
     * the same format and parse, so values that print alike are equal: a favorite that prints as
     * "90.0" matches a typed "90".
     */
    private boolean isSavedSis() {
        RenraRenApplication renraRenApplication = (RenraRenApplication) mContext.getApplicationContext();
        double sisAngle = parseSISAngle();
        for (int i = 0; i < renraRenApplication.sisFavorites.size(); i++) {
            SISFavorite sisVal = renraRenApplication.sisFavorites.get(i);
            double distance = tempUnit.getStopDistance(sisVal.getAngle());
            if (getSISAngle(distance) == sisAngle) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds by formatting at display precision and parsing the text back. Circles keep one
     * decimal. Laterals keep whole units, or for CommanderVP units one decimal, or two when
     * metric. Example: a non-VP lateral value of 1234.56 becomes "1,235" and then 1235.0.
     * Formatter and parser share the default locale, so grouping marks round-trip, and a failure
     * gives 0.
     */
    private double getSISAngle(double distance) {
        try {
            DecimalFormat wholeFormat = new DecimalFormat("#,##0");
            DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");
            DecimalFormat twoDecimalFormat = new DecimalFormat("#,##0.00");
            String angle = oneDecimalFormat.format(distance);
            if (tempUnit.lateral != RenraRenApplication.lateralType.CIRCLE ) {
                angle = wholeFormat.format(distance);
                if (thisUnit.isCommanderVP()) {
                    angle = oneDecimalFormat.format(distance);

                    if (thisUnit.shouldDisplayMetricUnits()) {
                        angle = twoDecimalFormat.format(distance);
                    }
                }
            }
            NumberFormat f = NumberFormat.getInstance();
            Number number = f.parse(angle);
            if (number != null) {
                return number.doubleValue();
            }
        } catch (NumberFormatException | ParseException e) {
        }
        return 0;
    }

    /**
     * Uses the same matching as isSavedSis but returns the first matching index, or -1. The only
     * caller runs after isSavedSis succeeds, so it adds 1 to a real index.
     */
    private int savedSisPosition() {
        RenraRenApplication renraRenApplication = (RenraRenApplication) mContext.getApplicationContext();
        double sisAngle = parseSISAngle();
        for (int i = 0; i < renraRenApplication.sisFavorites.size(); i++) {
            SISFavorite sisVal = renraRenApplication.sisFavorites.get(i);
            double distance = tempUnit.getStopDistance(sisVal.getAngle());
            if (getSISAngle(distance) == sisAngle) {
                return i;
            }
        }
        return -1;
    }

    public void showSavedSisLimitExceedAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext, R.style.agsense_alert_dialog_style);

        String title = getContext().getString(R.string.saved_sis_limit_title);
        String message = getContext().getString(R.string.saved_sis_limit_message);

        builder.setTitle(title);
        builder.setMessage(message);
        // Logs the current limit as analytics metadata before closing the dialog.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            RenraRenApplication application = (RenraRenApplication) mContext.getApplicationContext();
            ArrayList<String> metaData = new ArrayList<>();
            metaData.add(application.maxSisCount + "");
            FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getSISFavoriteInfoParams("add_sis_favorite", thisUnit.serial, thisUnit.unitType.toString(), "MaxCountAlertOk", metaData, thisUnit.getLateralType(), "SIS_widget"));
            dialog.dismiss();
        });

        builder.create().show();
    }

    /**
     * Formats the entered value at display precision. Circles always use one decimal here, for
     * every unit family, so a typed "45" becomes "45.0".
     */
    private String formatValue() {
        DecimalFormat wholeFormat = new DecimalFormat("#,##0");
        DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");
        DecimalFormat twoDecimalFormat = new DecimalFormat("#,##0.00");
        if (tempUnit.lateral != RenraRenApplication.lateralType.CIRCLE ) {
            if (thisUnit.isCommanderVP()) {
                if (thisUnit.shouldDisplayMetricUnits()) {
                    return twoDecimalFormat.format(getEnteredSISAngle());
                } else {
                    return oneDecimalFormat.format(getEnteredSISAngle());
                }
            } else {
                return wholeFormat.format(getEnteredSISAngle());
            }
        } else {
            return oneDecimalFormat.format(getEnteredSISAngle());
        }
    }

    /**
     * Parses formatValue's text back into a number so that it matches the precision getSISAngle
     * gives the favorites. Failure yields 0.
     */
    private double parseSISAngle() {
        double result = 0;
        try {
            NumberFormat f = NumberFormat.getInstance();
            Number number = f.parse(formatValue());
            if (number != null) {
                return number.doubleValue();
            }
        } catch (NumberFormatException | ParseException e) {
        }

        return result;
    }

    /**
     * Builds the value to save as a favorite. The entry is clamped and then rounded to one
     * decimal. On laterals it is instead converted from meters to feet when metric display is on,
     * and formatted at display precision. Number.toString drops a zero fraction, because the
     * parser returns a Long for whole values: 90.0 on a circle becomes "90", while 90.5 stays
     * "90.5". A parse failure returns null.
     */
    public String getSISValue() {
        double sisValue = getEnteredSISAngle();
        sisValue = getMaxValue(sisValue);

        DecimalFormat wholeFormat = new DecimalFormat("#,##0");
        DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");
        DecimalFormat twoDecimalFormat = new DecimalFormat("#,##0.00");
        try {
            NumberFormat f = NumberFormat.getInstance();
            Number number = f.parse(oneDecimalFormat.format(sisValue));
            if (tempUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
                if (tempUnit.shouldDisplayMetricUnits()) {
                    sisValue = RenraRenApplication.convertValue(sisValue, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
                }

                String formattedValue;
                if (thisUnit.isCommanderVP()) {
                    formattedValue = oneDecimalFormat.format(sisValue);

                    if (thisUnit.shouldDisplayMetricUnits()) {
                        formattedValue = twoDecimalFormat.format(sisValue);
                    }
                } else {
                    formattedValue = wholeFormat.format(sisValue);
                }
                number = f.parse(formattedValue);
            }
            if (number != null) {
                return number.toString();
            }
        } catch (NumberFormatException | ParseException e) {
        }
        return null;
    }

    /**
     * Commits any typed text and refreshes the favorite row, following the same steps as the
     * keyboard Done action.
     */
    public void updateCommandTray() {
        clearTextFieldFocus();
        processTextField(textField1, resString);
        updateSISFavoriteState();
    }

    /**
     * On a circle the value is clamped to 0–360. On a lateral it is clamped to 0 through
     * getTravelDistance(true), and only when travelDistance is positive; otherwise the value is
     * returned unchanged, even if it is negative. Example: 500 with a travel limit of 400 gives
     * 400.
     */
    private double getMaxValue(double value) {
        if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
            value = Math.min(360, Math.max(0, value));
        } else {
            if (tempUnit.travelDistance > 0) {
                double max = Math.max(0, value);
                value = Math.min(tempUnit.getTravelDistance(true), max);
            }
        }
        return value;
    }

    private void hideKeyBoard() {
        // Focus is cleared first so that the field stops taking keystrokes before the keyboard is
        // hidden. If the input service is missing, only the focus is cleared.
        textField1.clearFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(textField1.getWindowToken(), 0);
        }
    }
}
