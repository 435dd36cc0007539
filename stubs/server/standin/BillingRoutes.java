// Billing: account balance, billing activity (invoices, payments, credits), invoice PDF, saved
// payment methods, client token and purchase. There is no payment processor here: a purchase is
// recorded as an attempt and answered "did not go through", and nothing a request sends lowers a
// balance or settles a payment. A new card comes as a nonce of the payment SDK's stand-in
// (stubs/java/com/braintreepayments/api), which carries the card's brand, last four digits, expiry
// and holder; the card is saved with them (saving a card pays nothing).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

final class BillingRoutes {
    private BillingRoutes() {
    }

    static void register(StandInServer server) throws Exception {
        server.routeAt("v365AgsenseDev", "GetAccountBalanceByUser", req -> balance(server, req));
        server.routeAt("v365AgsenseDev", "getbillingactivitybyuser", req -> activity(server, req));
        server.routeAt("v365AgsenseDev", "GetPdfInvoiceByInvoiceId", req -> invoicePdf(server, req));
        server.routeAt("v365core", "payment/getclienttoken", req -> clientToken(server, req));
        server.routeAt("v365core", "payment/getpaymentmethods", req -> paymentMethods(server, req));
        server.routeAt("v365core", "payment/GetPaymentMethodById/*", req -> paymentMethod(server, req));
        server.routeAt("v365core", "payment/CreatePaymentMethods", req -> createPaymentMethods(server, req));
        server.routeAt("v365core", "payment/updatepaymentmethod", req -> updatePaymentMethod(server, req));
        server.routeAt("v365core", "payment/deletepaymentmethod/*", req -> deletePaymentMethod(server, req));
        server.routeAt("v365core", "payment/createpurchase", req -> purchase(server, req));
    }

    private static JSONArray errors(int code, String message) throws Exception {
        return new JSONArray().put(new JSONObject().put("errorCode", code).put("message", message));
    }

    /** Unpaid invoice amounts whose due date has passed. */
    private static double pastDue(JSONObject user) throws Exception {
        double sum = 0;
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JSONArray billing = user.getJSONArray("billing");
        for (int i = 0; i < billing.length(); i++) {
            JSONObject b = billing.getJSONObject(i);
            if ("Invoice".equals(b.optString("Type")) && b.optString("DueDate").compareTo(today) < 0) sum += b.optDouble("DueAmount", 0);
        }
        return Math.min(sum, user.getDouble("balance"));
    }

    private static JSONObject balanceModel(JSONObject user) throws Exception {
        double pastDue = pastDue(user);
        boolean pending = false;
        JSONArray billing = user.getJSONArray("billing");
        for (int i = 0; i < billing.length(); i++) {
            pending |= "PENDING".equalsIgnoreCase(billing.getJSONObject(i).optString("CreditCardTransactionStatus"));
        }
        return new JSONObject().put("AccountBalance", user.getDouble("balance")).put("CurrentBalance", user.getDouble("balance") - pastDue)
                .put("PastDueBalance", pastDue).put("IsAccountBalanceReconciliationPending", pending);
    }

    private static StandInServer.Response balance(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        return StandInServer.Response.ok(new JSONObject().put("queryResponse", new JSONArray().put(balanceModel(u))));
    }

    private static StandInServer.Response activity(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray invoices = new JSONArray();
        JSONArray payments = new JSONArray();
        JSONArray credits = new JSONArray();
        JSONArray refunds = new JSONArray();
        JSONArray billing = u.getJSONArray("billing");
        for (int i = 0; i < billing.length(); i++) {
            JSONObject b = billing.getJSONObject(i);
            switch (b.optString("Type")) {
                case "Invoice": invoices.put(b); break;
                case "Credit": credits.put(b); break;
                case "Refund": refunds.put(b); break;
                default: payments.put(b); break;
            }
        }
        JSONObject autopay = null;
        JSONArray methods = u.getJSONArray("paymentMethods");
        for (int i = 0; i < methods.length(); i++) {
            JSONObject m = methods.getJSONObject(i);
            if (autopay == null || m.optBoolean("isAutopay")) {
                autopay = new JSONObject().put("IsAutoPay", m.optBoolean("isAutopay")).put("LastFour", m.optString("lastFour"))
                        .put("CardType", m.optString("cardType"));
            }
        }
        JSONObject q = new JSONObject().put("InvoiceBillingProfileObj", invoices).put("CreditBillingProfileObj", credits)
                .put("PaymentBillingProfileObj", payments).put("RefundPaymentItemObj", refunds).put("Id", u.getString("billingProfileId"))
                .put("AccountBalanceObj", new JSONArray().put(balanceModel(u)))
                .put("PaymentMethodObj", autopay == null ? JSONObject.NULL : autopay).put("ACHPaymentMethodObj", JSONObject.NULL);
        return StandInServer.Response.ok(new JSONObject().put("queryResponse", new JSONArray().put(q)));
    }

