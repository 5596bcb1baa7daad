/*
 * Shows the cart items of one restaurant order so staff can record how many of each item were
 * fulfilled, give a reason when fewer were found, mark kiosk items as delivered, and finally post
 * the order as cooking completed. onCreate takes the order from intent extras, wires the views and
 * calls getRestaurantOrderDetails, which posts the order ids, rebuilds `list` from the "cartItems"
 * array and hands it to ShoppingOrderAdapter. Row actions in the adapter call
 * updateRestaurantOrderForCartItem or markIndividualOrderItemAsDeliveredForRestaurantService, and
 * on success both reload the details so rows redraw from the server's state. The adapter's
 * handlers and the request builders share `list`, `selectedPosition` and `str_spinner_data`, and
 * selectedPosition must be set before updateRestaurantOrderForCartItem runs because its body is
 * read from list.get(selectedPosition). The bottom button posts the "Cooking - Completed" status
 * and closes the screen when the server answers "1".
 */
package com.rennezo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.rennezo.R;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomEditText;
import com.rennezo.custom_widgets.CustomTextView;
import com.rennezo.model.ManageOrderBeans;
import com.rennezo.model.ShoppingOrderBeans;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own back, home and done-with-cooking views; onClick tells
 * them apart by reference, so any other view given this listener does nothing.
 */
