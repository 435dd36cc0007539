/*
 * Declares top-level compile-time constants for the package. Most are String labels and keys, and
 * a handful are Int or Long codes. Nothing here holds state or runs logic. Each const val is
 * substituted into the code that reads it, so a changed value takes effect only where that code is
 * rebuilt. Several names share one value, and several values differ only in letter case, so any
 * comparison against these constants depends on the exact value, not on the name.
 */
package com.torvotor.valley365.utils

/**
 * Each String here is matched exactly as spelled. Casing, spaces, underscores and punctuation vary
 * from one constant to the next, as in "EMail", "Choose_favorite" and "DetailView Interactions". A
 * new constant must copy the exact text it is meant to match rather than follow a neighbour's
 * style.
 */
const val PROGRAMS = "Programs"
const val kAdmin = "Admin"
const val kChooseFavorite = "Choose_favorite"
const val kDETAILVIEW_INTERACTIONS = "DetailView Interactions"
const val PROGRAM_OPTIONS = "Program Options"
const val MIN_VERSION = "min_version"
const val TERMS_OF_USE = "terms_of_use"
const val PROGRAMS_DETAIL_VIEW_CLICK_EVENTS = "Programs_Detail_View_Click_Events"
const val FORCEUPDATE_POPOVER_CLICK_EVENTS = "Forceupdate_Popover_Click_Events"
const val CURRENT_APP_VERSION = "current app version"
const val APPLY = "Apply"
const val CANCEL = "Cancel"
const val VRI_TABLE_CLICKED = "VRI Table Clicked"
const val STOP_AT_DIRECTION_CHANGE = "Stop at Direction Change"
const val AUTO_REVERSE = "Auto Reverse"
const val SPEED = "Speed"
const val PANEL_SPEED_ENABLED = "Panel Speed Enabled"
const val FORCEUPDATE = "Forceupdate"
const val IN_APP_MESSAGE = "InAppMessage"
const val IN_APP_MESSAGE_POPOVER_CLICK_EVENTS = "InAppMessage_Popover_Click_Events"
const val kAdvance = "advance"
const val kBack = "back"
const val kCreditCard = "Credit Card"
const val kBackToLogin = "Back to Login"
const val kMore = "More"
const val kClose = "Close"
const val kContactMe = "Contact me"
const val kCustomer = "customer"
const val kSelect = "Select"
const val kCurrent = "current"
const val kEmail = "EMail"
const val kSms = "SMS"
const val kSerial = "Serial"
const val kPaymentMode = "Payment_mode"
const val kSerialType = "Serial_type"
const val kPaymentType= "Payment_type"
const val kInv = "inv"
const val kPaymentMethodType = "Payment_method_type"
const val kNA = "NA"
const val kPaymentMethod = "Payment_method"
const val kUserSelection = "user_selection"
const val kTotalBalance = "total_balance"
const val kNumberOfInvoices = "number_of_invoices"
const val kScreenView = "screen_view"
const val kClientSideError = "Client side error"
const val kMenuSelect = "menu_select"
const val kListItemClick = "list_item_click"
const val kMainMenuButtonClick = "main_menu_button_click"
const val kSelectInvoicesPay = "select_invoices_pay"
const val kSelectedPageType = "selected_page_type"
const val kIsInternational = "is_international"
const val kDueType = "Due Type"
const val kUserDeviceType = "user_device_type"
const val kMainMenuOptions = "MainMenuOptions"
const val kPageType = "page_type"
const val kAndroid = "Android"
const val kContactUs = "Contact Us"
const val kOrigin = "Origin"
const val kAutomaticPayment = "Automatic_payment"
const val kLandingPageModules = "LandingPageModules"
const val kCommand = "Command"
const val kCommandCenter = "CommandCenter"
const val kTotal = "Total"
const val kAlerts = "Alerts"
const val kMC = "M&C"
const val kOA = "O&A"
const val kAUTO_RESTART = "Auto Restart"
const val kSIS = "SIS"
const val kTABLE = "Table"
const val kAUX_1 = "Aux 1"
const val kAUX_2 = "Aux 2"
const val kInsights = "Insights"
/**
 * These hold capitalised words, while Kotlin's Boolean.toString() yields "true" and "false". So
 * true.toString() == kTrue is false unless the comparison passes ignoreCase = true.
 */
