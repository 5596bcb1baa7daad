// Part of the backend stand-in: the kitchen's view of an order being cooked. Its items with what
// was found of each, marking an item done (in full, or short with a reason and the quantity
// found) and marking a kiosk order's cooked item delivered.
package com.rennezo.standin;

import com.rennezo.standin.BackendStandIn.Call;
import com.rennezo.standin.BackendStandIn.Refusal;
import com.rennezo.standin.Orders.Line;
import com.rennezo.standin.Orders.Option;
import com.rennezo.standin.Orders.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KitchenEndpoints {

    /** What the kitchen found of one cart line marked done short. */
    public static class Shortfall {
        public final int found;
        public final String reason, note;

        Shortfall(int found, String reason, String note) {
            this.found = found;
            this.reason = reason;
            this.note = note;
        }
    }

    private final StandInData data;
    private final Orders orders;
    /** The lines marked done short, by OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS_ID. */
    public final Map<String, Shortfall> shortfalls = new HashMap<>();

    KitchenEndpoints(BackendStandIn standIn) {
        data = standIn.data;
        orders = standIn.orders;
        standIn.on("Common_webservices/getRestaurantOrderDetails", this::orderDetails);
        standIn.on("Store_webservices/updateRestaurantOrderForCartItem", this::markDone);
        standIn.on("Store_webservices/markIndividualOrderItemAsDeliveredForRestaurantService", this::markDelivered);
    }

    /** The order's items, and whether all are done and (for kiosk orders) delivered. */
    private JSONObject orderDetails(Call call) throws JSONException {
        data.checkBranch(call.require("OTB_STORES_ID"), call.require("OTB_STORES_BRANCHES_ID"));
        Order order = orders.byId.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"));
        if (order == null || !order.customerId.equals(call.require("OTB_CUSTOMERS_ID"))) {
            throw new Refusal("Unknown order");
        }
        String symbol = data.object("store").getString("CURRENCY_SYMBOL");
        boolean allDone = true, allDelivered = true;
        JSONArray items = new JSONArray();
        for (Line line : order.lines) {
            allDone &= line.doneShopping.equals("Yes");
            allDelivered &= line.delivered.equals("Yes");
            Shortfall shortfall = shortfalls.get(line.id);
            StringBuilder options = new StringBuilder();
            for (Option option : line.options) {
                options.append(options.length() == 0 ? "" : ", ").append(option.name);
            }
            String image = menuItem(line.itemId).getString("IMAGE");
            items.put(new JSONObject()
                    .put("ID", line.id)
                    .put("QUANTITY", String.valueOf(line.quantity))
                    .put("PRICE_PER_ITEM", Orders.money(line.unitPrice))
                    .put("SPECIAL_INSTRUCTION", line.specialInstruction)
                    .put("PARTIALLY_FOUND_QTY", shortfall == null ? "0" : String.valueOf(shortfall.found))
                    .put("SHOPPER_PRODUCT_CHANGE_REASON", shortfall == null ? "NA" : shortfall.reason)
                    .put("SHOPPER_PRODUCT_CHANGE_NOTE", shortfall == null ? "NA" : shortfall.note)
                    .put("ITEM_NAME", line.itemName)
                    .put("FLAVOUR_NAME", line.flavourName)
                    .put("SIZE_NAME", line.sizeName)
                    .put("CURRENCY_SYMBOL", symbol)
                    .put("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", order.storeOrderId)
                    .put("OTP_STORES_BRANCHES_SHOPPERS_ID", Orders.NO_ORDER)
                    .put("DONE_SHOPPING_CART_ITEM", line.doneShopping)
                    .put("LATEST_FULFILLED_QTY", "0")
                    .put("CHANGED_QTY_BY_CUSTOMER", "No")
                    .put("IS_KIOSK_ORDER", order.kioskId.isEmpty() ? "No" : "Yes")
                    .put("IS_DELIVERED", line.delivered)
                    .put("SELECTED_OPTIONS_TOTAL_AMT", Orders.money(line.optionsTotal()))
                    .put("SELECTED_OPTIONS_DETAILS", options.length() == 0 ? "NA" : options.toString())
                    .put("IMAGE_FILE_NAME", image.equals("NA") ? "" : data.imageUrl(call.baseUrl, image)));
        }
        return BackendStandIn.success()
                .put("DONE_SHOPPING_CART_ALL_ITEM", allDone ? "Yes" : "No")
                .put("DELIVERED_CART_ALL_ITEM", allDelivered ? "Yes" : "No")
                .put("cartItems", items);
    }

    /**
     * Marks the item done: in full (reason "NA", PARTIALLY_FOUND_QTY "-99" or the quantity), or short, with a
     * reason and the quantity found. msg "2" when the customer has changed the quantity since.
     */
    private JSONObject markDone(Call call) throws JSONException {
        Order order = orders.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"), call.require("HASH_ID"), call.require("OTB_CUSTOMERS_ID"));
        Line line = line(order, call);
        call.require("STORE_SHOPPER_ID");
        notCookingRefused(order);
        if (line.doneShopping.equals("Yes")) {
            throw new Refusal(line.itemName + " is already done");
        }
        if (!call.require("REQUESTED_QTY").equals(String.valueOf(line.quantity))) {
            return new JSONObject().put("msg", "2").put("message", "The customer has changed the quantity of " + line.itemName + " to " + line.quantity);
        }
        String reason = call.require("SHOPPER_PRODUCT_CHANGE_REASON"), found = call.require("PARTIALLY_FOUND_QTY");
        String note = call.require("SHOPPER_PRODUCT_CHANGE_NOTE");
        if (reason.equals("NA")) {
            if (!found.equals(Orders.NO_ORDER) && !found.equals(String.valueOf(line.quantity))) {
                throw new Refusal("Please give the reason why " + line.itemName + " is short");
            }
        } else {
            int count;
            try {
                count = Integer.parseInt(found);
            } catch (NumberFormatException e) {
                count = -1;
            }
            if (count < 0 || count >= line.quantity) {
                throw new Refusal("Please choose the quantity of " + line.itemName + " found");
            }
            shortfalls.put(line.id, new Shortfall(count, reason, note));
        }
        line.doneShopping = "Yes";
        return BackendStandIn.success().put("message", line.itemName + " is done");
    }

    /** Marks a cooked item of a kiosk order delivered to its table or counter. */
    private JSONObject markDelivered(Call call) throws JSONException {
        Order order = orders.byId.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"));
        if (order == null) {
            throw new Refusal("Unknown order");
        }
        Line line = line(order, call);
        notCookingRefused(order);
        if (order.kioskId.isEmpty()) {
            throw new Refusal("Only a kiosk order's items are delivered one by one");
        }
        if (!line.doneShopping.equals("Yes")) {
            throw new Refusal(line.itemName + " is not done yet");
        }
        line.delivered = "Yes";
        return BackendStandIn.success().put("message", line.itemName + " is delivered");
    }

    private static void notCookingRefused(Order order) {
        if (!StoreOrderEndpoints.cooking(order)) {
            throw new Refusal("This order is " + order.status + " and is not being cooked");
        }
    }

    /** The order's line named by the call, refusing the call when the order has none. */
    private static Line line(Order order, Call call) {
        String id = call.require("OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS_ID");
        if (call.require("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID").equals(order.storeOrderId)) {
            for (Line line : order.lines) {
                if (line.id.equals(id)) {
                    return line;
                }
            }
        }
        throw new Refusal("Unknown order item");
    }

    private JSONObject menuItem(String id) throws JSONException {
        JSONArray items = data.object("menu").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("ID").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        throw new Refusal("Unknown menu item");
    }
}
