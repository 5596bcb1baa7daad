/*
 * Shows a restaurant kiosk customer's placed order, keeps it in step with the server and runs
 * tipping, payment, payment-method change and the closing rating. onResume calls
 * getAllCartItemsForCustomerForRestaurantService and getOrderStatusForRestaurantService, and on
 * Table kiosks an 8-second CountDownTimer calls them again. The first call fills the nested store
 * and item RecyclerViews and the totals. The second reads STORE_LEVEL_ORDER_STATUS, then switches
 * the buttons or ends the session. The payment button opens a tip dialog or a card dialog, whose
 * choices reach the server through updateShoppingForOrderStatusForRestaurantService or
 * processOneTimeCardPaymentForRestaurantService. Fields such as TIP_AMOUNT, grandTotal,
 * order_grand_total, PAYMENT_METHOD, payment_mode and card_pay_by are shared by the dialogs, the
 * Volley callbacks and the getParams overrides, which read them when a request is sent.
 */
package com.rennezo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hedgehog.ratingbar.RatingBar;
import com.rennezo.R;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomEditText;
import com.rennezo.custom_widgets.CustomTextView;
import com.rennezo.model.CartBeans;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.PrefManager;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardInputWidget;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the five views wired in initViews; onClick tells them apart by
 * comparing view references.
 */
