package org.torvotor.billingplatform;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.torvotor.valley365.activities.TabbedNavigationActivity;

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

import java.util.List;

import androidx.navigation.Navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.torvotor.billingplatform.utils.BillingUtils;
import org.torvotor.billingplatform.utils.CardType;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.server().reset();
    }

    /** Signs in through the login screen and returns the main screen. */
    private static TabbedNavigationActivity signIn() throws Exception {
        Activity login = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username_edit_text)).setText("grower1");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("Grower#2026");
        login.findViewById(R.id.login_button).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        return AppRunner.follow(login);
    }

    private static Activity openBilling() throws Exception {
        TabbedNavigationActivity main = signIn();
        main.presentBillingActivity();
        return AppRunner.follow(main);
    }

    @Test
    public void dashboardShowsBalanceAndPastDue() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> String.join("|", AppRunner.visibleTexts(billing)).contains("245.50"), 20000);
        AppRunner.show(billing, "billing-dashboard");
        System.out.println(AppRunner.server().requests());
        List<String> texts = AppRunner.visibleTexts(billing);
        assertTrue(texts.toString(), String.join("|", texts).contains("245.50"));
    }

    private static String shown(Activity activity) {
        return String.join("|", AppRunner.visibleTexts(activity));
    }

    private static int destination(Activity billing) {
        return Navigation.findNavController(billing, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void activityListShowsInvoiceAndPayment() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("See all activity"), 20000);
        billing.findViewById(R.id.payment_history_layout).performClick();
        AppRunner.waitFor(() -> shown(billing).contains("198.00"), 10000);
        AppRunner.show(billing, "billing-activity");
        assertEquals(R.id.paymentHistoryFragment, destination(billing));
        assertTrue(shown(billing), shown(billing).contains("245.50") && shown(billing).contains("198.00"));
    }

    @Test
    public void paymentMethodsListsSavedCard() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("Manage payment method"), 20000);
        billing.findViewById(R.id.manual_manage_btn_ll).performClick();
        AppRunner.waitFor(() -> shown(billing).contains("4242"), 20000);
        AppRunner.show(billing, "billing-methods");
        System.out.println(AppRunner.server().requests());
        assertEquals(R.id.paymentMethodFragment, destination(billing));
        assertTrue(shown(billing), shown(billing).contains("4242"));
    }

    @Test
    public void makePaymentOpensPaymentOptions() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("Make Payment"), 20000);
        billing.findViewById(R.id.make_payment_tv).performClick();
        AppRunner.waitFor(() -> shown(billing).contains("Only Some Invoices"), 10000);
        AppRunner.show(billing, "billing-make-payment");
        System.out.println(AppRunner.server().requests());
        assertEquals(R.id.makePaymentFragment, destination(billing));
        assertTrue(shown(billing), shown(billing).contains("245.50"));
    }

    @Test
    public void amountsDatesAndPostalCodes() {
        BillingUtils u = BillingUtils.INSTANCE;
        assertEquals("1,234.50", u.amountTwoDecimalFormatter("1,234.5"));
        assertEquals("0.00", u.amountTwoDecimalFormatter("null"));
        assertEquals("0.00", u.amountTwoDecimalFormatter(null));
        assertEquals("1,235", u.amountNonDecimalFormatter("1234.6"));
        assertEquals("03/05/26", u.convertTimeStampToDate("2026-03-05", "DueDate"));
        assertEquals("03/05/26", u.convertTimeStampToDate("2026-03-05T10:11:12.000Z", "Created"));
        assertEquals("03/05/26", u.convertTimeStampToDateFormat("2026-03-05T10:11:12"));
        assertTrue(u.getDueDate("01/01/20").before(u.getCurrentDate()));
        assertEquals("12345-6789", u.formatPostalCode("123456789"));
        assertEquals("", u.formatPostalCode(null));
        assertEquals("MasterCard", u.getCardTypeText("MASTER_CARD"));
        assertEquals("JCB", u.getCardTypeText("JCB"));
    }

    @Test
    public void cardTypeFromServerText() {
        assertEquals(CardType.MASTERCARD, CardType.EMPTY.assignCardType("MASTER_CARD"));
        assertEquals(CardType.AMEX, CardType.EMPTY.assignCardType("American Express"));
        assertEquals(CardType.VISA, CardType.EMPTY.assignCardType("visa"));
        assertEquals(CardType.EMPTY, CardType.EMPTY.assignCardType("JCB"));
        assertEquals(15, CardType.AMEX.getMaxCardLength());
    }
}
