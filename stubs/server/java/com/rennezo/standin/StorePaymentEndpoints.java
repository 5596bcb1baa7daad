// Part of the backend stand-in: the store's card payments for placed orders, with the customer's
// card on file or a card entered once. Nothing is charged: a card whose number passes the Luhn
// check and whose expiry has not passed is approved and the payment recorded; others are declined.
package com.rennezo.standin;

import com.rennezo.standin.BackendStandIn.Call;
import com.rennezo.standin.BackendStandIn.Refusal;
import com.rennezo.standin.Orders.Order;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.YearMonth;
import java.util.Locale;

public class StorePaymentEndpoints {

    private final StandInData data;
    private final Orders orders;
    private final StoreOrderEndpoints storeOrders;

    StorePaymentEndpoints(BackendStandIn standIn) {
        data = standIn.data;
        orders = standIn.orders;
        storeOrders = standIn.storeOrders;
        standIn.on("Store_webservices/processCardPaymentForRestaurantService", this::chargeCardOnFile);
        standIn.on("Store_webservices/processOneTimeCardPaymentForRestaurantService", this::chargeOneTimeCard);
    }

    /**
     * Charges the customer's card on file. An order already paid is not charged again. A charge
     * made is answered msg "1" either way: a declined card leaves the order "CC-Payment Declined";
     * an approved one "CC-Payment Received", except a kiosk "Card (Pay Here)" order, which the app
     * then marks delivered.
     */
    private JSONObject chargeCardOnFile(Call call) throws JSONException {
        if (!call.require("OTB_STORES_ID").equals(data.object("store").getString("OTB_STORES_ID"))) {
            throw new Refusal("Unknown store");
        }
        Order order = placedOrder(call);
        double tip = tip(call);
        if (order.paymentStatus.equals("Paid")) {
            return BackendStandIn.success().put("message", "This order is already paid");
        }
        JSONObject customer = storeOrders.customer(order.customerId);
        JSONObject card = customer == null ? null : customer.optJSONObject("card");
        if (card == null) {
            throw new Refusal("No card on file for this customer");
        }
        String declined = declineReason(card.getString("NUMBER"), card.getString("EXP_MM"), card.getString("EXP_YYYY"));
        if (declined != null) {
            order.status = StoreOrderEndpoints.CARD_DECLINED;
            return BackendStandIn.success().put("message", "The card on file was declined: " + declined);
        }
        order.tip = tip;
        record(order);
        if (!(order.paymentMethod.equals(StoreOrderEndpoints.PAY_HERE) && !order.kioskId.isEmpty())) {
            order.status = StoreOrderEndpoints.CARD_RECEIVED;
        }
        return BackendStandIn.success().put("message", "Card payment processed");
    }

    /**
     * Charges a card entered for this payment alone, for the order's grand total. A kiosk "Card
     * (Pay Here)" order, paid as it is placed, keeps its status for the store to accept it.
     */
    private JSONObject chargeOneTimeCard(Call call) throws JSONException {
        JSONObject store = data.object("store");
        data.checkBranch(call.require("OTB_STORES_ID"), call.require("OTB_STORES_BRANCHES_ID"));
        Order order = placedOrder(call);
        if (!call.require("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID").equals(order.storeOrderId)) {
            throw new Refusal("Unknown order");
        }
        if (!call.require("STORE_CURRENCY_CODE").equals(store.getString("CURRENCY_CODE"))
                || Math.abs(amount(call.require("STORE_GRAND_TOTAL_AMOUNT"), "STORE_GRAND_TOTAL_AMOUNT") - order.grandTotal()) > 0.005) {
            throw new Refusal("The order total is " + store.getString("CURRENCY_SYMBOL") + Orders.money(order.grandTotal()));
        }
        double tip = tip(call);
        for (String name : new String[]{"CARD_TYPE", "PRIMARY_PAYMENT_OPTION", "ZIP_CODE"}) {
            call.require(name);
        }
        if (order.paymentStatus.equals("Paid")) {
            throw new Refusal("This order is already paid");
        }
        String declined = declineReason(call.require("CARD_NUMBER"), call.require("CARD_EXP_MM"), call.require("CARD_EXP_YYYY"));
        if (declined == null && !call.require("CARD_CVC").matches("\\d{3,4}")) {
            declined = "invalid security code";
        }
        if (declined != null) {
            throw new Refusal("Card declined: " + declined);
        }
        order.tip = tip;
        record(order);
        if (!(order.paymentMethod.equals(StoreOrderEndpoints.PAY_HERE) && !order.kioskId.isEmpty())) {
            order.status = StoreOrderEndpoints.CARD_RECEIVED;
        }
        return BackendStandIn.success().put("message", "Card payment processed");
    }

    /** Records the order as paid: its grand total and the tip already set on it. */
    static void record(Order order) {
        order.paymentStatus = "Paid";
        order.amountPaid = order.grandTotal() + order.tip;
    }

    /** Why the card is declined, or null when its number passes the Luhn check and it has not expired. */
    static String declineReason(String number, String month, String year) {
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return "invalid card number";
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        if (sum % 10 != 0) {
            return "invalid card number";
        }
        if (!month.matches("\\d{1,2}") || !year.matches("\\d{2}|\\d{4}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
            return "invalid expiry date";
        }
        int fullYear = year.length() == 2 ? 2000 + Integer.parseInt(year) : Integer.parseInt(year);
        return YearMonth.of(fullYear, Integer.parseInt(month)).isBefore(YearMonth.now()) ? "card expired" : null;
    }

    private Order placedOrder(Call call) {
        Order order = orders.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"), call.require("HASH_ID"), call.require("OTB_CUSTOMERS_ID"));
        if (!order.placedAndOpen()) {
            throw new Refusal("This order is " + order.status.toLowerCase(Locale.US) + " and cannot be paid");
        }
        return order;
    }

    /** TIP_AMOUNT: "-99" for no tip. */
    private static double tip(Call call) {
        String tip = call.require("TIP_AMOUNT");
        return tip.equals(Orders.NO_ORDER) ? 0 : amount(tip, "TIP_AMOUNT");
    }

    /** The parameter as a non-negative amount, refusing the call otherwise. */
    static double amount(String value, String name) {
        try {
            double amount = Double.parseDouble(value);
            if (amount >= 0) {
                return amount;
            }
        } catch (NumberFormatException ignored) {
            // refused below
        }
        throw new Refusal("Invalid " + name);
    }
}
