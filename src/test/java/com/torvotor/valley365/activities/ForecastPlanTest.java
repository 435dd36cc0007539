package com.torvotor.valley365.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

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
        AppRunner.server().reset();
    }

    private static TabbedNavigationActivity signIn() throws Exception {
        Activity login = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username_edit_text)).setText("grower1");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("Grower#2026");
        login.findViewById(R.id.login_button).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        return AppRunner.follow(login);
    }

    private static boolean requested(String path) throws Exception {
        return AppRunner.server().requests().toString().contains(path);
    }

        @Test
    public void forecastAndPlanCheckAndContactState() {
        GetFeaturesDetailsViewModel model = new GetFeaturesDetailsViewModel(new NetworkCallRepository());
        GetFeaturesDetailsModel other = new GetFeaturesDetailsModel(7001, 2, "Other", 0, "Not contacted", false);
        GetFeaturesDetailsModel fp = new GetFeaturesDetailsModel(7001, 1, "Forecast & Plan", 0, "Not contacted", false);
        ArrayList<GetFeaturesDetailsModel> features = new ArrayList<>(Arrays.asList(other, fp));
        assertEquals(Boolean.FALSE, model.isForecastAndPlanSubscribed(features));
        assertEquals(0, model.getMUserEngagementStatusId());
        assertEquals(GetFeaturesDetailsViewModel.ContactViewState.CONTACT_ME,
                GetFeaturesDetailsViewModel.ContactViewState.Companion.setType(model.getMUserEngagementStatusId()));
        model.setForecastPlanSubscribedData(features);
        assertEquals(Integer.valueOf(1), model.getFeatureDetailsModelData().getValue().getUserEngagementStatusId());
        assertEquals(Integer.valueOf(1), model.getRequestBody(fp).get("userEngagementStatusId"));
        assertEquals(Integer.valueOf(1), model.getRequestBody(fp).get("featureId"));
        assertEquals(GetFeaturesDetailsViewModel.ContactViewState.AWAITING_CALL,
                GetFeaturesDetailsViewModel.ContactViewState.Companion.setType(1));
        assertEquals(Boolean.TRUE, model.isForecastAndPlanSubscribed(new ArrayList<>(Arrays.asList(other))));
        assertEquals(Boolean.TRUE, model.isForecastAndPlanSubscribed(new ArrayList<>(Arrays.asList(
                new GetFeaturesDetailsModel(7001, 1, "Forecast & Plan", 1, "Contact requested", true)))));
    }
}
