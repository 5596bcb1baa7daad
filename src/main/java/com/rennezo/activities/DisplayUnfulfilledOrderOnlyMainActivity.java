/*
 * Shows a kiosk list of the logged-in store branch's pending orders for the current day and keeps
 * it fresh: onResume fetches once, and a CountDownTimer that restarts itself when it finishes
 * fetches on every tick. Each fetch posts the store and branch ids with today's date, turns
 * listOfCustOrder into ManageOrderBeans, and hands a new list to the inner adapter, which draws
 * striped, numbered rows. Logout goes through a six-box passcode dialog; its verify button joins
 * the boxes into the KIOSK_LOGOUT_CODE field, which the logout request's getParams then reads. A
 * successful logout clears stored preferences, opens LoginActivity and closes this task's
 * activities, and onDestroy stops the timer.
 */
package com.rennezo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rennezo.R;
import com.rennezo.custom_widgets.CustomEditText;
import com.rennezo.custom_widgets.CustomTextView;
import com.rennezo.model.ManageOrderBeans;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayUnfulfilledOrderOnlyMainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity so the anonymous listeners, the timer and the adapter can use it as a
     * Context or check isFinishing.
     */
    Activity activity = this;
    RecyclerView recycler_view_unfulfilled_orders;
    PrefManager prefManager;
    /**
     * Replaced by a new list on each successful response; the adapter built from that response
     * keeps a reference to the same list.
     */
    List<ManageOrderBeans> orderList;
    CustomTextView txt_no_data_available;
    CountDownTimer yourCountDownTimer;
    /**
     * Prefix used only in the logout request's log lines.
     */
    String TAG = "DisplayUnfulfilledOrderOnlyMainActivity-->";
    CustomTextView txt_logout;
    ProgressDialog mProgressDialog;
    /**
     * Kept as a field so the logout response can close the dialog that started it.
     */
    Dialog pinDialog;
    /**
     * Written by the verify click and read later by the logout request's getParams, so the request
     * sends whatever the last verify click built.
     */
    String KIOSK_LOGOUT_CODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_unfulfilled_order_only_main);
        // Views are bound before the timer starts, because every tick's response writes to the
        // RecyclerView and the empty-state text.
        initViews();
        // Needed by getParams of both requests, which read the logged-in store, branch and user
        // ids from it.
        prefManager = new PrefManager(activity);
        // Shared by both requests; show and dismiss go through the guarded helpers below.
        mProgressDialog = AppConstants.getDialog(activity);
        countDownTimer(AppConstants.TIMER_DURATION);
    }

    private void initViews() {
        recycler_view_unfulfilled_orders = (RecyclerView) findViewById(R.id.recycler_view_unfulfilled_orders);
        // Rows are stacked vertically, top to bottom.
        recycler_view_unfulfilled_orders.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        txt_no_data_available = (CustomTextView) findViewById(R.id.txt_no_data_available);
        txt_logout = (CustomTextView) findViewById(R.id.txt_logout);
        // Clicks are routed to this activity's onClick, which compares the view against
        // txt_logout.
        txt_logout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes when the screen returns to the front. Offline, nothing is fetched and no
        // message is shown, and the timer's ticks hit the same check inside the fetch.
        if (AppConstants.isNetworkAvailable(activity)) {
            getAllPendingOrdersForStoreBranchForRestaurantService();
        }
    }

    @Override
    protected void onDestroy() {
        // The field always holds the running timer, as onFinish puts each new one there.
        yourCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Creates and starts a timer of the given length that fires one fetch per tick, spaced by
     * DISPLAY_KIOSK_TIMER_INTERVAL. The new timer is stored in yourCountDownTimer so that
     * onDestroy cancels the latest one.
     */
    private void countDownTimer(long timer) {
        yourCountDownTimer = new CountDownTimer(timer, AppConstants.DISPLAY_KIOSK_TIMER_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick does not wait for an earlier fetch to finish. Each request is queued on
                // its own, so the response that arrives last decides what the list shows.
                getAllPendingOrdersForStoreBranchForRestaurantService();
            }

            @Override
            public void onFinish() {
                AppConstants.printLog("onFinish", "onFinish");
                // Each finished run starts a fresh timer of the same length, so polling continues
                // run after run until onDestroy cancels it. Every tick in between fires one fetch,
                // spaced by DISPLAY_KIOSK_TIMER_INTERVAL.
                countDownTimer(AppConstants.TIMER_DURATION);
                AppConstants.printLog("Restarted", "Restarted");
            }
        }.start();
    }

    private void getAllPendingOrdersForStoreBranchForRestaurantService() {
        // The timer calls this method directly, so the network check here also covers ticks, not
        // just onResume.
        if (AppConstants.isNetworkAvailable(activity)) {
            AppConstants.printLog("url", "https://ws.kioskservice.example/Store_webservices/getAllPendingOrdersForStoreBranchForRestaurantService/" + "");
            // The dialog is only shown when it is not already visible, so overlapping fetches
            // share one dialog, and the first response to arrive dismisses it.
            showProgressDialog();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://ws.kioskservice.example/Store_webservices/getAllPendingOrdersForStoreBranchForRestaurantService/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            AppConstants.printLog("onResponse", response + "");
                            // Hidden first. If parsing later throws, the empty-state text stays
                            // hidden and the RecyclerView keeps the adapter it had before.
                            txt_no_data_available.setVisibility(View.GONE);
                            orderList = new ArrayList<>();
                            // Dismissed before parsing, so a malformed response cannot leave the
                            // spinner on screen.
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                // A msg of "1", in any case, is the success path; any other value
                                // shows the empty state. A missing msg key makes getString throw,
                                // which lands in the catch below.
                                if (jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                    // Without listOfCustOrder nothing further changes: the empty
                                    // text is already hidden and the previous adapter stays in
                                    // place.
                                    if (jsonObject.has("listOfCustOrder")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("listOfCustOrder");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            ManageOrderBeans obj = new ManageOrderBeans();
                                            // Each key is optional. An absent key leaves that bean
                                            // field as ManageOrderBeans sets it, and the adapter
                                            // treats null or empty values as blank.
                                            if (object.has("ORDER_FROM_TABLE_NUMBER")) {
                                                obj.ORDER_FROM_TABLE_NUMBER = object.getString("ORDER_FROM_TABLE_NUMBER");
                                            }
                                            if (object.has("KIOSK_ORDER_CUST_NAME")) {
                                                obj.KIOSK_ORDER_CUST_NAME = object.getString("KIOSK_ORDER_CUST_NAME");
                                            }
                                            if (object.has("ORDER_REF_ID")) {
                                                obj.ORDER_REF_ID = object.getString("ORDER_REF_ID");
                                            }
                                            if (object.has("STORE_LEVEL_ORDER_STATUS")) {
                                                obj.STORE_LEVEL_ORDER_STATUS = object.getString("STORE_LEVEL_ORDER_STATUS");
                                            }
                                            if (object.has("confirmation_number")) {
                                                obj.confirmation_number = object.getString("confirmation_number");
                                            }
                                            orderList.add(obj);
                                        }

                                        // orderList was created above, so it is never null here;
                                        // only an empty JSON array reaches the else branch.
                                        if (orderList != null && orderList.size() > 0) {
                                            recycler_view_unfulfilled_orders.setVisibility(View.VISIBLE);
                                            txt_no_data_available.setVisibility(View.GONE);
                                            // Each response gets a new adapter instead of updating
                                            // the old one, so the list is rebound from its first
                                            // row.
                                            PendingOrdersRecyclerAdapter pendingOrdersRecyclerAdapter = new PendingOrdersRecyclerAdapter(activity, orderList);
                                            recycler_view_unfulfilled_orders.setAdapter(pendingOrdersRecyclerAdapter);
                                        } else {
                                            txt_no_data_available.setVisibility(View.VISIBLE);
                                            recycler_view_unfulfilled_orders.setVisibility(View.GONE);
                                            // Ticks keep fetching, so an empty result brings this
                                            // toast back on every fetch.
                                            Toast.makeText(activity, getString(R.string.no_data_available), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                } else {
                                    txt_no_data_available.setVisibility(View.VISIBLE);
                                    recycler_view_unfulfilled_orders.setVisibility(View.GONE);
                                    Toast.makeText(activity, getString(R.string.no_data_available), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error only the spinner is cleared; the list keeps
                    // showing the last successful result.
                    dismissProgressDialog();
                    error.getCause();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("OTB_STORES_ID", prefManager.getLoggedInStoresId());
                    params.put("OTB_STORES_BRANCHES_ID", prefManager.getLoggedInStoreBranchId());
                    params.put("from_date", AppConstants.getCurrentDate());
                    params.put("to_date", AppConstants.getCurrentDate());

                    // Added last, so any shared constant with the same key as an entry above
                    // replaces it.
                    params.putAll(AppConstants.getConstantValues(activity));
                    AppConstants.printLog("params", params + "");
                    return params;
                }
            };

            // Allows 20000 ms per attempt, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Sent through the app-wide request queue under the tag json_obj_req.
            AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
        }

    }

    @Override
    public void onClick(View view) {
        // txt_logout is the only view that registers this listener.
        if (view == txt_logout) {
            displayKioskLogoutPasscodeDialog();
        }
    }

    private void dismissProgressDialog() {
        // Dismisses only a dialog that is actually showing, and never while the activity is
        // finishing, since a response can arrive after the screen starts closing.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // Skips showing if the dialog is already up, which keeps overlapping fetches from stacking
        // it.
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Each tap builds a new passcode dialog and stores it in pinDialog, so a logout response
     * closes the dialog opened last.
     */
    private void displayKioskLogoutPasscodeDialog() {
        pinDialog = new Dialog(activity);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pinDialog.setContentView(R.layout.dialog_passcode);
        pinDialog.show();
        pinDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final CustomTextView txt_verify = pinDialog.findViewById(R.id.txt_verify);
        CustomTextView txt_cancel = pinDialog.findViewById(R.id.txt_cancel);
        CustomTextView txt_title = pinDialog.findViewById(R.id.txt_title);
        final CustomEditText edt_otp_one = pinDialog.findViewById(R.id.edt_otp_one);
        final CustomEditText edt_otp_two = pinDialog.findViewById(R.id.edt_otp_two);
        final CustomEditText edt_otp_three = pinDialog.findViewById(R.id.edt_otp_three);
        final CustomEditText edt_otp_four = pinDialog.findViewById(R.id.edt_otp_four);
        final CustomEditText edt_otp_five = pinDialog.findViewById(R.id.edt_otp_five);
        final CustomEditText edt_otp_six = pinDialog.findViewById(R.id.edt_otp_six);
        // The watchers chain focus forward: when a box holds exactly one character, focus moves to
        // the next box. Box six has no watcher, and deleting a character never moves focus back.
        edt_otp_one.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Reads the box's own text, which at this point holds the same content as s.
                String strEdtOne = edt_otp_one.getText().toString();
                if (strEdtOne.length() == 1) {
                    edt_otp_two.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_otp_two.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String Two = edt_otp_two.getText().toString();
                if (Two.length() == 1) {
                    edt_otp_three.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_otp_three.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String Three = edt_otp_three.getText().toString();
                if (Three.length() == 1) {
                    edt_otp_four.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edt_otp_four.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String four = edt_otp_four.getText().toString();
                if (four.length() == 1) {
                    edt_otp_five.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        edt_otp_five.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String five = edt_otp_five.getText().toString();
                if (five.length() == 1) {
                    edt_otp_six.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txt_title.setText(getString(R.string.logout_passcode));
        //Clicking txt_verify Button.
        txt_verify.setText(getString(R.string.logout));
        txt_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the boxes in order, and empty boxes add nothing. For example,
                // "1","2","3","4","5","" gives "12345", of length 5, which takes the toast branch
                // below.
                KIOSK_LOGOUT_CODE = edt_otp_one.getText().toString() + edt_otp_two.getText().toString() + edt_otp_three.getText().toString() + edt_otp_four.getText().toString() + edt_otp_five.getText().toString() + edt_otp_six.getText().toString();
                // Goes on only when AppConstants.nullCheck accepts the joined code; the
                // enter_passcode string is what it is given for the message.
                if (AppConstants.nullCheck(activity, KIOSK_LOGOUT_CODE, getString(R.string.enter_passcode))) {

                    // Only a code of exactly six characters is sent to the server.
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
                // Closing the dialog leaves KIOSK_LOGOUT_CODE as it was until the next verify
                // click overwrites it.
                pinDialog.dismiss();
            }
        });
    }

    /**
     * Posts the passcode with the branch and kiosk ids. Unlike the order fetch, it sends without
     * checking isNetworkAvailable, so a failure goes straight to the error listener.
     */
    private void setStoreBranchKioskLogout() {
        showProgressDialog();
        AppConstants.printLog(TAG + "url", "https://ws.kioskservice.example/Store_webservices/setStoreBranchKioskLogout/" + "");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://ws.kioskservice.example/Store_webservices/setStoreBranchKioskLogout/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", response.toString());
                        try {

                            JSONObject jsonObject = new JSONObject(response.toString());

                            // If the response has no msg key nothing happens, and the dialog stays
                            // open.
                            if (jsonObject.has("msg")) {
                                if (jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                    // The passcode dialog is closed before leaving, but only if it
                                    // is still showing and the activity is not finishing.
                                    if (pinDialog != null && pinDialog.isShowing() && !activity.isFinishing()) {
                                        pinDialog.dismiss();
                                    }
                                    // Clearing preferences first means the login screen starts
                                    // with no stored ids. finishAffinity then closes this activity
                                    // and those below it in the task, so Back does not return
                                    // here, and onDestroy stops the timer.
                                    prefManager.clear();
                                    startActivity(new Intent(activity, LoginActivity.class));
                                    finishAffinity();

                                } else {
                                    // Shows the server's message field; the passcode dialog stays
                                    // open so the code can be entered again.
                                    AppConstants.displayErrorDialog(activity, jsonObject.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner is cleared; the passcode dialog stays open for another try.
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The kiosk id comes from getuserid, and the passcode from the field the verify
                // click set.
                params.put("branch_id", prefManager.getLoggedInStoreBranchId());
                params.put("KIOSK_LOGOUT_CODE", KIOSK_LOGOUT_CODE);
                params.put("OTB_STO_BRAN_KIOSK_ID", prefManager.getuserid());
                params.putAll(AppConstants.getConstantValues(activity));
                // keep the passcode out of the log
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("KIOSK_LOGOUT_CODE");
                AppConstants.printLog(TAG, ":" + logParams);
                return params;
            }
        };
        // Same timeout and retry settings as the order fetch.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
    }

    /**
     * A non-static inner class, so it can call the activity's getResources for the row colours.
     */
    public class PendingOrdersRecyclerAdapter extends RecyclerView.Adapter<PendingOrdersRecyclerAdapter.MyViewHolder> {

        /**
         * The list passed in from the response, held without copying.
         */
        List<ManageOrderBeans> orderList;
        Activity activity;


        public PendingOrdersRecyclerAdapter(Activity activity, List<ManageOrderBeans> orderList) {
            this.activity = activity;
            this.orderList = orderList;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without being attached to the parent; the RecyclerView attaches
            // them itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_display_unfulfilled_orders_only, parent, false);

            return new MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final ManageOrderBeans bean = orderList.get(holder.getAdapterPosition());

            // Rows alternate colour by position: positions 0, 2 and 4 (shown as rows 1, 3 and 5)
            // are white, and the rest are light red.
            if (position % 2 == 0) {
                holder.ll_main.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                holder.ll_main.setBackgroundColor(getResources().getColor(R.color.color_light_red));
            }
            // The addition is done as integers before joining the empty string, so position 2
            // shows "3", not "21".
            holder.txt_sr_no.setText(holder.getAdapterPosition() + 1 + "");
            // A missing or empty value leaves this view's text empty, not an earlier order's.
            holder.txt_name.setText("");
            holder.txt_reference_id.setText("");
            holder.txt_status.setText("");
            // The name column shows the order's confirmation number.
            if (bean.confirmation_number != null && bean.confirmation_number.length() > 0) {
                holder.txt_name.setText(bean.confirmation_number);
            }
            if (bean.ORDER_REF_ID != null && bean.ORDER_REF_ID.length() > 0) {
                holder.txt_reference_id.setText(bean.ORDER_REF_ID);
            }
            if (bean.STORE_LEVEL_ORDER_STATUS != null && bean.STORE_LEVEL_ORDER_STATUS.length() > 0) {
                holder.txt_status.setText(bean.STORE_LEVEL_ORDER_STATUS);
            }

        }

        @Override
        public int getItemCount() {
            // One row per parsed order; an empty list never reaches the adapter, because the empty
            // state is shown instead.
            return orderList.size();
        }

        /**
         * Looks up the row's views once, so binding only sets their text and colour.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_sr_no, txt_name, txt_reference_id, txt_status;
            LinearLayout ll_main;

            public MyViewHolder(View view) {
                super(view);
                txt_sr_no = view.findViewById(R.id.txt_sr_no);
                txt_name = view.findViewById(R.id.txt_name);
                txt_reference_id = view.findViewById(R.id.txt_reference_id);
                txt_status = view.findViewById(R.id.txt_status);
                ll_main = view.findViewById(R.id.ll_main);
            }
        }
    }
}
