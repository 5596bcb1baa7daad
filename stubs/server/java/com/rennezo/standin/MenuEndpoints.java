// Part of the backend stand-in: the kiosk start screen (branch images, logout), the menu with its
// items, item details and prices, and the order's cart, table link, cancellation and status.
package com.rennezo.standin;

import com.rennezo.standin.BackendStandIn.Call;
import com.rennezo.standin.BackendStandIn.Refusal;
import com.rennezo.standin.Orders.Line;
import com.rennezo.standin.Orders.Option;
import com.rennezo.standin.Orders.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenuEndpoints {

    private static final String ALL = "All";

    private final StandInData data;
    private final Orders orders;

    MenuEndpoints(BackendStandIn standIn) {
        data = standIn.data;
        orders = standIn.orders;
        standIn.on("Store_webservices/getAllKioskStoreBranchImage", this::branchImages);
        standIn.on("Store_webservices/setStoreBranchKioskLogout", this::kioskLogout);
        standIn.on("Common_webservices/getAllMenuForRestaurant", this::allMenu);
        standIn.on("Customer_webservices/getRestaurantAllMenuItemsByMenuCategory", this::menuItems);
        standIn.on("Common_webservices/getRestaurantItemDetails", this::itemDetails);
        standIn.on("Customer_webservices/updateCartForCustomerForRestaurantService", this::updateCart);
        standIn.on("Store_webservices/updateTableTypeNumberWithCurrentOrderDetailsForRestaurantService", this::linkTable);
        standIn.on("Customer_webservices/cancelOrderByStoreByCustomerForRestaurantServiceFromKioskBefPlacingOrder", this::cancelBeforePlacing);
        standIn.on("Common_webservices/getOrderStatusForRestaurantService", this::orderStatus);
    }

    private JSONObject branchImages(Call call) throws JSONException {
        data.checkBranch(call.require("OTB_STORES_ID"), call.require("OTB_STORES_BRANCHES_ID"));
        kiosk(call.require("OTB_STO_BRAN_KIOSK_ID"));
        call.require("status");
        JSONArray images = data.array("branchImages");
        JSONArray list = new JSONArray();
        for (int i = 0; i < images.length(); i++) {
            list.put(new JSONObject().put("IMG_LINK_NAME", data.imageUrl(call.baseUrl, images.getString(i))));
        }
        return BackendStandIn.success().put("data", list);
    }

    private JSONObject kioskLogout(Call call) throws JSONException {
        if (!call.require("branch_id").equals(data.object("branch").getString("OTB_STORES_BRANCHES_ID"))) {
            throw new Refusal("Unknown store branch");
        }
        JSONObject kiosk = kiosk(call.require("OTB_STO_BRAN_KIOSK_ID"));
        if (!call.require("KIOSK_LOGOUT_CODE").equals(kiosk.getString("LOGOUT_PASSCODE"))) {
            throw new Refusal("Invalid logout passcode");
        }
        return BackendStandIn.success();
    }

    /** The branch's menu categories, "All" first. */
    private JSONObject allMenu(Call call) throws JSONException {
        data.checkBranch(call.require("store_id"), call.require("store_branch_id"));
        JSONArray list = new JSONArray().put(new JSONObject().put("ID", "0").put("NAME", ALL).put("IMAGE", "NA"));
        JSONArray categories = menu().getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            list.put(new JSONObject().put("ID", category.getString("ID")).put("NAME", category.getString("NAME"))
                    .put("IMAGE", category.getString("IMAGE")));
        }
        return BackendStandIn.success().put("data", list);
    }

    /**
     * The items of one category, or of all, by category; with a search text, the items of the
     * whole menu whose name or description holds it. Each item tells what the order's cart holds.
     */
    private JSONObject menuItems(Call call) throws JSONException {
        data.checkBranch(call.require("OTB_STORES_ID"), call.require("OTB_STO_BRANCHES_ID"));
        call.require("customer_id");
        String categoryName = call.require("BRANCH_MENU_CAT_NAME");
        String search = call.require("search_str");
        boolean searching = !search.equalsIgnoreCase("NA");
        int count = number(call, "FETCHED_NUM_OF_RECS").intValue();
        int start = Math.max(0, number(call, "REC_START_POSITION").intValue());
        Order order = orders.find(call.require("rest_order_id"), call.require("hash_id"));

        JSONArray categories = menu().getJSONArray("categories");
        List<JSONObject> scope = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            if (searching || categoryName.equalsIgnoreCase(ALL) || categoryName.equalsIgnoreCase(categories.getJSONObject(i).getString("NAME"))) {
                scope.add(categories.getJSONObject(i));
            }
        }
        if (scope.isEmpty()) {
            throw new Refusal("Unknown menu category");
        }
        List<JSONObject> matches = new ArrayList<>();
        JSONArray items = menu().getJSONArray("items");
        for (JSONObject category : scope) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String text = (item.getString("NAME") + " " + item.getString("DESCRIPTION")).toLowerCase(Locale.US);
                if (item.getString("CAT_ID").equals(category.getString("ID")) && (!searching || text.contains(search.toLowerCase(Locale.US)))) {
                    matches.add(item);
                }
            }
        }
        List<JSONObject> page = matches.subList(Math.min(start, matches.size()), Math.min(start + count, matches.size()));
        JSONArray list = new JSONArray();
        for (JSONObject category : scope) {
            JSONArray categoryItems = new JSONArray();
            for (JSONObject item : page) {
                if (item.getString("CAT_ID").equals(category.getString("ID"))) {
                    categoryItems.put(listItem(call, item, order));
                }
            }
            if (categoryItems.length() > 0 || scope.size() == 1 && !searching) {
                list.put(new JSONObject().put("menu_cat_name", category.getString("NAME"))
                        .put("menu_cat_id", category.getString("ID")).put("menu_item_list", categoryItems));
            }
        }
        JSONObject store = data.object("store");
        JSONObject reply = BackendStandIn.success()
                .put("storeDetails", new JSONObject()
                        .put("ADDRESS", data.object("branch").getString("ADDRESS"))
                        .put("STORE_NAME", store.getString("STORE_NAME"))
                        .put("MIN_ORDER_VALUE", menu().getString("MIN_ORDER_VALUE"))
                        .put("STORE_CURRENCY_SYMBOL", store.getString("CURRENCY_SYMBOL")))
                .put("existing_order_not_complete", order != null && order.placedAndOpen() ? "Yes" : "No")
                .put("resp_menu_category_list", list);
        return searching ? reply.put("num_of_items_found_on_search", String.valueOf(matches.size())) : reply;
    }

    private JSONObject listItem(Call call, JSONObject item, Order order) throws JSONException {
        String id = item.getString("ID");
        Line line = order == null ? null : order.firstLine(id);
        int quantity = order == null ? 0 : order.quantityOf(id);
        boolean combined = item.optString("COMBINED").equals("Yes");
        int flavours = size(item, "flavours"), sizes = size(item, "sizes");
        return new JSONObject()
                .put("ID", id)
                .put("NAME", item.getString("NAME"))
                .put("IMAGE_FILE_NAME", image(call, item))
                .put("DESCRIPTION", item.getString("DESCRIPTION"))
                .put("IS_PURE_VEG", item.getString("IS_PURE_VEG"))
                .put("IS_FEATURED", item.getString("IS_FEATURED"))
                .put("HAS_DIFF_SIZES", sizes > 0 ? "Yes" : "No")
                .put("HAS_DIFF_FLAVOURS", flavours > 0 ? "Yes" : "No")
                .put("HAS_ADDONS", size(item, "ADDON_CAT_IDS") > 0 ? "Yes" : "No")
                .put("PRICE", item.getString("PRICE"))
                .put("STATUS", item.getString("STATUS"))
                .put("EXIST_IN_CART", quantity > 0 ? "Yes" : "No")
                .put("EXIST_IN_CART_QTY", String.valueOf(quantity))
                .put("AVAILABLE_NUM_OF_FLAVOURS", String.valueOf(combined ? 0 : flavours))
                .put("AVAILABLE_NUM_OF_SIZES", String.valueOf(combined ? 0 : sizes))
                .put("AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS", String.valueOf(combined ? size(item, "combinations") : 0))
                .put("ITEM_FALV_ID", line == null ? Orders.NO_ORDER : line.flavourId)
                .put("ITEM_SIZE_ID", line == null ? Orders.NO_ORDER : line.sizeId)
                .put("ALCOHOLIC_ITEM", item.getString("ALCOHOLIC_ITEM"))
                .put("USER_SELECTED_CAT_OPT_DETAIL_FROM_APP", line == null ? "NA" : line.optionsText());
    }

    /**
     * The item with its flavour, size and combination prices and add-ons, the price of the chosen
     * flavour and size when the choice names one, the price of the chosen add-ons, and the cart
     * line of that choice if the order has one.
     */
    private JSONObject itemDetails(Call call) throws JSONException {
        data.checkBranch(call.require("store_id"), call.require("branch_id"));
        call.require("customer_id");
        JSONObject item = item(call.require("menu_item_id"));
        if (!item.getString("CAT_ID").equals(call.require("menu_cat_id"))) {
            throw new Refusal("Unknown menu item");
        }
        for (String flag : new String[]{"has_diff_flav", "has_diff_size", "has_diff_addon"}) {
            call.require(flag);
        }
        String flavourId = call.require("flav_id"), sizeId = call.require("size_id");
        JSONObject chosen = priceRow(item, flavourId, sizeId);
        List<Option> options = options(item, call.param("selected_addon_options"));
        Order order = orders.find(call.require("rest_order_id"), call.require("hash_id"));
        Line line = order == null ? null : order.line(item.getString("ID"), flavourId, sizeId);
        JSONObject store = data.object("store");
        String symbol = store.getString("CURRENCY_SYMBOL");

        JSONObject details = new JSONObject()
                .put("menu_item_id", item.getString("ID"))
                .put("menu_item_name", item.getString("NAME"))
                .put("OTB_STORES_ID", store.getString("OTB_STORES_ID"))
                .put("OTB_STO_BRANCHES_ID", data.object("branch").getString("OTB_STORES_BRANCHES_ID"))
                .put("menu_item_img", image(call, item))
                .put("menu_item_desc", item.getString("DESCRIPTION"))
                .put("IS_PURE_VEG", item.getString("IS_PURE_VEG"))
                .put("IS_FEATURED", item.getString("IS_FEATURED"))
                .put("menu_name", category(item.getString("CAT_ID")).getString("NAME"))
                .put("menu_cat_id", item.getString("CAT_ID"))
                .put("PRICE", item.getString("PRICE"))
                .put("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID", item.optString("PRICE_ID"))
                .put("CURRENCY_SYMBOL", symbol)
                .put("CURRENCY_CODE", store.getString("CURRENCY_CODE"))
                .put("DISCLAIMER", item.getString("DISCLAIMER"))
                .put("SPECIAL_INSTRUCTION", line == null || line.specialInstruction.equals("NA") ? "" : line.specialInstruction)
                .put("DONE_SHOPPING", line == null ? "No" : line.doneShopping)
                .put("INCOMPLETE_ORDER_ITEM", "No")
                .put("SELECTED_OPTIONS_TOTAL_AMT", Orders.money(total(options)));
        if (chosen != null) {
            details.put("selected_size_flav_price", chosen.getString("PRICE"))
                    .put("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID", chosen.getString("PRICE_ID"));
        }
        if (line != null) {
            details.put("EXISTING_CART_ITEM_QTY", String.valueOf(line.quantity))
                    .put("EXISTING_CART_ITEM_PRICE", Orders.money(line.total()));
        }
        boolean combined = item.optString("COMBINED").equals("Yes");
        if (combined) {
            JSONArray rows = new JSONArray();
            JSONArray combinations = item.getJSONArray("combinations");
            for (int i = 0; i < combinations.length(); i++) {
                JSONObject combination = combinations.getJSONObject(i);
                String flavour = combination.getString("FLAVOUR_ID"), size = combination.getString("SIZE_ID");
                rows.put(new JSONObject().put("SIZE_ID", size).put("FLAVOUR_ID", flavour)
                        .put("FLAVOUR_NAME", row(item, "flavours", flavour).getString("NAME"))
                        .put("SIZE_NAME", row(item, "sizes", size).getString("NAME"))
                        .put("CURRENCY_SYMBOL", symbol).put("PRICE", combination.getString("PRICE"))
                        .put("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID", combination.getString("PRICE_ID"))
                        .put("FOUND_IN_CART", line != null && line.flavourId.equals(flavour) && line.sizeId.equals(size) ? "Yes" : "No"));
            }
            details.put("item_flavs_sizes_list", rows);
        } else {
            for (String[] list : new String[][]{{"flavours", "item_flavs_list", "FLAVOUR_NAME"}, {"sizes", "item_sizes_list", "SIZE_NAME"}}) {
                JSONArray seedRows = item.optJSONArray(list[0]);
                if (seedRows == null) {
                    continue;
                }
                JSONArray rows = new JSONArray();
                for (int i = 0; i < seedRows.length(); i++) {
                    JSONObject seedRow = seedRows.getJSONObject(i);
                    String chosenId = line == null ? null : list[0].equals("flavours") ? line.flavourId : line.sizeId;
                    rows.put(new JSONObject().put("ID", seedRow.getString("ID")).put(list[2], seedRow.getString("NAME"))
                            .put(list[2] + "_DESC", seedRow.getString("DESC")).put("CURRENCY_SYMBOL", symbol)
                            .put("PRICE", seedRow.getString("PRICE"))
                            .put("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID", seedRow.getString("PRICE_ID"))
                            .put("FOUND_IN_CART", seedRow.getString("ID").equals(chosenId) ? "Yes" : "No"));
                }
                details.put(list[1], rows);
            }
        }
        JSONArray addOnIds = item.optJSONArray("ADDON_CAT_IDS");
        if (addOnIds != null) {
            JSONArray addOns = new JSONArray();
            for (int i = 0; i < addOnIds.length(); i++) {
                JSONObject addOn = addOnCategory(addOnIds.getString(i));
                JSONArray seedOptions = addOn.getJSONArray("options");
                JSONArray rows = new JSONArray();
                for (int j = 0; j < seedOptions.length(); j++) {
                    JSONObject option = seedOptions.getJSONObject(j);
                    boolean selected = false;
                    for (Option choice : options) {
                        selected |= choice.optionId.equals(option.getString("ID"));
                    }
                    rows.put(new JSONObject().put("OPTION_NAME", option.getString("NAME")).put("PRICE", option.getString("PRICE"))
                            .put("OTB_REST_ITEMS_ADDONS_CAT_OPT_ID", option.getString("ID")).put("CURRENCY_SYMBOL", symbol)
                            .put("OPTION_FOUND_IN_CART", selected ? "Yes" : "No"));
                }
                addOns.put(new JSONObject().put("NAME", addOn.getString("NAME"))
                        .put("SELECTION_OPTION_TYPE", addOn.getString("SELECTION_OPTION_TYPE"))
                        .put("OTB_REST_ITEMS_ADDONS_CAT_ID", addOn.getString("ID"))
                        .put("menu_item_addon_options_list", rows));
            }
            details.put("menuitem_addon_list", addOns);
        }
        return BackendStandIn.success().put("data", details);
    }

    /**
     * Puts the item, in the chosen flavour and size, into the order's cart with the quantity and
     * add-ons given, replacing that line if the cart has it. The first line opens the order.
     */
    private JSONObject updateCart(Call call) throws JSONException {
        data.checkBranch(call.require("OTB_STORES_ID"), call.require("OTB_STORES_BRANCHES_ID"));
        String customerId = call.require("OTB_CUSTOMERS_ID");
        JSONObject kiosk = data.find("kiosks", "KIOSK_DUMMY_CUSTOMER_NUMBER", customerId);
        if (kiosk == null) {
            throw new Refusal("Unknown customer");
        }
        for (String name : new String[]{"updateCart_from", "updateCart_by", "updateCart_by_id", "SELECTED_SPICY_LEVEL"}) {
            call.require(name);
        }
        JSONObject item = item(call.require("menu_item_id"));
        String name = item.getString("NAME");
        if (!item.getString("STATUS").equals("Active")) {
            throw new Refusal(name + " is sold out");
        }
        String flavourId = call.require("item_flav_id"), sizeId = call.require("item_size_id");
        if (size(item, "flavours") > 0 && flavourId.equals(Orders.NO_ORDER)) {
            throw new Refusal("Please choose a flavour of " + name);
        }
        if (size(item, "sizes") > 0 && sizeId.equals(Orders.NO_ORDER)) {
            throw new Refusal("Please choose a size of " + name);
        }
        JSONObject chosen = priceRow(item, flavourId, sizeId);
        double price = Double.parseDouble(chosen.getString("PRICE"));
        if (!chosen.getString("PRICE_ID").equals(call.require("menu_item_price_id"))) {
            throw new Refusal("Unknown price of " + name);
        }
        if (Math.abs(number(call, "PRICE") - price) > 0.005) {
            throw new Refusal("The price of " + name + " is " + data.object("store").getString("CURRENCY_SYMBOL") + Orders.money(price));
        }
        int quantity = number(call, "QUANTITY").intValue();
        if (quantity < 1) {
            throw new Refusal("Invalid QUANTITY");
        }
        List<Option> options = options(item, call.param("selected_addon_options"));
        String ageConfirmed = call.param("ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER");
        if (item.getString("ALCOHOLIC_ITEM").equals("Yes") && !ageConfirmed.equals("Yes")) {
            throw new Refusal("Please confirm that you are of legal drinking age to order " + name);
        }
        String orderId = call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID");
        Order order;
        if (orderId.equals(Orders.NO_ORDER)) {
            order = orders.create(kiosk.getString("ID"), kiosk.getString("KIOSK_TYPE"), customerId,
                    call.require("OTB_STORES_ID"), call.require("OTB_STORES_BRANCHES_ID"));
            JSONObject table = data.find("tables", "OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID",
                    kiosk.getString("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS"));
            if (table != null) {
                orders.link(order, table.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID"),
                        table.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID"));
            }
        } else {
            order = orders.get(orderId, call.require("HASH_ID"), customerId);
            if (order.closed()) {
                throw new Refusal("This order is closed");
            }
        }
        Line line = order.line(item.getString("ID"), flavourId, sizeId);
        if (line == null) {
            JSONObject flavour = flavourId.equals(Orders.NO_ORDER) ? null : row(item, "flavours", flavourId);
            JSONObject size = sizeId.equals(Orders.NO_ORDER) ? null : row(item, "sizes", sizeId);
            line = new Line(data.newId(), item.getString("ID"), name, item.getString("ALCOHOLIC_ITEM"),
                    flavourId, flavour == null ? "" : flavour.getString("NAME"), sizeId, size == null ? "" : size.getString("NAME"));
            order.lines.add(line);
        }
        line.priceId = chosen.getString("PRICE_ID");
        line.unitPrice = price;
        line.quantity = quantity;
        line.options = options;
        line.specialInstruction = call.require("item_special_inst");
        line.spicyLevel = call.require("SELECTED_SPICY_LEVEL");
        line.ageConfirmed = ageConfirmed.isEmpty() ? "NA" : ageConfirmed;
        return BackendStandIn.success()
                .put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", order.id)
                .put("HASH_ID", order.hashId);
    }

    /** Puts the order at the table; order "-99" frees the table. */
    private JSONObject linkTable(Call call) throws JSONException {
        data.checkBranch(call.require("STORE_ID"), call.require("BRANCH_ID"));
        String tableId = call.require("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID");
        JSONObject table = data.find("tables", "OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID", tableId);
        String typeId = call.require("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID");
        if (table == null || !table.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID").equals(typeId)) {
            throw new Refusal("Unknown table");
        }
        String orderId = call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID");
        if (orderId.equals(Orders.NO_ORDER)) {
            orders.unlink(tableId);
            return BackendStandIn.success();
        }
        Order order = orders.find(orderId, call.require("HASH_ID"));
        if (order == null || order.closed()) {
            throw new Refusal("Unknown order");
        }
        orders.link(order, tableId, typeId);
        return BackendStandIn.success();
    }

    private JSONObject cancelBeforePlacing(Call call) throws JSONException {
        data.checkBranch(call.require("store_id"), call.require("branch_id"));
        Order order = orders.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"), call.require("HASH_ID"), call.require("customer_id"));
        // An order placed to be paid here by card can still be dropped while it is unpaid.
        boolean awaitingCard = order.status.equals(Orders.RECEIVED) && order.paymentMethod.equals(StoreOrderEndpoints.PAY_HERE)
                && order.paymentStatus.equals("Unpaid");
        if (!order.status.equals(Orders.SHOPPING) && !awaitingCard) {
            throw new Refusal("This order is already " + order.status.toLowerCase(Locale.US) + " and can no longer be cancelled here");
        }
        order.status = Orders.CANCELLED;
        return BackendStandIn.success().put("message", "Your order has been cancelled");
    }

    private JSONObject orderStatus(Call call) throws JSONException {
        Order order = orders.get(call.require("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"), call.require("HASH_ID"), call.require("OTB_CUSTOMERS_ID"));
        return new JSONObject()
                .put("PAYMENT_METHOD", order.paymentMethod)
                .put("STORE_CURRENCY_CODE", data.object("store").getString("CURRENCY_CODE"))
                .put("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", order.storeOrderId)
                .put("STORE_LEVEL_ORDER_STATUS", order.status);
    }

    /**
     * A cart line of an item that offers no flavour or size, priced from the menu, with the
     * quantity and the add-ons given as the app sends them.
     */
    Line line(String itemId, int quantity, String addOns) throws JSONException {
        JSONObject item = item(itemId);
        JSONObject chosen = priceRow(item, Orders.NO_ORDER, Orders.NO_ORDER);
        Line line = new Line(data.newId(), itemId, item.getString("NAME"), item.getString("ALCOHOLIC_ITEM"),
                Orders.NO_ORDER, "", Orders.NO_ORDER, "");
        line.priceId = chosen.getString("PRICE_ID");
        line.unitPrice = Double.parseDouble(chosen.getString("PRICE"));
        line.quantity = quantity;
        line.options = options(item, addOns);
        return line;
    }

    /**
     * The price row of the choice: the combination when a flavour and a size are chosen, else the
     * chosen flavour's or size's own row, else the item itself when it offers no choice; null
     * while the choice names no price yet.
     */
    private JSONObject priceRow(JSONObject item, String flavourId, String sizeId) throws JSONException {
        boolean flavour = !flavourId.equals(Orders.NO_ORDER), size = !sizeId.equals(Orders.NO_ORDER);
        if (flavour && size) {
            JSONArray combinations = item.optJSONArray("combinations");
            for (int i = 0; combinations != null && i < combinations.length(); i++) {
                JSONObject combination = combinations.getJSONObject(i);
                if (combination.getString("FLAVOUR_ID").equals(flavourId) && combination.getString("SIZE_ID").equals(sizeId)) {
                    return combination;
                }
            }
            throw new Refusal("This flavour and size of " + item.getString("NAME") + " are not offered together");
        }
        if (flavour || size) {
            JSONObject row = flavour ? row(item, "flavours", flavourId) : row(item, "sizes", sizeId);
            return row.has("PRICE") ? row : null;
        }
        return size(item, "flavours") + size(item, "sizes") == 0 ? item : null;
    }

    /** The item's flavour or size with that id, refusing the call when it has none. */
    private JSONObject row(JSONObject item, String list, String id) throws JSONException {
        JSONArray rows = item.optJSONArray(list);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("ID").equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        throw new Refusal("Unknown " + (list.equals("flavours") ? "flavour" : "size") + " of " + item.getString("NAME"));
    }

    /**
     * The add-ons named in the text the app sends ("catId:optId|name|price,..." or "NA"), with
     * their prices from the menu: each must be an option of one of the item's add-on categories,
     * and a radio category takes one option at most.
     */
    private List<Option> options(JSONObject item, String text) throws JSONException {
        List<Option> options = new ArrayList<>();
        if (text.isEmpty() || text.equalsIgnoreCase("NA")) {
            return options;
        }
        JSONArray addOnIds = item.optJSONArray("ADDON_CAT_IDS");
        for (String entry : text.split(",")) {
            String[] ids = entry.split("\\|")[0].split(":");
            boolean offered = false;
            for (int i = 0; addOnIds != null && i < addOnIds.length(); i++) {
                offered |= ids.length == 2 && addOnIds.getString(i).equals(ids[0]);
            }
            JSONObject addOn = offered ? addOnCategory(ids[0]) : null;
            JSONObject option = addOn == null ? null : find(addOn.getJSONArray("options"), ids[1]);
            if (option == null) {
                throw new Refusal("Unknown add-on " + entry + " for " + item.getString("NAME"));
            }
            boolean known = false;
            for (Option chosen : options) {
                known |= chosen.optionId.equals(ids[1]);
                if (chosen.categoryId.equals(ids[0]) && !chosen.optionId.equals(ids[1]) && addOn.getString("SELECTION_OPTION_TYPE").equals("Radio")) {
                    throw new Refusal("Please choose one " + addOn.getString("NAME") + " only");
                }
            }
            if (!known) {
                options.add(new Option(ids[0], ids[1], option.getString("NAME"), Double.parseDouble(option.getString("PRICE"))));
            }
        }
        return options;
    }

    private static double total(List<Option> options) {
        double total = 0;
        for (Option option : options) {
            total += option.price;
        }
        return total;
    }

    private JSONObject menu() throws JSONException {
        return data.object("menu");
    }

    private JSONObject item(String id) throws JSONException {
        JSONObject item = find(menu().getJSONArray("items"), id);
        if (item == null) {
            throw new Refusal("Unknown menu item");
        }
        return item;
    }

    private JSONObject category(String id) throws JSONException {
        return find(menu().getJSONArray("categories"), id);
    }

    private JSONObject addOnCategory(String id) throws JSONException {
        return find(menu().getJSONArray("addonCategories"), id);
    }

    private static JSONObject find(JSONArray rows, String id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("ID").equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static int size(JSONObject item, String list) {
        JSONArray rows = item.optJSONArray(list);
        return rows == null ? 0 : rows.length();
    }

    private String image(Call call, JSONObject item) throws JSONException {
        String image = item.getString("IMAGE");
        return image.equals("NA") ? "NA" : data.imageUrl(call.baseUrl, image);
    }

    private static Double number(Call call, String name) {
        try {
            return Double.valueOf(call.require(name));
        } catch (NumberFormatException e) {
            throw new Refusal("Invalid " + name);
        }
    }

    private JSONObject kiosk(String id) throws JSONException {
        JSONObject kiosk = data.find("kiosks", "ID", id);
        if (kiosk == null) {
            throw new Refusal("Unknown kiosk");
        }
        return kiosk;
    }
}