    /** The invoice as a small PDF (Base64), named by the invoice id header. */
    private static StandInServer.Response invoicePdf(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        String id = req.header(server.s("kInvoiceId"));
        JSONObject invoice = null;
        JSONArray billing = u.getJSONArray("billing");
        for (int i = 0; i < billing.length(); i++) {
            if (billing.getJSONObject(i).optString("Id").equals(id)) invoice = billing.getJSONObject(i);
        }
        if (invoice == null) {
            return StandInServer.Response.ok(new JSONObject().put("fileDownloadResponse", new JSONArray().put(new JSONObject()
                    .put("ErrorCode", "404").put("ErrorText", "No such invoice").put("ErrorElementField", "InvoiceId"))));
        }
        String text = "Invoice " + id + "  Total " + invoice.opt("GrandTotalAmount") + "  Due " + invoice.opt("DueAmount");
        String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>endobj\n"
                + "4 0 obj<</Length " + (text.length() + 30) + ">>stream\nBT /F1 12 Tf 72 720 Td (" + text + ") Tj ET\nendstream endobj\n"
                + "5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
        return StandInServer.Response.ok(new JSONObject().put("fileDownloadResponse", new JSONArray().put(new JSONObject()
                .put("ErrorCode", "0").put("ErrorText", "").put("FileName", id + ".pdf")
                .put("Data", Base64.getEncoder().encodeToString(pdf.getBytes(StandardCharsets.US_ASCII))))));
    }

    private static StandInServer.Response clientToken(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        return StandInServer.Response.ok(new JSONObject().put("clientToken", "standin-" + u.getString("billingProfileId"))
                .put("errorMessage", JSONObject.NULL));
    }

    private static JSONObject card(JSONObject m) throws Exception {
        return new JSONObject().put("isSuccessful", true).put("paymentMethodId", m.getString("paymentMethodId"))
                .put("lastFour", m.optString("lastFour")).put("cardType", m.optString("cardType"))
                .put("isDefault", m.optBoolean("isDefault")).put("isAutopay", m.optBoolean("isAutopay"));
    }

    private static StandInServer.Response paymentMethods(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        JSONArray methods = u.getJSONArray("paymentMethods");
        for (int i = 0; i < methods.length(); i++) out.put(card(methods.getJSONObject(i)));
        return StandInServer.Response.ok(new JSONObject().put("paymentMethods", out).put("errors", new JSONArray()));
    }

    private static JSONObject method(JSONObject user, String id) throws Exception {
        JSONArray methods = user.getJSONArray("paymentMethods");
        for (int i = 0; i < methods.length(); i++) {
            if (methods.getJSONObject(i).getString("paymentMethodId").equals(id)) return methods.getJSONObject(i);
        }
        return null;
    }

    private static StandInServer.Response paymentMethod(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject m = method(u, req.tail());
        if (m == null) {
            return StandInServer.Response.ok(new JSONObject().put("isSuccessful", false).put("errors", errors(404, "No such payment method")));
        }
        JSONObject address = m.optJSONObject("billingAddress");
        if (address == null) {
            address = new JSONObject().put("firstName", u.optString("first_name")).put("lastName", u.optString("last_name"))
                    .put("streetAddress", u.optString("b_address")).put("extendedAddress", u.optString("b_address2"))
                    .put("locality", u.optString("b_city")).put("region", u.optString("b_state")).put("postalCode", u.optString("b_zip"))
                    .put("phoneNumber", u.optString("phone1")).put("countryName", u.optString("b_country"));
        }
        return StandInServer.Response.ok(new JSONObject().put("isSuccessful", true).put("cardHolderName", m.optString("cardHolderName"))
                .put("expirationDate", m.optString("expirationDate")).put("lastFour", m.optString("lastFour"))
                .put("cardType", m.optString("cardType")).put("paymentToken", false).put("paymentMethodId", m.getString("paymentMethodId"))
                .put("isAutopay", m.optBoolean("isAutopay")).put("billingAddress", address).put("errors", new JSONArray()));
    }

