// Part of the backend stand-in: the store's side of the placed orders. The waiter's order list
// and the pending-orders board, the cancellation reasons, accepting, dismissing and cancelling an
// order, its status updates, the pickup code, the age-verification upload and the customer rating.
// It places the seed's orders from the customers' own app when it starts.
package com.rennezo.standin;

import com.rennezo.standin.BackendStandIn.Call;
import com.rennezo.standin.BackendStandIn.Refusal;
import com.rennezo.standin.Orders.Line;
import com.rennezo.standin.Orders.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StoreOrderEndpoints {

    /** Statuses of the store's order screens, as the app compares them. */
    public static final String ACCEPTED = "Accepted", COOKED = "Cooking - Completed",
            READY_FOR_PICKUP = "Ready For Pickup", READY_FOR_DELIVERY = "Ready For Delivery",
            DRIVER_ASSIGNED = "Delivery Driver Assigned", ON_WAY = "On Way For Delivery", DELIVERED = "Delivered",
            CODE_VERIFIED = "Pickup code Verified", CASH_REQUEST = "Cash-Payment Request", CASH_RECEIVED = "Cash-Payment Received",
            CARD_REQUEST = "CC-Payment Request", CARD_RECEIVED = "CC-Payment Received", CARD_DECLINED = "CC-Payment Declined",
            TABLE_CASH = "Ready for Cash Payment - Kiosk Table", TABLE_CARD = "Ready for Card Payment - Kiosk Table";
    /** The payment method whose card is charged when the order is ready. */
    public static final String PAY_HERE = "Card (Pay Here)";
    /** The statuses in which the kitchen cooks the order (the last one for a "Card (Pay Here)" order only). */
    private static final List<String> COOKING = Arrays.asList(ACCEPTED, "Accepted for Delivery", CARD_RECEIVED);
    private static final List<String> AWAITING_PICKUP = Arrays.asList(READY_FOR_PICKUP, READY_FOR_DELIVERY,
            "On Way for Pickup", "Reached Store for Pickup");

    /** For each status an update may set, the statuses it may follow. */
    private static final Map<String, List<String>> FOLLOWS = new HashMap<>();

    static {
        FOLLOWS.put(ACCEPTED, Arrays.asList(Orders.RECEIVED, CARD_REQUEST));
        FOLLOWS.put(COOKED, COOKING);
        FOLLOWS.put(READY_FOR_PICKUP, Arrays.asList(COOKED));
        FOLLOWS.put(READY_FOR_DELIVERY, Arrays.asList(COOKED));
        FOLLOWS.put(DRIVER_ASSIGNED, Arrays.asList(READY_FOR_DELIVERY));
        FOLLOWS.put(ON_WAY, Arrays.asList(DRIVER_ASSIGNED));
        FOLLOWS.put(DELIVERED, Arrays.asList(READY_FOR_PICKUP, ON_WAY, COOKED));
        FOLLOWS.put(CASH_REQUEST, Arrays.asList(CODE_VERIFIED, CARD_DECLINED, DELIVERED));
        FOLLOWS.put(CASH_RECEIVED, Arrays.asList(CASH_REQUEST, TABLE_CASH));
        FOLLOWS.put(CARD_RECEIVED, Arrays.asList(CODE_VERIFIED, CARD_REQUEST, TABLE_CARD));
        FOLLOWS.put(TABLE_CASH, Arrays.asList(DELIVERED));
        FOLLOWS.put(TABLE_CARD, Arrays.asList(DELIVERED));
        FOLLOWS.put(Orders.COMPLETE, Arrays.asList(CASH_RECEIVED, CARD_RECEIVED, READY_FOR_PICKUP, DELIVERED));
    }

    /** What the store keeps of an order beyond its cart: how it is handed over, checked and rated. */
    public static class Handover {
        /** ORDER_SELECTED_DELIVERY_OR_PICKUP: kiosk orders are picked up; customer-app orders may be delivered. */
        public String deliveryOrPickup = "Pickup";
        /** The code the customer, or the driver, shows to collect the order. */
        public String pickupCode;
        /** STORE_PICKUP_DATE_TIME and STORE_DELIVERY_DATE_TIME, "NA" when none was asked for. */
        public String pickupTime = "NA", deliveryTime = "NA";
        /** ALCOHOLIC_ITEM_AGE_VERIFIED_BY and the name of the uploaded ID image, "NA" until verified. */
        public String ageVerifiedBy = "NA", ageImage = "NA";
        public String cancellationReason = "NA";
        /** The store's rating of the customer for this order; 0 until rated. */
        public double customerRating;

        Handover(String pickupCode) {
            this.pickupCode = pickupCode;
        }
    }

    private final StandInData data;
    private final Orders orders;
    /** The handover details of each order, by OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID. */
    private final Map<String, Handover> handovers = new HashMap<>();

    StoreOrderEndpoints(BackendStandIn standIn) throws JSONException {
        data = standIn.data;
        orders = standIn.orders;
        placeCustomerAppOrders(standIn.menu);
        standIn.on("Store_webservices/getAllOrdersForRestaurantServiceForWaiter", this::waiterOrders);
        standIn.on("Store_webservices/getAllPendingOrdersForStoreBranchForRestaurantService", this::pendingOrders);
        standIn.on("Store_webservices/getAllCancellationReasonForStoreBranchForNonDeal", this::cancellationReasons);
        standIn.on("Store_webservices/updateShoppingForOrderStatusForRestaurantService", this::updateStatus);
        standIn.on("Store_webservices/dismissCustomerRestaurantOrderRequest", this::dismiss);
        standIn.on("Store_webservices/cancelOrderByStoreForRestaurantServiceAfterPlacingOrder", this::cancel);
        standIn.on("Store_webservices/verifyPickupCodeForRestaurantService", this::verifyPickupCode);
        standIn.on("Store_webservices/uploadAlcoholicOrderVerificationDetails", this::uploadAgeVerification);
        standIn.on("Store_webservices/updateCustomerRating", this::rateCustomer);
    }

    /**
     * Places the seed's orders from the customers' own app on the day the stand-in starts, as
     * that app leaves them: received by the branch, priced from the menu, to pick up or deliver.
     */
    private void placeCustomerAppOrders(MenuEndpoints menu) throws JSONException {
        JSONArray seeded = settings().getJSONArray("customerAppOrders");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject seed = seeded.getJSONObject(i);
            Order order = orders.create("", "", seed.getString("OTB_CUSTOMERS_ID"), data.object("store").getString("OTB_STORES_ID"),
                    data.object("branch").getString("OTB_STORES_BRANCHES_ID"));
            JSONArray lines = seed.getJSONArray("lines");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject line = lines.getJSONObject(j);
                order.lines.add(menu.line(line.getString("ID"), line.getInt("QUANTITY"), line.optString("ADDONS", "NA")));
            }
            order.paymentMethod = seed.getString("PAYMENT_METHOD");
            order.confirmationNumber = "RZ-" + order.id;
            order.placedAt = LocalDate.now() + " " + seed.getString("PLACED_TIME");
            order.status = Orders.RECEIVED;
            Handover handover = handover(order);
            handover.deliveryOrPickup = seed.getString("DELIVERY_OR_PICKUP");
            handover.pickupCode = seed.optString("PICKUP_CODE", handover.pickupCode);
            handover.pickupTime = seed.optString("PICKUP_TIME", "NA");
            handover.deliveryTime = seed.optString("DELIVERY_TIME", "NA");
        }
    }

    /** The order's handover details, made with a new pickup code the first time. */
    public synchronized Handover handover(Order order) {
        return handovers.computeIfAbsent(order.id, id -> new Handover(String.format(Locale.US, "%04d", Math.abs(order.hashId.hashCode()) % 10000)));
    }

    /** Whether the kitchen is cooking the order. */
    static boolean cooking(Order order) {
        return COOKING.contains(order.status) && (!order.status.equals(CARD_RECEIVED) || order.paymentMethod.equals(PAY_HERE));
    }

    /** The branch's placed, open orders of the days from_date to to_date, or "-99" for a session no longer signed in. */
    private JSONObject waiterOrders(Call call) throws JSONException {
        if (!call.param("OTB_STORES_ID").equals(data.object("store").getString("OTB_STORES_ID"))
                || !call.param("OTB_STORES_BRANCHES_ID").equals(data.object("branch").getString("OTB_STORES_BRANCHES_ID"))) {
            return new JSONObject().put("msg", "-99").put("message", "Your session has ended. Please sign in again.");
        }
        if (!call.require("tab_name").equals("Under Process")) {
            throw new Refusal("Unknown tab " + call.param("tab_name"));
        }
        call.require("filterStr");
        JSONArray list = new JSONArray();
        for (Order order : openOrders(call)) {
            list.put(listRow(call, order));
        }
        return BackendStandIn.success().put("listOfCustOrder", list);
    }

    private JSONObject listRow(Call call, Order order) throws JSONException {
        JSONObject store = data.object("store");
        Handover handover = handover(order);
        boolean kiosk = !order.kioskId.isEmpty();
        JSONObject row = new JSONObject()
                .put("ID", order.id)
                .put("STORE_LEVEL_ORDER_STATUS", order.status)
                .put("STORE_TOTAL_AMT", Orders.money(order.subtotal()))
                .put("STORE_GRAND_TOTAL_AMOUNT", Orders.money(order.grandTotal()))
                .put("STORE_TOTAL_NUM_OF_ITEMS", String.valueOf(order.itemCount()))
                .put("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", order.storeOrderId)
                .put("ORDER_REF_ID", order.refId())
                .put("PAYMENT_METHOD", order.paymentMethod)
                .put("STORE_ORDER_PLACED_DATETIME", order.placedAt)
                .put("STORE_ORDER_INSTRUCTION", order.instruction)
                .put("STORE_CURRENCY_SYMBOL", store.getString("CURRENCY_SYMBOL"))
                .put("STORE_CURRENCY_CODE", store.getString("CURRENCY_CODE"))
                .put("OTB_CUSTOMERS_ID", order.customerId)
                .put("HASH_ID", order.hashId)
                .put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", order.id)
                .put("OTP_STORES_BRANCHES_SHOPPERS_ID", Orders.NO_ORDER)
                .put("ORDER_SELECTED_DELIVERY_OR_PICKUP", handover.deliveryOrPickup)
                .put("STORE_PICKUP_DATE_TIME", handover.pickupTime)
                .put("STORE_DELIVERY_DATE_TIME", handover.deliveryTime)
                .put("STORE_PROVIDE_DELIVERY", settings().getString("STORE_PROVIDE_DELIVERY"))
                .put("READY_FOR_PROCESS", "Y")
                .put("ADD_UTENSILS_PLATE", order.addUtensils)
                .put("IS_KIOSK_ORDER", kiosk ? "Yes" : "No")
                .put("KIOSK_ORDER_TYPE", order.kioskOrderType.isEmpty() ? order.kioskType : order.kioskOrderType)
                .put("ORDER_CONTAINS_ALCOHOLIC_ITEM", alcoholic(order) ? "Yes" : "No")
                .put("ALCOHOLIC_ITEM_AGE_VERIFIED_BY", handover.ageVerifiedBy)
                .put("AGE_VERIFIED_IMAGE", handover.ageImage.equals("NA") ? "NA" : data.imageUrl(call.baseUrl, handover.ageImage))
                .put("ORDER_PAYMENT_STATUS_FOR_STORE", order.paymentStatus)
                .put("ORDER_FROM_TABLE_NUMBER", order.fromTableNumber)
                .put("IS_DRIVE_THRU_ORDER", "No");
        JSONObject customer = customer(order.customerId);
        if (customer != null) {
            int placed = 0;
            for (Order other : orders.byId.values()) {
                placed += other.customerId.equals(order.customerId) && !other.status.equals(Orders.SHOPPING) ? 1 : 0;
            }
            boolean named = !order.customerName.isEmpty() && !order.customerName.equals("NA");
            row.put("custDetails", new JSONObject().put("CUST_NAME", named ? order.customerName : customer.getString("CUST_NAME"))
                    .put("CUST_CELL_NUMBER", customer.getString("CUST_CELL_NUMBER")).put("CUST_TOTAL_ORDERS", String.valueOf(placed)));
            if (handover.deliveryOrPickup.equals("Delivery")) {
                row.put("deliveryAddress", new JSONObject().put("ADDRESS", customer.getString("ADDRESS"))
                        .put("SPECIAL_DELIVERY_INSTRUCTIONS", customer.getString("SPECIAL_DELIVERY_INSTRUCTIONS")));
            }
        }
        return row;
    }

    /** The same day's orders that are not yet complete, for the board. */
    private JSONObject pendingOrders(Call call) throws JSONException {
        data.checkBranch(call.require("OTB_STORES_ID"), call.require("OTB_STORES_BRANCHES_ID"));
        JSONArray list = new JSONArray();
        for (Order order : openOrders(call)) {
            list.put(new JSONObject()
                    .put("ORDER_FROM_TABLE_NUMBER", order.fromTableNumber)
                    .put("KIOSK_ORDER_CUST_NAME", order.customerName)
                    .put("ORDER_REF_ID", order.refId())
                    .put("STORE_LEVEL_ORDER_STATUS", order.status)
                    .put("confirmation_number", order.confirmationNumber));
        }
        return BackendStandIn.success().put("listOfCustOrder", list);
    }

    /** Placed orders of the branch, neither complete nor cancelled, placed from from_date to to_date (yyyy-MM-dd). */
    private List<Order> openOrders(Call call) throws JSONException {
        String from = date(call, "from_date"), to = date(call, "to_date");
        String branchId = data.object("branch").getString("OTB_STORES_BRANCHES_ID");
        List<Order> open = new ArrayList<>();
        for (Order order : orders.byId.values()) {
            String day = order.placedAt.length() < 10 ? "" : order.placedAt.substring(0, 10);
            if (order.placedAndOpen() && order.branchId.equals(branchId) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                open.add(order);
            }
        }
        return open;
    }

    private JSONObject cancellationReasons(Call call) throws JSONException {
        return BackendStandIn.success().put("data", settings().getJSONArray("cancellationReasons"));
    }

    /** Moves the order on to the status, when it may follow the present one; a payment received is recorded. */
    private JSONObject updateStatus(Call call) throws JSONException {
        Order order = orders.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"), call.require("HASH_ID"), call.require("OTB_CUSTOMERS_ID"));
        for (String name : new String[]{"STORE_SHOPPER_ID", "CARD_PAYMENT_STATUS", "PAYMENT_TOKEN"}) {
            call.require(name);
        }
        String status = call.require("STATUS");
        String tip = call.require("TIP_AMOUNT");
        List<String> follows = FOLLOWS.get(status);
        if (follows == null) {
            throw new Refusal("Unknown status " + status);
        }
        if (!follows.contains(order.status) || status.equals(COOKED) && !cooking(order)) {
            throw new Refusal("This order is " + order.status + " and cannot be changed to " + status);
        }
        boolean delivery = handover(order).deliveryOrPickup.equals("Delivery");
        if (status.equals(READY_FOR_PICKUP) && delivery || status.equals(READY_FOR_DELIVERY) && !delivery) {
            throw new Refusal("This order is for " + handover(order).deliveryOrPickup.toLowerCase(Locale.US));
        }
        if (status.equals(COOKED)) {
            for (Line line : order.lines) {
                if (!line.doneShopping.equals("Yes") || !order.kioskId.isEmpty() && !line.delivered.equals("Yes")) {
                    throw new Refusal(line.itemName + " is not " + (line.doneShopping.equals("Yes") ? "delivered" : "done") + " yet");
                }
            }
        }
        if (status.equals(DELIVERED) && order.status.equals(COOKED) && !(order.paymentMethod.equals(PAY_HERE) && order.paymentStatus.equals("Paid"))) {
            throw new Refusal("The card has not been charged for this order");
        }
        if (!tip.equals(Orders.NO_ORDER)) {
            order.tip = StorePaymentEndpoints.amount(tip, "TIP_AMOUNT");
        }
        if ((status.equals(CASH_RECEIVED) || status.equals(CARD_RECEIVED)) && !order.paymentStatus.equals("Paid")) {
            StorePaymentEndpoints.record(order);
        }
        order.status = status;
        return BackendStandIn.success().put("message", "Order status changed to " + status);
    }

    /** Declines a new order, or drops a cooked one whose total is nothing. */
    private JSONObject dismiss(Call call) throws JSONException {
        data.checkBranch(call.require("store_id"), call.require("branch_id"));
        Order order = orders.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"), call.require("HASH_ID"), call.require("OTB_CUSTOMERS_ID"));
        if (!call.require("ORDER_REF_ID").equals(order.refId())
                || !call.require("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID").equals(order.storeOrderId)) {
            throw new Refusal("Unknown order");
        }
        if (!order.status.equals(Orders.RECEIVED) && !(order.status.equals(COOKED) && order.grandTotal() == 0)) {
            throw new Refusal("This order is " + order.status + " and can no longer be dismissed");
        }
        order.status = Orders.CANCELLED_BY_STORE;
        return BackendStandIn.success().put("message", "Order dismissed");
    }

    /** Cancels a placed order not yet cooked, for one of the branch's cancellation reasons. */
    private JSONObject cancel(Call call) throws JSONException {
        data.checkBranch(call.require("store_id"), call.require("branch_id"));
        Order order = orders.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"), call.require("HASH_ID"), call.require("customer_id"));
        JSONObject reason = null;
        JSONArray reasons = settings().getJSONArray("cancellationReasons");
        for (int i = 0; i < reasons.length(); i++) {
            if (reasons.getJSONObject(i).getString("ID").equals(call.param("OTB_REF_STORE_BRANCH_ORDERS_CANCELLATION_REASONS_NON_DEAL_ID"))) {
                reason = reasons.getJSONObject(i);
            }
        }
        if (reason == null || !reason.getString("REASON_DESC").equals(call.param("cancellation_reason_text"))) {
            throw new Refusal("Please select a reason for cancellation");
        }
        if (!order.status.equals(Orders.RECEIVED) && !order.status.equals(ACCEPTED)) {
            throw new Refusal("This order is " + order.status + " and can no longer be cancelled");
        }
        order.status = Orders.CANCELLED_BY_STORE;
        handover(order).cancellationReason = reason.getString("REASON_DESC");
        return BackendStandIn.success().put("message", "Order cancelled");
    }

    /** Checks the code shown at pickup; an order with alcohol needs the customer's age verified first. */
    private JSONObject verifyPickupCode(Call call) throws JSONException {
        data.checkBranch(call.require("OTB_STORES_ID"), call.require("OTB_STORES_BRANCHES_ID"));
        Order order = orders.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"), call.require("HASH_ID"), call.require("OTB_CUSTOMERS_ID"));
        String code = call.require("PICKUP_CODE");
        if (!AWAITING_PICKUP.contains(order.status)) {
            throw new Refusal("This order is not ready for pickup");
        }
        Handover handover = handover(order);
        if (alcoholic(order) && handover.ageVerifiedBy.equals("NA")) {
            throw new Refusal("Please verify the customer's age first");
        }
        if (!code.equals(handover.pickupCode)) {
            throw new Refusal("Invalid pickup code");
        }
        order.status = CODE_VERIFIED;
        return BackendStandIn.success().put("message", "Pickup code verified");
    }

    /** Keeps the photo of the customer's ID for an order with alcohol (multipart). */
    private JSONObject uploadAgeVerification(Call call) throws JSONException {
        if (!call.require("STORE_BRANCH_ID").equals(data.object("branch").getString("OTB_STORES_BRANCHES_ID"))) {
            throw new Refusal("Unknown store branch");
        }
        String storeOrderId = call.require("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID");
        Order order = null;
        for (Order candidate : orders.byId.values()) {
            order = candidate.storeOrderId.equals(storeOrderId) ? candidate : order;
        }
        if (order == null || !order.placedAndOpen()) {
            throw new Refusal("Unknown order");
        }
        if (!call.require("ALCOHOLIC_ITEM_AGE_VERIFIED_BY").equals("Store")) {
            throw new Refusal("Unknown age verifier " + call.param("ALCOHOLIC_ITEM_AGE_VERIFIED_BY"));
        }
        if (!alcoholic(order)) {
            throw new Refusal("This order has no alcoholic item");
        }
        byte[] image = call.files.get("AGE_VERIFIED_IMAGE");
        if (image == null || image.length == 0) {
            throw new Refusal("Missing AGE_VERIFIED_IMAGE");
        }
        Handover handover = handover(order);
        handover.ageImage = data.putImage(image);
        handover.ageVerifiedBy = "Store";
        return BackendStandIn.success().put("message", "Age verified");
    }

    /** The store's rating (1 to 5) of the customer of a completed order. */
    private JSONObject rateCustomer(Call call) throws JSONException {
        if (!call.require("rating_by_id").equals(data.object("store").getString("OTB_STORES_ID"))) {
            throw new Refusal("Unknown store");
        }
        if (!call.require("svc_type_id").equals("2")) {
            throw new Refusal("Unknown service type");
        }
        Order order = orders.byId.get(call.require("order_id"));
        if (order == null || !order.customerId.equals(call.require("customer_id"))) {
            throw new Refusal("Unknown order");
        }
        if (!order.status.equals(Orders.COMPLETE)) {
            throw new Refusal("Only a completed order can be rated");
        }
        double rating = StorePaymentEndpoints.amount(call.require("given_rating"), "given_rating");
        if (rating < 1 || rating > 5) {
            throw new Refusal("Invalid given_rating");
        }
        handover(order).customerRating = rating;
        return BackendStandIn.success().put("message", "Customer rated");
    }

    static boolean alcoholic(Order order) {
        for (Line line : order.lines) {
            if (line.alcoholic.equals("Yes")) {
                return true;
            }
        }
        return false;
    }

    /** The customer of the seed's storeOrders, or null. */
    JSONObject customer(String id) throws JSONException {
        JSONArray customers = settings().getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            if (customers.getJSONObject(i).getString("OTB_CUSTOMERS_ID").equals(id)) {
                return customers.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject settings() throws JSONException {
        return data.object("storeOrders");
    }

    private static String date(Call call, String name) {
        String value = call.require(name);
        if (!value.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Refusal("Invalid " + name);
        }
        return value;
    }
}