const val kFalse = "False"
const val kTrue = "True"
const val kTopMenu = "Top_menu"
const val kPRESSURE = "Pressure"
const val kPOWER = "Power"
const val kLinear = "Linear"
const val kLanguage = "language"
const val kModuleType = "module_type"
const val kPast = "Past"
const val kONE_TIME = "One Time"
const val kContinue = "Continue"

const val kConfirmCCPaymentEnroll = "confirm_CCPayment_enroll"
const val kV365 = "V365"

const val kMakePayment = "Make_payment"
const val kManualPayment = "Manual_payment"
const val kPayItNow = "Pay_it_now"
const val kBillingLanding = "Billing_Landing"
const val kNavMainMenuPageView = "nav_mainMenu_page_view"

const val kBnavBilling = "bnav_billing"
const val kBnavAlertContacts = "bnav_alert_contacts"
const val kBnavMakePayment = "bnav_make_payment"
const val kBnavPayItNow = "bnav_pay_it_now"
const val kBnavSetUpPaymentMethod = "bnav_set_up_payment_method"
const val kBnavPerformPayment = "bnav_perform_payment"
const val kBnavAddCard = "bnav_add_card"
const val kBnavNotNow = "bnav_not_now"
const val kBnavMakePaymentClose = "bnav_make_payment_close"
const val kBnavAddCardMoveOut = "bnav_add_card_move_out"
const val kBnavPaymentMethod = "bnav_payment_method"
const val kBnavPaymentMethodClose = "bnav_payment_method_close"

const val kBnavBillingLandingClose = "bnav_billing_landing_close"

const val kBnavPayInAdvanceClose = "bnav_pay_in_advance_close"
const val kBnavSelectAdvancePay = "bnav_select_advance_pay"


const val kSISWidget = "SIS_widget"
const val kLearnMore = "Learn more"
const val kApplication = "application"
const val kSeeHowItWorks = "See how it works"
const val kInvoiceIdKey = "Invoice_id"
const val kMaxCountAlertOk = "MaxCountAlertOk"
const val START = "Start"
const val STOP = "Stop"
const val kNext = "Next"
const val kV365LoginPageCategory = "V365LoginPage"
const val kV365LandingPageCategory = "V365LandingPage"
const val kV365LoginPage = "V365_login_page"
/**
 * Unlike kV365LoginPage, this value carries no V365 prefix, so the constant name and its text
 * follow different patterns. When tracing where it is used, search by the value "landing_page" as
 * well as by the name.
 */
