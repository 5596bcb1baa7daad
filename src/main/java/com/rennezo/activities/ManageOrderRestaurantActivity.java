/*
 * Lists a store branch's restaurant orders fetched from the store web service and moves each order
 * through its status steps from buttons on its card. Each onResume posts the store and branch IDs
 * from PrefManager, parses the reply into ManageOrderBeans and hands a fresh list to a new
 * OrderRecyclerAdapter. Each card's buttons open yes/no dialogs that call a status, dismissal,
 * cancellation, pickup-code or card-payment request, and most successful replies reload the whole
 * list. Pickup verification can chain an age check with a camera or gallery photo, a utensils
 * question and a code entry dialog, in that order. These steps share activity fields: the chosen
 * cancellation reason, the photo bitmap and its file path, the preview image view and the rating
 * state. Every request goes through the app's Volley queue singleton, so replies are handled on
 * the main thread.
 */
package com.rennezo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.hedgehog.ratingbar.RatingBar;
import com.rennezo.R;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomEditText;
import com.rennezo.custom_widgets.CustomTextView;
import com.rennezo.model.ManageOrderBeans;
import com.rennezo.model.ReasonsBeans;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.PrefManager;
import com.rennezo.util.VolleyMultiPartRequestNew;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardInputWidget;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The activity is the click listener only for the two header icons; every card button and dialog
 * control gets its own anonymous listener.
 */
