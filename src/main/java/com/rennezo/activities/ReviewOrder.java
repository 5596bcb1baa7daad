/*
 * Kiosk checkout screen: it loads the current cart from the web service and lets the customer
 * change quantities, notes or lines. The customer also chooses eat-in or takeout, a table or a
 * name, and then places the order with a payment option picked by kiosk type. onCreate reads
 * stored ids and intent extras into fields, onResume fetches the cart, and every cart edit posts a
 * change and then refetches. Checkout opens a payment chooser; each option posts an order and
 * shows a confirmation, and the pay-here card path first opens a tip and card-entry dialog.
 * HASH_ID and the order id go out with every request, and several successful outcomes reset them
 * in PrefManager.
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
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.rennezo.model.TableBeans;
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

public class ReviewOrder extends AppCompatActivity implements View.OnClickListener {
    /**
     * Alias of this activity. It is the Context for dialogs, Glide, Volley and preferences, and
     * the target of the isFinishing() checks that stop dialog work once the screen is closing.
     */
    Activity activity = ReviewOrder.this;
    /**
     * Views bound in initViews. txt_checkout and txt_back are the two views whose clicks go to
     * this activity's onClick.
     */
    CustomTextView txt_back, txt_no_items_available, txt_checkout, txt_tax_service_fee, txt_grand_total, txt_title;
    RecyclerView cart_recycler_view;
    /**
     * Source of the stored ids, the kiosk type and the logged-in store and branch ids, and where
     * placed or cancelled orders clear the stored order ids.
     */
    PrefManager prefManager;
    /**
     * One progress dialog shared by every request. showProgressDialog and dismissProgressDialog
     * guard it, so overlapping requests share a single spinner and the first response to return
     * hides it.
     */
    ProgressDialog mProgressDialog;
    /**
     * Ids and cart totals shared across requests. The two ids come from PrefManager in onCreate.
     * Tax, fee, grand total and currency symbol stay null until a cart response fills them; the
     * checkout label, the totals row and every confirmation dialog read them from here.
     */
    String OTB_CUSTOMERS_ID, OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID,
            ORDER_TAX, ORDER_SVC_FEE, ORDER_GRAND_TOTAL_AMOUNT, ORDER_CURRENCY_SYMBOL;
    /**
     * STORE_LEVEL_ORDER_STATUS and ORDER_REF_ID are taken from the cart response, and ORDER_REF_ID
     * is later sent with the rating. HASH_ID starts from PrefManager and is replaced when a remove
     * response returns a new one; most requests send it.
     */
    String STORE_LEVEL_ORDER_STATUS, HASH_ID, ORDER_REF_ID;
    /**
     * Order parameters with the placeholder values the service receives when something does not
     * apply: "-99" for no address or table, "NA" for no instruction or name. onCreate and the
     * listeners below overwrite them according to the order type and the customer's choices before
     * checkout reads them.
     */
    String KIOSK_EATIN_TAKEOUT = "", KIOSK_ORDER_TYPE = "", DELIVERY_ADDRESS_ID = "-99",
            ORDER_INSTRUCTION = "NA", ADD_UTENSILS_PLATE = "No", ORDER_FROM_TABLE_NUMBER = "-99", KIOSK_ORDER_CUST_NAME = "NA";
    /**
     * checkbox_change_to acts as a button that asks to switch between eat in and takeout;
     * checkbox_utensils drives ADD_UTENSILS_PLATE for takeout.
     */
    CheckBox checkbox_change_to, checkbox_utensils;
    CustomEditText edt_name_on_order;
    /**
     * Table views: txt_table_no and spinner_table_no let the customer pick a table,
     * txt_assigned_table_number shows a table stored for the kiosk, and txt_selected_table shows
     * the table passed in for waiter orders.
     */
    CustomTextView txt_table_no, txt_assigned_table_number, txt_selected_table;
    Spinner spinner_table_no;
    LinearLayout ll_table_no, ll_name_on_order;
    RelativeLayout rl_utensils;
    /**
     * Spinner data built by getAllTableTypesWithNamesByRestaurant. Index 0 is a placeholder row,
     * so a spinner position maps directly to an index here.
     */
    List<TableBeans> tableList;
    /**
     * Replaced by the "selected_addon_options" intent extra when present; otherwise stays "NA".
     */
    String selected_addon_options = "NA";
    /**
     * Tip sent with the one-time card payment, held as a formatted string.
     * displayOneTimeCardPaymentDialog resets it to "0" each time it opens, and the tip buttons and
     * the custom field rewrite it.
     */
    String TIP_AMOUNT = "0";
    /**
     * Order total rounded to two decimals, the base that each tip percentage is taken from. It is
     * 0 when the order response had no total.
     */
    double grandTotal = 0;
    /**
     * Filled by the rating popup and read when postReviewByCustomerForRestaurant builds its
     * parameters, so they must be set before that request is queued.
     */
    String posted_as_name, given_rating, review_title, review_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_order);
        // The dialog is created once here and reused by every request for the life of the screen.
        mProgressDialog = AppConstants.getDialog(activity);
        prefManager = new PrefManager(activity);
        // Orders are placed under the customer number that PrefManager stores for the kiosk. The
        // same value goes out as OTB_CUSTOMERS_ID, customer_id and updateCart_by_id in the
        // requests below.
        OTB_CUSTOMERS_ID = prefManager.getKioskDummyCustomerNumber();
        OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = prefManager.getOtbCustomersOrdersRestaurantsId();
        HASH_ID = prefManager.getHashIdRestaurant();
        // Views must be looked up before the intent handling below, which sets their text and
        // visibility.
        initViews();
        // The extra chooses the mode. A case-insensitive "Eat In" hides the utensils row and sends
        // "NA" for utensils; any other value is treated as takeout, with utensils defaulting to
        // "No". Without the extra the mode stays empty and the labels keep their layout text.
        // refreshTitleAndButtonLabels repeats the same branch after a toggle.
        if (getIntent().hasExtra("KIOSK_EATIN_TAKEOUT")) {
            KIOSK_EATIN_TAKEOUT = getIntent().getStringExtra("KIOSK_EATIN_TAKEOUT");
            if (KIOSK_EATIN_TAKEOUT.equalsIgnoreCase("Eat In")) {
                checkbox_change_to.setText(getString(R.string.change_to_take_out));
                rl_utensils.setVisibility(View.GONE);
                ADD_UTENSILS_PLATE = "NA";
                txt_title.setText(getString(R.string.review_order_eat_in));
            } else {
                checkbox_change_to.setText(getString(R.string.change_to_eat_in));
                rl_utensils.setVisibility(View.VISIBLE);
                txt_title.setText(getString(R.string.review_order_takeout));
                ADD_UTENSILS_PLATE = "No";
            }
        }
        // The order type decides how a table and a name are collected. Table and Waiter orders
        // hide the mode toggle, put "NA" in the name field in place of typed input, and clear the
        // table number so a table must be supplied. Every other type shows the name field empty
        // instead.
        if (getIntent().hasExtra("KIOSK_ORDER_TYPE")) {
            KIOSK_ORDER_TYPE = getIntent().getStringExtra("KIOSK_ORDER_TYPE");
            if (KIOSK_ORDER_TYPE.equalsIgnoreCase("Table")) {
                checkbox_change_to.setVisibility(View.GONE);
                ORDER_FROM_TABLE_NUMBER = "";
                edt_name_on_order.setText("NA");
                // A table number stored for this kiosk is used directly. When it is absent or
                // "-99", the spinner row is shown and the table list is fetched, so the customer
                // must pick a table. Example: a stored "12" gives the order_from_table_no text
                // followed by " 12".
                String assignedOtbRestaurantBranchTableTypesNumbers = prefManager.getAssignedOtbRestaurantBranchTableTypesNumbers();
                if (AppConstants.nullCheckWithoutToast(assignedOtbRestaurantBranchTableTypesNumbers) && !assignedOtbRestaurantBranchTableTypesNumbers.equalsIgnoreCase("-99")) {
                    ORDER_FROM_TABLE_NUMBER = assignedOtbRestaurantBranchTableTypesNumbers;
                    txt_assigned_table_number.setVisibility(View.VISIBLE);
                    txt_assigned_table_number.setText(getString(R.string.order_from_table_no) + " " + ORDER_FROM_TABLE_NUMBER);
                } else {
                    ll_table_no.setVisibility(View.VISIBLE);
                    getAllTableTypesWithNamesByRestaurant();
                }
            } else if (KIOSK_ORDER_TYPE.equalsIgnoreCase("Waiter")) {
                checkbox_change_to.setVisibility(View.GONE);
                ORDER_FROM_TABLE_NUMBER = "";
                edt_name_on_order.setText("NA");
                if (getIntent() != null) {
                    String TABLE_TYPE_NAME = "";
                    if (getIntent().hasExtra("TABLE_TYPE_NAME")) {
                        TABLE_TYPE_NAME = getIntent().getStringExtra("TABLE_TYPE_NAME");
                    }
                    if (getIntent().hasExtra("TABLE_NUMBER")) {
                        ORDER_FROM_TABLE_NUMBER = getIntent().getStringExtra("TABLE_NUMBER");
                    }
                    txt_selected_table.setVisibility(View.VISIBLE);
                    txt_selected_table.setText(getString(R.string.taking_order_for_table) + "\t\t" + TABLE_TYPE_NAME + "(" + ORDER_FROM_TABLE_NUMBER + ")");
                }
            } else {
                ll_name_on_order.setVisibility(View.VISIBLE);
                edt_name_on_order.setText("");
            }
        }
        if (getIntent() != null && getIntent().hasExtra("selected_addon_options")) selected_addon_options = getIntent().getStringExtra("selected_addon_options");

        // The checkbox works as a button. Checking it opens a yes/no dialog, and both answers set
        // it back to unchecked. Unchecking it directly only logs the current mode.
        checkbox_change_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkbox_change_to.isChecked()) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The transparent window background lets the layout draw its own shape.
                    // setLayout comes after show() so the full-width size is applied to the window
                    // that is now showing.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_yes_no);
                    dialog.show();
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                    CustomTextView txt_msg = (CustomTextView) dialog.findViewById(R.id.txt_msg);
                    // The prompt names the mode the order would switch to, based on the current
                    // value.
                    if (KIOSK_EATIN_TAKEOUT.equalsIgnoreCase("Eat In")) {
                        txt_msg.setText(getString(R.string.are_you_user_you_want_change_your_order_to_take_out));
                    } else {
                        txt_msg.setText(getString(R.string.are_you_user_you_want_change_your_order_to_eat_in));
                    }
                    CustomTextView txt_no = (CustomTextView) dialog.findViewById(R.id.txt_no);
                    CustomTextView txt_yes = (CustomTextView) dialog.findViewById(R.id.txt_yes);
                    txt_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Toggles between exactly two values: "Eat In" becomes "Takeout", and
                            // anything else becomes "Eat In", so an empty starting mode switches
                            // to eat in. The labels, utensils row and ADD_UTENSILS_PLATE are then
                            // reset to match the new mode.
                            if (KIOSK_EATIN_TAKEOUT.equalsIgnoreCase("Eat In")) {
                                KIOSK_EATIN_TAKEOUT = "Takeout";
                            } else {
                                KIOSK_EATIN_TAKEOUT = "Eat In";
                            }
                            // Unchecking before the refresh leaves the toggle ready for the next
                            // switch in the opposite direction.
                            checkbox_change_to.setChecked(false);
                            refreshTitleAndButtonLabels();
                            AppConstants.printLog("KIOSK_EATIN_TAKEOUT-->1", KIOSK_EATIN_TAKEOUT + "");
                        }
                    });
                    txt_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkbox_change_to.setChecked(false);
                            dialog.dismiss();
                        }
                    });
                } else {
                    AppConstants.printLog("KIOSK_EATIN_TAKEOUT-->2", KIOSK_EATIN_TAKEOUT + "");
                }
            }
        });
        // Only takeout shows this row. Its state maps to "Yes" or "No", and a later switch to eat
        // in overwrites the value with "NA".
        checkbox_utensils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkbox_utensils.isChecked()) {
                    ADD_UTENSILS_PLATE = "Yes";
                } else {
                    ADD_UTENSILS_PLATE = "No";
                }
            }
        });
        // Position 0 is the placeholder row. Choosing it, or a selection before the list exists,
        // clears the table number; any later position copies that row's number. Example: the row
        // "Booth" with TABLE_NUMBER "7" shows "Booth(7)" and sets the table to "7".
        spinner_table_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (tableList != null && tableList.size() > 0 && position > 0) {
                    txt_table_no.setText(tableList.get(position).TABLE_TYPE_NAME + "(" + tableList.get(position).TABLE_NUMBER + ")");
                    ORDER_FROM_TABLE_NUMBER = tableList.get(position).TABLE_NUMBER;
                } else {
                    txt_table_no.setText(getString(R.string.select_table_no));
                    ORDER_FROM_TABLE_NUMBER = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Reapplies every label that depends on the eat-in/takeout mode after a toggle. The checkout
     * label is rebuilt from the cart totals held in fields, so it reflects the last cart response.
     */
    private void refreshTitleAndButtonLabels() {
        if (KIOSK_EATIN_TAKEOUT.equalsIgnoreCase("Eat In")) {
            checkbox_change_to.setText(getString(R.string.change_to_take_out));
            rl_utensils.setVisibility(View.GONE);
            ADD_UTENSILS_PLATE = "NA";
            txt_title.setText(getString(R.string.review_order_eat_in));
        } else {
            checkbox_change_to.setText(getString(R.string.change_to_eat_in));
            rl_utensils.setVisibility(View.VISIBLE);
            txt_title.setText(getString(R.string.review_order_takeout));
            ADD_UTENSILS_PLATE = "No";
        }

        // A Public kiosk names the mode in the button, for example the place text, "Takeout", the
        // order text, then "($12.50)". Other kiosk types leave the mode out.
        if (prefManager.getKioskType().equalsIgnoreCase("Public")) {
            txt_checkout.setText(getString(R.string.place) + " " + KIOSK_EATIN_TAKEOUT + " " + getString(R.string.order) + "(" + ORDER_CURRENCY_SYMBOL + ORDER_GRAND_TOTAL_AMOUNT + ")");
        } else {
            txt_checkout.setText(getString(R.string.place) + " " + getString(R.string.order) + "(" + ORDER_CURRENCY_SYMBOL + ORDER_GRAND_TOTAL_AMOUNT + ")");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart is fetched on every resume, not once in onCreate, so returning from another
        // screen shows the server's current cart. With no network nothing is fetched, and the
        // views keep what they last showed.
        if (AppConstants.isNetworkAvailable(activity)) getAllCartItemsForCustomerForRestaurantService();
    }

    /**
     * Binds the layout's views to fields and sets up the store list. Checkout and back clicks are
     * routed to this activity's onClick.
     */
    private void initViews() {
        txt_back = (CustomTextView) findViewById(R.id.txt_back);
        cart_recycler_view = (RecyclerView) findViewById(R.id.cart_recycler_view);
        txt_no_items_available = (CustomTextView) findViewById(R.id.txt_no_items_available);
        txt_checkout = (CustomTextView) findViewById(R.id.txt_checkout);
        txt_back = (CustomTextView) findViewById(R.id.txt_back);
        txt_tax_service_fee = (CustomTextView) findViewById(R.id.txt_tax_service_fee);
        txt_grand_total = (CustomTextView) findViewById(R.id.txt_grand_total);
        txt_title = (CustomTextView) findViewById(R.id.txt_title);
        checkbox_change_to = (CheckBox) findViewById(R.id.checkbox_change_to);
        checkbox_utensils = (CheckBox) findViewById(R.id.checkbox_utensils);
        txt_table_no = (CustomTextView) findViewById(R.id.txt_table_no);
        spinner_table_no = (Spinner) findViewById(R.id.spinner_table_no);
        ll_table_no = (LinearLayout) findViewById(R.id.ll_table_no);
        txt_assigned_table_number = (CustomTextView) findViewById(R.id.txt_assigned_table_number);
        ll_name_on_order = (LinearLayout) findViewById(R.id.ll_name_on_order);
        edt_name_on_order = (CustomEditText) findViewById(R.id.edt_name_on_order);
        txt_selected_table = (CustomTextView) findViewById(R.id.txt_selected_table);
        rl_utensils = (RelativeLayout) findViewById(R.id.rl_utensils);

        // The outer list of stores scrolls vertically. Each store row holds its own inner item
        // list with its own layout manager.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        cart_recycler_view.setLayoutManager(layoutManager);

        txt_checkout.setOnClickListener(this);
        txt_back.setOnClickListener(this);
    }

    /**
     * Checkout runs two checks in order, name first and then table number, each through
     * AppConstants.nullCheck with its own message. The payment chooser opens only after both pass.
     */
    @Override
    public void onClick(View v) {
        if (v == txt_checkout) {
            // The name is read at tap time, so Table and Waiter orders send the "NA" set in
            // onCreate, and other types send whatever was typed.
            KIOSK_ORDER_CUST_NAME = edt_name_on_order.getText().toString();
            if (AppConstants.nullCheck(activity, KIOSK_ORDER_CUST_NAME, getString(R.string.enter_name_on_order))) {
                if (AppConstants.nullCheck(activity, ORDER_FROM_TABLE_NUMBER, getString(R.string.select_table_no))) {
                    displaySelectPaymentDialog();
                }
            }
        } else if (v == txt_back) {
            // Back closes only this screen; the cart remains on the service under the stored ids.
            finish();
        }
    }

    /**
     * Shows the payment options for this kiosk type in a dialog sized to 95% of the screen in each
     * direction; for a 1080 x 1920 display that is 1026 x 1824. Listeners are attached to all six
     * options, but only the visible ones can be tapped.
     */
    private void displaySelectPaymentDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_select_payment_option);
        dialog.show();
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        int dialogWindowWidth = (int) (displayWidth * 0.95);
        int dialogWindowHeight = (int) (displayHeight * 0.95);
        dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);

        CustomTextView txt_cash_at_counter = (CustomTextView) dialog.findViewById(R.id.txt_cash_at_counter);
        CustomTextView txt_cash = (CustomTextView) dialog.findViewById(R.id.txt_cash);
        CustomTextView txt_pay_here_by_card = (CustomTextView) dialog.findViewById(R.id.txt_pay_here_by_card);
        CustomTextView txt_card_self_payment = (CustomTextView) dialog.findViewById(R.id.txt_card_self_payment);
        CustomTextView txt_card_at_counter = (CustomTextView) dialog.findViewById(R.id.txt_card_at_counter);
        CustomTextView txt_card_by_waiter = (CustomTextView) dialog.findViewById(R.id.txt_card_by_waiter);
        CustomTextView txt_table_payment_note = (CustomTextView) dialog.findViewById(R.id.txt_table_payment_note);
        ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Public kiosks offer cash at counter, pay here by card and card at counter. Table kiosks
        // offer cash, card self payment and card by waiter. Waiter kiosks offer cash and card by
        // waiter. Any other kiosk type keeps the layout's default visibility.
        if (prefManager.getKioskType().equalsIgnoreCase("Public")) {
            txt_cash_at_counter.setVisibility(View.VISIBLE);
            txt_cash.setVisibility(View.GONE);
            txt_pay_here_by_card.setVisibility(View.VISIBLE);
            txt_card_self_payment.setVisibility(View.GONE);
            txt_card_at_counter.setVisibility(View.VISIBLE);
            txt_card_by_waiter.setVisibility(View.GONE);
            txt_table_payment_note.setText(getString(R.string.payment_note_for_public_payment_options));
        } else if (prefManager.getKioskType().equalsIgnoreCase("Table")) {
            txt_cash_at_counter.setVisibility(View.GONE);
            txt_cash.setVisibility(View.VISIBLE);
            txt_pay_here_by_card.setVisibility(View.GONE);
            txt_card_self_payment.setVisibility(View.VISIBLE);
            txt_card_at_counter.setVisibility(View.GONE);
            txt_card_by_waiter.setVisibility(View.VISIBLE);
            txt_table_payment_note.setText(getString(R.string.payment_note_for_table_payment_options));
        } else if (prefManager.getKioskType().equalsIgnoreCase("Waiter")) {
            txt_cash_at_counter.setVisibility(View.GONE);
            txt_cash.setVisibility(View.VISIBLE);
            txt_pay_here_by_card.setVisibility(View.GONE);
            txt_card_self_payment.setVisibility(View.GONE);
            txt_card_at_counter.setVisibility(View.GONE);
            txt_card_by_waiter.setVisibility(View.VISIBLE);
            txt_table_payment_note.setText(getString(R.string.payment_note_for_table_payment_options));
        }
        // Each option closes the chooser before posting its order, so the chooser is gone while
        // the order request runs.
        txt_cash_at_counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                placeCashOrderByCustomerForRestaurantServiceForCashAtCounter();
            }
        });
        txt_card_at_counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                placeCardOrderByCustomerForRestaurantServiceForCardAtCounter();
            }
        });
        txt_pay_here_by_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Pay-here is the one option that continues to card entry; the others go straight
                // to a confirmation when the order is created.
                placeCardOrderByCustomerForRestaurantServiceForPayHereByCard();
            }
        });
        txt_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                placeCashOrderByCustomerForRestaurantService();
            }
        });
        txt_card_by_waiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                placeCardOrderByCustomerForRestaurantServiceForCardByWaiter();
            }
        });
        txt_card_self_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                placeCardOrderByCustomerForRestaurantServiceForCardBySelf();
            }
        });
    }

    /**
     * Confirmation for a cash-at-counter order. The dialog cannot be dismissed by back or an
     * outside tap, so it ends only through Done or the 60-second timer. Both paths restart
     * MainActivity and finish every activity in this task.
     */
    private void displayCashAtCounterDialog(String confirmationNumberStr, String totalNumOfItemsStr, String grandTotalStr) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cash_at_counter);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        CustomTextView txt_order_confirmed = (CustomTextView) dialog.findViewById(R.id.txt_order_confirmed);
        CustomTextView txt_confirmation_number = (CustomTextView) dialog.findViewById(R.id.txt_confirmation_number);
        CustomTextView txt_total_no_of_items = (CustomTextView) dialog.findViewById(R.id.txt_total_no_of_items);
        CustomTextView txt_grand_total = (CustomTextView) dialog.findViewById(R.id.txt_grand_total);
        CustomTextView txt_payment_status = (CustomTextView) dialog.findViewById(R.id.txt_payment_status);
        CustomTextView txt_done = (CustomTextView) dialog.findViewById(R.id.txt_done);
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check lets only the first of Done and the timer navigate:
                // whichever runs second finds the dialog already dismissed and does nothing. The
                // isFinishing check skips the work once the activity is closing.
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                    startActivity(new Intent(activity, MainActivity.class));
                    finishAffinity();
                }
            }
        });
        // A Handler created without a looper argument posts to the current thread's looper, here
        // the main thread of a response callback, so the timer may touch views. 60000 ms is one
        // minute.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                    startActivity(new Intent(activity, MainActivity.class));
                    finishAffinity();
                }
            }
        }, 60000);
        // The heading embeds the mode text, for example "Your Takeout", a tab, then the
        // order_is_confirmed string.
        txt_order_confirmed.setText("Your " + KIOSK_EATIN_TAKEOUT + "\t" + getString(R.string.order_is_confirmed));
        txt_confirmation_number.setText(confirmationNumberStr);
        txt_total_no_of_items.setText(totalNumOfItemsStr);
        txt_grand_total.setText(ORDER_CURRENCY_SYMBOL + " " + grandTotalStr);
        txt_payment_status.setText(getString(R.string.unpaid_cash));
    }

    /**
     * Confirmation for a cash-at-table order, built on the table layout. It has no timer. Go to My
     * Order opens GoToMyOrder with payment mode Cash and the total, and this activity stays in the
     * back stack beneath it.
     */
    private void displayCashDialog(String confirmationNumberStr, String totalNumOfItemsStr, String grandTotalStr) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cash_at_table);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        CustomTextView txt_confirmation_number = (CustomTextView) dialog.findViewById(R.id.txt_confirmation_number);
        CustomTextView txt_total_no_of_items = (CustomTextView) dialog.findViewById(R.id.txt_total_no_of_items);
        CustomTextView txt_grand_total = (CustomTextView) dialog.findViewById(R.id.txt_grand_total);
        CustomTextView txt_payment_status = (CustomTextView) dialog.findViewById(R.id.txt_payment_status);
        CustomTextView txt_go_to_my_order = (CustomTextView) dialog.findViewById(R.id.txt_go_to_my_order);
        txt_go_to_my_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                // The next screen starts whether or not the dismiss check passed, so the button
                // always navigates.
                Intent intent = new Intent(activity, GoToMyOrder.class);
                intent.putExtra("payment_mode", "Cash");
                intent.putExtra("order_grand_total", grandTotalStr);
                startActivity(intent);
            }
        });
        txt_confirmation_number.setText(confirmationNumberStr);
        txt_total_no_of_items.setText(totalNumOfItemsStr);
        txt_grand_total.setText(ORDER_CURRENCY_SYMBOL + " " + grandTotalStr);
        txt_payment_status.setText(getString(R.string.unpaid_cash));
    }

    /**
     * Card self-payment confirmation on the same table layout, marked unpaid card. The store-level
     * order id and currency code from the order response are passed to GoToMyOrder, together with
     * the total and "By Self".
     */
    private void displayCardBySelfDialog(String confirmationNumberStr, String totalNumOfItemsStr, String grandTotalStr,
                                         String OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID, String STORE_CURRENCY_CODE) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cash_at_table);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        CustomTextView txt_confirmation_number = (CustomTextView) dialog.findViewById(R.id.txt_confirmation_number);
        CustomTextView txt_total_no_of_items = (CustomTextView) dialog.findViewById(R.id.txt_total_no_of_items);
        CustomTextView txt_grand_total = (CustomTextView) dialog.findViewById(R.id.txt_grand_total);
        CustomTextView txt_payment_status = (CustomTextView) dialog.findViewById(R.id.txt_payment_status);
        CustomTextView txt_go_to_my_order = (CustomTextView) dialog.findViewById(R.id.txt_go_to_my_order);
        txt_go_to_my_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(activity, GoToMyOrder.class);
                intent.putExtra("payment_mode", "Card");
                intent.putExtra("card_pay_by", "By Self");
                intent.putExtra("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID);
                intent.putExtra("STORE_CURRENCY_CODE", STORE_CURRENCY_CODE);
                intent.putExtra("order_grand_total", grandTotalStr);
                startActivity(intent);
            }
        });
        txt_confirmation_number.setText(confirmationNumberStr);
        txt_total_no_of_items.setText(totalNumOfItemsStr);
        txt_grand_total.setText(ORDER_CURRENCY_SYMBOL + " " + grandTotalStr);
        txt_payment_status.setText(getString(R.string.unpaid_card));
    }

    /**
     * Card-by-waiter confirmation on the table layout. Unlike the self-payment version, it passes
     * only the payment mode, "By Waiter" and the total.
     */
    private void displayCardByWaiterDialog(String confirmationNumberStr, String totalNumOfItemsStr, String grandTotalStr) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cash_at_table);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        CustomTextView txt_confirmation_number = (CustomTextView) dialog.findViewById(R.id.txt_confirmation_number);
        CustomTextView txt_total_no_of_items = (CustomTextView) dialog.findViewById(R.id.txt_total_no_of_items);
        CustomTextView txt_grand_total = (CustomTextView) dialog.findViewById(R.id.txt_grand_total);
        CustomTextView txt_payment_status = (CustomTextView) dialog.findViewById(R.id.txt_payment_status);
        CustomTextView txt_go_to_my_order = (CustomTextView) dialog.findViewById(R.id.txt_go_to_my_order);
        txt_go_to_my_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(activity, GoToMyOrder.class);
                intent.putExtra("payment_mode", "Card");
                intent.putExtra("card_pay_by", "By Waiter");
                intent.putExtra("order_grand_total", grandTotalStr);
                startActivity(intent);
            }
        });
        txt_confirmation_number.setText(confirmationNumberStr);
        txt_total_no_of_items.setText(totalNumOfItemsStr);
        txt_grand_total.setText(ORDER_CURRENCY_SYMBOL + " " + grandTotalStr);
        txt_payment_status.setText(getString(R.string.unpaid_card));
    }

    /**
     * Shown after a successful one-time card payment. It uses the counter layout with Paid status
     * and the pay-here message, and hides the payment note. Like the other counter confirmations,
     * it returns to MainActivity on Done or after 60 seconds.
     */
    private void displayPayHereByCardDialog(String confirmationNumberStr, String totalNumOfItemsStr, String grandTotalStr) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cash_at_counter);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        CustomTextView txt_order_confirmed = (CustomTextView) dialog.findViewById(R.id.txt_order_confirmed);
        CustomTextView txt_confirmation_number = (CustomTextView) dialog.findViewById(R.id.txt_confirmation_number);
        CustomTextView txt_total_no_of_items = (CustomTextView) dialog.findViewById(R.id.txt_total_no_of_items);
        CustomTextView txt_grand_total = (CustomTextView) dialog.findViewById(R.id.txt_grand_total);
        CustomTextView txt_payment_status = (CustomTextView) dialog.findViewById(R.id.txt_payment_status);
        CustomTextView txt_payment_status_message = (CustomTextView) dialog.findViewById(R.id.txt_payment_status_message);
        CustomTextView txt_payment_note = (CustomTextView) dialog.findViewById(R.id.txt_payment_note);
        CustomTextView txt_done = (CustomTextView) dialog.findViewById(R.id.txt_done);
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                    startActivity(new Intent(activity, MainActivity.class));
                    finishAffinity();
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                    startActivity(new Intent(activity, MainActivity.class));
                    finishAffinity();
                }
            }
        }, 60000);
        txt_order_confirmed.setText("Your " + KIOSK_EATIN_TAKEOUT + "\t" + getString(R.string.order_is_confirmed));
        txt_confirmation_number.setText(confirmationNumberStr);
        txt_total_no_of_items.setText(totalNumOfItemsStr);
        txt_grand_total.setText(ORDER_CURRENCY_SYMBOL + " " + grandTotalStr);
        txt_payment_status.setText(getString(R.string.paid));
        txt_payment_status_message.setText(getString(R.string.payment_note_for_public_pay_here_by_card_payment_options));
        txt_payment_note.setVisibility(View.GONE);
    }

    /**
     * Card-at-counter confirmation: the counter layout marked unpaid card, with the same return to
     * MainActivity on Done or after 60 seconds.
     */
    private void displayCardAtCounterDialog(String confirmationNumberStr, String totalNumOfItemsStr, String grandTotalStr) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cash_at_counter);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        CustomTextView txt_order_confirmed = (CustomTextView) dialog.findViewById(R.id.txt_order_confirmed);
        CustomTextView txt_confirmation_number = (CustomTextView) dialog.findViewById(R.id.txt_confirmation_number);
        CustomTextView txt_total_no_of_items = (CustomTextView) dialog.findViewById(R.id.txt_total_no_of_items);
        CustomTextView txt_grand_total = (CustomTextView) dialog.findViewById(R.id.txt_grand_total);
        CustomTextView txt_payment_status = (CustomTextView) dialog.findViewById(R.id.txt_payment_status);
        CustomTextView txt_done = (CustomTextView) dialog.findViewById(R.id.txt_done);
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                    startActivity(new Intent(activity, MainActivity.class));
                    finishAffinity();
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                    startActivity(new Intent(activity, MainActivity.class));
                    finishAffinity();
                }
            }
        }, 60000);
        txt_order_confirmed.setText("Your " + KIOSK_EATIN_TAKEOUT + "\t" + getString(R.string.order_is_confirmed));
        txt_confirmation_number.setText(confirmationNumberStr);
        txt_total_no_of_items.setText(totalNumOfItemsStr);
        txt_grand_total.setText(ORDER_CURRENCY_SYMBOL + " " + grandTotalStr);
        txt_payment_status.setText(getString(R.string.unpaid_card));
    }

    /**
     * Dismisses only a dialog that is showing, on an activity that is not finishing, so a late
     * response after the screen closes does not touch its window.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the shared dialog only if it is not already up, so a request started while another is
     * running does not show it a second time.
     */
    private void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Fetches the cart and redraws the whole screen from it; every cart edit ends by calling this
     * again. A "msg" of "1" means success, and the order-level values in "data" are copied into
     * both a CartBeans and the activity fields that the labels read.
     */
    private void getAllCartItemsForCustomerForRestaurantService() {
        showProgressDialog();
        AppConstants.printLog("Response--getAllCartItemsForCustomerForRestaurantService--", "https://ws.kioskorders.example/Customer_webservices/getAllCartItemsForCustomerForRestaurantService/" + "");
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://ws.kioskorders.example/Customer_webservices/getAllCartItemsForCustomerForRestaurantService/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--getAllCartItemsForCustomerForRestaurantService--", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                CartBeans cartBeans = new CartBeans();
                                if (jsonObject.has("data")) {
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    // ORDER_REF_ID, the currency symbol and the grand total are
                                    // kept in fields because later labels, dialogs and the rating
                                    // request read them after this callback returns.
                                    if (dataJson.has("ORDER_REF_ID")) {
                                        cartBeans.ORDER_REF_ID = dataJson.getString("ORDER_REF_ID");
                                        ORDER_REF_ID = cartBeans.ORDER_REF_ID;
                                    }
                                    if (dataJson.has("STORE_LEVEL_ORDER_STATUS")) STORE_LEVEL_ORDER_STATUS = dataJson.getString("STORE_LEVEL_ORDER_STATUS");
                                    if (dataJson.has("ORDER_CURRENCY_SYMBOL")) {
                                        cartBeans.ORDER_CURRENCY_SYMBOL = dataJson.getString("ORDER_CURRENCY_SYMBOL");
                                        ORDER_CURRENCY_SYMBOL = cartBeans.ORDER_CURRENCY_SYMBOL;
                                    }
                                    if (dataJson.has("ORDER_DATE_FORMAT")) cartBeans.ORDER_DATE_FORMAT = dataJson.getString("ORDER_DATE_FORMAT");
                                    // Tax and service fee go only to fields; they feed the
                                    // combined tax-and-fee label below.
                                    if (dataJson.has("ORDER_TAX")) ORDER_TAX = dataJson.getString("ORDER_TAX");
                                    if (dataJson.has("ORDER_SVC_FEE")) ORDER_SVC_FEE = dataJson.getString("ORDER_SVC_FEE");
                                    if (dataJson.has("ORDER_TOTAL_AMT")) cartBeans.ORDER_TOTAL_AMT = dataJson.getString("ORDER_TOTAL_AMT");
                                    if (dataJson.has("ORDER_GRAND_TOTAL_AMOUNT")) {
                                        cartBeans.ORDER_GRAND_TOTAL_AMOUNT = dataJson.getString("ORDER_GRAND_TOTAL_AMOUNT");
                                        ORDER_GRAND_TOTAL_AMOUNT = cartBeans.ORDER_GRAND_TOTAL_AMOUNT;
                                    }
                                    if (dataJson.has("OTB_CUSTOMERS_ORDERS_ID")) cartBeans.OTB_CUSTOMERS_ORDERS_ID = dataJson.getString("OTB_CUSTOMERS_ORDERS_ID");
                                    // Each entry of all_store_from_cart becomes a store bean with
                                    // its own item list. A key missing from the JSON leaves that
                                    // field null.
                                    if (dataJson.has("all_store_from_cart")) {
                                        JSONArray jsonArray = dataJson.getJSONArray("all_store_from_cart");
                                        cartBeans.all_store_from_cart = new ArrayList<CartBeans>();
                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject json = jsonArray.getJSONObject(i);
                                                CartBeans data = new CartBeans();
                                                if (json.has("STORE_TOTAL_AMT")) data.STORE_TOTAL_AMT = json.getString("STORE_TOTAL_AMT");
                                                if (json.has("STORE_TOTAL_NUM_OF_ITEMS")) data.STORE_TOTAL_NUM_OF_ITEMS = json.getString("STORE_TOTAL_NUM_OF_ITEMS");
                                                if (json.has("STORE_NAME")) data.STORE_NAME = json.getString("STORE_NAME");
                                                if (json.has("OTB_STO_BRANCHES_ID")) data.OTB_STO_BRANCHES_ID = json.getString("OTB_STO_BRANCHES_ID");
                                                if (json.has("OTB_STORES_ID")) data.OTB_STORES_ID = json.getString("OTB_STORES_ID");
                                                if (json.has("STORE_LOGO")) data.STORE_LOGO = json.getString("STORE_LOGO");
                                                if (json.has("ADDRESS")) data.ADDRESS = json.getString("ADDRESS");
                                                if (json.has("MIN_ORDER_VALUE")) data.MIN_ORDER_VALUE = json.getString("MIN_ORDER_VALUE");
                                                if (json.has("STORE_CURRENCY_SYMBOL")) data.STORE_CURRENCY_SYMBOL = json.getString("STORE_CURRENCY_SYMBOL");
                                                if (json.has("DELIVERY_PICKUP")) data.DELIVERY_PICKUP = json.getString("DELIVERY_PICKUP");
                                                if (json.has("remainingAmtForMin")) data.remainingAmtForMin = json.getString("remainingAmtForMin");
                                                if (json.has("cartItems")) {
                                                    JSONArray array = json.getJSONArray("cartItems");
                                                    data.cartItems = new ArrayList<CartBeans>();
                                                    for (int x = 0; x < array.length(); x++) {
                                                        JSONObject object = array.getJSONObject(x);
                                                        CartBeans item = new CartBeans();
                                                        if (object.has("ID")) item.ID = object.getString("ID");
                                                        if (object.has("QUANTITY")) item.QUANTITY = object.getString("QUANTITY");
                                                        if (object.has("PRICE")) item.PRICE = object.getString("PRICE");
                                                        if (object.has("PRICE_PER_ITEM")) item.PRICE_PER_ITEM = object.getString("PRICE_PER_ITEM");
                                                        if (object.has("MENU_ITEM_ID")) item.MENU_ITEM_ID = object.getString("MENU_ITEM_ID");
                                                        if (object.has("ITEM_FALV_ID")) item.ITEM_FALV_ID = object.getString("ITEM_FALV_ID");
                                                        if (object.has("MENU_ITEM_PRICE_ID")) item.MENU_ITEM_PRICE_ID = object.getString("MENU_ITEM_PRICE_ID");
                                                        if (object.has("ITEM_SIZE_ID")) item.ITEM_SIZE_ID = object.getString("ITEM_SIZE_ID");
                                                        if (object.has("SPECIAL_INSTRUCTION")) item.SPECIAL_INSTRUCTION = object.getString("SPECIAL_INSTRUCTION");
                                                        if (object.has("REPLACEMENT_PRODUCT")) item.REPLACEMENT_PRODUCT = object.getString("REPLACEMENT_PRODUCT");
                                                        if (object.has("OTB_REF_COMP_BRAN_PRODUCTS_ID")) item.OTB_REF_COMP_BRAN_PRODUCTS_ID = object.getString("OTB_REF_COMP_BRAN_PRODUCTS_ID");
                                                        if (object.has("PROD_ICON_IMAGE")) item.PROD_ICON_IMAGE = object.getString("PROD_ICON_IMAGE");
                                                        if (object.has("PRODUCT_ID")) item.PRODUCT_ID = object.getString("PRODUCT_ID");
                                                        if (object.has("ITEM_NAME")) item.ITEM_NAME = object.getString("ITEM_NAME");
                                                        if (object.has("ITEM_DESC")) item.ITEM_DESC = object.getString("ITEM_DESC");
                                                        if (object.has("FLAVOUR_NAME")) item.FLAVOUR_NAME = object.getString("FLAVOUR_NAME");
                                                        if (object.has("SIZE_NAME")) item.SIZE_NAME = object.getString("SIZE_NAME");
                                                        if (object.has("MENU_ITEM_FLAV_ID")) item.MENU_ITEM_FLAV_ID = object.getString("MENU_ITEM_FLAV_ID");
                                                        if (object.has("MENU_ITEM_SIZE_ID")) item.MENU_ITEM_SIZE_ID = object.getString("MENU_ITEM_SIZE_ID");
                                                        if (object.has("SOLD_BY")) item.SOLD_BY = object.getString("SOLD_BY");
                                                        if (object.has("MEASUREMENT_UNIT")) item.MEASUREMENT_UNIT = object.getString("MEASUREMENT_UNIT");
                                                        if (object.has("ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER")) item.ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER = object.getString("ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER");
                                                        if (object.has("CONTAINS_ALCOHOLIC_ITEM")) item.CONTAINS_ALCOHOLIC_ITEM = object.getString("CONTAINS_ALCOHOLIC_ITEM");
                                                        if (object.has("ALCOHOLIC_ITEM")) item.ALCOHOLIC_ITEM = object.getString("ALCOHOLIC_ITEM");
                                                        if (object.has("ORIGINAL_ORDERED_QTY")) item.ORIGINAL_ORDERED_QTY = object.getString("ORIGINAL_ORDERED_QTY");
                                                        if (object.has("SELECTED_OPTIONS_TOTAL_AMT")) item.SELECTED_OPTIONS_TOTAL_AMT = object.getString("SELECTED_OPTIONS_TOTAL_AMT");
                                                        if (object.has("SELECTED_OPTIONS_DETAILS")) item.SELECTED_OPTIONS_DETAILS = object.getString("SELECTED_OPTIONS_DETAILS");
                                                        if (object.has("SELECTED_OPTIONS_DETAILS_IDS")) item.SELECTED_OPTIONS_DETAILS_IDS = object.getString("SELECTED_OPTIONS_DETAILS_IDS");
                                                        // Each item copies its store's currency symbol,
                                                        // because the item rows render prices with it and
                                                        // have no link back to the store.
                                                        item.STORE_CURRENCY_SYMBOL = data.STORE_CURRENCY_SYMBOL;
                                                        data.cartItems.add(item);
                                                    }
                                                }
                                                cartBeans.all_store_from_cart.add(data);
                                            }
                                            // With at least one store, the list, checkout button
                                            // and totals are shown. The checkout label takes the
                                            // same form as in refreshTitleAndButtonLabels.
                                            if (cartBeans.all_store_from_cart != null && cartBeans.all_store_from_cart.size() > 0) {
                                                CartRecyclerAdapter adapter = new CartRecyclerAdapter(cartBeans.all_store_from_cart);
                                                cart_recycler_view.setAdapter(adapter);
                                                cart_recycler_view.setVisibility(View.VISIBLE);
                                                txt_checkout.setVisibility(View.VISIBLE);
                                                txt_no_items_available.setVisibility(View.GONE);
                                                if (prefManager.getKioskType().equalsIgnoreCase("Public")) {
                                                    txt_checkout.setText(getString(R.string.place) + " " + KIOSK_EATIN_TAKEOUT + " " + getString(R.string.order) + "(" + ORDER_CURRENCY_SYMBOL + ORDER_GRAND_TOTAL_AMOUNT + ")");
                                                } else {
                                                    txt_checkout.setText(getString(R.string.place) + " " + getString(R.string.order) + "(" + ORDER_CURRENCY_SYMBOL + ORDER_GRAND_TOTAL_AMOUNT + ")");
                                                }
                                                txt_grand_total.setText(ORDER_CURRENCY_SYMBOL + ORDER_GRAND_TOTAL_AMOUNT);
                                                // Tax and service fee are shown as one sum, each
                                                // added only when non-empty and non-zero. Example:
                                                // ORDER_TAX "1.25" and ORDER_SVC_FEE "0.50" give
                                                // 1.75, formatted by getDecimalWith2Digits after the
                                                // currency symbol.
                                                double taxFeeValue = 0;
                                                if (AppConstants.nullCheckWithoutToast(ORDER_TAX) && Double.parseDouble(ORDER_TAX) != 0) {
                                                    taxFeeValue = taxFeeValue + Double.parseDouble(ORDER_TAX);
                                                }
                                                if (AppConstants.nullCheckWithoutToast(ORDER_SVC_FEE) && Double.parseDouble(ORDER_SVC_FEE) != 0) {
                                                    taxFeeValue = taxFeeValue + Double.parseDouble(ORDER_SVC_FEE);
                                                }
                                                txt_tax_service_fee.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(taxFeeValue));
                                                txt_checkout.setEnabled(true);
                                            }
                                        } else {
                                            // An empty store array hides the list and checkout and
                                            // shows the no-items message. If the key or "data" is
                                            // missing, the screen is left unchanged.
                                            cart_recycler_view.setVisibility(View.GONE);
                                            txt_checkout.setVisibility(View.GONE);
                                            txt_no_items_available.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } else {
                                // Any other msg shows the server message through this class's
                                // displayErrorDialog, whose OK clears the stored order and returns
                                // to MainActivity, and meanwhile hides the cart.
                                displayErrorDialog(activity, jsonObject.getString("message"));
                                cart_recycler_view.setVisibility(View.GONE);
                                txt_checkout.setVisibility(View.GONE);
                                txt_no_items_available.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged; the progress dialog was already
                            // dismissed at the top of the callback.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only hides the progress dialog; the screen keeps its
                // previous cart.
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("HASH_ID", HASH_ID);
                // The option is always sent as "pickup_takeout", whatever mode is selected. The
                // shared values from AppConstants.getConstantValues are added last, so they
                // replace any same-named key above.
                params.put("SELECTED_DEL_PICKUP_EATIN_OPTION", "pickup_takeout");
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", params + "");
                return params;
            }
        };
        // Volley waits 20 seconds per attempt and retries with its default count and backoff. The
        // same policy is set on every request here.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest, "json_obj_req");
    }

    /**
     * Saves a cart line's special instruction. The reply is not checked: any response that reaches
     * the success listener triggers a full cart refetch, so the instruction shown comes from the
     * server.
     */
    private void updateCartRestaurantProductInstruction(final String OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS,
                                                        final String SPECIAL_INSTRUCTION) {
        showProgressDialog();
        AppConstants.printLog("Response--updateCartRestaurantProductInstruction--", "https://ws.kioskorders.example/Customer_webservices/updateCartRestaurantProductInstruction/" + "");
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://ws.kioskorders.example/Customer_webservices/updateCartRestaurantProductInstruction/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--updateCartRestaurantProductInstruction--", response + "");
                        getAllCartItemsForCustomerForRestaurantService();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The cart line is identified by the ID the cart response gave the item, sent
                // under the OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS_ID key.
                Map<String, String> params = new HashMap<>();
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS);
                params.put("SPECIAL_INSTRUCTION", SPECIAL_INSTRUCTION);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", params + "");
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest, "json_obj_req");
    }

    /**
     * Sends a new quantity for one cart line, repeating the line's stored menu, flavour, size,
     * price, option and alcohol fields. On msg "1" the cart is refetched; otherwise
     * AppConstants.displayErrorDialog shows the message. Any exception while reading the reply is
     * ignored.
     */
    private void updateCartForCustomerForRestaurantService(final CartBeans data, final int QUANTITY,
                                                           final String OTB_STORES_ID, final String OTB_STO_BRANCHES_ID) {
        showProgressDialog();
        AppConstants.printLog("Url", "https://ws.kioskorders.example/Customer_webservices/updateCartForCustomerForRestaurantService/" + "");
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://ws.kioskorders.example/Customer_webservices/updateCartForCustomerForRestaurantService/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                getAllCartItemsForCustomerForRestaurantService();
                            } else {
                                AppConstants.displayErrorDialog(activity, jsonObject.getString("message"));
                            }
                        } catch (Exception ex) {
                        }
                    }
                }, new Response.ErrorListener() {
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
                params.put("selected_addon_options", data.SELECTED_OPTIONS_DETAILS_IDS);
                params.put("menu_item_id", data.MENU_ITEM_ID);
                params.put("item_flav_id", data.ITEM_FALV_ID);
                params.put("item_size_id", data.ITEM_SIZE_ID);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("OTB_STORES_ID", OTB_STORES_ID);
                params.put("OTB_STORES_BRANCHES_ID", OTB_STO_BRANCHES_ID);
                // QUANTITY is the new absolute count, not a change by one. The spicy level is
                // fixed at "Medium", and the change is labelled as coming from the kiosk by the
                // customer.
                params.put("QUANTITY", QUANTITY + "");
                params.put("PRICE", data.PRICE_PER_ITEM + "");
                params.put("menu_item_price_id", data.MENU_ITEM_PRICE_ID + "");
                params.put("updateCart_from", "Kiosk");
                params.put("updateCart_by", "Customer");
                params.put("updateCart_by_id", OTB_CUSTOMERS_ID);
                params.put("item_special_inst", data.SPECIAL_INSTRUCTION);
                params.put("ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER", data.ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER);
                params.put("CONTAINS_ALCOHOLIC_ITEM", data.CONTAINS_ALCOHOLIC_ITEM);
                params.put("SELECTED_SPICY_LEVEL", "Medium");
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", params + "");
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest, "json_obj_req");
    }

    /**
     * Removes one cart line by its ID without showing the progress dialog. The reply may carry a
     * new order id and HASH_ID; each is stored in both the field and PrefManager, so later
     * requests and later screens use it. The cart is then refetched without checking msg.
     */
    private void removeItemFromCartForCustomerForRestaurantService(final CartBeans data,
                                                                   final String OTB_STORES_ID, final String OTB_STO_BRANCHES_ID) {
        AppConstants.printLog("Url", "https://ws.kioskorders.example/Customer_webservices/removeItemFromCartForCustomerForRestaurantService/" + "");
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://ws.kioskorders.example/Customer_webservices/removeItemFromCartForCustomerForRestaurantService/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppConstants.printLog("Response", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID")) {
                                OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = jsonObject.getString("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID");
                                prefManager.setOtbCustomersOrdersRestaurantsId(OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                            }
                            if (jsonObject.has("HASH_ID")) {
                                HASH_ID = jsonObject.getString("HASH_ID");
                                prefManager.setHashIdRestaurant(HASH_ID);
                            }
                            getAllCartItemsForCustomerForRestaurantService();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS_ID", data.ID);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                // This service takes the store and branch under STORE_ID and STORE_BRANCH_ID,
                // unlike the OTB_STORES_ID keys of the quantity update.
                params.put("STORE_ID", OTB_STORES_ID);
                params.put("STORE_BRANCH_ID", OTB_STO_BRANCHES_ID);
                params.put("updateCart_from", "Cart");
                params.put("updateCart_by", "Customer");
                params.put("updateCart_by_id", OTB_CUSTOMERS_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", params + "");
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest, "json_obj_req");
    }

    /**
     * Outer adapter: one row per store in the cart, each row holding an inner list of that store's
     * items.
     */
    public class CartRecyclerAdapter extends RecyclerView.Adapter<CartRecyclerAdapter.MyViewHolder> {
        List<CartBeans> adapterList;

        public CartRecyclerAdapter(List<CartBeans> adapterList) {
            this.adapterList = adapterList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each text below is set only when its value is non-empty. A row without a logo loads
            // the no-image placeholder, and Glide shows the same image while loading and on error.
            final CartBeans data = adapterList.get(holder.getAdapterPosition());
            if (data.STORE_NAME != null && data.STORE_NAME.length() > 0) {
                holder.txt_name.setText(data.STORE_NAME);
            }
            if (data.ADDRESS != null && data.ADDRESS.length() > 0) {
                holder.txt_address.setText(data.ADDRESS);
            }
            if (data.MIN_ORDER_VALUE != null && data.MIN_ORDER_VALUE.length() > 0) {
                holder.txt_minimum_order.setText(getString(R.string.minimum_order) + " " + data.STORE_CURRENCY_SYMBOL + "" + data.MIN_ORDER_VALUE);
            }
            if (data.STORE_TOTAL_AMT != null && data.STORE_TOTAL_AMT.length() > 0) {
                holder.txt_amount.setText(data.STORE_CURRENCY_SYMBOL + "" + data.STORE_TOTAL_AMT);
                holder.txt_store_total_amount.setText(data.STORE_CURRENCY_SYMBOL + "" + data.STORE_TOTAL_AMT);
            }
            if (data.STORE_LOGO != null && data.STORE_LOGO.length() > 0) {
                Glide.with(activity).load(data.STORE_LOGO)
                        .apply(new RequestOptions().error(R.mipmap.no_image_available)
                                .placeholder(R.mipmap.no_image_available))
                        .into(holder.img_company);
            } else {
                Glide.with(activity).load(R.mipmap.no_image_available).into(holder.img_company);
            }
            // The inner adapter receives the store and branch ids because item beans do not hold
            // them, and the update and remove calls need them.
            if (data.cartItems != null && data.cartItems.size() > 0) {
                CartItemRecyclerAdapter adapter = new CartItemRecyclerAdapter(data.cartItems, data.OTB_STO_BRANCHES_ID, data.OTB_STORES_ID);
                holder.cart_item_recycler_view.setAdapter(adapter);
            }
            // The store header block is always hidden, and the legend block is hidden only on
            // Public kiosks.
            holder.ll_store.setVisibility(View.GONE);
            if (prefManager.getKioskType().equalsIgnoreCase("Public")) {
                holder.ll_legends.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }

        /**
         * Holds one store row's views. The inner list's vertical layout manager is created once
         * per holder and kept across rebinds.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            CircleImageView img_company;
            CustomTextView txt_name, txt_amount, txt_store_total_amount, txt_address, txt_minimum_order;
            RecyclerView cart_item_recycler_view;
            LinearLayout ll_legends, ll_store;

            public MyViewHolder(View view) {
                super(view);
                ll_store = (LinearLayout) view.findViewById(R.id.ll_store);
                ll_legends = (LinearLayout) view.findViewById(R.id.ll_legends);
                img_company = (CircleImageView) view.findViewById(R.id.img_company);
                txt_name = (CustomTextView) view.findViewById(R.id.txt_name);
                txt_amount = (CustomTextView) view.findViewById(R.id.txt_amount);
                txt_store_total_amount = (CustomTextView) view.findViewById(R.id.txt_store_total_amount);
                txt_address = (CustomTextView) view.findViewById(R.id.txt_address);
                txt_minimum_order = (CustomTextView) view.findViewById(R.id.txt_minimum_order);
                cart_item_recycler_view = (RecyclerView) view.findViewById(R.id.cart_item_recycler_view);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                cart_item_recycler_view.setLayoutManager(layoutManager);
            }
        }

        /**
         * Inner adapter for one store's items. It binds the item text and connects the quantity,
         * instruction and remove actions to the service calls above.
         */
        public class CartItemRecyclerAdapter extends RecyclerView.Adapter<CartItemRecyclerAdapter.MyViewHolder> {
            List<CartBeans> adapterList;
            String OTB_STO_BRANCHES_ID;
            String OTB_STORES_ID;

            public CartItemRecyclerAdapter(List<CartBeans> adapterList,
                                           String OTB_STO_BRANCHES_ID, String OTB_STORES_ID) {
                this.adapterList = adapterList;
                this.OTB_STO_BRANCHES_ID = OTB_STO_BRANCHES_ID;
                this.OTB_STORES_ID = OTB_STORES_ID;
            }

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_items, parent, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindViewHolder(MyViewHolder holder, int position) {
                final CartBeans data = adapterList.get(holder.getAdapterPosition());
                // The title joins the name, the unit price and an alcohol marker, then the
                // original quantity. Example: "Burger", "$", "5.00", ALCOHOLIC_ITEM "No" and
                // ORIGINAL_ORDERED_QTY "2" give "Burger $5.00  QTY -  2".
                String NAME = "";
                if (AppConstants.nullCheckWithoutToast(data.ITEM_NAME)) {
                    NAME = data.ITEM_NAME;
                }
                if (data.PRICE_PER_ITEM != null && data.PRICE_PER_ITEM.length() > 0) {
                    NAME = NAME + " " + data.STORE_CURRENCY_SYMBOL + "" + data.PRICE_PER_ITEM;
                }
                if (AppConstants.nullCheckWithoutToast(data.ALCOHOLIC_ITEM) && data.ALCOHOLIC_ITEM.equalsIgnoreCase("Yes")) {
                    NAME = NAME + "(" + getString(R.string.alcoholic_item) + ")";
                }
                holder.txt_name.setText(NAME + "  QTY -  " + data.ORIGINAL_ORDERED_QTY);
                // Flavour and size are joined with a space when both are present. With only one,
                // that one is shown; with neither, the text is left as it was.
                if (AppConstants.nullCheckWithoutToast(data.FLAVOUR_NAME) &&
                        AppConstants.nullCheckWithoutToast(data.SIZE_NAME)) {
                    holder.txt_flv_size.setText(data.FLAVOUR_NAME + " " + data.SIZE_NAME);
                } else if (AppConstants.nullCheckWithoutToast(data.FLAVOUR_NAME)) {
                    holder.txt_flv_size.setText(data.FLAVOUR_NAME);
                } else if (AppConstants.nullCheckWithoutToast(data.SIZE_NAME)) {
                    holder.txt_flv_size.setText(data.SIZE_NAME);
                }
                // PRICE is the line amount shown beside the stepper, while the title carries the
                // per-item price.
                if (data.PRICE != null && data.PRICE.length() > 0) {
                    holder.txt_price.setText(data.STORE_CURRENCY_SYMBOL + "" + data.PRICE);
                }
                if (data.QUANTITY != null && data.QUANTITY.length() > 0) {
                    holder.txt_quantity.setText(data.QUANTITY);
                }
                // The options block appears only when the option details are non-empty and not
                // "NA"; its amount is the options total with the store's symbol.
                if (AppConstants.nullCheckWithoutToast(data.SELECTED_OPTIONS_DETAILS) &&
                        !data.SELECTED_OPTIONS_DETAILS.equalsIgnoreCase("NA")) {
                    holder.ll_selected_options.setVisibility(View.VISIBLE);
                    holder.txt_selected_option_details.setText(data.SELECTED_OPTIONS_DETAILS);
                    holder.txt_selected_option_amount.setText(data.STORE_CURRENCY_SYMBOL + " " + data.SELECTED_OPTIONS_TOTAL_AMT);
                } else {
                    holder.ll_selected_options.setVisibility(View.GONE);
                }
                // "NA" is treated as no instruction, both here and when pre-filling the editor.
                if (data.SPECIAL_INSTRUCTION != null && data.SPECIAL_INSTRUCTION.length() > 0 &&
                        !data.SPECIAL_INSTRUCTION.equalsIgnoreCase("NA")) {
                    holder.txt_special_instructions_value.setVisibility(View.VISIBLE);
                    holder.txt_special_instructions_value.setText(data.SPECIAL_INSTRUCTION);
                } else {
                    holder.txt_special_instructions_value.setVisibility(View.GONE);
                }
                // The instruction editor pre-fills the current instruction unless it is empty or
                // "NA".
                holder.txt_special_instructions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_special_instructions);
                        dialog.show();
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        final CustomEditText edt_special_instructions = (CustomEditText) dialog.findViewById(R.id.edt_special_instructions);
                        if (data.SPECIAL_INSTRUCTION != null && data.SPECIAL_INSTRUCTION.length() > 0 &&
                                !data.SPECIAL_INSTRUCTION.equalsIgnoreCase("NA")) {
                            edt_special_instructions.setText(data.SPECIAL_INSTRUCTION);
                        }
                        ImageView imgClose = (ImageView) dialog.findViewById(R.id.img_close);
                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        CustomButton btn_save = (CustomButton) dialog.findViewById(R.id.btn_save);
                        btn_save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String instruction = edt_special_instructions.getText().toString();
                                // Save requires non-empty text. It posts the instruction and
                                // closes; empty text keeps the dialog open and shows a toast.
                                if (instruction != null && instruction.length() > 0) {
                                    updateCartRestaurantProductInstruction(data.ID, instruction);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(activity, getString(R.string.enter_special_instructions), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                // Items without an icon hide the image instead of showing a placeholder.
                if (data.PROD_ICON_IMAGE != null && data.PROD_ICON_IMAGE.length() > 0) {
                    holder.img_company.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(data.PROD_ICON_IMAGE)
                            .apply(new RequestOptions().error(R.mipmap.no_image_available)
                                    .placeholder(R.mipmap.no_image_available))
                            .into(holder.img_company);
                } else {
                    holder.img_company.setVisibility(View.GONE);
                }
                // A one-element array lets the click listeners change a count captured from this
                // method. It starts from the server's QUANTITY, so each rebind after a refetch
                // restarts it from the saved value.
                final int currentQuantity[] = {Integer.parseInt(data.QUANTITY)};
                holder.img_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minus stops at 1; dropping a line goes through remove. The new count is
                        // shown at once and sent, for example 3 becomes 2 and the request carries
                        // QUANTITY 2.
                        if (currentQuantity[0] > 1) {
                            currentQuantity[0]--;
                            holder.txt_quantity.setText(currentQuantity[0] + "");
                            updateCartForCustomerForRestaurantService(data, currentQuantity[0], OTB_STORES_ID, OTB_STO_BRANCHES_ID);
                        }
                    }
                });
                holder.img_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plus adds one with no upper bound in this code, showing and sending the
                        // new count.
                        currentQuantity[0]++;
                        holder.txt_quantity.setText(currentQuantity[0] + "");
                        updateCartForCustomerForRestaurantService(data, currentQuantity[0], OTB_STORES_ID, OTB_STO_BRANCHES_ID);
                    }
                });
                // Removal needs a yes in a confirmation dialog; yes sends the request and then
                // closes the dialog.
                holder.txt_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_yes_no);
                        dialog.show();
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        CustomTextView txt_msg = (CustomTextView) dialog.findViewById(R.id.txt_msg);
                        txt_msg.setText(getString(R.string.do_you_want_to_remove));
                        CustomTextView txt_no = (CustomTextView) dialog.findViewById(R.id.txt_no);
                        CustomTextView txt_yes = (CustomTextView) dialog.findViewById(R.id.txt_yes);
                        txt_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeItemFromCartForCustomerForRestaurantService(data, OTB_STORES_ID, OTB_STO_BRANCHES_ID);
                                dialog.dismiss();
                            }
                        });
                        txt_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

            @Override
            public int getItemCount() {
                return adapterList.size();
            }

            /**
             * Holds one item row's views; the minus, plus, remove and instruction views are the
             * tap targets wired in onBindViewHolder.
             */
            public class MyViewHolder extends RecyclerView.ViewHolder {
                CircleImageView img_company;
                CustomTextView txt_sub_name, txt_name, txt_flv_size, txt_price, txt_special_instructions, txt_special_instructions_value,
                        txt_quantity, txt_remove, txt_selected_option_amount, txt_selected_option_details;
                ImageView img_minus, img_plus;
                LinearLayout ll_selected_options;

                public MyViewHolder(View view) {
                    super(view);
                    txt_name = (CustomTextView) view.findViewById(R.id.txt_name);
                    txt_flv_size = (CustomTextView) view.findViewById(R.id.txt_flv_size);
                    img_company = (CircleImageView) view.findViewById(R.id.img_company);
                    txt_quantity = (CustomTextView) view.findViewById(R.id.txt_quantity);
                    txt_remove = (CustomTextView) view.findViewById(R.id.txt_remove);
                    txt_sub_name = (CustomTextView) view.findViewById(R.id.txt_sub_name);
                    txt_price = (CustomTextView) view.findViewById(R.id.txt_price);
                    txt_special_instructions = (CustomTextView) view.findViewById(R.id.txt_special_instructions);
                    txt_special_instructions_value = (CustomTextView) view.findViewById(R.id.txt_special_instructions_value);
                    img_minus = (ImageView) view.findViewById(R.id.img_minus);
                    img_plus = (ImageView) view.findViewById(R.id.img_plus);
                    ll_selected_options = (LinearLayout) view.findViewById(R.id.ll_selected_options);
                    txt_selected_option_details = (CustomTextView) view.findViewById(R.id.txt_selected_option_details);
                    txt_selected_option_amount = (CustomTextView) view.findViewById(R.id.txt_selected_option_amount);
                }
            }
        }
    }

    /**
     * Exits from this screen go through txt_back's finish(), the confirmation dialogs, the cancel
     * request or the error dialogs.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * Places a cash-at-counter order. On msg "1" the stored HASH_ID becomes "NA" and the stored
     * order id "-99", so later screens read the placeholder values instead of this order's ids.
     * The confirmation then shows the returned number, item count and total, each empty when
     * missing. Any other msg shows the server message.
     */
    private void placeCashOrderByCustomerForRestaurantServiceForCashAtCounter() {
        showProgressDialog();
        AppConstants.printLog("URL--placeCashOrderByCustomerForRestaurantService--", "https://ws.kioskorders.example/Customer_webservices/placeCashOrderByCustomerForRestaurantService/" + "");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://ws.kioskorders.example/Customer_webservices/placeCashOrderByCustomerForRestaurantService/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--placeCashOrderByCustomerForRestaurantService--", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                prefManager.setHashIdRestaurant("NA");
                                prefManager.setOtbCustomersOrdersRestaurantsId("-99");
                                String confirmationNumberStr = "";
                                if (jsonObject.has("confirmation_number")) confirmationNumberStr = jsonObject.getString("confirmation_number");
                                String totalNumOfItemsStr = "";
                                if (jsonObject.has("total_num_of_items")) totalNumOfItemsStr = jsonObject.getString("total_num_of_items");
                                String grandTotalStr = "";
                                if (jsonObject.has("order_grand_total")) grandTotalStr = jsonObject.getString("order_grand_total");
                                displayCashAtCounterDialog(confirmationNumberStr, totalNumOfItemsStr, grandTotalStr);
                            } else {
                                AppConstants.displayErrorDialog(activity, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Parameters used by every order placement. The date is today's from AppConstants,
                // with no time window; this path sends PAYMENT_METHOD "Cash at Counter" and the
                // customer's utensils choice.
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("IS_DRIVE_THRU_ORDER", "No");
                params.put("HASH_ID", HASH_ID);
                params.put("DELIVERY_ADDRESS_ID", DELIVERY_ADDRESS_ID);
                params.put("ORDER_INSTRUCTION", ORDER_INSTRUCTION);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("pickup_or_del_dates", AppConstants.getCurrentDate());
                params.put("pickup_or_del_from_times", "NA");
                params.put("pickup_or_del_to_times", "NA");
                params.put("ADD_UTENSILS_PLATE", ADD_UTENSILS_PLATE);
                params.put("IS_KIOSK_ORDER", "Yes");
                params.put("KIOSK_EATIN_TAKEOUT", KIOSK_EATIN_TAKEOUT);
                params.put("KIOSK_ORDER_TYPE", KIOSK_ORDER_TYPE);
                params.put("PAYMENT_METHOD", "Cash at Counter");
                params.put("ORDER_FROM_TABLE_NUMBER", ORDER_FROM_TABLE_NUMBER);
                params.put("KIOSK_ORDER_CUST_NAME", KIOSK_ORDER_CUST_NAME);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", params + "");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(postRequest, "json_obj_req");
    }

    /**
     * Cash-at-table order on the same endpoint, sent with utensils "NA" and PAYMENT_METHOD "Cash
     * at Table". Unlike the counter path, it leaves HASH_ID and the order id in PrefManager, and
     * success opens the table confirmation.
     */
    private void placeCashOrderByCustomerForRestaurantService() {
        showProgressDialog();
        AppConstants.printLog("URL--placeCashOrderByCustomerForRestaurantService--", "https://ws.kioskorders.example/Customer_webservices/placeCashOrderByCustomerForRestaurantService/" + "");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://ws.kioskorders.example/Customer_webservices/placeCashOrderByCustomerForRestaurantService/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--placeCashOrderByCustomerForRestaurantService--", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                String confirmationNumberStr = "";
                                if (jsonObject.has("confirmation_number")) confirmationNumberStr = jsonObject.getString("confirmation_number");
                                String totalNumOfItemsStr = "";
                                if (jsonObject.has("total_num_of_items")) totalNumOfItemsStr = jsonObject.getString("total_num_of_items");
                                String grandTotalStr = "";
                                if (jsonObject.has("order_grand_total")) grandTotalStr = jsonObject.getString("order_grand_total");
                                displayCashDialog(confirmationNumberStr, totalNumOfItemsStr, grandTotalStr);
                            } else {
                                AppConstants.displayErrorDialog(activity, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", HASH_ID);
                params.put("IS_DRIVE_THRU_ORDER", "No");
                params.put("DELIVERY_ADDRESS_ID", DELIVERY_ADDRESS_ID);
                params.put("ORDER_INSTRUCTION", ORDER_INSTRUCTION);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("pickup_or_del_dates", AppConstants.getCurrentDate());
                params.put("pickup_or_del_from_times", "NA");
                params.put("pickup_or_del_to_times", "NA");
                params.put("ADD_UTENSILS_PLATE", "NA");
                params.put("IS_KIOSK_ORDER", "Yes");
                params.put("KIOSK_EATIN_TAKEOUT", KIOSK_EATIN_TAKEOUT);
                params.put("KIOSK_ORDER_TYPE", KIOSK_ORDER_TYPE);
                params.put("PAYMENT_METHOD", "Cash at Table");
                params.put("ORDER_FROM_TABLE_NUMBER", ORDER_FROM_TABLE_NUMBER);
                params.put("KIOSK_ORDER_CUST_NAME", KIOSK_ORDER_CUST_NAME);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", params + "");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(postRequest, "json_obj_req");
    }

    /**
     * Creates a pay-here card order before any card is read: the card id goes as "-99" and the
     * confirmation token as "NA". On success the stored ids are cleared, the store-level order id
     * and currency code are read, and the card-entry dialog opens with type "Card Pay Here".
     */
    private void placeCardOrderByCustomerForRestaurantServiceForPayHereByCard() {
        showProgressDialog();
        AppConstants.printLog("Response--placeCardOrderByCustomerForRestaurantService--", "https://ws.kioskorders.example/Customer_webservices/placeCardOrderByCustomerForRestaurantService/" + "");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://ws.kioskorders.example/Customer_webservices/placeCardOrderByCustomerForRestaurantService/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--placeCardOrderByCustomerForRestaurantService--", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                // Only PrefManager is cleared. The HASH_ID and order id fields
                                // keep their values, and the card payment and cancel requests that
                                // follow still send them.
                                prefManager.setHashIdRestaurant("NA");
                                prefManager.setOtbCustomersOrdersRestaurantsId("-99");
                                String confirmationNumberStr = "";
                                if (jsonObject.has("confirmation_number")) confirmationNumberStr = jsonObject.getString("confirmation_number");
                                String totalNumOfItemsStr = "";
                                if (jsonObject.has("total_num_of_items")) totalNumOfItemsStr = jsonObject.getString("total_num_of_items");
                                String grandTotalStr = "";
                                if (jsonObject.has("order_grand_total")) grandTotalStr = jsonObject.getString("order_grand_total");
                                String OTB_CUSTOMERS_ORDERS_STORES_ID = "";
                                if (jsonObject.has("OTB_CUSTOMERS_ORDERS_STORES_ID")) OTB_CUSTOMERS_ORDERS_STORES_ID = jsonObject.getString("OTB_CUSTOMERS_ORDERS_STORES_ID");
                                String OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID = "";
                                if (jsonObject.has("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID")) OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID = jsonObject.getString("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID");
                                String STORE_CURRENCY_CODE = "";
                                if (jsonObject.has("STORE_CURRENCY_CODE")) STORE_CURRENCY_CODE = jsonObject.getString("STORE_CURRENCY_CODE");
                                displayOneTimeCardPaymentDialog(confirmationNumberStr, totalNumOfItemsStr, grandTotalStr,
                                        OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID, STORE_CURRENCY_CODE, "Card Pay Here");
                            } else {
                                // On failure the dialog's OK refetches the cart, keeping the
                                // customer on this screen to try again.
                                displayErrorDialogAndRefreshScreen(activity, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("IS_DRIVE_THRU_ORDER", "No");
                params.put("HASH_ID", HASH_ID);
                params.put("DELIVERY_ADDRESS_ID", DELIVERY_ADDRESS_ID);
                params.put("ORDER_INSTRUCTION", ORDER_INSTRUCTION);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("OTB_CUSTOMERS_CARDS_ID", "-99");
                params.put("card_payment_confirmation_token", "NA");
                params.put("pickup_or_del_dates", AppConstants.getCurrentDate());
                params.put("pickup_or_del_from_times", "NA");
                params.put("pickup_or_del_to_times", "NA");
                params.put("ADD_UTENSILS_PLATE", ADD_UTENSILS_PLATE);
                params.put("IS_KIOSK_ORDER", "Yes");
                params.put("KIOSK_EATIN_TAKEOUT", KIOSK_EATIN_TAKEOUT);
                params.put("KIOSK_ORDER_TYPE", KIOSK_ORDER_TYPE);
                params.put("PAYMENT_METHOD", "Card (Pay Here)");
                params.put("ORDER_FROM_TABLE_NUMBER", ORDER_FROM_TABLE_NUMBER);
                params.put("KIOSK_ORDER_CUST_NAME", KIOSK_ORDER_CUST_NAME);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", params + "");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(postRequest, "json_obj_req");
    }

    /**
     * Card-at-counter order, sent like pay-here but with PAYMENT_METHOD "Card at Counter". Success
     * clears the stored ids and shows the counter confirmation with no card entry.
     */
    private void placeCardOrderByCustomerForRestaurantServiceForCardAtCounter() {
        showProgressDialog();
        AppConstants.printLog("Response--placeCardOrderByCustomerForRestaurantService--", "https://ws.kioskorders.example/Customer_webservices/placeCardOrderByCustomerForRestaurantService/" + "");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://ws.kioskorders.example/Customer_webservices/placeCardOrderByCustomerForRestaurantService/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--placeCardOrderByCustomerForRestaurantService--", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                prefManager.setHashIdRestaurant("NA");
                                prefManager.setOtbCustomersOrdersRestaurantsId("-99");
                                String confirmationNumberStr = "";
                                if (jsonObject.has("confirmation_number"))
                                    confirmationNumberStr = jsonObject.getString("confirmation_number");
                                String totalNumOfItemsStr = "";
                                if (jsonObject.has("total_num_of_items"))
                                    totalNumOfItemsStr = jsonObject.getString("total_num_of_items");
                                String grandTotalStr = "";
                                if (jsonObject.has("order_grand_total"))
                                    grandTotalStr = jsonObject.getString("order_grand_total");
                                displayCardAtCounterDialog(confirmationNumberStr, totalNumOfItemsStr, grandTotalStr);
                            } else {
                                AppConstants.displayErrorDialog(activity, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("IS_DRIVE_THRU_ORDER", "No");
                params.put("HASH_ID", HASH_ID);
                params.put("DELIVERY_ADDRESS_ID", DELIVERY_ADDRESS_ID);
                params.put("ORDER_INSTRUCTION", ORDER_INSTRUCTION);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("OTB_CUSTOMERS_CARDS_ID", "-99");
                params.put("card_payment_confirmation_token", "NA");
                params.put("pickup_or_del_dates", AppConstants.getCurrentDate());
                params.put("pickup_or_del_from_times", "NA");
                params.put("pickup_or_del_to_times", "NA");
                params.put("ADD_UTENSILS_PLATE", ADD_UTENSILS_PLATE);
                params.put("IS_KIOSK_ORDER", "Yes");
                params.put("KIOSK_EATIN_TAKEOUT", KIOSK_EATIN_TAKEOUT);
                params.put("KIOSK_ORDER_TYPE", KIOSK_ORDER_TYPE);
                params.put("PAYMENT_METHOD", "Card at Counter");
                params.put("ORDER_FROM_TABLE_NUMBER", ORDER_FROM_TABLE_NUMBER);
                params.put("KIOSK_ORDER_CUST_NAME", KIOSK_ORDER_CUST_NAME);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", params + "");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(postRequest, "json_obj_req");
    }

    /**
     * Card-by-waiter order for table kiosks. The mode and utensils are both sent as "NA", the
     * stored ids are kept, and success shows the waiter confirmation.
     */
    private void placeCardOrderByCustomerForRestaurantServiceForCardByWaiter() {
        showProgressDialog();
        AppConstants.printLog("Response--placeCardOrderByCustomerForRestaurantService--", "https://ws.kioskorders.example/Customer_webservices/placeCardOrderByCustomerForRestaurantService/" + "");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://ws.kioskorders.example/Customer_webservices/placeCardOrderByCustomerForRestaurantService/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--placeCardOrderByCustomerForRestaurantService--", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                String confirmationNumberStr = "";
                                if (jsonObject.has("confirmation_number")) confirmationNumberStr = jsonObject.getString("confirmation_number");
                                String totalNumOfItemsStr = "";
                                if (jsonObject.has("total_num_of_items")) totalNumOfItemsStr = jsonObject.getString("total_num_of_items");
                                String grandTotalStr = "";
                                if (jsonObject.has("order_grand_total")) grandTotalStr = jsonObject.getString("order_grand_total");
                                displayCardByWaiterDialog(confirmationNumberStr, totalNumOfItemsStr, grandTotalStr);
                            } else {
                                AppConstants.displayErrorDialog(activity, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("IS_DRIVE_THRU_ORDER", "No");
                params.put("HASH_ID", HASH_ID);
                params.put("DELIVERY_ADDRESS_ID", DELIVERY_ADDRESS_ID);
                params.put("ORDER_INSTRUCTION", ORDER_INSTRUCTION);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("OTB_CUSTOMERS_CARDS_ID", "-99");
                params.put("card_payment_confirmation_token", "NA");
                params.put("pickup_or_del_dates", AppConstants.getCurrentDate());
                params.put("pickup_or_del_from_times", "NA");
                params.put("pickup_or_del_to_times", "NA");
                params.put("ADD_UTENSILS_PLATE", "NA");
                params.put("IS_KIOSK_ORDER", "Yes");
                params.put("KIOSK_EATIN_TAKEOUT", "NA");
                params.put("KIOSK_ORDER_TYPE", KIOSK_ORDER_TYPE);
                params.put("PAYMENT_METHOD", "Card at Table (by Waiter)");
                params.put("ORDER_FROM_TABLE_NUMBER", ORDER_FROM_TABLE_NUMBER);
                params.put("KIOSK_ORDER_CUST_NAME", KIOSK_ORDER_CUST_NAME);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", params + "");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(postRequest, "json_obj_req");
    }

    /**
     * Card self-payment order with the same parameters as the waiter path except PAYMENT_METHOD.
     * Success reads the store-level order id and currency code and passes them to the self-payment
     * confirmation.
     */
    private void placeCardOrderByCustomerForRestaurantServiceForCardBySelf() {
        showProgressDialog();
        AppConstants.printLog("Response--placeCardOrderByCustomerForRestaurantService--",
                "https://ws.kioskorders.example/Customer_webservices/placeCardOrderByCustomerForRestaurantService/" + "");
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://ws.kioskorders.example/Customer_webservices/placeCardOrderByCustomerForRestaurantService/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--placeCardOrderByCustomerForRestaurantService--", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                String confirmationNumberStr = "";
                                if (jsonObject.has("confirmation_number"))
                                    confirmationNumberStr = jsonObject.getString("confirmation_number");
                                String totalNumOfItemsStr = "";
                                if (jsonObject.has("total_num_of_items"))
                                    totalNumOfItemsStr = jsonObject.getString("total_num_of_items");
                                String grandTotalStr = "";
                                if (jsonObject.has("order_grand_total"))
                                    grandTotalStr = jsonObject.getString("order_grand_total");
                                String OTB_CUSTOMERS_ORDERS_STORES_ID = "";
                                if (jsonObject.has("OTB_CUSTOMERS_ORDERS_STORES_ID"))
                                    OTB_CUSTOMERS_ORDERS_STORES_ID = jsonObject.getString("OTB_CUSTOMERS_ORDERS_STORES_ID");
                                String OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID = "";
                                if (jsonObject.has("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID"))
                                    OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID = jsonObject.getString("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID");
                                String STORE_CURRENCY_CODE = "";
                                if (jsonObject.has("STORE_CURRENCY_CODE"))
                                    STORE_CURRENCY_CODE = jsonObject.getString("STORE_CURRENCY_CODE");
                                displayCardBySelfDialog(confirmationNumberStr, totalNumOfItemsStr, grandTotalStr,
                                        OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID, STORE_CURRENCY_CODE);
                            } else {
                                AppConstants.displayErrorDialog(activity, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("IS_DRIVE_THRU_ORDER", "No");
                params.put("HASH_ID", HASH_ID);
                params.put("DELIVERY_ADDRESS_ID", DELIVERY_ADDRESS_ID);
                params.put("ORDER_INSTRUCTION", ORDER_INSTRUCTION);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("OTB_CUSTOMERS_CARDS_ID", "-99");
                params.put("card_payment_confirmation_token", "NA");
                params.put("pickup_or_del_dates", AppConstants.getCurrentDate());
                params.put("pickup_or_del_from_times", "NA");
                params.put("pickup_or_del_to_times", "NA");
                params.put("ADD_UTENSILS_PLATE", "NA");
                params.put("IS_KIOSK_ORDER", "Yes");
                params.put("KIOSK_EATIN_TAKEOUT", "NA");
                params.put("KIOSK_ORDER_TYPE", KIOSK_ORDER_TYPE);
                params.put("PAYMENT_METHOD", "Card at Table (self pay)");
                params.put("ORDER_FROM_TABLE_NUMBER", ORDER_FROM_TABLE_NUMBER);
                params.put("KIOSK_ORDER_CUST_NAME", KIOSK_ORDER_CUST_NAME);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", params + "");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(postRequest, "json_obj_req");
    }

    /**
     * Card-entry dialog for a created pay-here order, with tip choices. Back and outside taps
     * cannot close it, so it ends through a successful payment or a confirmed cancel. TIP_AMOUNT
     * and grandTotal are reset on each open and read later when the payment request builds its
     * parameters.
     */
    private void displayOneTimeCardPaymentDialog(final String confirmation_number, final String total_num_of_items,
                                                 final String order_grand_total, final String OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID,
                                                 final String STORE_CURRENCY_CODE, String type) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_make_onetime_card_payment_for_goto_my_order);
        dialog.show();
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        int dialogWindowWidth = (int) (displayWidth * 0.95);
        int dialogWindowHeight = (int) (displayHeight * 0.95);
        dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
        final CardInputWidget card_input_widget = (CardInputWidget) dialog.findViewById(R.id.card_input_widget);
        final CustomButton btn_confirm_payment = (CustomButton) dialog.findViewById(R.id.btn_confirm_payment);
        CustomTextView txt_cancel = (CustomTextView) dialog.findViewById(R.id.txt_cancel);
        final CustomTextView txt_error_message = (CustomTextView) dialog.findViewById(R.id.txt_error_message);
        btn_confirm_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CardInputWidget.getCard() returns null while the entered fields do not form a
                // valid card, and a toast then asks for details. Otherwise the number, brand,
                // expiry, CVC and ZIP are read and passed on.
                if (card_input_widget != null && card_input_widget.getCard() != null) {
                    Card card = card_input_widget.getCard();
                    String CARD_NUMBER = card.getNumber();
                    String CARD_TYPE = card.getBrand().getDisplayName();
                    String CARD_EXP_MM = card.getExpMonth().toString();
                    String CARD_EXP_YYYY = card.getExpYear().toString();
                    String CARD_CVC = card.getCvc();
                    String ZIP_CODE = card.getAddressZip();
                    // The button is disabled and dimmed to half opacity so it cannot be pressed
                    // again while the payment request runs; the failure paths turn it back on.
                    btn_confirm_payment.setEnabled(false);
                    btn_confirm_payment.setAlpha(0.5f);
                    processOneTimeCardPaymentForRestaurantService(CARD_NUMBER, CARD_TYPE, CARD_EXP_MM, CARD_EXP_YYYY, CARD_CVC, ZIP_CODE,
                            confirmation_number, total_num_of_items, order_grand_total, OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID,
                            STORE_CURRENCY_CODE, dialog, btn_confirm_payment, txt_error_message, type);
                } else {
                    Toast.makeText(activity, R.string.please_enter_card_details, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel asks first. Yes closes both dialogs and cancels the order on the service, which
        // finishes this activity on success.
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogCancel = new Dialog(activity);
                dialogCancel.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogCancel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogCancel.setContentView(R.layout.dialog_yes_no);
                dialogCancel.show();
                dialogCancel.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                CustomTextView txt_msg = (CustomTextView) dialogCancel.findViewById(R.id.txt_msg);
                txt_msg.setText(getString(R.string.do_you_want_to_cancel_the_order_rebuild_items));
                CustomTextView txt_no = (CustomTextView) dialogCancel.findViewById(R.id.txt_no);
                CustomTextView txt_yes = (CustomTextView) dialogCancel.findViewById(R.id.txt_yes);
                txt_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialogCancel.dismiss();
                        cancelOrderByStoreByCustomerForRestaurantServiceFromKioskBefPlacingOrder();
                    }
                });
                txt_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogCancel.dismiss();
                    }
                });
            }
        });

        CustomTextView txt_5 = (CustomTextView) dialog.findViewById(R.id.txt_5);
        CustomTextView txt_amount_5 = (CustomTextView) dialog.findViewById(R.id.txt_amount_5);
        CustomTextView txt_10 = (CustomTextView) dialog.findViewById(R.id.txt_10);
        CustomTextView txt_amount_10 = (CustomTextView) dialog.findViewById(R.id.txt_amount_10);
        CustomTextView txt_15 = (CustomTextView) dialog.findViewById(R.id.txt_15);
        CustomTextView txt_amount_15 = (CustomTextView) dialog.findViewById(R.id.txt_amount_15);
        CustomTextView txt_20 = (CustomTextView) dialog.findViewById(R.id.txt_20);
        CustomTextView txt_amount_20 = (CustomTextView) dialog.findViewById(R.id.txt_amount_20);
        CustomTextView txt_amount_custom = (CustomTextView) dialog.findViewById(R.id.txt_amount_custom);
        CustomEditText edt_custom = (CustomEditText) dialog.findViewById(R.id.edt_custom);
        CustomTextView txt_grand_total_amount = (CustomTextView) dialog.findViewById(R.id.txt_grand_total_amount);
        CustomTextView txt_tip_amount = (CustomTextView) dialog.findViewById(R.id.txt_tip_amount);
        CustomTextView txt_grand_total_tip_amount = (CustomTextView) dialog.findViewById(R.id.txt_grand_total_tip_amount);

        // Tip amounts come from the total rounded to two decimals. Example: order_grand_total
        // "40.00" gives 2.00, 4.00, 6.00 and 8.00 for 5, 10, 15 and 20 percent, and a combined
        // total of 40.00 while the tip is 0. Without a total nothing is filled in, and every tip
        // works out to 0.
        TIP_AMOUNT = "0";
        grandTotal = 0;
        if (AppConstants.nullCheckWithoutToast(order_grand_total)) {
            grandTotal = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(order_grand_total)) + "");
            txt_amount_5.setText(ORDER_CURRENCY_SYMBOL + "" + AppConstants.getDecimalWith2Digits(grandTotal * 5 / 100));
            txt_amount_10.setText(ORDER_CURRENCY_SYMBOL + "" + AppConstants.getDecimalWith2Digits(grandTotal * 10 / 100));
            txt_amount_15.setText(ORDER_CURRENCY_SYMBOL + "" + AppConstants.getDecimalWith2Digits(grandTotal * 15 / 100));
            txt_amount_20.setText(ORDER_CURRENCY_SYMBOL + "" + AppConstants.getDecimalWith2Digits(grandTotal * 20 / 100));
            txt_grand_total_amount.setText(ORDER_CURRENCY_SYMBOL + order_grand_total);
            txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
            double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(grandTotal + "")) + "") +
                    Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)) + "");
            txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
        }
        // Each preset highlights its own button and resets the others and the custom field. The
        // custom field is cleared before TIP_AMOUNT is set, because clearing it runs the text
        // watcher below, which sets the tip to 0. Example: 5% of 40.00 gives a tip of 2.00 and a
        // total of 42.00.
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
                TIP_AMOUNT = AppConstants.getDecimalWith2Digits((grandTotal * 5 / 100)) + "";
                txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
                double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(grandTotal + "")) + "") +
                        Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)) + "");
                txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
            }
        });
        // Same steps as the 5% preset with 10%: on 40.00 the tip is 4.00 and the total 44.00.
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
                TIP_AMOUNT = AppConstants.getDecimalWith2Digits((grandTotal * 10 / 100)) + "";
                txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
                double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(grandTotal + "")) + "") +
                        Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)) + "");
                txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
            }
        });
        // 15% preset: on 40.00 the tip is 6.00 and the total 46.00.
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
                TIP_AMOUNT = AppConstants.getDecimalWith2Digits((grandTotal * 15 / 100)) + "";
                txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
                double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(grandTotal + "")) + "") +
                        Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)) + "");
                txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
            }
        });
        // 20% preset: on 40.00 the tip is 8.00 and the total 48.00.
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
                TIP_AMOUNT = AppConstants.getDecimalWith2Digits((grandTotal * 20 / 100)) + "";
                txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
                double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(grandTotal + "")) + "") +
                        Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)) + "");
                txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
            }
        });
        // Focusing the custom field removes the preset highlights and clears the field, so a
        // custom tip starts from an empty entry and a tip of 0.
        edt_custom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
        });
        edt_custom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The text is read as a percentage of the total. Prefixing "0" lets input that
                // starts with a dot parse: ".5" becomes "0.5", and "12" becomes "012", which is
                // 12. Example: 12 on 40.00 gives a tip of 4.80 and a total of 44.80, also shown
                // beside the field.
                if (charSequence.toString() != null && charSequence.toString().length() > 0) {
                    double customPercent = Double.parseDouble("0" + charSequence);
                    TIP_AMOUNT = AppConstants.getDecimalWith2Digits((grandTotal * customPercent / 100)) + "";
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
                    double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(grandTotal + "")) + "") +
                            Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)) + "");
                    txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
                } else {
                    // Empty input sets the tip back to 0, hides the custom amount and restores the
                    // idle styling of the field.
                    TIP_AMOUNT = "0";
                    txt_tip_amount.setText(ORDER_CURRENCY_SYMBOL + TIP_AMOUNT);
                    txt_amount_custom.setText("");
                    txt_amount_custom.setVisibility(View.INVISIBLE);
                    edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                    edt_custom.setHint(getString(R.string.custom));
                    edt_custom.setTextColor(getResources().getColor(R.color.white));
                    double grand_total_tip_amount = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(grandTotal + "")) + "") +
                            Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(TIP_AMOUNT)) + "");
                    txt_grand_total_tip_amount.setText(ORDER_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(grand_total_tip_amount));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Charges the card for a created order with the chosen tip. On msg "1" the card dialog closes
     * and the type picks the next screen: "Card Pay Here" shows the paid confirmation, and any
     * other type shows the rating popup.
     */
    private void processOneTimeCardPaymentForRestaurantService(String CARD_NUMBER,
                                                               String CARD_TYPE,
                                                               String CARD_EXP_MM,
                                                               String CARD_EXP_YYYY,
                                                               String CARD_CVC,
                                                               String ZIP_CODE,
                                                               String confirmation_number,
                                                               String total_num_of_items,
                                                               String order_grand_total,
                                                               String OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID,
                                                               String STORE_CURRENCY_CODE,
                                                               Dialog anotherCardDialog,
                                                               CustomButton btn_process_card_payment,
                                                               CustomTextView txt_error_message, String type) {
        showProgressDialog();
        AppConstants.printLog("Response--url", "https://ws.kioskorders.example/Store_webservices/processOneTimeCardPaymentForRestaurantService/" + "");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://ws.kioskorders.example/Store_webservices/processOneTimeCardPaymentForRestaurantService/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--", response.toString());
                        try {
                            JSONObject jobject = new JSONObject(response.toString());
                            if (jobject.has("msg")) {
                                if (jobject.getString("msg").equalsIgnoreCase("1")) {
                                    if (anotherCardDialog != null && anotherCardDialog.isShowing() && !activity.isFinishing()) {
                                        anotherCardDialog.dismiss();
                                    }
                                    if(type.equalsIgnoreCase("Card Pay Here")) {
                                        displayPayHereByCardDialog(confirmation_number, total_num_of_items,
                                                order_grand_total);
                                    } else {
                                        displayThankYouPopup();
                                    }
                                } else {
                                    // Any other msg re-enables the confirm button and shows the
                                    // server message inside the card dialog, so the customer can
                                    // correct the card and try again.
                                    btn_process_card_payment.setEnabled(true);
                                    btn_process_card_payment.setAlpha(1.0f);
                                    txt_error_message.setVisibility(View.VISIBLE);
                                    txt_error_message.setText("" + jobject.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error re-enables the confirm button but shows no message in the
                // dialog.
                btn_process_card_payment.setEnabled(true);
                btn_process_card_payment.setAlpha(1.0f);
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Shared constants go in first here, so the explicit values put afterwards replace
                // any same-named key. The store and branch ids come from the logged-in store in
                // PrefManager, and the order ids are those held in fields, not the cleared prefs.
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("TIP_AMOUNT", TIP_AMOUNT);
                params.put("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID);
                params.put("STORE_CURRENCY_CODE", STORE_CURRENCY_CODE);
                params.put("STORE_GRAND_TOTAL_AMOUNT", order_grand_total);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("OTB_STORES_ID", prefManager.getLoggedInStoresId());
                params.put("OTB_STORES_BRANCHES_ID", prefManager.getLoggedInStoreBranchId());
                params.put("CARD_TYPE", CARD_TYPE);
                params.put("CARD_EXP_MM", CARD_EXP_MM);
                params.put("CARD_EXP_YYYY", CARD_EXP_YYYY);
                params.put("PRIMARY_PAYMENT_OPTION", "No");
                params.put("CARD_NUMBER", CARD_NUMBER);
                params.put("CARD_CVC", CARD_CVC);
                params.put("ZIP_CODE", ZIP_CODE);
                // card number and CVC are kept out of the log
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("CARD_NUMBER");
                loggedParams.remove("CARD_CVC");
                AppConstants.printLog("TAG", ":" + loggedParams);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(postRequest, "json_obj_req");
    }

    /**
     * Thank-you popup with a star rating and a comment, shown after a card payment of a type other
     * than "Card Pay Here". It starts at 5 stars and posts as "Anonymous"; the rating listener
     * updates given_rating as the stars change.
     */
    private void displayThankYouPopup() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_write_review);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        CustomTextView txt_msg = (CustomTextView) dialog.findViewById(R.id.txt_msg);
        CustomTextView txt_cancel = (CustomTextView) dialog.findViewById(R.id.txt_cancel);
        txt_msg.setText(getString(R.string.thank_you_for_dining_message));
        RatingBar rating_bar = (RatingBar) dialog.findViewById(R.id.rating_bar);
        final CustomEditText edt_write_review = (CustomEditText) dialog.findViewById(R.id.edt_write_review);
        CustomButton btn_save = (CustomButton) dialog.findViewById(R.id.btn_save);
        txt_cancel.setVisibility(View.GONE);
        rating_bar.setStar(5.0f);
        given_rating = "5.0";
        posted_as_name = "Anonymous";
        //Star Rating Listener
        rating_bar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                given_rating = String.valueOf(ratingCount);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and details both take the one comment field. The rating is posted only
                // when the comment passes nullCheck, but the popup closes and MainActivity
                // restarts either way, so the post's response can arrive after this task's
                // activities have finished.
                review_title = edt_write_review.getText().toString();
                review_details = edt_write_review.getText().toString();
                if (AppConstants.nullCheck(activity, review_details, getString(R.string.please_enter_review_details))) {
                    postReviewByCustomerForRestaurant(dialog);
                }
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                startActivity(new Intent(activity, MainActivity.class));
                finishAffinity();
            }
        });
        // Without a tap, the popup closes and returns to MainActivity after one minute. The
        // isShowing check keeps this from running after Save has already navigated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                    startActivity(new Intent(activity, MainActivity.class));
                    finishAffinity();
                }
            }
        }, 60000);
    }

    /**
     * Posts the rating for this order, using ORDER_REF_ID from the last cart response and the
     * logged-in store and branch. Success shows the server message as a toast and closes the
     * popup; any other msg shows AppConstants.displayErrorDialog.
     */
    private void postReviewByCustomerForRestaurant(final Dialog dialog) {
        showProgressDialog();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://ws.kioskorders.example/Customer_webservices/postReviewByCustomerForRestaurant/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("REVIEW_response", ":" + response);
                        try {
                            JSONObject jobject = new JSONObject(response.toString());
                            if (jobject.has("msg")) {
                                if (jobject.getString("msg").equalsIgnoreCase("1")) {
                                    AppConstants.toast(activity, jobject.getString("message"));
                                    dialog.dismiss();
                                } else {
                                    AppConstants.displayErrorDialog(activity, jobject.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("posted_as_name", posted_as_name);
                params.put("store_id", prefManager.getLoggedInStoresId());
                params.put("branch_id", prefManager.getLoggedInStoreBranchId());
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("customer_id", OTB_CUSTOMERS_ID);
                params.put("review_title", review_title);
                params.put("review_details", review_details);
                params.put("given_rating", given_rating);
                params.put("order_ref_id", ORDER_REF_ID);
                AppConstants.printLog("REVIEW_params", ":" + params);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(postRequest, "json_obj_req");
    }

    /**
     * Fetches the available tables for the logged-in store and branch and fills the spinner. The
     * list starts with a placeholder row and keeps only entries whose TABLE_NUMBER is non-empty
     * and not "-99". If no real table remains, an error dialog closes the screen.
     */
    private void getAllTableTypesWithNamesByRestaurant() {
        showProgressDialog();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://ws.kioskorders.example/Store_webservices/getAllTableTypesWithNamesByRestaurant/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("getAllTableTypesWithNamesByRestaurant", response + "");
                        try {
                            JSONObject layerObject = new JSONObject(response);
                            if (layerObject.has("data")) {
                                JSONArray jsonArray = layerObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    tableList = new ArrayList<TableBeans>();
                                    TableBeans data = new TableBeans();
                                    // The placeholder row has no table number, which is why the
                                    // spinner listener and the row adapter treat position 0
                                    // separately.
                                    data.TABLE_TYPE_NAME = getString(R.string.select_table_no);
                                    data.OTB_REF_BOOK_TABLE_TYPES_ID = "";
                                    tableList.add(data);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        TableBeans main = new TableBeans();
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        if (json.has("TABLE_TYPE_NAME")) main.TABLE_TYPE_NAME = json.getString("TABLE_TYPE_NAME");
                                        if (json.has("OTB_REF_BOOK_TABLE_TYPES_ID")) main.OTB_REF_BOOK_TABLE_TYPES_ID = json.getString("OTB_REF_BOOK_TABLE_TYPES_ID");
                                        if (json.has("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID")) main.OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID = json.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID");
                                        if (json.has("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID")) main.OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID = json.getString("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID");
                                        if (json.has("TABLE_NUMBER")) main.TABLE_NUMBER = json.getString("TABLE_NUMBER");
                                        // Example: three rows returned, one with TABLE_NUMBER
                                        // "-99", give a list of three, the placeholder plus two
                                        // tables, which passes the size check below.
                                        if (AppConstants.nullCheckWithoutToast(main.TABLE_NUMBER) && !main.TABLE_NUMBER.equalsIgnoreCase("-99")) tableList.add(main);
                                    }
                                    // More than one entry means at least one real table besides
                                    // the placeholder; otherwise the customer cannot complete a
                                    // table order here.
                                    if (tableList != null && tableList.size() > 1) {
                                        TableNumberSpinnerAdapter adapter = new TableNumberSpinnerAdapter(activity, tableList);
                                        spinner_table_no.setAdapter(adapter);
                                    } else {
                                        displayErrorDialogAndFinish(activity, getString(R.string.no_table_available_try_later));
                                    }
                                } else {
                                    displayErrorDialogAndFinish(activity, getString(R.string.no_table_available_try_later));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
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
                // Only tables marked available are requested.
                params.put("IS_AVAILABLE", "Y");
                params.put("store_branch_id", prefManager.getLoggedInStoreBranchId());
                params.put("store_id", prefManager.getLoggedInStoresId());
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", params + "");
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest, "json_obj_req");
    }

    /**
     * Spinner adapter over the table list. getItem and getItemId return null and 0, so the
     * selection code reads tableList by position instead; BaseAdapter also uses getView for the
     * drop-down rows.
     */
    public class TableNumberSpinnerAdapter extends BaseAdapter {
        Activity context;
        LayoutInflater inflter;
        List<TableBeans> listdata;

        public TableNumberSpinnerAdapter(Activity context, List<TableBeans> listdata) {
            this.context = context;
            this.listdata = listdata;
            inflter = (LayoutInflater.from(context));
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A new row is inflated on every call, ignoring convertView, and the row layout's
            // image is hidden. Row 0 shows only the placeholder text; the others show the name and
            // number, for example "Booth(7)".
            View view = inflter.inflate(R.layout.item_spinner, null);
            CustomTextView names = (CustomTextView) view.findViewById(R.id.name);
            ImageView icon = (ImageView) view.findViewById(R.id.img_country);
            icon.setVisibility(View.GONE);
            if (position == 0) {
                names.setText(listdata.get(position).TABLE_TYPE_NAME);
            } else {
                names.setText(listdata.get(position).TABLE_TYPE_NAME + "(" + listdata.get(position).TABLE_NUMBER + ")");
            }
            return view;
        }
    }

    /**
     * Cancels the created order before payment. On msg "1" the stored ids are cleared, the server
     * message or a fallback text is shown as a toast, and the activity finishes. Any other msg
     * shows the message, and the screen stays.
     */
    private void cancelOrderByStoreByCustomerForRestaurantServiceFromKioskBefPlacingOrder() {
        showProgressDialog();
        AppConstants.printLog("cancelOrderByStoreByCustomerForRestaurantServiceurl", "https://ws.kioskorders.example/Customer_webservices/cancelOrderByStoreByCustomerForRestaurantServiceFromKioskBefPlacingOrder/" + "");
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://ws.kioskorders.example/Customer_webservices/cancelOrderByStoreByCustomerForRestaurantServiceFromKioskBefPlacingOrder/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("cancelOrderByStoreByCustomerForRestaurantService_responseresponse:", response.toString());
                        try {
                            JSONObject jobject = new JSONObject(response.toString());
                            if (jobject.has("msg")) {
                                if (jobject.getString("msg").equalsIgnoreCase("1")) {
                                    prefManager.setHashIdRestaurant("NA");
                                    prefManager.setOtbCustomersOrdersRestaurantsId("-99");
                                    if (jobject.has("message")) {
                                        Toast.makeText(activity, jobject.getString("message"), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(activity, getString(R.string.cancelled_successfully), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } else {
                                    AppConstants.displayErrorDialog(activity, jobject.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getCause();
                error.printStackTrace();
                dismissProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The ids sent are the ones held in fields, which still name this order even after
                // the pay-here path cleared them in PrefManager.
                params.put("store_id", prefManager.getLoggedInStoresId());
                params.put("branch_id", prefManager.getLoggedInStoreBranchId());
                params.put("customer_id", OTB_CUSTOMERS_ID);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Cancel_param", ":" + params);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strRequest, "json_obj_req");
    }

    /**
     * Error dialog used when creating a pay-here order fails. OK reloads the cart when the network
     * is available, leaving the customer on this screen.
     */
    public void displayErrorDialogAndRefreshScreen(final Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (AppConstants.isNetworkAvailable(activity)) {
                    getAllCartItemsForCustomerForRestaurantService();
                }
            }
        });
        android.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Error dialog used when the cart fetch fails. OK clears the stored order ids and restarts
     * MainActivity, finishing this task's activities.
     */
    public void displayErrorDialog(final Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                prefManager.setOtbCustomersOrdersRestaurantsId("-99");
                prefManager.setHashIdRestaurant("NA");
                startActivity(new Intent(activity, MainActivity.class));
                finishAffinity();
            }
        });
        android.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Error dialog used when no table is available. OK finishes this activity and returns to the
     * previous screen.
     */
    public void displayErrorDialogAndFinish(final Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        android.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }
}