const val kV365LandingPage = "landing_page"
const val kV365InvalidLoginDialog = "V365_invalid_login_dialog"
const val kV365InvalidLoginCategory = "V365InvalidLoginDialog"
const val kReceiveReadings = "ReceiveReadings"
const val kDemo = "demo"
const val kManualPaymentChangeConfirmationDialog = "manual_payment_change_confirmation_dialog"
const val kKeepAutomaticPayment = "keep_automatic_payment"
const val kChangeToManual = "Change_to_manual"
const val kChangepaymentToAutomatic = "change_payment_to_automatic"
const val kManualPaymentChangeConfirmationDialogDismiss = "manual_payment_change_confirmation_dialog_dismiss"
const val kChangePaymentManualInitial = "change_payment_manual_initial"
const val DEVICE_COMMANDS = "DeviceCommands"
const val kBtnClick= "button_click"
const val kWidgetType = "Widget_type"
const val kTotalBalancePay = "total_balance_pay"
const val kENDGUN_1 = "End Gun 1"
const val kENDGUN_1_OPTIONS = "End Gun 1 Options"
const val kENDGUN_2 = "End Gun 2"
const val kENDGUN_2_OPTIONS = "End Gun 2 Options"
const val kENDGUN_3 = "End Gun 3"
const val kENDGUN_4 = "End Gun 4"
const val kNews = "News"
const val KEY_DEVICE_SHARED_USER = "keyDeviceSharedUser"
const val KEY_UNIT_SERIAL = "keyUnitSerial"
const val KEY_IS_ADD_USER = "keyIsAddUser"
const val kIntuitiveSearchClickEvent = "Intuitive_search_click_events"
const val kNavModulePageView = "nav_module_page_view"
const val kEventCategory = "event_category"
const val USERNAME = "username"
const val USERID = "userid"
const val USER_ENGAGEMENT_ID="userEngagementId"
const val USER_ENGAGEMENT_STATUS_ID="userEngagementStatusId"
const val AUX = "Aux"
const val FEATURE_TYPE = "Feature_type"
const val FEATURE_ID = "featureId"
/**
 * Holds the same text as kModuleType declared earlier, but the two are independent constants.
 * Editing one leaves the other at "module_type", and code mixing them would then stop matching.
 */
const val MODULE_TYPE = "module_type"
/**
 * Declared with an explicit Long type so it can be passed straight to a Long parameter; the bare
 * literal 120 would otherwise be an Int. The number is used as written, with no unit conversion in
 * this file.
 */
const val CALL_TIMEOUT_MILLISECONDS: Long = 120
const val SCROLLED_INFO_VIEW = "Scrolled Info view"
const val DEVICE_INFO = "Device Info"
const val DEVICE_GRAPHS = "Device Graphs"
const val CONFIGURATION = "Configuration"
const val REQUEST_READING = "Request Reading"
const val START_REVERSE = "Start reverse"
const val START_FORWARD = "Start Forward"

const val kFarm = "Farm"
const val FWD_REV_POSITION = "Forward/Reverse Position"
const val FWD_OR_REV_FLAT_RATE_ENABLED = "FWD/REV Flat Rate Enabled"
const val FLAT_RATE_ENABLED = "Flat Rate Enabled"
const val SPEED_OPTIONS = "Speed Options"


const val ARAS = "AR/AS"
const val ADD_CONFIG_TO_DEVICE = "add_config_to_device"
const val ADD_COMMAND_TO_TRAY = "add_command_to_app_tray"
const val kAddCard = "Add_card"


const val SIS_FAVORITES = "SISFavorites"
const val SIS_ENABLE = "SIS Enable"
const val SIS_DISABLE = "SIS Disable"
const val PENDING_COMMAND_TRAY = "Pending_command_app_tray"
const val NAV_DEVICE_DETAIL_PAGE_MOVE_OUT = "nav_device_detail_page_move_out"
const val SCHEDULED_COMMANDS = "Scheduled Commands"
const val TABLE_OPTIONS = "Table Options"
const val EDIT_TABLE = "Edit Table"
const val ADD_TABLE = "Add Table"
const val WATER_ON = "Water ON"
const val WATER_OFF = "Water OFF"

const val ADD_STEP = "Add Step"
const val REMOVE_STEP = "Remove Step"
const val ADD_ROW = "Add Row"
const val DELETE_ROW = "Delete Row"
const val CLEAR_PROGRAM = "Clear Program"

const val INTUITIVE_SEARCH = "Intuitive_search"
/**
 * Holds "Alerts", the same text as kAlerts. A raw string received elsewhere cannot tell which of
 * the two constants produced it.
 */
const val INTUITIVE_SEARCH_ALERT = "Alerts"
const val INTUITIVE_SEARCH_ADMIN_DEVICES = "Admin Devices"
const val INTUITIVE_SEARCH_ADMIN_USERS = "Admin Users"

