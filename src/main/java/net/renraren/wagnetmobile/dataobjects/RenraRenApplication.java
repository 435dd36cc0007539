package net.renraren.wagnetmobile.dataobjects;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.valley365.dataobjects.Category;
import com.torvotor.valley365.dataobjects.Equipment;
import com.torvotor.valley365.dataobjects.Farm;
import com.torvotor.valley365.dataobjects.SchedulingEquipmentUnit;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import dagger.hilt.android.HiltAndroidApp;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.utilities.RefreshManager;

/**
 * The application object. Screens reach it by casting getApplication(); it holds the signed-in
 * user, the app settings read at sign-in, the list of groups with their units, and the working
 * copies handed from screen to screen (tempUnit, currentTable, editedTable). Its nested enums are
 * the value types shared by the data objects and screens, and its static methods do the unit
 * conversions and the formatting of durations and dates.
 */
@HiltAndroidApp(Application.class)
public class RenraRenApplication extends Hilt_RenraRenApplication {

    // ---------------------------------------------------------------------------------------
    // Conversion factors and geometry
    // ---------------------------------------------------------------------------------------

    /** Feet to meters (international foot). */
    public static final double FEET2METERS = 0.3048;
    /** Degrees to radians. */
    public static final double DEG2RAD = Math.PI / 180.0;
    /** Hectares to acres. */
    public static final double HECTARE2ACRE = 2.471053814671653;
    /** Meters to inches. */
    public static final double METERS2INCHES = 1.0 / 0.0254;
    /** Millimeters to inches. */
    public static final double MILLIMETER2INCH = 1.0 / 25.4;
    /** Meters per second to miles per hour. */
    public static final double MPS2MPH = 3600.0 / 1609.344;
    /**
     * Length of one degree of latitude (and of longitude at the equator) on a sphere with the
     * WGS84 equatorial radius, 2 * PI * 6378137 / 360.
     */
    public static final double METERS_PER_DEGREE_LATITUDE = 111319.49079327357;

    /** Map center used when no unit has a position: the geographic center of the contiguous US. */
    public static final double DEFAULT_LATITUDE = 39.8283;
    public static final double DEFAULT_LONGITUDE = -98.5795;

    // Sizes in dip for map drawing and rounded views
    public static final float DEFAULT_CORNER_RADIUS = 8f;
    public static final float DEFAULT_MAP_MARGIN = 40f;
    public static final float MAP_COLOR_PIN_DEFAULT_HEIGHT = 30f;
    public static final float MAP_NON_IRRIGATION_COLOR_PIN_DEFAULT_HEIGHT = 30f;
    public static final float MAP_MARKER_HEIGHT_DEFAULT = 36f;
    public static final float MAP_MARKER_HEIGHT_CUSTOM = 44f;
    public static final float MAP_MARKER_HEIGHT_ACCESSORY = 20f;
    /** Map zoom level below which map graphics are drawn transparent. */
    public static final float MAP_GRAPHIC_TRANSPARENCY_ZOOM = 13f;

    // ---------------------------------------------------------------------------------------
    // Device input counts and table sizes
    // ---------------------------------------------------------------------------------------

    public static final int PIVOT_POINT_ANALOG_INPUT_SIZE = 1;
    public static final int PIVOT_POINT_DIGITAL_INPUT_SIZE = 1;
    public static final int FIELD_COMMANDER_ANALOG_INPUT_SIZE = 1;
    public static final int FIELD_COMMANDER_DIGITAL_INPUT_SIZE = 2;
    public static final int PRECISION_LINK_ANALOG_INPUT_SIZE = 6;
    public static final int PRECISION_LINK_DIGITAL_INPUT_SIZE = 2;
    public static final int TRACKER_SP_ANALOG_INPUT_SIZE = 2;
    public static final int TRACKER_SP_DIGITAL_INPUT_SIZE = 2;
    public static final int COMMANDER_VP_ANALOG_INPUT_SIZE = 4;
    public static final int COMMANDER_VP_DIGITAL_INPUT_SIZE = 2;
    public static final int AQUA_TRAC_ANALOG_INPUT_SIZE = 5;
    public static final int AQUA_TRAC_DIGITAL_INPUT_SIZE = 2;
    public static final int CROP_LINK_ANALOG_INPUT_SIZE = 6;
    public static final int CROP_LINK_DIGITAL_INPUT_SIZE = 3;
    public static final int WEATHER_TRAC_ANALOG_INPUT_SIZE = 6;
    public static final int WEATHER_TRAC_DIGITAL_INPUT_SIZE = 4;
    public static final int VPC_ANALOG_INPUT_SIZE = 6;
    public static final int VPC_DIGITAL_INPUT_SIZE = 3;

    public static final int PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE = 12;
    public static final int PIVOT_POINT_ENDGUN_TABLE_SIZE = 12;
    public static final int FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE = 12;
    public static final int FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE = 180;
    public static final int FIELD_COMMANDER_ENDGUN_TABLE_SIZE = 12;
    public static final int FIELD_COMMANDER_PROGRAM_STEPS_SIZE = 10;
    public static final int PRECISION_LINK_BIG_SPEED_TABLE_SIZE = 180;
    public static final int PRECISION_LINK_ENDGUN_TABLE_SIZE = 12;
    public static final int PRECISION_LINK_AUXILIARY_TABLE_SIZE = 12;
    public static final int TRACKER_SP_BIG_SPEED_TABLE_SIZE = 180;
    public static final int COMMANDER_VP_BIG_SPEED_TABLE_SIZE = 180;
    public static final int COMMANDER_VP_ENDGUN_TABLE_SIZE = 12;
    public static final int COMMANDER_VP_AUX_RELAY_TABLE_SIZE = 12;
    public static final int PIVOT_CONTROLLER_REGULAR_VFD_TABLE_SIZE = 12;
    public static final int PIVOT_CONTROLLER_BIG_VFD_TABLE_SIZE = 180;

    // Rows of the sections on the Valley pump controller info tab; each row has a title and a
    // value in ValleyPumpController (getSystemTitle/getSystemValueForRow and so on).
    public static final int VPC_INFO_TAB_SYSTEM_SECTION_SIZE = 1;
    public static final int VPC_INFO_TAB_FILL_MODE_SECTION_SIZE = 5;
    public static final int VPC_INFO_TAB_OPERATIONS_SECTION_SIZE = 12;
    public static final int VPC_INFO_TAB_SCALING_SECTION_SIZE = 12;
    public static final int VPC_INFO_TAB_ALARM_PARAMETERS_SECTION_SIZE = 15;

    /** Preference file shared by the app's screens. */
    private static final String PREFS_NAME = "RENRAREN_PREFS";

    // ---------------------------------------------------------------------------------------
    // Instance state: the signed-in user
    // ---------------------------------------------------------------------------------------

    /** User name typed at sign-in. Requests use name(), which honours impersonation. */
    public String name;
    public String pass;
    /** Token from sign-in. Requests use token(), which honours impersonation. */
    public String token;
    /** User id from sign-in. Requests use userID(), which honours impersonation. */
    public String userID;
    /** "customer", "dealer" or "admin". */
    public String userType;
    public String fullName;
    public String language;
    public String prosperaToken;
    /** "1" once the account details have been validated, "0" before. */
    public String isAccountValidated = "1";
    /** True for accounts outside the US; billing is not offered to them. */
    public boolean isInternationalUser;

    /** An admin or dealer is looking at the app as another user. */
    public boolean isImpersonated;
    public String impersonatedUserName;
    public String impersonatedUserNameToken;
    public String impersonatedUserID;
    public String impersonatedUserType;
    public boolean isCheckLoginAPI;

    public boolean hasRequestedAutomaticLogin;
    public boolean tokenIsInvalid;
    public boolean isLocked;
    public int messageCode;
    public int reasonCode;
    public boolean shouldShowFutureLockMessageAlert;
    public boolean isNewLicenseVersionAvailable;
    public boolean isPasswordNotSecured;
    public boolean isAnnualPwdUpdate;
    public boolean isForcePwdTurnedOff;
    public boolean isLaterAllowed;

    public String signalRPrinclipalId;
    public String signalRCorrelationId;

    // Billing
    public double userBalance;
    public double currentBalance;
    public double pastDueBalance;
    public boolean isPaymentPendingStatus;
    public boolean userBalanceAPICompleted;

    // ---------------------------------------------------------------------------------------
    // Instance state: app settings
    // ---------------------------------------------------------------------------------------

    /** Time zone offset in seconds, as text. */
    public String timeZone;
    public boolean observeDST = true;
    /** "0" for US customary units, "1" for metric (see unitSystemSettings). */
    public String unitsys;
    /** One of the landingPageSettings values (valueOfIndex). */
    public String landingPage;
    public int mapLabel;
    public DeviceStatusTheme deviceStatusTheme = DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME;
    public int farmId;
    public int groupID;
    public DeviceCategoryFilter selectedCategory = DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES;
    public moduleType selectedModule = moduleType.MODULE_MONITOR_CONTROL;
    public int mapTypeSelection;
    public int overlaySelection;
    public boolean isTimeZoneUpdated;

    // ---------------------------------------------------------------------------------------
    // Instance state: data model and screen hand-over
    // ---------------------------------------------------------------------------------------

    /** The groups of the user, each holding its units. */
    public ArrayList<UnitGroup> userGroups = new ArrayList<UnitGroup>();
    public ArrayList<Farm> farms = new ArrayList<Farm>();
    public ArrayList<SISFavorite> sisFavorites = new ArrayList<SISFavorite>();
    public int maxSisCount = 5;

    /** Identifier of the selected unit; see getCurrentUnit/setCurrentUnit. */
    public int currentIdentifier;
    /** Working copy of the unit being edited. */
    public Unit tempUnit;
    public PivotTable currentTable;
    public PivotTable editedTable;
    public DataGroup currentDataGroup;
    public PendingCommandAdapter currentPendingCmdAdapter;
    public RefreshManager refreshManager;
    public NewsDataManager newsDataManager;

    public String origin;
    public boolean seeHowItWorks;
    public boolean isPanelMismatch;
    public boolean isSignalRNotifiedInConfig;
    public boolean isFromEditorScreen;
    public boolean waitingForBatchOperations;
    /** Set-center mode label of the set-center screens. */
    public String machineType;
    /** Last error to report on the main configuration screen, or null. */
    public String latestError;

    private ViewType viewType = ViewType.List;
    private String currentUnitID;
    private String currentGroupDeviceSN;

    // ---------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();

        userGroups = new ArrayList<UnitGroup>();
        farms = new ArrayList<Farm>();
        sisFavorites = new ArrayList<SISFavorite>();
        refreshManager = new RefreshManager(this);
        newsDataManager = new NewsDataManager(this);
        // The remembered user name and password go to the encrypted store when the device has one.
        com.torvotor.valley365.utilities.KeychainManager.initializeEncryptedSharedPreferences(this);

