// Part of the backend stand-in: checkout and My Order. The cart with its totals, quantity,
// instruction and removal; the branch's tables; placing an order by cash or card; the customer's
// status changes, payment-method change and review; and the one-time card payment, a billing
// stand-in that charges nothing.
package com.rennezo.standin;

import com.rennezo.standin.BackendStandIn.Call;
import com.rennezo.standin.BackendStandIn.Refusal;
import com.rennezo.standin.Orders.Line;
import com.rennezo.standin.Orders.Option;
import com.rennezo.standin.Orders.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckoutEndpoints {

    private static final List<String> CASH_METHODS = Arrays.asList("Cash at Counter", "Cash at Table");
    private static final List<String> CARD_METHODS = Arrays.asList("Card (Pay Here)", "Card at Counter",
            "Card at Table (by Waiter)", "Card at Table (self pay)");
    /** The methods My Order can switch between: those of an order served at a table. */
    private static final List<String> TABLE_METHODS = Arrays.asList("Cash at Table", "Card at Table (by Waiter)",
            "Card at Table (self pay)");

    private final StandInData data;
    private final Orders orders;

    CheckoutEndpoints(BackendStandIn standIn) {
        data = standIn.data;
        orders = standIn.orders;
        standIn.on("Customer_webservices/getAllCartItemsForCustomerForRestaurantService", this::cart);
        standIn.on("Customer_webservices/updateCartRestaurantProductInstruction", this::instruction);
        standIn.on("Customer_webservices/removeItemFromCartForCustomerForRestaurantService", this::removeItem);
        standIn.on("Store_webservices/getAllTableTypesWithNamesByRestaurant", this::tables);
        standIn.on("Customer_webservices/placeCashOrderByCustomerForRestaurantService", call -> place(call, CASH_METHODS));
        standIn.on("Customer_webservices/placeCardOrderByCustomerForRestaurantService", call -> place(call, CARD_METHODS));
        standIn.on("Customer_webservices/changePaymentModeByCustomerForRestaurantService", this::changePaymentMethod);
        standIn.on("Customer_webservices/postReviewByCustomerForRestaurant", this::review);
    }

    /** The order with its cart lines, totals and, once placed, its reference, table, time and tip. */
    private JSONObject cart(Call call) throws JSONException {
        call.require("SELECTED_DEL_PICKUP_EATIN_OPTION");
        Order order = orders.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"), call.require("HASH_ID"), call.require("OTB_CUSTOMERS_ID"));
        if (order.cancelled()) {
            throw new Refusal("This order has been cancelled");
        }
        JSONObject store = data.object("store");
        String symbol = store.getString("CURRENCY_SYMBOL");
        JSONArray items = new JSONArray();
        for (Line line : order.lines) {
            List<String> names = new ArrayList<>();
            for (Option option : line.options) {
                names.add(option.name);
            }
            items.put(new JSONObject()
                    .put("ID", line.id)
                    .put("QUANTITY", String.valueOf(line.quantity))
                    .put("ORIGINAL_ORDERED_QTY", String.valueOf(line.quantity))
                    .put("PRICE", Orders.money(line.total()))
                    .put("PRICE_PER_ITEM", Orders.money(line.unitPrice))
                    .put("MENU_ITEM_ID", line.itemId)
                    .put("ITEM_FALV_ID", line.flavourId)
                    .put("ITEM_SIZE_ID", line.sizeId)
                    .put("MENU_ITEM_PRICE_ID", line.priceId)
                    .put("ITEM_NAME", line.itemName)
                    .put("FLAVOUR_NAME", line.flavourName)
                    .put("SIZE_NAME", line.sizeName)
                    .put("PROD_ICON_IMAGE", image(call, line.itemId))
                    .put("SPECIAL_INSTRUCTION", line.specialInstruction)
                    .put("ALCOHOLIC_ITEM", line.alcoholic)
                    .put("CONTAINS_ALCOHOLIC_ITEM", line.alcoholic)
                    .put("ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER", line.ageConfirmed)
                    .put("DONE_SHOPPING", line.doneShopping)
                    .put("SELECTED_OPTIONS_DETAILS", names.isEmpty() ? "NA" : String.join(", ", names))
                    .put("SELECTED_OPTIONS_DETAILS_IDS", line.optionsText())
                    .put("SELECTED_OPTIONS_TOTAL_AMT", Orders.money(line.optionsTotal())));
        }
        JSONArray stores = new JSONArray();
        if (!order.lines.isEmpty()) {
            stores.put(new JSONObject()
                    .put("OTB_STORES_ID", store.getString("OTB_STORES_ID"))
                    .put("OTB_STO_BRANCHES_ID", data.object("branch").getString("OTB_STORES_BRANCHES_ID"))
                    .put("STORE_NAME", store.getString("STORE_NAME"))
                    .put("ADDRESS", data.object("branch").getString("ADDRESS"))
                    .put("MIN_ORDER_VALUE", data.object("menu").getString("MIN_ORDER_VALUE"))
                    .put("STORE_CURRENCY_SYMBOL", symbol)
                    .put("STORE_TOTAL_AMT", Orders.money(order.subtotal()))
                    .put("STORE_TOTAL_NUM_OF_ITEMS", String.valueOf(order.itemCount()))
                    .put("STORE_LEVEL_ORDER_STATUS", order.status)
                    .put("cartItems", items));
        }
        JSONObject details = new JSONObject()
                .put("ORDER_REF_ID", order.refId())
                .put("ORDER_PLACED_DATETIME", order.placedAt)
                .put("STORE_LEVEL_ORDER_STATUS", order.status)
                .put("ORDER_CURRENCY_SYMBOL", symbol)
                .put("ORDER_TOTAL_AMT", Orders.money(order.subtotal()))
                .put("ORDER_TAX", Orders.money(order.tax()))
                .put("ORDER_SVC_FEE", Orders.money(order.serviceFee()))
                .put("ORDER_TIP_AMOUNT", Orders.money(order.tip))
                .put("ORDER_GRAND_TOTAL_AMOUNT", Orders.money(order.grandTotal()))
                .put("all_store_from_cart", stores);
        if (!order.fromTableNumber.equals(Orders.NO_ORDER)) {
            details.put("ORDER_FROM_TABLE_NUMBER", order.fromTableNumber);
        }
        return BackendStandIn.success().put("data", details);
    }

    private JSONObject instruction(Call call) throws JSONException {
        Order order = openOrder(call);
        cartLine(order, call.require("OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS_ID")).specialInstruction = call.require("SPECIAL_INSTRUCTION");
        return BackendStandIn.success().put("message", "Special instructions saved");
    }

    /** Takes the line out of a cart still being filled; the order stays open, with its id and hash. */
    private JSONObject removeItem(Call call) throws JSONException {
        data.checkBranch(call.require("STORE_ID"), call.require("STORE_BRANCH_ID"));
        for (String name : new String[]{"updateCart_from", "updateCart_by", "updateCart_by_id"}) {
            call.require(name);
        }
        Order order = openOrder(call);
        if (!order.status.equals(Orders.SHOPPING)) {
            throw new Refusal("Items of a placed order can no longer be removed");
        }
        order.lines.remove(cartLine(order, call.require("OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS_ID")));
        return BackendStandIn.success().put("message", "The item has been removed")
                .put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", order.id).put("HASH_ID", order.hashId);
    }
    /** The branch's tables, each with the open order at it, or "-99" and "NA" when it has none. */
    private JSONObject tables(Call call) throws JSONException {
        data.checkBranch(call.require("store_id"), call.require("store_branch_id"));
        call.require("IS_AVAILABLE");
        JSONArray tables = data.array("tables"), list = new JSONArray();
        for (int i = 0; i < tables.length(); i++) {
            JSONObject table = tables.getJSONObject(i);
            Order at = null;
            for (Order order : orders.byId.values()) {
                if (order.tableNumbersId.equals(table.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID")) && !order.closed()) {
                    at = order;
                }
            }
            list.put(new JSONObject()
                    .put("TABLE_TYPE_NAME", table.getString("TABLE_TYPE_NAME"))
                    .put("OTB_REF_BOOK_TABLE_TYPES_ID", table.getString("OTB_REF_BOOK_TABLE_TYPES_ID"))
                    .put("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID", table.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID"))
                    .put("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID", table.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID"))
                    .put("TABLE_NUMBER", table.getString("TABLE_NUMBER"))
                    .put("table_order_OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", at == null ? Orders.NO_ORDER : at.id)
                    .put("table_order_HASH_ID", at == null ? Orders.NO_HASH : at.hashId));
        }
        return BackendStandIn.success().put("data", list);
    }

    /**
     * Places the cart as an order paid by one of the methods: it takes the placing details, a
     * confirmation number and time, moves to the table named, and is received by the store.
     */
    private JSONObject place(Call call, List<String> methods) throws JSONException {
        for (String name : new String[]{"IS_DRIVE_THRU_ORDER", "DELIVERY_ADDRESS_ID", "pickup_or_del_dates",
                "pickup_or_del_from_times", "pickup_or_del_to_times", "IS_KIOSK_ORDER"}) {
            call.require(name);
        }
        if (methods == CARD_METHODS) {
            call.require("OTB_CUSTOMERS_CARDS_ID");
            call.require("card_payment_confirmation_token");
        }
        String method = call.require("PAYMENT_METHOD");
        if (!methods.contains(method)) {
            throw new Refusal("Unknown payment method " + method);
        }
        Order order = orders.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"), call.require("HASH_ID"), call.require("OTB_CUSTOMERS_ID"));
        if (!order.status.equals(Orders.SHOPPING)) {
            throw new Refusal("This order has already been placed");
        }
        if (order.lines.isEmpty()) {
            throw new Refusal("Your cart is empty");
        }
        String type = call.require("KIOSK_ORDER_TYPE"), tableNumber = call.require("ORDER_FROM_TABLE_NUMBER");
        JSONObject table = null;
        if (type.equals("Table") || type.equals("Waiter")) {
            table = data.find("tables", "TABLE_NUMBER", tableNumber);
            table = table != null ? table : data.find("tables", "OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID", tableNumber);
            if (table == null) {
                throw new Refusal("Unknown table " + tableNumber);
            }
        } else if (!type.equals("Public")) {
            throw new Refusal("Unknown KIOSK_ORDER_TYPE");
        } else if (TABLE_METHODS.contains(method)) {
            throw new Refusal(method + " needs an order at a table");
        }
        order.kioskOrderType = type;
        order.eatInTakeOut = call.require("KIOSK_EATIN_TAKEOUT");
        order.addUtensils = call.require("ADD_UTENSILS_PLATE");
        order.customerName = call.require("KIOSK_ORDER_CUST_NAME");
        order.instruction = call.require("ORDER_INSTRUCTION");
        order.paymentMethod = method;
        if (table != null) {
            order.fromTableNumber = table.getString("TABLE_NUMBER");
            orders.link(order, table.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID"), table.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID"));
        }
        order.confirmationNumber = "RZ-" + order.id;
        order.placedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        order.status = Orders.RECEIVED;
        JSONObject reply = BackendStandIn.success().put("message", "Your order has been placed")
                .put("confirmation_number", order.confirmationNumber)
                .put("total_num_of_items", String.valueOf(order.itemCount()))
                .put("order_grand_total", Orders.money(order.grandTotal()));
        if (methods == CARD_METHODS) {
            reply.put("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", order.storeOrderId)
                    .put("STORE_CURRENCY_CODE", data.object("store").getString("CURRENCY_CODE"));
        }
        return reply;
    }
    private JSONObject changePaymentMethod(Call call) throws JSONException {
        call.require("STORE_OTB_CUSTOMERS_CARD_ID");
        Order order = referencedOrder(call, "OTB_CUSTOMERS_ID");
        String method = call.require("updated_PAYMENT_METHOD");
        if (!TABLE_METHODS.contains(method) || !TABLE_METHODS.contains(order.paymentMethod)) {
            throw new Refusal("The payment method of this order cannot change to " + method);
        }
        if (!order.placedAndOpen() || order.status.startsWith("Ready for") || order.paymentStatus.equals("Paid")) {
            throw new Refusal("The payment of this order is already under way");
        }
        order.paymentMethod = method;
        return BackendStandIn.success().put("message", "Payment method changed to " + method);
    }
    private JSONObject review(Call call) throws JSONException {
        data.checkBranch(call.require("store_id"), call.require("branch_id"));
        Order order = referencedOrder(call, "customer_id");
        if (order.status.equals(Orders.SHOPPING) || order.cancelled()) {
            throw new Refusal("Only a served order can be reviewed");
        }
        double rating = number(call, "given_rating");
        if (rating < 1 || rating > 5) {
            throw new Refusal("Please give a rating of 1 to 5 stars");
        }
        order.reviewRating = call.require("given_rating");
        order.reviewTitle = call.require("review_title");
        order.reviewDetails = call.require("review_details");
        order.reviewPostedAs = call.require("posted_as_name");
        return BackendStandIn.success().put("message", "Thank you for your review");
    }

    /** The customer's order named by id and reference (these calls send no hash). */
    private Order referencedOrder(Call call, String customerParam) {
        Order order = orders.byId.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"));
        if (order == null || !order.customerId.equals(call.require(customerParam))
                || order.confirmationNumber.isEmpty() || !order.refId().equals(call.require("order_ref_id"))) {
            throw new Refusal("Unknown order");
        }
        return order;
    }

    private Order openOrder(Call call) {
        Order order = orders.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"), call.require("HASH_ID"), call.require("OTB_CUSTOMERS_ID"));
        if (order.closed()) {
            throw new Refusal("This order is closed");
        }
        return order;
    }

    private static Line cartLine(Order order, String id) {
        for (Line line : order.lines) {
            if (line.id.equals(id)) {
                return line;
            }
        }
        throw new Refusal("This item is not in your order");
    }

    private String image(Call call, String itemId) throws JSONException {
        JSONArray items = data.object("menu").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            String image = items.getJSONObject(i).getString("IMAGE");
            if (items.getJSONObject(i).getString("ID").equals(itemId) && !image.equals("NA")) {
                return data.imageUrl(call.baseUrl, image);
            }
        }
        return "";
    }

    private static double number(Call call, String name) {
        try {
            return Double.parseDouble(call.require(name));
        } catch (NumberFormatException e) {
            throw new Refusal("Invalid " + name);
        }
    }
}