const val INTUITIVE_SEARCH_GRID = "Grid"
const val INTUITIVE_SEARCH_MAP = "Map"
const val SEND = "Send"
const val UPDATE = "Update"
const val CATEGORY_DEVICE_DETAILS_VIEW = "DeviceDetailsView"

const val START_DATE = "Start Date"
const val END_DATE = "End Date"

const val MAP_VIEW = "MapView"
const val GRID_VIEW = "Grid View"
const val DEVICE_INTERACTIONS = "DeviceInteractions"
const val GRAPHS_TAB= "Graphs Tab"
const val INFO_TAB= "Info Tab"
const val DEVICE_CONFIGURATION = "Device Configuration"
const val TWO_DAYS= "2 Days"
const val WEEK= "Week"
const val MONTH= "Month"
const val TODAY= "Today"
const val FREQUENCY= "Frequency"

const val DELETE_PROGRAM= "Delete Program"

/**
 * Ten Int ids numbered 1 through 10, with no gap and no repeat, declared out of numeric order
 * (add_card = 4 comes first). Because every value is distinct, each can be its own branch in a
 * when. A new id must avoid 1 to 10 to stay unique.
 */
const val add_card = 4
const val make_payment = 2
const val payInAdvance = 1
const val setup_payment = 3
const val keep_auto_payment = 7
const val manual_payment_view = 6
const val auto_payment_view = 5
const val confirm_btn = 8
const val billing_landing= 9
const val billing_address= 10

/**
 * Same text as SEND declared above. Both stay "Send" only as long as neither is edited on its own.
 */
const val kSend = "Send"

const val DEVICE_CARD_CAROUSEL = "device_card_carousel_app"
const val kCarouselClick = "carousel_click"
const val DEVICE_CARD_VIEW = "device_Card_View"

const val kCarouselScreenType = "carousel_screen_type"

const val TABLE_EDITOR_ACTIONS= "Table_Editor_Actions"
const val FC_PROGRAMS= "FC Programs"
const val TABLE_ENABLE= "Table Enable"
const val TABLE_DISABLE= "Table Disable"
const val PROGRAM_BTN= "Program btn"


/**
 * A plain Int, so passing it where a Float is expected needs an explicit toFloat(). Kotlin does
 * not widen Int to Float implicitly.
 */
const val defaultPivotZoomLevel = 14

const val SAVE_SEND_AND_START="Save, Send & Start"
const val SAVE_ONLY="Save Only"
const val SAVE_WITHOUT_ENABLING="Save Without Enabling"
const val DELETE_TABLE= "Delete Table"
const val SAVE_AND_ENABLE_TABLE="Save & Enable Table"
const val SAVE = "Save"
const val SAVE_AND_SEND = "Save & Send"
const val SEND_AND_START = "Send & Start"
const val SEND_ONLY = "Send Only"

/**
 * These result codes are Strings, not Ints. A check such as code == SERIAL_SHARED_SUCCESSFULLY
 * matches only the text "1085", so a numeric 1085 must be converted to a String first. Together
 * with UNABLE_TO_UPDATE_THE_CONTROL_LEVEL below, the codes cover every number from 1081 to 1091
 * exactly once, and 1099 stands apart.
 */
const val SERIAL_UNSHARED_SUCCESSFULLY= "1089"
const val SERIAL_SHARED_SUCCESSFULLY= "1085"

const val DEVICE_SHARED_SUCCESSFULLY_BUT_GROUP_SERIAL_MAPPING_FAILED= "1086"
const val DEVICE_UNSHARED_SUCCESSFULLY_BUT_GROUP_SERIAL_UNMAPPING_FAILED = "1090"