        // Values kept by earlier sessions: the token and DST flag stored at sign-in, and the map
        // choices of the map settings screen.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        observeDST = prefs.getBoolean("observeDST", true);
        mapTypeSelection = prefs.getInt("mapTypeSelection", 0);
        overlaySelection = prefs.getInt("overlaySelection", 0);
    }

    // ---------------------------------------------------------------------------------------
    // The signed-in user
    // ---------------------------------------------------------------------------------------

    /** User name for requests: the impersonated user's while impersonating. */
    public String name() {
        if (isImpersonated && impersonatedUserName != null) {
            return impersonatedUserName;
        }
        return name;
    }

    /** Token for requests: the impersonated user's while impersonating. */
    public String token() {
        if (isImpersonated && impersonatedUserNameToken != null) {
            return impersonatedUserNameToken;
        }
        return token;
    }

    /** User id for requests: the impersonated user's while impersonating. */
    public String userID() {
        if (isImpersonated && impersonatedUserID != null) {
            return impersonatedUserID;
        }
        return userID;
    }

    /** User type in effect: the impersonated user's while impersonating. */
    private String effectiveUserType() {
        if (isImpersonated && impersonatedUserType != null) {
            return impersonatedUserType;
        }
        return userType;
    }

    /** True when the user in effect is an admin or a dealer. */
    public boolean isAdminDealer(Context context) {
        String type = effectiveUserType();
        return type != null && (type.equalsIgnoreCase("admin") || type.equalsIgnoreCase("dealer"));
    }

    /** True for the demo accounts. */
    public boolean isDemo(Context context) {
        String user = name();
        if (user == null) {
            return false;
        }
        return user.equalsIgnoreCase(context.getString(R.string.demo_username_v365))
                || user.equalsIgnoreCase(context.getString(R.string.demo_weather_username_v365));
    }

    public boolean isInternational() {
        return isInternationalUser;
    }

    // ---------------------------------------------------------------------------------------
    // Units, groups and farms
    // ---------------------------------------------------------------------------------------

    /** The selected unit, or null when none is selected or it is no longer listed. */
    public Unit getCurrentUnit() {
        return getUnitWithIdentifier(currentIdentifier);
    }

    /** Selects the unit with this identifier (0 selects none). */
    public void setCurrentUnit(int identifier) {
        currentIdentifier = identifier;
    }

    public Unit getUnitWithIdentifier(int identifier) {
        for (UnitGroup group : new ArrayList<UnitGroup>(userGroups)) {
            for (Unit unit : new ArrayList<Unit>(group.units)) {
                if (unit != null && unit.identifier == identifier) {
                    return unit;
                }
            }
        }
        return null;
    }

    /** First unit whose serial equals the given one, or null. */
    public Unit getUnitWithSerial(String serial) {
        if (serial == null) {
            return null;
        }
        for (UnitGroup group : new ArrayList<UnitGroup>(userGroups)) {
            for (Unit unit : new ArrayList<Unit>(group.units)) {
                if (unit != null && serial.equals(unit.serial)) {
                    return unit;
                }
            }
        }
        return null;
    }

    /** A unit's map marker carries its identifier as the snippet text. */
    public Unit getUnitWithMarkerId(String markerSnippet) {
        if (markerSnippet == null) {
            return null;
        }
        try {
            return getUnitWithIdentifier(Integer.parseInt(markerSnippet.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public UnitGroup getGroupWithIndex(int index) {
        for (UnitGroup group : new ArrayList<UnitGroup>(userGroups)) {
            if (group.index == index) {
                return group;
            }
        }
        return null;
    }

    public Farm getFarmWithIndex(int farmId) {
        for (Farm farm : new ArrayList<Farm>(farms)) {
            if (farm.getIndex() == farmId) {
                return farm;
            }
        }
        return null;
    }

    /** Removes the unit with this identifier from every group. */
    public void removeUnit(int identifier) {
        for (UnitGroup group : userGroups) {
            for (int i = group.units.size() - 1; i >= 0; i--) {
                if (group.units.get(i).identifier == identifier) {
                    group.units.remove(i);
                }
            }
        }
        if (currentIdentifier == identifier) {
            currentIdentifier = 0;
        }
    }

    /** Every scheduling unit of every group. */
    public List<SchedulingEquipmentUnit> getSchedulingUnits() {
        ArrayList<SchedulingEquipmentUnit> result = new ArrayList<SchedulingEquipmentUnit>();
        for (UnitGroup group : new ArrayList<UnitGroup>(userGroups)) {
            for (Unit unit : new ArrayList<Unit>(group.units)) {
                if (unit instanceof SchedulingEquipmentUnit) {
                    result.add((SchedulingEquipmentUnit) unit);
                }
            }
        }
        return result;
    }

    /** The scheduling units showing the equipment with this id; empty when there are none. */
    public List<SchedulingEquipmentUnit> getSchedulingUnitWithEquipmentId(int equipmentId) {
        ArrayList<SchedulingEquipmentUnit> result = new ArrayList<SchedulingEquipmentUnit>();
        for (SchedulingEquipmentUnit unit : getSchedulingUnits()) {
            Equipment equipment = unit.getEquipment();
            if (equipment != null && equipment.getId() == equipmentId) {
                result.add(unit);
            }
        }
        return result;
    }

    /** The device categories offered by the filters; categoryId is DeviceCategoryFilter.toInt(). */
    public ArrayList<Category> getCategoriesList() {
        ArrayList<Category> categories = new ArrayList<Category>();
        for (DeviceCategoryFilter filter : DeviceCategoryFilter.values()) {
            Category category = new Category();
            category.categoryId = filter.toInt();
            category.categoryName = filter.toString(this);
            categories.add(category);
        }
        return categories;
    }

    // ---------------------------------------------------------------------------------------
    // Modules (Monitor & Control, VRI, Scheduling)
    // ---------------------------------------------------------------------------------------

    /** Modules offered by the module selector, in the order of the dropdown. */
    public ArrayList<moduleType> getAvailableModules() {
        ArrayList<moduleType> modules = new ArrayList<moduleType>();
        modules.add(moduleType.MODULE_MONITOR_CONTROL);
        modules.add(moduleType.MODULE_SCHEDULING);
        modules.add(moduleType.MODULE_VRI);
        return modules;
    }

    /**
     * Images of the module selector button: index 0 holds the normal images, index 1 the
     * selected ones, one entry per button.
     */
    public ArrayList<ArrayList<Integer>> getButtonImagesForModule(moduleType module) {
        ArrayList<Integer> normal = new ArrayList<Integer>();
        ArrayList<Integer> selected = new ArrayList<Integer>();
        if (module == moduleType.MODULE_VRI) {
            normal.add(R.drawable.mod_vri);
            selected.add(R.drawable.mod_vri_color_large);
        } else if (module == moduleType.MODULE_SCHEDULING || module == moduleType.MODULE_SCHEDULE) {
            normal.add(R.drawable.info_scheduled);
            selected.add(R.drawable.info_scheduled);
        } else {
            normal.add(R.drawable.dv_controls);
            selected.add(R.drawable.dv_controls_color);
        }
        ArrayList<ArrayList<Integer>> images = new ArrayList<ArrayList<Integer>>();
        images.add(normal);
        images.add(selected);
        return images;
    }

    /**
     * Entries of the module dropdown, one per available module, each with "icon" (Drawable),
     * "title", "detailText" and "isSelected".
     */
    public ArrayList<Map<String, Object>> getDropdownSelectionViewModels() {
        ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (moduleType module : getAvailableModules()) {
            ArrayList<ArrayList<Integer>> images = getButtonImagesForModule(module);
            Drawable icon = ContextCompat.getDrawable(this, images.get(1).get(0));
            Map<String, Object> viewModel = new HashMap<String, Object>();
            viewModel.put("icon", icon);
            viewModel.put("title", module.toString(this));
            viewModel.put("detailText", "");
            viewModel.put("isSelected", module == selectedModule);
            result.add(viewModel);
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Overview state
    // ---------------------------------------------------------------------------------------

    public ViewType getViewType() {
        return viewType;
    }

    public void putViewType(ViewType type) {
        viewType = (type == null) ? ViewType.List : type;
    }

    public void setUnitID(String unitId) {
        currentUnitID = unitId;
        if (unitId != null) {
            currentGroupDeviceSN = unitId;
        }
    }

    public String getCurrentGroupDeviceSN() {
        return currentGroupDeviceSN;
    }

    // ---------------------------------------------------------------------------------------
    // Errors
    // ---------------------------------------------------------------------------------------

    /**
     * Text for a failed command: the known server codes get a localized message, any other code
     * keeps the server's text, or a generic message when there is none.
     */
    public String localizedCommandErrorText(String errorText, int errorCode) {
        switch (errorCode) {
            case 7:
                return getString(R.string.invalid_token_message);
            case 8:
                return getString(R.string.unit_unavailable_message);
            case 11:
                return getString(R.string.owner_locked_message);
            default:
                if (errorText != null && errorText.trim().length() > 0) {
                    return errorText;
                }
                return getString(R.string.command_not_sent_message);
        }
    }

    /** Shows an error with an OK button on the given screen and clears latestError. */
    public void handleError(final String errorMessage, final Activity activity) {
        latestError = null;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.error))
                        .setMessage(errorMessage == null ? "" : errorMessage)
                        .setPositiveButton(activity.getString(R.string.ok), null)
                        .show();
            }
        });
    }

    /**
     * Shows an error with a Retry button; Retry sends kRetryDataBroadcast, on which the device
     * screen refreshes its data.
     */
    public void showErrorRetryDialog(final String error, final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.error))
                        .setMessage(error == null ? "" : error)
                        .setNegativeButton(activity.getString(R.string.cancel), null)
                        .setPositiveButton(activity.getString(R.string.retry_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent retry = new Intent(activity.getString(R.string.kRetryDataBroadcast));
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(retry);
                            }
                        })
                        .show();
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Static helpers: unit conversion
    // ---------------------------------------------------------------------------------------

    /** Physical quantity of a unit; values convert only between units of the same quantity. */
    private enum Dimension {
        NONE, LENGTH, PRESSURE, VOLUME, FLOW, SPEED, AREA, TEMPERATURE, DEGREE_DAYS
    }

    /**
     * English value to metric. Values in units of different quantities (or without a quantity,
     * such as percent or volts) are returned unchanged.
     */
    public static double convertValue(double value, englishUnitType from, metricUnitType to) {
        if (from == null || to == null) {
            return value;
        }
        Dimension dimension = from.dimension;
        if (dimension != to.dimension || dimension == Dimension.NONE) {
            return value;
        }
        if (dimension == Dimension.TEMPERATURE) {
            // Fahrenheit to Celsius
            return (value - 32.0) * 5.0 / 9.0;
        }
        return value * from.toBase / to.toBase;
    }

    /** Same as the double form; Kotlin callers pass Int values. */
    public static double convertValue(int value, englishUnitType from, metricUnitType to) {
        return convertValue((double) value, from, to);
    }

    /**
     * Metric value to English. Values in units of different quantities (or without a quantity)
     * are returned unchanged.
     */
    public static double convertValue(double value, metricUnitType from, englishUnitType to) {
        if (from == null || to == null) {
            return value;
        }
        Dimension dimension = from.dimension;
        if (dimension != to.dimension || dimension == Dimension.NONE) {
            return value;
        }
        if (dimension == Dimension.TEMPERATURE) {
            // Celsius to Fahrenheit
            return CELSIUS2FAHRENHEIT(value);
        }
        return value * from.toBase / to.toBase;
    }

    /** Same as the double form; Kotlin callers pass Int values. */
    public static double convertValue(int value, metricUnitType from, englishUnitType to) {
        return convertValue((double) value, from, to);
    }

    /** Pressure in psi, converted to bar when the unit shows metric values. */
    public static double convertPressureForCurrentUnitSystem(double psi, boolean metric) {
        if (metric) {
            return convertValue(psi, englishUnitType.ENGLISH_UNIT_PSI, metricUnitType.METRIC_UNIT_BAR);
        }
        return psi;
    }

    /** Volume in gallons, converted to liters when the unit shows metric values. */
    public static double convertVolumeForCurrentUnitSystem(double gallons, boolean metric) {
        if (metric) {
            return convertValue(gallons, englishUnitType.ENGLISH_UNIT_GALLON, metricUnitType.METRIC_UNIT_LITER);
        }
        return gallons;
    }

    /** Degrees Celsius to degrees Fahrenheit. */
    public static double CELSIUS2FAHRENHEIT(double celsius) {
        return celsius * 9.0 / 5.0 + 32.0;
    }

    /** Meters spanned by one degree of longitude at this latitude (degrees). */
    public static double getMetersPerDegreeLongitudeAtLatitude(double latitude) {
        return METERS_PER_DEGREE_LATITUDE * Math.cos(latitude * DEG2RAD);
    }

    /** Ground meters per screen pixel of a Web Mercator map at this latitude and zoom. */
    public static double getMetersPerPixelAtLatitude(double latitude, double zoomLevel) {
        // 256-pixel tiles: the equator spans 2 * PI * 6378137 m over 256 * 2^zoom pixels.
        double metersPerPixelAtZoom0 = 2.0 * Math.PI * 6378137.0 / 256.0;
        return metersPerPixelAtZoom0 * Math.cos(latitude * DEG2RAD) / Math.pow(2.0, zoomLevel);
    }

    /**
     * Keeps line slopes finite for drawing: NaN becomes 0 and infinite slopes become a large
     * finite slope of the same sign.
     */
    public static float eliminateInfinities(float slope) {
        final float largeSlope = 1.0e6f;
        if (Float.isNaN(slope)) {
            return 0f;
        }
        if (slope > largeSlope) {
            return largeSlope;
        }
        if (slope < -largeSlope) {
            return -largeSlope;
        }
        return slope;
    }

    // ---------------------------------------------------------------------------------------
    // Static helpers: text
    // ---------------------------------------------------------------------------------------

    /** Duration in whole minutes as "2 hr 5 min" or "45 min"; negative values read as 0. */
    public static String convertMinutesToTextString(int minutes, Context context) {
        if (minutes < 0) {
            minutes = 0;
        }
        int hours = minutes / 60;
        int mins = minutes % 60;
        String minuteText = mins + " " + context.getString(R.string.minute_abbreviation);
        if (hours > 0) {
            return hours + " " + context.getString(R.string.hr_abbreviation) + " " + minuteText;
        }
        return minuteText;
    }

    /** Duration in minutes, rounded to the nearest minute. */
    public static String convertMinutesToTextString(double minutes, Context context) {
        if (Double.isNaN(minutes) || Double.isInfinite(minutes)) {
            return convertMinutesToTextString(0, context);
        }
        return convertMinutesToTextString((int) Math.round(minutes), context);
    }

    /**
     * Time left to the stop-in-slot or one-time position. A negative time means none is known
     * and reads "--".
     */
    public static String convertMinutesToTextStringForTimeToSis(int minutes, Context context) {
        if (minutes < 0) {
            return "--";
        }
        return convertMinutesToTextString(minutes, context);
    }

    public static String convertMinutesToTextStringForTimeToSis(double minutes, Context context) {
        if (Double.isNaN(minutes) || Double.isInfinite(minutes) || minutes < 0) {
            return "--";
        }
        return convertMinutesToTextStringForTimeToSis((int) Math.round(minutes), context);
    }

    /** Run time in seconds as whole hours, e.g. 7300 gives "2 hours". */
    public static String convertSecondsToHours(long seconds, Context context) {
        if (seconds < 0) {
            seconds = 0;
        }
        DecimalFormat format = new DecimalFormat("#,##0");
        return format.format(seconds / 3600L) + " " + context.getString(R.string.hours_abbreviation);
    }

    /**
     * Display text of a rate already formatted by the caller. A rate that is not a number reads
     * "--", and a zero rate reads "0" whatever its formatting.
     */
    public static String convertStringFormat(double value, String text) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "--";
        }
        if (value == 0) {
            return "0";
        }
        return text;
    }

    /**
     * "Today", "Yesterday" or "Tomorrow" for dates near now (in the time zone of dateFormat),
     * otherwise the date written by dateFormat.
     */
    public static String getSemanticStringForDate(Context context, Date date, DateFormat dateFormat) {
        if (date == null) {
            return "";
        }
        TimeZone zone = (dateFormat != null && dateFormat.getTimeZone() != null) ? dateFormat.getTimeZone() : TimeZone.getDefault();
        Calendar day = Calendar.getInstance(zone);
        day.setTime(date);
        Calendar today = Calendar.getInstance(zone);
        today.setTime(new Date());

        int dayDifference = daysBetween(today, day);
        if (dayDifference == 0) {
            return context.getString(R.string.today_title);
        } else if (dayDifference == -1) {
            return context.getString(R.string.yesterday_title);
        } else if (dayDifference == 1) {
            return context.getString(R.string.tomorrow_title);
        }
        if (dateFormat == null) {
            return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
        }
        return dateFormat.format(date);
    }

    /** Calendar days from the first day to the second (negative when the second is earlier). */
    private static int daysBetween(Calendar first, Calendar second) {
        Calendar a = (Calendar) first.clone();
        Calendar b = (Calendar) second.clone();
        for (Calendar c : new Calendar[] {a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        long difference = b.getTimeInMillis() - a.getTimeInMillis();
        return (int) Math.round(difference / (24.0 * 60.0 * 60.0 * 1000.0));
    }

    /**
     * True when the default locale writes right to left. Takes no context because static field
     * initializers of views call it.
     */
    public static boolean usesRightToLeftLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void setViewBackgroundDrawable(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text; null hashes as the empty text. */
    public static String MD5_Hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** getString that tolerates a missing context (labels then read as the empty text). */
    private static String label(Context context, int resId) {
        return context == null ? "" : context.getString(resId);
    }

    // =======================================================================================
    // Nested enums
    // =======================================================================================

    /** Active zone of an AutoPilot (Commander VP) linear: zones A and B, or the pivot zone Z. */
    public enum activeZone {
        NONE(-1), LINEAR_A(0), LINEAR_B(1), PIVOT_Z(2);

        private final int code;

        activeZone(int code) {
            this.code = code;
        }

        public static activeZone setType(int code) {
            for (activeZone zone : values()) {
                if (zone.code == code) {
                    return zone;
                }
            }
            return NONE;
        }

        public int toInt() {
            return code;
        }

        /** "Linear A", "Linear B", "Pivot Z", or empty for NONE. */
        public String toLongString(Context context) {
            switch (this) {
                case LINEAR_A:
                    return label(context, R.string.linear_title) + " A";
                case LINEAR_B:
                    return label(context, R.string.linear_title) + " B";
                case PIVOT_Z:
                    return label(context, R.string.pivot_title) + " Z";
                default:
                    return "";
            }
        }
    }

    /**
     * Duty cycle period of Field Commander and Commander VP panels. The code is the value the
     * panel stores (sent as "dcp"); the options list shows the constants in declaration order.
     */
    public enum adjustableDutyCycleType {
        DUTY_CYCLE_30_SEC(23, 0, 30),
        DUTY_CYCLE_1_MIN(38, 1, 0),
        DUTY_CYCLE_1_MIN_30_SEC(53, 1, 30),
        DUTY_CYCLE_2_MIN(68, 2, 0),
        DUTY_CYCLE_3_MIN(69, 3, 0),
        DUTY_CYCLE_4_MIN(70, 4, 0),
        DUTY_CYCLE_5_MIN(71, 5, 0),
        DUTY_CYCLE_10_MIN(76, 10, 0);

        private final int code;
        private final int minutes;
        private final int seconds;

        adjustableDutyCycleType(int code, int minutes, int seconds) {
            this.code = code;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        /** Unknown codes give the default period of one minute. */
        public static adjustableDutyCycleType setType(int code) {
            for (adjustableDutyCycleType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return DUTY_CYCLE_1_MIN;
        }

        public int toInt() {
            return code;
        }

        /** All panel types use the same codes. */
        public int toInt(unitTypeNumber unitType) {
            return code;
        }

        /** "30 sec", "1 min", "1 min 30 sec", ... */
        public String toString(Context context) {
            StringBuilder text = new StringBuilder();
            if (minutes > 0) {
                text.append(minutes).append(' ').append(label(context, R.string.minute_abbreviation));
            }
            if (seconds > 0) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(seconds).append(' ').append(label(context, R.string.second_abbreviation));
            }
            return text.toString();
        }
    }

    /** Categories of the alerts filter; row n of the filter list is setType(n). */
    public enum AlertsFilterType {
        ALL_CATEGORIES(R.string.all_categories_title),
        IRRIGATION(R.string.irrigation_title),
        SOIL_MOISTURE(R.string.soil_moisture_title),
        GRAIN_BINS(R.string.grain_bin_title),
        WEATHER(R.string.weather_title),
        OTHER(R.string.other_title);

        private final int labelRes;

        AlertsFilterType(int labelRes) {
            this.labelRes = labelRes;
        }

        public static AlertsFilterType setType(int position) {
            if (position >= 0 && position < values().length) {
                return values()[position];
            }
            return ALL_CATEGORIES;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** What the list view shows for a plain 4-20 mA input; stored as the ordinal ("lv unit"). */
    public enum Analog420mAListViewDisplay {
        GENERIC(R.string.generic_title),
        VERTICAL_TANK(R.string.vertical_tank_title),
        DISCHARGE(R.string.discharge_title),
        VFD(R.string.vfd_title);

        private final int labelRes;

        Analog420mAListViewDisplay(int labelRes) {
            this.labelRes = labelRes;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Full/refill gauge of analog soil sensors; the code is the list row and the ordinal. */
    public enum analogFillRefillGuage {
        AVERAGE(R.string.avg_title),
        SOIL_MOISTURE(R.string.sm_title),
        WEIGHTED_AVERAGE(R.string.wa_title);

        private final int labelRes;

        analogFillRefillGuage(int labelRes) {
            this.labelRes = labelRes;
        }

        public static analogFillRefillGuage setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return AVERAGE;
        }

        public int toInt() {
            return ordinal();
        }

        public String getDisplayFullRefill(Context context) {
            return label(context, labelRes);
        }
    }

    /** Which option of an analog sensor a sub-options screen edits. */
    public enum analogOptionType {
        NONE, MODEL, CALIBRATION_ADJUSTMENT
    }

    /**
     * Analog sensor types. The ordinal is the selection code sent to and read from the devices
     * ("anNsel"), and AnalogSensor switches on ordinals: keep the order.
     */
    public enum analogSensorType {
        ANALOG_NONE,                    // 0
        ANALOG_TRANSDUCER_100,          // 1
        ANALOG_GEMS_TEMP,               // 2
        ANALOG_RHT_HUMIDITY,            // 3
        ANALOG_TRANSDUCER_200,          // 4
        ANALOG_TRANSDUCER_250,          // 5
        ANALOG_DAVIS_WIND_DIRECTION,    // 6
        ANALOG_THERMISTOR,              // 7
        ANALOG_WATERMARK_200SSVA,       // 8
        ANALOG_PRESSURE_SWITCH,         // 9
        ANALOG_IRROMETER_200,           // 10
        ANALOG_TANK_MONITOR,            // 11
        ANALOG_DECAGON_10HS,            // 12
        ANALOG_WATERMARK_200SS,         // 13
        ANALOG_A2X200,                  // 14
        ANALOG_ROCHESTER_R3D,           // 15
        ANALOG_DECAGON_LEAF_WETNESS,    // 16
        ANALOG_SOLAR_RADIATION,         // 17
        ANALOG_SPECTRUM_SM100,          // 18
        ANALOG_TRANSDUCER_30,           // 19
        ANALOG_VOLTAGE_INPUT,           // 20
        ANALOG_DECAGON_GS1,             // 21
        ANALOG_CT_AMPS,                 // 22
        ANALOG_E_TAPE_LIQUID_LEVELS,    // 23
        ANALOG_SURE_FIRE_400_PSI,       // 24
        ANALOG_SCALED_INPUT,            // 25
        ANALOG_420_MA,                  // 26
        ANALOG_BAROMETRIC_PRESSURE,     // 27
        ANALOG_420_MA_TANK,             // 28
        ANALOG_UV_SENSOR,               // 29
        ANALOG_PK_ULTRASONIC,           // 30
        ANALOG_RAW_DATA,                // 31
        ANALOG_TRANSDUCER_OTHER,        // 32
        ANALOG_TRANSDUCER,              // 33
        ANALOG_ICON_LINK_TEMPERATURE,   // 34
        ANALOG_TRANSDUCER_VALLEY;       // 35

        public static int toInt(analogSensorType type) {
            return type == null ? 0 : type.ordinal();
        }

        /** Decimal places of the sensor's main value. */
        public int getSignificantDigits() {
            switch (this) {
                case ANALOG_NONE:
                case ANALOG_RAW_DATA:
                case ANALOG_SCALED_INPUT:
                case ANALOG_420_MA:
                case ANALOG_420_MA_TANK:
                case ANALOG_VOLTAGE_INPUT:
                case ANALOG_CT_AMPS:
                case ANALOG_BAROMETRIC_PRESSURE:
                case ANALOG_UV_SENSOR:
                    return 2;
                case ANALOG_DAVIS_WIND_DIRECTION:
                case ANALOG_PRESSURE_SWITCH:
                case ANALOG_WATERMARK_200SS:
                case ANALOG_WATERMARK_200SSVA:
                case ANALOG_RHT_HUMIDITY:
                case ANALOG_SOLAR_RADIATION:
                case ANALOG_DECAGON_LEAF_WETNESS:
                case ANALOG_TANK_MONITOR:
                case ANALOG_ROCHESTER_R3D:
                    return 0;
                default:
                    return 1;
            }
        }

        /** The soil probe type reported for an analog soil sensor; SOIL_PROBE_NONE for others. */
        public soilProbeType getSoilProbeType() {
            switch (this) {
                case ANALOG_WATERMARK_200SS:
                    return soilProbeType.SOIL_PROBE_WATERMARK_200SS;
                case ANALOG_WATERMARK_200SSVA:
                    return soilProbeType.SOIL_PROBE_WATERMARK_200SSVA;
                default:
                    return soilProbeType.SOIL_PROBE_NONE;
            }
        }

        public boolean isSoilMoistureSensor() {
            switch (this) {
                case ANALOG_WATERMARK_200SS:
                case ANALOG_WATERMARK_200SSVA:
                case ANALOG_DECAGON_10HS:
                case ANALOG_SPECTRUM_SM100:
                case ANALOG_DECAGON_GS1:
                    return true;
                default:
                    return false;
            }
        }
    }

    /** Soil type of an analog soil probe; the code is the options row and the ordinal. */
    public enum analogSoilType {
        ANALOG_SOIL_TYPE_NONE,
        ANALOG_SOIL_TYPE_SILTY_CLAY_LOAM_TOPSOIL,
        ANALOG_SOIL_TYPE_SILT_LOAM_TOPSOIL,
        ANALOG_SOIL_TYPE_UPLAND_SILT_LOAM_TOPSOIL,
        ANALOG_SOIL_TYPE_BOTTOMLND_SILT_LOAM,
        ANALOG_SOIL_TYPE_FINE_SANDY_LOAM,
        ANALOG_SOIL_TYPE_SANDY_LOAM,
        ANALOG_SOIL_TYPE_LOAMY_SAND,
        ANALOG_SOIL_TYPE_FINE_SAND;

        public static analogSoilType setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return ANALOG_SOIL_TYPE_NONE;
        }

        public int toInt() {
            return ordinal();
        }
    }

    /** Commander VP auto restart setting; the code is the panel's "arsetting" value. */
    public enum autoRestartSetting {
        AUTO_RESTART_DISABLED(R.string.disabled),
        AUTO_RESTART_BY_PRESSURE(R.string.pressure_title),
        AUTO_RESTART_BY_POWER(R.string.power_title),
        AUTO_RESTART_BY_BOTH(R.string.both);

        private final int labelRes;

        autoRestartSetting(int labelRes) {
            this.labelRes = labelRes;
        }

        public static autoRestartSetting assignAutoRestartSetting(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return AUTO_RESTART_DISABLED;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /**
     * Auto reverse / auto stop. Commander VP panels use the plain AUTO_REVERSE and AUTO_STOP;
     * Precision Link directions also say whether the position comes from a switch or an angle.
     * State numbers: 0 disabled, 1 auto reverse, 2 auto stop. Selection numbers: 0 disabled,
     * 1 switch, 2 angle.
     */
    public enum autoStopRevOption {
        AUTO_STOP_REV_DISABLED(0, 0, R.string.disabled, "Disabled"),
        AUTO_REVERSE(1, 1, R.string.auto_reverse_title, "Auto Reverse"),
        AUTO_STOP(2, 1, R.string.auto_stop_title, "Auto Stop"),
        AUTO_REVERSE_BY_SWITCH(1, 1, R.string.auto_reverse_title, "Auto Reverse by Switch"),
        AUTO_REVERSE_BY_ANGLE(1, 2, R.string.auto_reverse_title, "Auto Reverse by Angle"),
        AUTO_STOP_BY_SWITCH(2, 1, R.string.auto_stop_title, "Auto Stop by Switch"),
        AUTO_STOP_BY_ANGLE(2, 2, R.string.auto_stop_title, "Auto Stop by Angle");

        private final int state;
        private final int selection;
        private final int labelRes;
        private final String value;

        autoStopRevOption(int state, int selection, int labelRes, String value) {
            this.state = state;
            this.selection = selection;
            this.labelRes = labelRes;
            this.value = value;
        }

        /**
         * state: 0 disabled, 1 auto reverse, 2 auto stop. location: the stop angle, or a negative
         * value when there is none (Commander VP); a positive angle means "by angle", otherwise
         * the position comes from the switch.
         */
        public static autoStopRevOption assignAutoStopRevOption(int state, double location) {
            if (location < 0) {
                if (state == 1) {
                    return AUTO_REVERSE;
                } else if (state == 2) {
                    return AUTO_STOP;
                }
                return AUTO_STOP_REV_DISABLED;
            }
            boolean byAngle = location > 0;
            if (state == 1) {
                return byAngle ? AUTO_REVERSE_BY_ANGLE : AUTO_REVERSE_BY_SWITCH;
            } else if (state == 2) {
                return byAngle ? AUTO_STOP_BY_ANGLE : AUTO_STOP_BY_SWITCH;
            }
            return AUTO_STOP_REV_DISABLED;
        }

        public int getStateNumber() {
            return state;
        }

        /** All panel types use the same state numbers. */
        public int getStateNumber(unitTypeNumber unitType) {
            return state;
        }

        public int getSelectionNumber() {
            return state == 0 ? 0 : selection;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }

        /** Fixed English text for analytics events. */
        public String toStringValue(Context context) {
            return value;
        }
    }

    /**
     * Calibration adjustment of an E-Tape sensor. The options rows are the adjustments themselves
     * ("+0.5", "-1", ...), so a stored value maps to the row text unchanged.
     */
    public enum calibrationType {
        CALIBRATION_NONE;

        /** The row text of a stored calibration value. */
        public static String getSoilType(String calibration) {
            if (calibration == null) {
                return "";
            }
            return calibration.trim();
        }
    }

    /** Side of a unit's marker where an accessory (e.g. a rain label) is placed. */
    public enum cardinalDirection {
        CARDINAL_DIRECTION_NONE(-1),
        CARDINAL_DIRECTION_EAST(0),
        CARDINAL_DIRECTION_NORTH(90),
        CARDINAL_DIRECTION_WEST(180),
        CARDINAL_DIRECTION_SOUTH(270);

        private final int degrees;

        cardinalDirection(int degrees) {
            this.degrees = degrees;
        }

        /** Direction as an angle in degrees, counter-clockwise from east (-1 for NONE). */
        public int toInt() {
            return degrees;
        }
    }

    /** How often a command (stop-in-slot, stop at direction change, timed command) applies. */
    public enum commandFrequency {
        FREQUENCY_NONE(R.string.none_title),
        FREQUENCY_ONCE(R.string.once_title),
        FREQUENCY_ALWAYS(R.string.always),
        FREQUENCY_NOW(R.string.now);

        private final int labelRes;

        commandFrequency(int labelRes) {
            this.labelRes = labelRes;
        }

        public static commandFrequency assignCommandFrequency(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return FREQUENCY_NONE;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** State of the last command sent to a unit. */
    public enum commandStatus {
        COMMAND_UNKNOWN, COMMAND_PENDING, COMMAND_ACKNOWLEDGED, COMMAND_NOT_ACKNOWLEDGED
    }

    /** Current zone of an Icon Link linear: zones A and B, or the pivot zone Z. */
    public enum currentZone {
        NONE(-1, ""), LINEAR_A(0, "A"), LINEAR_B(1, "B"), PIVOT_Z(2, "Z");

        private final int code;
        private final String letter;

        currentZone(int code, String letter) {
            this.code = code;
            this.letter = letter;
        }

        public static currentZone setType(int code) {
            for (currentZone zone : values()) {
                if (zone.code == code) {
                    return zone;
                }
            }
            return NONE;
        }

        public int toInt() {
            return code;
        }

        /** "Linear A", "Linear B", "Pivot Z", or empty for NONE. */
        public String toLongString(Context context) {
            switch (this) {
                case LINEAR_A:
                case LINEAR_B:
                    return label(context, R.string.linear_title) + " " + letter;
                case PIVOT_Z:
                    return label(context, R.string.pivot_title) + " " + letter;
                default:
                    return "";
            }
        }

        /** "A", "B", "Z", or empty for NONE. */
        public String toShortenedString(Context context) {
            return letter;
        }
    }

    public enum dataGroupType {
        DATAGROUP_SENSORS, DATAGROUP_SOIL_SENSORS, DATAGROUP_IRRIGATION, DATAGROUP_GRAIN_BIN
    }

    public enum dataLineStyleType {
        DATALINE_STYLE_LINE, DATALINE_STYLE_BAR, DATALINE_STYLE_REGION, DATALINE_STYLE_IMAGE
    }

    /**
     * Kinds of graph lines. DataLine.canConvertValues and Unit.createDataGroups switch on the
     * ordinals: 0 time; 2-10 lines of the soil group (2, 3, 7, 8 carry data); 11-16 sensor lines
     * whose values convert between unit systems; 17, 18 soil data lines. Keep the order.
     */
    public enum dataLineType {
        DATALINE_TIME,                  // 0
        DATALINE_BAR_TIME,              // 1
        DATALINE_BATTERY,               // 2
        DATALINE_SIGNAL,                // 3
        DATALINE_FULL,                  // 4
        DATALINE_REFILL,                // 5
        DATALINE_STRESS,                // 6
        DATALINE_SUM,                   // 7
        DATALINE_AVERAGE,               // 8
        DATALINE_THRESHOLD,             // 9
        DATALINE_SOIL_SENSOR_TEMP,      // 10
        DATALINE_OTHER,                 // 11
        DATALINE_PREV_DAY_ET,           // 12
        DATA_LINE_ANALOG_SENSOR1,       // 13
        DATA_LINE_ANALOG_SENSOR2,       // 14
        DATA_LINE_PK_TRIGGER_SENSOR_1,  // 15
        DATA_LINE_PK_TRIGGER_SENSOR_2,  // 16
        DATALINE_SOIL_SENSOR,           // 17
        DATALINE_WEIGHTED_AVERAGE       // 18
    }

    public enum dataPlotType {
        DATAPLOT_LINE, DATAPLOT_BAR, DATAPLOT_CUMULATIVE_CHANGE_BAR, DATAPLOT_VERTICAL_DISPERSION
    }

    public enum dateRangeType {
        DATE_RANGE_DAY, DATE_RANGE_2_DAY, DATE_RANGE_WEEK, DATE_RANGE_MONTH, DATE_RANGE_OTHER
    }

    /** Device category filter; the code is the category id and the row of the category list. */
    public enum DeviceCategoryFilter {
        FILTER_OPTION_ALL_CATEGORIES(R.string.all_categories_title),
        FILTER_OPTION_IRRIGATION(R.string.irrigation_title),
        FILTER_OPTION_OTHER(R.string.other_title);

        private final int labelRes;

        DeviceCategoryFilter(int labelRes) {
            this.labelRes = labelRes;
        }

        public static DeviceCategoryFilter setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return FILTER_OPTION_ALL_CATEGORIES;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Colour theme of the device status views; toString(Context) is also the stored setting. */
    public enum DeviceStatusTheme {
        VALLEY_DEVICE_STATUS_THEME(R.string.valley_title),
        AGSENSE_DEVICE_STATUS_THEME(R.string.agsense_title);

        private final int labelRes;

        DeviceStatusTheme(int labelRes) {
            this.labelRes = labelRes;
        }

        /** The theme whose text (as written by toString(Context)) equals the given setting. */
        public static DeviceStatusTheme setType(Context context, String setting) {
            if (setting != null && setting.trim().equalsIgnoreCase(AGSENSE_DEVICE_STATUS_THEME.toString(context))) {
                return AGSENSE_DEVICE_STATUS_THEME;
            }
            return VALLEY_DEVICE_STATUS_THEME;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /**
     * Digital sensor types. Codes 0-7 are the device selection codes ("digNsel"); the others are
     * sensors of particular panels.
     */
    public enum digitalSensorType {
        DIGITAL_NONE,                   // 0
        DIGITAL_FLOW_METER,             // 1
        DIGITAL_DAVIS_WIND_SPEED,       // 2
        DIGITAL_TIPPING_BUCKET,         // 3
        DIGITAL_ET_GAGE,                // 4
        DIGITAL_PPC_MONITOR,            // 5
        DIGITAL_FLUSH_MONITOR,          // 6
        DIGITAL_SWITCH_CLOSURE,         // 7
        DIGITAL_TL_HYDRAULIC,           // 8
        DIGITAL_ICON_LINK_FLOW,         // 9
        DIGITAL_ICON_LINK_RAIN,         // 10
        DIGITAL_ICON_LINK_WIND_SPEED;   // 11

        public static int toInt(digitalSensorType type) {
            return type == null ? 0 : type.ordinal();
        }
    }

    /** Direction angles for auto stop on Icon Link panels: 1 always, 0 disabled. */
    public enum directionAngleAutoStopFrequency {
        DIRECTION_ANGLES_DISABLED(0, R.string.disabled, "Disabled"),
        DIRECTION_ANGLES_ALWAYS(1, R.string.always, "Always");

        private final int code;
        private final int labelRes;
        private final String value;

        directionAngleAutoStopFrequency(int code, int labelRes, String value) {
            this.code = code;
            this.labelRes = labelRes;
            this.value = value;
        }

        public static directionAngleAutoStopFrequency assignDirectionAngleFrequency(int code) {
            return code == 1 ? DIRECTION_ANGLES_ALWAYS : DIRECTION_ANGLES_DISABLED;
        }

        public int toInt() {
            return code;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }

        /** Localized text shown in the configuration rows. */
        public String toStringValue(Context context) {
            return label(context, labelRes);
        }
    }

    /**
     * Direction angles (auto reverse positions): 0 once, 1 always, 2 disabled. Panels that do
     * not report the setting are read as 2.
     */
    public enum directionAngleFrequency {
        DIRECTION_ANGLES_ONCE(R.string.once_title),
        DIRECTION_ANGLES_ALWAYS(R.string.always),
        DIRECTION_ANGLES_DISABLED(R.string.disabled);

        private final int labelRes;

        directionAngleFrequency(int labelRes) {
            this.labelRes = labelRes;
        }

        public static directionAngleFrequency assignDirectionAngleFrequency(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return DIRECTION_ANGLES_DISABLED;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }

        /** Localized text shown in the configuration rows. */
        public String toStringValue(Context context) {
            return label(context, labelRes);
        }
    }

    /** Travel direction of a pivot: codes -1 unknown, 0 idle, 1 forward, 2 reverse. */
    public enum directionStatus {
        DIRECTION_UNKNOWN(-1),
        DIRECTION_IDLE(0),
        DIRECTION_FORWARD(1),
        DIRECTION_REVERSE(2);

        private final int code;

        directionStatus(int code) {
            this.code = code;
        }

        public static directionStatus setStatus(int code) {
            for (directionStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return DIRECTION_UNKNOWN;
        }

        /** Accepts the numeric codes as text as well as words such as "fwd" or "Reverse". */
        public static directionStatus setStatus(String text) {
            if (text == null) {
                return DIRECTION_UNKNOWN;
            }
            String value = text.trim().toLowerCase(Locale.US);
            try {
                return setStatus(Integer.parseInt(value));
            } catch (NumberFormatException ignored) {
                // not a number; compare the words below
            }
            if (value.startsWith("f")) {
                return DIRECTION_FORWARD;
            } else if (value.startsWith("r")) {
                return DIRECTION_REVERSE;
            } else if (value.startsWith("i") || value.equals("stop") || value.equals("stopped") || value.equals("none")) {
                return DIRECTION_IDLE;
            }
            return DIRECTION_UNKNOWN;
        }

        public int toInt() {
            return code;
        }

        public String toString(Context context) {
            switch (this) {
                case DIRECTION_FORWARD:
                    return label(context, R.string.forward);
                case DIRECTION_REVERSE:
                    return label(context, R.string.reverse);
                case DIRECTION_IDLE:
                    return label(context, R.string.idle_title);
                default:
                    return "";
            }
        }
    }

    /** Enabled/disabled choice of the configuration screens; the row is the ordinal. */
    public enum EnableOrDisableFilterOptions {
        ENABLED(R.string.enabled),
        DISABLED(R.string.disabled);

        private final int labelRes;

        EnableOrDisableFilterOptions(int labelRes) {
            this.labelRes = labelRes;
        }

        public static ArrayList<EnableOrDisableFilterOptions> getEnableOrDisableFilterOptionsDisplayArray() {
            ArrayList<EnableOrDisableFilterOptions> options = new ArrayList<EnableOrDisableFilterOptions>();
            for (EnableOrDisableFilterOptions option : values()) {
                options.add(option);
            }
            return options;
        }

        public static EnableOrDisableFilterOptions setType(int position) {
            if (position >= 0 && position < values().length) {
                return values()[position];
            }
            return DISABLED;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /**
     * Units of the US customary system. toString(Context) is the suffix written after a value
     * (with its leading space where one belongs), toTitle(Context) the name of the unit.
     */
    public enum englishUnitType {
        ENGLISH_UNIT_NONE(0, 0, true, Dimension.NONE, 1.0),
        ENGLISH_UNIT_FEET(R.string.feet_abbreviation, R.string.feet_title, true, Dimension.LENGTH, 0.3048),
        ENGLISH_UNIT_INCH(R.string.inch_abbreviation, R.string.inches_title, true, Dimension.LENGTH, 0.0254),
        ENGLISH_UNIT_INCHES(R.string.inch_abbreviation, R.string.inches_title, true, Dimension.LENGTH, 0.0254),
        ENGLISH_UNIT_IN(R.string.inch_abbreviation, R.string.inches_title, true, Dimension.LENGTH, 0.0254),
        ENGLISH_UNIT_PSI(R.string.psi_abbreviation, R.string.psi_title, true, Dimension.PRESSURE, 6894.757293168361),
        ENGLISH_UNIT_INCHES_OF_MERCURY(R.string.inches_of_mercury_abbreviation, R.string.inches_of_mercury_title, true, Dimension.PRESSURE, 3386.389),
        ENGLISH_UNIT_CENTIBAR(R.string.centibar_abbreviation, R.string.centibars_title, true, Dimension.PRESSURE, 1000.0),
        ENGLISH_UNIT_FAHRENHEIT(R.string.fahrenheit_abbreviation, R.string.fahrenheit_title, false, Dimension.TEMPERATURE, 1.0),
        ENGLISH_UNIT_GDD_FAHRENHEIT(R.string.gdd_fahrenheit_abbreviation, R.string.gdd_fahrenheit_abbreviation, true, Dimension.DEGREE_DAYS, 5.0 / 9.0),
        ENGLISH_UNIT_GALLON(R.string.gallon_abbreviation, R.string.gallons_title, true, Dimension.VOLUME, 0.003785411784),
        ENGLISH_UNIT_TONS(R.string.tons_abbreviation, R.string.tons_title, true, Dimension.NONE, 1.0),
        ENGLISH_UNIT_GPM(R.string.gpm_abbreviation, R.string.gpm_title, true, Dimension.FLOW, 0.003785411784 / 60.0),
        ENGLISH_UNIT_GPH(R.string.gph_abbreviation, R.string.gph_abbreviation, true, Dimension.FLOW, 0.003785411784 / 3600.0),
        ENGLISH_UNIT_MPH(R.string.mph_abbreviation, R.string.mph_abbreviation, true, Dimension.SPEED, 0.44704),
        ENGLISH_UNIT_IPM(R.string.ipm_abbreviation, R.string.ipm_abbreviation, true, Dimension.SPEED, 0.0254 / 60.0),
        ENGLISH_UNIT_ACRE(R.string.acre_abbreviation, R.string.acres_title, true, Dimension.AREA, 4046.8564224),
        ENGLISH_UNIT_DEGREE(R.string.degree_abbreviation, R.string.degrees_title, false, Dimension.NONE, 1.0),
        ENGLISH_UNIT_DPM(R.string.dpm_abbreviation, R.string.dpm_abbreviation, true, Dimension.NONE, 1.0),
        ENGLISH_UNIT_DSPM(R.string.dspm_abbreviation, R.string.dspm_abbreviation, true, Dimension.NONE, 1.0),
        ENGLISH_UNIT_PERCENT(R.string.percent_abbreviation, R.string.percent_title, false, Dimension.NONE, 1.0),
        ENGLISH_UNIT_VOLT(R.string.volt_abbreviation, R.string.volts_title, true, Dimension.NONE, 1.0),
        ENGLISH_UNIT_AMPERE(R.string.ampere_abbreviation, R.string.amps_title, true, Dimension.NONE, 1.0),
        ENGLISH_UNIT_MILLIAMPERE(R.string.milliampere_abbreviation, R.string.milliampere_abbreviation, true, Dimension.NONE, 1.0),
        ENGLISH_UNIT_HERTZ(R.string.hertz_abbreviation, R.string.hertz_abbreviation, true, Dimension.NONE, 1.0),
        ENGLISH_UNIT_MINUTE(R.string.minute_abbreviation, R.string.minutes_title, true, Dimension.NONE, 1.0),
        ENGLISH_UNIT_SECOND(R.string.second_abbreviation, R.string.second_abbreviation, true, Dimension.NONE, 1.0),
        ENGLISH_UNIT_WPM2(R.string.wpm2_abbreviation, R.string.wpm2_abbreviation, true, Dimension.NONE, 1.0);

        private final int suffixRes;
        private final int titleRes;
        private final boolean spaced;
        final Dimension dimension;
        /** Size of one unit in the SI unit of its quantity. */
        final double toBase;

        englishUnitType(int suffixRes, int titleRes, boolean spaced, Dimension dimension, double toBase) {
            this.suffixRes = suffixRes;
            this.titleRes = titleRes;
            this.spaced = spaced;
            this.dimension = dimension;
            this.toBase = toBase;
        }

        /** Suffix written after a value, e.g. " ft", " psi", "°F"; empty for NONE. */
        public String toString(Context context) {
            if (suffixRes == 0) {
                return "";
            }
            return (spaced ? " " : "") + label(context, suffixRes);
        }

        /** Name of the unit, e.g. "Feet", "Inches of Mercury". */
        public String toTitle(Context context) {
            if (titleRes == 0) {
                return "";
            }
            return label(context, titleRes);
        }
    }

    /** Fault categories of pivot panels; the code is the fault number reported with a fault. */
    public enum FaultCategoryType {
        NO_FAULT(0, R.string.none_title),
        ALIGNMENT(1, R.string.alignment_title),
        HIGH_PRESSURE(2, R.string.pressure_high_title),
        LOW_PRESSURE(3, R.string.pressure_low_title),
        SIS(4, R.string.sis_title),
        COMMAND(5, R.string.command_fault_title),
        TIRE_PRESSURE(6, R.string.tire_pressure_title),
        WATER_APPLICATION(7, R.string.water_application_title),
        XTEC_DRIVE(8, R.string.xtec_title);

        private final int code;
        private final int labelRes;

        FaultCategoryType(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        /** Fault numbers without a category give NO_FAULT, so the fault keeps its own name. */
        public static FaultCategoryType setType(int faultNum) {
            for (FaultCategoryType type : values()) {
                if (type.code == faultNum) {
                    return type;
                }
            }
            return NO_FAULT;
        }

        /** Name of a fault number: its category, or the generic fault text. */
        public static String getFaultName(Context context, int faultNum) {
            FaultCategoryType type = setType(faultNum);
            if (type == NO_FAULT) {
                return label(context, R.string.fault);
            }
            return type.toString(context);
        }

        public int toInt() {
            return code;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Colours of field information shapes; row n of the colour list is assignColorCommandType(n). */
    public enum fieldinfoColorType {
        FIELDINFO_COLOR_RED(R.string.red_title),
        FIELDINFO_COLOR_ORANGE(R.string.orange_title),
        FIELDINFO_COLOR_YELLOW(R.string.yellow_title),
        FIELDINFO_COLOR_LIME_GREEN(R.string.lime_green_title),
        FIELDINFO_COLOR_GREEN(R.string.green_title),
        FIELDINFO_COLOR_VIOLET(R.string.violet_title),
        FIELDINFO_COLOR_MAGENTA(R.string.magenta_title),
        FIELDINFO_COLOR_WHITE(R.string.white_title),
        FIELDINFO_COLOR_GRAY(R.string.gray_title),
        FIELDINFO_COLOR_BLACK(R.string.black_title);

        private final int labelRes;

        fieldinfoColorType(int labelRes) {
            this.labelRes = labelRes;
        }

        public static fieldinfoColorType assignColorCommandType(int position) {
            if (position >= 0 && position < values().length) {
                return values()[position];
            }
            return FIELDINFO_COLOR_RED;
        }

        public static ArrayList<fieldinfoColorType> getColorFilterOptionsDisplayArray() {
            ArrayList<fieldinfoColorType> options = new ArrayList<fieldinfoColorType>();
            for (fieldinfoColorType option : values()) {
                options.add(option);
            }
            return options;
        }

        public int toInt() {
            return ordinal();
        }

        /** Colour name; it is also what field information stores as the colour. */
        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Status and table filters of the device lists. */
    public enum FilterOption {
        FILTER_OPTION_ALL_DEVICES(R.string.filter_all_devices_title),
        FILTER_OPTION_RUNNING(R.string.running_title),
        FILTER_OPTION_IDLE(R.string.idle_title),
        FILTER_OPTION_POWERED_OFF(R.string.power_off_title),
        FILTER_OPTION_COMM_ERROR(R.string.filter_comm_error_title),
        FILTER_OPTION_SPEED_TABLE(R.string.speed_tables_title),
        FILTER_OPTION_ENDGUN_TABLE(R.string.endgun_tables_title),
        FILTER_OPTION_AUX_TABLE(R.string.filter_aux_table_title),
        FILTER_OPTION_SENSOR(R.string.sensors_title),
        FILTER_OPTION_LOAD_CONTROL(R.string.load_control_title),
        FILTER_OPTION_VRI_RUNNING(R.string.filter_vri_running_title),
        FILTER_OPTION_VRI_NOT_RUNNING(R.string.filter_vri_not_running_title),
        FILTER_OPTION_VRI_FULL_GRID(R.string.vri_full_grid_title),
        FILTER_OPTION_VRI_LEGACY(R.string.vri_legacy_title),
        FILTER_OPTION_GOOD(R.string.filter_good_title),
        FILTER_OPTION_CAUTION(R.string.filter_caution_title),
        FILTER_OPTION_ESTRESS(R.string.filter_stress_title),
        FILTER_OPTION_SURPLUS(R.string.filter_surplus_title);

        private final int labelRes;

        FilterOption(int labelRes) {
            this.labelRes = labelRes;
        }

        public static FilterOption setType(int position) {
            if (position >= 0 && position < values().length) {
                return values()[position];
            }
            return FILTER_OPTION_ALL_DEVICES;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /**
     * Flow meter models. The code (ordinal + 1) is the flow type sent to the devices; 1, the
     * Netafim meter, is the default.
     */
    public enum flowMeterType {
        FLOW_NETAFIM("Netafim"),
        FLOW_NETAFIM_OCTAVE("Netafim Octave"),
        FLOW_GF_SIGNET_DIRECT("GF Signet (Direct)"),
        FLOW_GF_SIGNET_8550("GF Signet 8550"),
        FLOW_MCCROMETER_EA_631("McCrometer EA631"),
        FLOW_MCCROMETER_FC_100_01("McCrometer FC100-01"),
        FLOW_MCMAG_3000("McCrometer McMag 3000"),
        FLOW_SEAMETRICS_AG2000HF("Seametrics AG2000 HF"),
        FLOW_SEAMETRICS_AG2000LF("Seametrics AG2000 LF"),
        FLOW_SEAMETRICS_PE102("Seametrics PE102"),
        FLOW_ENDRESS_HAUSER("Endress+Hauser"),
        FLOW_SIEMENS_MAG5000("Siemens MAG 5000"),
        FLOW_BANJO("Banjo"),
        FLOW_SPARLING_TIGERMAG("Sparling TigerMag"),
        FLOW_GENERIC(null),
        FLOW_DRIPGARD("DripGard"),
        FLOW_VALLEY_SEAMETRICS_AG3000("Seametrics AG3000");

        /** Model names are product names and read the same in every language. */
        private final String modelName;

        flowMeterType(String modelName) {
            this.modelName = modelName;
        }

        public static int toInt(flowMeterType type) {
            return type == null ? 1 : type.ordinal() + 1;
        }

        public static flowMeterType setType(int code) {
            if (code >= 1 && code <= values().length) {
                return values()[code - 1];
            }
            return FLOW_NETAFIM;
        }

        public String toString(Context context) {
            if (modelName == null) {
                return label(context, R.string.generic_title);
            }
            return modelName;
        }
    }

    /** Sub-screens of a flow meter's settings. */
    public enum flowSubScreenOptionsType {
        FLOW_SUB_TYPE_MODEL_NUMBER,
        FLOW_SUB_TYPE_METER_SIZE,
        FLOW_SUB_TYPE_PIPE_DIAMETER,
        FLOW_SUB_TYPE_PULSE_TYPE,
        FLOW_SUB_TYPE_INTERVAL,
        FLOW_SUB_TYPE_DEBOUNCE
    }

    /** Sub-screens of a linked pivot's auxiliary settings (exactly these two). */
    public enum IrrigationLinkedPivotAuxSubScreenOptionsType {
        PIVOT_AUX_1_SETTINGS_TYPES_PAGE,
        PIVOT_AUX_2_SETTINGS_TYPES_PAGE
    }

    /** First overview page; valueOfIndex is the stored setting value. */
    public enum landingPageSettings {
        GRIDVIEW("0", R.string.grid_view),
        MAPVIEW("1", R.string.map_view);

        private final String valueOfIndex;
        private final int labelRes;

        landingPageSettings(String valueOfIndex, int labelRes) {
            this.valueOfIndex = valueOfIndex;
            this.labelRes = labelRes;
        }

        public String getValueOfIndex() {
            return valueOfIndex;
        }

        public static landingPageSettings setType(String value) {
            if (MAPVIEW.valueOfIndex.equals(value)) {
                return MAPVIEW;
            }
            return GRIDVIEW;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Machine geometry of a pivot panel; the code is the panel's "lateral" value (ordinal). */
    public enum lateralType {
        CIRCLE,
        LATERAL_NS,
        LATERAL_EW,
        SWING_AROUND_LINEAR,
        UNIVERSAL_AUTO_LINEAR;

        public static lateralType setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return CIRCLE;
        }

        public int toInt() {
            return ordinal();
        }

        /** Localized name; Valley panels call a circle a pivot. */
        public String toString(Context context, unitTypeNumber unitType) {
            switch (this) {
                case CIRCLE:
                    if (unitType != null && unitType.isValleyPanel()) {
                        return label(context, R.string.pivot_title);
                    }
                    return label(context, R.string.circle_title);
                case LATERAL_NS:
                    return label(context, R.string.lateral_ns_title);
                case LATERAL_EW:
                    return label(context, R.string.lateral_ew_title);
                case SWING_AROUND_LINEAR:
                    return label(context, R.string.swing_around_linear_title);
                default:
                    return label(context, R.string.universal_auto_linear_title);
            }
        }

        /** Fixed English name for analytics events. */
        public String toStringValue(Context context, unitTypeNumber unitType) {
            switch (this) {
                case CIRCLE:
                    return (unitType != null && unitType.isValleyPanel()) ? "Pivot" : "Circle";
                case LATERAL_NS:
                    return "Lateral N/S";
                case LATERAL_EW:
                    return "Lateral E/W";
                case SWING_AROUND_LINEAR:
                    return "Swing Around Linear";
                default:
                    return "Universal Auto Linear";
            }
        }
    }

    /** What the list view shows for a tank monitor; stored as the ordinal ("lv unit"). */
    public enum ListViewDisplay {
        VOLUME(R.string.volume_title),
        HEIGHT(R.string.height_title);

        private final int labelRes;

        ListViewDisplay(int labelRes) {
            this.labelRes = labelRes;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Origin of a load control override, as the server names it ("manual", "scheduled"). */
    public enum loadControlOverrideType {
        OVERRIDE_MANUAL("manual", R.string.override_manual_title),
        OVERRIDE_SCHEDULED("scheduled", R.string.override_scheduled_title),
        OVERRIDE_UNKNOWN("", R.string.load_control_override_title);

        private final String serverName;
        private final int labelRes;

        loadControlOverrideType(String serverName, int labelRes) {
            this.serverName = serverName;
            this.labelRes = labelRes;
        }

        public static loadControlOverrideType assignLoadControlOverrideType(String event) {
            if (event != null) {
                String value = event.trim();
                for (loadControlOverrideType type : values()) {
                    if (type.serverName.length() > 0 && type.serverName.equalsIgnoreCase(value)) {
                        return type;
                    }
                }
            }
            return OVERRIDE_UNKNOWN;
        }

        public String toStringValue() {
            return serverName;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Load control restart setting of a Crop Link; the row of the list is the code. */
    public enum loadControlSettings {
        DISABLED(R.string.disabled),
        ENABLED(R.string.enabled),
        ENABLE_WAIT_FOR_PRESSURE(R.string.enabled_and_wait_for_pressure);

        private final int labelRes;

        loadControlSettings(int labelRes) {
            this.labelRes = labelRes;
        }

        public static loadControlSettings setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return DISABLED;
        }

        public static loadControlSettings assignLoadControlCommandType(int code) {
            return setType(code);
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Kind of a new load control override: 12 hours from now, or a chosen start and end. */
    public enum loadControlSetup {
        TWELVE_HOUR_OVERRIDE,
        CUSTOM_OVERRIDE;

        public static loadControlSetup assignLoadControlSetup(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return TWELVE_HOUR_OVERRIDE;
        }

        public int toInt() {
            return ordinal();
        }
    }

    /** Message codes of the sign-in response (getError()); 1034-1037 are the lock reasons. */
    public enum LoginErrorMessageType {
        LOGIN_INVALID_ERROR(1001),
        LOGIN_INVALID_ERROR_WITH_ATTEMPTS(1002),
        ACCOUNT_LOCKED_CLOSED_ACCOUNT(1034),
        ACCOUNT_LOCKED_PAYMENT(1035),
        ACCOUNT_LOCKED_ACCOUNT_INFO(1036),
        ACCOUNT_LOCKED_MAX_ATTEMPT(1037),
        ACCOUNT_LOCKED_FUTURE_PAYMENT(1038),
        ACCOUNT_LOCKED_FUTURE_ACCOUNT_INFO(1039),
        ACCOUNT_LOCKED_FUTURE_CLOSED_ACCOUNT(1040);

        private final int error;

        LoginErrorMessageType(int error) {
            this.error = error;
        }

        public int getError() {
            return error;
        }

        public static LoginErrorMessageType setType(int code) {
            for (LoginErrorMessageType type : values()) {
                if (type.error == code) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Mode of a universal auto linear (Commander VP), as the panel reports it (-1 none). */
    public enum machineMode {
        NONE(-1, 0),
        LINEAR_MODE(0, R.string.linear_title),
        PIVOT_MODE(1, R.string.pivot_title);

        private final int code;
        private final int labelRes;

        machineMode(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public static machineMode setType(int code) {
            for (machineMode mode : values()) {
                if (mode.code == code) {
                    return mode;
                }
            }
            return NONE;
        }

        public int toInt() {
            return code;
        }

        public String toString(Context context) {
            return labelRes == 0 ? "" : label(context, labelRes);
        }
    }

    /** Machine type of an Icon Link panel configuration. */
    public enum MachineType {
        PIVOT, LINEAR;

        public static MachineType setType(int code) {
            return code == 1 ? LINEAR : PIVOT;
        }

        public int toInt() {
            return ordinal();
        }
    }

    /**
     * Kind of a configuration row. toString(Context) is the tag stored with the row and compared
     * by the adapters.
     */
    public enum mainconfigSettingFiledType {
        TEXTVIEW_FIELD,
        EDITTEXT_FIELD,
        PAGE_NAVIGATION_FIELD,
        TOGGLESWITCH_FIELD,
        BUTTON_FIELD;

        public String toString(Context context) {
            return name();
        }
    }

    /** Map background; the code is the saved preference and the row of the map settings list. */
    public enum mapType {
        MAP_SATELLITE(R.string.map_satellite_title),
        MAP_POLITICAL(R.string.map_political_title),
        MAP_TERRAIN(R.string.map_terrain_title);

        private final int labelRes;

        mapType(int labelRes) {
            this.labelRes = labelRes;
        }

        public static mapType setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return MAP_SATELLITE;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Tabs of the machine diagnostics screen. */
    public enum MDDeviceTabsSegmentType {
        MD_DEVICE_TAB_SAFETY_ALIGNMENT(R.string.safety_alignment_title),
        MD_DEVICE_TAB_TIRE_PRESSURE(R.string.tire_pressure_title),
        MD_DEVICE_TAB_MOTOR_GEARBOX(R.string.motor_gearbox_title),
        MD_DEVICE_TAB_WATER_APPLICATION(R.string.water_application_title);

        private final int labelRes;

        MDDeviceTabsSegmentType(int labelRes) {
            this.labelRes = labelRes;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /**
     * Tire pressure warnings of machine diagnostics. The server sends the constant names, which
     * are compared with the plain toString().
     */
    public enum MDDeviceWarningDetails {
        TPLOW(R.string.help_tire_pressure_below_nominal),
        TPOLDLOW(R.string.help_tire_pressure_updated_pressure),
        TPBATLOW(R.string.help_tire_pressure_battery_low);

        private final int labelRes;

        MDDeviceWarningDetails(int labelRes) {
            this.labelRes = labelRes;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    public enum measurementSystemType {
        MEASUREMENT_SYSTEM_NONE, MEASUREMENT_SYSTEM_ENGLISH, MEASUREMENT_SYSTEM_METRIC
    }

    /** What a sensor value measures; gives the value's title and its decimal places. */
    public enum measurementType {
        MEASUREMENT_NONE(0, 2),
        MEASUREMENT_PRESSURE(R.string.pressure_title, 1),
        MEASUREMENT_TEMPERATURE(R.string.temperature_title, 1),
        MEASUREMENT_RELATIVE_HUMIDITY(R.string.relative_humidity_title, 0),
        MEASUREMENT_WIND_DIRECTION(R.string.wind_direction_title, 0),
        MEASUREMENT_WIND_SPEED(R.string.wind_speed_title, 1),
        MEASUREMENT_WIND_GUST(R.string.wind_gust_title, 1),
        MEASUREMENT_GROWING_DEGREE_DAYS(R.string.growing_degree_days_title, 0),
        MEASUREMENT_SOIL_WATER_TENSION(R.string.soil_water_tension_title, 0),
        MEASUREMENT_SWITCH(R.string.switch_title, 0),
        MEASUREMENT_TANK_LIQUID_VOLUME(R.string.current_liquid_volume_title, 0),
        MEASUREMENT_TANK_FILL_LEVEL(R.string.fill_level_title, 0),
        MEASUREMENT_TANK_LIQUID_HEIGHT(R.string.liquid_height_title, 1),
        MEASUREMENT_TOTAL_CAPACITY(R.string.total_capacity_title, 0),
        MEASUREMENT_VOLUMETRIC_WATER_CONTENT(R.string.volumetric_water_title, 1),
        MEASUREMENT_LEAF_WETNESS(R.string.leaf_wetness_title, 0),
        MEASUREMENT_SOLAR_RADIATION(R.string.solar_radiation_title, 0),
        MEASUREMENT_VOLTAGE(R.string.voltage_title, 2),
        MEASUREMENT_CURRENT(R.string.current_title, 2),
        MEASUREMENT_SIGNAL_STRENGTH(R.string.signal_strength_title, 0),
        MEASUREMENT_ANGLE(R.string.angle_title, 1),
        MEASUREMENT_INCHES(R.string.inches_title, 1),
        MEASUREMENT_PHYRNGMIN_IZL(R.string.physical_range_min_title, 1),
        MEASUREMENT_FLOW_RATE(R.string.flow_rate_title, 1),
        MEASUREMENT_FLOW_TOTAL_RATE(R.string.flow_total_title, 0),
        MEASUREMENT_CURRENT_RAIN(R.string.current_rain_title, 2),
        MEASUREMENT_12HR_RAIN(R.string.rain_12hr_title, 2),
        MEASUREMENT_DAY_RAIN(R.string.rain_24hr_title, 2),
        MEASUREMENT_WEEK_RAIN(R.string.rain_week_title, 2),
        MEASUREMENT_YTD_RAIN(R.string.rain_ytd_title, 2),
        MEASUREMENT_CURRENT_ET(R.string.current_et_title, 2),
        MEASUREMENT_DAY_ET(R.string.day_et_title, 2),
        MEASUREMENT_PREV_DAY_ET(R.string.previous_day_et_abbr, 2),
        MEASUREMENT_YTD_ET(R.string.ytd_et_title, 2),
        MEASUREMENT_1HR_FLUSHES(R.string.flushes_1hr_title, 0),
        MEASUREMENT_12HR_FLUSHES(R.string.flushes_12hr_title, 0),
        MEASUREMENT_24HR_FLUSHES(R.string.flushes_24hr_title, 0),
        MEASUREMENT_YTD_FLUSHES(R.string.flushes_ytd_title, 0);

        private final int labelRes;
        private final int significantDigits;

        measurementType(int labelRes, int significantDigits) {
            this.labelRes = labelRes;
            this.significantDigits = significantDigits;
        }

        public int getSignificantDigits() {
            return significantDigits;
        }

        public String toString(Context context) {
            return labelRes == 0 ? "" : label(context, labelRes);
        }
    }

    /** Metric units; see englishUnitType. */
    public enum metricUnitType {
        METRIC_UNIT_NONE(0, 0, true, Dimension.NONE, 1.0),
        METRIC_UNIT_METER(R.string.meter_abbreviation, R.string.meters_title, true, Dimension.LENGTH, 1.0),
        METRIC_UNIT_CENTIMETER(R.string.centimeter_abbreviation, R.string.centimeters_title, true, Dimension.LENGTH, 0.01),
        METRIC_UNIT_MILLIMETER(R.string.millimeter_abbreviation, R.string.millimeters_title, true, Dimension.LENGTH, 0.001),
        METRIC_UNIT_BAR(R.string.bar_abbreviation, R.string.bar_title, true, Dimension.PRESSURE, 100000.0),
        METRIC_UNIT_KPA(R.string.kpa_abbreviation, R.string.kilopascals_title, true, Dimension.PRESSURE, 1000.0),
        METRIC_MILLI_BAR(R.string.millibar_abbreviation, R.string.millibars_title, true, Dimension.PRESSURE, 100.0),
        METRIC_UNIT_CENTIBAR(R.string.centibar_abbreviation, R.string.centibars_title, true, Dimension.PRESSURE, 1000.0),
        METRIC_UNIT_CELSIUS(R.string.celsius_abbreviation, R.string.celsius_title, false, Dimension.TEMPERATURE, 1.0),
        METRIC_UNIT_GDD_CELSIUS(R.string.gdd_celsius_abbreviation, R.string.gdd_celsius_abbreviation, true, Dimension.DEGREE_DAYS, 1.0),
        METRIC_UNIT_LITER(R.string.liter_abbreviation, R.string.liters_title, true, Dimension.VOLUME, 0.001),
        METRIC_UNIT_CUBIC_METER(R.string.cubic_meter_abbreviation, R.string.cubic_meters_title, true, Dimension.VOLUME, 1.0),
        METRIC_UNIT_CUBIC_METERS_PER_HOUR(R.string.cubic_meters_per_hour_abbreviation, R.string.cubic_meters_per_hour_abbreviation, true, Dimension.FLOW, 1.0 / 3600.0),
        METRIC_UNIT_CUBIC_METERS_PER_MINUTE(R.string.cubic_meters_per_minute_abbreviation, R.string.cubic_meters_per_minute_abbreviation, true, Dimension.FLOW, 1.0 / 60.0),
        METRIC_UNIT_KPH(R.string.kph_abbreviation, R.string.kph_abbreviation, true, Dimension.SPEED, 1.0 / 3.6),
        METRIC_UNIT_MPS(R.string.mps_abbreviation, R.string.mps_abbreviation, true, Dimension.SPEED, 1.0),
        METRIC_UNIT_MILLIMETERS_PER_MINUTE(R.string.millimeters_per_minute_abbreviation, R.string.millimeters_per_minute_abbreviation, true, Dimension.SPEED, 0.001 / 60.0),
        METRIC_UNIT_CENTIMETERS_PER_MINUTE(R.string.centimeters_per_minute_abbreviation, R.string.centimeters_per_minute_abbreviation, true, Dimension.SPEED, 0.01 / 60.0),
        METRIC_UNIT_HECTARE(R.string.hectare_abbreviation, R.string.hectares_title, true, Dimension.AREA, 10000.0),
        METRIC_UNIT_DEGREE(R.string.degree_abbreviation, R.string.degrees_title, false, Dimension.NONE, 1.0),
        METRIC_UNIT_DPM(R.string.dpm_abbreviation, R.string.dpm_abbreviation, true, Dimension.NONE, 1.0),
        METRIC_UNIT_DSPM(R.string.dspm_abbreviation, R.string.dspm_abbreviation, true, Dimension.NONE, 1.0),
        METRIC_UNIT_PERCENT(R.string.percent_abbreviation, R.string.percent_title, false, Dimension.NONE, 1.0),
        METRIC_UNIT_VOLT(R.string.volt_abbreviation, R.string.volts_title, true, Dimension.NONE, 1.0),
        METRIC_UNIT_AMPERE(R.string.ampere_abbreviation, R.string.amps_title, true, Dimension.NONE, 1.0),
        METRIC_UNIT_MILLIAMPERE(R.string.milliampere_abbreviation, R.string.milliampere_abbreviation, true, Dimension.NONE, 1.0),
        METRIC_UNIT_HERTZ(R.string.hertz_abbreviation, R.string.hertz_abbreviation, true, Dimension.NONE, 1.0),
        METRIC_UNIT_MINUTE(R.string.minute_abbreviation, R.string.minutes_title, true, Dimension.NONE, 1.0),
        METRIC_UNIT_SECOND(R.string.second_abbreviation, R.string.second_abbreviation, true, Dimension.NONE, 1.0),
        METRIC_UNIT_WPM2(R.string.wpm2_abbreviation, R.string.wpm2_abbreviation, true, Dimension.NONE, 1.0);

        private final int suffixRes;
        private final int titleRes;
        private final boolean spaced;
        final Dimension dimension;
        /** Size of one unit in the SI unit of its quantity. */
        final double toBase;

        metricUnitType(int suffixRes, int titleRes, boolean spaced, Dimension dimension, double toBase) {
            this.suffixRes = suffixRes;
            this.titleRes = titleRes;
            this.spaced = spaced;
            this.dimension = dimension;
            this.toBase = toBase;
        }

        /** Suffix written after a value, e.g. " m", " bar", "°C"; empty for NONE. */
        public String toString(Context context) {
            if (suffixRes == 0) {
                return "";
            }
            return (spaced ? " " : "") + label(context, suffixRes);
        }

        /** Name of the unit, e.g. "Meters", "Millibars". */
        public String toTitle(Context context) {
            if (titleRes == 0) {
                return "";
            }
            return label(context, titleRes);
        }
    }

    /**
     * Modules of the app. The module dropdown offers MODULE_MONITOR_CONTROL, MODULE_VRI and
     * MODULE_SCHEDULING; the overview's module buttons also name MODULE_SCHEDULE (the scheduled
     * commands) and MODULE_TABLES. MODULE_PIVOT_MANAGEMENT is the older name of Monitor & Control.
     */
    public enum moduleType {
        MODULE_MONITOR_CONTROL(R.string.module_monitor_control_title, "Monitor & Control"),
        MODULE_VRI(R.string.module_vri_title, "VRI"),
        MODULE_SCHEDULING(R.string.scheduling_title, "Scheduling"),
        MODULE_SCHEDULE(R.string.scheduled_commands_title, "Schedule"),
        MODULE_TABLES(R.string.module_tables_title, "Tables");

        public static final moduleType MODULE_PIVOT_MANAGEMENT = MODULE_MONITOR_CONTROL;

        private final int labelRes;
        private final String value;

        moduleType(int labelRes, String value) {
            this.labelRes = labelRes;
            this.value = value;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }

        /** Fixed English name for analytics events. */
        public String toStringValue() {
            return value;
        }
    }

    /**
     * Note filter; row n of the filter list is setType(n). General notes are neither field
     * information nor service records.
     */
    public enum NotesFilterType {
        ALL_NOTES(R.string.all_notes_title),
        GENERAL_NOTES(R.string.standard_note_title),
        FIELD_INFORMATION_NOTES(R.string.field_description_title),
        SERVICE_RECORD_NOTES(R.string.service_record_title);

        private final int labelRes;

        NotesFilterType(int labelRes) {
            this.labelRes = labelRes;
        }

        public static NotesFilterType setType(int position) {
            if (position >= 0 && position < values().length) {
                return values()[position];
            }
            return ALL_NOTES;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** How far before the one-time position the alert fires; the code is the offset in degrees. */
    public enum OTOffSet {
        AT_ANGLE(0),
        FIVE_DEGREES_BEFORE(5),
        TEN_DEGREES_BEFORE(10);

        private final int degrees;

        OTOffSet(int degrees) {
            this.degrees = degrees;
        }

        public static OTOffSet setType(int degrees) {
            for (OTOffSet offset : values()) {
                if (offset.degrees == degrees) {
                    return offset;
                }
            }
            return AT_ANGLE;
        }

        public int toInt() {
            return degrees;
        }
    }

    /** Map overlay; the code is the saved preference (ordinal). */
    public enum overlayType {
        OVERLAY_NONE(R.string.none_title),
        OVERLAY_BATTERY(R.string.battery_title),
        OVERLAY_SIGNAL(R.string.signal_strength_title),
        OVERLAY_12_HR_RAIN(R.string.rain_12hr_title),
        OVERLAY_24_HR_RAIN(R.string.rain_24hr_title),
        OVERLAY_WEEK_RAIN(R.string.rain_week_title),
        OVERLAY_YTD_RAIN(R.string.rain_ytd_title);

        private final int labelRes;

        overlayType(int labelRes) {
            this.labelRes = labelRes;
        }

        public static overlayType setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return OVERLAY_NONE;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }

        /** Image drawn beside a marker's overlay text. */
        public int getImageResource(boolean isPressureAdapter) {
            switch (this) {
                case OVERLAY_BATTERY:
                    return R.drawable.map_battery;
                case OVERLAY_SIGNAL:
                    return R.drawable.map_signal;
                case OVERLAY_12_HR_RAIN:
                case OVERLAY_24_HR_RAIN:
                case OVERLAY_WEEK_RAIN:
                case OVERLAY_YTD_RAIN:
                    return R.drawable.map_rain;
                default:
                    return R.drawable.map_none;
            }
        }
    }

    /** Which panel-mismatch popup is shown: the first one, the resolve view or the review. */
    public enum PanelMismatchPopUpSelectionType {
        INITIAL_POPUP,
        RESOLVE_POPUP,
        REVIEW_POPUP;

        /** From the link text of the row: "Review" opens the review, "Resolve..." the resolve view. */
        public static PanelMismatchPopUpSelectionType assignMismatchSelectionType(Context context, String text) {
            if (text != null) {
                String value = text.trim();
                if (value.equalsIgnoreCase(context.getString(R.string.review))) {
                    return REVIEW_POPUP;
                }
                if (value.equalsIgnoreCase(context.getString(R.string.resolve_mismatch))) {
                    return RESOLVE_POPUP;
                }
            }
            return INITIAL_POPUP;
        }
    }

    /** The value a panel mismatch concerns, found from the configuration row's label. */
    public enum PanelMismatchPopupType {
        FLOW_RATE(R.string.pivot_flow_rate_title),
        FULL_RUN_TIME(R.string.pivot_full_run_time_title),
        MIN_APP_DEPTH(R.string.minimum_app_depth_title);

        private final int labelRes;

        PanelMismatchPopupType(int labelRes) {
            this.labelRes = labelRes;
        }

        public static PanelMismatchPopupType assignMismatchPopupType(Context context, String label) {
            String title = label == null ? "" : label.trim();
            if (title.startsWith(context.getString(R.string.pivot_flow_rate_title))) {
                return FLOW_RATE;
            }
            if (title.startsWith(context.getString(R.string.minimum_app_depth_title))
                    || title.startsWith(context.getString(R.string.linear_minimum_app_depth_title))) {
                return MIN_APP_DEPTH;
            }
            return FULL_RUN_TIME;
        }

        /** Title of the popup. */
        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    public enum PanelMismatchType {
        RESOLVE, DISMISS
    }

    /** Pivot type of an Icon Link panel configuration. */
    public enum PanelPivotType {
        STANDARD_PIVOT, TOWABLE_PIVOT;

        public static PanelPivotType setType(int code) {
            return code == 1 ? TOWABLE_PIVOT : STANDARD_PIVOT;
        }

        public int toInt() {
            return ordinal();
        }
    }

    /**
     * Pending commands of the device screens. The plain toString() (the constant name) is used as
     * a key in command lists and analytics, so it is not overridden.
     */
    public enum pendingCommandType {
        PC_START_NOW,
        PC_STOP_NOW,
        PC_DIRECTION_CHANGE,
        PC_DIRECTION_FORWARD,
        PC_DIRECTION_REVERSE,
        PC_SYSTEM_MODE_AUTOMATIC,
        PC_SYSTEM_MODE_MANUAL,
        PC_PUMP_WET,
        PC_PUMP_DRY,
        PC_SPEED_PANEL,
        PC_SPEED_TABLE,
        PC_FLAT_RATE,
        PC_FLAT_RATE_FWD,
        PC_FLAT_RATE_REV,
        PC_FLAT_RATE_DIRECTION,
        PC_FLAT_SPEED,
        PC_FLAT_SPEED_FWD,
        PC_FLAT_SPEED_REV,
        PC_FLAT_SPEED_LINEAR,
        PC_SET_POINT_SPEED,
        PC_SET_POINT_PRESSURE,
        PC_CRUISE_CONTROL_ON,
        PC_CRUISE_CONTROL_OFF,
        PC_CRUISE_CONTROL_HOURS,
        PC_ENDGUN_ON,
        PC_ENDGUN_OFF,
        PC_ENDGUN_TABLE,
        PC_ENDGUN_2_ON,
        PC_ENDGUN_2_OFF,
        PC_ENDGUN_2_TABLE,
        PC_ENDGUN_3_ON,
        PC_ENDGUN_3_OFF,
        PC_ENDGUN_3_TABLE,
        PC_ENDGUN_4_ON,
        PC_ENDGUN_4_OFF,
        PC_ENDGUN_4_TABLE,
        PC_AUX_RELAY_1_TABLE,
        PC_AUX_RELAY_1_TABLE_ON,
        PC_AUX_RELAY_1_TABLE_OFF,
        PC_AUX_RELAY_2_TABLE,
        PC_AUX_RELAY_2_TABLE_ON,
        PC_AUX_RELAY_2_TABLE_OFF,
        PC_FORWARD_AUX_ON,
        PC_FORWARD_AUX_OFF,
        PC_REVERSE_AUX_ON,
        PC_REVERSE_AUX_OFF,
        PC_RELAY_ON,
        PC_RELAY_OFF,
        PC_LINKED_RELAY_MANUAL,
        PC_LINKED_RELAY_AUTO_OFF,
        PC_LINKED_RELAY_FULL_AUTO,
        PC_STOP_IN_SLOT_ON,
        PC_STOP_IN_SLOT_OFF,
        PC_STOP_IN_SLOT_ANGLE,
        PC_STOP_IN_SLOT_FREQUENCY_ONCE,
        PC_STOP_IN_SLOT_FREQUENCY_ALWAYS,
        PC_SIS_DIRECTION,
        PC_DUAL_SIS_ON,
        PC_DUAL_SIS_OFF,
        PC_DUAL_SIS_ANGLE,
        PC_DUAL_SIS_ANGLE_2,
        PC_STOP_AT_DIR_OFF,
        PC_STOP_AT_DIR_ONCE,
        PC_STOP_AT_DIR_ALWAYS,
        PC_AUTO_REVERSE,
        PC_AUTO_REVERSE_FREQUENCY_ONCE,
        PC_AUTO_REVERSE_FREQUENCY_ALWAYS,
        PC_FORWARD_ANGLE,
        PC_REVERSE_ANGLE,
        PC_ARAS_ON,
        PC_ARAS_OFF,
        PC_ARAS_REVERSE,
        PC_ARAS_STOP,
        PC_ARAS_DELAY,
        PC_FORWARD_ARAS_REVERSE,
        PC_FORWARD_ARAS_STOP,
        PC_FORWARD_ARAS_BY_SWITCH,
        PC_FORWARD_ARAS_BY_ANGLE,
        PC_FORWARD_ARAS_ANGLE,
        PC_REVERSE_ARAS_REVERSE,
        PC_REVERSE_ARAS_STOP,
        PC_REVERSE_ARAS_BY_SWITCH,
        PC_REVERSE_ARAS_BY_ANGLE,
        PC_REVERSE_ARAS_ANGLE,
        PC_AUTO_RESTART_ON,
        PC_AUTO_RESTART_OFF,
        PC_AUTO_RESTART_BY_PRESSURE,
        PC_AUTO_RESTART_BY_POWER,
        PC_AUTO_RESTART_BY_BOTH,
        PC_AUTO_RESTART_WFP_ON,
        PC_AUTO_RESTART_WFP_OFF,
        PC_WAIT_FOR_PRESSURE_ON,
        PC_WAIT_FOR_PRESSURE_OFF,
        PC_OT_POSITION,
        PC_OT_POSITION_OFF,
        PC_VFD_TABLE,
        PC_VFD_FREQUENCY,
        PC_VFD_FLOW_RATE,
        PC_VRI_IS_SEND,
        PC_VRI_IS_SEND_THEN_ENABLE,
        PC_VRI_IS_ENABLE,
        PC_VRI_IS_DISABLE,
        PC_VRI_IS_DELETE;

        /** Readable English name for analytics, e.g. "Auto Restart By Pressure". */
        public String toStringValue() {
            String[] words = name().substring(3).split("_");
            StringBuilder text = new StringBuilder();
            for (String word : words) {
                if (word.length() == 0) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append(' ');
                }
                if (word.equals("SIS") || word.equals("ARAS") || word.equals("VFD") || word.equals("VRI")
                        || word.equals("IS") || word.equals("OT") || word.equals("WFP") || word.equals("AUX")) {
                    text.append(word);
                } else {
                    text.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.US));
                }
            }
            return text.toString();
        }
    }

    /** What a linked pivot's auxiliary relay 1 does when the pump controller runs it. */
    public enum PivotAux1SettingTypes {
        AUX_NONE(0, R.string.none_title),
        AUX_ENDGUN(1, R.string.endgun_title),
        AUX_CHEMIGATION(2, R.string.chemigation_title),
        AUX_FERTIGATION(3, R.string.fertigation_title),
        AUX_OTHER(4, R.string.other_title);

        private final int code;
        private final int labelRes;

        PivotAux1SettingTypes(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public static ArrayList<PivotAux1SettingTypes> getPivotAux1SettingTypesList() {
            ArrayList<PivotAux1SettingTypes> list = new ArrayList<PivotAux1SettingTypes>();
            for (PivotAux1SettingTypes type : values()) {
                list.add(type);
            }
            return list;
        }

        /** Label of a stored setting code; unknown codes read as none. */
        public static String getStringLabel(Context context, int code) {
            for (PivotAux1SettingTypes type : values()) {
                if (type.code == code) {
                    return type.toString(context);
                }
            }
            return AUX_NONE.toString(context);
        }

        public int toInt() {
            return code;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** What a linked pivot's auxiliary relay 2 does when the pump controller runs it. */
    public enum PivotAux2SettingTypes {
        AUX_NONE(0, R.string.none_title),
        AUX_ENDGUN(1, R.string.endgun_2_title),
        AUX_CHEMIGATION(2, R.string.chemigation_title),
        AUX_FERTIGATION(3, R.string.fertigation_title),
        AUX_OTHER(4, R.string.other_title);

        private final int code;
        private final int labelRes;

        PivotAux2SettingTypes(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public static ArrayList<PivotAux2SettingTypes> getPivotAux2SettingTypesList() {
            ArrayList<PivotAux2SettingTypes> list = new ArrayList<PivotAux2SettingTypes>();
            for (PivotAux2SettingTypes type : values()) {
                list.add(type);
            }
            return list;
        }

        /** Label of a stored setting code; unknown codes read as none. */
        public static String getStringLabel(Context context, int code) {
            for (PivotAux2SettingTypes type : values()) {
                if (type.code == code) {
                    return type.toString(context);
                }
            }
            return AUX_NONE.toString(context);
        }

        public int toInt() {
            return code;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** What the pivot drawing of the table editor marks. */
    public enum pivotIndicatorSelectionType {
        PIVOT_INDICATOR_SELECTION_TYPE_NONE(R.string.none_title),
        PIVOT_INDICATOR_SELECTION_TYPE_ANGLE(R.string.angle_title),
        PIVOT_INDICATOR_SELECTION_TYPE_RATE(R.string.rate_title);

        private final int labelRes;

        pivotIndicatorSelectionType(int labelRes) {
            this.labelRes = labelRes;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Which length a configuration row edits: the pivot's or the linear's. */
    public enum pivotLengthEnum {
        PIVOT_LENGTH,
        LINEAR_LENGTH;

        public static pivotLengthEnum setType(Context context, String label) {
            if (label != null && label.trim().startsWith(context.getString(R.string.linear_length_title))) {
                return LINEAR_LENGTH;
            }
            return PIVOT_LENGTH;
        }
    }

    /** Drawing state of a pivot. */
    public enum pivotStatus {
        OFF, ON, IDLE, FWD, REV
    }

    /** Kinds of tables a pivot panel holds. toString() (the constant name) is used as a key. */
    public enum pivotTableType {
        PIVOT_TABLE_SPEED,
        PIVOT_TABLE_ENDGUN,
        PIVOT_TABLE_ENDGUN_2,
        PIVOT_TABLE_ENDGUN_3,
        PIVOT_TABLE_ENDGUN_4,
        PIVOT_TABLE_AUXILIARY,
        PIVOT_TABLE_AUX_RELAY_1,
        PIVOT_TABLE_AUX_RELAY_2,
        PIVOT_TABLE_VFD,
        PIVOT_TABLE_ZONE_VRI,
        PIVOT_TABLE_PROGRAMS,
        PIVOT_TABLE_FIELDINFO,
        PIVOT_TABLE_RATE,
        PIVOT_TABLE_BASE_RATE,
        PIVOT_TABLE_SPEED_RATE;

        /** Title of the table list of this kind. */
        public String toString(Context context, unitTypeNumber unitType) {
            switch (this) {
                case PIVOT_TABLE_SPEED:
                case PIVOT_TABLE_SPEED_RATE:
                    return label(context, R.string.speed_tables_title);
                case PIVOT_TABLE_ENDGUN:
                    return label(context, R.string.endgun_tables_title);
                case PIVOT_TABLE_ENDGUN_2:
                    return label(context, R.string.endgun_2_tables_title);
                case PIVOT_TABLE_ENDGUN_3:
                    return label(context, R.string.endgun_3_table_title);
                case PIVOT_TABLE_ENDGUN_4:
                    return label(context, R.string.endgun_4_tables_title);
                case PIVOT_TABLE_AUXILIARY:
                    return label(context, R.string.auxiliary_tables_title);
                case PIVOT_TABLE_AUX_RELAY_1:
                    return label(context, R.string.aux_1_relay_abbreviation);
                case PIVOT_TABLE_AUX_RELAY_2:
                    return label(context, R.string.aux_2_relay_abbreviation);
                case PIVOT_TABLE_VFD:
                    return label(context, R.string.vfd_tables_title);
                case PIVOT_TABLE_ZONE_VRI:
                    return label(context, R.string.vri_tables_title);
                case PIVOT_TABLE_PROGRAMS:
                    return label(context, R.string.programs_title);
                case PIVOT_TABLE_FIELDINFO:
                    return label(context, R.string.field_description_title);
                case PIVOT_TABLE_BASE_RATE:
                    return label(context, R.string.edit_base_rate_title);
                default:
                    return label(context, R.string.application_rates_title);
            }
        }
    }

    /** Pivot make configured on a Field Commander; row n of the list is setType(n). */
    public enum pivotTypeNumber {
        VALLEY_PIVOT(R.string.valley_title),
        TL_PIVOT(R.string.tl_title);

        private final int labelRes;

        pivotTypeNumber(int labelRes) {
            this.labelRes = labelRes;
        }

        public static pivotTypeNumber setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return VALLEY_PIVOT;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Power of a unit: codes 0 off, 1 on, 2 idle (powered but not running). */
    public enum powerStatus {
        POWER_OFF(R.string.power_off_title),
        POWER_ON(R.string.power_on_title),
        POWER_IDLE(R.string.idle_title);

        private final int labelRes;

        powerStatus(int labelRes) {
            this.labelRes = labelRes;
        }

        /** Accepts the codes as text and the words "on", "off" and "idle" in any case. */
        public static powerStatus setStatus(String text) {
            if (text == null) {
                return POWER_OFF;
            }
            String value = text.trim().toLowerCase(Locale.US);
            try {
                int code = Integer.parseInt(value);
                if (code >= 0 && code < values().length) {
                    return values()[code];
                }
                return POWER_OFF;
            } catch (NumberFormatException ignored) {
                // words below
            }
            if (value.equals("on") || value.equals("true") || value.equals("running")) {
                return POWER_ON;
            } else if (value.equals("idle")) {
                return POWER_IDLE;
            }
            return POWER_OFF;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Pressure inputs of a Tracker SP. */
    public enum PressureType {
        PRESSURE_MV, PRESSURE_MA, PRESSURE_SWITCH, PRESSURE_END_TPMS
    }

    /** End gun setting of a program step; the code is the step's end gun value. */
    public enum ProgramEndGunTypes {
        ENDGUN_OFF(0, R.string.off),
        ENDGUN_ON(1, R.string.on),
        ENDGUN_TABLE(2, R.string.endgun_tables_title);

        private final int code;
        private final int labelRes;

        ProgramEndGunTypes(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public static String getStringLabel(Context context, int code) {
            for (ProgramEndGunTypes type : values()) {
                if (type.code == code) {
                    return label(context, type.labelRes);
                }
            }
            return label(context, ENDGUN_OFF.labelRes);
        }

        public int toInt() {
            return code;
        }
    }

    /**
     * Condition of a program step; the code is the step's "conditional". Codes 1 and 3 continue
     * forward, 2 and 4 reverse.
     */
    public enum ProgramsConditionTypes {
        CONDITION_NONE(0, R.string.none_title),
        CONDITION_FORWARD_UNTIL_ANGLE(1, R.string.forward_until_angle_title),
        CONDITION_REVERSE_UNTIL_ANGLE(2, R.string.reverse_until_angle_title),
        CONDITION_FORWARD_UNTIL_DIRECTION_CHANGE(3, R.string.forward_until_direction_change_title),
        CONDITION_REVERSE_UNTIL_DIRECTION_CHANGE(4, R.string.reverse_until_direction_change_title);

        private final int code;
        private final int labelRes;

        ProgramsConditionTypes(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public static String getStringLabel(Context context, int code) {
            for (ProgramsConditionTypes type : values()) {
                if (type.code == code) {
                    return label(context, type.labelRes);
                }
            }
            return label(context, CONDITION_NONE.labelRes);
        }

        public int toInt() {
            return code;
        }
    }

    /** Speed setting of a program step; the code is the step's speed value. */
    public enum ProgramSpeedTypes {
        SPEED_PANEL(0, R.string.panel_speed_title),
        SPEED_FLAT_RATE(1, R.string.flat_rate_title),
        SPEED_TABLE(2, R.string.speed_tables_title);

        private final int code;
        private final int labelRes;

        ProgramSpeedTypes(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public static String getStringLabel(Context context, int code) {
            for (ProgramSpeedTypes type : values()) {
                if (type.code == code) {
                    return label(context, type.labelRes);
                }
            }
            return label(context, SPEED_PANEL.labelRes);
        }

        public int toInt() {
            return code;
        }
    }

    public enum programStartStepsAPICallType {
        SAVE_ONLY, SAVE_SEND, SAVE_SEND_START, OTHER_CALL
    }

    public enum programStartStepsScreenType {
        ADD_EDIT_PROGRAM_PAGE, ENABLE_PROGRAM_PAGE
    }

    public enum programSubScreenOptionsType {
        CONDITION_TYPE_PAGE, SPEED_OPTIONS_PAGE, ENDGUN_1_OPTIONS_PAGE, ENDGUN_2_OPTIONS_PAGE, FREQUENCY_OPTIONS_PAGE
    }

    /** Pressure state of a Valley pump controller. */
    public enum pumpPressureStatus {
        PUMP_PRESSURE_NOT_CONFIG,
        PUMP_PRESSURE_OFF,
        PUMP_PRESSURE_NOMINAL,
        PUMP_PRESSURE_LOW,
        PUMP_PRESSURE_HIGH,
        PUMP_PRESSURE_FAULT
    }

    /** System mode of a Valley pump controller, read from the reading's text. */
    public enum pumpSystemMode {
        PUMP_MODE_OFF(R.string.off),
        PUMP_MODE_AUTOMATIC(R.string.automatic_title),
        PUMP_MODE_MANUAL(R.string.manual_title),
        PUMP_MODE_MANUAL_LOCAL(R.string.manual_local_title);

        private final int labelRes;

        pumpSystemMode(int labelRes) {
            this.labelRes = labelRes;
        }

        /** "Auto"/"Automatic", "Manual", "Manual Local"/"Local"; anything else reads as off. */
        public static pumpSystemMode assignPumpSystemMode(String text) {
            String value = letters(text);
            if (value.startsWith("auto")) {
                return PUMP_MODE_AUTOMATIC;
            } else if (value.contains("local")) {
                return PUMP_MODE_MANUAL_LOCAL;
            } else if (value.startsWith("manual") || value.equals("hand")) {
                return PUMP_MODE_MANUAL;
            }
            return PUMP_MODE_OFF;
        }

        /** Mode code sent with the system mode command: 0 off, 1 automatic, 2 manual, 3 manual local. */
        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** System state of a Valley pump controller, read from the reading's text. */
    public enum pumpSystemStatus {
        PUMP_OFF, PUMP_ON, PUMP_FILL, PUMP_ESTOP;

        /** "On"/"Running", "Fill"/"Filling", "E-Stop"/"Emergency Stop"; anything else reads as off. */
        public static pumpSystemStatus assignPumpSystemStatus(String text) {
            String value = letters(text);
            if (value.equals("on") || value.startsWith("run")) {
                return PUMP_ON;
            } else if (value.startsWith("fill")) {
                return PUMP_FILL;
            } else if (value.equals("estop") || value.contains("emergency")) {
                return PUMP_ESTOP;
            }
            return PUMP_OFF;
        }
    }

    /** Lower-case letters of the text (spaces, dashes and digits removed). */
    private static String letters(String text) {
        if (text == null) {
            return "";
        }
        return text.toLowerCase(Locale.US).replaceAll("[^a-z]", "");
    }

    /** Mode of relays 3 and 4 of a Crop Link; row n of the list is setType(n). */
    public enum relay3Relay4FilterOptions {
        NORMAL(R.string.normal_title),
        MOMEMNTARY(R.string.momentary_relay_title),
        DISABLED(R.string.disabled);

        private final int labelRes;

        relay3Relay4FilterOptions(int labelRes) {
            this.labelRes = labelRes;
        }

        public static ArrayList<relay3Relay4FilterOptions> getRelay3Relay4FilterOptionsDisplayArray() {
            ArrayList<relay3Relay4FilterOptions> options = new ArrayList<relay3Relay4FilterOptions>();
            for (relay3Relay4FilterOptions option : values()) {
                options.add(option);
            }
            return options;
        }

        public static relay3Relay4FilterOptions setType(int position) {
            if (position >= 0 && position < values().length) {
                return values()[position];
            }
            return DISABLED;
        }

        public int toInt() {
            return ordinal();
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Command mode of a linked (remote) relay: codes 0 manual, 1 auto off, 3 full auto. */
    public enum relayCommandType {
        RELAY_COMMAND_MANUAL(0, R.string.manual_title),
        RELAY_COMMAND_AUTO_OFF(1, R.string.auto_off_title),
        RELAY_COMMAND_FULL_AUTO(3, R.string.full_auto_title);

        private final int code;
        private final int labelRes;

        relayCommandType(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public static relayCommandType assignRelayCommandType(int code) {
            for (relayCommandType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return RELAY_COMMAND_MANUAL;
        }

        public int toInt() {
            return code;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /**
     * What a relay drives. assignRelayControlType(int) reads the Field Commander relay 2
     * selection (0 end gun 2, 1 pump, 2 other); the unit-type form and toInt() use the auxiliary
     * option codes of Icon Link / Commander VP panels (0 none, 1 end gun, 2 chemigation,
     * 3 fertigation, 4 other, 5 discrete output).
     */
    public enum relayControlType {
        RELAY_CONTROL_NONE(0, R.string.none_title),
        RELAY_CONTROL_ENDGUN(1, R.string.endgun_title),
        RELAY_CONTROL_CHEMIGATION(2, R.string.chemigation_title),
        RELAY_CONTROL_FERTIGATION(3, R.string.fertigation_title),
        RELAY_CONTROL_OTHER(4, R.string.other_title),
        RELAY_CONTROL_DISCRETE_OUTPUT(5, R.string.discrete_output_title),
        RELAY_CONTROL_ENDGUN_2(6, R.string.endgun_2_title),
        RELAY_CONTROL_PUMP(7, R.string.pump_title);

        private final int auxCode;
        private final int labelRes;

        relayControlType(int auxCode, int labelRes) {
            this.auxCode = auxCode;
            this.labelRes = labelRes;
        }

        /** Field Commander relay 2 selection (also the row of its options list). */
        public static relayControlType assignRelayControlType(int selection) {
            switch (selection) {
                case 0:
                    return RELAY_CONTROL_ENDGUN_2;
                case 1:
                    return RELAY_CONTROL_PUMP;
                case 2:
                    return RELAY_CONTROL_OTHER;
                default:
                    return RELAY_CONTROL_NONE;
            }
        }

        /** Auxiliary option code of the given panel type (also the row of its options list). */
        public static relayControlType assignRelayControlType(int code, unitTypeNumber unitType) {
            if (unitType == unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
                return assignRelayControlType(code);
            }
            for (relayControlType type : values()) {
                if (type.auxCode == code && type.auxCode <= RELAY_CONTROL_DISCRETE_OUTPUT.auxCode) {
                    return type;
                }
            }
            return RELAY_CONTROL_NONE;
        }

        public int toInt() {
            return auxCode;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Kinds of requests a unit makes; kept in the unit's request lists. */
    public enum requestType {
        NONE,
        DATA_REQUEST,
        FAST_READING_REQUEST,
        LONG_READING_REQUEST,
        MAIN_CONFIG_REQUEST,
        FIVE_CMDS_REQUEST,
        TIMED_CMDS_REQUEST,
        NOTES_REQUEST,
        SPEED_TABLE_REQUEST,
        CURRENT_SPEED_TABLE_REQUEST,
        ENDGUN_TABLE_REQUEST,
        CURRENT_ENDGUN_TABLE_REQUEST,
        ENDGUN_2_TABLE_REQUEST,
        CURRENT_ENDGUN_2_TABLE_REQUEST,
        FIELD_INFO_SAVE_REQUEST,
        GET_MD_DEVICE_DETAILS_REQUEST,
        NEW_API_LAST_READING_REQUEST,
        NEW_API_MAIN_CONFIG_REQUEST,
        NEW_API_SPEED_TABLE_REQUEST,
        NEW_API_ENDGUN_TABLE_REQUEST,
        NEW_API_AUX_TABLE_REQUEST,
        NEW_API_VFD_TABLE_REQUEST,
        NEW_API_PROGRAM_REQUEST,
        NEW_API_DELETE_PROGRAM_REQUEST,
        NEW_API_SEND_START_PROGRAM_REQUEST,
        NEW_API_GRAPH_DATA_REQUEST,
        NEW_API_GRAIN_BIN_DATA_REQUEST,
        NEW_API_WATER_ALLOTMENT_DATA_REQUEST,
        NEW_API_WATER_REPORT_DATA_REQUEST,
        NEW_API_PLC_INFO_REQUEST,
        NEW_API_SEND_DEVICE_CARD_CONFIG_REQUEST,
        SEND_NEW_API_COMMAND_REQUEST,
        SEND_NEW_API_READING_REQUEST,
        SEND_NEW_API_MODIFIED_TIMED_COMMAND_REQUEST,
        SEND_NEW_API_GRAPH_DEFAULTS_REQUEST,
        SEND_NEW_API_GROUP_NAME_REQUEST,
        SEND_NEW_API_DELETE_NOTE_REQUEST
    }

    /** Which run time a configuration row edits; travels with intents (attachTo/detachFrom). */
    public enum revolutionTime {
        FULL_RUN_TIME(R.string.full_run_time_title),
        LINEAR_FULL_RUN_TIME(R.string.linear_full_run_time_title);

        private static final String EXTRA_NAME = "revolutionTime";
        private final int labelRes;

        revolutionTime(int labelRes) {
            this.labelRes = labelRes;
        }

        /** From the row's label: the linear run-time title gives LINEAR_FULL_RUN_TIME. */
        public static revolutionTime setType(Context context, String label) {
            if (label != null && label.trim().startsWith(context.getString(R.string.linear_full_run_time_title))) {
                return LINEAR_FULL_RUN_TIME;
            }
            return FULL_RUN_TIME;
        }

        public void attachTo(Intent intent) {
            intent.putExtra(EXTRA_NAME, this);
        }

        /** The value attached to the intent, or FULL_RUN_TIME when there is none. */
        public static revolutionTime detachFrom(Intent intent) {
            if (intent != null) {
                Serializable value = intent.getSerializableExtra(EXTRA_NAME);
                if (value instanceof revolutionTime) {
                    return (revolutionTime) value;
                }
            }
            return FULL_RUN_TIME;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Action chosen on the admin device list: 0 swap, 1 over-the-air update. */
    public enum selectedOption {
        SELECTED_OPTION_SWAP,
        SELECTED_OPTION_OTAP_UPDATE;

        public static selectedOption setType(int code) {
            return code == 1 ? SELECTED_OPTION_OTAP_UPDATE : SELECTED_OPTION_SWAP;
        }

        public int toInt() {
            return ordinal();
        }
    }

    /** Values synchronised to the panel; toString(Context) is the code sent ("FRT", "MAD"). */
    public enum SelectedPanelSync {
        FRT, MAD;

        public String toString(Context context) {
            return name();
        }
    }

    /** Kind of input a configuration sub-options screen edits (exactly these five). */
    public enum SelectedSensorType {
        ANALOG, RELAY, SOILPROBE, ANALOG_SOIL_TYPE, ANALOG_FULL_REFILL_GAUGE
    }

    /** Value the Icon Link edits from the water application: codes 1 flow rate, 2 depth. */
    public enum selectValue {
        FLOW_RATE(1, R.string.flow_rate_title),
        MIN_APP_DEPTH(2, R.string.minimum_app_depth_title);

        private final int code;
        private final int labelRes;

        selectValue(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public static selectValue selectValueToEdit(int code) {
            return code == 2 ? MIN_APP_DEPTH : FLOW_RATE;
        }

        public int toInt() {
            return code;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Service level of a unit, read from the service level text. */
    public enum serviceType {
        BASIC(R.string.basic_title),
        ENHANCED(R.string.enhanced_title),
        PRO(R.string.pro_title),
        LITE(R.string.lite_title);

        private final int labelRes;

        serviceType(int labelRes) {
            this.labelRes = labelRes;
        }

        /** Case-insensitive "Basic", "Enhanced", "Pro" or "Lite"; anything else is BASIC. */
        public static serviceType setType(String serviceLevelText) {
            String value = letters(serviceLevelText);
            if (value.startsWith("enhanced")) {
                return ENHANCED;
            } else if (value.startsWith("pro")) {
                return PRO;
            } else if (value.startsWith("lite")) {
                return LITE;
            }
            return BASIC;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    public enum SnackBarType {
        SUCCESS, FAIL, PROGRESS
    }

    /** Values of a soil probe. */
    public enum soilProbeMeasurementType {
        SOIL_PROBE_MEASUREMENT_VWC(R.string.volumetric_water_title, R.string.vwc_abbr_title),
        SOIL_PROBE_MEASUREMENT_IAW(R.string.iaw_abbr_title, R.string.iaw_abbr_title),
        SOIL_PROBE_MEASUREMENT_SWT(R.string.soil_water_tension_title, R.string.swt_abbreviation),
        SOIL_PROBE_MEASUREMENT_TEMP(R.string.temperature_title, R.string.temp_abbreviation),
        SOIL_PROBE_MEASUREMENT_VIC(R.string.salinity_title, R.string.vic_abbreviation),
        SOIL_PROBE_MEASUREMENT_SEC(R.string.soil_conductivity_title, R.string.sec_abbreviation),
        SOIL_PROBE_MEASUREMENT_DP(R.string.dielectric_permittivity_title, R.string.dp_abbreviation);

        private final int labelRes;
        private final int abbrRes;

        soilProbeMeasurementType(int labelRes, int abbrRes) {
            this.labelRes = labelRes;
            this.abbrRes = abbrRes;
        }

        public String getAbbr(Context context) {
            return label(context, abbrRes);
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /**
     * Soil probe models. The ordinal is the probe type code of the devices ("sm type"): keep the
     * order.
     */
    public enum soilProbeType {
        SOIL_PROBE_NONE,
        SOIL_PROBE_ACCLIMA,
        SOIL_PROBE_AQUACHECK,
        SOIL_PROBE_SENTEK,
        SOIL_PROBE_DECAGON_5TE,
        SOIL_PROBE_DECAGON_MPS2,
        SOIL_PROBE_DECAGON_5TM,
        SOIL_PROBE_HYDRASCOUT,
        SOIL_PROBE_CS65X,
        SOIL_PROBE_DECAGON_GS3,
        SOIL_PROBE_SENTEK_TRISCAN,
        SOIL_PROBE_SENTEK_7SENSOR,
        SOIL_PROBE_SENTEK_DD,
        SOIL_PROBE_ACCLIMA_TDR_315L,
        SOIL_PROBE_GREENSHIELD,
        SOIL_PROBE_ENVIROPRO,
        SOIL_PROBE_WIZEONE,
        SOIL_PROBE_GENERIC_SDI12,
        SOIL_PROBE_TEROS_12,
        SOIL_PROBE_WATERMARK_200SS,
        SOIL_PROBE_WATERMARK_200SSVA;

        public static soilProbeType setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return SOIL_PROBE_NONE;
        }

        public static int toInt(soilProbeType type) {
            return type == null ? 0 : type.ordinal();
        }
    }

    /** Option of a soil probe a sub-options screen edits. */
    public enum soilProbOptionType {
        NONE, SOIL_TYPE, PROBE_CALIBRATION, FULL_REFILL_GAUGE
    }

    /**
     * Soil type of a soil probe; the code (ordinal) is the value the devices store. Generic 2
     * (AquaCheck probes) and clay (other probes) share a code.
     */
    public enum soilType {
        SOIL_TYPE_GENERIC,
        SOIL_TYPE_GENERIC2_CLAY,
        SOIL_TYPE_FINE_SAND,
        SOIL_TYPE_COARSE_SAND,
        SOIL_TYPE_LOAMY_SAND,
        SOIL_TYPE_LOAM,
        SOIL_TYPE_SANDY_LOAM_COARSE_SAND,
        SOIL_TYPE_SANDY_LOAM_FINE_SAND,
        SOIL_TYPE_SANDY_CLAY_LOAM,
        SOIL_TYPE_SILTY_CLAY_LOAM;

        public static soilType setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return SOIL_TYPE_GENERIC;
        }

        /** Code of a soil type from its label (the rows of the soil type options). */
        public static int getSoilType(Context context, String label) {
            if (label == null) {
                return SOIL_TYPE_GENERIC.ordinal();
            }
            String value = label.trim();
            if (value.equals(context.getString(R.string.generic2_title)) || value.equals(context.getString(R.string.clay_title))) {
                return SOIL_TYPE_GENERIC2_CLAY.ordinal();
            } else if (value.equals(context.getString(R.string.fine_sand_title))) {
                return SOIL_TYPE_FINE_SAND.ordinal();
            } else if (value.equals(context.getString(R.string.coarse_sand_title))) {
                return SOIL_TYPE_COARSE_SAND.ordinal();
            } else if (value.equals(context.getString(R.string.loamy_sand_title))) {
                return SOIL_TYPE_LOAMY_SAND.ordinal();
            } else if (value.equals(context.getString(R.string.loam_title))) {
                return SOIL_TYPE_LOAM.ordinal();
            } else if (value.equals(context.getString(R.string.sandy_laom_coarse_land_title))) {
                return SOIL_TYPE_SANDY_LOAM_COARSE_SAND.ordinal();
            } else if (value.equals(context.getString(R.string.sandy_loam_fine_sand_title))) {
                return SOIL_TYPE_SANDY_LOAM_FINE_SAND.ordinal();
            } else if (value.equals(context.getString(R.string.sandy_clay_loam_title))) {
                return SOIL_TYPE_SANDY_CLAY_LOAM.ordinal();
            } else if (value.equals(context.getString(R.string.silty_clay_loam_title))) {
                return SOIL_TYPE_SILTY_CLAY_LOAM.ordinal();
            }
            return SOIL_TYPE_GENERIC.ordinal();
        }

        public int toInt() {
            return ordinal();
        }
    }

    /** Start side of a timed start: direction, wet or dry, or both. */
    public enum startSideType {
        NONE,
        FORWARD_ONLY,
        REVERSE_ONLY,
        WET_ONLY,
        DRY_ONLY,
        FORWARD_WET,
        FORWARD_DRY,
        REVERSE_WET,
        REVERSE_DRY;

        public static startSideType setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return NONE;
        }

        public int toInt() {
            return ordinal();
        }

        /** "Forward", "Reverse Wet", ...; NONE reads "None". */
        public String toString(Context context, unitTypeNumber unitType) {
            switch (this) {
                case FORWARD_ONLY:
                    return label(context, R.string.forward);
                case REVERSE_ONLY:
                    return label(context, R.string.reverse);
                case WET_ONLY:
                    return label(context, R.string.wet_title);
                case DRY_ONLY:
                    return label(context, R.string.dry_title);
                case FORWARD_WET:
                    return label(context, R.string.forward) + " " + label(context, R.string.wet_title);
                case FORWARD_DRY:
                    return label(context, R.string.forward) + " " + label(context, R.string.dry_title);
                case REVERSE_WET:
                    return label(context, R.string.reverse) + " " + label(context, R.string.wet_title);
                case REVERSE_DRY:
                    return label(context, R.string.reverse) + " " + label(context, R.string.dry_title);
                default:
                    return label(context, R.string.none_title);
            }
        }

        /** The same, with the direction shortened ("Fwd Wet"), for the narrow command rows. */
        public String toShortString(Context context, unitTypeNumber unitType) {
            String text = toString(context, unitType);
            return text.replace(label(context, R.string.forward), label(context, R.string.forward_short_title))
                    .replace(label(context, R.string.reverse), label(context, R.string.reverse_short_title));
        }
    }

    /** US unit of a tank's volume: codes 1 gallons, 2 tons (metric units use 3 and 4). */
    public enum tankUOMEnglishUnit {
        GALLONS(1, R.string.gallons_title),
        TONS(2, R.string.tons_title);

        private final int code;
        private final int labelRes;

        tankUOMEnglishUnit(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public static tankUOMEnglishUnit assignTankUOMEnglishUnit(int code) {
            return code == 2 ? TONS : GALLONS;
        }

        public int toInt() {
            return code;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Metric unit of a tank's volume: codes 3 cubic meters, 4 liters. */
    public enum tankUOMMetricUnit {
        CUBIC_METER(3, R.string.cubic_meters_title),
        LITRE(4, R.string.liters_title);

        private final int code;
        private final int labelRes;

        tankUOMMetricUnit(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public static tankUOMMetricUnit assignTankUOMMetricUnit(int code) {
            return code == 4 ? LITRE : CUBIC_METER;
        }

        public int toInt() {
            return code;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Battery state of a tire pressure sensor (machine diagnostics). */
    public enum TireBatteryStatus {
        TIRE_BATTERY_STATUS_OK, TIRE_BATTERY_STATUS_LOW, TIRE_BATTERY_STATUS_UNAVAILABLE, TIRE_BATTERY_STATUS_UNKNOWN;

        public static TireBatteryStatus setStatus(int code) {
            if (code >= 0 && code < TIRE_BATTERY_STATUS_UNKNOWN.ordinal()) {
                return values()[code];
            }
            return TIRE_BATTERY_STATUS_UNKNOWN;
        }
    }

    /** Position of a tire on its tower (machine diagnostics). */
    public enum TireLocationStatus {
        TIRE_LOCATION_STATUS_LEFT(R.string.tire_left_title),
        TIRE_LOCATION_STATUS_RIGHT(R.string.tire_right_title),
        TIRE_LOCATION_STATUS_UNKNOWN(R.string.tire_pressure_title);

        private final int labelRes;

        TireLocationStatus(int labelRes) {
            this.labelRes = labelRes;
        }

        /** "L"/"Left"/"1" and "R"/"Right"/"2" in any case; anything else is unknown. */
        public static TireLocationStatus setStatus(String location) {
            String value = location == null ? "" : location.trim().toLowerCase(Locale.US);
            if (value.equals("l") || value.startsWith("left") || value.equals("1")) {
                return TIRE_LOCATION_STATUS_LEFT;
            } else if (value.equals("r") || value.startsWith("right") || value.equals("2")) {
                return TIRE_LOCATION_STATUS_RIGHT;
            }
            return TIRE_LOCATION_STATUS_UNKNOWN;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Pressure state of a tire (machine diagnostics). */
    public enum TirePressureStatus {
        TIRE_PRESSURE_STATUS_OK,
        TIRE_PRESSURE_STATUS_LOW,
        TIRE_PRESSURE_STATUS_FAULTED,
        TIRE_PRESSURE_STATUS_OLD,
        TIRE_PRESSURE_STATUS_OLD_AND_LOW,
        TIRE_PRESSURE_STATUS_OLD_AND_FAULTED,
        TIRE_PRESSURE_STATUS_UNKNOWN;

        public static TirePressureStatus setStatus(int code) {
            if (code >= 0 && code < TIRE_PRESSURE_STATUS_UNKNOWN.ordinal()) {
                return values()[code];
            }
            return TIRE_PRESSURE_STATUS_UNKNOWN;
        }
    }

    /** State of a tire pressure sensor (machine diagnostics). */
    public enum TireSensorStatus {
        TIRE_SENSOR_STATUS_OK,
        TIRE_SENSOR_STATUS_NOT_CONFIGURED,
        TIRE_SENSOR_STATUS_NEVER_SEEN,
        TIRE_SENSOR_STATUS_NO_RESPONSE,
        TIRE_SENSOR_STATUS_NOT_REQUESTED,
        TIRE_SENSOR_STATUS_NOT_USED,
        TIRE_SENSOR_STATUS_UNKNOWN;

        public static TireSensorStatus setStatus(int code) {
            if (code >= 0 && code < TIRE_SENSOR_STATUS_UNKNOWN.ordinal()) {
                return values()[code];
            }
            return TIRE_SENSOR_STATUS_UNKNOWN;
        }
    }

    /** Unit system setting; the ordinal (as text) is the stored "unitsys" value. */
    public enum unitSystemSettings {
        ImperialUS(R.string.imperial_us),
        METRIC(R.string.metric_title);

        private final int labelRes;

        unitSystemSettings(int labelRes) {
            this.labelRes = labelRes;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /**
     * Device types; the code (ordinal) is the "sid type" the server reports. toString() is the
     * readable type name, shown to the user and also used as a key in intents and analytics.
     */
    public enum unitTypeNumber {
        PIVOT_POINT_UNIT_TYPE("PP", "Pivot Point"),
        FIELD_COMMANDER_UNIT_TYPE("FC", "Field Commander"),
        PRECISION_LINK_UNIT_TYPE("PL", "Precision Link"),
        TRACKER_SP_UNIT_TYPE("SP", "Tracker SP"),
        COMMANDER_VP_UNIT_TYPE("CVP", "Commander VP"),
        ICON_LINK_UNIT_TYPE("IL", "Icon Link"),
        AQUA_TRAC_UNIT_TYPE("AT", "AquaTrac"),
        CROP_LINK_UNIT_TYPE("CL", "CropLink"),
        WEATHER_TRAC_UNIT_TYPE("WT", "WeatherTrac"),
        VALLEY_PUMP_CONTROLLER_UNIT_TYPE("VPC", "Valley Pump Controller"),
        PIVO_TRAC_UNIT_TYPE("PT", "PivoTrac"),
        SOLAR_UNIT_TYPE("SOL", "Solar"),
        SCHEDULING_UNIT_TYPE("SCH", "Scheduling"),
        LINEAR_UNIT_TYPE("LIN", "Linear"),
        PIVOT_3000_UNIT_TYPE("P3000", "Pivot 3000"),
        PIVOT_4_UNIT_TYPE("P4", "Pivot 4"),
        PIVOT_5_UNIT_TYPE("P5", "Pivot 5"),
        PIVOT_5_PLUS_UNIT_TYPE("P5+", "Pivot 5+"),
        PIVOT_RANGER_PLUS_UNIT_TYPE("PR+", "Pivot Ranger+"),
        TFX_T1_UNIT_TYPE("T1", "TFX T1");

        private final String shortName;
        /** Readable type name, e.g. "Commander VP"; product names read the same in every language. */
        private final String typeName;

        unitTypeNumber(String shortName, String typeName) {
            this.shortName = shortName;
            this.typeName = typeName;
        }

        /** The readable type name the rows, the status card and unit info print. */
        @Override
        public String toString() {
            return typeName;
        }

        public static unitTypeNumber setType(int code) {
            if (code >= 0 && code < values().length) {
                return values()[code];
            }
            return PIVOT_POINT_UNIT_TYPE;
        }

        public int toInt() {
            return ordinal();
        }

        /** Short type name, e.g. "CVP", "IL". */
        public String toShortenedString() {
            return shortName;
        }

        /** Panels made by Valley (their circles are called pivots). */
        boolean isValleyPanel() {
            switch (this) {
                case COMMANDER_VP_UNIT_TYPE:
                case ICON_LINK_UNIT_TYPE:
                case PIVOT_3000_UNIT_TYPE:
                case PIVOT_4_UNIT_TYPE:
                case PIVOT_5_UNIT_TYPE:
                case PIVOT_5_PLUS_UNIT_TYPE:
                case PIVOT_RANGER_PLUS_UNIT_TYPE:
                case TFX_T1_UNIT_TYPE:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Fault category of a VFD drive: 0 no additional data, 1-12 drive faults, 13 any fault from
     * 13 to 254; other codes are unknown.
     */
    public enum VFDFaultCategoryType {
        VFD_NO_ADDITIONAL_DATA(R.string.none_title),
        VFD_DRIVE_FAULT(R.string.vfd_drive_fault_title),
        VFD_OTHER_FAULT(R.string.vfd_other_fault_title),
        VFD_UNKNOWN(R.string.fault);

        private final int labelRes;

        VFDFaultCategoryType(int labelRes) {
            this.labelRes = labelRes;
        }

        public static VFDFaultCategoryType setType(int code) {
            if (code == 0) {
                return VFD_NO_ADDITIONAL_DATA;
            } else if (code >= 1 && code <= 12) {
                return VFD_DRIVE_FAULT;
            } else if (code >= 13 && code <= 254) {
                return VFD_OTHER_FAULT;
            }
            return VFD_UNKNOWN;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    /** Overview presentation (list or details). */
    public enum ViewType {
        List, Details
    }

    /** Days of the week as the bits of a timed command's day mask (Sunday = 1). */
    public enum weekdays {
        WEEKDAY_SUNDAY(1, R.string.sunday_title),
        WEEKDAY_MONDAY(2, R.string.monday_title),
        WEEKDAY_TUESDAY(4, R.string.tuesday_title),
        WEEKDAY_WEDNESDAY(8, R.string.wednesday_title),
        WEEKDAY_THURSDAY(16, R.string.thursday_title),
        WEEKDAY_FRIDAY(32, R.string.friday_title),
        WEEKDAY_SATURDAY(64, R.string.saturday_title);

        private final int bit;
        private final int labelRes;

        weekdays(int bit, int labelRes) {
            this.bit = bit;
            this.labelRes = labelRes;
        }

        public int toInt() {
            return bit;
        }

        public String toString(Context context) {
            return label(context, labelRes);
        }
    }

    // =======================================================================================
    // Background tasks (Runnables that call the server). Each part of the app adds its tasks in
    // its own section below.
    // =======================================================================================

    // ---- tasks: sign-in ----

    /**
     * Signs in: GET apiPath + loginURL + user + "&password=" + MD5 of the password. Keeps the user's
     * profile, lock state and settings from the answer, and returns what the sign-in screen reads:
     * "token", "uid", "messageCode" (always a number, "0" when there is none), "lockMessage" and
     * "message". Without an answer the map holds only messageCode "0" (a network error).
     */
    public HashMap<String, String> getTokenandLockMessges(String user, String password) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("messageCode", "0");
        org.json.JSONObject json;
        try {
            json = JSONParser.getJSONFromUrl(getString(R.string.apiPath) + getString(R.string.loginURL)
                    + java.net.URLEncoder.encode(user, "UTF-8") + "&password=" + MD5_Hash(password), this);
        } catch (java.io.UnsupportedEncodingException e) {
            return result;
        }
        if (json == null) {
            return result;
        }
        org.json.JSONObject error = json.optJSONObject(getString(R.string.kError));
        int code = error != null ? error.optInt(getString(R.string.kCode), 0) : json.optInt(getString(R.string.kMessageCode), 0);
        result.put("messageCode", String.valueOf(code));
        result.put("message", error != null ? error.optString(getString(R.string.kErrorText), "") : json.optString(getString(R.string.kmessage), ""));
        result.put(getString(R.string.kmessage), result.get("message"));
        result.put("lockMessage", json.optString(getString(R.string.kLockMessage), ""));
        reasonCode = json.optInt(getString(R.string.kReasonCode), 0);
        isLocked = json.optBoolean(getString(R.string.kIsLocked), false);
        if (json.isNull(getString(R.string.kToken))) {
            return result;
        }
        name = user;
        pass = password;
        token = json.optString(getString(R.string.kToken));
        userID = json.optString(getString(R.string.kUserId));
        result.put("token", token);
        result.put("uid", userID);
        userType = json.optString(getString(R.string.kUserType), "customer");
        fullName = json.optString(getString(R.string.kFullName), user);
        language = json.optString(getString(R.string.kLanguage), "en");
        prosperaToken = json.optString(getString(R.string.kProsperaToken), "");
        isAccountValidated = json.optString(getString(R.string.kIsAccountValidated), "1");
        isInternationalUser = json.optBoolean(getString(R.string.kIsInternationalUser), false);
        isNewLicenseVersionAvailable = json.optBoolean(getString(R.string.kIsNewLicenseVersionAvailable), false);
        isPasswordNotSecured = json.optBoolean(getString(R.string.kIsPasswordNotSecured), false);
        isAnnualPwdUpdate = json.optBoolean(getString(R.string.kIsAnnualPwdUpdate), false);
        org.json.JSONObject settings = json.optJSONObject(getString(R.string.kSettings));
        if (settings != null) {
            // The answer gives the zone in hours; the app keeps it in seconds (AppSettingsActivity).
            if (settings.has(getString(R.string.kTimezone))) {
                timeZone = String.valueOf(Math.round(settings.optDouble(getString(R.string.kTimezone)) * 3600));
            }
            observeDST = settings.optBoolean(getString(R.string.kObserveDST), observeDST);
            unitsys = settings.optString(getString(R.string.kUnitSystem), unitsys);
            landingPage = settings.optString(getString(R.string.kLandingPage), landingPage);
            mapLabel = settings.optInt(getString(R.string.kMapLabel), mapLabel);
            farmId = settings.optInt(getString(R.string.kDefaultFarmId), farmId);
            groupID = settings.optInt(getString(R.string.kDefaultGroupId), groupID);
        }
        return result;
    }

    /**
     * Asks for a password-reset link: GET apiPath + resetPasswordURL + user + "&deliveryType=" +
     * deliveryType. The map holds the answer's keys (R.string.kstatus among them); it is empty without
     * an answer.
     */
    public HashMap<String, Object> getResetResponse(String user, String deliveryType) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        try {
            org.json.JSONObject json = JSONParser.getJSONFromUrl(getString(R.string.apiPath) + getString(R.string.resetPasswordURL)
                    + java.net.URLEncoder.encode(user, "UTF-8") + "&deliveryType=" + java.net.URLEncoder.encode(deliveryType, "UTF-8"), this);
            if (json != null) {
                java.util.Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, json.opt(key));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }



    // ---- tasks: data model / refresh ----

    /**
     * Needle angles of the pump pressure gauge (ValleyPumpController), in degrees clockwise from
     * straight up: the gauge is a half circle whose left quarter-band is low pressure, top band
     * nominal and right band high; off rests the needle flat on the left.
     */
    public enum pumpNeedleAngle {
        pumpNeedleAngleOff(-90.0),
        pumpNeedleAngleLow(-67.5),
        pumpNeedleAngleNominalOk(0.0),
        pumpNeedleAngleHigh(67.5);

        private final double degrees;

        pumpNeedleAngle(double degrees) {
            this.degrees = degrees;
        }

        public double toDouble() {
            return degrees;
        }
    }

    /** Last identifier given to a unit; identifiers tell units apart on screens and map markers. */
    private int lastUnitIdentifier;

    /**
     * Loads the user's groups with their units (blocking; call off the main thread) and makes them
     * userGroups. A unit already listed under the same serial and type is kept, with its readings
     * and identifier; new units get a new identifier. On a failed request userGroups stays as it is.
     */
    public void requestListedGroups() {
        String url = getString(R.string.apiPath) + getString(R.string.getNewAPIGroupsURL)
                + android.net.Uri.encode(name()) + "&token=" + token();
        org.json.JSONObject reply = JSONParser.getJSONFromUrl(url, this);
        if (reply == null) {
            return;
        }
        org.json.JSONObject error = net.renraren.wagnetmobile.utilities.ParseTool.parseJSONObject(reply, getString(R.string.kError));
        if (error != null && net.renraren.wagnetmobile.utilities.ParseTool.parseInt(error, getString(R.string.kCode)) != 0) {
            return;
        }
        org.json.JSONArray groupsJSON = reply.optJSONArray(getString(R.string.kGroups));
        if (groupsJSON == null) {
            return;
        }
        ArrayList<Unit> previousUnits = allUnits();
        ArrayList<UnitGroup> groups = new ArrayList<UnitGroup>();
        for (int i = 0; i < groupsJSON.length(); i++) {
            org.json.JSONObject groupJSON = groupsJSON.optJSONObject(i);
            if (groupJSON == null) {
                continue;
            }
            UnitGroup group = new UnitGroup(this, groupJSON.optInt(getString(R.string.kGroupId), i));
            String groupName = groupJSON.optString(getString(R.string.kName), "");
            if (groupName.length() > 0) {
                group.name = groupName;
            }
            group.farmId = groupJSON.optInt(getString(R.string.kFarmId), 0);
            org.json.JSONArray unitsJSON = groupJSON.optJSONArray(getString(R.string.kUnits));
            for (int j = 0; unitsJSON != null && j < unitsJSON.length(); j++) {
                org.json.JSONObject unitJSON = unitsJSON.optJSONObject(j);
                Unit unit = unitJSON == null ? null : createUnit(unitJSON);
                if (unit == null) {
                    continue;
                }
                Unit previous = null;
                for (Unit candidate : previousUnits) {
                    if (candidate.unitType == unit.unitType && candidate.serial != null && candidate.serial.equals(unit.serial)) {
                        previous = candidate;
                        break;
                    }
                }
                if (previous != null) {
                    unit = previous;
                } else {
                    unit.identifier = ++lastUnitIdentifier;
                }
                unit.groupNumber = group.index;
                unit.orderInGroup = j;
                group.units.add(unit);
            }
            groups.add(group);
        }
        userGroups = groups;
    }

    /** A unit of the class its type number (ksidType) names; null for types listed elsewhere. */
    private Unit createUnit(org.json.JSONObject dict) {
        unitTypeNumber type = unitTypeNumber.setType(net.renraren.wagnetmobile.utilities.ParseTool.parseInt(dict, getString(R.string.ksidType)));
        switch (type) {
            case PIVOT_POINT_UNIT_TYPE:
                return new PivotPoint(this, dict);
            case FIELD_COMMANDER_UNIT_TYPE:
                return new FieldCommander(this, dict);
            case PRECISION_LINK_UNIT_TYPE:
                return new PrecisionLink(this, dict);
            case TRACKER_SP_UNIT_TYPE:
                return new TrackerSP(this, dict);
            case ICON_LINK_UNIT_TYPE:
                return new IconLink(this, dict);
            case COMMANDER_VP_UNIT_TYPE:
            case LINEAR_UNIT_TYPE:
            case PIVOT_3000_UNIT_TYPE:
            case PIVOT_4_UNIT_TYPE:
            case PIVOT_5_UNIT_TYPE:
            case PIVOT_5_PLUS_UNIT_TYPE:
            case PIVOT_RANGER_PLUS_UNIT_TYPE:
            case TFX_T1_UNIT_TYPE:
                return new CommanderVP(this, dict);
            case AQUA_TRAC_UNIT_TYPE:
                return new AquaTrac(this, dict);
            case CROP_LINK_UNIT_TYPE:
                return new CropLink(this, dict);
            case WEATHER_TRAC_UNIT_TYPE:
                return new WeatherTrac(this, dict);
            case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
                return new ValleyPumpController(this, dict);
            case PIVO_TRAC_UNIT_TYPE:
                return new PivoTrac(this, dict);
            case SOLAR_UNIT_TYPE:
                return new com.torvotor.valley365.dataobjects.Solar(this, dict);
            default:
                // Scheduling units come from the scheduling service, not from this list.
                return null;
        }
    }

    /** Asks the server for the last reading of one unit and applies it (kFastReadingBroadcast). */
    public static class LastReadingRequestTask implements Runnable {
        private final Unit unit;

        public LastReadingRequestTask(Unit unit) {
            this.unit = unit;
        }

        @Override
        public void run() {
            if (unit != null) {
                unit.requestLastReading();
            }
        }
    }

    /** Asks the unit to take a new reading now. */
    public static class SendReadingRequestTask implements Runnable {
        private final Unit unit;

        public SendReadingRequestTask(Unit unit) {
            this.unit = unit;
        }

        @Override
        public void run() {
            if (unit != null) {
                unit.sendReadingRequest();
            }
        }
    }

    /** Loads the list of readings of a unit; the result comes through the readings broadcasts. */
    public static class GetReadingsTask implements Runnable {
        private final com.torvotor.valley365.dataobjects.getreadings.ReadingsResponse response;
        private final Context context;
        private final String serial;

        public GetReadingsTask(com.torvotor.valley365.dataobjects.getreadings.ReadingsResponse response, Context context, String serial) {
            this.response = response;
            this.context = context;
            this.serial = serial;
        }

        @Override
        public void run() {
            response.getDeviceReadings(context, serial);
        }
    }

    /** Loads the graph data of a unit: the 31 days up to its last reading, or the given range. */
    public static class GraphDataRequestTask implements Runnable {
        private final Unit unit;
        private final Date firstDate;
        private final Date lastDate;

        public GraphDataRequestTask(Unit unit) {
            this(unit, null, null);
        }

        public GraphDataRequestTask(Unit unit, Date firstDate, Date lastDate) {
            this.unit = unit;
            this.firstDate = firstDate;
            this.lastDate = lastDate;
        }

        @Override
        public void run() {
            if (unit == null) {
                return;
            }
            if (firstDate != null && lastDate != null) {
                unit.requestGraphData(firstDate, lastDate);
            } else {
                unit.requestGraphData();
            }
        }
    }

    /** Loads the data of one grain-bin cable: the default range, or the given one. */
    public static class GrainBinDataRequestTask implements Runnable {
        private final SerialUnit unit;
        private final Date firstDate;
        private final Date lastDate;
        private final int cable;

        public GrainBinDataRequestTask(SerialUnit unit, int cable) {
            this(unit, null, null, cable);
        }

        public GrainBinDataRequestTask(SerialUnit unit, Date firstDate, Date lastDate, int cable) {
            this.unit = unit;
            this.firstDate = firstDate;
            this.lastDate = lastDate;
            this.cable = cable;
        }

        @Override
        public void run() {
            if (unit == null) {
                return;
            }
            if (firstDate != null && lastDate != null) {
                unit.requestNewAPIGrainBinCableData(firstDate, lastDate, cable);
            } else {
                unit.requestNewAPIGrainBinCableData(cable);
            }
        }
    }

    /** Runs the requests of a unit one after the other on the calling thread. */
    private static void runRequests(ArrayList<Runnable> requests) {
        if (requests == null) {
            return;
        }
        for (Runnable request : requests) {
            if (request != null) {
                request.run();
            }
        }
    }

    private void sendRefreshBroadcast(int action, Unit unit) {
        Intent intent = new Intent(getString(action));
        if (unit != null) {
            intent.putExtra("unitIdentifier", unit.identifier);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Every unit of every group, each once. */
    private ArrayList<Unit> allUnits() {
        ArrayList<Unit> result = new ArrayList<Unit>();
        for (UnitGroup group : new ArrayList<UnitGroup>(userGroups)) {
            for (Unit unit : new ArrayList<Unit>(group.units)) {
                if (unit != null && !result.contains(unit)) {
                    result.add(unit);
                }
            }
        }
        return result;
    }

    /**
     * Refreshes the selected unit (every unit when none is selected): its critical requests, and
     * with graphs also its graph data, for a grain bin the data of the given cable. Then sends
     * kDataRefreshedBroadcast, or kGraphDataRefreshedBroadcast for graphs.
     */
    public class PerformShortRefreshTask implements Runnable {
        private final boolean graphs;
        private final int cable;

        public PerformShortRefreshTask() {
            this(false, 0);
        }

        public PerformShortRefreshTask(boolean graphs) {
            this(graphs, 0);
        }

        public PerformShortRefreshTask(boolean graphs, int cable) {
            this.graphs = graphs;
            this.cable = cable;
        }

        @Override
        public void run() {
            Unit current = getCurrentUnit();
            ArrayList<Unit> units = new ArrayList<Unit>();
            if (current != null) {
                units.add(current);
            } else {
                units = allUnits();
            }
            for (Unit unit : units) {
                runRequests(unit.getCriticalRequests());
                if (graphs) {
                    if (cable > 0 && unit instanceof SerialUnit) {
                        ((SerialUnit) unit).requestNewAPIGrainBinCableData(cable);
                    } else {
                        unit.requestGraphData();
                    }
                }
            }
            sendRefreshBroadcast(graphs ? R.string.kGraphDataRefreshedBroadcast : R.string.kDataRefreshedBroadcast, current);
        }
    }

    /**
     * Refreshes every unit (loading the groups first when none are loaded): its basic requests, or
     * only its critical ones when onlyCritical; then sends kDataRefreshedBroadcast.
     */
    public class PerformLongRefreshTask implements Runnable {
        private final boolean onlyCritical;

        public PerformLongRefreshTask(boolean onlyCritical) {
            this.onlyCritical = onlyCritical;
        }

        @Override
        public void run() {
            if (userGroups.isEmpty()) {
                requestListedGroups();
            }
            for (Unit unit : allUnits()) {
                ArrayList<Runnable> requests = onlyCritical ? null : unit.getBasicRequests();
                runRequests(requests != null ? requests : unit.getCriticalRequests());
            }
            sendRefreshBroadcast(R.string.kDataRefreshedBroadcast, null);
        }
    }

    /** Refreshes one unit (its basic requests, which include the critical ones of most units). */
    public class PerformUnitRefreshTask implements Runnable {
        private final Unit unit;

        public PerformUnitRefreshTask(Unit unit) {
            this.unit = unit;
        }

        @Override
        public void run() {
            if (unit == null) {
                return;
            }
            ArrayList<Runnable> requests = unit.getBasicRequests();
            if (requests == null) {
                requests = unit.getCriticalRequests();
            }
            runRequests(requests);
            sendRefreshBroadcast(R.string.kDataRefreshedBroadcast, unit);
        }
    }

    /** Timer task that starts a short refresh, delay milliseconds after the timer fires. */
    public class ScheduleShortRefreshTask extends java.util.TimerTask {
        private final long delay;

        public ScheduleShortRefreshTask(long delay) {
            this.delay = delay;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return;
            }
            new PerformShortRefreshTask().run();
        }
    }




    // ---- tasks: device screen ----

    /** Sends the unit the commands of the pending-commands tray (command keys such as kPCStart). */
    public static class SendPendingCommandsTask implements Runnable {
        private final Unit unit;
        private final ArrayList<String> commands;

        public SendPendingCommandsTask(Unit unit, ArrayList<String> commands) {
            this.unit = unit;
            this.commands = commands;
        }

        @Override
        public void run() {
            if (unit != null && commands != null) {
                unit.sendPendingCommands(commands);
            }
        }
    }

    /** Loads the water report of a crop link (kWaterReportDownloadedBroadcast). */
    public static class WaterReportRequestTask implements Runnable {
        private final CropLink unit;

        public WaterReportRequestTask(CropLink unit) {
            this.unit = unit;
        }

        @Override
        public void run() {
            if (unit != null) {
                unit.requestNewAPIWaterReport();
            }
        }
    }

    /** Loads the yearly water allotment of a pivot. */
    public static class WaterAllotmentRequestTask implements Runnable {
        private final Unit unit;

        public WaterAllotmentRequestTask(Unit unit) {
            this.unit = unit;
        }

        @Override
        public void run() {
            if (unit instanceof PivotController) {
                ((PivotController) unit).requestWaterAllotment();
            }
        }
    }

    /** Sends a timed command, or its delete request when delete is true. */
    public static class SendTimedCommandTask implements Runnable {
        private final Unit unit;
        private final TimedCommand command;
        private final boolean delete;

        public SendTimedCommandTask(Unit unit, TimedCommand command, boolean delete) {
            this.unit = unit;
            this.command = command;
            this.delete = delete;
        }

        @Override
        public void run() {
            if (unit != null && command != null) {
                unit.sendTimedCommand(command, delete);
            }
        }
    }

    /** Changes the days of a scheduled command. */
    public static class SendModifiedTimedCommandTask implements Runnable {
        private final Unit unit;
        private final int identifier;
        private final weekdays days;

        public SendModifiedTimedCommandTask(Unit unit, int identifier, weekdays days) {
            this.unit = unit;
            this.identifier = identifier;
            this.days = days;
        }

        @Override
        public void run() {
            if (unit != null) {
                unit.sendModifiedTimedCommand(identifier, days);
            }
        }
    }

    /** Sends a load-control override. */
    public static class SendLoadControlOverrideTask implements Runnable {
        private final Unit unit;
        private final LoadControlOverride override;

        public SendLoadControlOverrideTask(Unit unit, LoadControlOverride override) {
            this.unit = unit;
            this.override = override;
        }

        @Override
        public void run() {
            if (unit != null && override != null) {
                unit.sendLoadControlOverride(override);
            }
        }
    }

    /** Removes a load-control override. */
    public static class SendClearLoadControlOverrideTask implements Runnable {
        private final Unit unit;
        private final LoadControlOverride override;

        public SendClearLoadControlOverrideTask(Unit unit, LoadControlOverride override) {
            this.unit = unit;
            this.override = override;
        }

        @Override
        public void run() {
            if (unit != null && override != null) {
                unit.sendClearLoadControlOverride(override);
            }
        }
    }

    /** Saves the graph defaults of a unit: changed settings, or the sums to reset. */
    public static class SendGraphDefaultsTask implements Runnable {
        private final Unit unit;
        private final HashMap<String, Object> settings;
        private final ArrayList<String> sumsToReset;

        public SendGraphDefaultsTask(Unit unit, HashMap<String, Object> settings) {
            this.unit = unit;
            this.settings = settings;
            this.sumsToReset = null;
        }

        public SendGraphDefaultsTask(Unit unit, ArrayList<String> sumsToReset) {
            this.unit = unit;
            this.settings = null;
            this.sumsToReset = sumsToReset;
        }

        @Override
        public void run() {
            if (unit == null) {
                return;
            }
            if (settings != null) {
                unit.sendGraphDefaults(settings);
            } else if (sumsToReset != null) {
                unit.sendGraphDefaults(sumsToReset);
            }
        }
    }



    // ---- tasks: device sub-screens ----

    /** Loads the machine-diagnostics details of a unit (kMDDeviceDetailsDownloadedBroadcast). */
    public static class MDDeviceDetailsRequestTask implements Runnable {
        private final Unit unit;

        public MDDeviceDetailsRequestTask(Unit unit) {
            this.unit = unit;
        }

        @Override
        public void run() {
            if (unit != null) {
                unit.requestMDDeviceDetailsReading();
            }
        }
    }

    /** Adds a note to a unit. */
    public static class SendNoteTask implements Runnable {
        private final Unit unit;
        private final Note note;

        public SendNoteTask(Unit unit, Note note) {
            this.unit = unit;
            this.note = note;
        }

        @Override
        public void run() {
            if (unit != null && note != null) {
                unit.sendNote(note);
            }
        }
    }

    /** Saves an edited note. */
    public static class SendEditNoteTask implements Runnable {
        private final Unit unit;
        private final Note note;

        public SendEditNoteTask(Unit unit, Note note) {
            this.unit = unit;
            this.note = note;
        }

        @Override
        public void run() {
            if (unit != null && note != null) {
                unit.sendEditNote(note);
            }
        }
    }

    /** Deletes a note. */
    public static class SendDeleteNoteTask implements Runnable {
        private final Unit unit;
        private final Note note;

        public SendDeleteNoteTask(Unit unit, Note note) {
            this.unit = unit;
            this.note = note;
        }

        @Override
        public void run() {
            if (unit != null && note != null) {
                unit.sendDeleteNote(note);
            }
        }
    }

    /** Saves the items shown on the device card (JSON body). */
    public static class SendDeviceCardConfigRequestTask implements Runnable {
        private final Context context;
        private final Unit unit;
        private final String json;

        public SendDeviceCardConfigRequestTask(Context context, Unit unit, String json) {
            this.context = context;
            this.unit = unit;
            this.json = json;
        }

        @Override
        public void run() {
            if (unit != null) {
                unit.sendDeviceCardConfig(context, json);
            }
        }
    }



    // ---- tasks: configuration, tables, programs ----

    /** Sends the edited configuration of a unit. */
    public static class SendMainConfigTask implements Runnable {
        private final Unit unit;

        public SendMainConfigTask(Unit unit) {
            this.unit = unit;
        }

        @Override
        public void run() {
            if (unit != null) {
                unit.sendMainConfig();
            }
        }
    }

    /** Saves a field description of a unit. */
    public static class FieldDescriptionsSaveRequestTask implements Runnable {
        private final Unit unit;
        private final com.torvotor.valley365.dataobjects.FieldInformation fieldInformation;

        public FieldDescriptionsSaveRequestTask(Unit unit, com.torvotor.valley365.dataobjects.FieldInformation fieldInformation) {
            this.unit = unit;
            this.fieldInformation = fieldInformation;
        }

        @Override
        public void run() {
            if (unit != null && fieldInformation != null) {
                unit.saveFieldDescriptionsData(fieldInformation);
            }
        }
    }

    /** Deletes a field description of a unit. */
    public static class SendDeleteFieldDescriptionTask implements Runnable {
        private final Unit unit;
        private final com.torvotor.valley365.dataobjects.FieldInformation fieldInformation;

        public SendDeleteFieldDescriptionTask(Unit unit, com.torvotor.valley365.dataobjects.FieldInformation fieldInformation) {
            this.unit = unit;
            this.fieldInformation = fieldInformation;
        }

        @Override
        public void run() {
            if (unit != null && fieldInformation != null) {
                unit.sendDeleteFieldDescription(fieldInformation);
            }
        }
    }

    /** Downloads one table of a pivot (a VFD table of a crop link with its serial). */
    public static class RequestTableTask implements Runnable {
        private final PivotController unit;
        private final PivotTable table;
        private final String cropLinkSerial;

        public RequestTableTask(PivotController unit, PivotTable table) {
            this(unit, table, null);
        }

        public RequestTableTask(PivotController unit, PivotTable table, String cropLinkSerial) {
            this.unit = unit;
            this.table = table;
            this.cropLinkSerial = cropLinkSerial;
        }

        @Override
        public void run() {
            if (unit == null || table == null) {
                return;
            }
            if (cropLinkSerial != null) {
                unit.requestTable(table, cropLinkSerial);
            } else {
                unit.requestTable(table);
            }
        }
    }

    /** Sends a table to a pivot; the flag is handed to the unit's sendTable. */
    public static class SendTableTask implements Runnable {
        private final PivotController unit;
        private final PivotTable table;
        private final boolean flag;

        public SendTableTask(PivotController unit, PivotTable table, boolean flag) {
            this.unit = unit;
            this.table = table;
            this.flag = flag;
        }

        @Override
        public void run() {
            if (unit != null && table != null) {
                unit.sendTable(table, flag);
            }
        }
    }

    /** Renames a table of a pivot. */
    public static class SendTableNameTask implements Runnable {
        private final PivotController unit;
        private final PivotTable table;

        public SendTableNameTask(PivotController unit, PivotTable table) {
            this.unit = unit;
            this.table = table;
        }

        @Override
        public void run() {
            if (unit != null && table != null) {
                unit.sendTableName(table);
            }
        }
    }

    /** Saves a program (JSON body) and sends it to the pivot, starting it when the body asks. */
    public static class SendRequestTask implements Runnable {
        private final Context context;
        private final PivotController unit;
        private final String json;

        public SendRequestTask(Context context, PivotController unit, String json) {
            this.context = context;
            this.unit = unit;
            this.json = json;
        }

        @Override
        public void run() {
            if (unit != null) {
                unit.sendStartProgram(context, json);
            }
        }
    }

    /** Saves a program (JSON body) without sending it to the pivot. */
    public static class SaveOnlyProgramRequestTask implements Runnable {
        private final Context context;
        private final PivotController unit;
        private final String json;

        public SaveOnlyProgramRequestTask(Context context, PivotController unit, String json) {
            this.context = context;
            this.unit = unit;
            this.json = json;
        }

        @Override
        public void run() {
            if (unit != null) {
                unit.saveOnlyProgram(context, json);
            }
        }
    }

    /** True when a {status, message} answer reports success. */
    private static boolean isStatusSuccess(Context context, org.json.JSONObject answer) {
        return answer != null && context.getString(R.string.kSuccess).equalsIgnoreCase(answer.optString("status"));
    }

    /**
     * Clears the steps of a program (PUT of the JSON body {serial, tblnum}, user name and token in
     * the headers); answers kUpdateClearSuccessBroadcast or kUpdateClearFailBroadcast.
     */
    public static class clearProgramTask implements Runnable {
        private final PivotController unit;
        private final String username;
        private final String token;
        private final String url;
        private final String json;
        private final Activity activity;

        public clearProgramTask(PivotController unit, String username, String token, String url, String json, Activity activity) {
            this.unit = unit;
            this.username = username;
            this.token = token;
            this.url = url;
            this.json = json;
            this.activity = activity;
        }

        @Override
        public void run() {
            org.json.JSONObject answer = JSONParser.getJSONFromPutUrl(username, token, url, json, activity);
            int action = isStatusSuccess(activity, answer) ? R.string.kUpdateClearSuccessBroadcast : R.string.kUpdateClearFailBroadcast;
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(activity.getString(action)));
        }
    }

    /**
     * Deletes a program (DELETE with the JSON body {serial, tblnum}, user name and token in the
     * headers); answers kUpdateDeleteSuccessBroadcast or kUpdateDeleteFailBroadcast.
     */
    public static class deleteProgramTask implements Runnable {
        private final String username;
        private final String token;
        private final String url;
        private final String json;
        private final Activity activity;

        public deleteProgramTask(String username, String token, String url, String json, Activity activity) {
            this.username = username;
            this.token = token;
            this.url = url;
            this.json = json;
            this.activity = activity;
        }

        @Override
        public void run() {
            org.json.JSONObject answer = JSONParser.getJSONFromDeleteBodyUrl(username, token, url, json, activity);
            int action = isStatusSuccess(activity, answer) ? R.string.kUpdateDeleteSuccessBroadcast : R.string.kUpdateDeleteFailBroadcast;
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(activity.getString(action)));
        }
    }



    // ---- tasks: account, settings, users ----

    /** Sends the edited account (the request is in url, built by the account screen). */
    public static class SendAccountDetailsTask implements Runnable {
        private final com.torvotor.valley365.dataobjects.AccountManagement account;
        private final Activity activity;
        private final Context context;
        private final java.net.URL url;

        public SendAccountDetailsTask(com.torvotor.valley365.dataobjects.AccountManagement account, Activity activity,
                                      Context context, java.net.URL url) {
            this.account = account;
            this.activity = activity;
            this.context = context;
            this.url = url;
        }

        @Override
        public void run() {
            account.sendAccountDetails(context, activity, url);
        }
    }

    /**
     * Changes the password: GET apiPath + sendChangePasswordURL + user + "&token=…&password=" + MD5 of
     * the current password + "&newpassword=" + MD5 of the new one. Broadcasts kChangePasswordBroadcast
     * first, then kDataUpdatedBroadcast, or kPasswordUpdateFailedBroadcast with "ErrorMessage" and
     * "messageCode".
     */
    public static class SendChangePasswordTask implements Runnable {
        private final com.torvotor.valley365.dataobjects.AccountManagement account;
        private final Context context;

        public SendChangePasswordTask(com.torvotor.valley365.dataobjects.AccountManagement account, Context context) {
            this.account = account;
            this.context = context;
        }

        @Override
        public void run() {
            RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
            broadcasts.sendBroadcast(new Intent(context.getString(R.string.kChangePasswordBroadcast)));
            String url = context.getString(R.string.apiPath) + context.getString(R.string.sendChangePasswordURL)
                    + com.torvotor.valley365.utilities.Utils.getEncodedUserName(app.name()) + "&token=" + app.token()
                    + "&password=" + MD5_Hash(account.getCurrentPassword()) + "&newpassword=" + MD5_Hash(account.getNewPassword());
            org.json.JSONObject json = JSONParser.getJSONFromUrl(url, context);
            if (json != null && context.getString(R.string.kSuccess).equals(json.optString(context.getString(R.string.kstatus)))) {
                broadcasts.sendBroadcast(new Intent(context.getString(R.string.kDataUpdatedBroadcast)));
            } else {
                Intent failed = new Intent(context.getString(R.string.kPasswordUpdateFailedBroadcast));
                failed.putExtra("ErrorMessage", json == null ? "" : json.optString(context.getString(R.string.kmessage)));
                failed.putExtra("messageCode", json == null ? -1 : json.optInt("msg_code", -1));
                broadcasts.sendBroadcast(failed);
            }
        }
    }

    /**
     * Saves the app settings: PUT postData to url with the user name and token as headers. Broadcasts
     * kUpdateSettingsSuccessBroadcast or kUpdateSettingsFailBroadcast.
     */
    public static class SaveAppSettingsTask implements Runnable {
        private final String encodedUserName;
        private final String token;
        private final String url;
        private final String postData;
        private final Context context;

        public SaveAppSettingsTask(String encodedUserName, String token, String url, String postData, Context context) {
            this.encodedUserName = encodedUserName;
            this.token = token;
            this.url = url;
            this.postData = postData;
            this.context = context;
        }

        @Override
        public void run() {
            org.json.JSONObject json = JSONParser.getJSONFromPutUrl(encodedUserName, token, url, postData, context);
            boolean saved = json != null && context.getString(R.string.kSuccess).equals(json.optString(context.getString(R.string.kstatus)));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(context.getString(
                    saved ? R.string.kUpdateSettingsSuccessBroadcast : R.string.kUpdateSettingsFailBroadcast)));
        }
    }

    /** Loads the states of the chosen country (kCountrySelectionSuccessBroadcast / …FailBroadcast). */
    public static class GetStatesTask implements Runnable {
        private final com.torvotor.valley365.dataobjects.AccountManagement account;
        private final Context context;

        public GetStatesTask(com.torvotor.valley365.dataobjects.AccountManagement account, Context context) {
            this.account = account;
            this.context = context;
        }

        @Override
        public void run() {
            // the picker shows its "selecting" bar first, and leaves on the states' success
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(context.getString(R.string.kCountrySelectionBroadcast)));
            account.getStates(context);
        }
    }

    /** Renames a farm: PUT json to url (kUpdateFarmNameBroadcast, then kDataUpdatedBroadcast on success). */
    public static class UpdateFarmNametask implements Runnable {
        private final Farm farm;
        private final java.net.URL url;
        private final String json;
        private final Context context;

        public UpdateFarmNametask(Farm farm, java.net.URL url, String json, Context context) {
            this.farm = farm;
            this.url = url;
            this.json = json;
            this.context = context;
        }

        @Override
        public void run() {
            farm.updateFarmName(url, json, context);
        }
    }

    /** Renames a group: PUT json to url (kUpdateGroupNameBroadcast, then kDataUpdatedBroadcast or kGroupNameUpdateFailedBroadcast). */
    public static class UpdateGroupNameTask implements Runnable {
        private final UnitGroup group;
        private final java.net.URL url;
        private final String json;
        private final Context context;

        public UpdateGroupNameTask(UnitGroup group, java.net.URL url, String json, Context context) {
            this.group = group;
            this.url = url;
            this.json = json;
            this.context = context;
        }

        @Override
        public void run() {
            group.updateGroupName(url, json, context);
        }
    }

    /** Sends a group's new name through the device API. */
    public static class SendGroupNameTask implements Runnable {
        private final UnitGroup group;

        public SendGroupNameTask(UnitGroup group) {
            this.group = group;
        }

        @Override
        public void run() {
            group.sendNewAPIGroupName();
        }
    }



    // ---- tasks: main screen ----

    /** Loads one page (20) of the admin device list (kGetDevicesResponseReceiverBroadcast). */
    public static class GetDevicesListTask implements Runnable {
        private final com.torvotor.valley365.dataobjects.AdminDevices devices;
        private final Context context;
        private final int offset;
        private final String searchText;

        public GetDevicesListTask(com.torvotor.valley365.dataobjects.AdminDevices devices, Context context, int offset, String searchText) {
            this.devices = devices;
            this.context = context;
            this.offset = offset;
            this.searchText = searchText;
        }

        @Override
        public void run() {
            devices.getDevicesList(context, offset, searchText);
        }
    }

    /**
     * Starts an over-the-air firmware update of a device: GET apiPath + performOTapURL + serial +
     * "&otap=…&username=…&token=…". Broadcasts kGetOtapResponseReceiverBroadcast with "oTapUpdate" true
     * when the server answers success.
     */
    public static class PerformOTapTask implements Runnable {
        private final Context context;
        private final String serial;
        private final String oTap;

        public PerformOTapTask(Context context, String serial, String oTap) {
            this.context = context;
            this.serial = serial;
            this.oTap = oTap;
        }

        @Override
        public void run() {
            RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
            String url = context.getString(R.string.apiPath) + context.getString(R.string.performOTapURL) + serial
                    + "&otap=" + oTap + "&username=" + com.torvotor.valley365.utilities.Utils.getEncodedUserName(app.name())
                    + "&token=" + app.token();
            org.json.JSONObject json = JSONParser.getJSONFromUrl(url, context);
            Intent intent = new Intent(context.getString(R.string.kGetOtapResponseReceiverBroadcast));
            intent.putExtra("oTapUpdate", json != null
                    && context.getString(R.string.kSuccess).equals(json.optString(context.getString(R.string.kstatus))));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /** Swaps a device's serial (kGetSwapSucessResponseReceiverBroadcast / …FailureResponseReceiverBroadcast). */
    public static class SwapSerialTask implements Runnable {
        private final com.torvotor.valley365.dataobjects.Swap swap;
        private final String swapRequest;
        private final Context context;

        public SwapSerialTask(com.torvotor.valley365.dataobjects.Swap swap, String swapRequest, Context context) {
            this.swap = swap;
            this.swapRequest = swapRequest;
            this.context = context;
        }

        @Override
        public void run() {
            swap.swapSerialRequest(swapRequest, context);
        }
    }



    // ---- tasks: alerts ----



    // ---- tasks: scheduling ----



}