public class GoToMyOrder extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as a field so anonymous listeners, Volley callbacks and the inner adapters can pass
     * this activity as a Context without qualifying it.
     */
    Activity activity=this;
    CustomTextView txt_no_items_available,txt_tax_service_fee,txt_grand_total,txt_add_items,txt_cancel_order,txt_change_payment_method;
    CustomTextView txt_title,txt_order_id,txt_order_placed_d_t,txt_order_tip_amount;
    RecyclerView cart_recycler_view;
    /**
     * Built by AppConstants.getDialog in onCreate. It is shown and hidden only through
     * showProgressDialog and dismissProgressDialog, which guard against a double show and a
     * finishing activity.
     */
    ProgressDialog mProgressDialog;
    /**
     * payment_mode and card_pay_by start as empty strings so the equalsIgnoreCase checks in
     * onClick still work when the intent lacks those extras;
     * changePaymentModeByCustomerForRestaurantService rewrites both after a successful change.
     * PAYMENT_METHOD holds the server's label and is refreshed by every status fetch.
     */
    String OTB_CUSTOMERS_ID,HASH_ID,STORE_CURRENCY_CODE,OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID,OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID,payment_mode="",card_pay_by="",PAYMENT_METHOD="";
    /**
     * TIP_AMOUNT is text that the tip controls overwrite and both payment requests read in
     * getParams, where "0" is sent as "-99". order_grand_total starts from the intent and is
     * replaced by ORDER_GRAND_TOTAL_AMOUNT on each cart load; tip percentages are computed from
     * it.
     */
    String TIP_AMOUNT ="0",SELECTED_PAYMENT_METHOD="",ORDER_REF_ID ="",ORDER_FROM_TABLE_NUMBER ="",order_grand_total,ORDER_GRAND_TOTAL_AMOUNT,ORDER_CURRENCY_SYMBOL,ORDER_TAX,ORDER_TIP_AMOUNT,ORDER_SVC_FEE;
    /**
     * Numeric copy of order_grand_total, set when a tip or card dialog opens. Every preset and
     * custom tip handler multiplies it, so it must be set before any of them can fire.
     */
    double grandTotal =0;
    PrefManager prefManager;
    /**
     * Holds the most recent polling timer. countDownTimer replaces it on each call, and the status
     * handler, the payment button and onDestroy cancel whatever instance it holds at that moment.
     */
    CountDownTimer yourCountDownTimer;
    ImageView img_home;
    CustomButton btn_waiting_for_order_delivery,btn_waiting_for_waiter_for_cash_payment_collection;
    /**
     * Filled by displayThankYouPopup and its submit button, then read by
     * postReviewByCustomerForRestaurant's getParams.
     */
    String posted_as_name,given_rating,review_title,review_details;


    /**
     * Reads the customer number, order id and HASH_ID from PrefManager once. Every request below
     * sends these field values, so PrefManager writes made later do not reach them while this
     * instance lives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_to_my_order);


        // Created before any request can start, because the calls made from onResume show it at
        // once.
        mProgressDialog =  AppConstants.getDialog(activity);

        prefManager =new PrefManager(activity);
        OTB_CUSTOMERS_ID=prefManager.getKioskDummyCustomerNumber();
        OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID= prefManager.getOtbCustomersOrdersRestaurantsId();
        HASH_ID=prefManager.getHashIdRestaurant();

        // initViews has to run before the intent handling below, which changes the text of
        // btn_waiting_for_waiter_for_cash_payment_collection and the visibility of img_home.
        initViews();



        // A payment_mode of "Card", matched without case, swaps the waiting button's cash wording
        // for the card wording; any other value leaves its text as it is.
        if (getIntent().hasExtra("payment_mode")){
            payment_mode=getIntent().getStringExtra("payment_mode");
            if(payment_mode.equalsIgnoreCase("Card")){
                btn_waiting_for_waiter_for_cash_payment_collection.setText(getString(R.string.waiting_for_waiter_for_card_payment_collection));
            }
        }
        if (getIntent().hasExtra("card_pay_by")){
            card_pay_by=getIntent().getStringExtra("card_pay_by");
        }

        // The intent value is only a starting point: getOrderStatusForRestaurantService overwrites
        // this id and STORE_CURRENCY_CODE whenever its response carries them.
        if (getIntent().hasExtra("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID")){
            OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID=getIntent().getStringExtra("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID");
        }

        if (getIntent().hasExtra("STORE_CURRENCY_CODE")){
            STORE_CURRENCY_CODE=getIntent().getStringExtra("STORE_CURRENCY_CODE");
        }

        // order_grand_total from the intent lets a tip dialog that opens before the first cart
        // response still compute tips. The cart load later replaces it with
        // ORDER_GRAND_TOTAL_AMOUNT.
        if (getIntent().hasExtra("order_grand_total")){
            order_grand_total=getIntent().getStringExtra("order_grand_total");
        }

        // Table kiosks poll from creation. Other kiosk types get a timer only when the tip dialog
        // is cancelled or a status update succeeds.
        if (prefManager.getKioskType().equalsIgnoreCase("Table")){
            countDownTimer(AppConstants.TIMER_DURATION);
        }

        // Only Waiter kiosks get the home button shown here, and its click handler checks the
        // kiosk type again.
        if (prefManager.getKioskType().equalsIgnoreCase("Waiter")){
            img_home.setVisibility(View.VISIBLE);
        }

    }



    /**
     * Runs after onCreate and again whenever the screen returns to the front, for example after
     * txt_add_items has opened MenuItemListActivity, so the cart and status are reloaded. With no
     * network nothing is fetched and the views keep their last content.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppConstants.isNetworkAvailable(activity)) {
            getAllCartItemsForCustomerForRestaurantService();
            getOrderStatusForRestaurantService();
        }

    }

    /**
     * Binds the activity's views and registers this activity as their click listener.
     * btn_waiting_for_waiter_for_cash_payment_collection gets no listener, so it only displays
     * state.
     */
    private void initViews() {
        img_home=findViewById(R.id.img_home);
        cart_recycler_view=findViewById(R.id.cart_recycler_view);
        txt_no_items_available=findViewById(R.id.txt_no_items_available);
        txt_tax_service_fee=findViewById(R.id.txt_tax_service_fee);
        txt_grand_total=findViewById(R.id.txt_grand_total);
        txt_add_items=findViewById(R.id.txt_add_items);
        txt_cancel_order=findViewById(R.id.txt_cancel_order);
        btn_waiting_for_order_delivery=findViewById(R.id.btn_waiting_for_order_delivery);
        btn_waiting_for_waiter_for_cash_payment_collection=findViewById(R.id.btn_waiting_for_waiter_for_cash_payment_collection);
        txt_change_payment_method=findViewById(R.id.txt_change_payment_method);
        txt_order_id=findViewById(R.id.txt_order_id);
        txt_order_placed_d_t=findViewById(R.id.txt_order_placed_d_t);
        txt_title=findViewById(R.id.txt_title);
        txt_order_tip_amount=findViewById(R.id.txt_order_tip_amount);


        // Vertical list of stores; each store row holds its own vertical list of items, set up in
        // CartRecyclerAdapter.MyViewHolder.
        cart_recycler_view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        txt_add_items.setOnClickListener(this);
        txt_cancel_order.setOnClickListener(this);
        btn_waiting_for_order_delivery.setOnClickListener(this);
        txt_change_payment_method.setOnClickListener(this);
        img_home.setOnClickListener(this);
    }

    /**
     * Routes a click by view identity. The payment-button branch picks the card dialog or the tip
     * dialog from payment_mode and card_pay_by, which come from the intent or from a
     * payment-method change.
     */
    @Override
    public void onClick(View v) {
        // Opens the menu to add items as an eat-in table order. This activity stays underneath and
        // reloads in onResume when the customer comes back.
        if (v == txt_add_items) {
            Intent intent = new Intent(activity, MenuItemListActivity.class);
            intent.putExtra("KIOSK_EATIN_TAKEOUT", "Eat In");
            intent.putExtra("KIOSK_ORDER_TYPE", "Table");
            intent.putExtra("from", "My Order");
            startActivity(intent);

        } else if (v == txt_cancel_order) {
            txt_add_items.setVisibility(View.VISIBLE);
            btn_waiting_for_order_delivery.setVisibility(View.VISIBLE);
            txt_change_payment_method.setVisibility(View.VISIBLE);
            txt_cancel_order.setVisibility(View.GONE);
        }else if (v==txt_change_payment_method){
            displaySelectPaymentDialog();
        }else if (v==btn_waiting_for_order_delivery) {
            // Polling is paused while a payment dialog is open. The tip dialog's cancel starts a
            // new timer, and so does a successful status update.
            if (yourCountDownTimer != null) {
                yourCountDownTimer.cancel();
            }

            // Self-paying card customers skip the tip dialog and go straight to the card dialog,
            // which has its own tip controls.
            boolean payByCardOneTime = false;
            if (payment_mode.equalsIgnoreCase("Card")) {
                if (card_pay_by.equalsIgnoreCase("By Self")) {
                    displayOneTimeCardPaymentDialog(OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID, STORE_CURRENCY_CODE);
                    payByCardOneTime = true;
                }
            }

            if (!payByCardOneTime) {
                // Tip dialog for every other combination: cash, card paid through a waiter, or
                // card with no card_pay_by value.
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_ready_for_payment_with_tip);
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                CustomButton btn_confirm_payment = dialog.findViewById(R.id.btn_confirm_payment);
                CustomTextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
                // This local txt_title is the dialog's title view and shadows the activity field
                // of the same name.
                CustomTextView txt_title = dialog.findViewById(R.id.txt_title);

                LinearLayout ll_tip = ( LinearLayout) dialog.findViewById(R.id.ll_tip);

                txt_title.setText(activity.getString(R.string.are_you_ready_for_payment));

                // ll_tip is made visible for cash, and for card with any card_pay_by other than
                // "By Self".
                if (payment_mode.equalsIgnoreCase("Card")) {
                    if (!card_pay_by.equalsIgnoreCase("By Self")) {
                        ll_tip.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_tip.setVisibility(View.VISIBLE);
                }

                // Confirm first switches the screen to the paying state: the cancel link shows and
                // add, pay and change are hidden. It then chooses the next step from the kiosk
                // type, payment_mode and card_pay_by.
                btn_confirm_payment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        txt_add_items.setVisibility(View.GONE);
                        btn_waiting_for_order_delivery.setVisibility(View.GONE);
                        txt_change_payment_method.setVisibility(View.GONE);
                        txt_cancel_order.setVisibility(View.VISIBLE);

                        // A Table kiosk only announces that the table is ready to pay and then
                        // waits for staff. Other kiosk types settle cash on the spot with
                        // "Cash-Payment Received" and take any card through the card dialog.
                        if (prefManager.getKioskType().equalsIgnoreCase("Table")) {
                            if (payment_mode.equalsIgnoreCase("Card")) {
                                if (card_pay_by.equalsIgnoreCase("By Self")) {
                                    displayOneTimeCardPaymentDialog(OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID, STORE_CURRENCY_CODE);
                                } else {
                                    updateShoppingForOrderStatusForRestaurantService("Ready for Card Payment - Kiosk Table");
                                }
                            } else {
                                updateShoppingForOrderStatusForRestaurantService("Ready for Cash Payment - Kiosk Table");
                            }
                        } else {
                            if (payment_mode.equalsIgnoreCase("Card")) {
                                displayOneTimeCardPaymentDialog(OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID, STORE_CURRENCY_CODE);
                            } else {
                                updateShoppingForOrderStatusForRestaurantService("Cash-Payment Received");
                            }
                        }
                    }
                });

                // Cancel closes the dialog and starts a fresh polling timer, because the payment
                // button cancelled the one that was running.
                txt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        countDownTimer(AppConstants.TIMER_DURATION);
                    }
                });


                CustomTextView txt_5 = dialog.findViewById(R.id.txt_5);
                CustomTextView txt_amount_5 = dialog.findViewById(R.id.txt_amount_5);
                CustomTextView txt_10 = dialog.findViewById(R.id.txt_10);
                CustomTextView txt_amount_10 = dialog.findViewById(R.id.txt_amount_10);
                CustomTextView txt_15 = dialog.findViewById(R.id.txt_15);
                CustomTextView txt_amount_15 = dialog.findViewById(R.id.txt_amount_15);
                CustomTextView txt_20 = dialog.findViewById(R.id.txt_20);
                CustomTextView txt_amount_20 = dialog.findViewById(R.id.txt_amount_20);
                final CustomTextView txt_amount_custom = dialog.findViewById(R.id.txt_amount_custom);
                final CustomEditText edt_custom = dialog.findViewById(R.id.edt_custom);
                CustomTextView txt_grand_total_amount = dialog.findViewById(R.id.txt_grand_total_amount);
                CustomTextView txt_tip_amount = dialog.findViewById(R.id.txt_tip_amount);
                CustomTextView txt_grand_total_tip_amount = dialog.findViewById(R.id.txt_grand_total_tip_amount);

                // Each opening starts from a zero tip. TIP_AMOUNT is what the later status or
                // payment request sends.
                TIP_AMOUNT = "0";
                grandTotal = 0;

                // Tip amounts are computed only when nullCheckWithoutToast accepts
                // order_grand_total. Otherwise grandTotal stays 0 and every preset gives a zero
                // tip.
                if (AppConstants.nullCheckWithoutToast(order_grand_total)) {
                    // The total passes through getDecimalWith2Digits and back to a double, so
                    // percentages start from the formatted value. Example: a total of "40" gives
                    // grandTotal 40.0, and the four presets show the formatted results of 2.0,
                    // 4.0, 6.0 and 8.0 after the currency symbol.
                    grandTotal = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(order_grand_total)));

                    txt_amount_5.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits((grandTotal * 5) / 100));
                    txt_amount_10.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits((grandTotal * 10) / 100));
                    txt_amount_15.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits((grandTotal * 15) / 100));
                    txt_amount_20.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits((grandTotal * 20) / 100));

                    txt_grand_total_amount.setText(ORDER_CURRENCY_SYMBOL + order_grand_total);
                    txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
                    // The combined figure adds the formatted total and the formatted tip. With no
                    // tip yet it equals the total, for example 40.0 + 0.0 = 40.0.
                    double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                    txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
                }

                // Every preset handler follows the same order: highlight the chosen preset, reset
                // the others and the custom field, clear the custom text, then set TIP_AMOUNT.
                // Clearing comes first because setText("") fires the TextWatcher's empty branch,
                // which sets TIP_AMOUNT to "0"; assigning afterwards keeps the preset's value.
                txt_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_5.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                        txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                        txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                        txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                        edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                        edt_custom.setHint(getString(R.string.custom));
                        edt_custom.setText("");

                        // Example: grandTotal 40.0 gives (40.0 * 5) / 100 = 2.0. That is stored as
                        // getDecimalWith2Digits' text in TIP_AMOUNT, and the combined display
                        // becomes 42.0.
                        TIP_AMOUNT = "" + AppConstants.getDecimalWith2Digits((grandTotal * 5) / 100);
                        txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);

                        double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                        txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
                    }
                });

                // Same steps as the 5% preset at 10%: grandTotal 40.0 gives a tip of 4.0 and a
                // combined 44.0.
                txt_10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                        txt_10.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                        txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                        txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                        edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                        edt_custom.setHint(getString(R.string.custom));
                        edt_custom.setText("");

                        TIP_AMOUNT = "" + AppConstants.getDecimalWith2Digits((grandTotal * 10) / 100);
                        txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);

                        double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                        txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
                    }
                });

                // Same steps at 15%: grandTotal 40.0 gives a tip of 6.0 and a combined 46.0.
                txt_15.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                        txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                        txt_15.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                        txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                        edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                        edt_custom.setHint(getString(R.string.custom));
                        edt_custom.setText("");

                        TIP_AMOUNT = "" + AppConstants.getDecimalWith2Digits((grandTotal * 15) / 100);
                        txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);

                        double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                        txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
                    }
                });

                // Same steps at 20%: grandTotal 40.0 gives a tip of 8.0 and a combined 48.0.
                txt_20.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                        txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                        txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                        txt_20.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                        edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                        edt_custom.setHint(getString(R.string.custom));
                        edt_custom.setText("");

                        TIP_AMOUNT = "" + AppConstants.getDecimalWith2Digits((grandTotal * 20) / 100);
                        txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);

                        double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                        txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
                    }
                });

                // Focusing the custom field drops any preset highlight and clears the field. The
                // clearing setText fires the watcher's empty branch, which zeroes TIP_AMOUNT and
                // paints the field black; red_corner_bg is applied after that, so the red border
                // is what remains.
                View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                            txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                            txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                            txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                            edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                            edt_custom.setHint("");
                            edt_custom.setText("");
                            edt_custom.setBackground(getDrawable(R.drawable.red_corner_bg));
                        }
                    }
                };

                edt_custom.setOnFocusChangeListener(listener);

                // The custom field holds a percentage, not an amount; every text change recomputes
                // TIP_AMOUNT from grandTotal.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.toString() != null && s.toString().length() > 0) {
                            // Prefixing "0" lets input that starts with a dot parse: ".5" becomes
                            // "0.5", and "15" becomes "015", which is 15. Example: "12.5" with
                            // grandTotal 80.0 gives (80.0 * 12.5) / 100 = 10.0.
                            double customPercent = Double.parseDouble("0" + s);

                            TIP_AMOUNT = "" + AppConstants.getDecimalWith2Digits((grandTotal * customPercent) / 100);
                            txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);

                            // The computed amount is echoed beside the field, and the text turns
                            // black against the red_corner_bg background; all four presets lose
                            // their highlight.
                            txt_amount_custom.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
                            txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                            txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                            txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                            txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                            edt_custom.setBackground(getDrawable(R.drawable.red_corner_bg));

                            edt_custom.setHint("");
                            edt_custom.setTextColor(getResources().getColor(R.color.black));
                            txt_amount_custom.setVisibility(View.VISIBLE);

                            double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                            txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));

                        } else {
                            TIP_AMOUNT = "0";
                            txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
                            txt_amount_custom.setText("");
                            txt_amount_custom.setVisibility(View.INVISIBLE);
                            edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                            edt_custom.setHint(getString(R.string.custom));
                            edt_custom.setTextColor(getResources().getColor(R.color.white));

                            // With TIP_AMOUNT at "0", the combined figure falls back to the
                            // formatted total alone.
                            double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                            txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                // Attached only after the first amounts are shown. No setText on edt_custom
                // happens before this point, so the watcher first runs from typing or from the
                // listeners above.
                edt_custom.addTextChangedListener(textWatcher);
            }

        }else if (v==img_home){
            // Home acts only on Waiter kiosks: it opens WaiterMainActivity and finishes this
            // screen without touching the stored order ids.
            if (prefManager.getKioskType().equalsIgnoreCase("Waiter")){
                startActivity(new Intent(activity,WaiterMainActivity.class));
                finish();
            }
        }
    }

    /**
     * Cancelling the held timer stops its ticks from sending requests and updating views after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }
    }

    /**
     * Polls both services every 8000 ms for duration milliseconds, and onFinish starts a new timer
     * of AppConstants.TIMER_DURATION, so polling continues until a cancel call. Each call replaces
     * yourCountDownTimer, and only the instance stored there can be cancelled later.
     */
    private void countDownTimer(final long duration) {
        yourCountDownTimer = new CountDownTimer(duration, 8000) {

            public void onTick(long millisUntilFinished) {
                // The status request is queued first and the cart request second. Both go to the
                // shared Volley queue, so their responses can arrive in either order.
                getOrderStatusForRestaurantService();
                getAllCartItemsForCustomerForRestaurantService();
            }

            public void onFinish() {
                AppConstants.printLog("onFinish", "onFinish");
                countDownTimer(AppConstants.TIMER_DURATION);
                AppConstants.printLog("Restarted", "Restarted");
            }
        }.start();
    }

    /**
     * Reads the order's payment method, currency code, store-level id and
     * STORE_LEVEL_ORDER_STATUS, then moves the screen to the matching stage. Unlike the cart call
     * made alongside it, this call shows no progress dialog.
     */
    private void getOrderStatusForRestaurantService() {
        String url = "https://api.kiosk-orders.example/Common_webservices/getOrderStatusForRestaurantService/";
        AppConstants.printLog("getOrderStatusForRestaurantServiceurl",url+"");
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppConstants.printLog("getOrderStatusForRestaurantService_responseresponse:" , response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Cleared before parsing, so a response without PAYMENT_METHOD leaves it empty
                    // instead of holding the previous value. The change-method label is updated
                    // only for a non-empty value.
                    PAYMENT_METHOD ="";

                    if (jsonObject.has("PAYMENT_METHOD")){
                        PAYMENT_METHOD =jsonObject.getString("PAYMENT_METHOD");
                        if (AppConstants.nullCheckWithoutToast(PAYMENT_METHOD)){
                            txt_change_payment_method.setText(getString(R.string.change_payment_method)+" - "+PAYMENT_METHOD);
                        }
                    }
                    // Server values replace the intent extras; the card dialog later receives
                    // these two fields as its arguments.
                    if (jsonObject.has("STORE_CURRENCY_CODE")){
                        STORE_CURRENCY_CODE =jsonObject.getString("STORE_CURRENCY_CODE");
                    }
                    if (jsonObject.has("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID")){
                        OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID =jsonObject.getString("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID");
                    }

                    // Statuses are compared without case. Three of them end the session:
                    // "Cash-Payment Received", "CC-Payment Received" and "Complete". "Cancelled by
                    // Store" also ends it, the others listed below adjust the payment controls,
                    // and any other value changes nothing.
                    if (jsonObject.has("STORE_LEVEL_ORDER_STATUS")){
                        if (jsonObject.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Cash-Payment Received") ||
                                jsonObject.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("CC-Payment Received") ||
                                jsonObject.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Complete")) {
                            // order finished: clear the session and close out
                            prefManager.setHashIdRestaurant("NA");
                            // Only PrefManager is written here. This activity's HASH_ID and
                            // OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID fields keep the values read in
                            // onCreate.
                            prefManager.setOtbCustomersOrdersRestaurantsId("-99");

                            // Without this cancel, the next tick would read the same closing
                            // status and open another popup.
                            if (yourCountDownTimer != null) {
                                yourCountDownTimer.cancel();
                            }

                            // Table kiosks get the rating popup and Waiter kiosks get the blocking
                            // local dialog; other kiosk types get neither and stay on this screen.
                            if (prefManager.getKioskType().equalsIgnoreCase("Table")) {
                                displayThankYouPopup();
                            }else if (prefManager.getKioskType().equalsIgnoreCase("Waiter")){
                                displayErrorDialog(activity,getString(R.string.waiter_order_completed));
                            }

                        } else {
                            // When the order is accepted or cooked, Table kiosks keep the payment
                            // button greyed at alpha 0.5 and disabled, and start polling if no
                            // timer has ever been created. Other kiosks can pay now, so the button
                            // is enabled and polling stops.
                            if (jsonObject.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Accepted") ||
                                    jsonObject.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Cooking - Completed")) {
                                // accepted or cooked: table kiosks wait for delivery, others may pay
                                if (prefManager.getKioskType().equalsIgnoreCase("Table")) {
                                    btn_waiting_for_order_delivery.setAlpha(0.5f);
                                    btn_waiting_for_order_delivery.setEnabled(false);
                                    btn_waiting_for_order_delivery.setText(getString(R.string.waiting_for_order_delivery));
                                    if(yourCountDownTimer==null){
                                        countDownTimer(AppConstants.TIMER_DURATION);
                                    }
                                } else {
                                    // The label joins ready_for_payment and the PAYMENT_METHOD
                                    // from this same response with a dash, for example
                                    // "<ready_for_payment>-Cash at Table".
                                    btn_waiting_for_order_delivery.setAlpha(1f);
                                    btn_waiting_for_order_delivery.setEnabled(true);
                                    btn_waiting_for_order_delivery.setText(getString(R.string.ready_for_payment)+"-"+PAYMENT_METHOD);

                                    if (yourCountDownTimer != null) {
                                        yourCountDownTimer.cancel();
                                    }
                                }
                            } else if (jsonObject.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Delivered")) {
                                btn_waiting_for_order_delivery.setAlpha(1f);
                                btn_waiting_for_order_delivery.setEnabled(true);
                                btn_waiting_for_order_delivery.setText(getString(R.string.ready_for_payment)+"-"+PAYMENT_METHOD);

                                if (yourCountDownTimer != null) {
                                    yourCountDownTimer.cancel();
                                }

                            }
                            else if (jsonObject.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Ready for Cash Payment - Kiosk Table") ||
                                    jsonObject.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Ready for Card Payment - Kiosk Table")) {
                                txt_cancel_order.setVisibility(View.GONE);
                                btn_waiting_for_order_delivery.setVisibility(View.GONE);
                                btn_waiting_for_waiter_for_cash_payment_collection.setVisibility(View.VISIBLE);

                            } else if (jsonObject.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Cancelled by Store")) {

                                // A store cancellation ends the session through the local
                                // displayErrorDialog, which resets PrefManager on OK or after 60
                                // seconds.
                                displayErrorDialog(activity, getString(R.string.order_cancelled_by_store));

                                if (yourCountDownTimer != null) {
                                    yourCountDownTimer.cancel();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Throwable cause = error.getCause();
                error.printStackTrace();
            }
        }) {
            // Volley calls getParams when it builds the request body, so the field values at send
            // time are used; AppConstants.getConstantValues adds its shared keys last.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                return params;
            }
        };
        // 20-second timeout with Volley's default retry count and backoff. Every request in this
        // class uses the same policy and the "json_obj_req" tag on the AppSingleton queue.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest, "json_obj_req");
    }

    /**
     * Closing screen for Table kiosks after payment: a rating dialog that cannot be cancelled. It
     * leaves for MainActivity when postReviewByCustomerForRestaurant succeeds or after 60 seconds,
     * whichever comes first.
     */
    private void displayThankYouPopup() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_write_review);
        dialog.show();

        // The cancel flags are set after show() and still take effect. With txt_cancel hidden
        // below, the dialog closes only through a successful submit or the timeout.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        CustomTextView txt_msg = dialog.findViewById(R.id.txt_msg);
        CustomTextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        txt_msg.setText(getString(R.string.thank_you_for_dining_message));

        final RatingBar rating_bar = dialog.findViewById(R.id.rating_bar);
        final CustomEditText edt_write_review = dialog.findViewById(R.id.edt_write_review);
        CustomButton btn_submit = dialog.findViewById(R.id.btn_submit);
        CustomTextView txt_card_payment_processed_successfully = dialog.findViewById(R.id.txt_card_payment_processed_successfully);

        txt_cancel.setVisibility(View.GONE);

        // The card-processed line appears only when card_pay_by is "By Self"; for cash or
        // waiter-card orders the thank-you message shows alone.
        if (AppConstants.nullCheckWithoutToast(card_pay_by)){
            if (card_pay_by.equalsIgnoreCase("By Self")){
                txt_card_payment_processed_successfully.setVisibility(View.VISIBLE);
            }
        }

        // The defaults match the widget: five stars, "5.0" and the name "Anonymous", so submitting
        // without touching anything sends a 5.0 rating.
        rating_bar.setStar(5);
        given_rating = "5.0";
        posted_as_name = "Anonymous";

        // The callback stores the float as text, so 3.5 becomes "3.5", the form in which
        // given_rating is sent.
        rating_bar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                given_rating = String.valueOf(RatingCount);
            }
        });

        // Text from edt_write_review becomes both review_title and review_details; when
        // nullCheckWithoutToast rejects it, both stay "NA". The dialog is passed on so that the
        // success path can dismiss it.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                review_title = "NA";
                review_details = "NA";

                if (AppConstants.nullCheckWithoutToast(edt_write_review.getText().toString())) {
                    review_title = edt_write_review.getText().toString();
                    review_details = edt_write_review.getText().toString();
                }

                postReviewByCustomerForRestaurant(dialog);
            }
        });

        // Fallback after 60000 ms, one minute: if the dialog is still showing and the activity is
        // not finishing, it opens MainActivity and finishAffinity closes this task's activities. A
        // successful submit has already dismissed the dialog, so the check then skips everything.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        if (!activity.isFinishing()) {
                            dialog.dismiss();
                            startActivity(new Intent(activity,MainActivity.class));
                            finishAffinity();
                        }
                    }
                }
            }
        }, 60000);

    }

    /**
     * super is not called, so the system back action never closes this screen. The screen is left
     * through img_home, or through the dialogs and callbacks that start another activity and
     * finish.
     */
    @Override
    public void onBackPressed() {
        //disable
    }

    /**
     * Checks for null, current visibility and a finishing activity, so a dismiss on a hidden
     * dialog does nothing. One dialog serves every request, so the first response to arrive hides
     * it even while another request is still pending.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                if (!activity.isFinishing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    /**
     * A second show while the dialog is already up is skipped, so requests that overlap can each
     * call this freely.
     */
    private void showProgressDialog() {
        if (mProgressDialog!=null){
            if (!mProgressDialog.isShowing()){
                if (!activity.isFinishing()){
                    mProgressDialog.show();
                }
            }
        }
    }

    /**
     * Loads the whole order and rebuilds the screen from it: header fields (order ref, placed
     * time, table number, currency symbol), money fields (grand total, tax, service fee, tip) and
     * a list of stores with their cart items. A fresh adapter is set on every successful load, so
     * the lists show the latest response.
     */
    private void getAllCartItemsForCustomerForRestaurantService() {
        showProgressDialog();
        String url = "https://api.kiosk-orders.example/Customer_webservices/getAllCartItemsForCustomerForRestaurantService/";
        AppConstants.printLog("Response--getAllCartItemsForCustomerForRestaurantService--", url + "");
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog("Response--getAllCartItemsForCustomerForRestaurantService--", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only a msg of "1" counts as success; any other msg, or none, shows the empty
                    // state. A success without "data" leaves the screen unchanged.
                    if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")) {
                            // cartBeans holds this one response. The values the rest of the class
                            // needs are copied into fields such as ORDER_REF_ID and
                            // ORDER_CURRENCY_SYMBOL.
                            CartBeans cartBeans = new CartBeans();

                            if (jsonObject.has("data")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");

                                if (dataObject.has("ORDER_REF_ID")) {
                                    cartBeans.ORDER_REF_ID = dataObject.getString("ORDER_REF_ID");
                                    ORDER_REF_ID = cartBeans.ORDER_REF_ID;
                                    if (AppConstants.nullCheckWithoutToast(ORDER_REF_ID)) {
                                        txt_order_id.setText(ORDER_REF_ID);
                                    }
                                }

                                if (dataObject.has("ORDER_PLACED_DATETIME")) {
                                    cartBeans.ORDER_PLACED_DATETIME = dataObject.getString("ORDER_PLACED_DATETIME");
                                    if (AppConstants.nullCheckWithoutToast(cartBeans.ORDER_PLACED_DATETIME)) {
                                        txt_order_placed_d_t.setText(cartBeans.ORDER_PLACED_DATETIME);
                                    }
                                }
                                // ORDER_CURRENCY_SYMBOL prefixes every order-level amount on this
                                // screen and in both tip sections.
                                if (dataObject.has("ORDER_CURRENCY_SYMBOL")) {
                                    cartBeans.ORDER_CURRENCY_SYMBOL = dataObject.getString("ORDER_CURRENCY_SYMBOL");
                                    ORDER_CURRENCY_SYMBOL =cartBeans.ORDER_CURRENCY_SYMBOL;
                                }
                                if (dataObject.has("ORDER_FROM_TABLE_NUMBER")) {
                                    ORDER_FROM_TABLE_NUMBER = dataObject.getString("ORDER_FROM_TABLE_NUMBER");
                                    if (AppConstants.nullCheckWithoutToast(ORDER_FROM_TABLE_NUMBER)){
                                        // The title becomes my_order followed by the table number
                                        // in parentheses; table 7 gives "<my_order>(<table_number>
                                        // : 7)".
                                        txt_title.setText(getString(R.string.my_order) +"(" + getString(R.string.table_number)+" : "+ORDER_FROM_TABLE_NUMBER+")");

                                    }
                                }
                                if (dataObject.has("ORDER_DATE_FORMAT")) {
                                    cartBeans.ORDER_DATE_FORMAT = dataObject.getString("ORDER_DATE_FORMAT");
                                }
                                if (dataObject.has("ORDER_TOTAL_AMT")) {
                                    cartBeans.ORDER_TOTAL_AMT = dataObject.getString("ORDER_TOTAL_AMT");
                                }
                                // Copying into order_grand_total makes the server total, not the
                                // intent extra, the base for tips and for STORE_GRAND_TOTAL_AMOUNT
                                // in the card payment.
                                if (dataObject.has("ORDER_GRAND_TOTAL_AMOUNT")) {
                                    cartBeans.ORDER_GRAND_TOTAL_AMOUNT = dataObject.getString("ORDER_GRAND_TOTAL_AMOUNT");
                                    ORDER_GRAND_TOTAL_AMOUNT = cartBeans.ORDER_GRAND_TOTAL_AMOUNT;
                                    order_grand_total =ORDER_GRAND_TOTAL_AMOUNT;
                                }
                                if (dataObject.has("ORDER_TAX")) {
                                   ORDER_TAX = dataObject.getString("ORDER_TAX");
                                }
                                if (dataObject.has("ORDER_TIP_AMOUNT")) {
                                    ORDER_TIP_AMOUNT = dataObject.getString("ORDER_TIP_AMOUNT");
                                }
                                if (dataObject.has("ORDER_SVC_FEE")) {
                                    ORDER_SVC_FEE = dataObject.getString("ORDER_SVC_FEE");
                                }
                                if (dataObject.has("OTB_CUSTOMERS_ORDERS_ID")) {
                                    cartBeans.OTB_CUSTOMERS_ORDERS_ID = dataObject.getString("OTB_CUSTOMERS_ORDERS_ID");
                                }

                                // all_store_from_cart holds one entry per store. A present but
                                // empty array shows the empty state, while a missing key leaves
                                // the views as they were.
                                if (dataObject.has("all_store_from_cart")) {
                                    JSONArray all_store_from_cartArray = dataObject.getJSONArray("all_store_from_cart");
                                    cartBeans.all_store_from_cart = new ArrayList<>();

                                    if (all_store_from_cartArray.length() > 0) {

                                        // Each store field is copied only when its key is present;
                                        // absent keys stay unset on the new CartBeans.
                                        for (int i = 0; i < all_store_from_cartArray.length(); i++) {
                                            JSONObject all_store_from_cartObject = all_store_from_cartArray.getJSONObject(i);

                                            CartBeans all_store_from_cartBeans = new CartBeans();

                                            if (all_store_from_cartObject.has("STORE_TOTAL_AMT")) {
                                                all_store_from_cartBeans.STORE_TOTAL_AMT = all_store_from_cartObject.getString("STORE_TOTAL_AMT");
                                            }
                                            if (all_store_from_cartObject.has("STORE_TOTAL_NUM_OF_ITEMS")) {
                                                all_store_from_cartBeans.STORE_TOTAL_NUM_OF_ITEMS = all_store_from_cartObject.getString("STORE_TOTAL_NUM_OF_ITEMS");
                                            }
                                            if (all_store_from_cartObject.has("STORE_NAME")) {
                                                all_store_from_cartBeans.STORE_NAME = all_store_from_cartObject.getString("STORE_NAME");
                                            }
                                            if (all_store_from_cartObject.has("OTB_STO_BRANCHES_ID")) {
                                                all_store_from_cartBeans.OTB_STO_BRANCHES_ID = all_store_from_cartObject.getString("OTB_STO_BRANCHES_ID");
                                            }
                                            if (all_store_from_cartObject.has("OTB_STORES_ID")) {
                                                all_store_from_cartBeans.OTB_STORES_ID = all_store_from_cartObject.getString("OTB_STORES_ID");
                                            }
                                            if (all_store_from_cartObject.has("STORE_LOGO")) {
                                                all_store_from_cartBeans.STORE_LOGO = all_store_from_cartObject.getString("STORE_LOGO");
                                            }
                                            if (all_store_from_cartObject.has("ADDRESS")) {
                                                all_store_from_cartBeans.ADDRESS = all_store_from_cartObject.getString("ADDRESS");
                                            }
                                            if (all_store_from_cartObject.has("MIN_ORDER_VALUE")) {
                                                all_store_from_cartBeans.MIN_ORDER_VALUE = all_store_from_cartObject.getString("MIN_ORDER_VALUE");
                                            }
                                            if (all_store_from_cartObject.has("STORE_CURRENCY_SYMBOL")) {
                                                all_store_from_cartBeans.STORE_CURRENCY_SYMBOL = all_store_from_cartObject.getString("STORE_CURRENCY_SYMBOL");
                                            }
                                            if (all_store_from_cartObject.has("DELIVERY_PICKUP")) {
                                                all_store_from_cartBeans.DELIVERY_PICKUP = all_store_from_cartObject.getString("DELIVERY_PICKUP");
                                            }
                                            if (all_store_from_cartObject.has("remainingAmtForMin")) {
                                                all_store_from_cartBeans.remainingAmtForMin = all_store_from_cartObject.getString("remainingAmtForMin");
                                            }
                                            if (all_store_from_cartObject.has("STORE_LEVEL_ORDER_STATUS")) {
                                                all_store_from_cartBeans.STORE_LEVEL_ORDER_STATUS = all_store_from_cartObject.getString("STORE_LEVEL_ORDER_STATUS");
                                            }

                                            // Items are parsed per store. A store without a
                                            // cartItems key keeps a null list, and
                                            // CartRecyclerAdapter then attaches no item adapter
                                            // for it.
                                            if (all_store_from_cartObject.has("cartItems")) {
                                                JSONArray cartItemsArray = all_store_from_cartObject.getJSONArray("cartItems");
                                                all_store_from_cartBeans.cartItems = new ArrayList<>();

                                                for (int j = 0; j < cartItemsArray.length(); j++) {
                                                    JSONObject cartItemsObject = cartItemsArray.getJSONObject(j);

                                                    CartBeans cartItemsBeans = new CartBeans();

                                                    if (cartItemsObject.has("ID")) {
                                                        cartItemsBeans.ID = cartItemsObject.getString("ID");
                                                    }
                                                    if (cartItemsObject.has("QUANTITY")) {
                                                        cartItemsBeans.QUANTITY = cartItemsObject.getString("QUANTITY");
                                                    }
                                                    if (cartItemsObject.has("PRICE")) {
                                                        cartItemsBeans.PRICE = cartItemsObject.getString("PRICE");
                                                    }
                                                    if (cartItemsObject.has("PRICE_PER_ITEM")) {
                                                        cartItemsBeans.PRICE_PER_ITEM = cartItemsObject.getString("PRICE_PER_ITEM");
                                                    }
                                                    if (cartItemsObject.has("MENU_ITEM_ID")) {
                                                        cartItemsBeans.MENU_ITEM_ID = cartItemsObject.getString("MENU_ITEM_ID");
                                                    }
                                                    if (cartItemsObject.has("ITEM_FALV_ID")) {
                                                        cartItemsBeans.ITEM_FALV_ID = cartItemsObject.getString("ITEM_FALV_ID");
                                                    }
                                                    if (cartItemsObject.has("MENU_ITEM_PRICE_ID")) {
                                                        cartItemsBeans.MENU_ITEM_PRICE_ID = cartItemsObject.getString("MENU_ITEM_PRICE_ID");
                                                    }
                                                    if (cartItemsObject.has("ITEM_SIZE_ID")) {
                                                        cartItemsBeans.ITEM_SIZE_ID = cartItemsObject.getString("ITEM_SIZE_ID");
                                                    }
                                                    if (cartItemsObject.has("SPECIAL_INSTRUCTION")) {
                                                        cartItemsBeans.SPECIAL_INSTRUCTION = cartItemsObject.getString("SPECIAL_INSTRUCTION");
                                                    }
                                                    if (cartItemsObject.has("REPLACEMENT_PRODUCT")) {
                                                        cartItemsBeans.REPLACEMENT_PRODUCT = cartItemsObject.getString("REPLACEMENT_PRODUCT");
                                                    }
                                                    if (cartItemsObject.has("OTB_REF_COMP_BRAN_PRODUCTS_ID")) {
                                                        cartItemsBeans.OTB_REF_COMP_BRAN_PRODUCTS_ID = cartItemsObject.getString("OTB_REF_COMP_BRAN_PRODUCTS_ID");
                                                    }
                                                    if (cartItemsObject.has("PROD_ICON_IMAGE")) {
                                                        cartItemsBeans.PROD_ICON_IMAGE = cartItemsObject.getString("PROD_ICON_IMAGE");
                                                    }
                                                    if (cartItemsObject.has("PRODUCT_ID")) {
                                                        cartItemsBeans.PRODUCT_ID = cartItemsObject.getString("PRODUCT_ID");
                                                    }
                                                    if (cartItemsObject.has("ITEM_NAME")) {
                                                        cartItemsBeans.ITEM_NAME = cartItemsObject.getString("ITEM_NAME");
                                                    }
                                                    if (cartItemsObject.has("ITEM_DESC")) {
                                                        cartItemsBeans.ITEM_DESC = cartItemsObject.getString("ITEM_DESC");
                                                    }
                                                    if (cartItemsObject.has("FLAVOUR_NAME")) {
                                                        cartItemsBeans.FLAVOUR_NAME = cartItemsObject.getString("FLAVOUR_NAME");
                                                    }
                                                    if (cartItemsObject.has("SIZE_NAME")) {
                                                        cartItemsBeans.SIZE_NAME = cartItemsObject.getString("SIZE_NAME");
                                                    }
                                                    if (cartItemsObject.has("MENU_ITEM_FLAV_ID")) {
                                                        cartItemsBeans.MENU_ITEM_FLAV_ID = cartItemsObject.getString("MENU_ITEM_FLAV_ID");
                                                    }
                                                    if (cartItemsObject.has("MENU_ITEM_SIZE_ID")) {
                                                        cartItemsBeans.MENU_ITEM_SIZE_ID = cartItemsObject.getString("MENU_ITEM_SIZE_ID");
                                                    }
                                                    if (cartItemsObject.has("SOLD_BY")) {
                                                        cartItemsBeans.SOLD_BY = cartItemsObject.getString("SOLD_BY");
                                                    }
                                                    if (cartItemsObject.has("MEASUREMENT_UNIT")) {
                                                        cartItemsBeans.MEASUREMENT_UNIT = cartItemsObject.getString("MEASUREMENT_UNIT");
                                                    }
                                                    if (cartItemsObject.has("DONE_SHOPPING")) {
                                                        cartItemsBeans.DONE_SHOPPING = cartItemsObject.getString("DONE_SHOPPING");
                                                    }
                                                    if (cartItemsObject.has("ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER")) {
                                                        cartItemsBeans.ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER = cartItemsObject.getString("ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER");
                                                    }
                                                    if (cartItemsObject.has("CONTAINS_ALCOHOLIC_ITEM")) {
                                                        cartItemsBeans.CONTAINS_ALCOHOLIC_ITEM = cartItemsObject.getString("CONTAINS_ALCOHOLIC_ITEM");
                                                    }
                                                    if (cartItemsObject.has("IS_KIOSK_ORDER")) {
                                                        cartItemsBeans.IS_KIOSK_ORDER = cartItemsObject.getString("IS_KIOSK_ORDER");
                                                    }
                                                    if (cartItemsObject.has("KIOSK_EATIN_TAKEOUT")) {
                                                        cartItemsBeans.KIOSK_EATIN_TAKEOUT = cartItemsObject.getString("KIOSK_EATIN_TAKEOUT");
                                                    }
                                                    if (cartItemsObject.has("KIOSK_ORDER_TYPE")) {
                                                        cartItemsBeans.KIOSK_ORDER_TYPE = cartItemsObject.getString("KIOSK_ORDER_TYPE");
                                                    }
                                                    if (cartItemsObject.has("IS_DELIVERED")) {
                                                        cartItemsBeans.IS_DELIVERED = cartItemsObject.getString("IS_DELIVERED");
                                                    }
                                                    if (cartItemsObject.has("ORIGINAL_ORDERED_QTY")) {
                                                        cartItemsBeans.ORIGINAL_ORDERED_QTY = cartItemsObject.getString("ORIGINAL_ORDERED_QTY");
                                                    }
                                                    if (cartItemsObject.has("ALCOHOLIC_ITEM")) {
                                                        cartItemsBeans.ALCOHOLIC_ITEM = cartItemsObject.getString("ALCOHOLIC_ITEM");
                                                    }
                                                    if (cartItemsObject.has("SELECTED_OPTIONS_TOTAL_AMT")) {
                                                        cartItemsBeans.SELECTED_OPTIONS_TOTAL_AMT = cartItemsObject.getString("SELECTED_OPTIONS_TOTAL_AMT");
                                                    }
                                                    if (cartItemsObject.has("SELECTED_OPTIONS_DETAILS")) {
                                                        cartItemsBeans.SELECTED_OPTIONS_DETAILS = cartItemsObject.getString("SELECTED_OPTIONS_DETAILS");
                                                    }
                                                    if (cartItemsObject.has("SELECTED_OPTIONS_DETAILS_IDS")) {
                                                        cartItemsBeans.SELECTED_OPTIONS_DETAILS_IDS = cartItemsObject.getString("SELECTED_OPTIONS_DETAILS_IDS");
                                                    }

                                                    // Each item copies its store's currency symbol and
                                                    // STORE_LEVEL_ORDER_STATUS, because
                                                    // CartItemRecyclerAdapter sees only the item list:
                                                    // the symbol prefixes prices and the status hides
                                                    // the plus button.
                                                    cartItemsBeans.STORE_CURRENCY_SYMBOL = all_store_from_cartBeans.STORE_CURRENCY_SYMBOL;
                                                    cartItemsBeans.STORE_LEVEL_ORDER_STATUS = all_store_from_cartBeans.STORE_LEVEL_ORDER_STATUS;

                                                    all_store_from_cartBeans.cartItems.add(cartItemsBeans);
                                                }
                                            }

                                            cartBeans.all_store_from_cart.add(all_store_from_cartBeans);
                                        }

                                       if (cartBeans.all_store_from_cart != null) {
                                            if (cartBeans.all_store_from_cart.size() > 0) {
                                                CartRecyclerAdapter cartRecyclerAdapter = new CartRecyclerAdapter(cartBeans.all_store_from_cart);
                                                cart_recycler_view.setAdapter(cartRecyclerAdapter);

                                                cart_recycler_view.setVisibility(View.VISIBLE);
                                                txt_no_items_available.setVisibility(View.GONE);

                                                // txt_grand_total shows the server's text as
                                                // received, without the getDecimalWith2Digits
                                                // formatting used for the tax line below.
                                                txt_grand_total.setText(ORDER_CURRENCY_SYMBOL+ORDER_GRAND_TOTAL_AMOUNT);


                                                // Tax and service fee are shown as one sum; each is
                                                // added only when nullCheckWithoutToast accepts it
                                                // and it parses to a non-zero number. Example:
                                                // ORDER_TAX "2.50" and ORDER_SVC_FEE "1.00" give
                                                // 3.5, which getDecimalWith2Digits formats; if both
                                                // are rejected the sum is 0.
                                                double finalTaxServiceAmount =0;

                                                if (AppConstants.nullCheckWithoutToast(ORDER_TAX) && Double.parseDouble(ORDER_TAX)!=0){
                                                    finalTaxServiceAmount = finalTaxServiceAmount + Double.parseDouble(ORDER_TAX);
                                                }

                                                if (AppConstants.nullCheckWithoutToast(ORDER_SVC_FEE) && Double.parseDouble(ORDER_SVC_FEE)!=0){
                                                    finalTaxServiceAmount = finalTaxServiceAmount + Double.parseDouble(ORDER_SVC_FEE);
                                                }

                                                txt_tax_service_fee.setText(ORDER_CURRENCY_SYMBOL+ AppConstants.getDecimalWith2Digits(finalTaxServiceAmount));

                                                // The tip shown is the server's ORDER_TIP_AMOUNT,
                                                // not the local TIP_AMOUNT, so it reflects only what
                                                // the server has recorded.
                                                txt_order_tip_amount.setText(ORDER_CURRENCY_SYMBOL+ORDER_TIP_AMOUNT);

                                            }
                                        }

                                    } else {
                                        cart_recycler_view.setVisibility(View.GONE);
                                        txt_no_items_available.setVisibility(View.VISIBLE);
                                    }
                                }

                            }


                    } else {
                        cart_recycler_view.setVisibility(View.GONE);
                        txt_no_items_available.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // JSON errors are logged; the progress dialog was already dismissed at the top
                    // of onResponse.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                Throwable cause = error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("HASH_ID", HASH_ID);
                // SELECTED_DEL_PICKUP_EATIN_OPTION is sent as "pickup_takeout" on every cart load.
                params.put("SELECTED_DEL_PICKUP_EATIN_OPTION", "pickup_takeout");
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", "" + params);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest, "json_obj_req");
    }

    /**
     * Sends the card details from the card dialog in one POST, together with the order ids,
     * currency, total and tip. The dialog, its button and its error label are passed in so the
     * callbacks can close the dialog on success, or re-enable the button and show the server's
     * message on failure.
     */
    private void processOneTimeCardPaymentForRestaurantService(final String CARD_NUMBER, final String CARD_TYPE, final String CARD_EXP_MM, final String CARD_EXP_YYYY, final String CARD_CVC, final String ZIP_CODE, final String OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID, final String STORE_CURRENCY_CODE, final Dialog anotherCardDialog, final CustomButton btn_process_card_payment, final CustomTextView txt_error_message) {
        showProgressDialog();
        String url = "https://api.kiosk-orders.example/Store_webservices/processOneTimeCardPaymentForRestaurantService/";
        AppConstants.printLog("Response--url", url + "");
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog("Response--", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Success (msg "1") closes the card dialog, overwrites the stored session ids,
                    // toasts the server message and moves to the kiosk's closing screen. Any other
                    // msg keeps the dialog open for another attempt.
                    if (jsonObject.has("msg")) {
                        if (jsonObject.getString("msg").equalsIgnoreCase("1")) {
                            if (anotherCardDialog != null) {
                                if (anotherCardDialog.isShowing()) {
                                    if (!activity.isFinishing()) {
                                        anotherCardDialog.dismiss();
                                    }
                                }
                            }

                            prefManager.setHashIdRestaurant("NA");
                            prefManager.setOtbCustomersOrdersRestaurantsId("-99");

                            Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                            // Table kiosks get the rating popup and Waiter kiosks get the local
                            // blocking dialog showing the same message; other kiosk types see only
                            // the toast and stay here.
                            if (prefManager.getKioskType().equalsIgnoreCase("Table")) {
                                displayThankYouPopup();
                            } else if (prefManager.getKioskType().equalsIgnoreCase("Waiter")) {
                                displayErrorDialog(activity,jsonObject.getString("message"));
                            }

                        } else {
                            // Failure re-enables the button that was disabled on tap and shows the
                            // server's reason inside the dialog.
                            btn_process_card_payment.setEnabled(true);
                            btn_process_card_payment.setAlpha(1f);
                            txt_error_message.setVisibility(View.VISIBLE);
                            txt_error_message.setText("" + jsonObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network or timeout error re-enables the button but shows no message, and the
                // dialog stays open.
                btn_process_card_payment.setEnabled(true);
                btn_process_card_payment.setAlpha(1f);

                dismissProgressDialog();
                Throwable cause = error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID);
                params.put("STORE_CURRENCY_CODE", STORE_CURRENCY_CODE);
                // STORE_GRAND_TOTAL_AMOUNT is order_grand_total as text, normally the latest
                // ORDER_GRAND_TOTAL_AMOUNT from the cart load. The store and branch ids come from
                // the logged-in store in PrefManager.
                params.put("STORE_GRAND_TOTAL_AMOUNT", order_grand_total);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("OTB_STORES_ID", prefManager.getLoggedInStoresId());
                params.put("OTB_STORES_BRANCHES_ID", prefManager.getLoggedInStoreBranchId());

                params.put("CARD_TYPE", CARD_TYPE);
                params.put("CARD_EXP_MM", CARD_EXP_MM);
                params.put("CARD_EXP_YYYY", CARD_EXP_YYYY);
                params.put("PRIMARY_PAYMENT_OPTION","No");

                params.put("CARD_NUMBER", CARD_NUMBER);
                params.put("CARD_CVC", CARD_CVC);
                params.put("ZIP_CODE", ZIP_CODE);

                // Only the exact string "0" is replaced with "-99"; any other tip text is sent
                // unchanged.
                if (TIP_AMOUNT.equalsIgnoreCase("0")) {
                    params.put("TIP_AMOUNT", "-99");
                } else {
                    params.put("TIP_AMOUNT", TIP_AMOUNT);
                }

                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest, "json_obj_req");
    }

    /**
     * Card entry dialog with the same tip controls as the tip dialog. Its two parameters shadow
     * the fields of the same names, so the values captured when it opens are the ones sent, even
     * if a later status fetch changes the fields.
     */
    private void displayOneTimeCardPaymentDialog(String OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID, String STORE_CURRENCY_CODE) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do not close it; only txt_cancel or a successful payment does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_make_onetime_card_payment_for_goto_my_order);
        dialog.show();

        // 95% of the display in each direction, truncated to int: a 1080 x 1920 screen gives 1026
        // x 1824.
        int dialogWindowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int dialogWindowHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        // set layout to 95% of current window
        dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);

        final CardInputWidget card_input_widget = dialog.findViewById(R.id.card_input_widget);
        final CustomButton btn_confirm_payment = dialog.findViewById(R.id.btn_confirm_payment);
        final CustomTextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        final CustomTextView txt_error_message = dialog.findViewById(R.id.txt_error_message);

        btn_confirm_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When getCard() returns null, the customer is asked for card details and nothing
                // is sent.
                if (card_input_widget != null && card_input_widget.getCard() != null) {
                    Card mCard;
                    mCard = card_input_widget.getCard();

                    String CARD_NUMBER = mCard.getNumber();
                    // The brand display name and the expiry month and year are turned into text
                    // because the request carries only string parameters.
                    String CARD_TYPE = mCard.getBrand().getDisplayName();
                    String CARD_EXP_MM = mCard.getExpMonth().toString();
                    String CARD_EXP_YYYY = mCard.getExpYear().toString();
                    String CARD_CVC = mCard.getCvc();
                    String ZIP_CODE = mCard.getAddressZip();

                    // Disabling before the request stops a second tap from sending a second
                    // payment while the first is pending; the failure and error callbacks enable
                    // it again.
                    btn_confirm_payment.setEnabled(false);
                    btn_confirm_payment.setAlpha(0.5f);

                    processOneTimeCardPaymentForRestaurantService(CARD_NUMBER, CARD_TYPE, CARD_EXP_MM, CARD_EXP_YYYY, CARD_CVC, ZIP_CODE, OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID, STORE_CURRENCY_CODE, dialog, btn_confirm_payment, txt_error_message);

                } else {
                    Toast.makeText(activity, R.string.please_enter_card_details, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Cancel only closes the dialog. Polling, which the payment button cancelled, is not
        // restarted here.
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        CustomTextView txt_5 = dialog.findViewById(R.id.txt_5);
        CustomTextView txt_amount_5 = dialog.findViewById(R.id.txt_amount_5);
        CustomTextView txt_10 = dialog.findViewById(R.id.txt_10);
        CustomTextView txt_amount_10 = dialog.findViewById(R.id.txt_amount_10);
        CustomTextView txt_15 = dialog.findViewById(R.id.txt_15);
        CustomTextView txt_amount_15 = dialog.findViewById(R.id.txt_amount_15);
        CustomTextView txt_20 = dialog.findViewById(R.id.txt_20);
        CustomTextView txt_amount_20 = dialog.findViewById(R.id.txt_amount_20);
        final CustomTextView txt_amount_custom = dialog.findViewById(R.id.txt_amount_custom);
        final CustomEditText edt_custom = dialog.findViewById(R.id.edt_custom);
        CustomTextView txt_grand_total_amount = dialog.findViewById(R.id.txt_grand_total_amount);
        CustomTextView txt_tip_amount = dialog.findViewById(R.id.txt_tip_amount);
        CustomTextView txt_grand_total_tip_amount = dialog.findViewById(R.id.txt_grand_total_tip_amount);

        // Like the tip dialog, this one resets the shared TIP_AMOUNT and grandTotal when it opens,
        // so the tip sent with the card payment is whatever is chosen in this dialog.
        TIP_AMOUNT = "0";
        grandTotal = 0;

        // Same preset computation as the tip dialog: an order_grand_total of "25" gives presets of
        // 1.25, 2.5, 3.75 and 5.0 before formatting.
        if (AppConstants.nullCheckWithoutToast(order_grand_total)) {
            grandTotal = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(order_grand_total)));

            txt_amount_5.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits((grandTotal * 5) / 100));
            txt_amount_10.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits((grandTotal * 10) / 100));
            txt_amount_15.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits((grandTotal * 15) / 100));
            txt_amount_20.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits((grandTotal * 20) / 100));

            txt_grand_total_amount.setText(ORDER_CURRENCY_SYMBOL + order_grand_total);
            txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
            double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
            txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
        }

        // The presets here follow the tip dialog's order of steps: clearing edt_custom first lets
        // the watcher zero the tip, then the preset value is assigned and takes effect.
        txt_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_5.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setHint(getString(R.string.custom));
                edt_custom.setText("");

                // Example: grandTotal 25.0 gives a 5% tip of 1.25 and a combined 26.25 before
                // formatting.
                TIP_AMOUNT = "" + AppConstants.getDecimalWith2Digits((grandTotal * 5) / 100);
                txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);

                double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
            }
        });

        txt_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                txt_10.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setHint(getString(R.string.custom));
                edt_custom.setText("");

                // 10% of 25.0 is 2.5, for a combined 27.5.
                TIP_AMOUNT = "" + AppConstants.getDecimalWith2Digits((grandTotal * 10) / 100);
                txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);

                double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
            }
        });

        txt_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                txt_15.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setHint(getString(R.string.custom));
                edt_custom.setText("");

                // 15% of 25.0 is 3.75, for a combined 28.75.
                TIP_AMOUNT = "" + AppConstants.getDecimalWith2Digits((grandTotal * 15) / 100);
                txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);

                double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
            }
        });

        txt_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                txt_20.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setHint(getString(R.string.custom));
                edt_custom.setText("");

                // 20% of 25.0 is 5.0, for a combined 30.0.
                TIP_AMOUNT = "" + AppConstants.getDecimalWith2Digits((grandTotal * 20) / 100);
                txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);

                double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
            }
        });

        // On focus the custom field is cleared, which zeroes the tip through the watcher. The red
        // border is applied last, after the watcher's black background.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                    edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                    edt_custom.setHint("");
                    edt_custom.setText("");
                    edt_custom.setBackground(getDrawable(R.drawable.red_corner_bg));
                }
            }
        };

        edt_custom.setOnFocusChangeListener(listener);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString() != null && s.toString().length() > 0) {
                    // Percentage input with a "0" prefix, as in the tip dialog: "10" with
                    // grandTotal 25.0 gives 2.5, which
                    // processOneTimeCardPaymentForRestaurantService later sends as TIP_AMOUNT.
                    double customPercent = Double.parseDouble("0" + s);

                    TIP_AMOUNT = "" + AppConstants.getDecimalWith2Digits((grandTotal * customPercent) / 100);
                    txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);

                    txt_amount_custom.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
                    txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                    edt_custom.setBackground(getDrawable(R.drawable.red_corner_bg));

                    edt_custom.setHint("");
                    edt_custom.setTextColor(getResources().getColor(R.color.black));
                    txt_amount_custom.setVisibility(View.VISIBLE);

                    double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                    txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));

                } else {
                    TIP_AMOUNT = "0";
                    txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
                    txt_amount_custom.setText("");
                    txt_amount_custom.setVisibility(View.INVISIBLE);
                    edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                    edt_custom.setHint(getString(R.string.custom));
                    edt_custom.setTextColor(getResources().getColor(R.color.white));

                    double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble("" + grandTotal))) + Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)));
                    txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Attached after the dialog is set up, as in the tip dialog, so only typing and the
        // listeners above trigger it.
        edt_custom.addTextChangedListener(textWatcher);

    }

    /**
     * Posts a new order status, either one of the "Ready for ... - Kiosk Table" values or
     * "Cash-Payment Received", with the current tip. Success shows the waiting-for-waiter state,
     * reloads the cart and starts a new polling timer, which then picks up the closing status once
     * staff finish.
     */
    private void updateShoppingForOrderStatusForRestaurantService(final String STATUS) {
        showProgressDialog();
        String UPDATE_STATUS_URL = "https://api.kiosk-orders.example/Store_webservices/updateShoppingForOrderStatusForRestaurantService/";
        AppConstants.printLog("UPDATE_STATUS_URL", UPDATE_STATUS_URL+"");
        StringRequest strRequest = new StringRequest(Request.Method.POST, UPDATE_STATUS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog("UPDATE_STATUS_RESPONSE" , ""+response);
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if (jsonObject.has("msg")) {
                        // Any msg other than "1" shows the server's message through
                        // AppConstants.displayErrorDialog. The controls stay as
                        // btn_confirm_payment left them, with the cancel link visible.
                        if (jsonObject.getString("msg").equalsIgnoreCase("1")) {
                            txt_cancel_order.setVisibility(View.GONE);
                            btn_waiting_for_waiter_for_cash_payment_collection.setVisibility(View.VISIBLE);

                            getAllCartItemsForCustomerForRestaurantService();
                            // Polling restarts here because the payment button cancelled it before
                            // the dialog opened.
                            countDownTimer(AppConstants.TIMER_DURATION);

                        }else {
                            AppConstants.displayErrorDialog(activity,jsonObject.getString("message"));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                Throwable cause = error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(AppConstants.getConstantValues(activity));

                params.put("STATUS",STATUS);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID",OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID",HASH_ID);
                params.put("OTB_CUSTOMERS_ID",OTB_CUSTOMERS_ID);
                // STORE_SHOPPER_ID, CARD_PAYMENT_STATUS and PAYMENT_TOKEN are sent with fixed
                // values. The tip follows the same rule as the card payment: "0" is sent as "-99".
                params.put("STORE_SHOPPER_ID","-99");

                if (TIP_AMOUNT.equalsIgnoreCase("0")){
                    params.put("TIP_AMOUNT", "-99");
                }else {
                    params.put("TIP_AMOUNT", "" + TIP_AMOUNT);
                }

                params.put("CARD_PAYMENT_STATUS","NA");
                params.put("PAYMENT_TOKEN","NA");
                AppConstants.printLog("UPDATE_STATUS_PARAMS", ""+params);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest,"json_obj_req");
    }


    /**
     * Lets the customer switch between payment methods. Which options show depends on the kiosk
     * type, and the current PAYMENT_METHOD is greyed and disabled. A tap marks a choice green and
     * stores it in SELECTED_PAYMENT_METHOD, and confirm sends it through
     * changePaymentModeByCustomerForRestaurantService.
     */
    private void displaySelectPaymentDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_select_payment_option_for_change_payment_method);
        dialog.show();

        // Sized like the card dialog, at 95% of the display's width and height.
        int dialogWindowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int dialogWindowHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        // set layout to 95% of current window
        dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);

        final CustomTextView txt_cash_at_counter = dialog.findViewById(R.id.txt_cash_at_counter);
        final CustomTextView txt_cash = dialog.findViewById(R.id.txt_cash);
        final CustomTextView txt_pay_here_by_card = dialog.findViewById(R.id.txt_pay_here_by_card);
        final CustomTextView txt_card_self_payment = dialog.findViewById(R.id.txt_card_self_payment);
        final CustomTextView txt_card_at_counter = dialog.findViewById(R.id.txt_card_at_counter);
        final CustomTextView txt_card_by_waiter = dialog.findViewById(R.id.txt_card_by_waiter);
        final CustomTextView txt_table_payment_note = dialog.findViewById(R.id.txt_table_payment_note);
        final CustomTextView txt_confirm_change_payment_method = dialog.findViewById(R.id.txt_confirm_change_payment_method);
        ImageView img_close = dialog.findViewById(R.id.img_close);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Public kiosks see the counter and pay-here options. Table kiosks see cash, self-pay card
        // and waiter card with the table note, and Waiter kiosks see cash and waiter card. Other
        // kiosk types keep the layout's visibility.
        if (prefManager.getKioskType().equalsIgnoreCase("Public")){
            txt_cash_at_counter.setVisibility(View.VISIBLE);
            txt_cash.setVisibility(View.GONE);

            txt_pay_here_by_card.setVisibility(View.VISIBLE);
            txt_card_self_payment.setVisibility(View.GONE);

            txt_card_at_counter.setVisibility(View.VISIBLE);
            txt_card_by_waiter.setVisibility(View.GONE);
        }else if (prefManager.getKioskType().equalsIgnoreCase("Table")){
            txt_cash_at_counter.setVisibility(View.GONE);
            txt_cash.setVisibility(View.VISIBLE);

            txt_pay_here_by_card.setVisibility(View.GONE);
            txt_card_self_payment.setVisibility(View.VISIBLE);

            txt_card_at_counter.setVisibility(View.GONE);
            txt_card_by_waiter.setVisibility(View.VISIBLE);

            txt_table_payment_note.setVisibility(View.VISIBLE);
            txt_table_payment_note.setText(getString(R.string.payment_note_for_table_payment_options));
        }else if (prefManager.getKioskType().equalsIgnoreCase("Waiter")){
            txt_cash_at_counter.setVisibility(View.GONE);
            txt_cash.setVisibility(View.VISIBLE);

            txt_pay_here_by_card.setVisibility(View.GONE);
            txt_card_self_payment.setVisibility(View.GONE);

            txt_card_at_counter.setVisibility(View.GONE);
            txt_card_by_waiter.setVisibility(View.VISIBLE);

            txt_table_payment_note.setText(getString(R.string.payment_note_for_table_payment_options));
        }

        // The method already in force is greyed and disabled so it cannot be chosen again, and the
        // other two get the black background. An empty or unrecognised PAYMENT_METHOD leaves all
        // three as laid out.
        if (AppConstants.nullCheckWithoutToast(PAYMENT_METHOD)){
            if (PAYMENT_METHOD.equalsIgnoreCase("Cash at Table")){
                txt_cash.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_grey_bg));
                txt_card_by_waiter.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));
                txt_card_self_payment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));

                txt_cash.setEnabled(false);
            }else if (PAYMENT_METHOD.equalsIgnoreCase("Card at Table (by Waiter)")){
                txt_cash.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));
                txt_card_by_waiter.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_grey_bg));
                txt_card_self_payment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));

                txt_card_by_waiter.setEnabled(false);
            }else if (PAYMENT_METHOD.equalsIgnoreCase("Card at Table (self pay)")){
                txt_cash.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));
                txt_card_by_waiter.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));
                txt_card_self_payment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_grey_bg));

                txt_card_self_payment.setEnabled(false);
            }
        }

        // Each option handler writes its label into SELECTED_PAYMENT_METHOD, paints itself green
        // and names the choice on the confirm button. When PAYMENT_METHOD is a known method, it
        // then resets the one remaining option to black, so only one green choice shows at a time.
        txt_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_PAYMENT_METHOD = "Cash at Table";

                txt_cash.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_bg));

                // The confirm label adds the choice in parentheses, for example
                // "<confirm_change_payment_method> to (Cash at Table)".
                txt_confirm_change_payment_method.setText(getString(R.string.confirm_change_payment_method)+" to (Cash at Table)");

                if (PAYMENT_METHOD.equalsIgnoreCase("Card at Table (by Waiter)")){
                    txt_card_self_payment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));
                }else if (PAYMENT_METHOD.equalsIgnoreCase("Card at Table (self pay)")){
                    txt_card_by_waiter.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));
                }

            }
        });

        txt_card_by_waiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_PAYMENT_METHOD = "Card at Table (by Waiter)";

                txt_card_by_waiter.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_bg));

                txt_confirm_change_payment_method.setText(getString(R.string.confirm_change_payment_method)+" to (Card at Table (by Waiter))");


                if (PAYMENT_METHOD.equalsIgnoreCase("Cash at Table")){
                    txt_card_self_payment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));
                }else if (PAYMENT_METHOD.equalsIgnoreCase("Card at Table (self pay)")){
                    txt_cash.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));
                }

            }
        });

        txt_card_self_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_PAYMENT_METHOD = "Card at Table (self pay)";

                txt_card_self_payment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_bg));

                txt_confirm_change_payment_method.setText(getString(R.string.confirm_change_payment_method)+" to (Card at Table (self pay))");


                if (PAYMENT_METHOD.equalsIgnoreCase("Cash at Table")){
                    txt_card_by_waiter.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));
                }else if (PAYMENT_METHOD.equalsIgnoreCase("Card at Table (by Waiter)")){
                    txt_cash.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black_bg));
                }

            }
        });

        // Confirm closes the dialog first, then sends the change only when nullCheckWithoutToast
        // accepts SELECTED_PAYMENT_METHOD. The field is not cleared when the dialog opens, so a
        // choice from an earlier opening is still sent if nothing new is tapped.
        txt_confirm_change_payment_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (AppConstants.nullCheckWithoutToast(SELECTED_PAYMENT_METHOD)){
                    changePaymentModeByCustomerForRestaurantService();
                }else {
                    Toast.makeText(activity, getString(R.string.please_select_new_payment_method), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the chosen method with the order ids and ORDER_REF_ID, without showing a progress
     * dialog. On success, payment_mode and card_pay_by are set to match, which changes what the
     * payment button in onClick does next.
     */
    private void changePaymentModeByCustomerForRestaurantService() {
        String url = "https://api.kiosk-orders.example/Customer_webservices/changePaymentModeByCustomerForRestaurantService/";
        AppConstants.printLog("Url",url+"");
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppConstants.printLog("Response",""+response);
                try {
                    JSONObject jsonObject =new JSONObject(response);
                    if (jsonObject.has("msg")){
                        if (jsonObject.getString("msg").equalsIgnoreCase("1")){

                            Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                            // "Cash at Table" maps to Cash with an empty card_pay_by, "Card at
                            // Table (self pay)" to Card and "By Self", and any other value to Card
                            // and "By Waiter".
                            if (SELECTED_PAYMENT_METHOD.equalsIgnoreCase("Cash at Table")){
                                payment_mode ="Cash";
                                card_pay_by="";
                            }else if (SELECTED_PAYMENT_METHOD.equalsIgnoreCase("Card at Table (self pay)")){
                                payment_mode ="Card";
                                card_pay_by="By Self";
                            }else {
                                payment_mode ="Card";
                                card_pay_by="By Waiter";
                            }

                            // A status fetch follows, so PAYMENT_METHOD, the change-method label
                            // and the payment button text reflect the new method.
                            getOrderStatusForRestaurantService();

                        }else {
                            AppConstants.displayErrorDialog(activity,jsonObject.getString("message"));
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Throwable cause = error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("OTB_CUSTOMERS_ID",OTB_CUSTOMERS_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID",OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("updated_PAYMENT_METHOD",SELECTED_PAYMENT_METHOD);
                params.put("STORE_OTB_CUSTOMERS_CARD_ID","-99");
                params.put("order_ref_id",ORDER_REF_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", "" + params);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest,"json_obj_req");
    }

    /**
     * Sends the rating popup's values together with the logged-in store and branch from
     * PrefManager and this order's ids. Success leaves for MainActivity; failure shows the
     * server's message and keeps the popup open for another submit.
     */
    private void postReviewByCustomerForRestaurant(final Dialog dialog) {
        showProgressDialog();
        String url = "https://api.kiosk-orders.example/Customer_webservices/postReviewByCustomerForRestaurant/";
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog("REVIEW_response" , ":"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.has("msg")){
                        // 1 - success
                        if (jsonObject.getString("msg").equalsIgnoreCase("1")){

                            AppConstants.toast(activity, jsonObject.getString("message"));

                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    if (!activity.isFinishing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }

                            // finishAffinity closes this activity and those below it in the task,
                            // so the kiosk starts over at MainActivity.
                            startActivity(new Intent(activity, MainActivity.class));
                            finishAffinity();

                        }else {
                            AppConstants.displayErrorDialog(activity,jsonObject.getString("message"));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                Throwable cause = error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("posted_as_name",posted_as_name);
                params.put("store_id",prefManager.getLoggedInStoresId());
                params.put("branch_id",prefManager.getLoggedInStoreBranchId());
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID",OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("customer_id",OTB_CUSTOMERS_ID);
                params.put("review_title",review_title);
                params.put("review_details",review_details);
                params.put("given_rating",given_rating);
                params.put("order_ref_id",ORDER_REF_ID);
                AppConstants.printLog("REVIEW_params" , ":"+params);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest, "json_obj_req");
    }

    /**
     * Blocking message that ends the order session. OK and the 60-second timeout both overwrite
     * the stored HASH_ID and order id before leaving. OK goes to MainActivity on Table kiosks or
     * WaiterMainActivity on Waiter kiosks, while the timeout always goes to MainActivity. The
     * activity parameter shadows the field, and every caller here passes this activity.
     */
    public void displayErrorDialog(final Activity activity, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        prefManager.setOtbCustomersOrdersRestaurantsId("-99");
                        prefManager.setHashIdRestaurant("NA");

                        // On other kiosk types, OK only resets the stored ids, and the screen
                        // stays open.
                        if (prefManager.getKioskType().equalsIgnoreCase("Table")){
                            startActivity(new Intent(activity, MainActivity.class));
                            finishAffinity();
                        }else if (prefManager.getKioskType().equalsIgnoreCase("Waiter")){
                            startActivity(new Intent(activity, WaiterMainActivity.class));
                            finishAffinity();
                        }
                    }
                });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        // The timeout first checks that the alert is still showing, so after an OK tap it does
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (alert != null) {
                    if (alert.isShowing()) {
                        if (!activity.isFinishing()) {
                            alert.dismiss();

                            prefManager.setOtbCustomersOrdersRestaurantsId("-99");
                            prefManager.setHashIdRestaurant("NA");

                            startActivity(new Intent(activity, MainActivity.class));
                            finishAffinity();
                        }
                    }
                }
            }
        }, 60000);
    }


    /**
     * One row per store in the order. Each bind hides the store header, loads the store logo and
     * attaches a new CartItemRecyclerAdapter for that store's items, passing the store and branch
     * ids that the plus button needs.
     */
    public class CartRecyclerAdapter extends RecyclerView.Adapter<CartRecyclerAdapter.MyViewHolder> {
        List<CartBeans> adapterList;

        public CartRecyclerAdapter(List<CartBeans> adapterList) {
            this.adapterList = adapterList;
        }

        @Override
        public CartRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false);
            return new CartRecyclerAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final CartRecyclerAdapter.MyViewHolder holder, int position) {
            final CartBeans data = adapterList.get(holder.getAdapterPosition());

            holder.ll_store.setVisibility(View.GONE);

            // Glide shows no_image_available while loading and on failure; a null or empty logo
            // loads that image directly.
            if (data.STORE_LOGO != null && data.STORE_LOGO.length() > 0) {
                Glide.with(activity).load(data.STORE_LOGO).apply(new RequestOptions().error(R.mipmap.no_image_available).placeholder(R.mipmap.no_image_available)).into(holder.img_company);
            } else {
                Glide.with(activity).load(R.mipmap.no_image_available).into(holder.img_company);
            }


            // The inner list gets an adapter only when the store has at least one item.
            if (data.cartItems != null) {
                if (data.cartItems.size() > 0) {
                    CartItemRecyclerAdapter cartItemRecyclerAdapter = new CartItemRecyclerAdapter(data.cartItems, data.OTB_STO_BRANCHES_ID, data.OTB_STORES_ID);
                    holder.cart_item_recycler_view.setAdapter(cartItemRecyclerAdapter);
                }
            }
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }


        /**
         * Each holder gives its inner RecyclerView a vertical layout manager once, so binds only
         * swap adapters.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            CircleImageView img_company;
            LinearLayout ll_store;
            RecyclerView cart_item_recycler_view;

            public MyViewHolder(View view) {
                super(view);

                img_company = itemView.findViewById(R.id.img_company);
                ll_store = itemView.findViewById(R.id.ll_store);
                cart_item_recycler_view = itemView.findViewById(R.id.cart_item_recycler_view);
                cart_item_recycler_view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));


            }
        }

        /**
         * Lists one store's items. As an inner class of CartRecyclerAdapter and of the activity,
         * it calls activity methods such as getString and
         * updateCartForCustomerForRestaurantService directly, and it keeps the store and branch
         * ids for those update calls.
         */
        public class CartItemRecyclerAdapter extends RecyclerView.Adapter<CartItemRecyclerAdapter.MyViewHolder> {
            List<CartBeans> adapterList;
            String OTB_STO_BRANCHES_ID,OTB_STORES_ID;

            public CartItemRecyclerAdapter(List<CartBeans> adapterList, String OTB_STO_BRANCHES_ID, String OTB_STORES_ID) {
                this.adapterList = adapterList;
                this.OTB_STO_BRANCHES_ID = OTB_STO_BRANCHES_ID;
                this.OTB_STORES_ID = OTB_STORES_ID;
            }

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_items, parent, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(final MyViewHolder holder, int position) {
                final CartBeans data = adapterList.get(holder.getAdapterPosition());

                // Example: ITEM_NAME "Soup", symbol "€", PRICE_PER_ITEM "4.50", ALCOHOLIC_ITEM not
                // "Yes" and ORIGINAL_ORDERED_QTY "2" give "Soup €4.50  QTY -  2". An alcoholic
                // item adds the alcoholic_item string in parentheses before the quantity.
                String name_with_price = "";
                if (AppConstants.nullCheckWithoutToast(data.ITEM_NAME)) {
                    name_with_price = data.ITEM_NAME;
                }

                if (data.PRICE_PER_ITEM != null && data.PRICE_PER_ITEM.length() > 0) {
                    name_with_price = name_with_price + " " + data.STORE_CURRENCY_SYMBOL + data.PRICE_PER_ITEM;
                }

                if (AppConstants.nullCheckWithoutToast(data.ALCOHOLIC_ITEM) && data.ALCOHOLIC_ITEM.equalsIgnoreCase("Yes")) {
                    name_with_price = name_with_price + "(" + getString(R.string.alcoholic_item) + ")";
                }

                // This line shows ORIGINAL_ORDERED_QTY, while txt_quantity below shows QUANTITY,
                // which the plus button changes.
                holder.txt_name.setText(name_with_price+"  QTY -  "+data.ORIGINAL_ORDERED_QTY);


                // Flavour and size are joined with a space when both pass nullCheckWithoutToast;
                // otherwise whichever one passes is shown.
                if (AppConstants.nullCheckWithoutToast(data.FLAVOUR_NAME) && AppConstants.nullCheckWithoutToast(data.SIZE_NAME)) {
                    holder.txt_flv_size.setText(data.FLAVOUR_NAME + " " + data.SIZE_NAME);
                } else if (AppConstants.nullCheckWithoutToast(data.FLAVOUR_NAME)) {
                    holder.txt_flv_size.setText(data.FLAVOUR_NAME);
                } else if (AppConstants.nullCheckWithoutToast(data.SIZE_NAME)) {
                    holder.txt_flv_size.setText(data.SIZE_NAME);
                }

                if (data.PRICE != null && data.PRICE.length() > 0) {
                    holder.txt_price.setText(data.STORE_CURRENCY_SYMBOL + data.PRICE);
                }

                if (data.QUANTITY != null && data.QUANTITY.length() > 0) {
                    holder.txt_quantity.setText(data.QUANTITY);
                }

                // Options are shown unless the details are rejected or are the literal "NA"; the
                // amount line is the symbol, a space and SELECTED_OPTIONS_TOTAL_AMT.
                if (AppConstants.nullCheckWithoutToast(data.SELECTED_OPTIONS_DETAILS) && !data.SELECTED_OPTIONS_DETAILS.equalsIgnoreCase("NA")) {
                    holder.ll_selected_options.setVisibility(View.VISIBLE);

                    holder.txt_selected_option_details.setText(data.SELECTED_OPTIONS_DETAILS);
                    holder.txt_selected_option_amount.setText(data.STORE_CURRENCY_SYMBOL + " " + data.SELECTED_OPTIONS_TOTAL_AMT);
                } else {
                    holder.ll_selected_options.setVisibility(View.GONE);
                }

                // Special instructions follow the same "NA" convention, and the label and value
                // are shown or hidden together.
                if (data.SPECIAL_INSTRUCTION != null && data.SPECIAL_INSTRUCTION.length() > 0 && !data.SPECIAL_INSTRUCTION.equalsIgnoreCase("NA")) {
                    holder.txt_special_instructions.setVisibility(View.VISIBLE);
                    holder.txt_special_instructions_value.setVisibility(View.VISIBLE);
                    holder.txt_special_instructions_value.setText(data.SPECIAL_INSTRUCTION);
                } else {
                    holder.txt_special_instructions_value.setVisibility(View.GONE);
                    holder.txt_special_instructions.setVisibility(View.GONE);
                }


                // The background is reset first because holders are reused. Yellow marks
                // DONE_SHOPPING "Yes", and light green replaces it when IS_DELIVERED is also
                // "Yes"; an item delivered but not marked DONE_SHOPPING stays uncoloured.
                holder.ll_parent.setBackground(null);
                if (AppConstants.nullCheckWithoutToast(data.DONE_SHOPPING) && data.DONE_SHOPPING.equalsIgnoreCase("Yes")){
                    holder.ll_parent.setBackground(getResources().getDrawable(R.drawable.btn_yellow_bg));



                    if (AppConstants.nullCheckWithoutToast(data.IS_DELIVERED) && data.IS_DELIVERED.equalsIgnoreCase("Yes")){
                        holder.ll_parent.setBackground(getResources().getDrawable(R.drawable.btn_light_green_bg));

                    }

                }

                // The product image shows only when PROD_ICON_IMAGE is non-empty; otherwise the
                // view is hidden rather than given the placeholder.
                if (data.PROD_ICON_IMAGE != null && data.PROD_ICON_IMAGE.length() > 0) {
                    holder.img_company.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(data.PROD_ICON_IMAGE).apply(new RequestOptions().error(R.mipmap.no_image_available).placeholder(R.mipmap.no_image_available)).into(holder.img_company);
                } else {
                    holder.img_company.setVisibility(View.GONE);
                }


                // Decrease and remove are always hidden on this screen, so items can only be
                // increased.
                holder.img_minus.setVisibility(View.GONE);
                holder.txt_remove.setVisibility(View.GONE);


                // Once the store status is one of the two "Ready for ... Payment - Kiosk Table"
                // values, the plus button is hidden too, so the order cannot grow after the table
                // has announced it is ready to pay.
                if (AppConstants.nullCheckWithoutToast(data.STORE_LEVEL_ORDER_STATUS)){
                    if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Ready for Card Payment - Kiosk Table") ){
                        holder.img_plus.setVisibility(View.GONE);
                    }else if (data.STORE_LEVEL_ORDER_STATUS.equalsIgnoreCase("Ready for Cash Payment - Kiosk Table")){
                        holder.img_plus.setVisibility(View.GONE);
                    }
                }


                // A one-element array lets the click listener change the count it captured. It
                // starts from QUANTITY and each tap adds one, so "2" followed by two taps sends 3
                // and then 4. A successful update reloads the cart, which rebuilds the adapters
                // and resets the counter from the new QUANTITY.
                final int[] quantity = {Integer.parseInt(data.QUANTITY)};
                holder.img_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quantity[0] = quantity[0] + 1;
                        holder.txt_quantity.setText("" + quantity[0]);

                        updateCartForCustomerForRestaurantService(data, quantity[0], OTB_STORES_ID, OTB_STO_BRANCHES_ID);
                    }
                });

            }

            @Override
            public int getItemCount() {
                return adapterList.size();
            }


            /**
             * Caches the item row's views once per holder for onBindViewHolder.
             */
            public class MyViewHolder extends RecyclerView.ViewHolder {
                CustomTextView txt_name, txt_flv_size, txt_quantity, txt_remove, txt_sub_name, txt_price, txt_special_instructions, txt_special_instructions_value;
                ImageView img_minus, img_plus;
                CircleImageView img_company;
                LinearLayout ll_parent, ll_selected_options;
                CustomTextView txt_selected_option_details, txt_selected_option_amount;

                public MyViewHolder(View view) {
                    super(view);

                    txt_name = itemView.findViewById(R.id.txt_name);
                    txt_flv_size = itemView.findViewById(R.id.txt_flv_size);
                    img_company = itemView.findViewById(R.id.img_company);
                    txt_quantity = itemView.findViewById(R.id.txt_quantity);
                    txt_remove = itemView.findViewById(R.id.txt_remove);
                    txt_sub_name = itemView.findViewById(R.id.txt_sub_name);
                    txt_price = itemView.findViewById(R.id.txt_price);
                    txt_special_instructions = itemView.findViewById(R.id.txt_special_instructions);
                    txt_special_instructions_value = itemView.findViewById(R.id.txt_special_instructions_value);
                    img_minus = itemView.findViewById(R.id.img_minus);
                    img_plus = itemView.findViewById(R.id.img_plus);
                    ll_parent = itemView.findViewById(R.id.ll_parent);
                    ll_selected_options = itemView.findViewById(R.id.ll_selected_options);

                    txt_selected_option_details = itemView.findViewById(R.id.txt_selected_option_details);
                    txt_selected_option_amount = itemView.findViewById(R.id.txt_selected_option_amount);



                }
            }
        }

    }

    /**
     * Sends the new quantity for one cart line, identified by menu item, flavour, size, price id
     * and add-on option ids, for the given store and branch. Success reloads the whole cart, and
     * any other msg shows the server's message. Parse failures are ignored; the progress dialog
     * was already dismissed.
     */
    private void updateCartForCustomerForRestaurantService(final CartBeans data, final int quantity, final String OTB_STORES_ID, final String OTB_STO_BRANCHES_ID) {
        showProgressDialog();
        String url = "https://api.kiosk-orders.example/Customer_webservices/updateCartForCustomerForRestaurantService/";
        AppConstants.printLog("Url" , url+"");
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog("Response",""+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")){

                        getAllCartItemsForCustomerForRestaurantService();

                    }else {
                        AppConstants.displayErrorDialog(activity,jsonObject.getString("message"));
                    }

                }catch (Exception e){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                Throwable cause = error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("selected_addon_options", data.SELECTED_OPTIONS_DETAILS_IDS);
                params.put("menu_item_id", data.MENU_ITEM_ID);
                params.put("item_flav_id", data.ITEM_FALV_ID);
                params.put("item_size_id", data.ITEM_SIZE_ID);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("OTB_STORES_ID", OTB_STORES_ID);
                params.put("OTB_STORES_BRANCHES_ID", OTB_STO_BRANCHES_ID);
                // QUANTITY is the new total for the line, not an increment, and PRICE is the
                // per-item price.
                params.put("QUANTITY", "" +quantity);
                params.put("PRICE", ""+data.PRICE_PER_ITEM);
                params.put("menu_item_price_id", ""+data.MENU_ITEM_PRICE_ID);
                params.put("updateCart_from", "Kiosk");
                params.put("updateCart_by", "Customer");
                params.put("updateCart_by_id", OTB_CUSTOMERS_ID);
                params.put("item_special_inst", data.SPECIAL_INSTRUCTION);
                params.put("ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER", data.ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER);
                params.put("CONTAINS_ALCOHOLIC_ITEM", data.CONTAINS_ALCOHOLIC_ITEM);
                params.put("SELECTED_SPICY_LEVEL", "Medium");

                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params",""+params);
                return params;
            }
        };

        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest,"json_obj_req");
    }


}
