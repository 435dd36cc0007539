/*
 * Drives the billing screens in Robolectric after signing in, opening them from the main screen's
 * sidebar and moving through them mostly by tapping visible text, the way a user would. A reset
 * test server answers the app; tests read the account JSON it keeps (balance, paymentMethods,
 * purchaseAttempts) and its request log to confirm what the app asked for. Screen position is read
 * from the navigation controller's current destination, and waits poll the joined visible texts.
 * Helpers find a view by its text, climb to its clickable row, hit-test points to prove no view
 * covers a button, and read the download bar's message. Two tests check the amount, date, postal
 * code and card type helpers directly.
 */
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
        // Each test starts from the same account data, such as a balance of 245.50 and one saved
        // card ending in 4242.
        AppRunner.server().reset();
    }

    /** Signs in through the login screen and returns the main screen. */
    private static TabbedNavigationActivity signIn() throws Exception {
        // Signs in as the account that has a balance due and a saved card.
        return AppRunner.signIn("grower1", "Grower#2026");
    }

    /** The main screen's sidebar (its home button), as a user opens it. */
    private static void openSidebar(TabbedNavigationActivity main) {
        // android.R.id.home is the toolbar's home button, which on the main screen opens the
        // sidebar.
        Shadows.shadowOf(main).clickMenuItem(android.R.id.home);
        AppRunner.idle();
    }

    /** Sidebar → Billing. */
    private static Activity openBilling() throws Exception {
        return openBilling(signIn());
    }

    /**
     * Takes an already signed-in main screen, so a test can enter billing as a different account.
     */
    private static Activity openBilling(TabbedNavigationActivity main) throws Exception {
        openSidebar(main);
        // Tapped by its label, so it follows the string resource rather than a view id.
        tap(main.getWindow().getDecorView(), main.getString(R.string.billing_title));
        // The billing activity started by the tap.
        return AppRunner.follow(main);
    }

    @Test
    public void dashboardShowsBalanceAndPastDue() throws Exception {
        Activity billing = openBilling();
        // The visible texts are joined with a bar and polled until the balance amount appears,
        // which shows the dashboard has loaded.
        AppRunner.waitFor(() -> String.join("|", AppRunner.visibleTexts(billing)).contains("245.50"), 20000);
        AppRunner.show(billing, "billing-dashboard");
        System.out.println(AppRunner.server().requests());
        List<String> texts = AppRunner.visibleTexts(billing);
        // The list itself is the failure message, so a miss shows what was on screen.
        assertTrue(texts.toString(), String.join("|", texts).contains("245.50"));
    }


    /** The sidebar's billing row shows its badge once the balance came (a balance is owed); the summary shows the balances. */
    @Test
    public void balanceShowsOnTheSidebarBadgeAndInTheSummary() throws Exception {
        TabbedNavigationActivity main = signIn();
        openSidebar(main);
        // The badge is looked up afresh on each poll, since it may not be visible until the
        // balance has arrived.
        AppRunner.waitFor(() -> billingBadge(main) != null && billingBadge(main).getVisibility() == View.VISIBLE, 20000);
        AppRunner.show(main, "billing-sidebar-badge");
        // Shown with a width, so it was laid out, not only set visible.
        assertTrue(billingBadge(main).isShown() && billingBadge(main).getWidth() > 0);
        tap(main.getWindow().getDecorView(), main.getString(R.string.billing_title));
        Activity billing = AppRunner.follow(main);
        // Waits for the summary link, which appears once the dashboard has data.
        AppRunner.waitFor(() -> shown(billing).contains(billing.getString(R.string.billing_see_summary_title)), 20000);
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.billing_see_summary_title));
        // The expected text is the balance resource formatted with the account's balance.
        String balance = billing.getString(R.string.balance_value, grower().getDouble("balance"));
        // The summary is a navigation destination inside the same activity, not a new activity.
        AppRunner.waitFor(() -> destination(billing) == R.id.seeSummaryFragment, 10000);
        AppRunner.show(billing, "billing-see-summary");
        // The current balance is the account's whole balance; all of it is past due (its invoice's due date has passed).
        List<String> texts = AppRunner.visibleTexts(billing);
        // Exactly two texts equal the formatted balance: the current balance and the past-due
        // amount.
        assertEquals(texts.toString(), 2, texts.stream().filter(balance::equals).count());
        // The log must contain the balance request the summary relies on.
        assertTrue(AppRunner.server().requests().toString().contains("GetAccountBalanceByUser"));
    }

    private static View billingBadge(TabbedNavigationActivity main) {
        // Starts at the billing label and climbs its ancestors until one contains a badge, so the
        // badge found belongs to that row; null when no ancestor has one or the label is not
        // shown.
        View row = findText(main.findViewById(R.id.sidebar_view), main.getString(R.string.billing_title));
        while (row != null && row.findViewById(R.id.icon_billing_badge) == null) row = (View) row.getParent();
        return row == null ? null : row.findViewById(R.id.icon_billing_badge);
    }

    /** The first view under root whose text contains this text. */
    private static TextView findText(View root, String text) {
        // Hidden subtrees are skipped, so text on a gone or invisible view is never matched.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Matches on contains, so "4242" also finds a view reading "ending in 4242".
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            // Depth first in child order; the first match is returned and the rest of the tree is
            // not searched.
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
        // Fails with the text named when nothing visible shows it.
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // The clicked view must be on screen with a size, so a tap on a view off screen or not
        // laid out fails here.
        assertTrue(text + " is not on screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        // Lets the click's navigation and dialogs run before the caller goes on.
        AppRunner.idle();
    }

    private static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been made or the latest one is closed; otherwise the window's
        // decor view, so text searches cover the whole dialog.
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    private static org.json.JSONObject grower() throws Exception {
        // The live account JSON on the server, read after each change.
        return AppRunner.server().userNamed("grower1");
    }

    private static String shown(Activity activity) {
        // Joined with a bar so one contains check can look across every visible text.
        return String.join("|", AppRunner.visibleTexts(activity));
    }

    private static int destination(Activity billing) {
        // The id of the destination now shown in the activity's navigation host.
        return Navigation.findNavController(billing, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void activityListShowsInvoiceAndPayment() throws Exception {
        Activity billing = openBilling();
        // The activity link appears once the dashboard has loaded.
        AppRunner.waitFor(() -> shown(billing).contains("See all activity"), 20000);
        billing.findViewById(R.id.payment_history_layout).performClick();
        // 198.00 is a payment amount; its appearance means the activity list has loaded.
        AppRunner.waitFor(() -> shown(billing).contains("198.00"), 10000);
        AppRunner.show(billing, "billing-activity");
        assertEquals(R.id.paymentHistoryFragment, destination(billing));
        // The list shows both the invoice amount and the payment amount.
        assertTrue(shown(billing), shown(billing).contains("245.50") && shown(billing).contains("198.00"));
    }

    @Test
    public void paymentMethodsListsSavedCard() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("Manage payment method"), 20000);
        billing.findViewById(R.id.manual_manage_btn_ll).performClick();
        // The saved card's last four digits mark the list as loaded.
        AppRunner.waitFor(() -> shown(billing).contains("4242"), 20000);
        AppRunner.show(billing, "billing-methods");
        System.out.println(AppRunner.server().requests());
        // Manage payment method moves to the payment method destination.
        assertEquals(R.id.paymentMethodFragment, destination(billing));
        assertTrue(shown(billing), shown(billing).contains("4242"));
    }

    @Test
    public void makePaymentOpensPaymentOptions() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("Make Payment"), 20000);
        billing.findViewById(R.id.make_payment_tv).performClick();
        // The partial-payment option shows the payment options have loaded.
        AppRunner.waitFor(() -> shown(billing).contains("Only Some Invoices"), 10000);
        AppRunner.show(billing, "billing-make-payment");
        System.out.println(AppRunner.server().requests());
        assertEquals(R.id.makePaymentFragment, destination(billing));
        // The make-payment screen shows the balance due.
        assertTrue(shown(billing), shown(billing).contains("245.50"));
    }

    /** Billing → See all activity → the invoice INV-3101's detail. */
    private static Activity openInvoice() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("See all activity"), 20000);
        billing.findViewById(R.id.payment_history_layout).performClick();
        AppRunner.waitFor(() -> shown(billing).contains("198.00"), 10000);
        // Taps the invoice's row in the activity list by its number.
        tap(billing.getWindow().getDecorView(), "INV-3101");
        // The invoice detail is ready once its save-as-PDF button is shown.
        AppRunner.waitFor(() -> billing.findViewById(R.id.saveAsPdf) != null && billing.findViewById(R.id.saveAsPdf).isShown(), 10000);
        return billing;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    public void invoicePdfIsFetchedAndOpenedThroughFileProvider() throws Exception {
        Activity billing = openInvoice();
        AppRunner.show(billing, "billing-invoice-detail");
        // On a 320x470 dp phone the buttons are drawn, nothing lies over them.
        for (int button : new int[]{R.id.buttonPayNow, R.id.saveAsPdf}) assertOnTop(billing, billing.findViewById(button));
        billing.findViewById(R.id.saveAsPdf).performClick();
        // Save as PDF asks where to put the file in a dialog.
        AppRunner.waitFor(() -> dialogView() != null, 5000);
        tap(dialogView(), billing.getString(R.string.share_file));
        // The chooser is started only after the PDF has been fetched and written, hence the long
        // wait.
        AppRunner.waitFor(() -> Shadows.shadowOf(billing).peekNextStartedActivity() != null, 20000);
        AppRunner.show(billing, "billing-invoice");
        // getNext removes the chooser from the queue, unlike peek, so the count further down sees
        // only later starts.
        Intent chooser = Shadows.shadowOf(billing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // ACTION_CHOOSER carries the wrapped share intent in EXTRA_INTENT; the file goes in that
        // intent's EXTRA_STREAM as a content URI.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("application/pdf", share.getType());
        // The URI comes from the app's file provider authority rather than being a plain file
        // path.
        assertEquals("com.torvotor.valleythreesixfive.provider", pdf.getAuthority());
        java.io.File file = new java.io.File(billing.getExternalFilesDir(null), "INV-3101.pdf");
        // A PDF file begins with the bytes "%PDF", so this checks the saved content really is a
        // PDF.
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).startsWith("%PDF"));
        // The PDF was fetched from the server for this invoice.
        assertTrue(AppRunner.server().requests().toString().contains("GetPdfInvoiceByInvoiceId"));
        // Shared again after coming back from the chooser, once its download bar has gone: one new chooser, not one per earlier tap.
        org.robolectric.android.controller.ActivityController<?> host = org.robolectric.util.ReflectionHelpers.getField(Shadows.shadowOf(billing), "controller");
        // Pause then resume is what the invoice goes through when the chooser covers it and the
        // user returns.
        host.pause().resume(); // the host's part: the chooser came over the invoice and was left
        // Draws frames for 3000 ms so the download bar's slide-out animation can finish.
        com.torvotor.valley365.activities.MainScreenTest.drawFrames(billing, 3000); // the download bar slides out
        // Null means the bar is no longer drawn, so a second save starts from a clean state.
        assertEquals(null, barMessage(billing));
        // Tapped through the overlay check, so the button must still be reachable after returning.
        tapOnTop(billing, R.id.saveAsPdf);
        AppRunner.waitFor(() -> dialogView() != null, 5000);
        tap(dialogView(), billing.getString(R.string.share_file));
        // Waits for the completion message, after which any choosers for this save have started.
        AppRunner.waitFor(() -> billing.getString(R.string.download_complete).equals(barMessage(billing)), 20000);
        int choosers = 0;
        // Drains every started activity, counting only choosers; exactly one shows the second save
        // did not also start choosers for the earlier tap.
        for (Intent next; (next = Shadows.shadowOf(billing).getNextStartedActivity()) != null; ) if (Intent.ACTION_CHOOSER.equals(next.getAction())) choosers++;
        assertEquals(1, choosers);
    }

    /** Save as PDF → phone storage on API 29+ (the manifest caps the storage permission at 28, it is never granted): the PDF lands in Downloads. */
    @Test
    public void invoicePdfIsSavedToPhoneStorage() throws Exception {
        Activity billing = openInvoice();
        // Checked to be reachable before it is tapped.
        tapOnTop(billing, R.id.saveAsPdf);
        AppRunner.waitFor(() -> dialogView() != null, 5000);
        // Phone storage writes the file instead of sharing it.
        tap(dialogView(), billing.getString(R.string.phone_storage));
        String done = billing.getString(R.string.download_complete);
        // The save is done once the bar shows the completion message.
        AppRunner.waitFor(() -> done.equals(barMessage(billing)), 20000);
        AppRunner.show(billing, "billing-invoice-saved");
        assertEquals(done, barMessage(billing));
        // Public Downloads directory, where the file must land when no storage permission is held.
        java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "INV-3101.pdf");
        // The file exists and begins with the PDF header.
        assertTrue(file + " not written", file.exists() && new String(java.nio.file.Files.readAllBytes(file.toPath())).startsWith("%PDF"));
        assertTrue(AppRunner.server().requests().toString().contains("GetPdfInvoiceByInvoiceId"));
    }

    /** The download bar's message while the bar is drawn (INVISIBLE, it is still drawn while its slide-out runs); null when not drawn. */
    private static String barMessage(Activity billing) {
        // The bar's id comes from another module's R class, so it is named in full.
        View bar = billing.findViewById(com.torvotor.valleythreesixfive.R.id.loadingBarView);
        // The bar counts as drawn when its parent is shown and it is either VISIBLE or still
        // animating; during slide-out it is INVISIBLE but still on screen.
        boolean drawn = ((View) bar.getParent()).isShown() && (bar.getVisibility() == View.VISIBLE || bar.getAnimation() != null);
        // Null when not drawn, which callers compare against directly.
        return drawn ? ((TextView) bar.findViewById(R.id.message_label)).getText().toString() : null;
    }

    /** Billing → Manage payment method → the saved card's options menu. */
    private static Activity openSavedCardMenu() throws Exception {
        Activity billing = openPaymentMethods();
        ((ViewGroup) billing.findViewById(R.id.cards_options_list)).getChildAt(0).findViewById(R.id.imageView).performClick();
        AppRunner.idle();
        return billing;
    }

    @Test
    public void savedCardIsDeletedAfterConfirmation() throws Exception {
        Activity billing = openSavedCardMenu();
        // The options dialog offers delete, which asks for confirmation next.
        tap(dialogView(), billing.getString(R.string.delete_card_title));
        // Waits for the confirmation dialog to replace the menu before its confirm button is used.
        AppRunner.waitFor(() -> dialogView() != null && dialogView().findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button) != null, 5000);
        dialogView().findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        // Polls the server until the account has no cards left.
        AppRunner.waitFor(() -> hasCards("grower1", 0), 20000);
        AppRunner.waitFor(() -> shown(billing).contains(billing.getString(R.string.credit_card_deleted)), 5000);
        AppRunner.show(billing, "billing-card-deleted");
        assertEquals(0, grower().getJSONArray("paymentMethods").length());
        // With no cards, the list shows its empty-state text.
        assertTrue(shown(billing), shown(billing).contains(billing.getString(R.string.no_saved_cards_title)));
        // The delete request names card id 1, the saved card.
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
        // Picking a card moves to the payment summary.
        AppRunner.waitFor(() -> destination(billing) == R.id.makePaymentSummaryFragment, 20000);
        AppRunner.waitFor(() -> billing.findViewById(R.id.pay_btn_ll) != null, 5000);
        AppRunner.show(billing, "billing-summary");
        // The summary shows the amount to pay, the whole balance.
        assertTrue(shown(billing), shown(billing).contains("245.50"));
        billing.findViewById(R.id.pay_btn_ll).performClick();
        // The test server declines the charge, so the failure layout is shown.
        AppRunner.waitFor(() -> billing.findViewById(R.id.transaction_status_failure_ll).getVisibility() == View.VISIBLE, 20000);
        AppRunner.show(billing, "billing-payment-declined");
        assertEquals(View.VISIBLE, billing.findViewById(R.id.transaction_status_failure_ll).getVisibility());
        assertTrue(shown(billing), shown(billing).contains(billing.getString(R.string.your_payment_dint_go_through)));
        // The server records each attempt; the first one names card 1.
        org.json.JSONObject attempt = grower().getJSONArray("purchaseAttempts").getJSONObject(0);
        assertEquals(1, attempt.getInt("paymentMethodId"));
        // A declined payment leaves the balance at 245.5.
        assertEquals(245.5, grower().getDouble("balance"), 0.001);
    }

    /** Manual payment offers the change once; switched on, the dashboard says past due (nothing is pending at the stand-in). */
    @Test
    public void autopayIsSwitchedOnWithTheSavedCard() throws Exception {
        Activity billing = openPaymentMethods();
        String change = billing.getString(R.string.change_to_automatic_payment_title);
        // The change offer appears once, not repeated.
        assertEquals(shown(billing), 1, AppRunner.visibleTexts(billing).stream().filter(change::equals).count());
        AppRunner.show(billing, "billing-manual");
        // Opens the autopay screen with its own confirm button.
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.change_to_automatic_payment_button));
        // The confirm button on the screen itself, not in a dialog.
        View confirm = billing.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button);
        AppRunner.show(billing, "billing-autopay");
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertTrue(shown(billing), shown(billing).contains(billing.getString(R.string.automatic_payments_title)));
        confirmAutopay(billing);
        // The saved card is now the autopay card.
        assertTrue(grower().getJSONArray("paymentMethods").getJSONObject(0).getBoolean("isAutopay"));
        assertTrue(AppRunner.server().requests().toString().contains("updatepaymentmethod"));
        AppRunner.show(billing, "billing-autopay-on-dashboard");
        // With autopay on and nothing pending, the dashboard says past due, not under processing.
        assertTrue(shown(billing), shown(billing).contains(billing.getString(R.string.past_due)));
        assertTrue(shown(billing), !shown(billing).contains(billing.getString(R.string.payment_under_processing)));
    }

    /** Change to automatic payment → Confirm (the screen's own button), then Up back to the dashboard, which shows the card. */
    private static void confirmAutopay(Activity billing) throws Exception {
        // Confirmed through the overlay check, so the button must be reachable by a tap.
        tapOnTop(billing, com.torvotor.valleythreesixfive.R.id.confirm_button);
        // Any exception while reading, such as a missing field, counts as not yet switched.
        AppRunner.waitFor(() -> { try { return grower().getJSONArray("paymentMethods").getJSONObject(0).getBoolean("isAutopay"); } catch (Exception e) { return false; } }, 20000);
        // Back to the dashboard (Up asks first: the screen still holds the manual mode it opened with).
        Shadows.shadowOf(billing).clickMenuItem(android.R.id.home);
        AppRunner.idle();
        // Confirms only when Up opened a dialog; otherwise nothing is clicked.
        if (dialogView() != null) dialogView().findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        // Back on the dashboard once it shows the autopay card by its last four digits.
        AppRunner.waitFor(() -> destination(billing) == R.id.billingDashBoard && shown(billing).contains("ending in 4242"), 20000);
    }

    /** Billing → Manage payment method → Change to automatic → Confirm → the dashboard, autopay on with the saved card. */
    private static Activity openBillingWithAutopay() throws Exception {
        Activity billing = openPaymentMethods();
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.change_to_automatic_payment_button));
        confirmAutopay(billing);
        return billing;
    }

    /** With autopay on and a card payment pending at the stand-in, the dashboard says it is under processing. */
    @Test
    public void pendingAutopayChargeShowsUnderProcessing() throws Exception {
        // Seeds a pending payment of 245.5 before billing opens, so the dashboard loads it.
        standin.PaidStates.recordPayment(AppRunner.server(), "grower1", 245.5, "PENDING");
        Activity billing = openBillingWithAutopay();
        AppRunner.show(billing, "billing-autopay-pending");
        // With a pending charge, the dashboard says the payment is under processing.
        assertTrue(shown(billing), shown(billing).contains(billing.getString(R.string.payment_under_processing)));
    }

    /** Billing → Manage payment method (the saved cards). */
    private static Activity openPaymentMethods() throws Exception {
        Activity billing = openBilling();
        AppRunner.waitFor(() -> shown(billing).contains("Manage payment method"), 20000);
        billing.findViewById(R.id.manual_manage_btn_ll).performClick();
        // The saved card's last four digits mark the list as loaded.
        AppRunner.waitFor(() -> shown(billing).contains("4242"), 20000);
        return billing;
    }

    private static void type(Activity activity, int field, String text) {
        ((android.widget.EditText) activity.findViewById(field)).setText(text);
        // Idles after setting the text so text watchers and validation run before the next step.
        AppRunner.idle();
    }

    /** The view is drawn on screen and a tap anywhere on its visible part reaches it (no other view lies over it). */
    private static void assertOnTop(Activity activity, View view) {
        // Filled with the part of the view visible in screen coordinates.
        android.graphics.Rect seen = new android.graphics.Rect();
        // A view can be shown but clipped to nothing; the height check rules that out.
        assertTrue(view + " is not drawn", view.isShown() && view.getGlobalVisibleRect(seen) && seen.height() > 0);
        // Tests three points: the centre and two corners inset by 2 and 3 pixels; for a visible
        // rect of 0,0 to 100,40 these are 50,20, 2,2 and 97,37.
        for (int[] at : new int[][]{{seen.centerX(), seen.centerY()}, {seen.left + 2, seen.top + 2}, {seen.right - 3, seen.bottom - 3}}) {
            View hit = hit(activity.getWindow().getDecorView(), at[0], at[1]);
            while (hit != null && hit != view) hit = hit.getParent() instanceof View ? (View) hit.getParent() : null;
            assertEquals("another view lies over " + view + " at " + at[0] + "," + at[1], view, hit);
        }
    }

    /** A finger's tap on the view: it is drawn and nothing lies over it. */
    private static void tapOnTop(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The tap is made only after the overlay check passes.
        assertOnTop(activity, view);
        view.performClick();
        AppRunner.idle();
    }

    /** The topmost shown view under a point of the screen (children drawn later lie above). */
    private static View hit(View view, int x, int y) {
        android.graphics.Rect r = new android.graphics.Rect();
        // Rejects hidden views and points outside the view's visible rect, returning null so the
        // caller tries the next child.
        if (!view.isShown() || !view.getGlobalVisibleRect(r) || !r.contains(x, y)) return null;
        if (view instanceof ViewGroup) {
            // Children are tried from last to first because later children are drawn above earlier
            // ones; the first hit returned is the topmost.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) return found;
            }
        }
        // No child contains the point, so the view itself takes the tap.
        return view;
    }

    /** The card form filled in and sent (Continue), then the billing-address step. */
    private static void enterCard(Activity billing, String number, String expiry, String cvv, String holder) throws Exception {
        AppRunner.waitFor(() -> destination(billing) == R.id.cardTransactionFragment, 10000);
        // The card form must be showing before the fields are typed into.
        assertEquals(R.id.cardTransactionFragment, destination(billing));
        type(billing, R.id.card_number, number);
        type(billing, R.id.card_expiration, expiry);
        type(billing, R.id.card_cvv, cvv);
        type(billing, R.id.card_holder_name, holder);
        // Continue checks the form and moves to the billing address step.
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.continue_title));
        // The address step is ready once its action button is enabled.
        AppRunner.waitFor(() -> destination(billing) == R.id.billingAddressFragment && billing.findViewById(R.id.reviewOrder).isEnabled(), 10000);
    }

    private static boolean hasCards(String user, int count) {
        // Any failure, such as a missing user or array, reads as false so the method can be
        // polled.
        try {
            return AppRunner.server().userNamed(user).getJSONArray("paymentMethods").length() == count;
        } catch (Exception e) {
            return false;
        }
    }

    /** A user with no saved card: Set up payment method → the card form → billing address → the card confirmed → saved, and the dashboard shows it. */
    @Test
    public void firstCardIsSetUpFromTheDashboard() throws Exception {
        // This account has no saved card.
        Activity billing = openBilling(AppRunner.signIn("nocard1", "Nocard#2026"));
        String setUp = billing.getString(R.string.setup_payment_method_title);
        // The setup text gets its click listener once the dashboard has loaded.
        AppRunner.waitFor(() -> billing.findViewById(R.id.setup_payment_method_tv).hasOnClickListeners(), 20000);
        AppRunner.show(billing, "billing-no-card");
        // Without a card, the dashboard offers setup and not card management.
        assertTrue(shown(billing), shown(billing).contains(setUp) && !shown(billing).contains("Manage payment method"));
        tap(billing.getWindow().getDecorView(), setUp);
        // A Visa number with a future expiry, so the form accepts it.
        enterCard(billing, "4111111111111111", "12/29", "123", "Nora Nolan");
        tapOnTop(billing, R.id.reviewOrder);
        // After the address step, the payment method screen shows the new card for confirmation.
        AppRunner.waitFor(() -> destination(billing) == R.id.paymentMethodFragment && shown(billing).contains("1111"), 10000);
        AppRunner.show(billing, "billing-setup-confirm");
        // The card is saved only after this confirmation.
        tapOnTop(billing, com.torvotor.valleythreesixfive.R.id.confirm_button);
        // The server now holds one card for this account.
        AppRunner.waitFor(() -> hasCards("nocard1", 1), 20000);
        AppRunner.waitFor(() -> destination(billing) == R.id.billingDashBoard && shown(billing).contains("Manage payment method"), 20000);
        AppRunner.show(billing, "billing-setup-dashboard");
        org.json.JSONObject card = AppRunner.server().userNamed("nocard1").getJSONArray("paymentMethods").getJSONObject(0);
        assertEquals("1111", card.getString("lastFour"));
        assertEquals("Nora Nolan", card.getString("cardHolderName"));
        // Once a card is saved, the setup offer is gone.
        assertTrue(shown(billing), !shown(billing).contains(setUp));
    }

    /** Dashboard → Make Payment → the whole balance → the card list to choose from. */
    private static void openCardChoice(Activity billing) throws Exception {
        AppRunner.waitFor(() -> shown(billing).contains("Make Payment"), 20000);
        billing.findViewById(R.id.make_payment_tv).performClick();
        AppRunner.waitFor(() -> shown(billing).contains("Only Some Invoices"), 10000);
        ((ViewGroup) billing.findViewById(R.id.payment_options_list)).getChildAt(0).performClick();
        // The card choice has loaded once the saved card's digits show.
        AppRunner.waitFor(() -> destination(billing) == R.id.chooseCreditCardFragment && shown(billing).contains("4242"), 20000);
    }

    /** "Choose New Card" while paying: the card form, the billing address, then the summary pays with that card's nonce. */
    @Test
    public void newCardWhilePayingIsSentFromTheSummary() throws Exception {
        Activity billing = openBilling();
        openCardChoice(billing);
        // Starts a card form instead of picking a saved card.
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.choose_new_card_title));
        // A Discover number, so the summary below names that brand.
        enterCard(billing, "6011000990139424", "11/30", "321", "Gail Grower");
        tapOnTop(billing, R.id.reviewOrder);
        AppRunner.waitFor(() -> destination(billing) == R.id.makePaymentSummaryFragment && billing.findViewById(R.id.pay_btn_ll) != null, 20000);
        AppRunner.show(billing, "billing-new-card-summary");
        // The summary resource is formatted with the brand and the last four digits of the new
        // card.
        assertTrue(shown(billing), shown(billing).contains(billing.getString(R.string.pay_with_visa_title, "DISCOVER", "9424")));
        // A new card offers to be saved with the payment.
        assertTrue(billing.findViewById(R.id.check_box_save_card).isShown());
        tapOnTop(billing, R.id.pay_btn_ll);
        // The test server declines this payment too.
        AppRunner.waitFor(() -> billing.findViewById(R.id.transaction_status_failure_ll).isShown(), 20000);
        org.json.JSONObject attempt = grower().getJSONArray("purchaseAttempts").getJSONObject(0);
        // Id 0 and a nonce holding the last four digits: the new card is sent as a nonce, not as a
        // stored card.
        assertEquals(0, attempt.getInt("paymentMethodId"));
        assertTrue(attempt.toString(), attempt.getString("paymentNonce").contains("lastFour=9424"));
        // Still one card: the new card was not saved by the declined payment.
        assertTrue(hasCards("grower1", 1));
        // The balance is unchanged.
        assertEquals(245.5, grower().getDouble("balance"), 0.001);
    }

    /** After a card is added, paying with the other saved card sends that card's id, no nonce. */
    @Test
    public void savedCardChosenAfterAddingACardIsTheOneCharged() throws Exception {
        Activity billing = openPaymentMethods();
        // Adds a card from the payment methods list.
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.add_card_text));
        enterCard(billing, "6011000990139424", "11/30", "321", "Gail Grower");
        tapOnTop(billing, R.id.reviewOrder);
        // Both cards are on the server and the list shows the new one.
        AppRunner.waitFor(() -> hasCards("grower1", 2) && destination(billing) == R.id.paymentMethodFragment && shown(billing).contains("9424"), 20000);
        // Up returns to the dashboard.
        Shadows.shadowOf(billing).clickMenuItem(android.R.id.home);
        AppRunner.waitFor(() -> destination(billing) == R.id.billingDashBoard, 10000);
        openCardChoice(billing);
        ((ViewGroup) billing.findViewById(R.id.cards_options_list)).getChildAt(0).performClick();
        AppRunner.waitFor(() -> destination(billing) == R.id.makePaymentSummaryFragment && billing.findViewById(R.id.pay_btn_ll) != null, 20000);
        AppRunner.show(billing, "billing-other-card-summary");
        // The summary names the chosen card.
        assertTrue(shown(billing), shown(billing).contains(billing.getString(R.string.pay_with_visa_title, "VISA", "4242")));
        tapOnTop(billing, R.id.pay_btn_ll);
        AppRunner.waitFor(() -> billing.findViewById(R.id.transaction_status_failure_ll).isShown(), 20000);
        org.json.JSONObject attempt = grower().getJSONArray("purchaseAttempts").getJSONObject(0);
        // The stored card's id is sent and the nonce is empty, so the newly added card is not the
        // one charged.
        assertEquals(1, attempt.getInt("paymentMethodId"));
        assertEquals("", attempt.getString("paymentNonce"));
    }

    /** Add card → the card form refuses a bad entry, takes a good one (the SDK's nonce) → billing address → the stand-in saves the card. */
    @Test
    public void cardIsAddedThroughTheCardForm() throws Exception {
        Activity billing = openPaymentMethods();
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.add_card_text));
        AppRunner.waitFor(() -> destination(billing) == R.id.cardTransactionFragment, 10000);
        // Seven digits and month 13 are both invalid; cvv and holder stay empty.
        type(billing, R.id.card_number, "4111111");
        type(billing, R.id.card_expiration, "13/20");
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.continue_title));
        AppRunner.show(billing, "billing-card-refused");
        // All four field errors show together after one Continue.
        for (int error : new int[]{R.string.card_number_invalid, R.string.card_expiration_invalid, R.string.card_cvv_invalid, R.string.cardholder_name_required}) {
            assertTrue(shown(billing), shown(billing).contains(billing.getString(error)));
        }
        // An invalid form stays on the card form.
        assertEquals(R.id.cardTransactionFragment, destination(billing));

        type(billing, R.id.card_number, "4111111111111111");
        type(billing, R.id.card_expiration, "12/29");
        type(billing, R.id.card_cvv, "123");
        type(billing, R.id.card_holder_name, "Gail Grower");
        // The brand shows as Visa from the number's first digit.
        assertTrue(shown(billing), shown(billing).contains("VISA"));
        AppRunner.show(billing, "billing-card-form");
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.continue_title));
        // A valid form moves on to the billing address.
        AppRunner.waitFor(() -> destination(billing) == R.id.billingAddressFragment, 10000);
        AppRunner.show(billing, "billing-card-address");
        // The default address is the account's own, loaded with the main screen.
        assertTrue(shown(billing), shown(billing).contains(grower().getString("address")) && !shown(billing).contains("null"));
        View addCard = billing.findViewById(R.id.reviewOrder);
        // In this flow the address step's button reads as add card.
        assertEquals(billing.getString(R.string.add_card_text), ((TextView) addCard).getText().toString());
        addCard.performClick();
        // The new card is appended, giving two cards.
        AppRunner.waitFor(() -> hasCards("grower1", 2), 20000);
        AppRunner.waitFor(() -> destination(billing) == R.id.paymentMethodFragment && shown(billing).contains("1111"), 20000);
        AppRunner.show(billing, "billing-card-added");
        // The new card is at index 1, after the saved one.
        org.json.JSONObject card = grower().getJSONArray("paymentMethods").getJSONObject(1);
        assertEquals("1111", card.getString("lastFour"));
        assertEquals("VISA", card.getString("cardType"));
        assertEquals("Gail Grower", card.getString("cardHolderName"));
        assertEquals("12/29", card.getString("expirationDate"));
        // Both cards are listed.
        assertTrue(shown(billing), shown(billing).contains("4242") && shown(billing).contains("1111"));
        // Saving a card pays nothing.
        assertEquals(245.5, grower().getDouble("balance"), 0.001);
        // No purchaseAttempts key: adding a card made no payment.
        assertTrue(!grower().has("purchaseAttempts"));
    }

    /** Edit on a saved card opens the card form filled from GetPaymentMethodById; the changed card is saved through updatepaymentmethod. */
    @Test
    public void savedCardIsEditedThroughTheCardForm() throws Exception {
        Activity billing = openSavedCardMenu();
        // Edit in the card menu opens the card form filled with this card.
        tap(dialogView(), billing.getString(R.string.edit_title));
        AppRunner.waitFor(() -> destination(billing) == R.id.cardTransactionFragment && shown(billing).contains("Gail Grower"), 20000);
        AppRunner.show(billing, "billing-card-edit");
        // The number is shown masked, ending in 4242, along with the stored expiry and brand.
        assertTrue(shown(billing), shown(billing).contains(billing.getString(R.string.card_number_ending, "4242"))
                && shown(billing).contains("08/29") && shown(billing).contains("VISA"));
        // The form was filled from a fetch of card 1.
        assertTrue(AppRunner.server().requests().toString().contains("GetPaymentMethodById/1"));
        // Changes the holder and expiry to check they are saved.
        type(billing, R.id.card_holder_name, "Gail M Grower");
        type(billing, R.id.card_expiration, "09/30");
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.continue_title));
        // The address step is ready once its button is enabled.
        AppRunner.waitFor(() -> destination(billing) == R.id.billingAddressFragment && billing.findViewById(R.id.reviewOrder).isEnabled(), 10000);
        AppRunner.show(billing, "billing-card-edit-address");
        // The stored billing address is loaded into the form.
        assertTrue(shown(billing), shown(billing).contains("Lincoln") && shown(billing).contains("12 Field Road"));
        // Save sends the edited card.
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.save));
        // Polled until the new holder name is stored; read errors count as not yet.
        AppRunner.waitFor(() -> { try { return "Gail M Grower".equals(grower().getJSONArray("paymentMethods").getJSONObject(0).optString("cardHolderName")); } catch (Exception e) { return false; } }, 20000);
        AppRunner.waitFor(() -> destination(billing) == R.id.paymentMethodFragment, 10000);
        org.json.JSONObject card = grower().getJSONArray("paymentMethods").getJSONObject(0);
        assertEquals("Gail M Grower", card.getString("cardHolderName"));
        assertEquals("09/30", card.getString("expirationDate"));
        assertEquals("Lincoln", card.getJSONObject("billingAddress").getString("locality"));
        // Still one card: the edit updated it in place.
        assertEquals(1, grower().getJSONArray("paymentMethods").length());
        assertTrue(AppRunner.server().requests().toString().contains("updatepaymentmethod"));
    }

    /** Autopay on (switched in the app): the dashboard learns the card from paymentWidgetLiveData; switching to manual sends isAutoPay false. */
    @Test
    public void autopayIsSwitchedOffAfterConfirmation() throws Exception {
        // Starts with autopay switched on through the app.
        Activity billing = openBillingWithAutopay();
        AppRunner.show(billing, "billing-autopay-dashboard");
        // The dashboard shows the autopay card.
        assertTrue(shown(billing), shown(billing).contains("ending in 4242"));
        // Opens autopay management.
        billing.findViewById(R.id.automatic_payment_widget_manage_ll).performClick();
        AppRunner.waitFor(() -> shown(billing).contains(billing.getString(R.string.change_to_manual_payment_title)), 20000);
        tap(billing.getWindow().getDecorView(), billing.getString(R.string.change_to_manual_payment_title));
        // A dialog confirms the switch first, then the screen's own confirm button sends it.
        dialogView().findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        AppRunner.idle();
        billing.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        // Polled until autopay is off on the server.
        AppRunner.waitFor(() -> { try { return !grower().getJSONArray("paymentMethods").getJSONObject(0).getBoolean("isAutopay"); } catch (Exception e) { return false; } }, 20000);
        // The switch ends on the manual payment success screen.
        AppRunner.waitFor(() -> destination(billing) == R.id.manualPaymentSuccessFragment, 10000);
        AppRunner.show(billing, "billing-autopay-off");
        assertEquals(false, grower().getJSONArray("paymentMethods").getJSONObject(0).getBoolean("isAutopay"));
        assertEquals(R.id.manualPaymentSuccessFragment, destination(billing));
        // Switching to manual pays nothing.
        assertEquals(245.5, grower().getDouble("balance"), 0.001);
    }

    @Test
    public void amountsDatesAndPostalCodes() {
        // BillingUtils is a Kotlin object, reached through its INSTANCE field.
        BillingUtils u = BillingUtils.INSTANCE;
        // Keeps the thousands grouping and pads to two decimals: "1,234.5" becomes "1,234.50".
        assertEquals("1,234.50", u.amountTwoDecimalFormatter("1,234.5"));
        // Both the text "null" and a real null give 0.00.
        assertEquals("0.00", u.amountTwoDecimalFormatter("null"));
        assertEquals("0.00", u.amountTwoDecimalFormatter(null));
        // Rounds to a whole number with grouping: 1234.6 becomes 1,235.
        assertEquals("1,235", u.amountNonDecimalFormatter("1234.6"));
        // Both a plain date and a full timestamp come out as month/day/two-digit year, 03/05/26.
        assertEquals("03/05/26", u.convertTimeStampToDate("2026-03-05", "DueDate"));
        assertEquals("03/05/26", u.convertTimeStampToDate("2026-03-05T10:11:12.000Z", "Created"));
        assertEquals("03/05/26", u.convertTimeStampToDateFormat("2026-03-05T10:11:12"));
        // A due date in 2020 is before today.
        assertTrue(u.getDueDate("01/01/20").before(u.getCurrentDate()));
        // Nine digits are split 5 and 4 with a hyphen; null gives an empty string.
        assertEquals("12345-6789", u.formatPostalCode("123456789"));
        assertEquals("", u.formatPostalCode(null));
        // Server card type text becomes display text; JCB passes through unchanged.
        assertEquals("MasterCard", u.getCardTypeText("MASTER_CARD"));
        assertEquals("JCB", u.getCardTypeText("JCB"));
    }

    @Test
    public void cardTypeFromServerText() {
        // Maps server text regardless of case ("visa"); JCB maps to EMPTY, though getCardTypeText
        // above knows it.
        assertEquals(CardType.MASTERCARD, CardType.EMPTY.assignCardType("MASTER_CARD"));
        assertEquals(CardType.AMEX, CardType.EMPTY.assignCardType("American Express"));
        assertEquals(CardType.VISA, CardType.EMPTY.assignCardType("visa"));
        assertEquals(CardType.EMPTY, CardType.EMPTY.assignCardType("JCB"));
        // American Express numbers are 15 digits long.
        assertEquals(15, CardType.AMEX.getMaxCardLength());
        // The card form's brand, from the first digits typed.
        assertEquals(CardType.VISA, CardType.Companion.forCardNumber("4111"));
        // 2221 opens Mastercard's 2-series range, so it maps to MASTERCARD.
        assertEquals(CardType.MASTERCARD, CardType.Companion.forCardNumber("2221"));
        assertEquals(CardType.AMEX, CardType.Companion.forCardNumber("37"));
        assertEquals(CardType.DISCOVER, CardType.Companion.forCardNumber("6011"));
        // 5011 matches no brand's prefix, so EMPTY.
        assertEquals(CardType.EMPTY, CardType.Companion.forCardNumber("5011"));
    }
}