public class ManageOrderRestaurantActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Prefixes the log tags of the request helpers further down, such as the status update and
     * card payment calls.
     */
    private String TAG = "ManageOrderRestaurantActivity";
    private Activity activity;
    /**
     * Built once in onCreate and shared by every request that shows progress; showProgressDialog
     * and dismissProgressDialog guard each use, so overlapping requests just skip a second show or
     * dismiss.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Replaced by a new ArrayList on each successful order reply and handed to a new adapter, so a
     * card never reads from a list left by an earlier load.
     */
    private List<ManageOrderBeans> orderList;
    RecyclerView recyclerView;

    ImageView img_back, img_home;

    /**
     * Read from PrefManager in onCreate, before onResume can start the first load, and then sent
     * as parameters with most of the requests in this activity.
     */
    private String OTB_STORES_ID;
    private String OTB_STORES_BRANCHES_ID;

    /**
     * Sent unchanged as tab_name and filterStr with every order load; no code in this activity
     * assigns them again.
     */
    private String tab_name = "Under Process";
    private String filterStr = "NA";
    /**
     * Both are set to AppConstants' current date in onCreate, so each order load asks for a range
     * that starts and ends on the same day.
     */
    String from_date, to_date;

    /**
     * Both keep their "-99" starting values here and are sent as-is by every status update; no
     * code in this activity reassigns them.
     */
    private String GRATUITY_PARTY_SIZE = "-99";
    private String GRATUITY_PERCENTAGE = "-99";
    /**
     * Set together with the reason ID when a reason row is tapped and read by the cancel request's
     * getParams; the cancel link clears both each time it opens its dialog.
     */
    private String cancellation_reason_text = "";

    CustomTextView txt_no_data_available;

    PrefManager prefManager;

    /**
     * An empty value means no reason has been picked yet, and the confirm button's nullCheck on it
     * stops the flow before the final yes/no dialog appears.
     */
    private String OTB_REF_STORE_BRANCH_ORDERS_CANCELLATION_REASONS_NON_DEAL_ID = "";
    String STORE_DATE_FORMAT = "";

    /**
     * Request codes for onActivityResult: CAPTURE_IMAGE tags the camera intent started by
     * pickImage, and SELECT_IMAGE selects the branch that reads a bitmap from a content URI.
     */
    private int CAPTURE_IMAGE = 303;
    private int SELECT_IMAGE = 101;
    /**
     * Shared by onActivityResult, which stores the chosen photo, the age dialog's save check and
     * the upload's getByteData; the age dialog resets it to null when it opens, so a photo from an
     * earlier order is not reused.
     */
    Bitmap bitmap;
    /**
     * Absolute path of the temporary camera file, written by createImageFile before the camera
     * starts and read back in onActivityResult when the capture returns.
     */
    String imageFilePath;
    /**
     * Points at the preview in the most recently opened age dialog, so onActivityResult can show
     * the picked photo there; it stays null until that dialog has opened at least once.
     */
    ImageView img_verification_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_order_restaurant);
        this.activity = this;
        // The progress dialog must exist before onResume runs its first load, because
        // showProgressDialog does nothing while the field is null.
        this.mProgressDialog = AppConstants.getDialog(this);
        // Views are looked up before any request is queued, since the order reply handler writes
        // straight into recyclerView and txt_no_data_available.
        intiView();

        prefManager = new PrefManager(activity);
        this.OTB_STORES_ID = prefManager.getLoggedInStoresId();
        // Both IDs are in place before onResume fires, so the first order load sends the logged-in
        // store and branch rather than null values.
        this.OTB_STORES_BRANCHES_ID = prefManager.getLoggedInStoreBranchId();
        from_date = AppConstants.getCurrentDate();
        to_date = AppConstants.getCurrentDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, for example after StartCookingOrder closes, so
        // each card shows the status the server now holds.
        getAllOrdersForRestaurantServiceForWaiter();
    }

    /**
     * True while the rating popup is open; the submit button and the delayed timeout both clear
     * it, and the timeout only dismisses the popup while it is still true.
     */
    boolean isPopUpVisible;

    /**
     * Binds the header icons and the order list; the vertical layout manager set here stays in
     * place while each load swaps in a new adapter.
     */
    private void intiView() {
        img_home = findViewById(R.id.img_home);
        recyclerView = findViewById(R.id.recyclerView);
        img_back = findViewById(R.id.img_back);
        txt_no_data_available = findViewById(R.id.txt_no_data_available);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back only closes this screen, while home starts WaiterMainActivity and finishAffinity
        // closes this activity and the ones below it in the task, so back from home does not
        // return here.
        if (view == img_back) {
            finish();
        } else if (view == img_home) {
            Intent intent = new Intent(activity, WaiterMainActivity.class);
            startActivity(intent);
            finishAffinity();
        }
    }

    private void dismissProgressDialog() {
        // Skips the dismiss when the dialog is missing, already hidden or the activity is
        // finishing, so late replies after the screen closes do not touch its window.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // Shows the dialog only when it is hidden and the activity is still alive, so a second
        // request started while one is loading does not show it twice.
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Loads the branch's orders for today and rebuilds the card list; status changes,
     * cancellations, pickup-code checks and payments all call it again after a successful reply.
     */
    private void getAllOrdersForRestaurantServiceForWaiter() {
        String url = "https://ws.kioskorders.example/Store_webservices/getAllOrdersForRestaurantServiceForWaiter/" + "";
        // With no network nothing is sent and no message is shown, so the list keeps whatever an
        // earlier load displayed.
        if (AppConstants.isNetworkAvailable(activity)) {
            AppConstants.printLog("url", "" + url);
            showProgressDialog();
            StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            AppConstants.printLog("onResponse", "" + response);
                            // The empty label is hidden and the list reset before parsing, so only
                            // the branches below decide whether the empty state shows again.
                            txt_no_data_available.setVisibility(GONE);
                            orderList = new ArrayList<>();
                            dismissProgressDialog();
                            try {
                                JSONObject jobjects = new JSONObject(response.toString());
                                String msg = jobjects.getString("msg");
                                // A "-99" msg clears PrefManager and restarts from SplashActivity
                                // with finishAffinity, so the stored store and branch IDs are gone
                                // and the user must start again from the splash.
                                if (msg != null && msg.equalsIgnoreCase("-99")) {
                                    prefManager.clear();
                                    Intent intent = new Intent(activity, SplashActivity.class);
                                    startActivity(intent);
                                    finishAffinity();
                                } else if (msg.equalsIgnoreCase("1")) {
                                    if (jobjects.has("listOfCustOrder")) {
                                        JSONArray jsonArray = jobjects.getJSONArray("listOfCustOrder");
                                        // Each array element becomes one ManageOrderBeans in reply
                                        // order, and that order is the order of the cards.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            ManageOrderBeans data = new ManageOrderBeans();
                                            // Each field is copied only when its key is present,
                                            // so a missing key leaves the bean's own default in
                                            // place rather than failing the whole parse.
                                            if (jsonObject.has("ID"))
                                                data.ID = jsonObject.getString("ID");
                                            if (jsonObject.has("STORE_LEVEL_ORDER_STATUS"))
                                                data.STORE_LEVEL_ORDER_STATUS = jsonObject.getString("STORE_LEVEL_ORDER_STATUS");
                                            if (jsonObject.has("STORE_TOTAL_AMT"))
                                                data.STORE_TOTAL_AMT = jsonObject.getString("STORE_TOTAL_AMT");
                                            if (jsonObject.has("STORE_GRAND_TOTAL_AMOUNT"))
                                                data.STORE_GRAND_TOTAL_AMOUNT = jsonObject.getString("STORE_GRAND_TOTAL_AMOUNT");
                                            if (jsonObject.has("STORE_TOTAL_NUM_OF_ITEMS"))
                                                data.STORE_TOTAL_NUM_OF_ITEMS = jsonObject.getString("STORE_TOTAL_NUM_OF_ITEMS");
                                            if (jsonObject.has("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID"))
                                                data.OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID = jsonObject.getString("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID");
                                            if (jsonObject.has("ORDER_REF_ID"))
                                                data.ORDER_REF_ID = jsonObject.getString("ORDER_REF_ID");
                                            if (jsonObject.has("ORDER_CURRENCY_SYMBOL"))
                                                data.ORDER_CURRENCY_SYMBOL = jsonObject.getString("ORDER_CURRENCY_SYMBOL");
                                            if (jsonObject.has("PAYMENT_METHOD"))
                                                data.PAYMENT_METHOD = jsonObject.getString("PAYMENT_METHOD");
                                            if (jsonObject.has("STORE_ORDER_PLACED_DATETIME"))
                                                data.STORE_ORDER_PLACED_DATETIME = jsonObject.getString("STORE_ORDER_PLACED_DATETIME");
                                            if (jsonObject.has("STORE_ORDER_INSTRUCTION"))
                                                data.STORE_ORDER_INSTRUCTION = jsonObject.getString("STORE_ORDER_INSTRUCTION");
                                            if (jsonObject.has("STORE_CURRENCY_SYMBOL"))
                                                data.STORE_CURRENCY_SYMBOL = jsonObject.getString("STORE_CURRENCY_SYMBOL");
                                            if (jsonObject.has("OTB_CUSTOMERS_ID"))
                                                data.OTB_CUSTOMERS_ID = jsonObject.getString("OTB_CUSTOMERS_ID");
                                            if (jsonObject.has("HASH_ID"))
                                                data.HASH_ID = jsonObject.getString("HASH_ID");
                                            if (jsonObject.has("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID"))
                                                data.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = jsonObject.getString("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID");
                                            if (jsonObject.has("OTP_STORES_BRANCHES_SHOPPERS_ID"))
                                                data.OTP_STORES_BRANCHES_SHOPPERS_ID = jsonObject.getString("OTP_STORES_BRANCHES_SHOPPERS_ID");
                                            if (jsonObject.has("ORDER_SELECTED_DELIVERY_OR_PICKUP"))
                                                data.ORDER_SELECTED_DELIVERY_OR_PICKUP = jsonObject.getString("ORDER_SELECTED_DELIVERY_OR_PICKUP");
                                            if (jsonObject.has("OTB_CUSTOMERS_ORDERS_STORES_ID"))
                                                data.OTB_CUSTOMERS_ORDERS_STORES_ID = jsonObject.getString("OTB_CUSTOMERS_ORDERS_STORES_ID");
                                            if (jsonObject.has("STORE_CURRENCY_CODE"))
                                                data.STORE_CURRENCY_CODE = jsonObject.getString("STORE_CURRENCY_CODE");
                                            if (jsonObject.has("STORE_GRAND_TOTAL_AMOUNT"))
                                                data.STORE_GRAND_TOTAL_AMOUNT = jsonObject.getString("STORE_GRAND_TOTAL_AMOUNT");
                                            // The delivery address is a nested object; a
                                            // ManageOrderBeans instance is reused as its holder
                                            // and only ADDRESS and SPECIAL_DELIVERY_INSTRUCTIONS
                                            // are read from it.
                                            if (jsonObject.has("deliveryAddress")) {
                                                data.deliveryAddress = new ManageOrderBeans();
                                                JSONObject jsonObject1 = jsonObject.getJSONObject("deliveryAddress");
                                                if (jsonObject1.has("ADDRESS"))
                                                    data.deliveryAddress.ADDRESS = jsonObject1.getString("ADDRESS");
                                                if (jsonObject1.has("SPECIAL_DELIVERY_INSTRUCTIONS"))
                                                    data.deliveryAddress.SPECIAL_DELIVERY_INSTRUCTIONS = jsonObject1.getString("SPECIAL_DELIVERY_INSTRUCTIONS");

                                            }

                                            if (jsonObject.has("STORE_DELIVERY_DATE_TIME"))
                                                data.STORE_DELIVERY_DATE_TIME = jsonObject.getString("STORE_DELIVERY_DATE_TIME");
                                            if (jsonObject.has("STORE_PICKUP_DATE_TIME"))
                                                data.STORE_PICKUP_DATE_TIME = jsonObject.getString("STORE_PICKUP_DATE_TIME");
                                            if (jsonObject.has("STORE_PROVIDE_DELIVERY"))
                                                data.STORE_PROVIDE_DELIVERY = jsonObject.getString("STORE_PROVIDE_DELIVERY");
                                            if (jsonObject.has("READY_FOR_PROCESS"))
                                                data.READY_FOR_PROCESS = jsonObject.getString("READY_FOR_PROCESS");
                                            if (jsonObject.has("ORDER_READY_MSG"))
                                                data.ORDER_READY_MSG = jsonObject.getString("ORDER_READY_MSG");
                                            if (jsonObject.has("ADD_UTENSILS_PLATE"))
                                                data.ADD_UTENSILS_PLATE = jsonObject.getString("ADD_UTENSILS_PLATE");
                                            if (jsonObject.has("IS_KIOSK_ORDER"))
                                                data.IS_KIOSK_ORDER = jsonObject.getString("IS_KIOSK_ORDER");
                                            if (jsonObject.has("KIOSK_ORDER_TYPE"))
                                                data.KIOSK_ORDER_TYPE = jsonObject.getString("KIOSK_ORDER_TYPE");
                                            if (jsonObject.has("ORDER_CONTAINS_ALCOHOLIC_ITEM"))
                                                data.ORDER_CONTAINS_ALCOHOLIC_ITEM = jsonObject.getString("ORDER_CONTAINS_ALCOHOLIC_ITEM");
                                            if (jsonObject.has("ALCOHOLIC_ITEM_AGE_VERIFIED_BY"))
                                                data.ALCOHOLIC_ITEM_AGE_VERIFIED_BY = jsonObject.getString("ALCOHOLIC_ITEM_AGE_VERIFIED_BY");
                                            if (jsonObject.has("AGE_VERIFIED_IMAGE"))
                                                data.AGE_VERIFIED_IMAGE = jsonObject.getString("AGE_VERIFIED_IMAGE");
                                            if (jsonObject.has("ORDER_PAYMENT_STATUS_FOR_STORE"))
                                                data.ORDER_PAYMENT_STATUS_FOR_STORE = jsonObject.getString("ORDER_PAYMENT_STATUS_FOR_STORE");
                                            if (jsonObject.has("ORDER_FROM_TABLE_NUMBER"))
                                                data.ORDER_FROM_TABLE_NUMBER = jsonObject.getString("ORDER_FROM_TABLE_NUMBER");
                                            if (jsonObject.has("IS_DRIVE_THRU_ORDER"))
                                                data.IS_DRIVE_THRU_ORDER = jsonObject.getString("IS_DRIVE_THRU_ORDER");

                                            // Customer details are another nested ManageOrderBeans
                                            // holding name, phone and order count; the card binder
                                            // checks both the holder and CUST_NAME for null before
                                            // reading them.
                                            if (jsonObject.has("custDetails")) {
                                                data.custDetails = new ManageOrderBeans();
                                                JSONObject jsonObject1 = jsonObject.getJSONObject("custDetails");
                                                if (jsonObject1.has("CUST_NAME"))
                                                    data.custDetails.CUST_NAME = jsonObject1.getString("CUST_NAME");
                                                if (jsonObject1.has("CUST_CELL_NUMBER"))
                                                    data.custDetails.CUST_CELL_NUMBER = jsonObject1.getString("CUST_CELL_NUMBER");
                                                if (jsonObject1.has("CUST_TOTAL_ORDERS"))
                                                    data.custDetails.CUST_TOTAL_ORDERS = jsonObject1.getString("CUST_TOTAL_ORDERS");

                                            }
                                            orderList.add(data);
                                        }

                                        // A present but empty array falls to the else branch and
                                        // shows the empty label plus a long toast instead of an
                                        // empty list.
                                        if (orderList != null && orderList.size() > 0) {
                                            recyclerView.setVisibility(VISIBLE);
                                            txt_no_data_available.setVisibility(GONE);
                                            // A new adapter per load means each card is bound from
                                            // scratch against the fresh list rather than updated
                                            // in place.
                                            OrderRecyclerAdapter mAdapter = new OrderRecyclerAdapter(activity, orderList);
                                            recyclerView.setAdapter(mAdapter);
                                        } else {
                                            txt_no_data_available.setVisibility(VISIBLE);
                                            recyclerView.setVisibility(GONE);
                                            Toast.makeText(activity, getString(R.string.no_orders_available), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    // Any msg other than "-99" or "1" is treated as no orders: the
                                    // list is hidden, the empty label shown and a toast raised.
                                    txt_no_data_available.setVisibility(VISIBLE);
                                    recyclerView.setVisibility(GONE);
                                    Toast.makeText(activity, getString(R.string.no_orders_available), Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                // A reply without msg or with malformed JSON lands here; the
                                // progress dialog was already dismissed above, so the screen
                                // simply keeps its previous state.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or server error only closes the progress dialog and logs;
                            // the list and its visibility stay as they were.
                            dismissProgressDialog();
                            VolleyLog.e("Login Error", "Error: " + error.getMessage());
                            error.getCause();
                            error.printStackTrace();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("tab_name", tab_name);
                    params.put("OTB_STORES_BRANCHES_ID", OTB_STORES_BRANCHES_ID);
                    params.put("from_date", from_date);
                    params.put("to_date", to_date);
                    params.put("OTB_STORES_ID", OTB_STORES_ID);
                    params.put("filterStr", filterStr);
                    params.putAll(AppConstants.getConstantValues(activity));
                    AppConstants.printLog("params", "" + params);
                    return params;
                }
            };

            // The request joins the shared queue under the tag "json_obj_req"; its policy is a
            // 20000 ms timeout with Volley's default retry count and backoff multiplier.
            AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
    }

    /**
     * Binds one card per order, filling its text fields and choosing which action buttons show
     * from status, delivery or pickup choice, kiosk flags and payment method; every action calls
     * back into the activity's dialogs and requests.
     */
    public class OrderRecyclerAdapter extends RecyclerView.Adapter<OrderRecyclerAdapter.MyViewHolder> {
        List<ManageOrderBeans> orderList;
        Activity activity;

        /**
         * Caches every view of one card so rebinding a recycled card needs no further lookups.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_status, txt_delivery_pickup_option, txt_grand_total, txt_total_no_of_items,
                    txt_special_instructions, txt_delivery_address, txt_pickup_delivery_d_t, txt_order_placed_d_t,
                    txt_view_reviews, txt_customer_name, txt_customer_number, txt_customer_total_no_of_orders,
                    txt_reference_id, txt_cc_payment_message, txt_utensils, txt_waiting_for_payment,
                    txt_order_from_table_number, txt_cancel;
            CustomButton btn_accept, btn_dismiss, btn_update_order, btn_ready_for_pickup, btn_ready_for_delivery,
                    btn_verify_pickup_code, btn_request_for_cash, btn_process_card_payment, btn_process_payment_by_another_card,

                    btn_cash_payment_received, btn_complete, btn_assign_delivery_driver, btn_on_way_for_delivery,
                    btn_delivered, btn_delivered_completed, btn_card_payment_received;
            LinearLayout ll_main, ll_special_instructions, ll_customer_details;
            ImageView img_order_type;

            public MyViewHolder(View view) {
                super(view);
                txt_status = view.findViewById(R.id.txt_status);
                txt_delivery_pickup_option = view.findViewById(R.id.txt_delivery_pickup_option);
                txt_grand_total = view.findViewById(R.id.txt_grand_total);
                txt_total_no_of_items = view.findViewById(R.id.txt_total_no_of_items);
                txt_special_instructions = view.findViewById(R.id.txt_special_instructions);
                txt_delivery_address = view.findViewById(R.id.txt_delivery_address);
                txt_pickup_delivery_d_t = view.findViewById(R.id.txt_pickup_delivery_d_t);
                txt_order_placed_d_t = view.findViewById(R.id.txt_order_placed_d_t);
                txt_view_reviews = view.findViewById(R.id.txt_view_reviews);
                txt_customer_name = view.findViewById(R.id.txt_customer_name);
                txt_customer_number = view.findViewById(R.id.txt_customer_number);
                txt_customer_total_no_of_orders = view.findViewById(R.id.txt_customer_total_no_of_orders);
                txt_reference_id = view.findViewById(R.id.txt_reference_id);
                txt_cc_payment_message = view.findViewById(R.id.txt_cc_payment_message);
                txt_utensils = view.findViewById(R.id.txt_utensils);
                txt_waiting_for_payment = view.findViewById(R.id.txt_waiting_for_payment);
                txt_order_from_table_number = view.findViewById(R.id.txt_order_from_table_number);
                txt_cancel = view.findViewById(R.id.txt_cancel);

                btn_accept = view.findViewById(R.id.btn_accept);
                btn_dismiss = view.findViewById(R.id.btn_dismiss);
                btn_update_order = view.findViewById(R.id.btn_update_order);
                btn_ready_for_pickup = view.findViewById(R.id.btn_ready_for_pickup);
                btn_ready_for_delivery = view.findViewById(R.id.btn_ready_for_delivery);
                btn_verify_pickup_code = view.findViewById(R.id.btn_verify_pickup_code);
                btn_request_for_cash = view.findViewById(R.id.btn_request_for_cash);
                btn_process_card_payment = view.findViewById(R.id.btn_process_card_payment);
                btn_process_payment_by_another_card = view.findViewById(R.id.btn_process_payment_by_another_card);
                btn_cash_payment_received = view.findViewById(R.id.btn_cash_payment_received);
                btn_complete = view.findViewById(R.id.btn_complete);
                btn_assign_delivery_driver = view.findViewById(R.id.btn_assign_delivery_driver);
                btn_on_way_for_delivery = view.findViewById(R.id.btn_on_way_for_delivery);
                btn_delivered = view.findViewById(R.id.btn_delivered);
                btn_delivered_completed = view.findViewById(R.id.btn_delivered_completed);
                btn_card_payment_received = view.findViewById(R.id.btn_card_payment_received);

                ll_main = view.findViewById(R.id.ll_main);
                ll_special_instructions = view.findViewById(R.id.ll_special_instructions);
                ll_customer_details = view.findViewById(R.id.ll_customer_details);
                img_order_type = view.findViewById(R.id.img_order_type);
            }
        }

        /**
         * Keeps the caller's list by reference; the activity builds a new adapter on every load
         * instead of changing this list.
         */
        public OrderRecyclerAdapter(Activity activity, List<ManageOrderBeans> orderList) {
            this.activity = activity;
            this.orderList = orderList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_manage_order_list_restaurant, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // The bean comes from the holder's adapter position, and every listener below captures
            // this same bean, so edits made by a listener, such as card details, land on the order
            // in the list.
            final ManageOrderBeans data = this.orderList.get(holder.getAdapterPosition());

            // A recycled card first drops what an earlier order showed on it, so only the actions,
            // labels and time that this order's own values call for below are shown.
            for (View view : new View[]{holder.btn_accept, holder.btn_dismiss, holder.btn_update_order, holder.btn_ready_for_pickup,
                    holder.btn_ready_for_delivery, holder.btn_verify_pickup_code, holder.btn_request_for_cash, holder.btn_process_card_payment,
                    holder.btn_process_payment_by_another_card, holder.btn_cash_payment_received, holder.btn_complete,
                    holder.btn_assign_delivery_driver, holder.btn_on_way_for_delivery, holder.btn_delivered, holder.btn_delivered_completed,
                    holder.btn_card_payment_received, holder.txt_cc_payment_message, holder.txt_cancel, holder.txt_utensils,
                    holder.txt_waiting_for_payment, holder.txt_order_from_table_number})
                view.setVisibility(GONE);
            // The Accepted branches may disable the update button, dim it to half alpha and add a
            // ready message, so a recycled card restores all three here before this order's state
            // is applied.
            holder.btn_update_order.setEnabled(true);
            holder.btn_update_order.setAlpha(1);
            holder.btn_update_order.setText(getString(R.string.update_order));
            // The time text is cleared because the address block further down sets it only when a
            // delivery or pickup time other than NA is present.
            holder.txt_pickup_delivery_d_t.setText("");

            // Even positions get the grey background and odd ones the light red background, so
            // positions 0, 1 and 2 show grey, red, grey.
            if (holder.getAdapterPosition() % 2 == 0) {
                holder.ll_main.setBackground(getResources().getDrawable(R.drawable.edit_text_grey));
            } else {
                holder.ll_main.setBackground(getResources().getDrawable(R.drawable.light_red_square_bg));
            }

            // Each text is set only when its value is non-empty; for example status "Accepted"
            // fills txt_status, while a null status leaves the view's current text untouched.
            if (data.STORE_LEVEL_ORDER_STATUS != null && data.STORE_LEVEL_ORDER_STATUS.length() > 0)
                holder.txt_status.setText(data.STORE_LEVEL_ORDER_STATUS);
            if (data.STORE_GRAND_TOTAL_AMOUNT != null && data.STORE_GRAND_TOTAL_AMOUNT.length() > 0)
                holder.txt_grand_total.setText(data.STORE_CURRENCY_SYMBOL + " " + data.STORE_GRAND_TOTAL_AMOUNT + "(" + data.PAYMENT_METHOD + ")");
            if (data.STORE_TOTAL_NUM_OF_ITEMS != null && data.STORE_TOTAL_NUM_OF_ITEMS.length() > 0)
                holder.txt_total_no_of_items.setText(getString(R.string.total_no_of_items) + "\t" + data.STORE_TOTAL_NUM_OF_ITEMS);
            if (data.STORE_ORDER_INSTRUCTION != null && data.STORE_ORDER_INSTRUCTION.length() > 0)
                holder.txt_special_instructions.setText(data.STORE_ORDER_INSTRUCTION);
            if (data.STORE_ORDER_PLACED_DATETIME != null && data.STORE_ORDER_PLACED_DATETIME.length() > 0)
                holder.txt_order_placed_d_t.setText(getString(R.string.order_placed_at) + " " + data.STORE_ORDER_PLACED_DATETIME);
            if (data.ORDER_REF_ID != null && data.ORDER_REF_ID.length() > 0)
                holder.txt_reference_id.setText(data.ORDER_REF_ID);

            // The utensils label reappears only when ADD_UTENSILS_PLATE passes AppConstants' check
            // and equals "Yes" in any case.
            if (AppConstants.nullCheckWithoutToast(data.ADD_UTENSILS_PLATE) && data.ADD_UTENSILS_PLATE.equalsIgnoreCase("Yes"))
                holder.txt_utensils.setVisibility(VISIBLE);

            // Customer lines are filled only when the nested holder exists and has a name; each
            // line is then set on its own check, with the order count prefixed by its label and a
            // tab.
            if (data.custDetails != null && data.custDetails.CUST_NAME != null) {
                if (AppConstants.nullCheckWithoutToast(data.custDetails.CUST_NAME))
                    holder.txt_customer_name.setText(data.custDetails.CUST_NAME);
                if (AppConstants.nullCheckWithoutToast(data.custDetails.CUST_CELL_NUMBER))
                    holder.txt_customer_number.setText(data.custDetails.CUST_CELL_NUMBER);
                if (AppConstants.nullCheckWithoutToast(data.custDetails.CUST_TOTAL_ORDERS))
                    holder.txt_customer_total_no_of_orders.setText(getString(R.string.total_no_of_orders) + "\t" + data.custDetails.CUST_TOTAL_ORDERS);
            }

            // Table and waiter kiosk orders in "Delivered" show the waiting-for-payment label; the
            // match ignores case, so "delivered" counts too.
            if (AppConstants.nullCheckWithoutToast(data.IS_KIOSK_ORDER) && data.IS_KIOSK_ORDER.equalsIgnoreCase("Yes")) {
                if (AppConstants.nullCheckWithoutToast(data.KIOSK_ORDER_TYPE) && (data.KIOSK_ORDER_TYPE.equalsIgnoreCase("Table") || data.KIOSK_ORDER_TYPE.equalsIgnoreCase("Waiter"))) {
                    if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Delivered"))
                        holder.txt_waiting_for_payment.setVisibility(VISIBLE);
                }
            }


            // Kiosk orders with a type and a table number other than "-99" show the number; in the
            // eight listed statuses the text is also underlined, and both paths make the label
            // clickable.
            if (AppConstants.nullCheckWithoutToast(data.IS_KIOSK_ORDER) && data.IS_KIOSK_ORDER.equalsIgnoreCase("Yes")) {
                if (AppConstants.nullCheckWithoutToast(data.KIOSK_ORDER_TYPE) && (AppConstants.nullCheckWithoutToast(data.ORDER_FROM_TABLE_NUMBER))) {
                    if (!data.ORDER_FROM_TABLE_NUMBER.equalsIgnoreCase("-99")) {
                        holder.txt_order_from_table_number.setVisibility(VISIBLE);
                        holder.txt_order_from_table_number.setText(getString(R.string.table_number) + "\t" + data.ORDER_FROM_TABLE_NUMBER);
                        if (!data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Received")
                                && !data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Accepted")
                                && !data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Cooking - Completed")
                                && !data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Ready For Pickup")
                                && !data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Ready For Delivery")
                                && !data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Delivered")
                                && !data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Cash-Payment Request")
                                && !data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("CC-Payment Request")) {
                            holder.txt_order_from_table_number.setClickable(true);
                        } else {
                            // The underline is added by OR-ing the paint flag into the current
                            // flags, leaving the text's other paint flags as they were.
                            holder.txt_order_from_table_number.setPaintFlags(holder.txt_order_from_table_number.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //show underline
                            holder.txt_order_from_table_number.setClickable(true);
                        }

                    }
                }
            }

            // Only an "Accepted" order shows the cancel link; every other status keeps it hidden
            // by the reset at the top.
            if (AppConstants.nullCheckWithoutToast(data.STORE_LEVEL_ORDER_STATUS) && data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Accepted"))
                holder.txt_cancel.setVisibility(VISIBLE);


            holder.txt_order_from_table_number.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            holder.ll_main.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            holder.txt_view_reviews.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // Opens the reason picker; both reason fields are cleared first so the confirm check
            // sees no choice until a row is tapped in this dialog.
            holder.txt_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    OTB_REF_STORE_BRANCH_ORDERS_CANCELLATION_REASONS_NON_DEAL_ID = "";
                    cancellation_reason_text = "";
                    Dialog dialog = new Dialog(activity);
                    // The dialog drops its title and uses a transparent window background so the
                    // layout's own shape shows, then is widened to full width after show, when its
                    // window has been laid out.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_cancellation_reason);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    CustomButton btn_cancel, btn_confirm_cancel;
                    btn_cancel = dialog.findViewById(R.id.btn_cancel);
                    btn_confirm_cancel = dialog.findViewById(R.id.btn_confirm_cancel);
                    RecyclerView recycler_view_cancel_reason = dialog.findViewById(R.id.recycler_view_cancel_reason);
                    // Reasons load asynchronously into the dialog's list; until the reply arrives
                    // the list is empty and confirm refuses because no reason ID is set.
                    getAllCancellationReasonForStoreBranchForNonDeal(recycler_view_cancel_reason);

                    btn_confirm_cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // AppConstants.nullCheck receives the "please select a reason" string,
                            // and only a passing check opens the second yes/no confirmation.
                            if (AppConstants.nullCheck(activity, OTB_REF_STORE_BRANCH_ORDERS_CANCELLATION_REASONS_NON_DEAL_ID, getString(R.string.please_select_a_reason_for_cancellation))) {
                                final Dialog dialog2 = new Dialog(activity);
                                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog2.setContentView(R.layout.dialog_yes_no);
                                dialog2.show();
                                dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                CustomTextView txt_msg, txt_yes, txt_no;

                                txt_msg = dialog2.findViewById(R.id.txt_msg);
                                txt_msg.setText(getString(R.string.are_you_sure_you_want_to_cancel));
                                txt_no = dialog2.findViewById(R.id.txt_no);
                                txt_yes = dialog2.findViewById(R.id.txt_yes);

                                txt_yes.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Without network the yes tap does nothing and both
                                        // dialogs stay open; with network the cancel request is
                                        // queued and then both dialogs close.
                                        if (AppConstants.isNetworkAvailable(activity)) {
                                            cancelOrderByStoreForRestaurantServiceAfterPlacingOrder(data);
                                            dialog2.dismiss();
                                            dialog.dismiss();
                                        }
                                    }
                                });

                                txt_no.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog2.dismiss();
                                    }
                                });
                            }
                        }
                    });

                    // Closing the reason dialog keeps the chosen reason fields as set, but the
                    // next open of the cancel link clears them again.
                    btn_cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            holder.btn_accept.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The longer payment note is used only for a kiosk order in "CC-Payment
                    // Request" whose payment method is "Card (Pay Here)"; every other order gets
                    // the plain accept question.
                    boolean isCCPaymentToBeDelivered = false;
                    if (data.IS_KIOSK_ORDER != null && data.IS_KIOSK_ORDER.length() > 0) {
                        if (data.IS_KIOSK_ORDER.equalsIgnoreCase("Yes")) {
                            if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("CC-Payment Request")) {
                                if (data.PAYMENT_METHOD.equalsIgnoreCase("Card (Pay Here)")) {
                                    isCCPaymentToBeDelivered = true;
                                }
                            }
                        }
                    }

                    String message = "";

                    if (isCCPaymentToBeDelivered) {
                        // With symbol "$" and total "18.00" the note reads "...payment($18.00)
                        // ..." followed by the card pay-here text, so the waiter sees the amount
                        // to collect.
                        message = getString(R.string.do_you_want_to_accept) + " \n " + ""
                                + getString(R.string.after_you_deliver_the_order) + getString(R.string.payment) + "(" + data.STORE_CURRENCY_SYMBOL + data.STORE_GRAND_TOTAL_AMOUNT + ") " + " "
                                + getString(R.string.card_pay_here_message);
                    } else {
                        message = getString(R.string.do_you_want_to_accept);
                    }
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_yes_no);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    CustomTextView txt_msg, txt_yes, txt_no;

                    txt_msg = dialog.findViewById(R.id.txt_msg);
                    txt_msg.setText(message);
                    txt_no = dialog.findViewById(R.id.txt_no);
                    txt_yes = dialog.findViewById(R.id.txt_yes);

                    txt_yes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog closes before the request is queued, and the list reloads
                            // only when the server replies "1".
                            dialog.dismiss();
                            updateShoppingForOrderStatusForRestaurantService("Accepted", data);
                        }
                    });

                    txt_no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            // Dismissing asks for confirmation first, then dismissCustomerRestaurantOrderRequest
            // removes the order server-side and reloads the list on success.
            holder.btn_dismiss.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_yes_no);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    CustomTextView txt_msg, txt_yes, txt_no;

                    txt_msg = dialog.findViewById(R.id.txt_msg);
                    txt_msg.setText(getString(R.string.are_you_sure_you_do_not_want_to_process_this_order));
                    txt_no = dialog.findViewById(R.id.txt_no);
                    txt_yes = dialog.findViewById(R.id.txt_yes);

                    txt_yes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            dismissCustomerRestaurantOrderRequest(data);
                        }
                    });

                    txt_no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            holder.btn_ready_for_pickup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For kiosk "Card (Pay Here)" orders this button charges the card instead of
                    // setting "Ready For Pickup"; the charge reply then moves the order to
                    // "Delivered".
                    boolean isDeliveredTypeOrderForCCPayment = false;
                    if (data.IS_KIOSK_ORDER != null && data.IS_KIOSK_ORDER.length() > 0) {
                        if (data.IS_KIOSK_ORDER.equalsIgnoreCase("Yes")) {
                            if (data.PAYMENT_METHOD.equalsIgnoreCase("Card (Pay Here)")) {
                                isDeliveredTypeOrderForCCPayment = true;
                            }
                        }
                    }

                    if (isDeliveredTypeOrderForCCPayment) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_yes_no);
                        dialog.show();
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        CustomTextView txt_msg, txt_yes, txt_no;

                        txt_msg = dialog.findViewById(R.id.txt_msg);

                        // The payment note is added only when the store-side status is "Unpaid"; a
                        // kiosk pay-here order already marked paid sees just the delivered
                        // question.
                        if (data.PAYMENT_METHOD.equalsIgnoreCase("Card (Pay Here)") && data.ORDER_PAYMENT_STATUS_FOR_STORE.equalsIgnoreCase("Unpaid")) {
                            String note = getString(R.string.payment) + "(" + data.STORE_CURRENCY_SYMBOL + data.STORE_GRAND_TOTAL_AMOUNT + ")  "
                                    + getString(R.string.card_pay_here_message);

                            txt_msg.setText(getString(R.string.do_you_want_to_change_status_to_delivered) + "\n\n" + " Note : " + note);
                        } else {
                            txt_msg.setText(getString(R.string.do_you_want_to_change_status_to_delivered));
                        }

                        txt_no = dialog.findViewById(R.id.txt_no);
                        txt_yes = dialog.findViewById(R.id.txt_yes);

                        txt_yes.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The card request is queued before the dialog closes; the button
                                // passed in is re-enabled by the request's reply handlers even
                                // though this path never disabled it.
                                processCardPaymentForRestaurantService(data, holder.btn_ready_for_pickup);
                                dialog.dismiss();
                            }
                        });

                        txt_no.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_yes_no);
                        dialog.show();
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        CustomTextView txt_msg, txt_yes, txt_no;

                        txt_msg = dialog.findViewById(R.id.txt_msg);
                        txt_msg.setText(getString(R.string.are_you_sure_you_want_to_proceed));
                        txt_no = dialog.findViewById(R.id.txt_no);
                        txt_yes = dialog.findViewById(R.id.txt_yes);

                        txt_yes.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Non-card orders go straight to "Ready For Pickup", and a "1"
                                // reply reloads the list so the card advances.
                                updateShoppingForOrderStatusForRestaurantService("Ready For Pickup", data);
                                dialog.dismiss();
                            }
                        });

                        txt_no.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });

            // Delivery orders use this confirmation to reach "Ready For Delivery", after which the
            // delivery block further down decides between pickup-code verification and the driver
            // steps.
            holder.btn_ready_for_delivery.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_yes_no);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    CustomTextView txt_msg, txt_yes, txt_no;

                    txt_msg = dialog.findViewById(R.id.txt_msg);
                    txt_msg.setText(getString(R.string.are_you_sure_you_want_to_proceed));
                    txt_no = dialog.findViewById(R.id.txt_no);
                    txt_yes = dialog.findViewById(R.id.txt_yes);

                    txt_yes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateShoppingForOrderStatusForRestaurantService("Ready For Delivery", data);
                            dialog.dismiss();
                        }
                    });

                    txt_no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            holder.btn_verify_pickup_code.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The age check runs only when the order has an alcoholic item and both the
                    // verifier and the image are still "NA"; once an image is uploaded, later taps
                    // skip straight to utensils or the code.
                    if (AppConstants.nullCheckWithoutToast(data.ORDER_CONTAINS_ALCOHOLIC_ITEM) && data.ORDER_CONTAINS_ALCOHOLIC_ITEM.equalsIgnoreCase("Yes")
                            && data.ALCOHOLIC_ITEM_AGE_VERIFIED_BY.equalsIgnoreCase("NA") && data.AGE_VERIFIED_IMAGE.equalsIgnoreCase("NA")) {
                        // A delivery order at a store that does not deliver itself skips the age
                        // dialog here and goes to utensils or the code, while every other
                        // unverified alcoholic order sees the age dialog first.
                        if (data.STORE_PROVIDE_DELIVERY.equalsIgnoreCase("N") && data.ORDER_SELECTED_DELIVERY_OR_PICKUP.equalsIgnoreCase("Delivery")) {
                            if (AppConstants.nullCheckWithoutToast(data.ADD_UTENSILS_PLATE) && data.ADD_UTENSILS_PLATE.equalsIgnoreCase("Yes")) {
                                dialogUtensils(data);
                            } else {
                                dialogPickupCode(data);
                            }
                        } else {
                            dialogVerifyAgeForAlcoholicItem(data);
                        }
                    } else {
                        // Orders with no pending age check ask about utensils first when
                        // requested, otherwise open the code dialog directly.
                        if (AppConstants.nullCheckWithoutToast(data.ADD_UTENSILS_PLATE) && data.ADD_UTENSILS_PLATE.equalsIgnoreCase("Yes")) {
                            dialogUtensils(data);
                        } else {
                            dialogPickupCode(data);
                        }
                    }
                }
            });

            // These three delivery steps post their status with no confirmation dialog; a "1"
            // reply reloads the list so the next step's button appears.
            holder.btn_on_way_for_delivery.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateShoppingForOrderStatusForRestaurantService("On Way For Delivery", data);
                }
            });

            holder.btn_delivered.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateShoppingForOrderStatusForRestaurantService("Delivered", data);
                }
            });

            holder.btn_assign_delivery_driver.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateShoppingForOrderStatusForRestaurantService("Delivery Driver Assigned", data);
                }
            });

            // Asks first, then moves the order to "Cash-Payment Request", after which the card
            // shows the cash-received button.
            holder.btn_request_for_cash.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_yes_no);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    CustomTextView txt_msg, txt_yes, txt_no;

                    txt_msg = dialog.findViewById(R.id.txt_msg);
                    txt_msg.setText(getString(R.string.do_you_want_to_request_for_cash));
                    txt_no = dialog.findViewById(R.id.txt_no);
                    txt_yes = dialog.findViewById(R.id.txt_yes);

                    txt_yes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateShoppingForOrderStatusForRestaurantService("Cash-Payment Request", data);
                            dialog.dismiss();
                        }
                    });

                    txt_no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            // Confirms receipt and posts "Cash-Payment Received", which the pickup and delivery
            // branches answer with the complete button.
            holder.btn_cash_payment_received.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_yes_no);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    CustomTextView txt_msg, txt_yes, txt_no;

                    txt_msg = dialog.findViewById(R.id.txt_msg);
                    txt_msg.setText(getString(R.string.are_you_sure_you_received_cash_payment));
                    txt_no = dialog.findViewById(R.id.txt_no);
                    txt_yes = dialog.findViewById(R.id.txt_yes);

                    txt_yes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateShoppingForOrderStatusForRestaurantService("Cash-Payment Received", data);
                            dialog.dismiss();
                        }
                    });

                    txt_no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            // Both complete buttons send "Complete", and a "1" reply for that status also opens
            // the customer rating popup after the reload is queued.
            holder.btn_complete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateShoppingForOrderStatusForRestaurantService("Complete", data);
                }
            });

            holder.btn_delivered_completed.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateShoppingForOrderStatusForRestaurantService("Complete", data);
                }
            });

            // The button is disabled and dimmed before the request so a second tap cannot queue a
            // second charge; both reply handlers restore it.
            holder.btn_process_card_payment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.btn_process_card_payment.setEnabled(false);
                    holder.btn_process_card_payment.setAlpha(0.5f);
                    processCardPaymentForRestaurantService(data, holder.btn_process_card_payment);
                }
            });
            // Collects card details in a near full-screen dialog and charges them once through
            // processOneTimeCardPaymentForRestaurantService.
            holder.btn_process_payment_by_another_card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Back and outside taps cannot close the card dialog, so it ends only through
                    // its cancel text or a successful charge.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_make_payment_another_card);
                    dialog.show();

                    // The window is sized to 95 percent of the screen, so a 1080 by 1920 pixel
                    // display gives a 1026 by 1824 dialog.
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                    int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);

                    dialog.getWindow().setLayout(width, height);

                    final CardInputWidget card_input_widget = dialog.findViewById(R.id.card_input_widget);
                    final CustomButton btn_process_card_payment = dialog.findViewById(R.id.btn_process_card_payment);
                    CustomTextView txt_cancel = dialog.findViewById(R.id.txt_cancel);

                    btn_process_card_payment.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A widget that yields no card shows a short toast and sends nothing,
                            // leaving the button enabled for another try.
                            if (card_input_widget != null && card_input_widget.getCard() != null) {
                                Card card = card_input_widget.getCard();

                                // The card's number, brand name, expiry, CVC and postal code are
                                // copied onto the order bean, where the payment request's
                                // getParams reads them.
                                data.CARD_NUMBER = card.getNumber();
                                data.CARD_TYPE = card.getBrand().getDisplayName();
                                data.CARD_EXP_MM = card.getExpMonth().toString();
                                data.CARD_EXP_YYYY = card.getExpYear().toString();
                                data.CARD_CVC = card.getCvc();
                                data.ZIP_CODE = card.getAddressZip();

                                // The dialog's own button is disabled while the charge runs; a
                                // non-"1" reply or an error turns it back on.
                                btn_process_card_payment.setEnabled(false);
                                btn_process_card_payment.setAlpha(0.5f);

                                processOneTimeCardPaymentForRestaurantService(data, dialog, btn_process_card_payment);
                            } else {
                                Toast.makeText(activity, R.string.please_enter_card_details, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    txt_cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            holder.btn_update_order.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isCCPaymentToBeDelivered = false;
                    if (data.IS_KIOSK_ORDER != null && data.IS_KIOSK_ORDER.length() > 0) {

                        if (data.IS_KIOSK_ORDER.equalsIgnoreCase("Yes")) {
                            // Card (Pay Here)
                            if (data.PAYMENT_METHOD.equalsIgnoreCase("Card (Pay Here)")) {
                                isCCPaymentToBeDelivered = true;
                            }
                        }
                    }

                    // Kiosk "Card (Pay Here)" orders see a note with the amount before cooking
                    // starts; every other order opens StartCookingOrder at once.
                    if (isCCPaymentToBeDelivered) {
                        String note = getString(R.string.payment) + "(" + data.STORE_CURRENCY_SYMBOL + data.STORE_GRAND_TOTAL_AMOUNT + ")  " + getString(R.string.card_pay_here_message);
                        String message = getString(R.string.do_you_want_to_start_cooking_for_this_order) + " \n " + "" +
                                getString(R.string.after_you_deliver_the_order) + note;

                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_yes_no);
                        dialog.show();
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        CustomTextView txt_msg, txt_yes, txt_no;

                        txt_msg = dialog.findViewById(R.id.txt_msg);
                        txt_msg.setText(message);
                        txt_no = dialog.findViewById(R.id.txt_no);
                        txt_yes = dialog.findViewById(R.id.txt_yes);

                        txt_yes.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                // The bean goes in as the "data" extra, which compiles only
                                // because ManageOrderBeans is Serializable or Parcelable, and the
                                // branch ID goes with it.
                                Intent intent = new Intent(activity, StartCookingOrder.class);
                                intent.putExtra("data", data);
                                intent.putExtra("OTB_STORES_BRANCHES_ID", OTB_STORES_BRANCHES_ID);
                                startActivity(intent);
                            }
                        });

                        txt_no.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        Intent intent = new Intent(activity, StartCookingOrder.class);
                        intent.putExtra("data", data);
                        intent.putExtra("OTB_STORES_BRANCHES_ID", OTB_STORES_BRANCHES_ID);
                        startActivity(intent);
                    }
                }
            });

            holder.btn_card_payment_received.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_yes_no);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    CustomTextView txt_msg, txt_yes, txt_no;

                    txt_msg = dialog.findViewById(R.id.txt_msg);
                    txt_msg.setText(getString(R.string.do_you_want_to_change_status_to_card_payment_received));
                    txt_no = dialog.findViewById(R.id.txt_no);
                    txt_yes = dialog.findViewById(R.id.txt_yes);

                    txt_yes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without network no status is sent, yet the dialog still closes; with
                            // network "CC-Payment Received" is posted.
                            if (AppConstants.isNetworkAvailable(activity)) {
                                updateShoppingForOrderStatusForRestaurantService("CC-Payment Received", data);
                            }
                            dialog.dismiss();
                        }
                    });

                    txt_no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            AppConstants.printLog("READY_FOR_PROCESS_" + position, "" + data.READY_FOR_PROCESS);

            // Pickup orders follow the branch below, while delivery orders and any other value
            // follow the else branch.
            if (data.ORDER_SELECTED_DELIVERY_OR_PICKUP.equalsIgnoreCase("pickup")) {

                // A new pickup order in "Received" offers accept and dismiss together.
                if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Received")) {
                    holder.btn_accept.setVisibility(VISIBLE);
                    holder.btn_dismiss.setVisibility(VISIBLE);
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Accepted")) {
                    holder.btn_update_order.setVisibility(VISIBLE);
                    // Update order is enabled only when READY_FOR_PROCESS is "Y"; otherwise it is
                    // dimmed, disabled and shows ORDER_READY_MSG in brackets on a new line under
                    // its label.
                    if (data.READY_FOR_PROCESS != null && data.READY_FOR_PROCESS.length() > 0 && data.READY_FOR_PROCESS.equalsIgnoreCase("Y")) {
                        holder.btn_update_order.setEnabled(true);
                        holder.btn_update_order.setAlpha(1);
                    } else {
                        holder.btn_update_order.setEnabled(false);
                        holder.btn_update_order.setAlpha(0.5f);
                        holder.btn_update_order.setText(getString(R.string.update_order) + "\n (" + data.ORDER_READY_MSG + ")");
                    }
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Cooking - Completed")) {
                    // A total of "0.00" parses to 0.0 and leaves only dismiss, while "12.50" shows
                    // the ready-for-pickup button instead.
                    double totalAmt = Double.parseDouble(data.STORE_GRAND_TOTAL_AMOUNT);
                    if (totalAmt == 0.0) {
                        holder.btn_dismiss.setVisibility(VISIBLE);
                    } else {
                        holder.btn_ready_for_pickup.setVisibility(VISIBLE);
                        // For table and waiter kiosk orders the same button is relabelled with the
                        // short ready text, though its tap still runs the ready-for-pickup
                        // handler.
                        if (AppConstants.nullCheckWithoutToast(data.IS_KIOSK_ORDER) && data.IS_KIOSK_ORDER.equalsIgnoreCase("Yes")) {
                            if (AppConstants.nullCheckWithoutToast(data.KIOSK_ORDER_TYPE) && (data.KIOSK_ORDER_TYPE.equalsIgnoreCase("Table") || data.KIOSK_ORDER_TYPE.equalsIgnoreCase("Waiter"))) {
                                holder.btn_ready_for_pickup.setText(getString(R.string.ready));
                            }
                        }
                    }
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Ready For Pickup")) {
                    // Table and waiter kiosk orders go to "Delivered", other kiosk orders to
                    // delivered-and-completed, and non-kiosk pickups must verify the customer's
                    // code.
                    if (AppConstants.nullCheckWithoutToast(data.IS_KIOSK_ORDER) && data.IS_KIOSK_ORDER.equalsIgnoreCase("Yes")) {
                        if (AppConstants.nullCheckWithoutToast(data.KIOSK_ORDER_TYPE) && (data.KIOSK_ORDER_TYPE.equalsIgnoreCase("Table") || data.KIOSK_ORDER_TYPE.equalsIgnoreCase("Waiter"))) {
                            holder.btn_delivered.setVisibility(VISIBLE);
                        } else {
                            holder.btn_delivered_completed.setVisibility(VISIBLE);
                        }
                    } else {
                        holder.btn_verify_pickup_code.setVisibility(VISIBLE);
                    }
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Pickup code Verified")) {
                    // After code verification the payment method picks the next step: the four
                    // cash methods request cash, "Card" and "Card (Pay Here)" process the card,
                    // and "Card at Counter" confirms receipt.
                    if (data.PAYMENT_METHOD.equalsIgnoreCase("Cash") || data.PAYMENT_METHOD.equalsIgnoreCase("Cash at Counter") || data.PAYMENT_METHOD.equalsIgnoreCase("Cash at Table") || data.PAYMENT_METHOD.equalsIgnoreCase("Cash at Table (by Waiter)")) {
                        holder.btn_request_for_cash.setVisibility(VISIBLE);
                    } else if (data.PAYMENT_METHOD.equalsIgnoreCase("Card")) {
                        holder.btn_process_card_payment.setVisibility(VISIBLE);
                    } else if (data.PAYMENT_METHOD.equalsIgnoreCase("Card at Counter")) {
                        holder.btn_card_payment_received.setVisibility(VISIBLE);
                    } else if (data.PAYMENT_METHOD.equalsIgnoreCase("Card (Pay Here)")) {
                        holder.btn_process_card_payment.setVisibility(VISIBLE);
                    }
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Cash-Payment Request")) {
                    holder.btn_cash_payment_received.setVisibility(VISIBLE);
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Cash-Payment Received")) {
                    holder.btn_complete.setVisibility(VISIBLE);
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("CC-Payment Received")) {
                    holder.btn_complete.setVisibility(VISIBLE);
                    holder.txt_cc_payment_message.setVisibility(VISIBLE);
                    holder.txt_cc_payment_message.setText(getString(R.string.successfully_processed_card_payment));
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("CC-Payment Declined")) {
                    // A declined card offers both cash and another card and shows the
                    // unable-to-process message.
                    holder.btn_request_for_cash.setVisibility(VISIBLE);
                    holder.btn_process_payment_by_another_card.setVisibility(VISIBLE);
                    holder.txt_cc_payment_message.setVisibility(VISIBLE);
                    holder.txt_cc_payment_message.setText(getString(R.string.unable_process_card_payment));
                }
            } else {

                // A delivery order in "Received" offers accept and dismiss only when the store
                // provides delivery; otherwise no action shows for that status.
                if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Received") && data.STORE_PROVIDE_DELIVERY.equalsIgnoreCase("Y")) {
                    holder.btn_accept.setVisibility(VISIBLE);
                    holder.btn_dismiss.setVisibility(VISIBLE);
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Accepted")) {
                    holder.btn_update_order.setVisibility(VISIBLE);
                    if (data.READY_FOR_PROCESS != null && data.READY_FOR_PROCESS.length() > 0 && data.READY_FOR_PROCESS.equalsIgnoreCase("Y")) {
                        holder.btn_update_order.setEnabled(true);
                        holder.btn_update_order.setAlpha(1);
                    } else {
                        holder.btn_update_order.setEnabled(false);
                        holder.btn_update_order.setAlpha(0.5f);
                        holder.btn_update_order.setText(getString(R.string.update_order) + "\n (" + data.ORDER_READY_MSG + ")");
                    }
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Cooking - Completed")) {
                    // The same zero-total rule as pickup applies: a 0.0 total shows dismiss,
                    // anything else shows ready-for-delivery.
                    double totalAmt = Double.parseDouble(data.STORE_GRAND_TOTAL_AMOUNT);
                    if (totalAmt == 0.0) {
                        holder.btn_dismiss.setVisibility(VISIBLE);
                    } else {
                        holder.btn_ready_for_delivery.setVisibility(VISIBLE);
                    }
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Ready For Delivery")
                        || data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("On Way for Pickup")
                        || data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Reached Store for Pickup")) {
                    // These three statuses show pickup-code verification, but the store-delivery
                    // block just below hides it again when STORE_PROVIDE_DELIVERY is "Y".
                    holder.btn_verify_pickup_code.setVisibility(VISIBLE);
                } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Accepted for Delivery")) {
                    holder.btn_update_order.setVisibility(VISIBLE);
                }

                // Stores that deliver themselves run the driver chain instead: Ready For Delivery,
                // Delivery Driver Assigned, On Way For Delivery, Delivered, then payment and
                // complete.
                if (data.STORE_PROVIDE_DELIVERY.equalsIgnoreCase("Y")) {
                    holder.btn_verify_pickup_code.setVisibility(GONE);
                    if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Ready For Delivery")) {
                        holder.btn_assign_delivery_driver.setVisibility(VISIBLE);
                    } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Delivery Driver Assigned")) {
                        holder.btn_on_way_for_delivery.setVisibility(VISIBLE);
                    } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("On Way For Delivery")) {
                        holder.btn_delivered.setVisibility(VISIBLE);
                    } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Delivered")) {
                        // A delivered order paying "Cash" requests cash; any other method shows
                        // the card payment button.
                        if (data.PAYMENT_METHOD.equalsIgnoreCase("Cash")) {
                            holder.btn_request_for_cash.setVisibility(VISIBLE);
                        } else {
                            holder.btn_process_card_payment.setVisibility(VISIBLE);
                        }
                    } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Cash-Payment Request")) {
                        holder.btn_cash_payment_received.setVisibility(VISIBLE);
                    } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Cash-Payment Received")) {
                        holder.btn_complete.setVisibility(VISIBLE);
                    } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("CC-Payment Received")) {
                        holder.btn_complete.setVisibility(VISIBLE);
                        holder.txt_cc_payment_message.setVisibility(VISIBLE);
                        holder.txt_cc_payment_message.setText(getString(R.string.successfully_processed_card_payment));
                    } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("CC-Payment Declined")) {
                        holder.btn_request_for_cash.setVisibility(VISIBLE);
                        holder.btn_process_payment_by_another_card.setVisibility(VISIBLE);
                        holder.txt_cc_payment_message.setVisibility(VISIBLE);
                        holder.txt_cc_payment_message.setText(getString(R.string.unable_process_card_payment));
                    }
                }
            }

            // These three checks run for pickup and delivery alike, after the branches above, and
            // only add buttons for counter card and kiosk table payments.
            if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("CC-Payment Request") && data.PAYMENT_METHOD.equalsIgnoreCase("Card at Counter")) {
                holder.btn_card_payment_received.setVisibility(VISIBLE);
            } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Ready for Cash Payment - Kiosk Table")) {
                holder.btn_cash_payment_received.setVisibility(VISIBLE);
            } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Ready for Card Payment - Kiosk Table")) {
                holder.btn_card_payment_received.setVisibility(VISIBLE);
            }

            // Delivery orders show the address block and delivery time; other choices hide it and
            // show the pickup time, and an "NA" time leaves the text cleared at the top.
            if (data.ORDER_SELECTED_DELIVERY_OR_PICKUP != null && data.ORDER_SELECTED_DELIVERY_OR_PICKUP.length() > 0) {
                if (data.ORDER_SELECTED_DELIVERY_OR_PICKUP.equalsIgnoreCase("Delivery")) {
                    holder.txt_delivery_address.setVisibility(VISIBLE);
                    holder.ll_special_instructions.setVisibility(VISIBLE);

                    // Without a delivery address object, the address and time texts are not
                    // filled, yet the address views are still shown.
                    if (data.deliveryAddress != null) {
                        if (data.deliveryAddress.ADDRESS != null && data.deliveryAddress.ADDRESS.length() > 0)
                            holder.txt_delivery_address.setText(getString(R.string.delivery_address) + "\n" + data.deliveryAddress.ADDRESS);
                        if (data.deliveryAddress.SPECIAL_DELIVERY_INSTRUCTIONS != null && data.deliveryAddress.SPECIAL_DELIVERY_INSTRUCTIONS.length() > 0)
                            holder.txt_special_instructions.setText(data.deliveryAddress.SPECIAL_DELIVERY_INSTRUCTIONS);
                        if (data.STORE_DELIVERY_DATE_TIME != null && data.STORE_DELIVERY_DATE_TIME.length() > 0) {
                            if (!data.STORE_DELIVERY_DATE_TIME.equalsIgnoreCase("NA"))
                                holder.txt_pickup_delivery_d_t.setText(data.STORE_DELIVERY_DATE_TIME);
                        }
                    }
                } else {
                    holder.txt_delivery_address.setVisibility(GONE);
                    holder.ll_special_instructions.setVisibility(GONE);
                    if (data.STORE_PICKUP_DATE_TIME != null && data.STORE_PICKUP_DATE_TIME.length() > 0) {
                        if (!data.STORE_PICKUP_DATE_TIME.equalsIgnoreCase("NA"))
                            holder.txt_pickup_delivery_d_t.setText(data.STORE_PICKUP_DATE_TIME);
                    }
                }
            }

            // Drive-thru takes priority for the icon, then kiosk orders (Public shows the counter
            // icon, any other type the table icon), then plain delivery or pickup.
            if (AppConstants.nullCheckWithoutToast(data.IS_DRIVE_THRU_ORDER) && data.IS_DRIVE_THRU_ORDER.equalsIgnoreCase("Yes")) {
                holder.img_order_type.setImageResource(R.mipmap.ordery_type_driver_thru);
            } else if (AppConstants.nullCheckWithoutToast(data.IS_KIOSK_ORDER) && data.IS_KIOSK_ORDER.equalsIgnoreCase("Yes")) {
                if (AppConstants.nullCheckWithoutToast(data.KIOSK_ORDER_TYPE) && data.KIOSK_ORDER_TYPE.equalsIgnoreCase("Public"))
                    holder.img_order_type.setImageResource(R.mipmap.order_type_eatin_counter);
                else
                    holder.img_order_type.setImageResource(R.mipmap.order_type_eatin_table);
            } else {
                if (data.ORDER_SELECTED_DELIVERY_OR_PICKUP != null && data.ORDER_SELECTED_DELIVERY_OR_PICKUP.length() > 0) {
                    if (data.ORDER_SELECTED_DELIVERY_OR_PICKUP.equalsIgnoreCase("Delivery"))
                        holder.img_order_type.setImageResource(R.mipmap.order_type_delivery);
                    else
                        holder.img_order_type.setImageResource(R.mipmap.order_type_pickup);
                }
            }


            // This kiosk block runs last, so its choices override earlier ones: a paid "Card (Pay
            // Here)" order in "CC-Payment Received" shows update order and hides the complete
            // button and message set above.
            if (data.IS_KIOSK_ORDER != null && data.IS_KIOSK_ORDER.length() > 0) {
                if (data.IS_KIOSK_ORDER.equalsIgnoreCase("Yes")) {
                    // A kiosk pay-here order in "CC-Payment Request" gets the accept button, whose
                    // dialog shows the amount note computed in its listener.
                    if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("CC-Payment Request") && data.PAYMENT_METHOD.equalsIgnoreCase("Card (Pay Here)")) {
                        holder.btn_accept.setVisibility(VISIBLE);
                    } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("CC-Payment Received") && data.PAYMENT_METHOD.equalsIgnoreCase("Card (Pay Here)")) {
                        holder.btn_update_order.setVisibility(VISIBLE);
                        holder.btn_complete.setVisibility(GONE);
                        holder.txt_cc_payment_message.setVisibility(GONE);
                    } else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Delivered") && data.PAYMENT_METHOD.equalsIgnoreCase("Card (Pay Here)")) {
                        // Delivered kiosk pay-here orders also show complete, alongside any button
                        // the status branches already made visible.
                        holder.btn_complete.setVisibility(VISIBLE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The card count follows the list handed to the constructor.
            return orderList.size();
        }
    }

    /**
     * Asks the user to confirm the customer's age and attach a document photo, then uploads both
     * before the pickup-code steps continue.
     */
    private void dialogVerifyAgeForAlcoholicItem(final ManageOrderBeans data) {
        // Clearing the shared bitmap means the save check only passes once a photo has been picked
        // in this dialog.
        bitmap = null;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm_age_verification);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        CheckBox check_verify_age;
        CustomTextView btn_save;
        check_verify_age = dialog.findViewById(R.id.check_verify_age);
        // The dialog's preview becomes the activity's image field so onActivityResult can show the
        // result there.
        img_verification_image = dialog.findViewById(R.id.img_verification_image);
        btn_save = dialog.findViewById(R.id.btn_save);

        img_verification_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview offers camera or gallery; the chosen photo arrives later
                // through onActivityResult.
                openGalley();
            }
        });

        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save needs both the checkbox and a photo; missing either shows a short toast and
                // keeps the dialog open.
                if (check_verify_age.isChecked()) {
                    if (bitmap != null) {
                        // The verifier is set on the bean before the upload because the upload's
                        // getParams reads this field when it builds the request.
                        data.ALCOHOLIC_ITEM_AGE_VERIFIED_BY = "Store";
                        uploadAlcoholicOrderVerificationDetails(data, dialog);
                    } else {
                        Toast.makeText(activity, getString(R.string.please_upload_customer_document_image), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.please_confirm_age), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks whether requested utensils are packed; yes continues to the pickup-code dialog, no
     * closes without verifying the code.
     */
    private void dialogUtensils(final ManageOrderBeans data) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        CustomTextView txt_msg, txt_yes, txt_no;

        txt_msg = dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(getString(R.string.have_you_included_requested_utensils));
        txt_no = dialog.findViewById(R.id.txt_no);
        txt_yes = dialog.findViewById(R.id.txt_yes);

        txt_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialogPickupCode(data);
            }
        });

        txt_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Collects the customer's pickup code and sends it to the server; a wrong code keeps this
     * dialog open with the server's message shown.
     */
    private void dialogPickupCode(final ManageOrderBeans data) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_pickup_code);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        CustomEditText edt_pickup_code;
        CustomTextView txt_verify, txt_cancel, txt_invalid_code;


        edt_pickup_code = dialog.findViewById(R.id.edt_pickup_code);
        txt_verify = dialog.findViewById(R.id.txt_verify);
        txt_cancel = dialog.findViewById(R.id.txt_cancel);
        txt_invalid_code = dialog.findViewById(R.id.txt_invalid_code);

        txt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling reloads the list, so any status change from earlier steps, such as an
                // uploaded age check, shows on the card.
                dialog.dismiss();
                getAllOrdersForRestaurantServiceForWaiter();
            }
        });

        txt_verify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code shows a toast and sends nothing; any non-empty text is sent as
                // typed.
                String pickup_code = edt_pickup_code.getText().toString();
                if (pickup_code != null && pickup_code.length() > 0) {
                    txt_invalid_code.setVisibility(GONE);
                    // The invalid label is hidden before each attempt so only the latest reply's
                    // message is shown.
                    verifyPickupCodeForRestaurantService(data, pickup_code, dialog, txt_invalid_code);
                } else {
                    Toast.makeText(activity, getString(R.string.please_enter_pickup_code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the cancellation reasons into the dialog's list; this call checks no network and
     * shows no progress dialog.
     */
    private void getAllCancellationReasonForStoreBranchForNonDeal(final RecyclerView recycler_view_cancel_reason) {
        String url = "https://ws.kioskorders.example/Store_webservices/getAllCancellationReasonForStoreBranchForNonDeal/" + "";
        // The list is local to this call, so each open of the cancel dialog builds its own
        // reasons.
        final List<ReasonsBeans> reasonList = new ArrayList<>();
        AppConstants.printLog("url", "" + url);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppConstants.printLog("response:", response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("data")) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                // An empty or missing data array leaves the list with no adapter,
                                // so no reason can be tapped and confirm keeps refusing.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ReasonsBeans data = new ReasonsBeans();
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        if (jsonObject1.has("ID"))
                                            data.ID = jsonObject1.getString("ID");
                                        if (jsonObject1.has("REASON_DESC"))
                                            data.REASON_DESC = jsonObject1.getString("REASON_DESC");

                                        reasonList.add(data);
                                    }
                                    if (reasonList != null && reasonList.size() > 0) {
                                        ReasonAdapter mAdapter = new ReasonAdapter(activity, reasonList);
                                        recycler_view_cancel_reason.setAdapter(mAdapter);
                                        // Setting the layout manager after the adapter still
                                        // works, since RecyclerView lays out once both are
                                        // present.
                                        recycler_view_cancel_reason.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed reason load only logs, leaving the dialog with an empty list.
                        error.getCause();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(AppConstants.getConstantValues(activity));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
    }

    /**
     * A single-choice list of cancellation reasons whose tapped row writes its ID and text into
     * the activity fields the cancel request sends.
     */
    public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.MyViewHolder> {
        Activity activity;
        List<ReasonsBeans> adapterList;
        /**
         * Position of the checked row; -1 means none, so every row binds unchecked until the first
         * tap.
         */
        int row_index = -1;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_item_name;
            LinearLayout ll_main;
            CheckBox checkbox;

            public MyViewHolder(View view) {
                super(view);
                txt_item_name = view.findViewById(R.id.txt_price);
                ll_main = view.findViewById(R.id.ll_main);
                checkbox = view.findViewById(R.id.checkbox);
                // The checkbox uses a radio-style drawable to show the single-choice behaviour.
                checkbox.setButtonDrawable(getResources().getDrawable(R.drawable.radio_selector));
            }
        }

        public ReasonAdapter(Activity activity, List<ReasonsBeans> list) {
            this.activity = activity;
            this.adapterList = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_selection_list, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            final ReasonsBeans data = this.adapterList.get(position);
            holder.checkbox.setText(data.REASON_DESC);

            // Checking by row_index rather than by stored state means recycled rows never keep an
            // old check mark.
            holder.checkbox.setChecked(position == row_index);
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkbox.setChecked(true);
                    // Storing the tapped position and refreshing all rows unchecks the previous
                    // row, so at most one reason appears selected.
                    row_index = holder.getAdapterPosition();
                    notifyDataSetChanged();
                    // The activity-level fields, not the adapter, carry the choice to the confirm
                    // check and to cancelOrderByStoreForRestaurantServiceAfterPlacingOrder.
                    OTB_REF_STORE_BRANCH_ORDERS_CANCELLATION_REASONS_NON_DEAL_ID = data.ID;
                    cancellation_reason_text = data.REASON_DESC;
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }
    }

    /**
     * Uploads the age verification with its photo as a multipart request; a "1" reply closes the
     * age dialog and continues to utensils or the pickup code.
     */
    private void uploadAlcoholicOrderVerificationDetails(final ManageOrderBeans data, final Dialog dialog) {
        if (AppConstants.isNetworkAvailable(activity)) {
            showProgressDialog();
            String url = "https://ws.kioskorders.example/Store_webservices/uploadAlcoholicOrderVerificationDetails/" + "";
            AppConstants.printLog("url", "" + url);
            // The reply comes as raw NetworkResponse bytes, which are turned into a String before
            // JSON parsing.
            VolleyMultiPartRequestNew multipartRequest = new VolleyMultiPartRequestNew(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    dismissProgressDialog();

                    try {
                        AppConstants.printLog("response", new String(response.data));
                        JSONObject object = new JSONObject(new String(response.data));
                        if (object.has("msg")) {
                            if (object.getString("msg").equalsIgnoreCase("1")) {
                                dialog.dismiss();
                                // Continues the same chain the verify button uses, so a successful
                                // upload leads straight into the remaining pickup steps.
                                if (AppConstants.nullCheckWithoutToast(data.ADD_UTENSILS_PLATE) && data.ADD_UTENSILS_PLATE.equalsIgnoreCase("Yes")) {
                                    dialogUtensils(data);
                                } else {
                                    dialogPickupCode(data);
                                }
                            } else {
                                // Any other msg shows the server's message in an error dialog and
                                // leaves the age dialog open for another try.
                                AppConstants.displayErrorDialog(activity, object.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An upload error only closes the progress dialog; the age dialog and its
                    // chosen photo stay for a retry.
                    dismissProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.putAll(AppConstants.getConstantValues(activity));
                    params.put("STORE_BRANCH_ID", OTB_STORES_BRANCHES_ID);
                    params.put("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", data.OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID);
                    // Sends the verifier set just before the upload, which is "Store" when called
                    // from the age dialog.
                    params.put("ALCOHOLIC_ITEM_AGE_VERIFIED_BY", data.ALCOHOLIC_ITEM_AGE_VERIFIED_BY);

                    AppConstants.printLog("Params", "" + params);
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The current time in milliseconds makes the file name, such as "image"
                    // followed by those digits and ".png", so repeated uploads get distinct names.
                    long imagename = System.currentTimeMillis();
                    if (bitmap != null) {
                        // The photo goes as AGE_VERIFIED_IMAGE PNG bytes; with no bitmap the part
                        // is simply left out.
                        params.put("AGE_VERIFIED_IMAGE", new DataPart("image" + imagename + ".png", getFileDataFromDrawable(bitmap)));
                    }
                    return params;
                }
            };
            // This upload sets no retry policy, so Volley's default timeout and retries apply.
            AppSingleton.getInstance(activity).addToRequestQueue(multipartRequest, "json_obj_req");
        }
    }

    /**
     * Posts a new store status for one order; a "1" reply reloads the list, and for "Complete"
     * also opens the rating popup.
     */
    private void updateShoppingForOrderStatusForRestaurantService(final String STATUS, final ManageOrderBeans data) {
        showProgressDialog();
        String url = "https://ws.kioskorders.example/Store_webservices/updateShoppingForOrderStatusForRestaurantService/" + "";
        AppConstants.printLog(TAG + "url", "" + url);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", response.toString());

                        try {
                            JSONObject object = new JSONObject(response.toString());
                            if (object.has("msg")) {
                                if (object.getString("msg").equalsIgnoreCase("1")) {
                                    // The reload is queued before the popup opens, so the list
                                    // refreshes behind the rating dialog.
                                    getAllOrdersForRestaurantServiceForWaiter();
                                    // Matching ignores case, so both complete buttons, which pass
                                    // "Complete", trigger the rating.
                                    if (STATUS.equalsIgnoreCase("Complete")) {
                                        displayRatingPopup(data);
                                    }
                                } else {
                                    AppConstants.displayErrorDialog(activity, object.getString("message"));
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
                params.put("STATUS", STATUS);
                // Tip and both gratuity values go as "-99", and card status and token as "NA",
                // since these calls carry no payment.
                params.put("TIP_AMOUNT", "-99");
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", data.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", data.HASH_ID);
                params.put("OTB_CUSTOMERS_ID", data.OTB_CUSTOMERS_ID);
                params.put("STORE_SHOPPER_ID", data.OTP_STORES_BRANCHES_SHOPPERS_ID);
                params.put("GRATUITY_PARTY_SIZE", GRATUITY_PARTY_SIZE);
                params.put("GRATUITY_PERCENTAGE", GRATUITY_PERCENTAGE);
                params.put("CARD_PAYMENT_STATUS", "NA");
                params.put("PAYMENT_TOKEN", "NA");

                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
    }

    /**
     * Removes an order the store will not process; a "1" reply reloads the list, any other reply
     * shows the server's message.
     */
    private void dismissCustomerRestaurantOrderRequest(final ManageOrderBeans data) {
        showProgressDialog();
        String url = "https://ws.kioskorders.example/Store_webservices/dismissCustomerRestaurantOrderRequest/" + "";
        AppConstants.printLog(TAG + "url", "" + url);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", response.toString());

                        try {
                            JSONObject object = new JSONObject(response.toString());
                            if (object.has("msg")) {
                                if (object.getString("msg").equalsIgnoreCase("1")) {
                                    getAllOrdersForRestaurantServiceForWaiter();
                                } else {
                                    AppConstants.displayErrorDialog(activity, object.getString("message"));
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

                // The reply is matched by order IDs, hash and customer, plus the store, branch and
                // reference IDs.
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", data.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", data.HASH_ID);
                params.put("OTB_CUSTOMERS_ID", data.OTB_CUSTOMERS_ID);
                params.put("store_id", OTB_STORES_ID);
                params.put("branch_id", OTB_STORES_BRANCHES_ID);
                params.put("ORDER_REF_ID", data.ORDER_REF_ID);
                params.put("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", data.OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID);

                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
    }

    /**
     * Latest rating chosen in the popup; it starts at 5.0 each time the popup opens and is sent as
     * text on submit.
     */
    double rate;

    /**
     * Shows a five-star rating for the customer once an order completes; submit posts the rating,
     * cancel closes without posting, and a timer closes it if still open.
     */
    private void displayRatingPopup(final ManageOrderBeans data) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot close it, so the cancel button, submit or the timeout must
        // end it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rating);
        dialog.show();
        isPopUpVisible = true;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        CustomTextView txt_name, txt_cellno, txt_user_ratings;
        CustomButton btncancel, btn_submit;
        RatingBar ratingbar1;
        ImageView img_user;
        txt_name = dialog.findViewById(R.id.txt_name);
        txt_cellno = dialog.findViewById(R.id.txt_cellno);
        btncancel = dialog.findViewById(R.id.btncancel);
        btn_submit = dialog.findViewById(R.id.btn_submit);
        txt_user_ratings = dialog.findViewById(R.id.txt_user_ratings);
        ratingbar1 = dialog.findViewById(R.id.ratingbar1);
        img_user = dialog.findViewById(R.id.img_user);

        final Drawable mDrawableEmptyStar = this.getResources().getDrawable(R.drawable.greystar);
        Drawable mDrawableFillStar = this.getResources().getDrawable(R.drawable.blackstar);

        ratingbar1.setStarEmptyDrawable(mDrawableEmptyStar);
        ratingbar1.setStarFillDrawable(mDrawableFillStar);
        ratingbar1.setmClickable(true);

        // All five stars start filled and rate starts at 5.0, so submitting without a touch sends
        // "5.0".
        ratingbar1.setStar(5.0f);
        ratingbar1.setStarCount(5);
        rate = 5.0;
        ratingbar1.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // The float becomes a double, so 3.5 stars later goes out as "3.5".
                rate = RatingCount;
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is cleared before closing so the timeout finds it false and does
                // nothing more.
                isPopUpVisible = false;
                dialog.dismiss();
                updateCustomerRating(data, "" + rate);
            }
        });

        // After AppConstants.customer_rating_screen_timeout milliseconds the popup closes if the
        // flag is still true; cancel leaves the flag true, so the timer's dismiss then runs on an
        // already closed dialog.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPopUpVisible) {
                    isPopUpVisible = false;
                    dialog.dismiss();
                }
            }
        }, AppConstants.customer_rating_screen_timeout);
    }

    /**
     * Posts the store's rating of the customer for this order; a "1" reply reloads the list, and
     * no progress dialog is shown.
     */
    private void updateCustomerRating(final ManageOrderBeans data, final String given_rating) {
        String url = "https://ws.kioskorders.example/Store_webservices/updateCustomerRating" + "";
        AppConstants.printLog(TAG + "url", "" + url);

        AppConstants.printLog(TAG + "updateCustomerRating:", "==========");
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppConstants.printLog(TAG + "response:", response.toString());

                        try {
                            JSONObject object = new JSONObject(response.toString());
                            if (object.has("msg")) {
                                if (object.getString("msg").equalsIgnoreCase("1")) {
                                    getAllOrdersForRestaurantServiceForWaiter();
                                } else {
                                    AppConstants.displayErrorDialog(activity, object.getString("message"));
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
                        error.getCause();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The rating goes as text, such as "4.0", with the store ID as the rater and the
                // order and customer IDs from the bean.
                params.put("given_rating", given_rating);
                params.put("rating_by_id", OTB_STORES_ID);
                params.put("svc_type_id", "2");
                params.put("order_id", data.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("customer_id", data.OTB_CUSTOMERS_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
    }

    /**
     * Checks the typed pickup code with the server; success closes the code dialog and reloads,
     * and a rejection shows the server's message in the dialog.
     */
    private void verifyPickupCodeForRestaurantService(final ManageOrderBeans data, final String pickup_code, final Dialog verifyDialog, final CustomTextView txt_invalid_code) {
        String url = "https://ws.kioskorders.example/Store_webservices/verifyPickupCodeForRestaurantService/" + "";
        AppConstants.printLog(TAG + "url", "" + url);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppConstants.printLog(TAG + "response:", response.toString());
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            if (object.has("msg")) {
                                if (object.getString("msg").equalsIgnoreCase("1")) {
                                    // The dialog is dismissed only while the activity is alive, so
                                    // a reply after the screen closes does not touch its window.
                                    if (verifyDialog != null && !isFinishing())
                                        verifyDialog.dismiss();
                                    getAllOrdersForRestaurantServiceForWaiter();
                                } else {
                                    // A rejected code makes the invalid label visible and replaces
                                    // its text with the server's message when one is given.
                                    txt_invalid_code.setVisibility(VISIBLE);
                                    if (object.has("message"))
                                        txt_invalid_code.setText(object.getString("message"));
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
                        error.getCause();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("OTB_STORES_BRANCHES_ID", OTB_STORES_BRANCHES_ID);
                params.put("OTB_STORES_ID", OTB_STORES_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", data.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", data.HASH_ID);
                params.put("OTB_CUSTOMERS_ID", data.OTB_CUSTOMERS_ID);
                params.put("PICKUP_CODE", pickup_code);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
    }

    /**
     * Charges the order's saved card on the server; the passed button is re-enabled on any reply,
     * and a "1" reply either moves kiosk pay-here orders to "Delivered" or reloads.
     */
    private void processCardPaymentForRestaurantService(final ManageOrderBeans data, final CustomButton btn_process_card_payment) {
        showProgressDialog();
        String url = "https://ws.kioskorders.example/Store_webservices/processCardPaymentForRestaurantService/" + "";
        AppConstants.printLog(TAG + "url", "" + url);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        // Re-enabling comes before parsing so the button recovers even when the
                        // reply cannot be parsed.
                        btn_process_card_payment.setEnabled(true);
                        btn_process_card_payment.setAlpha(1);
                        AppConstants.printLog(TAG + "response:", response.toString());
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            if (object.has("msg")) {
                                if (object.getString("msg").equalsIgnoreCase("1")) {
                                    if (data.IS_KIOSK_ORDER != null && data.IS_KIOSK_ORDER.length() > 0) {
                                        // For kiosk "Card (Pay Here)" orders a charge is followed
                                        // by the "Delivered" status update, whose own "1" reply
                                        // reloads the list.
                                        if (data.IS_KIOSK_ORDER.equalsIgnoreCase("Yes") && data.PAYMENT_METHOD.equalsIgnoreCase("Card (Pay Here)")) {
                                            updateShoppingForOrderStatusForRestaurantService("Delivered", data);
                                        } else {
                                            getAllOrdersForRestaurantServiceForWaiter();
                                        }
                                    } else {
                                        getAllOrdersForRestaurantServiceForWaiter();
                                    }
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
                        btn_process_card_payment.setEnabled(true);
                        btn_process_card_payment.setAlpha(1);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", data.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", data.HASH_ID);
                params.put("OTB_CUSTOMERS_ID", data.OTB_CUSTOMERS_ID);
                params.put("OTB_STORES_ID", OTB_STORES_ID);
                // Tip goes as "-99" and no card fields are sent, unlike the one-time payment
                // below.
                params.put("TIP_AMOUNT", "-99");
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
    }

    /**
     * Charges a card entered in the dialog for this order alone. A "1" reply reloads the list and
     * closes the dialog. Any other reply re-enables the button and toasts the server's message,
     * and an error re-enables the button.
     */
    private void processOneTimeCardPaymentForRestaurantService(final ManageOrderBeans data, final Dialog anotherCardDialog, final CustomButton btn_process_card_payment) {
        // The progress dialog stays up until a reply or error, both of which dismiss it first.
        showProgressDialog();
        String url = "https://ws.kioskorders.example/Store_webservices/processOneTimeCardPaymentForRestaurantService/" + "";
        AppConstants.printLog(TAG + "url", "" + url);

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", response.toString());

                        try {
                            JSONObject object = new JSONObject(response.toString());
                            if (object.has("msg")) {
                                if (object.getString("msg").equalsIgnoreCase("1")) {
                                    // The reload is queued before the card dialog closes, and the
                                    // close is skipped when the dialog is already gone or the
                                    // activity is finishing.
                                    getAllOrdersForRestaurantServiceForWaiter();
                                    if (anotherCardDialog != null && anotherCardDialog.isShowing() && !activity.isFinishing()) {
                                        anotherCardDialog.dismiss();
                                    }
                                } else {
                                    // The server's message is prefixed with an empty string, so a
                                    // missing text becomes "null" in the toast rather than an
                                    // exception from Toast itself.
                                    btn_process_card_payment.setEnabled(true);
                                    btn_process_card_payment.setAlpha(1);
                                    Toast.makeText(activity, "" + object.getString("message"), Toast.LENGTH_SHORT).show();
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
                        btn_process_card_payment.setEnabled(true);
                        btn_process_card_payment.setAlpha(1);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(AppConstants.getConstantValues(activity));

                // Order amount and currency come from the bean as parsed from the order list, next
                // to the IDs identifying the order.
                params.put("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", data.OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID);
                params.put("STORE_CURRENCY_CODE", data.STORE_CURRENCY_CODE);
                params.put("STORE_GRAND_TOTAL_AMOUNT", data.STORE_GRAND_TOTAL_AMOUNT);

                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", data.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", data.HASH_ID);
                params.put("OTB_CUSTOMERS_ID", data.OTB_CUSTOMERS_ID);

                params.put("OTB_STORES_ID", OTB_STORES_ID);
                params.put("OTB_STORES_BRANCHES_ID", OTB_STORES_BRANCHES_ID);

                params.put("CARD_TYPE", data.CARD_TYPE);
                params.put("CARD_EXP_MM", data.CARD_EXP_MM);
                params.put("CARD_EXP_YYYY", data.CARD_EXP_YYYY);
                // PRIMARY_PAYMENT_OPTION goes as "No" and the tip as "-99"; the card fields were
                // copied onto the bean by the dialog's button.
                params.put("PRIMARY_PAYMENT_OPTION", "No");
                params.put("CARD_NUMBER", data.CARD_NUMBER);
                params.put("CARD_CVC", data.CARD_CVC);
                params.put("ZIP_CODE", data.ZIP_CODE);
                params.put("TIP_AMOUNT", "-99");

                // Card number and CVC are kept out of the log
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("CARD_NUMBER");
                logParams.remove("CARD_CVC");
                AppConstants.printLog(TAG, ":" + logParams);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");

    }

    /**
     * Cancels an accepted order with the reason picked in the dialog; a "1" reply reloads the list
     * and anything else shows the server's message.
     */
    private void cancelOrderByStoreForRestaurantServiceAfterPlacingOrder(final ManageOrderBeans data) {
        showProgressDialog();
        String url = "https://ws.kioskorders.example/Store_webservices/cancelOrderByStoreForRestaurantServiceAfterPlacingOrder/" + "";
        AppConstants.printLog("Response--cancelOrderByStoreForRestaurantServiceAfterPlacingOrder--", "" + url);

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--cancelOrderByStoreForRestaurantServiceAfterPlacingOrder--", "" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without msg goes to the error dialog branch, where a missing
                            // "message" throws and is caught below.
                            if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                getAllOrdersForRestaurantServiceForWaiter();
                            } else {
                                AppConstants.displayErrorDialog(activity, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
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
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", data.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", data.HASH_ID);

                params.put("customer_id", data.OTB_CUSTOMERS_ID);
                params.put("branch_id", OTB_STORES_BRANCHES_ID);
                params.put("store_id", OTB_STORES_ID);
                // Both reason fields are read when Volley builds the body, so they must stay
                // unchanged until then; reopening the cancel dialog meanwhile would clear them.
                params.put("cancellation_reason_text", cancellation_reason_text);
                params.put("OTB_REF_STORE_BRANCH_ORDERS_CANCELLATION_REASONS_NON_DEAL_ID", OTB_REF_STORE_BRANCH_ORDERS_CANCELLATION_REASONS_NON_DEAL_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", "" + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");

    }

    /**
     * Offers camera, gallery or cancel; each choice is matched by its label string, so the three
     * labels must stay distinct.
     */
    private void openGalley() {
        final CharSequence[] options = {getString(R.string.take_photo), getString(R.string.choose_galley), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The camera result returns with CAPTURE_IMAGE and is read from the file that
                // createImageFile made.
                if (options[item].equals(getString(R.string.take_photo))) {
                    pickImage(CAPTURE_IMAGE);
                } else if (options[item].equals(getString(R.string.choose_galley))) {
                    // The gallery picker compresses the image and caps it at 540 by 540 pixels;
                    // its result reaches onActivityResult under the library's own request code.
                    ImagePicker.with(activity)
                            .compress(256)
                            .maxResultSize(540, 540)
                            .galleryOnly()
                            .start();
                } else if (options[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    // Launches the camera, writing the photo into a new temporary file
    private void pickImage(final int code) {
        // Starts the camera only when some app can handle the capture intent; otherwise the tap
        // does nothing.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;

            try {
                // A failure to create the file leaves photoFile null, so the camera is not started
                // and no message is shown.
                photoFile = createImageFile();
            } catch (IOException ex) {
            }

            if (photoFile != null) {
                // The file is exposed through a FileProvider whose authority is the package name
                // plus ".fileprovider", and the camera writes the full photo into it.
                Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(cameraIntent, code);
            }
        }
    }

    /**
     * Creates an empty JPEG in the app's external pictures folder and records its path for the
     * camera result.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The name is "IMG_" plus the yyyyMMdd_HHmmss time and "_", with createTempFile adding a
        // unique suffix and ".jpg", so captures in the same second do not collide.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // onActivityResult reads this path, so this call must run before the camera starts.
        imageFilePath = image.getAbsolutePath();
        return image;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or capture leaves the bitmap as it was, which is null right after the
        // age dialog opens.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // This branch reads a bitmap through the content resolver and shows it in the age dialog's
        // preview.
        if (requestCode == SELECT_IMAGE) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                    img_verification_image.setImageBitmap(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CAPTURE_IMAGE) {
            try {
                File f = new File(imageFilePath);
                int size = (int) f.length();
                byte[] bytes = new byte[size];
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
                buf.read(bytes, 0, bytes.length);
                buf.close();
                // The camera photo is decoded at reduced size and turned upright by getBitmap
                // before the preview and later upload use it.
                bitmap = getBitmap(imageFilePath);
                img_verification_image.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Any other request code with RESULT_OK, such as the gallery picker's, decodes the
            // file at the path AppConstants resolves from the returned URI.
            Uri resultUri = data.getData();
            bitmap = BitmapFactory.decodeFile(AppConstants.getPath(activity, resultUri));
            img_verification_image.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes a photo at a quarter of its width and height and rotates it upright from its EXIF
     * tag; any exception gives null.
     */
    public Bitmap getBitmap(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 4 turns a 4000 by 3000 photo into a 1000 by 750 bitmap, sixteen
            // times fewer pixels.
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // EXIF is read from the original file, since the decoded bitmap carries no
            // orientation.
            int angle = getImageRotation(new File(path));
            if (angle != 0) {
                bitmap = getBitmapRotatedByDegree(bitmap, angle);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0, 90, 180 or 270; an unreadable file leaves exif null and gives 0.
     */
    private static int getImageRotation(File imageFile) {
        ExifInterface exif = null;
        int exifRotation = 0;
        try {
            exif = new ExifInterface(imageFile.getPath());
            exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Missing orientation tags fall back to ORIENTATION_NORMAL, which exifToDegrees maps to 0.
        return (exif == null) ? 0 : exifToDegrees(exifRotation);
    }

    /**
     * Only the three pure rotation tags map to degrees; normal, flipped and transposed tags all
     * give 0, so mirrored photos are not corrected.
     */
    private static int exifToDegrees(int rotate) {
        if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (rotate == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (rotate == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Rotates the whole bitmap about its origin; createBitmap fits the result, so 1000 by 750
     * turned 90 degrees becomes 750 by 1000.
     */
    private static Bitmap getBitmapRotatedByDegree(Bitmap bitmap, int rotationDegree) {
        Matrix matrix = new Matrix();
        matrix.preRotate(rotationDegree);
        // The final true enables filtering, so the rotated pixels are smoothed rather than
        // sampled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Encodes a bitmap as PNG bytes for the multipart upload part.
     */
    public byte[] getFileDataFromDrawable(Bitmap bmp) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 50 has no effect on the output bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }



}