const val SHARE_NOT_FOUND= "1084"
const val UNABLE_TO_SHARE_THE_SERIAL = "1081"
const val UNABLE_TO_UNSHARE_THE_SERIAL = "1082"
const val THIS_SERIAL_HAS_ALREADY_BEEN_SHARED_WITH_THIS_USER = "1087"
const val THIS_SERIAL_HAS_ALREADY_BEEN_SHARED_OR_OWNED_WITH_THIS_USER = "1088"
const val SHARE_UPDATED_SUCCESSFULLY = "1091"

const val YOU_CANNOT_MOVE_A_UNIT_FROM_TO_A_POWER_COMPANY_PAGE_THIS_WAY= "1099"

/**
 * Also a String code, so the same text-comparison rule applies. TOKEN on the next line is a plain
 * key, not a code, even though it sits among them.
 */
const val MISSING_OR_INVALID_USER_OR_TOKEN = "400"
const val TOKEN = "token"
const val UNABLE_TO_UPDATE_THE_CONTROL_LEVEL = "1083"

/**
 * Two Int states, 0 and 1. Any other Int matches neither constant.
 */
const val contactMe = 0
const val awaitingCall = 1

// NO Control  0
const val NO_CONTROL_CODE =  0

// Notes Only  1
const val NOTES_ONLY_CODE = 1

// Notes and Speed  50
const val NOTES_AND_SPEED_CODE = 50

// Full Control  255
const val FULL_CONTROL_CODE = 255

const val kTermsOfUsePage = "terms_of_use_page"
const val kTermsOfUse = "Terms of use"
const val kTermsOfUseITEMID = "terms_of_use_click_event"
const val kDeviceCardConfig = "Device card Config"
const val CONDITION_TYPE = "Condition type"

/**
 * With the control codes above, this makes five distinct values: 0, 1, 50, 254 and 255, all within
 * one unsigned byte. 254 sits directly below FULL_CONTROL_CODE.
 */
const val CONTROL_NO_CONFIG_CODE = 254
const val VRI_Z_POSITION = 69

const val kDeviceCardConfigManageClick = "device_card_config_manage_click_event"
const val kDeviceCardConfigManageScreen = "device_card_config_management_screen"

/**
 * Two plain counts, 15 for phone and 26 for tablet. Nothing here picks between them, so the choice
 * is made wherever they are read.
 */
const val NO_OF_SHIMMER_FOR_PHONE = 15
const val NO_OF_SHIMMER_FOR_TABLET = 26

const val DEVICE_INFO_CATEGORY = "DeviceInfo"

const val DEVICE_INFO_ACTIONS= "device_info_actions"

const val DEVICE_GRAPHS_ACTIONS= "device_graphs_actions"

const val DEVICE_DETAIL_APP_VIEW= "device_detail_app_View"

const val DEVICE_DETAIL_VIEW= "device_detail_View"
const val DEVICE_DETAIL_VIEW_CLICK_EVENTS = "Device_Detail_View_Click_Events"
const val VFD = "VFD"
const val STATUS_CONFIGURATION = "status_configuration"
const val REVERSE = "Reverse"
const val FORWARD = "Forward"
const val NOT_SEND= "not_send"
const val DEVICE_CONFIGURATIONS= "DeviceConfigurations"
const val MARKETING_PROMPT_ACTION= "Marketing_Prompts_Click_Events"
const val kContactSupportNumber = "1-800-555-0100"
const val SPEED_VRI = "Speed VRI"

/**
 * The six SIS direction values form two sets that reuse 0, 1 and 2: NA and BOTH are 0, FORWARD and
 * ENABLED are 1, and REVERSE and DISABLED are 2. An Int alone does not reveal which set it came
 * from. In a when that lists SIS_DIRECTION_FORWARD before SIS_DIRECTION_ENABLED, a value of 1
 * always takes the first branch, because when stops at the first match.
 */
const val SIS_DIRECTION_NA = 0
const val SIS_DIRECTION_FORWARD = 1
const val SIS_DIRECTION_REVERSE = 2
const val SIS_DIRECTION_BOTH = 0
const val SIS_DIRECTION_ENABLED = 1
const val SIS_DIRECTION_DISABLED = 2



