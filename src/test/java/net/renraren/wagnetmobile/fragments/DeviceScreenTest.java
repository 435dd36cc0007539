package net.renraren.wagnetmobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotor.valley365.activities.DeviceActivity;

import net.renraren.wagnetmobile.activities.BigGraphActivity;
import net.renraren.wagnetmobile.activities.GraphSettingsActivity;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.views.widget_views.TimeStartStopWidgetView;
import net.renraren.wagnetmobile.views.widget_views.YearlyAllotmentWidgetView;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.views.GraphAxesView;
import java.util.Date;
import com.torvotor.valley365.views.widget_views.TableWidgetView.TableWidgetView;
import org.robolectric.Shadows;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;


import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class DeviceScreenTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppRunner.dropReceivers();
        server = AppRunner.server();
        server.reset();
    }

    /** Signs in through the login screen and opens the main screen, as a user does. */
    public static Activity signIn() throws Exception {
        Activity main = AppRunner.signIn("grower1", "Grower#2026");
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();
        AppRunner.waitFor(() -> app.getUnitWithSerial("100101") != null, 20000);
        return main;
    }

    /** Opens the device screen as a user does: the unit's row on the farm tab is scrolled to and its name tapped. */
    public static Activity openDevice(Activity main, String serial) throws Exception {
        return openDeviceController(main, serial).get();
    }

    /** The same, keeping the host's controller of the screen opened (for a turn of the phone). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> org.robolectric.android.controller.ActivityController<T> openDeviceController(Activity main, String serial) throws Exception {
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();
        AppRunner.waitFor(() -> app.getUnitWithSerial(serial).dataIsAvailable, 20000); // its reading is in
        com.torvotor.valley365.views.OverviewListItem item = unitItem(main, serial);
        View name = item == null ? null : item.getAliasLabel();
        assertTrue(serial + " is not on the farm list", name != null && name.isShown());
        name.performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 5000);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<T> device =
                org.robolectric.Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
        AppRunner.idle();
        AppRunner.waitFor(() -> false, 6000);
        return device;
    }

    /** Whether the view is shown whole on the screen: none of it cut off by its parents or the window's edge. */
    public static boolean inSight(View view) {
        android.graphics.Rect seen = new android.graphics.Rect();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    /** A finger's tap in the middle of the view where it lies on the screen, given to the window: whatever is on top there
     *  takes it. The view must be in sight. */
    public static void tapOnScreen(Activity activity, View view) {
        assertTrue(view + " is not in sight", inSight(view));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        AppRunner.swipe(activity.getWindow().getDecorView(), x, y, x, y);
    }

    /** The buttons in sight under the root that show nothing: a button without words, an image button without an image. */
    public static java.util.List<String> blankButtons(View root) {
        java.util.List<String> blank = new java.util.ArrayList<>();
        if (root instanceof android.widget.Button && !(root instanceof android.widget.CompoundButton) && inSight(root) && ((TextView) root).getText().toString().trim().isEmpty()
                && java.util.Arrays.stream(((TextView) root).getCompoundDrawables()).allMatch(d -> d == null)
                && !(root.getBackground() instanceof android.graphics.drawable.ColorDrawable && android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor()) == 0)) {
            blank.add(root.getResources().getResourceEntryName(root.getId()));
        }
        if (root instanceof android.widget.ImageButton && inSight(root) && ((android.widget.ImageButton) root).getDrawable() == null) {
            blank.add(root.getResources().getResourceEntryName(root.getId()));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) blank.addAll(blankButtons(((ViewGroup) root).getChildAt(i)));
        }
        return blank;
    }

    /** The button is in sight and its words can be read on it: a contrast of 3 or more with the colour most of it is drawn in. */
    public static void assertReadable(android.widget.Button button) {
        assertTrue(button.getText() + " is not in sight", inSight(button));
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(button.getWidth(), button.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        button.draw(new android.graphics.Canvas(bitmap));
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int y = 0; y < bitmap.getHeight(); y++) for (int x = 0; x < bitmap.getWidth(); x++) counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
        int fill = counts.entrySet().stream().filter(e -> android.graphics.Color.alpha(e.getKey()) == 255).max(java.util.Map.Entry.comparingByValue()).get().getKey();
        assertTrue(button.getText() + ": " + Integer.toHexString(button.getCurrentTextColor()) + " on " + Integer.toHexString(fill),
                contrast(button.getCurrentTextColor(), fill) >= 3);
    }

    /** Opens the stowed command tray by its arrow, as a user does (Send is out of sight until then): the tray lists the pending
     *  commands, each with its words, and shows Clear and Send with their words whole. */
    public static net.renraren.wagnetmobile.views.PendingCommandView openTray(DeviceActivity device, int commands) throws Exception {
        net.renraren.wagnetmobile.views.DeviceView view = device.getDeviceFragment().deviceView;
        net.renraren.wagnetmobile.views.PendingCommandView tray = view.pendingCommandView;
        assertTrue("Send is in sight in the stowed tray", !inSight(tray.sendButton));
        tapOnScreen(device, view.animateButton);
        AppRunner.waitFor(() -> inSight(tray.sendButton) && tray.commandList.getChildCount() > 0, 5000);
        AppRunner.show(device, "device-tray-open-" + device.getDeviceFragment().thisUnit.serial);
        assertEquals(commands, tray.commandList.getCount());
        for (int i = 0; i < commands; i++) {
            int position = i;
            tray.commandList.setSelection(position); // the user scrolls the list to the row
            AppRunner.waitFor(() -> shownRow(tray.commandList, position) != null, 2000);
            View row = shownRow(tray.commandList, position);
            TextView title = row == null ? null : row.findViewById(R.id.text_label), detail = row == null ? null : row.findViewById(R.id.detail_text_label);
            assertTrue("pending command " + i, row != null && (inSight(title) && title.getText().length() > 0 || inSight(detail) && detail.getText().length() > 0));
        }
        for (android.widget.Button button : new android.widget.Button[] {tray.clearButton, tray.sendButton}) {
            assertTrue(button.getText() + " is cut", inSight(button) && button.getLineCount() == 1 && button.getLayout().getEllipsisCount(0) == 0
                    && button.getLayout().getLineWidth(0) <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
            assertReadable(button);
        }
        assertEquals(device.getString(R.string.send), tray.sendButton.getText().toString());
        assertEquals(device.getString(R.string.clear_button_title), tray.clearButton.getText().toString());
        return tray;
    }

    /** The list's row at the position when it is in sight, else null. */
    private static View shownRow(android.widget.ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null && inSight(row) ? row : null;
    }

    /** Opens the tray (see openTray) and taps its Send. */
    public static void sendFromTray(DeviceActivity device, int commands) throws Exception {
        tapOnScreen(device, openTray(device, commands).sendButton);
    }

    /** Taps a toolbar item as a user does: its button in the action bar. */
    public static void tapToolbarItem(Activity activity, int id) {
        View item = activity.findViewById(id);
        assertTrue("no toolbar item " + activity.getResources().getResourceEntryName(id), item != null && item.isShown() && item.getWidth() > 0);
        item.performClick();
        AppRunner.idle();
    }

    /** The unit's row on the farm tab, scrolled to as a user would; null when the list does not hold it. */
    public static com.torvotor.valley365.views.OverviewListItem unitItem(Activity main, String serial) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = ((com.torvotor.valley365.activities.TabbedNavigationActivity) main).getOverviewFragment().overviewList;
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppRunner.waitFor(() -> false, 100);
            androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            if (row instanceof com.torvotor.valley365.views.OverviewViewHolder
                    && serial.equals(((com.torvotor.valley365.views.OverviewViewHolder) row).getOverviewItem().thisUnit.serial)) {
                return ((com.torvotor.valley365.views.OverviewViewHolder) row).getOverviewItem();
            }
        }
        return null;
    }

    @Test
    public void pivotOpensWithReadings() throws Exception {
        Activity main = signIn();
        Activity device = openDevice(main, "100101");
        AppRunner.show(device, "device-pivot");
        String shown = String.join("\n", AppRunner.visibleTexts(device));
        assertTrue(shown, shown.contains("100101") && shown.contains("92.5 °"));
        // The status card leaves the first command widget on screen, above the stowed command tray.
        net.renraren.wagnetmobile.views.DeviceView deviceView = ((DeviceActivity) device).getDeviceFragment().deviceView;
        int[] widget = new int[2], tray = new int[2];
        deviceView.deviceList.getChildAt(0).getLocationOnScreen(widget);
        deviceView.findViewById(R.id.frame_layout).getLocationOnScreen(tray);
        assertTrue(widget[1] + " / " + tray[1], widget[1] + 40 < tray[1]);
        // The stowed command tray shows its title and arrow, no blank button.
        View trayFrame = deviceView.findViewById(R.id.frame_layout);
        View trayTitle = findText(trayFrame, device.getString(R.string.no_commands_title));
        assertTrue(trayTitle != null && inSight(trayTitle) && inSight(deviceView.pendingCommandView.arrowImage));
        assertTrue(blankButtons(trayFrame).toString(), blankButtons(trayFrame).isEmpty());
        // Below the status card, the list holds the command widgets.
        assertTrue(scrollTo(device, net.renraren.wagnetmobile.views.widget_views.DirectionWidgetView.class) != null);
        AppRunner.show(device, "device-pivot-controls");
    }

    /** The pump controller's and the weather station's status cards: the card's texts show, and the first widget (the pump station's or
     *  the weather sensors') starts below the card instead of under it. */
    @Test
    public void statusCardLeavesFirstWidgetInSight() throws Exception {
        Activity main = signIn();
        String[][] cases = {{"200201", main.getString(R.string.vpc_pump_station_title)}, {"400401", main.getString(R.string.legend_title_weather)}};
        for (String[] unit : cases) {
            DeviceActivity device = (DeviceActivity) openDevice(main, unit[0]);
            AppRunner.show(device, "device-status-card-" + unit[0]);
            DeviceFragment fragment = device.getDeviceFragment();
            View card = fragment.deviceStatusWidgetView.findViewById(R.id.top_layout);
            TextView branding = card.findViewById(R.id.branding_label);
            assertTrue(branding.isShown() && branding.getText().length() > 0);
            View title = findText(fragment.deviceView.deviceList, unit[1]);
            assertTrue(unit[1], title != null && title.isShown());
            int[] cardAt = new int[2], titleAt = new int[2], listAt = new int[2];
            // The list's top padding follows the card's height once the card has laid out its reading.
            AppRunner.waitFor(() -> { card.getLocationOnScreen(cardAt); title.getLocationOnScreen(titleAt);
                return titleAt[1] >= cardAt[1] + card.getHeight(); }, 10000);
            card.getLocationOnScreen(cardAt);
            title.getLocationOnScreen(titleAt);
            fragment.deviceView.deviceList.getLocationOnScreen(listAt);
            assertTrue(unit[0] + ": " + titleAt[1] + " under the card " + cardAt[1] + "+" + card.getHeight() + " (list padding " + fragment.deviceView.deviceList.getPaddingTop() + ")",
                    titleAt[1] >= cardAt[1] + card.getHeight());
            assertTrue(titleAt[1] + title.getHeight() <= listAt[1] + fragment.deviceView.deviceList.getHeight());
        }
    }

    /** The card's gear opens its default options; slot 3 takes Angle from the properties list; Save: the stand-in holds the card. */
    @Test
    public void deviceCardOptionsSaved() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "100101");
        android.graphics.Rect gear = new android.graphics.Rect();
        device.getDeviceFragment().deviceStatusWidgetView.findViewById(R.id.gear_icon).getGlobalVisibleRect(gear);
        device.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, gear.centerX(), gear.centerY(), 0));
        com.torvotor.valley365.activities.DeviceCardDefaultOptionsActivity card = AppRunner.follow(device);
        androidx.recyclerview.widget.RecyclerView slots = card.findViewById(com.torvotor.valleythreesixfive.R.id.filter_recyclerView);
        AppRunner.waitFor(() -> slots.getChildCount() >= 4, 5000);
        slots.getChildAt(2).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = org.robolectric.Shadows.shadowOf(card).getNextStartedActivityForResult();
        Activity properties = AppRunner.launch(request.intent);
        AppRunner.show(properties, "device-card-properties");
        clickText(properties.getWindow().getDecorView(), "Angle");
        org.robolectric.Shadows.shadowOf(properties).clickMenuItem(android.R.id.home);
        org.robolectric.Shadows.shadowOf(card).receiveResult(request.intent, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(properties).getResultIntent());
        AppRunner.idle();
        AppRunner.show(card, "device-card-options");
        org.robolectric.Shadows.shadowOf(card).clickMenuItem(R.id.ic_menu_save);
        AppRunner.waitFor(card::isFinishing, 20000);
        assertEquals("[\"battery\",\"signal\",\"angle\"]",
                server.data.getJSONObject("devices").getJSONObject("100101").getJSONObject("card").get("selected").toString());
    }

    /** The pump's Info shows its active alarm; the reset button, confirmed, clears it at the stand-in and on the screen. */
    @Test
    public void pumpAlarmsReset() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "200201"); // an enhanced pump: it shows its alarms
        DeviceFragment fragment = device.getDeviceFragment();
        int info = fragment.getDeviceViewTypes().indexOf(R.string.kUnitInfoSection);
        if (info < 0 || info > 3) { // behind More on a phone's four-button bar
            fragment.listButtonView.getButtonAtIndex(fragment.getDeviceViewTypes().indexOf(R.string.kMoreSection)).performClick();
            AppRunner.waitFor(() -> findText(fragment.dropdownSelectionView, device.getString(R.string.kUnitInfoSection)) != null, 5000);
            clickText(fragment.dropdownSelectionView, device.getString(R.string.kUnitInfoSection));
        } else {
            fragment.listButtonView.getButtonAtIndex(info).performClick();
        }
        String alarms = device.getString(R.string.active_alarms_title);
        AppRunner.waitFor(() -> fragment.deviceInfoView != null && findText(fragment.deviceInfoView, alarms) != null, 10000);
        AppRunner.show(device, "device-pump-alarms");
        View row = findText(fragment.deviceInfoView, alarms);
        while (row.findViewById(R.id.image_view_right) == null) row = (View) row.getParent();
        row.findViewById(R.id.image_view_right).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> findText(fragment.deviceInfoView, alarms) == null, 20000);
        assertEquals(0, server.lastReading("200201").getJSONArray("alarms").length());
        assertTrue(findText(fragment.deviceInfoView, alarms) == null);
    }

    /** An Icon Link whose panel flow rate differs shows the mismatch banner; its Configuration link opens the configuration, where the mismatch is dismissed: the stand-in holds it. */
    @Test
    public void panelMismatchDismissed() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "500501");
        TextView banner = device.findViewById(R.id.panel_mismatch_msg_tv);
        AppRunner.show(device, "device-panel-mismatch");
        assertTrue(banner.isShown());
        android.text.Spanned text = (android.text.Spanned) banner.getText();
        android.text.style.ClickableSpan span = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0];
        int at = (text.getSpanStart(span) + text.getSpanEnd(span)) / 2; // a tap in the middle of the link's words
        android.text.Layout layout = banner.getLayout();
        int line = layout.getLineForOffset(at);
        float x = layout.getPrimaryHorizontal(at) + banner.getTotalPaddingLeft() - banner.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + banner.getTotalPaddingTop() - banner.getScrollY();
        AppRunner.swipe(banner, x, y, x, y);
        RuntimeEnvironment.setQualifiers("w400dp-h1600dp"); // a tall screen, so every row is laid out
        Activity config = AppRunner.follow(device);
        AppRunner.waitFor(() -> findText(config.getWindow().getDecorView(), config.getString(R.string.resolve_mismatch)) != null, 10000);
        AppRunner.show(config, "config-panel-mismatch");
        findText(config.getWindow().getDecorView(), config.getString(R.string.resolve_mismatch)).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_dismiss).performClick();
        ((android.widget.CompoundButton) dialog.findViewById(R.id.dismiss_cb)).setChecked(true);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject stored = server.data.getJSONObject("devices").getJSONObject("500501").getJSONObject("device").getJSONObject("kConfig");
        AppRunner.waitFor(() -> stored.has("kPanelSyncResolve"), 20000);
        JSONObject resolved = stored.getJSONObject("kPanelSyncResolve");
        assertTrue(resolved.toString(), resolved.getBoolean("kFlowRateStatus") || resolved.getBoolean("kFulRunTimeStatus"));
        // The next reading (the device screen's refresh button) carries the dismissal to the unit, which no longer counts that
        // mismatch for the banner.
        net.renraren.wagnetmobile.dataobjects.IconLink link = (net.renraren.wagnetmobile.dataobjects.IconLink) device.getDeviceFragment().thisUnit;
        org.robolectric.Shadows.shadowOf(config).clickMenuItem(android.R.id.home);
        tapToolbarItem(device, R.id.menu_tabbed_navigation_refresh_item);
        AppRunner.waitFor(() -> link.isFullRunTimeActive() || link.isFlowRateActive(), 20000);
        assertEquals(resolved.getBoolean("kFulRunTimeStatus"), link.isFullRunTimeActive());
        assertEquals(resolved.getBoolean("kFlowRateStatus"), link.isFlowRateActive());
    }

    @Test
    public void pumpAndProbeOpen() throws Exception {
        Activity main = signIn();
        AppRunner.show(openDevice(main, "200201"), "device-pump");
        Activity probe = openDevice(main, "300301");
        AppRunner.show(probe, "device-probe");
        assertTrue(String.join("\n", AppRunner.visibleTexts(probe)).contains("300301"));
    }

    /** The Start widget queues Start: the stowed tray's title row shows it with a Send of its own, which sends it; the
     *  stand-in's pivot runs and the reading the app then fetches by itself shows it running. */
    @Test
    public void startCommandChangesState() throws Exception {
        Activity main = signIn();
        DeviceActivity device = (DeviceActivity) openDevice(main, "100101");
        DeviceFragment fragment = device.getDeviceFragment();
        find(device.getWindow().getDecorView(), TimeStartStopWidgetView.class).findViewById(R.id.startButton).performClick();
        sendSingleCommand(device, device.getString(R.string.start));
        AppRunner.waitFor(() -> "ON".equals(power()), 20000);
        assertEquals("ON", power());
        Unit pivot = fragment.thisUnit;
        AppRunner.waitFor(() -> pivot.power == RenraRenApplication.powerStatus.POWER_ON, 40000); // the app's own polls after a send
        AppRunner.waitFor(() -> findText(device.getWindow().getDecorView(), device.getString(R.string.complete_revolution_title)) != null, 5000);
        AppRunner.show(device, "device-pivot-started");
        View running = findText(device.getWindow().getDecorView(), device.getString(R.string.complete_revolution_title)); // the status card of a running pivot
        assertTrue(running != null && inSight(running));
    }

    /** A lone Start or Stop: the stowed tray's title row names it beside a Send of its own, both in sight; that Send is tapped. */
    public static void sendSingleCommand(DeviceActivity device, String command) throws Exception {
        net.renraren.wagnetmobile.views.PendingCommandView tray = device.getDeviceFragment().deviceView.pendingCommandView;
        AppRunner.waitFor(() -> inSight(tray.singleCommandLabel) && inSight(tray.singleCommandButton), 5000);
        AppRunner.show(device, "device-tray-single-command");
        assertTrue(inSight(tray.singleCommandLabel) && inSight(tray.singleCommandButton));
        assertEquals(command, tray.singleCommandLabel.getText().toString());
        assertEquals(device.getString(R.string.send), tray.singleCommandButton.getText().toString());
        assertReadable(tray.singleCommandButton);
        tapOnScreen(device, tray.singleCommandButton);
    }

    /** The owner has cut the user's rights to notes and speed since the screen opened: Start is refused and the error shown. */
    @Test
    public void refusedCommandShowsError() throws Exception {
        Activity main = signIn();
        DeviceActivity device = (DeviceActivity) openDevice(main, "100101");
        JSONObject pivot = server.data.getJSONObject("devices").getJSONObject("100101");
        pivot.put("owner", "dealer1").put("sharedWith", new JSONArray().put(new JSONObject().put("username", "grower1").put("control", 50)));
        find(device.getWindow().getDecorView(), TimeStartStopWidgetView.class).findViewById(R.id.startButton).performClick();
        sendSingleCommand(device, device.getString(R.string.start));
        // The error alert (another dialog, such as a progress one, may show first).
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 40000);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().length() > 0);
        assertEquals("OFF", power());
    }

    /** The Graphs button loads the pivot's graph from the stand-in's history: the graph is drawn in sight, each plotted line in
     *  its colour, above the list of lines; the Info button shows the unit's information. */
    @Test
    public void graphAndUnitInfoSections() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "100101");
        DeviceFragment fragment = device.getDeviceFragment();
        fragment.listButtonView.getButtonAtIndex(fragment.getDeviceViewTypes().indexOf(R.string.kGraphsSection)).performClick();
        AppRunner.waitFor(() -> server.requests().stream().anyMatch(r -> r.contains(server.s("getNewAPIGraphDataURL"))), 20000);
        AppRunner.waitFor(() -> String.join("\n", AppRunner.visibleTexts(device)).contains("Battery"), 10000);
        AppRunner.show(device, "device-graph");
        assertGraphDrawn(fragment.graphContainerView.graphView.graphAxesView, 3);
        View line = findText(fragment.graphContainerView.selectionList, "Battery Voltage (V)");
        assertTrue(line != null && inSight(line));
        // On 2 Days, a finger put down right of the newest reading: the date shown is the newest reading's (not the first one's).
        tapOnScreen(device, findText(fragment.graphContainerView, device.getString(R.string.two_days_title)));
        View plot = fragment.graphContainerView.graphView;
        int[] at = new int[2];
        plot.getLocationOnScreen(at);
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, at[0] + plot.getWidth() - 2, at[1] + plot.getHeight() / 2f, 0);
        device.getWindow().getDecorView().dispatchTouchEvent(down);
        down.recycle();
        AppRunner.waitFor(() -> inSight(fragment.graphContainerView.currentDateLabel), 5000);
        JSONArray history = server.data.getJSONObject("devices").getJSONObject("100101").getJSONArray("history");
        java.text.SimpleDateFormat shownDate = new java.text.SimpleDateFormat("EEEE, MMMM dd, h:mm a", java.util.Locale.getDefault());
        shownDate.setTimeZone(fragment.thisUnit.timezone);
        AppRunner.show(device, "device-graph-touched-right");
        assertEquals(shownDate.format(new Date(history.getJSONObject(history.length() - 1).getLong("t") * 1000)), fragment.graphContainerView.currentDateLabel.getText().toString());

        // Info is behind More on a phone's four-button bar.
        fragment.listButtonView.getButtonAtIndex(fragment.getDeviceViewTypes().indexOf(R.string.kMoreSection)).performClick();
        AppRunner.waitFor(() -> findText(fragment.dropdownSelectionView, device.getString(R.string.kUnitInfoSection)) != null, 5000);
        clickText(fragment.dropdownSelectionView, device.getString(R.string.kUnitInfoSection));
        AppRunner.waitFor(() -> fragment.deviceInfoView != null && fragment.deviceInfoView.isShown(), 10000);
        AppRunner.show(device, "device-info");
        assertTrue(fragment.deviceInfoView.isShown());
    }

    /** The graph is drawn in sight, at least 150 px high, with the given number of lines, each seen in its colour. */
    public static void assertGraphDrawn(GraphAxesView axes, int lines) {
        assertTrue("graph " + axes.getWidth() + "x" + axes.getHeight(), inSight(axes) && axes.getHeight() >= 150 && axes.getWidth() >= 300);
        assertEquals(lines, axes.mLinesToPlot.size());
        for (DataLine plotted : axes.mLinesToPlot) {
            assertTrue(plotted.title + " is not drawn", pixelsOf(axes, plotted.color) > 20);
        }
    }

    /** How many of the view's drawn pixels have (nearly) the colour. */
    public static int pixelsOf(View view, int color) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(android.graphics.Color.red(p) - android.graphics.Color.red(color)) + Math.abs(android.graphics.Color.green(p) - android.graphics.Color.green(color))
                        + Math.abs(android.graphics.Color.blue(p) - android.graphics.Color.blue(color)) < 40) count++;
            }
        }
        return count;
    }

    /** Live readings: the unit joins its hub group, the stand-in pushes a changed reading, the open screen shows it. */
    @Test
    public void pushedReadingUpdatesScreen() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "100101");
        AppRunner.waitFor(() -> server.requests().stream().anyMatch(r -> r.contains(server.s("addUsersToGroupSignalR"))), 20000);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains(server.s("addUsersToGroupSignalR"))));
        server.changeReading("100101", "kAngle", 123.5);
        AppRunner.waitFor(() -> String.join("\n", AppRunner.visibleTexts(device)).contains("123.5 °"), 30000);
        assertTrue(String.join("\n", AppRunner.visibleTexts(device)).contains("123.5 °"));
    }

    /** Clicks the clickable view that holds the given text. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        assertTrue("no " + text, view != null);
        view.performClick();
    }

    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
    /** Scrolls the device's list until a widget of the given class is shown, and returns it. */
    public static <T extends View> T scrollTo(Activity device, Class<T> type) {
        android.widget.ExpandableListView list = ((DeviceActivity) device).getDeviceFragment().deviceView.deviceList;
        for (int i = 0; i < list.getCount() && find(list, type) == null; i++) {
            list.setSelection(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        return find(list, type);
    }

    /** A table widget's header, with its title, is brought into sight and tapped where it lies on the screen, as a user does. */
    public static void tapWidgetHeader(Activity device, View widget, String title) {
        View header = widget.findViewById(R.id.headercontent_layout);
        bringIntoSight(device, header);
        View titled = findText(header, title);
        assertTrue(title + "'s header: " + header.getHeight() + " px", header.getHeight() >= 40 && titled != null && inSight(titled));
        tapOnScreen(device, header);
    }

    /** The choice is in sight and drawn as the unit's active one (white on blue), not as a pending one (hatched). */
    private static void assertActiveChoice(Activity device, android.widget.Button choice) {
        bringIntoSight(device, choice);
        assertTrue(choice.getText() + " is not in sight", inSight(choice));
        int blue = pixelsOf(choice, device.getColor(R.color.valley_medium_blue_color)), area = choice.getWidth() * choice.getHeight();
        assertTrue(choice.getText() + " is not drawn as the active choice: " + blue + " of " + area + " px blue",
                blue > area / 2 && choice.getCurrentTextColor() == android.graphics.Color.WHITE);
    }

    /** Scrolls the device's list, as a user's finger does, until the view lies between the status card and the stowed tray. */
    public static void bringIntoSight(Activity device, View view) {
        android.widget.ExpandableListView list = ((DeviceActivity) device).getDeviceFragment().deviceView.deviceList;
        int[] at = new int[2], frame = new int[2];
        for (int i = 0; i < 20; i++) {
            view.getLocationOnScreen(at);
            list.getLocationOnScreen(frame);
            int below = at[1] + view.getHeight() - (frame[1] + list.getHeight() - list.getPaddingBottom());
            int above = frame[1] + list.getPaddingTop() - at[1];
            if (below <= 0 && above <= 0) return;
            list.scrollListBy(below > 0 ? below : -above);
            AppRunner.idle();
        }
    }

    /** The first view of the given class in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String power() {
        try {
            return server.lastReading("100101").optString(server.s("kPower"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Turning the phone in the graph section opens the big graph with the fetched lines; a line tapped off there is saved
     *  as the unit's graph default; a y maximum set in graph settings comes back as the big graph's scale. */
    @Test
    public void bigGraphSavesDefaultsAndScale() throws Exception {
        org.robolectric.android.controller.ActivityController<DeviceActivity> controller = openDeviceController(signIn(), "100101");
        DeviceActivity device = controller.get();
        DeviceFragment fragment = device.getDeviceFragment();
        section(fragment, R.string.kGraphsSection);
        AppRunner.waitFor(() -> String.join("\n", AppRunner.visibleTexts(device)).contains("Battery"), 20000);
        android.provider.Settings.System.putInt(device.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        RuntimeEnvironment.setQualifiers("+land"); // the host turns the phone
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        AppRunner.idle();
        BigGraphActivity big = AppRunner.follow(device);
        AppRunner.waitFor(() -> big.selectionList.getCount() > 1 && big.selectionList.getChildCount() > 1, 10000);
        AppRunner.show(big, "big-graph");
        assertGraphDrawn(big.graphView.graphAxesView, 3); // the stand-in's default lines
        assertTrue(inSight(big.selectionList) && big.selectionList.getHeight() >= 100);
        for (int i = 0; (findText(big.selectionList, "Signal Strength") == null || !inSight(findText(big.selectionList, "Signal Strength")))
                && i < big.selectionList.getCount(); i++) {
            big.selectionList.setSelection(i); // the user scrolls the lines list
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View signal = findText(big.selectionList, "Signal Strength");
        while (signal.getParent() != big.selectionList) signal = (View) signal.getParent(); // its row
        tapOnScreen(big, signal);
        AppRunner.waitFor(() -> "sig".equals(stored("100101", "graphDefaults")), 20000); // a line of its own unit is plotted alone
        assertEquals("sig", stored("100101", "graphDefaults"));

        big.settingsButton.performClick();
        Intent toSettings = Shadows.shadowOf(big).getNextStartedActivity();
        GraphSettingsActivity settings = AppRunner.launch(toSettings);
        AppRunner.waitFor(() -> settings.getGraphSettingsList().getAdapter() != null && settings.getGraphSettingsList().getChildCount() > 0, 5000);
        for (int i = 0; findText(settings.getGraphSettingsList(), "Max") == null && i < settings.getGraphSettingsList().getAdapter().getItemCount(); i++) {
            settings.getGraphSettingsList().scrollToPosition(i); // the phone is still turned: the list is short
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        android.widget.EditText max = find((View) findText(settings.getGraphSettingsList(), "Max").getParent(), android.widget.EditText.class);
        max.requestFocus();
        max.setText("50");
        max.clearFocus();
        tapToolbarItem(settings, R.id.menu_graph_settings_done_item);
        Shadows.shadowOf(big).receiveResult(toSettings, Activity.RESULT_OK, Shadows.shadowOf(settings).getResultIntent());
        assertTrue(big.graphView.graphAxesView.useCustomScale);
        assertEquals(50.0, big.graphView.graphAxesView.mYMax, 0.001);
    }

    /** A pivot configured with a yearly allotment (the West Pivot) shows the allotment widget, filled from the stand-in's water allotment. */
    @Test
    public void yearlyAllotmentWidgetShowsWaterAllotment() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "110111");
        assertTrue(scrollTo(device, YearlyAllotmentWidgetView.class) != null);
        DeviceFragment fragment = device.getDeviceFragment();
        AppRunner.waitFor(() -> fragment.yearlyAllotmentWidgetView.donutChart.percent == 50, 20000);
        YearlyAllotmentWidgetView widget = scrollTo(device, YearlyAllotmentWidgetView.class);
        AppRunner.show(device, "device-pivot-allotment");
        // The digits come from Android's ICU "@@@" patterns, which the JVM's DecimalFormat prints raw: check the units.
        String volume = widget.volumeUsedLabel.getText().toString();
        assertTrue(volume, volume.contains(" M of ") && volume.endsWith(" M"));
        assertEquals(50, widget.donutChart.percent);
    }

    /** While the water allotment is still on its way (a slow network: the stand-in answers nothing yet), the allotment widget
     *  shows placeholders, not zeros; it fills in when the allotment arrives. */
    @Test
    public void yearlyAllotmentWidgetWaitsForWaterAllotment() throws Exception {
        Activity main = signIn();
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();
        AppRunner.waitFor(() -> app.getUnitWithSerial("110111").dataIsAvailable, 20000);
        com.torvotor.valley365.activities.MainScreenTest.tap(unitItem(main, "110111").getAliasLabel());
        AppRunner.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 5000);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        DeviceActivity device;
        synchronized (server) { // from the screen's start
            device = org.robolectric.Robolectric.buildActivity(DeviceActivity.class, next).setup().get();
            AppRunner.waitFor(() -> false, 6000);
            YearlyAllotmentWidgetView widget = scrollTo(device, YearlyAllotmentWidgetView.class);
            assertEquals(device.getString(R.string.yearly_allotment_value, "-", "-"), widget.volumeUsedLabel.getText().toString());
            assertEquals(device.getString(R.string.yearly_allotment_value, "-", "-"), widget.depthUsedLabel.getText().toString());
        }
        DeviceFragment fragment = device.getDeviceFragment();
        AppRunner.waitFor(() -> fragment.yearlyAllotmentWidgetView.donutChart.percent == 50, 20000);
        String volume = fragment.yearlyAllotmentWidgetView.volumeUsedLabel.getText().toString();
        assertTrue(volume, volume.contains(" M of ") && volume.endsWith(" M"));
    }

    /** Allotment formats: big numbers with K/M; the used share of no allotment counts against 1; a negative share fills the chart. */
    @Test
    public void allotmentFormatsAndShare() throws Exception {
        Activity main = signIn();
        Unit pivot = ((RenraRenApplication) main.getApplication()).getUnitWithSerial("100101");
        pivot.requests.add(RenraRenApplication.requestType.NEW_API_WATER_ALLOTMENT_DATA_REQUEST); // shown as loaded
        YearlyAllotmentWidgetView widget = new YearlyAllotmentWidgetView(main);
        widget.setUnitandTempUnit(pivot, pivot, null);
        // Millions above 1,000,000, thousands above 1,000 (digits: Android's ICU "@@@", printed raw by the JVM).
        assertTrue(widget.shortBigNumberFormat(2500000).endsWith(" M") && widget.shortBigNumberFormat(1000000).endsWith(" K"));
        assertEquals("1000", widget.shortBigNumberFormat(1000));
        widget.thisUnit.yearlyAllotment = 0;
        widget.thisUnit.yearlyAllotmentUsed = 50;
        widget.setupView();
        assertEquals(5000, widget.donutChart.percent);
        widget.thisUnit.yearlyAllotment = 100;
        widget.thisUnit.yearlyAllotmentUsed = -5;
        widget.setupView();
        assertEquals(100, widget.donutChart.percent);
    }

    /** A grain-bin unit shows its cables' temperatures, each in sight and readable on its ground; the graph's next-group button,
     *  in sight, steps through Cable 1 to Cable 2, whose data the stand-in gives and the graph draws. */
    @Test
    public void grainBinViewAndCableGraph() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "600601");
        DeviceFragment fragment = device.getDeviceFragment();
        section(fragment, R.string.kGrainBinSection);
        AppRunner.waitFor(() -> String.join("\n", AppRunner.visibleTexts(device)).contains("72°"), 10000);
        AppRunner.show(device, "device-grain-bin");
        View grid = fragment.grainBinView.getGrainBinScrollView();
        int ground = ((android.graphics.drawable.ColorDrawable) grid.getBackground()).getColor();
        for (String text : new String[] {"C1", "C2", "3", "1", "67°", "61°", "72°", "60°"}) {
            TextView label = (TextView) findText(grid, text);
            assertTrue(text, label != null && inSight(label));
            android.graphics.drawable.Drawable behind = label.getBackground();
            int under = behind instanceof android.graphics.drawable.ColorDrawable && android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) behind).getColor()) > 0
                    ? ((android.graphics.drawable.ColorDrawable) behind).getColor() : ground;
            assertTrue(text + " unreadable", contrast(label.getCurrentTextColor(), under) >= 3);
        }

        section(fragment, R.string.kGraphsSection);
        AppRunner.waitFor(() -> fragment.graphContainerView.currentDataGroup != null, 20000);
        assertEquals("Soil Sensors", fragment.graphContainerView.currentDataGroup); // groups: A/D, Soil Sensors, Cable 1, Cable 2
        for (String cable : new String[] {"Cable 1", "Cable 2"}) {
            tapOnScreen(device, fragment.graphContainerView.nextGroupButton);
            AppRunner.waitFor(() -> cable.equals(fragment.graphContainerView.graphView.thisDataGroup.title), 20000);
        }
        AppRunner.waitFor(() -> fragment.graphContainerView.graphView.graphAxesView.mLinesToPlot.size() == 3, 10000);
        AppRunner.show(device, "device-grain-bin-graph");
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("&cable=2")));
        assertEquals("CABLE 2", fragment.graphContainerView.groupLabel.getText().toString());
        assertTrue(inSight(fragment.graphContainerView.groupLabel));
        assertGraphDrawn(fragment.graphContainerView.graphView.graphAxesView, 3); // its sensors s1 to s3
        // A touch in the plot: the line rows show Cable 2's sensor values (not the first group's lines' values).
        tapOnScreen(device, fragment.graphContainerView.graphView);
        AppRunner.waitFor(() -> inSight(fragment.graphContainerView.currentDateLabel), 5000);
        AppRunner.show(device, "device-grain-bin-graph-touched");
        java.util.List<String> values = new java.util.ArrayList<>();
        for (int i = 0; i < fragment.graphContainerView.selectionList.getChildCount(); i++) {
            TextView value = fragment.graphContainerView.selectionList.getChildAt(i).findViewById(R.id.detail_text_label);
            if (value != null && inSight(fragment.graphContainerView.selectionList.getChildAt(i))) values.add(value.getText().toString());
        }
        assertEquals(java.util.Arrays.asList("60.00", "62.00", "72.00"), values.subList(0, 3));
    }

    /** The contrast ratio of two colours, 1 (the same) to 21 (black on white). */
    public static double contrast(int one, int other) {
        double[] l = {luminance(one), luminance(other)};
        return (Math.max(l[0], l[1]) + 0.05) / (Math.min(l[0], l[1]) + 0.05);
    }

    /** A colour's relative luminance (as contrast ratios take it), 0 (black) to 1 (white). */
    private static double luminance(int color) {
        double[] c = {android.graphics.Color.red(color) / 255.0, android.graphics.Color.green(color) / 255.0, android.graphics.Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /** A soil probe lists its sensors by depth; a sensor left out of the sum in graph settings is saved on the stand-in. */
    @Test
    public void soilProbeTableAndSumExclusion() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "700701");
        TableWidgetView table = scrollTo(device, TableWidgetView.class);
        AppRunner.show(device, "device-soil-probe");
        String shown = String.join("\n", AppRunner.visibleTexts(device));
        assertTrue(shown, table != null && shown.contains("Soil Moisture") && shown.contains("28.40%") && shown.contains("54.10°F"));

        DeviceFragment fragment = device.getDeviceFragment();
        section(fragment, R.string.kGraphsSection);
        AppRunner.waitFor(() -> fragment.graphContainerView.graphView.thisDataGroup != null, 20000);
        fragment.graphContainerView.settingsButton.performClick();
        GraphSettingsActivity settings = AppRunner.follow(device);
        AppRunner.waitFor(() -> findText(settings.getGraphSettingsList(), "S1") != null, 5000);
        AppRunner.show(settings, "graph-settings-probe");
        clickText(settings.getGraphSettingsList(), "S1");
        tapToolbarItem(settings, R.id.menu_graph_settings_done_item);
        AppRunner.waitFor(() -> "[1]".equals(stored("700701", "device/kConfig/kSMConfig/kExclusions")), 20000);
        assertEquals("[1]", stored("700701", "device/kConfig/kSMConfig/kExclusions"));
    }

    /** Line graph y range: the span of the values inside the dates plus 15% each side; gaps left out; a flat span widens by 10;
     *  equal custom bounds widen by 10 and are kept otherwise. */
    @Test
    public void graphYRangeRules() {
        GraphAxesView axes = new GraphAxesView(RuntimeEnvironment.getApplication());
        axes.times = new DataLine();
        axes.times.values = new Object[]{new Date(1000), new Date(2000), new Date(3000), new Date(4000)};
        DataLine line = new DataLine();
        line.values = new Object[]{100.0, 10.0, 20.0, 500.0};
        axes.mLinesToPlot = new java.util.ArrayList<>(java.util.Collections.singletonList(line));
        axes.mGraphType = RenraRenApplication.dataPlotType.DATAPLOT_LINE;
        axes.mFirstDate = new Date(1500);
        axes.mLastDate = new Date(3500);
        axes.setYLimits();
        assertEquals(21.5, axes.mYMax, 1e-9);
        assertEquals(8.5, axes.mYMin, 1e-9);
        line.values[2] = -99999.0; // no reading
        axes.setYLimits();
        assertEquals(23.0, axes.mYMax, 1e-9);
        assertEquals(-3.0, axes.mYMin, 1e-9);
        axes.useCustomScale = true;
        axes.mYMin = 5;
        axes.mYMax = 5;
        axes.setYLimits();
        assertEquals(15.0, axes.mYMax, 1e-9);
        assertEquals(-5.0, axes.mYMin, 1e-9);
        axes.mYMax = 40;
        axes.setYLimits();
        assertEquals(40.0, axes.mYMax, 1e-9);
    }

    /** A crop link with a flow meter: its reading asks for the water report; the meter's Total row shows the gallons that the
     *  stand-in's flow readings add up to since the meter's year start (January 1). */
    @Test
    public void cropLinkWaterReportShowsFlowTotal() throws Exception {
        // What the stand-in's stored flow readings of meter 1 add up to: each reading's gallons a minute until the next.
        JSONArray history = server.data.getJSONObject("devices").getJSONObject("300301").getJSONArray("history");
        java.util.Calendar yearStart = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("America/Chicago"));
        yearStart.set(yearStart.get(java.util.Calendar.YEAR), java.util.Calendar.JANUARY, 1, 0, 0, 0);
        yearStart.set(java.util.Calendar.MILLISECOND, 0);
        double gallons = 0;
        for (int i = 1; i < history.length(); i++) {
            long start = Math.max(history.getJSONObject(i - 1).getLong("t"), yearStart.getTimeInMillis() / 1000);
            long end = history.getJSONObject(i).getLong("t");
            if (end > start) gallons += history.getJSONObject(i - 1).getJSONObject("flow").optDouble("1", 0) * (end - start) / 60.0;
        }
        String total = String.valueOf(Math.round(gallons));
        assertTrue(total, gallons > 0);

        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "300301");
        net.renraren.wagnetmobile.dataobjects.CropLink link = (net.renraren.wagnetmobile.dataobjects.CropLink) device.getDeviceFragment().thisUnit;
        tapToolbarItem(device, R.id.menu_tabbed_navigation_refresh_item); // the reading that starts the report
        AppRunner.waitFor(() -> total.equals(link.flowTotal1), 40000);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains(server.s("getNewAPIWaterReportURL"))));
        scrollTo(device, com.torvotor.valley365.views.widget_views.SensorsGlanceWidgetView.class);
        AppRunner.waitFor(() -> String.join("\n", AppRunner.visibleTexts(device)).contains(total + " "), 40000);
        AppRunner.show(device, "device-croplink-water-report");
        String shown = String.join("\n", AppRunner.visibleTexts(device));
        assertTrue(shown, shown.contains("Well meter Total (1)") && shown.contains(total + " "));
    }

    /** Direction, water and flat speed widgets fill the tray; one send from the opened tray changes the stand-in's pivot; the
     *  reading the app then fetches by itself shows the speed sent and the depth it gives (the panel's full-speed depth,
     *  0.3 in, over 75 %: 0.40 in). */
    @Test
    public void directionWaterAndSpeedSentTogether() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "100101");
        DeviceFragment fragment = device.getDeviceFragment();
        scrollTo(device, net.renraren.wagnetmobile.views.widget_views.DirectionWidgetView.class).switchButton1.getCustomSwitch().performClick();
        scrollTo(device, net.renraren.wagnetmobile.views.widget_views.PumpWidgetView.class).switchButton1.getCustomSwitch().performClick();
        scrollTo(device, net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView.class).selection1Button.performClick(); // flat rate
        android.widget.EditText speed = scrollTo(device, net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView.class).textField1;
        speed.setText("75");
        speed.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        sendFromTray(device, 3);
        AppRunner.waitFor(() -> reading("kSpeed").equals("75.0"), 40000);
        assertEquals("REV", reading("kDir"));
        assertEquals("ON", reading("kWater"));
        net.renraren.wagnetmobile.dataobjects.CommanderVP pivot = (net.renraren.wagnetmobile.dataobjects.CommanderVP) fragment.thisUnit;
        AppRunner.waitFor(() -> pivot.pumpState && pivot.pivotSpeed == 75, 40000); // the app's own polls after a send
        net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView widget = scrollTo(device, net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView.class);
        bringIntoSight(device, widget.field2Label);
        AppRunner.show(device, "device-pivot-speed-read");
        assertTrue(inSight(widget.field1Label) && inSight(widget.field2Label));
        assertEquals("75.0 %", widget.field1Label.getText().toString());
        assertTrue(widget.field2Label.getText().toString(), widget.field2Label.getText().toString().startsWith("0.40 "));
        View direction = scrollTo(device, net.renraren.wagnetmobile.views.widget_views.DirectionWidgetView.class).switchButton1.getCustomSwitch();
        bringIntoSight(device, direction);
        assertTrue(inSight(direction) && !((android.widget.Checkable) direction).isChecked()); // reverse
    }

    /** Cruise control (on, 10 h a pass) and the aux 1 relay switch go out in one send from the opened tray; the reading the app
     *  then fetches by itself shows both. */
    @Test
    public void cruiseControlAndAuxRelaySentTogether() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "100101");
        DeviceFragment fragment = device.getDeviceFragment();
        net.renraren.wagnetmobile.views.widget_views.CruiseControlWidgetView cruise = scrollTo(device, net.renraren.wagnetmobile.views.widget_views.CruiseControlWidgetView.class);
        cruise.textField1.setText("10");
        cruise.selection2Button.performClick(); // on
        AppRunner.show(device, "device-pivot-cruise-control");
        scrollTo(device, net.renraren.wagnetmobile.views.widget_views.RelayWidgetView.class).switchButton1.getCustomSwitch().performClick();
        sendFromTray(device, 3); // cruise on, its hours, aux 1 on
        AppRunner.waitFor(() -> reading("kAux1Output").equals("ON"), 40000);
        assertEquals("true", reading("kCruiseControlEnabled"));
        assertEquals("ON", reading("kAux1Output"));
        net.renraren.wagnetmobile.dataobjects.CommanderVP pivot = (net.renraren.wagnetmobile.dataobjects.CommanderVP) fragment.thisUnit;
        AppRunner.waitFor(() -> pivot.cruiseControlEnabled && pivot.relay1.state, 40000); // the app's own polls after a send
        cruise = scrollTo(device, net.renraren.wagnetmobile.views.widget_views.CruiseControlWidgetView.class);
        assertActiveChoice(device, cruise.selection2Button); // on
        bringIntoSight(device, cruise.textField1);
        AppRunner.show(device, "device-pivot-cruise-read");
        assertTrue(inSight(cruise.textField1));
        assertEquals("10.0", cruise.textField1.getText().toString()); // the reading's hours, as the unit gives them
        View aux = scrollTo(device, net.renraren.wagnetmobile.views.widget_views.RelayWidgetView.class).switchButton1.getCustomSwitch();
        bringIntoSight(device, aux);
        assertTrue(inSight(aux) && ((android.widget.Checkable) aux).isChecked());
        assertEquals("Chemical pump", scrollTo(device, net.renraren.wagnetmobile.views.widget_views.RelayWidgetView.class).titleLabel.getText().toString());
    }

    /** End gun Always On goes out from the opened tray; the stand-in keeps it as the active selection; the reading the app then
     *  fetches by itself shows the gun on. */
    @Test
    public void endGunAlwaysOnSent() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "100101");
        DeviceFragment fragment = device.getDeviceFragment();
        scrollTo(device, net.renraren.wagnetmobile.views.widget_views.EndgunWidgetView.class).selection1Button.performClick(); // always on
        AppRunner.show(device, "device-pivot-endgun");
        sendFromTray(device, 1);
        AppRunner.waitFor(() -> reading("kEndgun1").equals("ON"), 40000);
        assertEquals("4", stored("100101", "device/activeEndgun1"));
        net.renraren.wagnetmobile.dataobjects.PivotController pivot = (net.renraren.wagnetmobile.dataobjects.PivotController) fragment.thisUnit;
        AppRunner.waitFor(() -> pivot.activeEndgunTable == 4 && pivot.endgunState, 40000); // the app's own polls after a send
        assertActiveChoice(device, scrollTo(device, net.renraren.wagnetmobile.views.widget_views.EndgunWidgetView.class).selection1Button); // always on
        AppRunner.show(device, "device-pivot-endgun-read");
    }

    /** A Field Commander (the West Pivot): a forward angle typed in auto reverse (which turns it on, always) and stop at direction change
     *  One Time go out in one send from the opened tray; the stand-in keeps both in the reading; the reading the app then fetches
     *  by itself shows them. */
    @Test
    public void autoReverseAndStopAtDirChangeSentTogether() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "110111");
        DeviceFragment fragment = device.getDeviceFragment();
        android.widget.EditText forward = scrollTo(device, net.renraren.wagnetmobile.views.widget_views.AutoReverseWidgetView.class).textField1;
        forward.setText("45");
        forward.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        scrollTo(device, net.renraren.wagnetmobile.views.widget_views.StopAtDirChangeWidgetView.class).selection2Button.performClick(); // one time
        AppRunner.show(device, "device-fc-auto-reverse-tray");
        sendFromTray(device, 3); // auto reverse always, its forward angle, stop at direction change once
        AppRunner.waitFor(() -> reading("110111", "kPCStopAtDirChange").equals("1"), 40000);
        assertEquals("1", reading("110111", "kPCDirAngleType")); // always
        assertEquals("45.0", reading("110111", "kPCDirFwdAngle"));
        net.renraren.wagnetmobile.dataobjects.FieldCommander fc = (net.renraren.wagnetmobile.dataobjects.FieldCommander) fragment.thisUnit;
        AppRunner.waitFor(() -> fc.stopDirChangeFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE && fc.fwdAngle == 45, 40000); // the app's own polls
        net.renraren.wagnetmobile.views.widget_views.AutoReverseWidgetView reverse = scrollTo(device, net.renraren.wagnetmobile.views.widget_views.AutoReverseWidgetView.class);
        assertActiveChoice(device, reverse.selection3Button); // always
        bringIntoSight(device, reverse.textField1);
        AppRunner.show(device, "device-fc-auto-reverse-read");
        assertTrue(inSight(reverse.textField1));
        assertEquals("45.0", reverse.textField1.getText().toString()); // the reading's angle, as the unit gives it
        assertActiveChoice(device, scrollTo(device, net.renraren.wagnetmobile.views.widget_views.StopAtDirChangeWidgetView.class).selection2Button); // one time
    }

    /** Depth typed on the North Pivot's flat rate: the tray sends the speed that depth implies (the panel's full-speed depth,
     *  0.3 in, over 1.2 in: 25 %); the stand-in runs at it. */
    @Test
    public void depthTypedSendsTheSpeedItImplies() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "100101");
        DeviceFragment fragment = device.getDeviceFragment();
        scrollTo(device, net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView.class).selection1Button.performClick(); // flat rate
        // Done on the untouched speed field keeps its own speed (not the hours field's value, shown and queued as the speed).
        android.widget.EditText speed = scrollTo(device, net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView.class).textField1;
        bringIntoSight(device, speed);
        tapOnScreen(device, speed);
        speed.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppRunner.idle();
        speed = scrollTo(device, net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView.class).textField1;
        assertTrue(inSight(speed));
        assertEquals("50.0", speed.getText().toString());
        View queued = findText(device.getDeviceFragment().deviceView.pendingCommandView, "50.0%"); // the flat rate's pending speed
        assertTrue(queued != null && queued.isShown());
        android.widget.EditText depth = scrollTo(device, net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView.class).textField2;
        assertTrue(depth.isShown());
        depth.setText("1.2");
        depth.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppRunner.show(device, "device-pivot-depth");
        sendFromTray(device, 1);
        AppRunner.waitFor(() -> reading("kSpeed").equals("25.0"), 40000);
        assertEquals("25.0", reading("kSpeed"));
    }

    /** The pump controller's own Start widget queues Start; the tray sends it: the stand-in's pump station runs. */
    @Test
    public void pumpStartsFromItsOwnWidget() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "200201");
        DeviceFragment fragment = device.getDeviceFragment();
        TimeStartStopWidgetView widget = scrollTo(device, TimeStartStopWidgetView.class);
        View start = widget == null ? null : widget.findViewById(R.id.startButton);
        assertTrue("the pump's Start button", start != null && start.isShown() && start.getWidth() > 0 && start.getHeight() > 0);
        start.performClick();
        scrollTo(device, TimeStartStopWidgetView.class);
        AppRunner.show(device, "device-pump-start");
        sendSingleCommand(device, device.getString(R.string.start));
        AppRunner.waitFor(() -> "On".equals(reading("200201", "kSysStatus")), 40000);
        assertEquals("On", reading("200201", "kSysStatus"));
        assertEquals("ON", reading("200201", "kPower"));
    }

    /** A value of a stand-in unit's last reading, by its state name. */
    private String reading(String serial, String name) {
        try {
            return server.lastReading(serial).optString(server.s(name));
        } catch (Exception e) {
            return "";
        }
    }

    /** A value of the stand-in pivot's last reading, by its state name. */
    private String reading(String name) {
        try {
            return server.lastReading("100101").optString(server.s(name));
        } catch (Exception e) {
            return "";
        }
    }

    private static void section(DeviceFragment fragment, int section) {
        fragment.listButtonView.getButtonAtIndex(fragment.getDeviceViewTypes().indexOf(section)).performClick();
    }

    /** A value of the stand-in's device state, by its path. */
    private String stored(String serial, String path) {
        try {
            Object o = server.data.getJSONObject("devices").getJSONObject(serial);
            for (String key : path.split("/")) o = ((JSONObject) o).opt(key);
            return String.valueOf(o);
        } catch (Exception e) {
            return null;
        }
    }
}
