// Part of the backend stand-in: the branch's tables, each with the order open at it (the waiter's
// table list and the review screen's table choice read the same reply).
package com.rennezo.standin;

import com.rennezo.standin.BackendStandIn.Call;
import com.rennezo.standin.BackendStandIn.Refusal;
import com.rennezo.standin.Orders.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TablesEndpoints {

    private final StandInData data;
    private final Orders orders;

    TablesEndpoints(BackendStandIn standIn) {
        data = standIn.data;
        orders = standIn.orders;
        standIn.on("Store_webservices/getAllTableTypesWithNamesByRestaurant", this::tables);
    }

    /** The seed's tables with the id and hash of the order open at each ("-99" and "NA" if none). */
    private JSONObject tables(Call call) throws JSONException {
        if (!call.require("store_id").equals(data.object("store").getString("OTB_STORES_ID"))
                || !call.require("store_branch_id").equals(data.object("branch").getString("OTB_STORES_BRANCHES_ID"))) {
            throw new Refusal("Unknown store branch");
        }
        call.require("IS_AVAILABLE");
        JSONArray tables = data.array("tables");
        JSONArray list = new JSONArray();
        for (int i = 0; i < tables.length(); i++) {
            JSONObject table = tables.getJSONObject(i);
            Order open = null;
            for (Order order : orders.byId.values()) {
                if (order.tableNumbersId.equals(table.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID")) && !order.closed()) {
                    open = order;
                }
            }
            JSONObject row = new JSONObject();
            for (String name : new String[]{"TABLE_TYPE_NAME", "OTB_REF_BOOK_TABLE_TYPES_ID", "OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID",
                    "OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID", "TABLE_NUMBER"}) {
                row.put(name, table.getString(name));
            }
            list.put(row.put("table_order_OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", open == null ? Orders.NO_ORDER : open.id)
                    .put("table_order_HASH_ID", open == null ? Orders.NO_HASH : open.hashId));
        }
        return BackendStandIn.success().put("data", list);
    }
}
