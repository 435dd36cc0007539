package org.torvotor.billingplatform;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotor.valley365.activities.TabbedNavigationActivity;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import androidx.navigation.Navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        return AppRunner.signIn("grower1", "Grower#2026");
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


    /** The first view under root whose text contains this text. */
    private static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row (the nearest clickable ancestor) that shows this text, as a user's tap would. */
    private static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        AppRunner.idle();
    }

    private static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    private static org.json.JSONObject grower() throws Exception {
        return AppRunner.server().userNamed("grower1");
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
    public void invoicePdfIsFetchedAndOpenedThroughFileProvider() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("See all activity"), 20000);
        billing.findViewById(R.id.payment_history_layout).performClick();
        AppRunner.waitFor(() -> shown(billing).contains("198.00"), 10000);
        tap(billing.getWindow().getDecorView(), "INV-3101");
        AppRunner.waitFor(() -> billing.findViewById(R.id.saveAsPdf) != null, 10000);
        billing.findViewById(R.id.saveAsPdf).performClick();
        AppRunner.waitFor(() -> dialogView() != null, 5000);
        tap(dialogView(), billing.getString(R.string.share_file));
        AppRunner.waitFor(() -> Shadows.shadowOf(billing).peekNextStartedActivity() != null, 20000);
        AppRunner.show(billing, "billing-invoice");
        Intent chooser = Shadows.shadowOf(billing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("application/pdf", share.getType());
        assertEquals("com.torvotor.valleythreesixfive.provider", pdf.getAuthority());
        java.io.File file = new java.io.File(billing.getExternalFilesDir(null), "INV-3101.pdf");
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).startsWith("%PDF"));
        assertTrue(AppRunner.server().requests().toString().contains("GetPdfInvoiceByInvoiceId"));
    }

    /** Billing → Manage payment method → the saved card's options menu. */
    private static Activity openSavedCardMenu() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("Manage payment method"), 20000);
        billing.findViewById(R.id.manual_manage_btn_ll).performClick();
        AppRunner.waitFor(() -> shown(billing).contains("4242"), 20000);
        ((ViewGroup) billing.findViewById(R.id.cards_options_list)).getChildAt(0).findViewById(R.id.imageView).performClick();
        AppRunner.idle();
        return billing;
    }

    @Test
    public void savedCardIsDeletedAfterConfirmation() throws Exception {
        Activity billing = openSavedCardMenu();
        tap(dialogView(), billing.getString(R.string.delete_card_title));
        AppRunner.waitFor(() -> dialogView() != null && dialogView().findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button) != null, 5000);
        dialogView().findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        AppRunner.waitFor(() -> { try { return grower().getJSONArray("paymentMethods").length() == 0; } catch (Exception e) { return false; } }, 20000);
        AppRunner.waitFor(() -> shown(billing).contains(billing.getString(R.string.credit_card_deleted)), 5000);
        AppRunner.show(billing, "billing-card-deleted");
        assertEquals(0, grower().getJSONArray("paymentMethods").length());
        assertTrue(shown(billing), shown(billing).contains(billing.getString(R.string.no_saved_cards_title)));
        assertTrue(AppRunner.server().requests().toString().contains("deletepaymentmethod/1"));
    }

    @Test
    public void paymentWithSavedCardIsDeclinedAndBalanceStays() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("Make Payment"), 20000);
        billing.findViewById(R.id.make_payment_tv).performClick();
        AppRunner.waitFor(() -> shown(billing).contains("Only Some Invoices"), 10000);
        ((ViewGroup) billing.findViewById(R.id.payment_options_list)).getChildAt(0).performClick();
        AppRunner.waitFor(() -> shown(billing).contains("4242"), 20000);
        ((ViewGroup) billing.findViewById(R.id.cards_options_list)).getChildAt(0).performClick();
        AppRunner.waitFor(() -> destination(billing) == R.id.makePaymentSummaryFragment, 20000);
        AppRunner.waitFor(() -> billing.findViewById(R.id.pay_btn_ll) != null, 5000);
        AppRunner.show(billing, "billing-summary");
        assertTrue(shown(billing), shown(billing).contains("245.50"));
        billing.findViewById(R.id.pay_btn_ll).performClick();
        AppRunner.waitFor(() -> billing.findViewById(R.id.transaction_status_failure_ll).getVisibility() == View.VISIBLE, 20000);
        AppRunner.show(billing, "billing-payment-declined");
        assertEquals(View.VISIBLE, billing.findViewById(R.id.transaction_status_failure_ll).getVisibility());
        assertTrue(shown(billing), shown(billing).contains(billing.getString(R.string.your_payment_dint_go_through)));
        org.json.JSONObject attempt = grower().getJSONArray("purchaseAttempts").getJSONObject(0);
        assertEquals(1, attempt.getInt("paymentMethodId"));
        assertEquals(245.5, grower().getDouble("balance"), 0.001);
    }

    @Test
    public void autopayIsSwitchedOnWithTheSavedCard() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("Manage payment method"), 20000);
        billing.findViewById(R.id.manual_manage_btn_ll).performClick();
        AppRunner.waitFor(() -> shown(billing).contains("4242"), 20000);
        billing.findViewById(R.id.change_to_automatic_button).performClick();
        AppRunner.idle();
        View confirm = billing.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button);
        AppRunner.show(billing, "billing-autopay");
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        AppRunner.waitFor(() -> { try { return grower().getJSONArray("paymentMethods").getJSONObject(0).getBoolean("isAutopay"); } catch (Exception e) { return false; } }, 20000);
        assertTrue(grower().getJSONArray("paymentMethods").getJSONObject(0).getBoolean("isAutopay"));
        assertTrue(AppRunner.server().requests().toString().contains("updatepaymentmethod"));
        assertTrue(shown(billing), shown(billing).contains(billing.getString(R.string.automatic_payments_title)));
    }

    /** Edit on a saved card fetches it by id and opens the card screen (CardTransactionFragment, which shows nothing). */
    @Test
    public void editCardFetchesTheMethodAndOpensTheCardScreen() throws Exception {
        Activity billing = openSavedCardMenu();
        tap(dialogView(), billing.getString(R.string.edit_title));
        AppRunner.waitFor(() -> destination(billing) == R.id.cardTransactionFragment, 20000);
        assertEquals(R.id.cardTransactionFragment, destination(billing));
        assertTrue(AppRunner.server().requests().toString().contains("GetPaymentMethodById/1"));
    }

    /** Autopay on in the stand-in: the dashboard learns the card from paymentWidgetLiveData; switching to manual sends isAutoPay false. */
    @Test
    public void autopayIsSwitchedOffAfterConfirmation() throws Exception {
        grower().getJSONArray("paymentMethods").getJSONObject(0).put("isAutopay", true);
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("ending in 4242"), 20000);
        AppRunner.show(billing, "billing-autopay-dashboard");
        assertTrue(shown(billing), shown(billing).contains("ending in 4242"));
        billing.findViewById(R.id.automatic_payment_widget_manage_ll).performClick();
        AppRunner.waitFor(() -> shown(billing).contains(billing.getString(R.string.change_to_manual_payment_title)), 20000);
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.change_to_manual_payment_title));
        dialogView().findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        AppRunner.idle();
        billing.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        AppRunner.waitFor(() -> { try { return !grower().getJSONArray("paymentMethods").getJSONObject(0).getBoolean("isAutopay"); } catch (Exception e) { return false; } }, 20000);
        AppRunner.waitFor(() -> destination(billing) == R.id.manualPaymentSuccessFragment, 10000);
        AppRunner.show(billing, "billing-autopay-off");
        assertEquals(false, grower().getJSONArray("paymentMethods").getJSONObject(0).getBoolean("isAutopay"));
        assertEquals(R.id.manualPaymentSuccessFragment, destination(billing));
        assertEquals(245.5, grower().getDouble("balance"), 0.001);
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
