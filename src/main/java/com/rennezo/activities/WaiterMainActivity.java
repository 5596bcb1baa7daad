/*
 * Shows a waiter the restaurant's available tables and opens the menu screen for the table that is
 * tapped. It also offers a passcode-protected logout and a button that opens order management.
 * Each time the screen resumes, getAllTableTypesWithNamesByRestaurant posts the store and branch
 * ids from PrefManager. It then turns the JSON reply into TableBeans and hands them to the inner
 * SelectTableRecyclerAdapter. The logout dialog builds a six-character code into the shared
 * KIOSK_LOGOUT_CODE field. setStoreBranchKioskLogout then posts that code and, on success, clears
 * preferences and returns to LoginActivity.
 */
package com.rennezo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rennezo.R;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomEditText;
import com.rennezo.custom_widgets.CustomTextView;
import com.rennezo.model.TableBeans;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the logout text and the manage-order button; onClick
 * tells them apart by comparing view references.
 */
public class WaiterMainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the activity as a Context so that code inside anonymous listeners and the inner
     * adapter, where this would mean the listener, can still reach it.
     */
    Activity activity = this;
    /**
     * Both network calls share this progress dialog, and it is only shown and hidden through the
     * guarded helpers below.
     */
    ProgressDialog mProgressDialog;
    PrefManager prefManager;
    String TAG = "WaiterMainActivity-->";

    RecyclerView recycler_view_select_table;
    /**
     * Rebuilt from scratch by each table response that has a non-empty data array; the adapter
     * keeps this same list object rather than a copy.
     */
    List<TableBeans> tableList;

    CustomTextView txt_logout;

    /**
     * Kept as a field so the logout response callback, which runs later, can dismiss the dialog
     * that collected the passcode.
     */
    Dialog pinDialog;


    CustomButton btn_manage_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiter_main);

        mProgressDialog = AppConstants.getDialog(activity);
        prefManager = new PrefManager(activity);

        initViews();
    }

    /**
     * Fetching here rather than in onCreate reloads tables each time the waiter comes back, for
     * example from the menu or order screens; without a network nothing is requested, no message
     * is shown and the previous list stays on screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppConstants.isNetworkAvailable(activity)) {
            getAllTableTypesWithNamesByRestaurant();
        }
    }

    private void initViews() {

        recycler_view_select_table = findViewById(R.id.recycler_view_select_table);
        recycler_view_select_table.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        txt_logout = findViewById(R.id.txt_logout);
        btn_manage_order = findViewById(R.id.btn_manage_order);


        txt_logout.setOnClickListener(this);
        btn_manage_order.setOnClickListener(this);


    }


    /**
     * Posts the store and branch ids, parses the data array into TableBeans, drops entries whose
     * TABLE_NUMBER is "-99" or fails the null check, and installs a new adapter or shows a
     * no-table dialog.
     */
    private void getAllTableTypesWithNamesByRestaurant() {
        // Shown before the request is queued; both the success and the error listener dismiss it,
        // so every reply path closes it.
        showProgressDialog();

        String url = "https://ws.service-host.example/Store_webservices/getAllTableTypesWithNamesByRestaurant/";

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("getAllTableTypesWithNamesByRestaurant", "" + response);

                        try {
                            // A body that is not a JSON object throws JSONException, which is only
                            // printed, so the screen is left unchanged.
                            JSONObject jResp = new JSONObject(response);

                            // When the data key is missing or the array is empty, nothing is
                            // rebuilt and no dialog appears, so the tables from an earlier fetch
                            // remain.
                            if (jResp.has("data")) {
                                JSONArray jsonArray = jResp.getJSONArray("data");

                                if (jsonArray.length() > 0) {
                                    // A fresh list per response keeps tables from a previous fetch
                                    // from being appended twice.
                                    tableList = new ArrayList<>();

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        // Each field is copied only when its key is present, so a
                                        // missing key leaves that field at the TableBeans default.
                                        TableBeans tableBeans = new TableBeans();

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        if (jsonObject.has("TABLE_TYPE_NAME")) {
                                            tableBeans.TABLE_TYPE_NAME = jsonObject.getString("TABLE_TYPE_NAME");
                                        }

                                        if (jsonObject.has("OTB_REF_BOOK_TABLE_TYPES_ID")) {
                                            tableBeans.OTB_REF_BOOK_TABLE_TYPES_ID = jsonObject.getString("OTB_REF_BOOK_TABLE_TYPES_ID");
                                        }

                                        if (jsonObject.has("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID")) {
                                            tableBeans.OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID = jsonObject.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID");
                                        }

                                        if (jsonObject.has("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID")) {
                                            tableBeans.OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID = jsonObject.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID");
                                        }

                                        if (jsonObject.has("TABLE_NUMBER")) {
                                            tableBeans.TABLE_NUMBER = jsonObject.getString("TABLE_NUMBER");
                                        }

                                        // The table_order_ prefixed keys fill the unprefixed bean
                                        // fields; these two values are what a tap on the table
                                        // saves into preferences.
                                        if (jsonObject.has("table_order_OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID")) {
                                            tableBeans.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = jsonObject.getString("table_order_OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID");
                                        }

                                        if (jsonObject.has("table_order_HASH_ID")) {
                                            tableBeans.HASH_ID = jsonObject.getString("table_order_HASH_ID");
                                        }

                                        // "-99" marks a table entry that is not listed
                                        if (AppConstants.nullCheckWithoutToast(tableBeans.TABLE_NUMBER)) {
                                            if (!tableBeans.TABLE_NUMBER.equalsIgnoreCase("-99")) {
                                                tableList.add(tableBeans);
                                            }
                                        }

                                    }


                                    // Filtering can drop every entry: three rows all numbered
                                    // "-99" give an empty list, and the error dialog is shown
                                    // instead of an adapter.
                                    if ((tableList != null) && (tableList.size() > 0)) {
                                        // A new adapter on each fetch replaces the old one, so the
                                        // list always reflects the latest reply.
                                        SelectTableRecyclerAdapter tableRecyclerAdapter = new SelectTableRecyclerAdapter(tableList);
                                        recycler_view_select_table.setAdapter(tableRecyclerAdapter);
                                    } else {
                                        AppConstants.displayErrorDialog(activity, getString(R.string.no_table_available_try_later));
                                    }


                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // On timeout or HTTP failure only the progress dialog is closed and the trace printed;
            // the waiter gets no message and the old list stays.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            // Volley calls this when it builds the POST body, so the preference values are read at
            // send time, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("IS_AVAILABLE", "Y");
                params.put("store_branch_id", prefManager.getLoggedInStoreBranchId());
                params.put("store_id", prefManager.getLoggedInStoresId());

                // Added after the three keys above, so any key with the same name coming from
                // getConstantValues overwrites them.
                params.putAll(AppConstants.getConstantValues(activity));

                AppConstants.printLog("Params", "" + params);

                return params;
            }
        };

        // Each attempt waits up to 20000 ms, and retries follow Volley's default retry count and
        // backoff multiplier.
        int socketTimeout = 20000;

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppSingleton.getInstance(activity).addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Dismissing only while showing and while the activity is not finishing lets a reply that
     * arrives after the screen is closing skip the dialog's window.
     */
    private void dismissProgressDialog() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing() && (!activity.isFinishing())) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The not-showing check keeps a second request from calling show on a dialog that is already
     * visible.
     */
    private void showProgressDialog() {
        if ((mProgressDialog != null) && (!mProgressDialog.isShowing()) && (!activity.isFinishing())) {
            mProgressDialog.show();
        }
    }

    /**
     * Lists tables as one text row each; a tap saves that table's order ids to preferences and
     * opens MenuItemListActivity in waiter eat-in mode.
     */
    public class SelectTableRecyclerAdapter extends RecyclerView.Adapter<SelectTableRecyclerAdapter.MyViewHolder> {
        List<TableBeans> adapterList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_table;


            public MyViewHolder(View view) {
                super(view);
                txt_table = view.findViewById(R.id.txt_table);


            }
        }

        /**
         * Stores the caller's list by reference, so getItemCount reflects that list's current
         * size.
         */
        public SelectTableRecyclerAdapter(List<TableBeans> tableList) {
            this.adapterList = tableList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_select_table, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
            // Reads the row through the holder's current adapter position instead of the bind-time
            // position argument.
            final TableBeans tableBeans = adapterList.get(holder.getAdapterPosition());

            // Builds the label from type name and number: type "Booth" with number "4" gives
            // "Booth(4)", and a type that fails the null check gives "(4)".
            String table_text = "";

            if (AppConstants.nullCheckWithoutToast(tableBeans.TABLE_TYPE_NAME)) {
                table_text = tableBeans.TABLE_TYPE_NAME;
            }

            if (AppConstants.nullCheckWithoutToast(tableBeans.TABLE_NUMBER)) {
                table_text = table_text + "(" + tableBeans.TABLE_NUMBER + ")";
            }
            holder.txt_table.setText(table_text);

            holder.txt_table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Saved before the next screen starts so it can read this table's existing
                    // order hash and order id from preferences.
                    prefManager.setHashIdRestaurant(tableBeans.HASH_ID);
                    prefManager.setOtbCustomersOrdersRestaurantsId(tableBeans.OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);

                    Intent intent = new Intent(activity, MenuItemListActivity.class);
                    // Fixed extras mark the order as an eat-in waiter order; the table extras come
                    // from the tapped row.
                    intent.putExtra("KIOSK_EATIN_TAKEOUT", "Eat In");
                    intent.putExtra("KIOSK_ORDER_TYPE", "Waiter");
                    intent.putExtra("TABLE_TYPE_NAME", tableBeans.TABLE_TYPE_NAME);
                    intent.putExtra("TABLE_NUMBER", tableBeans.TABLE_NUMBER);
                    intent.putExtra("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID", tableBeans.OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID);
                    intent.putExtra("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID", tableBeans.OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }
    }

    @Override
    public void onClick(View v) {

        // Views are compared by reference against the two fields set in initViews; any other view
        // does nothing.
        if (v == txt_logout) {
            displayKioskLogoutPasscodeDialog();
        } else if (v == btn_manage_order) {
            startActivity(new Intent(activity,ManageOrderRestaurantActivity.class));
        }
    }

    /**
     * Builds a six-box passcode dialog where each filled box moves focus to the next, and the
     * logout button sends the joined code.
     */
    private void displayKioskLogoutPasscodeDialog() {
        pinDialog = new Dialog(activity);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        pinDialog.setContentView(R.layout.dialog_passcode);
        pinDialog.show();
        // Widens the dialog to the full screen width, with its height fitting the content.
        pinDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        CustomTextView txt_verify = pinDialog.findViewById(R.id.txt_verify);
        CustomTextView txt_cancel = pinDialog.findViewById(R.id.txt_cancel);
        CustomTextView txt_title = pinDialog.findViewById(R.id.txt_title);

        final CustomEditText edt_otp_one = pinDialog.findViewById(R.id.edt_otp_one);
        final CustomEditText edt_otp_two = pinDialog.findViewById(R.id.edt_otp_two);
        final CustomEditText edt_otp_three = pinDialog.findViewById(R.id.edt_otp_three);
        final CustomEditText edt_otp_four = pinDialog.findViewById(R.id.edt_otp_four);
        final CustomEditText edt_otp_five = pinDialog.findViewById(R.id.edt_otp_five);
        final CustomEditText edt_otp_six = pinDialog.findViewById(R.id.edt_otp_six);

        // Focus moves forward as soon as a box holds exactly one character, so typing 1, 2, 3
        // fills the first three boxes in turn.
        edt_otp_one.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_one.getText().toString().length() == 1) {
                    edt_otp_two.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edt_otp_two.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_two.getText().toString().length() == 1) {
                    edt_otp_three.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edt_otp_three.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_three.getText().toString().length() == 1) {
                    edt_otp_four.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edt_otp_four.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_four.getText().toString().length() == 1) {
                    edt_otp_five.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The fifth box hands focus to the sixth, which has no watcher because it is the last box.
        edt_otp_five.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_five.getText().toString().length() == 1) {
                    edt_otp_six.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        txt_title.setText(getString(R.string.logout_passcode));
        txt_verify.setText(getString(R.string.logout));
        txt_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty boxes add nothing to the join, so filling only five boxes yields a
                // five-character code.
                KIOSK_LOGOUT_CODE = edt_otp_one.getText().toString() + edt_otp_two.getText().toString() + edt_otp_three.getText().toString() + edt_otp_four.getText().toString() + edt_otp_five.getText().toString() + edt_otp_six.getText().toString();

                // The nullCheck call is given the enter_passcode message, and only when it passes
                // is the length checked.
                if (AppConstants.nullCheck(activity, KIOSK_LOGOUT_CODE, getString(R.string.enter_passcode))) {

                    // Exactly six characters are required: "12345" shows the passcode toast and
                    // sends nothing.
                    if (KIOSK_LOGOUT_CODE.length() == 6) {
                        setStoreBranchKioskLogout();
                    } else {
                        Toast.makeText(activity, getString(R.string.enter_passcode), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; KIOSK_LOGOUT_CODE still holds whatever the last
                // verify tap set.
                pinDialog.dismiss();
            }
        });
    }

    /**
     * Written by the verify handler and read by getParams when the logout body is built, so it
     * must be set before the request is queued.
     */
    String KIOSK_LOGOUT_CODE;

    /**
     * Posts the branch id, the typed code and the kiosk user id; msg "1" logs out, and any other
     * msg shows the server's message.
     */
    private void setStoreBranchKioskLogout() {
        showProgressDialog();

        final String url = "https://ws.service-host.example/Store_webservices/setStoreBranchKioskLogout/";
        AppConstants.printLog(TAG + "url", url + "");

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();

                        AppConstants.printLog(TAG + "response:", response.toString());

                        try {
                            JSONObject resObj = new JSONObject(response.toString());

                            if (resObj.has("msg")) {
                                // Only the string "1", compared ignoring case, counts as a
                                // successful logout.
                                if (resObj.getString("msg").equalsIgnoreCase("1")) {

                                    if ((pinDialog != null) && pinDialog.isShowing() && (!activity.isFinishing())) {
                                        pinDialog.dismiss();
                                    }

                                    // Preferences are cleared before the login screen opens, so
                                    // the stored ids and order values from this session are gone.
                                    prefManager.clear();

                                    Intent in = new Intent(activity, LoginActivity.class);
                                    startActivity(in);
                                    // Closes this activity and the ones below it in the task, so
                                    // Back from the login screen cannot return here.
                                    finishAffinity();
                                } else {
                                    // If the reply has no message key, getString throws, and the
                                    // catch below only prints it.
                                    AppConstants.displayErrorDialog(activity, resObj.getString("message"));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As with the table fetch, a network error closes the progress dialog but leaves
                // the passcode dialog open with no message.
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("branch_id", prefManager.getLoggedInStoreBranchId());
                // The field is read here at send time, so it carries the code from the verify tap
                // that queued this request.
                params.put("KIOSK_LOGOUT_CODE", KIOSK_LOGOUT_CODE);
                params.put("OTB_STO_BRAN_KIOSK_ID", prefManager.getuserid());


                // Merged after the three own keys, so same-named constant values take precedence.
                params.putAll(AppConstants.getConstantValues(activity));
                // the passcode is kept out of the log
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("KIOSK_LOGOUT_CODE");
                AppConstants.printLog(TAG, ":" + loggedParams);
                return params;
            }
        };

        // Uses the same 20000 ms per-attempt timeout and default retry settings as the table
        // request.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppSingleton.getInstance(activity).addToRequestQueue(jsonObjReq, "json_obj_req");
    }
}