    /** The card a nonce of the SDK's stand-in names ("tokencc_standin?cardType=…&lastFour=…&…"), or null. */
    private static JSONObject nonceCard(String nonce) throws Exception {
        if (!nonce.startsWith("tokencc_standin?")) return null;
        JSONObject card = new JSONObject();
        for (String pair : nonce.substring(nonce.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) card.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return card.has("cardType") && card.optString("lastFour").length() == 4 ? card : null;
    }

    /** {billingProfileId, paymentRequest: [{paymentNonce, billingAddress, isDefault, isAutopay}]}: saves each card a nonce names. */
    private static StandInServer.Response createPaymentMethods(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray requests = req.json().optJSONArray("paymentRequest");
        JSONArray methods = u.getJSONArray("paymentMethods");
        JSONArray out = new JSONArray();
        int saved = 0;
        for (int i = 0; requests != null && i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            JSONObject card = nonceCard(r.optString("paymentNonce"));
            if (card == null) {
                out.put(new JSONObject().put("isSuccessful", false).put("paymentMethodId", JSONObject.NULL));
                continue;
            }
            for (int j = 0; j < methods.length(); j++) {
                if (r.optBoolean("isDefault")) methods.getJSONObject(j).put("isDefault", false);
                if (r.optBoolean("isAutopay")) methods.getJSONObject(j).put("isAutopay", false);
            }
            JSONObject m = new JSONObject().put("paymentMethodId", String.valueOf(Routes.nextId(server)))
                    .put("lastFour", card.getString("lastFour")).put("cardType", card.getString("cardType"))
                    .put("isDefault", r.optBoolean("isDefault")).put("isAutopay", r.optBoolean("isAutopay"))
                    .put("cardHolderName", card.optString("cardHolderName")).put("expirationDate", card.optString("expirationDate"));
            if (r.optJSONObject("billingAddress") != null) m.put("billingAddress", r.getJSONObject("billingAddress"));
            methods.put(m);
            out.put(card(m));
            saved++;
        }
        return StandInServer.Response.ok(new JSONObject().put("paymentMethods", saved == 0 ? new JSONArray() : out)
                .put("errors", saved == 0 ? errors(1, "The card could not be verified") : new JSONArray()));
    }

    /** Autopay / default / card holder / expiry / address of a saved card. */
    private static StandInServer.Response updatePaymentMethod(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject body = req.json();
        JSONObject m = method(u, body.optString("paymentMethodId"));
        if (m == null) {
            return StandInServer.Response.ok(new JSONObject().put("isSuccessful", false).put("errors", errors(404, "No such payment method")));
        }
        boolean autopay = body.optBoolean("isAutoPay", m.optBoolean("isAutopay"));
        JSONArray methods = u.getJSONArray("paymentMethods");
        for (int i = 0; i < methods.length(); i++) {
            if (body.optBoolean("isDefault")) methods.getJSONObject(i).put("isDefault", false);
            if (autopay) methods.getJSONObject(i).put("isAutopay", false);
        }
        m.put("isAutopay", autopay).put("isDefault", body.optBoolean("isDefault", m.optBoolean("isDefault")));
        if (body.has("cardHolderName")) m.put("cardHolderName", body.optString("cardHolderName"));
        if (body.has("expirationDate")) m.put("expirationDate", body.optString("expirationDate"));
        if (body.optJSONObject("billingAddress") != null) m.put("billingAddress", body.getJSONObject("billingAddress"));
        return StandInServer.Response.ok(new JSONObject().put("isSuccessful", true).put("paymentMethodId", m.getString("paymentMethodId"))
                .put("cardType", m.optString("cardType")).put("errors", new JSONArray()));
    }

    private static StandInServer.Response deletePaymentMethod(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        String id = req.tail();
        JSONArray methods = u.getJSONArray("paymentMethods");
        for (int i = 0; i < methods.length(); i++) {
            JSONObject m = methods.getJSONObject(i);
            if (m.getString("paymentMethodId").equals(id)) {
                if (m.optBoolean("isAutopay") && methods.length() > 1) {
                    return StandInServer.Response.ok(new JSONObject().put("isSuccessful", false).put("paymentMethodId", id)
                            .put("errors", errors(2, "The autopay card cannot be deleted")));
                }
                methods.remove(i);
                return StandInServer.Response.ok(new JSONObject().put("isSuccessful", true).put("paymentMethodId", id).put("errors", new JSONArray()));
            }
        }
        return StandInServer.Response.ok(new JSONObject().put("isSuccessful", false).put("paymentMethodId", id)
                .put("errors", errors(404, "No such payment method")));
    }

    /** A purchase is recorded as an attempt and declined: no processor settles payments here. */
    private static StandInServer.Response purchase(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray attempts = u.optJSONArray("purchaseAttempts");
        if (attempts == null) u.put("purchaseAttempts", attempts = new JSONArray());
        attempts.put(req.json());
        JSONObject b = balanceModel(u);
        return StandInServer.Response.ok(new JSONObject().put("transactionId", JSONObject.NULL)
                .put("accountBalance", b.getDouble("AccountBalance")).put("currentBalance", b.getDouble("CurrentBalance"))
                .put("pastDueBalance", b.getDouble("PastDueBalance"))
                .put("errors", errors(1, "The payment did not go through")));
    }
}