public class StartCookingOrder extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds this activity as the Context for the progress dialog, the Volley queue, Glide, the
     * dialogs and both adapters; it is set in onCreate before anything uses it.
     */
    private Activity activity;
    ImageView img_back;
    ImageView img_home;

    /**
     * Order identifiers copied from the intent's ManageOrderBeans in onCreate;
     * getRestaurantOrderDetails and updateRestaurantOrderForCartItem send them as form fields.
     */
    String OTB_CUSTOMERS_ID;
    String HASH_ID;
    String OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID;

    /**
     * Prefix for every AppConstants.printLog call here, joined with "url", "response:" or ":" so
     * the URL, reply and params lines can be told apart.
     */
    private String TAG = "StartCookingOrder-->";
    private PrefManager prefManager;
    /**
     * Logged-in store id from PrefManager, sent only by getRestaurantOrderDetails.
     */
    private String OTB_STORES_ID;
    /**
     * Filled from the "OTB_STORES_BRANCHES_ID" extra; without that extra it stays null and
     * getRestaurantOrderDetails puts null into its params map under that key.
     */
    private String OTB_STORES_BRANCHES_ID;

    /**
     * One dialog shared by all four requests; showProgressDialog and dismissProgressDialog guard
     * it, so overlapping requests show it once and the first reply to arrive hides it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Rebuilt on each successful details reply and handed to a new adapter as its adapterList, so
     * the adapter and the activity hold the same list object. Row handlers mutate beans in place
     * and write them back with list.set, and updateRestaurantOrderForCartItem reads the chosen row
     * from here.
     */
    private List<ShoppingOrderBeans> list;
    RecyclerView recyclerView;
    String from;
    /**
     * The order passed in as the "data" extra. Inside the details reply loop and in
     * onBindViewHolder a local ShoppingOrderBeans named beans hides this field, while
     * updateShoppingForOrderStatusForRestaurantService uses this field itself.
     */
    ManageOrderBeans beans;
    /**
     * Both flags start as "" and keep their last value when a reply omits the key; only "Yes",
     * ignoring case, counts toward enabling the done-with-cooking button.
     */
    String DONE_SHOPPING_CART_ALL_ITEM = "";
    String DELIVERED_CART_ALL_ITEM = "";

    CustomButton btn_done_with_cooking_order;

    private String STORE_SHOPPER_ID;
    private String CART_STORE_SHOPPER_ID;
    private String OTB_CUSTOMERS_ORDERS_STORES_ID;
    String OTB_CUSTOMERS_ORDERS_STORES_DETAILS_ID;

    String ORIGINAL_ORDERED_QTY;
    String PARTIALLY_FOUND_QTY;
    /**
     * Reason sent by updateRestaurantOrderForCartItem, set there from str_spinner_data or "NA"
     * just before the request is built.
     */
    String SHOPPER_PRODUCT_CHANGE_REASON;
    String SHOPPER_PRODUCT_CHANGE_NOTE;

    /**
     * Row index of the last Done press. updateRestaurantOrderForCartItem reads it inside
     * getParams, which Volley calls when it builds the request body, so the value held at that
     * moment picks the row.
     */
    int selectedPosition = 0;

    /**
     * Reason text last picked in an incomplete-reason dialog, one field for every row. It is
     * cleared when a row's count is picked, when a row's incomplete box is unticked and after a
     * successful item update; "" means no reason.
     */
    String str_spinner_data="";

    /**
     * Reads the store id and intent extras, then calls findView before getRestaurantOrderDetails
     * because the reply handler enables the button and sets the RecyclerView's adapter. The "data"
     * extra is required: without it beans stays null and reading OTB_CUSTOMERS_ID from it throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_cooking_order);
        activity = this;
        // Created once here and reused by every request on this screen.
        mProgressDialog = AppConstants.getDialog(this);
        prefManager = new PrefManager(activity);
        OTB_STORES_ID = prefManager.getLoggedInStoresId();

        // Each extra is checked with hasExtra, so a missing one leaves its field at its current
        // value instead of overwriting it.
        if (getIntent().hasExtra("OTB_STORES_BRANCHES_ID")) {
            OTB_STORES_BRANCHES_ID = getIntent().getStringExtra("OTB_STORES_BRANCHES_ID");
        }

        if (getIntent().hasExtra("data")) {
            // The extra is cast to ManageOrderBeans, so the caller must have put it as that
            // Serializable type.
            beans = (ManageOrderBeans) getIntent().getSerializableExtra("data");
        }
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }
        // These three ids are read once here; later reloads of the details do not refresh them.
        OTB_CUSTOMERS_ID = beans.OTB_CUSTOMERS_ID;
        HASH_ID = beans.HASH_ID;
        OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = beans.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID;
        findView();
        getRestaurantOrderDetails();
    }

    /**
     * Looks up the header, button and list views and makes this activity their click handler; the
     * list gets a vertical, non-reversed LinearLayoutManager so rows stack top to bottom in list
     * order.
     */
    private void findView() {
        img_back = findViewById(R.id.img_back);
        img_home = findViewById(R.id.img_home);
        btn_done_with_cooking_order = findViewById(R.id.btn_done_with_cooking_order);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        img_back.setOnClickListener(this);
        img_home.setOnClickListener(this);
        btn_done_with_cooking_order.setOnClickListener(this);
    }

    /**
     * Does nothing when the dialog is absent, already hidden, or the activity is finishing, since
     * replies can arrive after the screen has started closing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            if (!activity.isFinishing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Shows the dialog only when it exists, is not already showing and the activity is not
     * finishing, so a second request started while one is pending reuses the visible dialog.
     */
    private void showProgressDialog() {
        if (mProgressDialog != null) {
            if (!mProgressDialog.isShowing()) {
                if (!activity.isFinishing()) {
                    mProgressDialog.show();
                }
            }
        }
    }

    /*get Shopping Order Details*/
    private void getRestaurantOrderDetails() {
        // Loads the order's cart from the server and redraws the screen. It runs from onCreate and
        // again after a successful item update, a successful delivery mark, a refused status
        // update and the error dialog's OK, so each of those refreshes rows, flags and the button
        // state from the server.
        showProgressDialog();
        String url = "https://ws.kiosk-orders.example/Common_webservices/getRestaurantOrderDetails/";
        AppConstants.printLog(TAG + "url", url + "");

        // POST whose body is the form fields returned by getParams; the reply arrives as a String
        // and is parsed here.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {
                        // The dialog is hidden before parsing, so it goes away even when the JSON
                        // is malformed and the catch below swallows the error.
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", str.toString());
                        // All parsing sits in one try, so a bad field stops the rest of this reply
                        // without crashing the app.
                        try {
                            JSONObject response = new JSONObject(str.toString());
                            // Only "msg" equal to "1", ignoring case, updates anything; any other
                            // reply leaves the flags, list and adapter as they were.
                            if (response.has("msg") && response.getString("msg").equalsIgnoreCase("1")) {

                                if (response.has("DONE_SHOPPING_CART_ALL_ITEM")) {
                                    DONE_SHOPPING_CART_ALL_ITEM = response.getString("DONE_SHOPPING_CART_ALL_ITEM");
                                }
                                if (response.has("DELIVERED_CART_ALL_ITEM")) {
                                    DELIVERED_CART_ALL_ITEM = response.getString("DELIVERED_CART_ALL_ITEM");
                                }

                                // Kiosk orders need both DELIVERED_CART_ALL_ITEM and
                                // DONE_SHOPPING_CART_ALL_ITEM to be "Yes" before the button is
                                // enabled; other orders need only DONE_SHOPPING_CART_ALL_ITEM. For
                                // example, a kiosk order with done "Yes" and delivered "No" leaves
                                // the button disabled at half opacity.
                                if (AppConstants.nullCheckWithoutToast(beans.IS_KIOSK_ORDER) && beans.IS_KIOSK_ORDER.equalsIgnoreCase("Yes")) {
                                    if (AppConstants.nullCheckWithoutToast(DELIVERED_CART_ALL_ITEM) && DELIVERED_CART_ALL_ITEM.equalsIgnoreCase("Yes")
                                            && AppConstants.nullCheckWithoutToast(DONE_SHOPPING_CART_ALL_ITEM) && DONE_SHOPPING_CART_ALL_ITEM.equalsIgnoreCase("Yes")) {
                                        btn_done_with_cooking_order.setEnabled(true);
                                        btn_done_with_cooking_order.setAlpha(1);
                                    } else {
                                        btn_done_with_cooking_order.setEnabled(false);
                                        btn_done_with_cooking_order.setAlpha(0.5f);
                                    }
                                } else {
                                    if (AppConstants.nullCheckWithoutToast(DONE_SHOPPING_CART_ALL_ITEM) && DONE_SHOPPING_CART_ALL_ITEM.equalsIgnoreCase("Yes")) {
                                        btn_done_with_cooking_order.setEnabled(true);
                                        btn_done_with_cooking_order.setAlpha(1);
                                    } else {
                                        btn_done_with_cooking_order.setEnabled(false);
                                        btn_done_with_cooking_order.setAlpha(0.5f);
                                    }
                                }
                                // A fresh list is built for each reply; the adapter on screen
                                // keeps the old list until a new adapter is set below.
                                list = new ArrayList<>();
                                if (response.has("cartItems")) {
                                    JSONArray jsonArray = response.getJSONArray("cartItems");
                                    if (jsonArray != null) {
                                        if (jsonArray.length() > 0) {
                                            // This local name hides the ManageOrderBeans field
                                            // beans for the rest of the loop.
                                            ShoppingOrderBeans beans;
                                            // Items are parsed in array order, so list positions
                                            // match the server's order and the adapter positions
                                            // used by the row handlers.
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                beans = new ShoppingOrderBeans();
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                // Each field from ID through PIECES is copied only
                                                // when its key exists and nullCheckWithoutToast
                                                // accepts its text; otherwise the bean keeps its
                                                // default for that field.
                                                if (jsonObject.has("ID")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("ID"))) {
                                                        beans.ID = jsonObject.getString("ID");
                                                    }
                                                }
                                                if (jsonObject.has("OTB_STO_BRAN_COMP_BRAND_PROD_PRICES_ID")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("OTB_STO_BRAN_COMP_BRAND_PROD_PRICES_ID"))) {
                                                        beans.OTB_STO_BRAN_COMP_BRAND_PROD_PRICES_ID = jsonObject.getString("OTB_STO_BRAN_COMP_BRAND_PROD_PRICES_ID");
                                                    }
                                                }
                                                if (jsonObject.has("OTB_STO_BRAN_COMP_BRAND_PROD_FLAVOURS_ID")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("OTB_STO_BRAN_COMP_BRAND_PROD_FLAVOURS_ID"))) {
                                                        beans.OTB_STO_BRAN_COMP_BRAND_PROD_FLAVOURS_ID = jsonObject.getString("OTB_STO_BRAN_COMP_BRAND_PROD_FLAVOURS_ID");
                                                    }
                                                }
                                                if (jsonObject.has("OTB_STO_BRAN_COMP_BRAND_PROD_SIZES_ID")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("OTB_STO_BRAN_COMP_BRAND_PROD_SIZES_ID"))) {
                                                        beans.OTB_STO_BRAN_COMP_BRAND_PROD_SIZES_ID = jsonObject.getString("OTB_STO_BRAN_COMP_BRAND_PROD_SIZES_ID");
                                                    }
                                                }
                                                if (jsonObject.has("QUANTITY")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("QUANTITY"))) {
                                                        beans.QUANTITY = jsonObject.getString("QUANTITY");
                                                    }
                                                }
                                                if (jsonObject.has("PRICE")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("PRICE"))) {
                                                        beans.PRICE = jsonObject.getString("PRICE");
                                                    }
                                                }
                                                if (jsonObject.has("PRICE_PER_ITEM")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("PRICE_PER_ITEM"))) {
                                                        beans.PRICE_PER_ITEM = jsonObject.getString("PRICE_PER_ITEM");
                                                    }
                                                }
                                                if (jsonObject.has("OTB_STORES_BRANCHES_PRODUCTS_ID")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("OTB_STORES_BRANCHES_PRODUCTS_ID"))) {
                                                        beans.OTB_STORES_BRANCHES_PRODUCTS_ID = jsonObject.getString("OTB_STORES_BRANCHES_PRODUCTS_ID");
                                                    }
                                                }
                                                if (jsonObject.has("SPECIAL_INSTRUCTION")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("SPECIAL_INSTRUCTION"))) {
                                                        beans.SPECIAL_INSTRUCTION = jsonObject.getString("SPECIAL_INSTRUCTION");
                                                    }

                                                }
                                                if (jsonObject.has("REPLACEMENT_PRODUCT")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("REPLACEMENT_PRODUCT"))) {
                                                        beans.REPLACEMENT_PRODUCT = jsonObject.getString("REPLACEMENT_PRODUCT");
                                                    }
                                                }
                                                if (jsonObject.has("PARTIALLY_FOUND_QTY")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("PARTIALLY_FOUND_QTY"))) {
                                                        beans.PARTIALLY_FOUND_QTY = jsonObject.getString("PARTIALLY_FOUND_QTY");
                                                    }
                                                }
                                                if (jsonObject.has("ORIGINAL_ORDERED_QTY")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("ORIGINAL_ORDERED_QTY"))) {
                                                        beans.ORIGINAL_ORDERED_QTY = jsonObject.getString("ORIGINAL_ORDERED_QTY");
                                                    }
                                                }
                                                if (jsonObject.has("WAITING_FOR_CUST_CONF_ON_REP_ITEM")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("WAITING_FOR_CUST_CONF_ON_REP_ITEM"))) {
                                                        beans.WAITING_FOR_CUST_CONF_ON_REP_ITEM = jsonObject.getString("WAITING_FOR_CUST_CONF_ON_REP_ITEM");
                                                    }
                                                }
                                                if (jsonObject.has("SHOPPER_PRODUCT_CHANGE_REASON")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("SHOPPER_PRODUCT_CHANGE_REASON"))) {
                                                        beans.SHOPPER_PRODUCT_CHANGE_REASON = jsonObject.getString("SHOPPER_PRODUCT_CHANGE_REASON");
                                                    }
                                                }
                                                if (jsonObject.has("PROD_ICON_IMAGE")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("PROD_ICON_IMAGE"))) {
                                                        beans.PROD_ICON_IMAGE = jsonObject.getString("PROD_ICON_IMAGE");
                                                    }
                                                }
                                                if (jsonObject.has("ITEM_NAME")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("ITEM_NAME"))) {
                                                        beans.ITEM_NAME = jsonObject.getString("ITEM_NAME");
                                                    }
                                                }
                                                if (jsonObject.has("FLAVOUR_NAME")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("FLAVOUR_NAME"))) {
                                                        beans.FLAVOUR_NAME = jsonObject.getString("FLAVOUR_NAME");
                                                    }
                                                }
                                                if (jsonObject.has("SIZE_NAME")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("SIZE_NAME"))) {
                                                        beans.SIZE_NAME = jsonObject.getString("SIZE_NAME");
                                                    }
                                                }
                                                if (jsonObject.has("CURRENCY_SYMBOL")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("CURRENCY_SYMBOL"))) {
                                                        beans.CURRENCY_SYMBOL = jsonObject.getString("CURRENCY_SYMBOL");
                                                    }
                                                }
                                                if (jsonObject.has("SOLD_BY")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("SOLD_BY"))) {
                                                        beans.SOLD_BY = jsonObject.getString("SOLD_BY");
                                                    }
                                                }
                                                if (jsonObject.has("MEASUREMENT_UNIT")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("MEASUREMENT_UNIT"))) {
                                                        beans.MEASUREMENT_UNIT = jsonObject.getString("MEASUREMENT_UNIT");
                                                    }
                                                }
                                                if (jsonObject.has("WEIGHT")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("WEIGHT"))) {
                                                        beans.WEIGHT = jsonObject.getString("WEIGHT");
                                                    }
                                                }
                                                if (jsonObject.has("PIECES")) {
                                                    if (AppConstants.nullCheckWithoutToast(jsonObject.getString("PIECES"))) {
                                                        beans.PIECES = jsonObject.getString("PIECES");
                                                    }
                                                }
                                                // From here on fields are copied whenever the key
                                                // exists, with no text check, so a JSON null arrives
                                                // as the string "null" from org.json's getString.
                                                if (jsonObject.has("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID")) {
                                                    beans.OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID = jsonObject.getString("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID");
                                                }

                                                if (jsonObject.has("OTP_STORES_BRANCHES_SHOPPERS_ID")) {
                                                    beans.OTP_STORES_BRANCHES_SHOPPERS_ID = jsonObject.getString("OTP_STORES_BRANCHES_SHOPPERS_ID");
                                                }

                                                if (jsonObject.has("DONE_SHOPPING_CART_ITEM")) {
                                                    beans.DONE_SHOPPING_CART_ITEM = jsonObject.getString("DONE_SHOPPING_CART_ITEM");
                                                }

                                                if (jsonObject.has("SHOPPER_PRODUCT_CHANGE_NOTE")) {
                                                    beans.SHOPPER_PRODUCT_CHANGE_NOTE = jsonObject.getString("SHOPPER_PRODUCT_CHANGE_NOTE");
                                                }

                                                // Second read of SHOPPER_PRODUCT_CHANGE_REASON; it
                                                // runs after the checked read above and replaces
                                                // that value whenever the key exists.
                                                if (jsonObject.has("SHOPPER_PRODUCT_CHANGE_REASON")) {
                                                    beans.SHOPPER_PRODUCT_CHANGE_REASON = jsonObject.getString("SHOPPER_PRODUCT_CHANGE_REASON");
                                                }

                                                if (jsonObject.has("LATEST_FULFILLED_QTY")) {
                                                    beans.LATEST_FULFILLED_QTY = jsonObject.getString("LATEST_FULFILLED_QTY");
                                                }

                                                if (jsonObject.has("CHANGED_QTY_BY_CUSTOMER")) {
                                                    beans.CHANGED_QTY_BY_CUSTOMER = jsonObject.getString("CHANGED_QTY_BY_CUSTOMER");
                                                }

                                                // Each item carries its own kiosk and delivery
                                                // flags; the row's delivery views test the item's
                                                // IS_KIOSK_ORDER, while the button state above tests
                                                // the order's.
                                                if (jsonObject.has("IS_KIOSK_ORDER")) {
                                                    beans.IS_KIOSK_ORDER = jsonObject.getString("IS_KIOSK_ORDER");
                                                }

                                                if (jsonObject.has("KIOSK_EATIN_TAKEOUT")) {
                                                    beans.KIOSK_EATIN_TAKEOUT = jsonObject.getString("KIOSK_EATIN_TAKEOUT");
                                                }

                                                if (jsonObject.has("KIOSK_ORDER_TYPE")) {
                                                    beans.KIOSK_ORDER_TYPE = jsonObject.getString("KIOSK_ORDER_TYPE");
                                                }

                                                if (jsonObject.has("IS_DELIVERED")) {
                                                    beans.IS_DELIVERED = jsonObject.getString("IS_DELIVERED");
                                                }

                                                if (jsonObject.has("SELECTED_OPTIONS_TOTAL_AMT")) {
                                                    beans.SELECTED_OPTIONS_TOTAL_AMT = jsonObject.getString("SELECTED_OPTIONS_TOTAL_AMT");
                                                }
                                                if (jsonObject.has("SELECTED_OPTIONS_DETAILS")) {
                                                    beans.SELECTED_OPTIONS_DETAILS = jsonObject.getString("SELECTED_OPTIONS_DETAILS");
                                                }
                                                if (jsonObject.has("IMAGE_FILE_NAME")) {
                                                    beans.IMAGE_FILE_NAME = jsonObject.getString("IMAGE_FILE_NAME");
                                                }
                                                // Overwritten on each pass, so after the loop it
                                                // holds the shopper id of the last cart item.
                                                CART_STORE_SHOPPER_ID = beans.OTP_STORES_BRANCHES_SHOPPERS_ID;
                                                list.add(beans);
                                            }
                                        }
                                    }
                                    // The adapter is replaced only when at least one item was
                                    // parsed; an empty "cartItems" array leaves the previous
                                    // adapter and rows on screen.
                                    if (list != null && list.size() > 0) {
                                        // Each reload builds new beans from the reply, so counts
                                        // and reasons picked on the old beans but not yet sent are
                                        // not carried over.
                                        ShoppingOrderAdapter shoppingOrderAdapter = new ShoppingOrderAdapter(activity, list);
                                        recyclerView.setAdapter(shoppingOrderAdapter);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors are only printed; the screen keeps its previous state.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors hide the dialog and are printed; no message is shown and
                        // nothing is retried beyond Volley's retry policy.
                        dismissProgressDialog();
                        error.getCause();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(AppConstants.getConstantValues(activity));

                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("OTB_STORES_ID", OTB_STORES_ID);
                params.put("OTB_STORES_BRANCHES_ID", OTB_STORES_BRANCHES_ID);

                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };

        // 20000 ms socket timeout per attempt, with Volley's default retry count and backoff
        // multiplier; every request here uses the same policy.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the shared AppSingleton queue under the tag "json_obj_req", the tag every
        // request here uses.
        AppSingleton.getInstance(activity).addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Posts the status "Cooking - Completed" for the whole order. On "msg" "1" the screen closes;
     * on any other "msg" the server's message is shown and the details are reloaded so the button
     * state matches the server. A reply without "msg", a parse failure or a network error only
     * hides the dialog.
     */
    private void updateShoppingForOrderStatusForRestaurantService() {
        showProgressDialog();
        String url = "https://ws.kiosk-orders.example/Store_webservices/updateShoppingForOrderStatusForRestaurantService/";
        AppConstants.printLog(TAG + "url", url + "");

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", str.toString());
                        try {
                            JSONObject response = new JSONObject(str.toString());
                            if (response.has("msg")) {
                                if (response.getString("msg").equalsIgnoreCase("1")) {
                                    // Success closes the screen without reloading the details.
                                    finish();
                                } else {
                                    AppConstants.displayErrorDialog(activity, response.getString("message"));
                                    getRestaurantOrderDetails();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        error.getCause();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(AppConstants.getConstantValues(activity));
                // Fields come from the ManageOrderBeans field, not from any cart row, and
                // TIP_AMOUNT is put again below with the same "-99", so the second put leaves the
                // map unchanged.
                params.put("STATUS", "Cooking - Completed");
                params.put("TIP_AMOUNT", "-99");
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", beans.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", beans.HASH_ID);
                params.put("OTB_CUSTOMERS_ID", beans.OTB_CUSTOMERS_ID);
                // STORE_SHOPPER_ID becomes "-99" when the order's shopper id fails
                // nullCheckWithoutToast.
                if (AppConstants.nullCheckWithoutToast(beans.OTP_STORES_BRANCHES_SHOPPERS_ID)) {
                    params.put("STORE_SHOPPER_ID", beans.OTP_STORES_BRANCHES_SHOPPERS_ID);
                } else {
                    params.put("STORE_SHOPPER_ID", "-99");
                }

                params.put("TIP_AMOUNT", "-99");
                params.put("CARD_PAYMENT_STATUS", "NA");
                params.put("PAYMENT_TOKEN", "NA");

                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(activity).addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Back and home both run onBackPressed and close this screen the same way; the done button
     * posts the completed status.
     */
    @Override
    public void onClick(View v) {
        if (v == img_back) {
            onBackPressed();
        } else if (v == img_home) {
            onBackPressed();
        } else if (v == btn_done_with_cooking_order) {
            updateShoppingForOrderStatusForRestaurantService();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Binds one cart item per row and keeps the row's controls in step with its bean: the count
     * spinner, the incomplete box with its reason dialog, the Done button and the delivery link.
     * Handlers edit the row's bean in place and call the outer activity's request methods, which
     * read the same list.
     */
    public class ShoppingOrderAdapter extends RecyclerView.Adapter<ShoppingOrderAdapter.MyViewHolder> {

        Activity activity;
        List<ShoppingOrderBeans> adapterList;

        /**
         * Stores the list by reference; when built from getRestaurantOrderDetails it is the
         * activity's `list`, so list.set in the row handlers writes into this adapter's data too.
         */
        public ShoppingOrderAdapter(Activity activity, List<ShoppingOrderBeans> adapterList) {
            this.activity = activity;
            this.adapterList = adapterList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_order_list,
                    parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            if (adapterList != null && adapterList.size() > 0) {
                // An empty list binds nothing; getItemCount is 0 in that case anyway.
                ShoppingOrderBeans beans = adapterList.get(position);
                if (beans != null) {

                    String name = "";
                    // Row title is the item name with the price appended. For example ITEM_NAME
                    // "Burger", CURRENCY_SYMBOL "$" and PRICE_PER_ITEM "5.00" give "Burger $
                    // 5.00"; with no accepted price the title is the name alone.
                    if (beans.ITEM_NAME != null && beans.ITEM_NAME.length() > 0) {
                        name = beans.ITEM_NAME;
                    }

                    if (AppConstants.nullCheckWithoutToast(beans.PRICE_PER_ITEM)) {
                        name = name + " " + beans.CURRENCY_SYMBOL + " " + beans.PRICE_PER_ITEM;
                    }

                    holder.txt_name.setText(name);

                    // Shows "flavour size" when both pass nullCheckWithoutToast, either one alone,
                    // or an empty string so a reused holder drops the last row's text.
                    if (AppConstants.nullCheckWithoutToast(beans.FLAVOUR_NAME) && AppConstants.nullCheckWithoutToast(beans.SIZE_NAME)) {
                        String flv_size = beans.FLAVOUR_NAME + " " + beans.SIZE_NAME;
                        holder.txt_flv_size.setText(flv_size);
                    } else if (AppConstants.nullCheckWithoutToast(beans.FLAVOUR_NAME)) {
                        holder.txt_flv_size.setText(beans.FLAVOUR_NAME);
                    } else if (AppConstants.nullCheckWithoutToast(beans.SIZE_NAME)) {
                        holder.txt_flv_size.setText(beans.SIZE_NAME);
                    } else {
                        holder.txt_flv_size.setText("");
                    }

                    // The price view is hidden on every row; the price only appears in the title
                    // above.
                    holder.txt_price.setVisibility(View.GONE);

                    // "NA" in any case counts as no instruction, hiding both the text and its
                    // label.
                    if (beans.SPECIAL_INSTRUCTION != null && beans.SPECIAL_INSTRUCTION.length() > 0 && !beans.SPECIAL_INSTRUCTION.equalsIgnoreCase("NA")) {
                        holder.txt_special_instructions.setText(beans.SPECIAL_INSTRUCTION);
                        holder.txt_special_instructions.setVisibility(View.VISIBLE);
                        holder.label_special_instructions.setVisibility(View.VISIBLE);
                    } else {
                        holder.txt_special_instructions.setVisibility(View.GONE);
                        holder.label_special_instructions.setVisibility(View.GONE);
                    }

                    /*selected option details*/
                    if (AppConstants.nullCheckWithoutToast(beans.SELECTED_OPTIONS_DETAILS) && !beans.SELECTED_OPTIONS_DETAILS.equalsIgnoreCase("NA")) {
                        // Option details equal to "NA" hide the block; otherwise the amount line
                        // is CURRENCY_SYMBOL, a space and SELECTED_OPTIONS_TOTAL_AMT.
                        holder.ll_selected_options.setVisibility(View.VISIBLE);
                        holder.txt_selected_option_details.setText(beans.SELECTED_OPTIONS_DETAILS);
                        holder.txt_selected_option_amount.setText(beans.CURRENCY_SYMBOL + " " + beans.SELECTED_OPTIONS_TOTAL_AMT);
                    } else {
                        holder.ll_selected_options.setVisibility(View.GONE);
                    }

                    // The note view shows the change note followed by the reason in parentheses,
                    // but only when the reason is present and not "NA"; a note without a reason is
                    // set as text yet stays hidden. For example, note "NA" and reason "- Not
                    // Available(Out of Stock)" show "NA(- Not Available(Out of Stock))".
                    String note = "";
                    if (beans.SHOPPER_PRODUCT_CHANGE_NOTE != null && beans.SHOPPER_PRODUCT_CHANGE_NOTE.length() > 0) {
                        note = beans.SHOPPER_PRODUCT_CHANGE_NOTE;
                    }
                    if (beans.SHOPPER_PRODUCT_CHANGE_REASON != null && beans.SHOPPER_PRODUCT_CHANGE_REASON.length() > 0
                            && !beans.SHOPPER_PRODUCT_CHANGE_REASON.equalsIgnoreCase("NA")
                    ) {
                        note = note + "(" + beans.SHOPPER_PRODUCT_CHANGE_REASON + ")";
                        holder.txt_shopping_note.setVisibility(View.VISIBLE);
                    } else {
                        holder.txt_shopping_note.setVisibility(View.GONE);
                    }
                    // Text is set even when the view is hidden, so a reused holder carries no
                    // stale note.
                    holder.txt_shopping_note.setText("" + note);

                    // Both quantity labels use R.string.qty; SOLD_BY, MEASUREMENT_UNIT, WEIGHT and
                    // PIECES are not read here.
                    holder.label_requested_measurement_unit.setText(getString(R.string.qty));
                    holder.label_fulfilled_measurement_unit.setText(getString(R.string.qty));

                    if (beans.QUANTITY != null && beans.QUANTITY.length() > 0) {
                        holder.txt_requested.setText(beans.QUANTITY);
                    }

                    // Built fresh on each bind and captured by the spinner listener below, which
                    // maps a picked position back to its count text.
                    List<String> fullFilledQuantityList = new ArrayList<>();

                    if (beans.QUANTITY != null && beans.QUANTITY.length() > 0) {
                        // Offers every count from 0 up to what is still owed, inclusive. For
                        // example, QUANTITY "5" and LATEST_FULFILLED_QTY "2" give remainingQty 3 and
                        // the choices "0", "1", "2", "3". QUANTITY must be an integer string or
                        // parseInt throws. If the remainder is negative the list stays empty and
                        // no adapter is set.
                        int i, remainingQty = Integer.parseInt(beans.QUANTITY);
                        // LATEST_FULFILLED_QTY is optional here; when absent the full QUANTITY is
                        // offered.
                        if (AppConstants.nullCheckWithoutToast(beans.LATEST_FULFILLED_QTY)) {
                            remainingQty = remainingQty - Integer.parseInt(beans.LATEST_FULFILLED_QTY);
                        }

                        for (i = 0; i <= remainingQty; i++) {
                            fullFilledQuantityList.add("" + i);
                        }
                        if (fullFilledQuantityList.size() > 0) {
                            FullFilledSpinnerAdapter fullFilledSpinnerAdapter = new FullFilledSpinnerAdapter(activity, fullFilledQuantityList);
                            // The adapter is set only when at least one count exists, so a
                            // negative remainder leaves the spinner with whatever adapter it had.
                            holder.spinner_fulfill.setAdapter(fullFilledSpinnerAdapter);
                        }
                    }

                    // PARTIALLY_FOUND_QTY "0" means the shown fulfilled count is the full
                    // QUANTITY; any other value is shown as it is. The field must be non-null for
                    // every row, since equalsIgnoreCase is called on it.
                    if (beans.PARTIALLY_FOUND_QTY.equalsIgnoreCase("0")) {
                        holder.txt_fulfilled.setText(beans.QUANTITY);
                    } else {
                        holder.txt_fulfilled.setText(beans.PARTIALLY_FOUND_QTY);
                    }

                    // The already-fulfilled line appears only when LATEST_FULFILLED_QTY is above 0
                    // and below QUANTITY and CHANGED_QTY_BY_CUSTOMER is "Yes". For example
                    // QUANTITY "5", LATEST_FULFILLED_QTY "2" and "Yes" show "2", while LATEST "5"
                    // or "No" hide it. The numeric checks run only after the first check passes,
                    // because && stops early.
                    if (AppConstants.nullCheckWithoutToast(beans.LATEST_FULFILLED_QTY)
                            && (Double.parseDouble(beans.LATEST_FULFILLED_QTY) > 0)
                            && (Double.parseDouble(beans.LATEST_FULFILLED_QTY) < Double.parseDouble(beans.QUANTITY))
                            && (AppConstants.nullCheckWithoutToast(beans.CHANGED_QTY_BY_CUSTOMER)
                            && beans.CHANGED_QTY_BY_CUSTOMER.equalsIgnoreCase("Yes"))
                    ) {
                        holder.ll_already_fulfilled.setVisibility(View.VISIBLE);
                        holder.txt_already_fulfilled.setText(beans.LATEST_FULFILLED_QTY);
                    } else {
                        holder.ll_already_fulfilled.setVisibility(View.GONE);
                    }

                    // Reacts only while the row's DONE_SHOPPING_CART_ITEM is "No"; selections on
                    // finished rows change nothing.
                    holder.spinner_fulfill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                            if (beans.DONE_SHOPPING_CART_ITEM != null && beans.DONE_SHOPPING_CART_ITEM.length() > 0
                                    && beans.DONE_SHOPPING_CART_ITEM.equalsIgnoreCase("No")) {

                                if (fullFilledQuantityList != null && fullFilledQuantityList.size() > 0) {
                                    String name = fullFilledQuantityList.get(pos);
                                    holder.txt_fulfilled.setText(name);
                                    // A picked count is kept as PARTIALLY_FOUND_QTY while the
                                    // incomplete box is ticked. Otherwise "-99" is stored as the
                                    // marker for no partial count, until the incomplete dialog's
                                    // Save keeps the count shown.
                                    if (holder.checkbox_incomplete.isChecked()) {
                                        beans.PARTIALLY_FOUND_QTY = name;
                                        // getAdapterPosition gives the row's position at the time
                                        // of the pick, which is the index written in the shared
                                        // list.
                                        list.set(holder.getAdapterPosition(), beans);
                                    } else {
                                        beans.PARTIALLY_FOUND_QTY = "-99";
                                        list.set(holder.getAdapterPosition(), beans);
                                    }
                                    // Picking a count clears the reason and unticks the box, so a
                                    // new count always needs a new reason; unticking a ticked box
                                    // also runs the checkbox listener's clearing branch.
                                    str_spinner_data = "";
                                    holder.txt_value.setText("");
                                    holder.checkbox_incomplete.setChecked(false);
                                    // Same rule as on bind: the incomplete box shows while
                                    // QUANTITY exceeds LATEST_FULFILLED_QTY plus
                                    // PARTIALLY_FOUND_QTY. With QUANTITY 5, LATEST 2 and the "-99"
                                    // marker, 5 > -97 keeps it visible. Both fields must parse as
                                    // integers here, unlike the guarded read in the count list
                                    // above.
                                    if (Integer.parseInt(beans.QUANTITY) > (Integer.parseInt(beans.LATEST_FULFILLED_QTY) + Integer.parseInt(beans.PARTIALLY_FOUND_QTY))) {
                                        holder.ll_checkbox_incomplete.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.checkbox_incomplete.setChecked(false);
                                        holder.ll_checkbox_incomplete.setVisibility(View.GONE);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });

                    // Tapping the count text opens the spinner's dropdown; finished rows disable
                    // txt_fulfilled below, and a disabled view does not deliver this click.
                    holder.txt_fulfilled.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.spinner_fulfill.performClick();
                        }
                    });


                    holder.btn_done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recorded first because the request body built later takes its row
                            // from list.get(selectedPosition).
                            selectedPosition = holder.getAdapterPosition();
                            int selected = Integer.parseInt(beans.QUANTITY);
                            if (AppConstants.nullCheckWithoutToast(beans.LATEST_FULFILLED_QTY)) {
                                selected = selected - Integer.parseInt(beans.LATEST_FULFILLED_QTY);
                            }
                            // Done compares the shown count with what is still owed, QUANTITY
                            // minus LATEST_FULFILLED_QTY when present. With QUANTITY 5 and LATEST
                            // 2 a shown "3" sends at once with reason and note set to "NA"; a
                            // shown "1" needs a saved reason in txt_value, else an error dialog
                            // asks for one.
                            if (String.valueOf(selected).equalsIgnoreCase(holder.txt_fulfilled.getText().toString())) {
                                beans.SHOPPER_PRODUCT_CHANGE_REASON = "NA";
                                beans.SHOPPER_PRODUCT_CHANGE_NOTE = "NA";
                                // Reason and note become "NA" for a full count, but the request
                                // still takes its reason from str_spinner_data.
                                list.set(holder.getAdapterPosition(), beans);
                                updateRestaurantOrderForCartItem();
                            } else {
                                // A non-blank txt_value means the incomplete dialog was saved for
                                // this row since its count was last picked.
                                if (holder.txt_value.getText().toString().trim() != null && holder.txt_value.getText().toString().trim().length() > 0) {
                                    list.set(holder.getAdapterPosition(), beans);
                                    // str_spinner_data is one field shared by all rows, which
                                    // another row's count or box can clear, so this row's saved
                                    // reason is taken again from its txt_value.
                                    str_spinner_data = holder.txt_value.getText().toString();
                                    beans.SHOPPER_PRODUCT_CHANGE_REASON = str_spinner_data;
                                    updateRestaurantOrderForCartItem();
                                } else {
                                    // Error text built from the requested quantity and the count
                                    // on screen, both labelled with R.string.qty.
                                    String msg = "Customer requested for " + beans.QUANTITY + " " + getString(R.string.qty)
                                            + " and you have shopped for only " + holder.txt_fulfilled.getText().toString()
                                            + " " + getString(R.string.qty) +
                                            "\n\n Please select incomplete reason by clicking incomplete link";
                                    AppConstants.displayErrorDialog(activity, msg);
                                }
                            }
                        }
                    });

                    // Glide loads IMAGE_FILE_NAME and falls back to no_image_available if loading
                    // fails; a null or empty name sets that drawable directly.
                    if (beans.IMAGE_FILE_NAME != null && beans.IMAGE_FILE_NAME.length() > 0) {
                        Glide.with(activity).load(beans.IMAGE_FILE_NAME)
                                .error(R.mipmap.no_image_available).into(holder.img_product);
                    } else {
                        holder.img_product.setImageDrawable(getResources().getDrawable(R.mipmap.no_image_available));
                    }

                    // The incomplete box is offered while QUANTITY exceeds LATEST_FULFILLED_QTY
                    // plus PARTIALLY_FOUND_QTY. With QUANTITY 5, LATEST 2 and PARTIALLY_FOUND_QTY
                    // 3 the sum is 5, so the box is unticked and hidden; with 1 found, 5 > 3 shows
                    // it. LATEST_FULFILLED_QTY must be an integer string here.
                    if (Integer.parseInt(beans.QUANTITY) > (Integer.parseInt(beans.LATEST_FULFILLED_QTY) + Integer.parseInt(beans.PARTIALLY_FOUND_QTY))) {
                        holder.ll_checkbox_incomplete.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkbox_incomplete.setChecked(false);
                        holder.ll_checkbox_incomplete.setVisibility(View.GONE);
                    }

                    holder.checkbox_incomplete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ticking opens the reason dialog for this row; unticking clears the
                            // row's reason.
                            if (isChecked) {
                                final Dialog dialog = new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setContentView(R.layout.dialog_incomplete_quantities);
                                dialog.show();
                                // Width is applied after show(), matching the screen width with
                                // the height wrapping the content.
                                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                        WindowManager.LayoutParams.WRAP_CONTENT);

                                CustomTextView btn_save = dialog.findViewById(R.id.btn_save);
                                Spinner spinner_reason = dialog.findViewById(R.id.spinner_reason);
                                CustomEditText edt_additional_notes = dialog.findViewById(R.id.edt_additional_notes);

                                // Index 0 is a prompt, not a reason; Save rejects it by its exact
                                // text, so changing one string means changing the other.
                                ArrayList data = new ArrayList();
                                data.add("Select Incomplete Reason");
                                data.add("- Not Available(Out of Stock)");
                                data.add("- Reduced Quantity(Unavailable full Quantity)");
                                data.add("- Reduced Weight(Unavailable full Weight)");
                                data.add("- Replaced Item(Require Confirmation from Customer)");
                                data.add("- Cancelled Requested by Customer");
                                ArrayAdapter arrayAdapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, data);
                                spinner_reason.setAdapter(arrayAdapter);

                                // Each choice writes its text into the shared str_spinner_data, so
                                // whichever dialog set it last is what Save, Done and the request
                                // read.
                                spinner_reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        str_spinner_data = (String) data.get(position);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });

                                btn_save.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Save needs a real reason; the note becomes the trimmed
                                        // text, or "NA" when blank.
                                        if (str_spinner_data != null && str_spinner_data.length() > 0
                                                && !str_spinner_data.equalsIgnoreCase("Select Incomplete Reason")
                                        ) {
                                            if (edt_additional_notes.getText().toString().trim() != null
                                                    && edt_additional_notes.getText().toString().trim().length() > 0) {
                                                beans.SHOPPER_PRODUCT_CHANGE_NOTE = edt_additional_notes.getText().toString().trim();
                                            } else {
                                                beans.SHOPPER_PRODUCT_CHANGE_NOTE = "NA";
                                            }
                                            holder.txt_value.setText(str_spinner_data);
                                            Log.e("TAG", str_spinner_data + "===");
                                            // The note and the count shown are written onto the
                                            // bean here. The reason stays in str_spinner_data and
                                            // txt_value until Done is pressed.
                                            beans.PARTIALLY_FOUND_QTY = holder.txt_fulfilled.getText().toString();
                                            // The edited bean is written back at the row's current
                                            // position before the dialog closes.
                                            list.set(holder.getAdapterPosition(), beans);
                                            dialog.dismiss();
                                        } else {
                                            // A missing or prompt reason keeps the dialog open and
                                            // only shows a toast.
                                            Toast.makeText(activity, getString(R.string.toast_select_other_reason), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                // Unticking clears both the shared reason and this row's
                                // txt_value, so Done will ask for a reason again unless the count
                                // equals the remainder.
                                str_spinner_data = "";
                                holder.txt_value.setText("");
                            }
                        }
                    });

                    holder.txt_mark_as_delivered.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends this row's bean; the reply reloads the details on success.
                            markIndividualOrderItemAsDeliveredForRestaurantService(beans);
                        }
                    });

                    // Both delivery views start hidden and only finished kiosk rows reveal one of
                    // them.
                    holder.txt_delivered.setVisibility(View.GONE);
                    holder.txt_mark_as_delivered.setVisibility(View.GONE);
                    // DONE_SHOPPING_CART_ITEM "No" leaves the row editable with its Done button;
                    // any other non-empty value locks it in grey with a check icon, and kiosk rows
                    // then show the delivered label when IS_DELIVERED is "Yes" or the
                    // mark-as-delivered link otherwise.
                    if (beans.DONE_SHOPPING_CART_ITEM != null && beans.DONE_SHOPPING_CART_ITEM.length() > 0) {
                        if (beans.DONE_SHOPPING_CART_ITEM.equalsIgnoreCase("No")) {
                            // Editable rows alternate backgrounds by position: even positions use
                            // list_selector and odd ones light_bg_red, so rows 0, 2 and 4 share
                            // one look.
                            if ((holder.getAdapterPosition() % 2) == 0) {
                                holder.rl_parent.setBackground(getResources().getDrawable(R.drawable.list_selector));
                            } else {
                                holder.rl_parent.setBackground(getResources().getDrawable(R.drawable.light_bg_red));
                            }
                            holder.btn_done.setVisibility(View.VISIBLE);
                            holder.img_check.setVisibility(View.GONE);
                            holder.txt_fulfilled.setEnabled(true);
                            holder.checkbox_incomplete.setEnabled(true);
                            // Editable rows get the red-cornered count box, while finished rows
                            // grey it out below.
                            holder.rl_fulfilled.setBackground(getResources().getDrawable(R.drawable.red_corner_bg));
                        } else {
                            holder.btn_done.setVisibility(View.GONE);
                            holder.img_check.setVisibility(View.VISIBLE);
                            holder.rl_parent.setBackgroundColor(getResources().getColor(R.color.gray_2));
                            holder.txt_fulfilled.setEnabled(false);
                            holder.rl_fulfilled.setBackgroundColor(getResources().getColor(R.color.gray_2));
                            holder.checkbox_incomplete.setEnabled(false);
                            // The item's own IS_KIOSK_ORDER decides whether any delivery view
                            // appears.
                            if (AppConstants.nullCheckWithoutToast(beans.IS_KIOSK_ORDER) && beans.IS_KIOSK_ORDER.equalsIgnoreCase("Yes")) {
                                if (AppConstants.nullCheckWithoutToast(beans.IS_DELIVERED) && beans.IS_DELIVERED.equalsIgnoreCase("Yes")) {
                                    holder.txt_delivered.setVisibility(View.VISIBLE);
                                } else {
                                    holder.txt_mark_as_delivered.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }


                }
            }
        }


        @Override
        public int getItemCount() {
            // Counts adapterList directly, so the adapter must be built with a non-null list.
            return adapterList.size();
        }

        /**
         * Looks up every row view once per holder so binds do not search the layout again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout ll_main;
            private ImageView img_product;
            private CustomTextView txt_name;
            private CustomTextView txt_flv_size;
            private CustomTextView txt_price;
            private CustomTextView txt_requested;
            private LinearLayout ll_data;
            private Spinner spinner_fulfill;
            private CustomTextView txt_value;
            private CheckBox checkbox_incomplete;
            private LinearLayout ll_checkbox_incomplete;
            private CustomButton btn_done;
            private ImageView img_check;
            private CustomTextView txt_fulfilled;
            RelativeLayout rl_fulfilled;
            RelativeLayout rl_parent;
            private CustomTextView label_requested_measurement_unit;
            private CustomTextView label_fulfilled_measurement_unit;
            private CustomTextView txt_special_instructions;
            private CustomTextView label_special_instructions;
            private CustomTextView txt_shopping_note;
            private CustomTextView txt_mark_as_delivered;
            private CustomTextView txt_delivered;
            private CustomTextView txt_already_fulfilled;
            private LinearLayout ll_already_fulfilled;
            private LinearLayout ll_selected_options;
            private CustomTextView txt_selected_option_details;
            private CustomTextView txt_selected_option_amount;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                ll_main = itemView.findViewById(R.id.ll_main);
                img_product = itemView.findViewById(R.id.img_product);
                txt_name = itemView.findViewById(R.id.txt_name);
                txt_flv_size = itemView.findViewById(R.id.txt_flv_size);
                txt_price = itemView.findViewById(R.id.txt_price);
                txt_requested = itemView.findViewById(R.id.txt_requested);
                ll_data = itemView.findViewById(R.id.ll_data);
                spinner_fulfill = itemView.findViewById(R.id.spinner_fulfill);
                txt_value = itemView.findViewById(R.id.txt_value);
                checkbox_incomplete = itemView.findViewById(R.id.checkbox_incomplete);
                ll_checkbox_incomplete = itemView.findViewById(R.id.ll_checkbox_incomplete);
                btn_done = itemView.findViewById(R.id.btn_done);
                img_check = itemView.findViewById(R.id.img_check);
                txt_fulfilled = itemView.findViewById(R.id.txt_fulfilled);
                rl_fulfilled = itemView.findViewById(R.id.rl_fulfilled);
                rl_parent = itemView.findViewById(R.id.rl_parent);
                label_requested_measurement_unit = itemView.findViewById(R.id.label_requested_measurement_unit);
                label_fulfilled_measurement_unit = itemView.findViewById(R.id.label_fulfilled_measurement_unit);
                txt_special_instructions = itemView.findViewById(R.id.txt_special_instructions);
                label_special_instructions = itemView.findViewById(R.id.label_special_instructions);
                txt_shopping_note = itemView.findViewById(R.id.txt_shopping_note);
                txt_mark_as_delivered = itemView.findViewById(R.id.txt_mark_as_delivered);
                txt_delivered = itemView.findViewById(R.id.txt_delivered);
                txt_already_fulfilled = itemView.findViewById(R.id.txt_already_fulfilled);
                ll_already_fulfilled = itemView.findViewById(R.id.ll_already_fulfilled);
                ll_selected_options = itemView.findViewById(R.id.ll_selected_options);
                txt_selected_option_details = itemView.findViewById(R.id.txt_selected_option_details);
                txt_selected_option_amount = itemView.findViewById(R.id.txt_selected_option_amount);
            }
        }

        /**
         * Lists the count strings for a row's spinner. getItem returns null and getItemId returns
         * 0, so callers take the picked count from their own list by position, as the spinner
         * listener does.
         */
        public class FullFilledSpinnerAdapter extends BaseAdapter {
            LayoutInflater inflter;
            Activity context;
            List<String> listdata;

            public FullFilledSpinnerAdapter(Activity context,
                                            List<String> listdata) {
                this.context = context;
                this.listdata = listdata;
                inflter = (LayoutInflater.from(context));
            }

            @Override
            public int getCount() {
                return listdata.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewgroup) {
                // Inflates a new item_spinner view on each call without reusing the passed view,
                // hides its img_country icon and shows the count text at position i.
                view = inflter.inflate(R.layout.item_spinner, null);
                CustomTextView txt_name = view.findViewById(R.id.name);
                ImageView img_country = view.findViewById(R.id.img_country);
                img_country.setVisibility(View.GONE);
                txt_name.setText(listdata.get(i));
                return view;
            }
        }
    }

    /**
     * Sends one cart row's fulfilment: the row at selectedPosition supplies its ids, QUANTITY,
     * PARTIALLY_FOUND_QTY and change note, while the reason comes from str_spinner_data at call
     * time, or "NA" when that is empty. The bean's own SHOPPER_PRODUCT_CHANGE_REASON is not what
     * gets sent.
     */
    private void updateRestaurantOrderForCartItem() {
        if (str_spinner_data != null && str_spinner_data.length() > 0) {
            // Copied into a field before the request is queued, so later changes to
            // str_spinner_data do not alter this request's reason.
            SHOPPER_PRODUCT_CHANGE_REASON = str_spinner_data;
        } else {
            SHOPPER_PRODUCT_CHANGE_REASON = "NA";
        }
        showProgressDialog();
        String url = "https://ws.kiosk-orders.example/Store_webservices/updateRestaurantOrderForCartItem/";
        AppConstants.printLog(TAG + "url", url + "");

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", str.toString());
                        try {
                            JSONObject response = new JSONObject(str.toString());
                            // "msg" "1" clears the reason, toasts and reloads; "2" reloads and
                            // shows displayErrorDialog, whose OK reloads again; any other value
                            // only shows the server's message. A reply without "msg" does nothing
                            // beyond hiding the dialog.
                            if (response.has("msg")) {
                                if (response.getString("msg").equalsIgnoreCase("1")) {
                                    // Clearing after success means the next row starts with no
                                    // reason.
                                    str_spinner_data = "";
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    getRestaurantOrderDetails();
                                } else if (response.getString("msg").equalsIgnoreCase("2")) {
                                    getRestaurantOrderDetails();
                                    displayErrorDialog(response.getString("message"));
                                } else {
                                    AppConstants.displayErrorDialog(activity, response.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        error.getCause();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(AppConstants.getConstantValues(activity));
                // Row chosen by the last Done press, taken from whichever list the field holds
                // when Volley builds the body.
                ShoppingOrderBeans beans = list.get(selectedPosition);

                params.put("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", beans.OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID);
                // Order-level ids come from the activity's fields, while the row-level ids below
                // come from the bean.
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("STORE_SHOPPER_ID", beans.OTP_STORES_BRANCHES_SHOPPERS_ID);
                params.put("OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS_ID", beans.ID);
                params.put("SHOPPER_PRODUCT_CHANGE_REASON", SHOPPER_PRODUCT_CHANGE_REASON);
                params.put("REQUESTED_QTY", beans.QUANTITY);
                // Holds "-99" when the box was unticked at the last pick and no Save has run
                // since.
                params.put("PARTIALLY_FOUND_QTY", beans.PARTIALLY_FOUND_QTY);
                params.put("SHOPPER_PRODUCT_CHANGE_NOTE", beans.SHOPPER_PRODUCT_CHANGE_NOTE);

                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(activity).addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Marks one kiosk cart item delivered using the ids of the bean passed from its row. On "msg"
     * "1" it toasts the server message and reloads so the row shows as delivered; otherwise it
     * shows the message.
     */
    private void markIndividualOrderItemAsDeliveredForRestaurantService(ShoppingOrderBeans beans) {
        showProgressDialog();
        String url = "https://ws.kiosk-orders.example/Store_webservices/markIndividualOrderItemAsDeliveredForRestaurantService/";
        AppConstants.printLog(TAG + "url", url + "");

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", str.toString());
                        try {
                            JSONObject response = new JSONObject(str.toString());
                            if (response.has("msg")) {
                                if (response.getString("msg").equalsIgnoreCase("1")) {
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    getRestaurantOrderDetails();
                                } else {
                                    AppConstants.displayErrorDialog(activity, response.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        error.getCause();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(AppConstants.getConstantValues(activity));

                // Here beans is the method parameter, not the ManageOrderBeans field.
                params.put("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", beans.OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS_ID", beans.ID);

                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(activity).addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Shows dialog_confirm with the given text; OK dismisses it and reloads the details. It is
     * used for the "2" reply of an item update, which has already started one reload, so OK starts
     * a second.
     */
    public void displayErrorDialog(String msg) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.show();
        // Width is applied after show(), spanning the screen with the height wrapping the message.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        CustomTextView txt_msg = (CustomTextView) dialog.findViewById(R.id.txt_msg);
        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        txt_msg.setText(msg);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getRestaurantOrderDetails();
            }
        });
    }
}