/**
 * Three button states, 2, 1 and 0, declared from highest to lowest. They reuse the same numbers as
 * the direction constants above, so only the surrounding code tells the two groups apart.
 */
const val SIS_DIRECTION_BUTTON_SELECTED = 2
const val SIS_DIRECTION_BUTTON_ACTIVE = 1
const val SIS_DIRECTION_BUTTON_INACTIVE = 0

const val kACH = "ACH"

const val KEY_VRI_Z_FLAG = "vrizflag"

// Device Language
const val kDeviceLanguage = "device_language"
const val kReceiveCommandStatus ="ReceiveCommandStatus"
const val kDeviceReadingFeature = "Device Readings"
const val kDeviceReadingCategory = "DeviceReadings"
const val kDeviceReadingCommand = "Reading request sent"
const val kDeviceReadingItemID = "send_request_reading_to_device"

//dialog
const val kDialogShown = "dialog_shown"
const val kDialogDismiss = "dialog_dismiss"

const val kTrayDismiss = "tray_dismiss"
const val kCountCommandTray = "count_command_tray"


/**
 * Differs from SIS_FAVORITES ("SISFavorites") only by the space, so the two never compare equal.
 */
const val kSISFavorites = "SIS Favorites"
const val kSaveFavorite = "Save_favorite"
const val kSISFavoritesList = "SIS_favorites_list"
const val kAddSISFavorite = "add_sis_favorite"
const val kViewSISFavorite = "view_sis_favorite"
const val kDeleteSISFavorite= "delete_sis_favorite"

const val kSchedulingCVR = "Scheduling_CVR"
const val kUserID = "userId"
const val kUserName = "userName"
const val kTimeZoneGMT = "timeZone_GMT"
const val kUserType = "userType"
const val BACK = "Back"

const val GRAPHIC_ICON_CLICKS = "Graphic ICON Clicks"

/**
 * These labels join the feature name and its state with " - ", so neither equals kAUTO_RESTART. An
 * equals check against kAUTO_RESTART matches neither of them, while startsWith(kAUTO_RESTART)
 * matches both.
 */
const val kAUTORESTART_ENABLED = "Auto Restart - Enabled"
const val kAUTORESTART_DISABLED = "Auto Restart - Disabled"

const val kBOTH = "Both"

const val ENABLE = "Enable"
const val kAUTORESTART_ENABLE_WAIT_PRESSURE = "Auto Restart Enable & Wait Pressure"

const val kALWAYS = "Always"

const val kCheckboxSelect = "checkbox_select"
const val  kALWAYSON = "Always On"
const val  kALWAYSOFF = "Always Off"

const val CUSTOM = "Custom"

const val  kFP = "F&P"

const val  kDisabled = "Disabled"

const val kInvoiceTotals = "Invoice_totals"
const val kSource = "source"

const val kQuickCommands = "Quick Commands"

const val CTA = "CTA"
const val EDIT = "Edit"
const val PROPERTIES = "Properties"
const val QUICK_COMMANDS = "quick_commands"
const val kDUAL_SIS = "Dual SIS"
const val kDelete = "Delete"
const val kError = "error"
/**
 * Holds only the opening of a JSON object, {"groupNames": [, with both the array and the object
 * left open. Text built from it becomes valid JSON only after the array items and a closing ]} are
 * appended.
 */
const val kGroupNames = "{\"groupNames\": ["
const val kItemId = "ITEM_ID"
const val kLabel = "Label"
const val kListModuleDropdownClick = "list_module_dropdown_click"
const val kSupport = "Support"
const val kV365NavigationEvent = "list_view_map_view_shown"
/**
 * kVal and kValue differ only in the case of the first letter. Kotlin String equality is
 * case-sensitive by default, so "value" and "Value" match only when ignoreCase = true is passed.
 */
const val kVal = "value"
const val kValue = "Value"
