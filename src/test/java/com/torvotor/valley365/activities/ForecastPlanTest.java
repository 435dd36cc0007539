/*
 * Robolectric tests for the Forecast & Plan module, driven through AppRunner's sign-in and its
 * local server, whose request log the tests search. The UI tests sign in, open the module from the
 * farm tab, then either check the upsell and its contact request, or, for a subscribed account,
 * find the scheduling card, open its detail and walk its three sections, or cycle the card's
 * fields page. The last test calls the features view model directly, with no screen. Helpers must
 * run in order: signIn, then selectForecastAndPlan, then schedulingCard, since each needs the
 * screen the previous one left.
 */
package com.torvotor.valley365.activities;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.recyclerview.widget.RecyclerView;
import standin.PaidStates;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.torvotor.valley365.connectors.RemoteApiBuilder;
import com.torvotor.valley365.connectors.RemoteApiBuilderCore;
import com.torvotor.valley365.views.OverviewSchedulingViewHolder;
import com.torvotor.valley365.views.SchedulingOverviewListItemView;
import com.torvotor.valley365.views.ButtonBarView;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

import org.torvotor.schedulingcvr.data.model.GetFeaturesDetailsModel;
import org.torvotor.schedulingcvr.data.repository.NetworkCallRepository;
import org.torvotor.schedulingcvr.viewmodel.GetFeaturesDetailsViewModel;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForecastPlanTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test: requested() searches the server's whole request log, so calls
        // left over from an earlier test could otherwise pass its checks.
        AppRunner.server().reset();
        // A new process would start without these: the scheduling client keeps the credentials it
        // was built with, and the detail screen's equipment is handed over through a static.
        RemoteApiBuilder.INSTANCE.setSchedulingV365Api(null);
        RemoteApiBuilderCore.INSTANCE.setCoreV365Api(null);
        // The detail activity takes its equipment and lists from this static holder, so a previous
        // test's data would otherwise show in the next detail opened.
        DetailViewActivity.Data.INSTANCE.setEquipment(null);
        DetailViewActivity.Data.INSTANCE.setFieldDecisionList(null);
        DetailViewActivity.Data.INSTANCE.setRootZoneList(null);
    }

    private static TabbedNavigationActivity signIn() throws Exception {
        // Every UI test uses this one account; only PaidStates.setSubscribed, called before
        // sign-in, changes which screen the module shows.
        return AppRunner.signIn("grower1", "Grower#2026");
    }

    /**
     * A plain substring match on the log's string form, so a partial path such as
     * "SoilMoistureFCByField/9001" matches any request whose URL holds it. The checked exception
     * is wrapped so this can be called inside the lambdas given to waitFor.
     */
    private static boolean requested(String path) {
        try {
            return AppRunner.server().requests().toString().contains(path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The farm tab's module selector, then its Forecast & Plan row, as a user taps them. */
    private static void selectForecastAndPlan(TabbedNavigationActivity main) throws Exception {
        // Waits up to 10000 ms for the overview fragment; button 0 of the module bar opens the
        // dropdown, and idle() lets it lay out before its row is picked by the scheduling title
        // string.
        AppRunner.waitFor(() -> main.getOverviewFragment() != null, 10000);
        main.getOverviewFragment().moduleButtonView.getButtonAtIndex(0).performClick();
        AppRunner.idle();
        MainScreenTest.click(main.getOverviewFragment().dropdownSelectionView, main.getString(R.string.scheduling_title));
    }

    /** The main row of the scheduling card that shows this field, scrolled to on the farm list as a user does. */
    private static View schedulingCard(TabbedNavigationActivity main, String field) throws Exception {
        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        // Waits until the first scheduling unit has at least one field; before that the list has
        // no scheduling card to find. Only the unit at index 0 is checked.
        AppRunner.waitFor(() -> !app.getSchedulingUnits().isEmpty() && app.getSchedulingUnits().get(0).getEquipment().getFields().size() > 0, 20000);
        RecyclerView list = main.getOverviewFragment().overviewList;
        // RecyclerView keeps holders only for laid-out rows, so each position is scrolled to
        // first; for a row not laid out the lookup gives null, which fails the instanceof check
        // and is skipped.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // A condition that never holds, used as a 100 ms pause so the scroll lays out.
            AppRunner.waitFor(() -> false, 100);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            if (row instanceof OverviewSchedulingViewHolder) {
                SchedulingOverviewListItemView card = ((OverviewSchedulingViewHolder) row).getOverviewItem();
                if (field.contentEquals(card.getMTextField().getText())) {
                    // The row is taller than the list: scrolled until its main row is at the list's top.
                    int[] at = new int[2];
                    int[] top = new int[2];
                    // The scroll is the gap between the two screen y values: a main row at 600 px
                    // under a list whose top is at 80 px gives scrollBy(0, 520), which puts the
                    // row at the list's top.
                    card.getLayoutClick().getLocationOnScreen(at);
                    list.getLocationOnScreen(top);
                    list.scrollBy(0, at[1] - top[1]);
                    AppRunner.waitFor(() -> false, 100);
                    return card.getLayoutClick();
                }
            }
        }
        // The request log is added so a failure shows what the app asked the server for.
        throw new AssertionError("no scheduling card shows " + field + "; requests: " + AppRunner.server().requests());
    }

    @Test
    public void notSubscribedShowsUpsellAndContactMe() throws Exception {
        // No subscription is set for this account, so the module shows the upsell.
        TabbedNavigationActivity main = signIn();
        selectForecastAndPlan(main);
        View upsell = main.findViewById(R.id.inactive_module_layout);
        AppRunner.waitFor(() -> upsell.getVisibility() == View.VISIBLE, 20000);
        AppRunner.show(main, "fp-upsell");
        assertEquals(View.VISIBLE, upsell.getVisibility());
        assertTrue(AppRunner.visibleTexts(main).contains("Contact me"));
        // The tap should make the server record engagement status 1, the value the last test maps
        // to AWAITING_CALL.
        upsell.findViewById(R.id.contact_me_btn_layout).performClick();
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains("Thank you. We will contact you soon."), 20000);
        AppRunner.show(main, "fp-contacted");
        assertTrue(requested("upsertSchedulingStatus"));
        assertEquals(1, AppRunner.server().userNamed("grower1").getJSONObject("engagement").getInt("userEngagementStatusId"));
    }

    private static String texts(Activity activity) {
        // One string, joined with "|", so contains() checks all visible texts at once and the same
        // string serves as the failure message.
        return String.join("|", AppRunner.visibleTexts(activity));
    }

    /** The view that shows this text is drawn inside the section's content (the section has room on the screen). */
    private static void assertDrawn(Activity detail, String text) {
        // Searching only inside the content layout keeps text elsewhere on the screen from
        // matching; a view clipped fully out of the section has no visible rect and fails.
        View content = detail.findViewById(R.id.detail_view_content_layout);
        View view = MainScreenTest.find(content, text);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(text + " is not drawn; the section is " + content.getHeight() + " px high",
                view != null && view.isShown() && view.getGlobalVisibleRect(seen) && seen.height() > 0);
    }

    /** On a 320x470 dp phone, each section of the detail shows its content. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    public void subscribedEquipmentDetailShowsWeatherSoilMoistureAndRootZone() throws Exception {
        // Set before sign-in so the overview shows the card instead of the upsell; the
        // small-screen qualifier checks that each section still fits its content.
        PaidStates.setSubscribed(AppRunner.server(), "grower1", true);
        TabbedNavigationActivity main = signIn();
        selectForecastAndPlan(main);
        // The overview makes the user's scheduling unit from the plan configuration and the device cards, and draws its card.
        View card = schedulingCard(main, "North Field");
        AppRunner.show(main, "fp-overview");
        assertTrue(card.isShown() && card.getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(requested("GetDeviceCardByEquipmentAndType") && requested("GetFCPlanConfigurationByUser"));
        assertEquals(View.GONE, main.findViewById(R.id.inactive_module_layout).getVisibility());
        // A tap on the card opens its detail.
        card.performClick();
        DetailViewActivity detail = AppRunner.follow(main);

        // Same pattern and locale as the date label, so the text compares exactly.
        String today = new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US).format(new java.util.Date());
        // The current weather's row shows the date; the field decision table further down holds it too, and may come first.
        TextView date = detail.findViewById(R.id.date);
        AppRunner.waitFor(() -> today.contentEquals(date.getText()) && texts(detail).contains("North Field"), 20000);
        AppRunner.show(detail, "fp-section1");
        assertDrawn(detail, today);
        assertTrue(texts(detail), texts(detail).contains("North Field"));
        // The field's outline is on the section's map, the camera on it; a tap inside it selects the field.
        com.google.android.gms.maps.MapView mapView = detail.findViewById(R.id.static_map_view);
        // A one-element array lets the async callback hand the map back to the test.
        com.google.android.gms.maps.GoogleMap[] map = {null};
        mapView.getMapAsync(m -> map[0] = m);
        AppRunner.waitFor(() -> map[0] != null, 10000);
        assertEquals(1, map[0].getPolygons().size());
        com.google.android.gms.maps.model.Polygon field = map[0].getPolygons().get(0);
        // The polygon's tag is the field id, the same 9001 used in the soil-moisture and root-zone
        // request paths below.
        assertEquals(9001, field.getTag());
        com.google.android.gms.maps.model.LatLng centre = new com.google.android.gms.maps.model.LatLng(40.8136, -96.7026);
        assertTrue(field.contains(centre) && field.getPoints().size() >= 4);
        assertEquals(centre, map[0].getCameraPosition().target);
        android.graphics.Point tap = map[0].getProjection().toScreenLocation(centre);
        // Fill alpha goes from 180 before the tap to 255 after it, so the selected field is drawn
        // opaque. A swipe that starts and ends at the same point acts as a tap.
        assertEquals(180, android.graphics.Color.alpha(field.getFillColor()));
        AppRunner.swipe(mapView, tap.x, tap.y, tap.x, tap.y);
        assertEquals(255, android.graphics.Color.alpha(field.getFillColor()));

        ((ButtonBarView) detail.findViewById(R.id.tab_section_button)).getButtonArray().get(1).performClick();
        // Button 1 opens the second section; its data is fetched by field id.
        AppRunner.waitFor(() -> requested("SoilMoistureFCByField/9001") && texts(detail).contains("87.0"), 20000);
        AppRunner.show(detail, "fp-section2");
        assertDrawn(detail, "87.0");
        // The graph-type picker: another type chosen there shows on the section's button.
        android.widget.Button graphType = detail.findViewById(R.id.button_graph_type);
        graphType.performClick();
        // Robolectric does not start the picker itself, so the test launches the recorded intent,
        // picks the type, and then hands RESULT_OK back to the detail with no data.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivityForResult();
        Activity types = AppRunner.launch(picker.intent);
        String weight = detail.getString(R.string.graph_type_soil_moisture_weight);
        AppRunner.show(types, "fp-graph-types");
        MainScreenTest.click(types, weight);
        org.robolectric.Shadows.shadowOf(types).clickMenuItem(R.id.menu_selection_done);
        assertTrue(types.isFinishing());
        org.robolectric.Shadows.shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, null);
        AppRunner.idle();
        assertEquals(weight, graphType.getText().toString());

        ((ButtonBarView) detail.findViewById(R.id.tab_section_button)).getButtonArray().get(2).performClick();
        // Button 2 opens the root-zone section; " - " followed by today's date is a range that
        // ends today.
        AppRunner.waitFor(() -> texts(detail).contains("28.5%") && texts(detail).contains(" - " + today), 20000);
        AppRunner.show(detail, "fp-section3");
        assertDrawn(detail, "28.5%");
        assertTrue(texts(detail), texts(detail).contains("24.2%"));
        assertTrue(texts(detail), texts(detail).contains(" - " + today));
        // Root zone is fetched by field id, soil moisture by equipment id 501.
        assertTrue(requested("FieldRootZoneByField/9001") && requested("SoilMoistureByEquipment/501/1/"));
    }

    /** The card's fields page, opened, closed and opened again, shows the field's forecast on top. */
    @Test
    public void schedulingCardFieldsPageOpensAgain() throws Exception {
        PaidStates.setSubscribed(AppRunner.server(), "grower1", true);
        TabbedNavigationActivity main = signIn();
        selectForecastAndPlan(main);
        View row = schedulingCard(main, "North Field");
        while (!(row instanceof SchedulingOverviewListItemView)) row = (View) row.getParent();
        SchedulingOverviewListItemView card = (SchedulingOverviewListItemView) row;
        for (View tap : new View[] {card.getAdvanceButton(), card.getCloseButton(), card.getAdvanceButton()}) {
            MainScreenTest.tap(tap);
            // Each tap starts a slide; a second of idle lets it finish before the next tap.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the page slides
        }
        AppRunner.show(main, "fp-fields-page");
        // The copy drawn on top is the one filled with the field.
        android.view.ViewGroup forecast = card.getMForecastLayout();
        // The last child is drawn on top, and the layout can hold more than one copy after the
        // page is reopened.
        View top = forecast.getChildAt(forecast.getChildCount() - 1);
        assertEquals("North Field", ((TextView) top.findViewById(R.id.text_name_field_scheduling2)).getText().toString());
    }

    @Test
    public void forecastAndPlanCheckAndContactState() {
        // Feature models take featureId as the second argument and the engagement status id as the
        // fourth; fp is feature 1, the other is feature 2.
        GetFeaturesDetailsViewModel model = new GetFeaturesDetailsViewModel(new NetworkCallRepository());
        GetFeaturesDetailsModel other = new GetFeaturesDetailsModel(7001, 2, "Other", 0, "Not contacted", false);
        GetFeaturesDetailsModel fp = new GetFeaturesDetailsModel(7001, 1, "Forecast & Plan", 0, "Not contacted", false);
        ArrayList<GetFeaturesDetailsModel> features = new ArrayList<>(Arrays.asList(other, fp));
        // With the Forecast & Plan entry present and its last flag false, the check gives FALSE;
        // status 0 maps to CONTACT_ME.
        assertEquals(Boolean.FALSE, model.isForecastAndPlanSubscribed(features));
        assertEquals(0, model.getMUserEngagementStatusId());
        assertEquals(GetFeaturesDetailsViewModel.ContactViewState.CONTACT_ME,
                GetFeaturesDetailsViewModel.ContactViewState.Companion.setType(model.getMUserEngagementStatusId()));
        // After this call the live data shows status 1, and the request body built from fp carries
        // status 1 and featureId 1, though fp was built with status 0.
        model.setForecastPlanSubscribedData(features);
        assertEquals(Integer.valueOf(1), model.getFeatureDetailsModelData().getValue().getUserEngagementStatusId());
        assertEquals(Integer.valueOf(1), model.getRequestBody(fp).get("userEngagementStatusId"));
        assertEquals(Integer.valueOf(1), model.getRequestBody(fp).get("featureId"));
        assertEquals(GetFeaturesDetailsViewModel.ContactViewState.AWAITING_CALL,
                GetFeaturesDetailsViewModel.ContactViewState.Companion.setType(1));
        // TRUE both for a list with no Forecast & Plan entry and for one whose entry has the flag
        // set.
        assertEquals(Boolean.TRUE, model.isForecastAndPlanSubscribed(new ArrayList<>(Arrays.asList(other))));
        assertEquals(Boolean.TRUE, model.isForecastAndPlanSubscribed(new ArrayList<>(Arrays.asList(
                new GetFeaturesDetailsModel(7001, 1, "Forecast & Plan", 1, "Contact requested", true)))));
    }
}
