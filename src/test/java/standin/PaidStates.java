package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Test-only changes of the stand-in's state that mark something paid: a Forecast & Plan subscription
 * and a payment received. They live among the tests so that the stand-in itself (stubs/server) holds
 * no code that marks a subscription or a payment as made; no request path reaches them.
 */
public final class PaidStates {
    private PaidStates() {
    }

    /** Subscribes (or unsubscribes) a user to the Forecast & Plan feature (feature id 1). */
    public static void setSubscribed(StandInServer server, String user, boolean subscribed) throws Exception {
        synchronized (server) {
            server.userNamed(user).put("subscribedFeatures", subscribed ? new JSONArray().put(SchedulingRoutes.FORECAST_AND_PLAN) : new JSONArray());
        }
    }

    /**
     * Records a card payment of a user in a transaction status ("SETTLED" or "PENDING"): a settled one
     * lowers the balance and the open invoices, oldest first; a pending one only shows in the history.
     */
    public static void recordPayment(StandInServer server, String user, double amount, String status) throws Exception {
        synchronized (server) {
            JSONObject u = server.userNamed(user);
            JSONArray billing = u.getJSONArray("billing");
            if ("SETTLED".equals(status)) {
                u.put("balance", Math.round((u.getDouble("balance") - amount) * 100) / 100.0);
                double left = amount;
                for (int i = 0; i < billing.length() && left > 0; i++) {
                    JSONObject b = billing.getJSONObject(i);
                    if ("Invoice".equals(b.optString("Type")) && b.optDouble("DueAmount", 0) > 0) {
                        double pay = Math.min(left, b.getDouble("DueAmount"));
                        b.put("DueAmount", Math.round((b.getDouble("DueAmount") - pay) * 100) / 100.0);
                        left -= pay;
                    }
                }
                if (u.optInt("messageCode") == 1035 && u.getDouble("balance") <= 0) {
                    u.put("messageCode", 0).put("reasonCode", 0).put("lockMessage", "");
                }
            }
            String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new Date());
            billing.put(new JSONObject().put("Id", "PAY-" + Routes.nextId(server)).put("Type", "Payment").put("Created", now)
                    .put("Amount", String.format(Locale.US, "%.2f", amount)).put("PaymentType", "Credit Card")
                    .put("CreditCardTransactionStatus", status));
        }
    }
}
