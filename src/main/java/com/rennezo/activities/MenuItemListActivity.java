/*
 * Drives a kiosk screen that shows a restaurant branch's menu and edits the customer's open cart
 * through POST requests sent with Volley. onCreate reads store, order and table state from
 * PrefManager and the intent, then getAllMenuForRestaurant loads the category strip; picking a
 * category (or having only one) calls getRestaurantAllMenuItemsByMenuCategory, which rebuilds the
 * sectioned item list. Tapping an item calls getRestaurantItemDetails, whose response opens
 * displayProductDetailDialog. In the dialog, flavour, size and add-on taps call
 * getRestaurantItemDetailsForNewPrice to re-price, and the add area runs validation and then
 * updateCartForCustomerForRestaurantService. These steps share activity fields (selected ids,
 * PRICE, QUANTITY, the add-on selection list, the order id and hash) instead of passing values, so
 * each request sends whatever those fields hold when it is built.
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
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rennezo.R;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomEditText;
import com.rennezo.custom_widgets.CustomTextView;
import com.rennezo.model.RestaurantBeans;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.PrefManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header and bottom-bar views registered in initViews all route through onClick, which tells them
 * apart by object identity. Inner adapters are non-static inner classes, so they read and write
 * this activity's fields directly; several of them name a local variable data that hides the
 * store/branch field of the same name.
 */
public class MenuItemListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Alias of this activity, used as the Context for dialogs, intents, Glide, PrefManager and the
     * shared request queue, and passed to the option adapters' constructors.
     */
    Activity activity = this;
    /**
     * Single progress dialog shared by every request that calls showProgressDialog; because the
     * show/dismiss helpers only act on state changes, overlapping requests share it, and whichever
     * response arrives first hides it.
     */
    ProgressDialog mProgressDialog;
    PrefManager prefManager;
    /**
     * OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID "-99" and HASH_ID "NA" mean no open order; onCreate and
     * onResume overwrite them from PrefManager, a successful cart update stores the server's
     * values, and a successful cancel resets both. BRANCH_MENU_CAT_NAME is the selected category,
     * left empty until the first category is chosen so onResume skips reloading. menu_item_id,
     * PRICE and the price id are filled by the detail responses and option taps and sent by the
     * cart update.
     */
    String OTB_CUSTOMERS_ID,OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = "-99", HASH_ID = "NA",BRANCH_MENU_CAT_NAME = "",menu_item_id,PRICE,OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
    /**
     * Start offset sent with the category request; -99 marks a fresh load, and the response only
     * discards the old restaurantList when it still holds -99. Every assignment in this activity
     * sets -99.
     */
    int REC_START_POSITION = -99;
    /**
     * Holds only the logged-in store and branch ids, copied from PrefManager in onCreate and sent
     * with almost every request.
     */
    RestaurantBeans data;
    /**
     * menuList is the category strip from getAllMenuForRestaurant; restaurantList holds the
     * sections (each with its menu_item_list) for the current category;
     * selectedCategoryOptionsList holds the add-on option beans currently chosen in the item
     * dialog, from which getSelectedAddOnOptions builds the string sent to the server.
     */
    List<RestaurantBeans> menuList,restaurantList,selectedCategoryOptionsList;
    RecyclerView recycler_view_menu,restaurant_menu_recycler_view,categories_recycler_view;
    /**
     * txt_quantity, txt_quantity_2 live inside the item dialog and are rebound each time a dialog
     * is built, so the re-price response updates whichever dialog is current.
     */
    CustomTextView txt_name,txt_address,txt_quantity,txt_quantity_2,txt_cancel_order,txt_minimum_order_value,txt_selected_table;
    ImageView img_back,img_back_2,img_search;
    /**
     * Set when an item row is tapped; every later re-price request from the flavour, size, add-on
     * adapters and from the cart update response sends this item's ids and flags.
     */
    RestaurantBeans selectedRestaurantItem;
    /**
     * flav_id and size_id "-99" mean not chosen, which validation rejects when the item has such a
     * list. item_special_inst and search_str become "NA" when their fields are empty, and
     * selected_addon_options is "NA" when nothing is chosen. SELECTED_OPTIONS_TOTAL_AMT is the
     * per-unit add-on total returned by the server and added to each unit in the button total. The
     * table fields come from intent extras in waiter mode and default to empty strings.
     */
    String flav_id = "-99",size_id = "-99",item_special_inst = "NA",search_str = "NA",selected_addon_options = "NA",SELECTED_OPTIONS_TOTAL_AMT = "0",TABLE_TYPE_NAME = "",TABLE_NUMBER = "", OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID = "", OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID = "";
    RelativeLayout rl_add_to_cart;
    /**
     * ll_categories and ll_alcoholic belong to the item dialog; ll_categories stays a field
     * because the re-price response shows or hides it.
     */
    LinearLayout ll_bottom, ll_selected_table, ll_categories, ll_alcoholic;
    /**
     * btn_add_to_order only shows the label and total; taps are handled on rl_add_to_cart, which
     * the quantity logic enables or dims.
     */
    CustomButton btn_review_my_order,btn_add_to_order;
    CheckBox checkbox_verify_age;
    /**
     * Only one item dialog exists at a time: displayProductDetailDialog dismisses the previous one
     * before replacing this reference.
     */
    Dialog dialogRestaurantItemDetail;
    /**
     * existing_order_not_complete starts empty and is set only by the category response, only in
     * waiter mode and only to "Yes"; once set it stays for the life of this screen and sends the
     * review button to the order-status check instead of ReviewOrder.
     */
    String KIOSK_EATIN_TAKEOUT,KIOSK_ORDER_TYPE,existing_order_not_complete = "";
    /**
     * Set by getRestaurantItemDetails from which option lists the response contains; the flavour
     * and size adapters use them to decide whether a tap copies the row's own price or waits for
     * the other choice.
     */
    boolean isFlavour = false,isSize = false;
    /**
     * STORE_CURRENCY_SYMBOL comes from the category response and prefixes item prices and the
     * add-button total; from is the "from" extra, and "My Order" switches the review button to
     * simply close this screen.
     */
    String STORE_CURRENCY_SYMBOL = "",from = "";
    /**
     * Shared by the flavour, size and combined adapters so that only the first found-in-cart row
     * across all three lists is pre-checked; reset to false each time a dialog is built.
     */
    boolean isAlreadyFoundSizeInCart = false;
    /**
     * Quantity shown in the item dialog and sent with the cart update; the minus button never
     * takes it below 1.
     */
    int QUANTITY = 1;
    CustomEditText edt_search;
    /**
     * Cart quantity and price of the open item from the detail responses; an empty
     * EXISTING_CART_ITEM_QTY means the item is not in the cart, and a value above 0 switches the
     * button label to the change-quantity text.
     */
    String EXISTING_CART_ITEM_QTY = "",EXISTING_CART_ITEM_PRICE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters: views must be bound before anything sets their
        // text or visibility, and PrefManager must exist before the kiosk type and order id are
        // read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_item_list);
        // Binds the header and bottom-bar views; the visibility and text calls that follow depend
        // on them already being found.
        initViews();
        mProgressDialog = AppConstants.getDialog(activity);
        prefManager = new PrefManager(activity);
        OTB_CUSTOMERS_ID = prefManager.getKioskDummyCustomerNumber();
        OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = prefManager.getOtbCustomersOrdersRestaurantsId();
        HASH_ID = prefManager.getHashIdRestaurant();
        // Created here so getSelectedAddOnOptions never iterates a null list, even before any item
        // dialog has been opened.
        selectedCategoryOptionsList = new ArrayList<>();
        data = new RestaurantBeans();
        data.STORE_ID = prefManager.getLoggedInStoresId();
        data.BRANCH_ID = prefManager.getLoggedInStoreBranchId();

        // Waiter kiosks show the "taking order for table" banner and hide the second back button;
        // each table extra is read only when present, so a missing one keeps its empty default.
        if(prefManager.getKioskType().equalsIgnoreCase("Waiter")){
            ll_selected_table.setVisibility(View.VISIBLE);
            img_back_2.setVisibility(View.GONE);
            if(getIntent() != null){
                if(getIntent().hasExtra("TABLE_TYPE_NAME")) {
                    TABLE_TYPE_NAME = getIntent().getStringExtra("TABLE_TYPE_NAME");
                }
                if(getIntent().hasExtra("TABLE_NUMBER")) {
                    TABLE_NUMBER = getIntent().getStringExtra("TABLE_NUMBER");
                }
                if(getIntent().hasExtra("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID")) {
                    OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID = getIntent().getStringExtra("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID");
                }
                if(getIntent().hasExtra("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID")) {
                    OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID = getIntent().getStringExtra("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID");
                }
                // Example: TABLE_TYPE_NAME "Patio" and TABLE_NUMBER "4" give the banner text
                // followed by two tabs and "Patio(4)".
                txt_selected_table.setText(getString(R.string.taking_order_for_table)+"\t\t"+TABLE_TYPE_NAME+"("+TABLE_NUMBER+")");
            }
        }
        // The review button label depends on the kiosk type: Public includes the eat-in/takeout
        // value, Waiter includes the table number, and any other type gets the plain text. Without
        // this extra the label keeps its layout text and KIOSK_EATIN_TAKEOUT stays null, which is
        // what ReviewOrder then receives.
        if(getIntent().hasExtra("KIOSK_EATIN_TAKEOUT")){
            KIOSK_EATIN_TAKEOUT = getIntent().getStringExtra("KIOSK_EATIN_TAKEOUT");

            if(prefManager.getKioskType().equalsIgnoreCase("Public")){
                btn_review_my_order.setText(getString(R.string.review_my)+" "+KIOSK_EATIN_TAKEOUT+" "+getString(R.string.order));
            }else if(prefManager.getKioskType().equalsIgnoreCase("Waiter")){
                btn_review_my_order.setText(getString(R.string.review_order)+"\n("+getString(R.string.for_table)+"\t"+TABLE_NUMBER+")");
            }else{
                btn_review_my_order.setText(getString(R.string.review_my)+" "+getString(R.string.order));
            }
        }
        // Read only to be forwarded to ReviewOrder; nothing else in this activity looks at it.
        if(getIntent().hasExtra("KIOSK_ORDER_TYPE")){
            KIOSK_ORDER_TYPE = getIntent().getStringExtra("KIOSK_ORDER_TYPE");
        }
        if(getIntent().hasExtra("from")){
            from = getIntent().getStringExtra("from");
            // Arriving from the My Order screen hides cancel and relabels the review button;
            // onClick then just finishes this screen on that button.
            if(from.equalsIgnoreCase("My Order")){
                txt_cancel_order.setVisibility(View.GONE);
                btn_review_my_order.setText(R.string.go_to_my_order);
            }
        }

        // Without a connection no menu request is sent here, and onResume will not load one either
        // because BRANCH_MENU_CAT_NAME is still empty.
        if(AppConstants.isNetworkAvailable(activity)){
            getAllMenuForRestaurant();
        }
        // The bottom bar with review and cancel appears only when an open order id exists: it must
        // pass AppConstants.nullCheckWithoutToast and differ from "-99".
        if(AppConstants.nullCheckWithoutToast(OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID) && !OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID.equalsIgnoreCase("-99")){
            ll_bottom.setVisibility(View.VISIBLE);
        }else{
            ll_bottom.setVisibility(View.GONE);
        }
        // The watcher only records the text; searching starts when img_search is tapped. Clearing
        // the field stores "NA" rather than an empty string.
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length()>0){
                    search_str = s.toString();
                }else{
                    search_str = "NA";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate; at that moment BRANCH_MENU_CAT_NAME is still
        // empty because the menu response has not been delivered yet, so no second category
        // request is sent.
        super.onResume();
        // Re-read on every resume so order and hash values written to PrefManager while this
        // screen was not in front take effect here, including the bottom-bar visibility.
        OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = prefManager.getOtbCustomersOrdersRestaurantsId();
        HASH_ID = prefManager.getHashIdRestaurant();
        if(AppConstants.nullCheckWithoutToast(OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID) && !OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID.equalsIgnoreCase("-99")){
            ll_bottom.setVisibility(View.VISIBLE);
        }else{
            ll_bottom.setVisibility(View.GONE);
        }
        // Returning to the screen reloads the current category so item cart badges and the waiter
        // order state reflect the latest cart.
        if(BRANCH_MENU_CAT_NAME != null && BRANCH_MENU_CAT_NAME.length()>0){
            getRestaurantAllMenuItemsByMenuCategory();
        }
    }

    /**
     * The system back key is ignored; the screen closes only through img_back, img_back_2, the
     * review button in My Order mode, or a successful cancel, each of which calls finish.
     */
    @Override
    public void onBackPressed() {
        // don't go back
    }

    /**
     * Binds only the activity-level views; the item dialog's views are bound separately in
     * displayProductDetailDialog each time it opens.
     */
    private void initViews() {
        img_back_2 = findViewById(R.id.img_back_2);
        img_search = findViewById(R.id.img_search);
        img_back = findViewById(R.id.img_back);
        txt_name = findViewById(R.id.txt_name);
        txt_address = findViewById(R.id.txt_address);
        txt_minimum_order_value = findViewById(R.id.txt_minimum_order_value);
        txt_cancel_order = findViewById(R.id.txt_cancel_order);
        txt_selected_table = findViewById(R.id.txt_selected_table);
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_selected_table = findViewById(R.id.ll_selected_table);
        btn_review_my_order = findViewById(R.id.btn_review_my_order);
        edt_search = findViewById(R.id.edt_search);
        recycler_view_menu = findViewById(R.id.recycler_view_menu);
        // The category strip scrolls horizontally; the item list's layout manager is instead set
        // after each category response.
        recycler_view_menu.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        restaurant_menu_recycler_view = findViewById(R.id.restaurant_menu_recycler_view);

        img_back_2.setOnClickListener(this);
        btn_review_my_order.setOnClickListener(this);
        txt_cancel_order.setOnClickListener(this);
        img_search.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both back images simply close the screen; nothing is cancelled or saved.
        if(v == img_back_2){
            finish();
        }else if(v == img_back){
            finish();
        }else if(v == txt_cancel_order){
            // The cancel path asks for confirmation first; only the yes button sends the cancel
            // request, and the dialog is dismissed right after the request is queued, before its
            // response arrives.
            final Dialog dialog = new Dialog(activity); //Dialog class in Android
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the dialog_yes_no layout provide its own shape;
            // the window is then stretched to full width with wrapped height.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_yes_no);
            dialog.show();
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            CustomTextView txt_msg = dialog.findViewById(R.id.txt_msg);
            txt_msg.setText(getString(R.string.do_you_want_to_cancel));
            final CustomTextView txt_yes = dialog.findViewById(R.id.txt_yes);
            CustomTextView txt_no = dialog.findViewById(R.id.txt_no);

            txt_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrderByStoreByCustomerForRestaurantServiceFromKioskBefPlacingOrder();
                    dialog.dismiss();
                }
            });
            txt_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }else if(v == btn_review_my_order){
            // Three outcomes: in My Order mode the screen just closes; a waiter with an unfinished
            // existing order goes through getOrderStatusForRestaurantService, which may open
            // GoToMyOrder; otherwise ReviewOrder opens with the order type, table and current
            // add-on string.
            if(from.equalsIgnoreCase("My Order")){
                finish();
            }else {
                if(prefManager.getKioskType().equalsIgnoreCase("Waiter") && AppConstants.nullCheckWithoutToast(existing_order_not_complete) && existing_order_not_complete.equalsIgnoreCase("Yes")){
                    getOrderStatusForRestaurantService();
                }else {
                    Intent intent = new Intent(activity, ReviewOrder.class);
                    intent.putExtra("KIOSK_EATIN_TAKEOUT", KIOSK_EATIN_TAKEOUT);
                    intent.putExtra("KIOSK_ORDER_TYPE", KIOSK_ORDER_TYPE);
                    intent.putExtra("TABLE_TYPE_NAME", TABLE_TYPE_NAME);
                    intent.putExtra("TABLE_NUMBER", TABLE_NUMBER);
                    intent.putExtra("selected_addon_options", selected_addon_options);
                    startActivity(intent);
                }
            }
        }else if(v == img_search){
            // A search needs at least three characters: "piz" opens RestaurantResultActivity with
            // the store, branch, order id, current category and text, while "pi" only shows a
            // toast.
            if(AppConstants.nullCheckWithoutToast(search_str)){
                if(search_str.length()>=3) {
                    Intent intent = new Intent(activity, RestaurantResultActivity.class);
                    intent.putExtra("OTB_STORES_ID", data.STORE_ID);
                    intent.putExtra("OTB_STO_BRANCHES_ID", data.BRANCH_ID);
                    intent.putExtra("rest_order_id", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                    intent.putExtra("BRANCH_MENU_CAT_NAME", BRANCH_MENU_CAT_NAME);
                    intent.putExtra("search_str", search_str);
                    startActivity(intent);
                }else{
                    Toast.makeText(activity, "Please enter atleast 3 character for search value", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(activity, "Please enter search value", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the category strip with store_id, store_branch_id and the common AppConstants values.
     * A response with a non-empty data array becomes menuList of ID/NAME/IMAGE beans; an empty
     * array shows the no-data dialog; a response without data does nothing. The progress dialog is
     * dismissed first in both listeners, so a JSON error only prints a stack trace.
     */
    private void getAllMenuForRestaurant() {
        showProgressDialog();
        String REQUEST_TAG = "getAllMenuForRestaurant";
        AppConstants.printLog("URL--"+REQUEST_TAG+"--", "https://ws.kioskmenu.example/Common_webservices/getAllMenuForRestaurant/");
        StringRequest showMyDetailRequest = new StringRequest(Request.Method.POST, "https://ws.kioskmenu.example/Common_webservices/getAllMenuForRestaurant/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--"+REQUEST_TAG+"--", "" + response);
                        try {
                            JSONObject json_data = new JSONObject(response);
                            if(json_data.has("data")){
                                JSONArray jsonArray = json_data.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    menuList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        RestaurantBeans rest = new RestaurantBeans();
                                        JSONObject itemObject = jsonArray.getJSONObject(i);
                                        if (itemObject.has("ID")) {
                                            rest.ID = itemObject.getString("ID");
                                        }
                                        if (itemObject.has("NAME")) {
                                            rest.NAME = itemObject.getString("NAME");
                                        }
                                        if (itemObject.has("IMAGE")) {
                                            rest.IMAGE = itemObject.getString("IMAGE");
                                        }
                                        menuList.add(rest);
                                    }
                                    // With one category the strip is pointless, so it is hidden
                                    // and that category loads directly; e.g. menuList ["Starters"]
                                    // sets BRANCH_MENU_CAT_NAME "Starters". With several, building
                                    // MenuRecyclerAdapter at index 0 triggers the load from its
                                    // constructor.
                                    if (menuList != null && menuList.size()>0) {
                                        if(menuList.size()==1){
                                            recycler_view_menu.setVisibility(View.GONE);
                                            BRANCH_MENU_CAT_NAME = menuList.get(0).NAME;
                                            REC_START_POSITION = -99;
                                            getRestaurantAllMenuItemsByMenuCategory();
                                        }else{
                                            MenuRecyclerAdapter adapter = new MenuRecyclerAdapter(menuList, 0);
                                            recycler_view_menu.setAdapter(adapter);
                                            recycler_view_menu.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    AppConstants.displayErrorDialog(activity, getString(R.string.no_data_available));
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
                params.put("store_id", data.STORE_ID);
                params.put("store_branch_id", data.BRANCH_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params",""+params);
                return params;
            }
        };

        // Adding request to request queue
        showMyDetailRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request uses a 20000 ms timeout with Volley's default retry count and backoff, and
        // is tagged "json_obj_req" in the shared queue like every other request here.
        AppSingleton.getInstance(activity).addToRequestQueue(showMyDetailRequest, "json_obj_req");
    }

    /**
     * Dismisses only a dialog that is showing and only while the activity is not finishing, so
     * late responses after finish() do not touch a dead window.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }
    /**
     * Shows only when not already visible, so a second request started while one is pending does
     * not stack another dialog.
     */
    private void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Category strip adapter: row_index is the highlighted position, and selecting a row both sets
     * BRANCH_MENU_CAT_NAME and reloads the items.
     */
    public class MenuRecyclerAdapter extends RecyclerView.Adapter<MenuRecyclerAdapter.MyViewHolder> {
        List<RestaurantBeans> adapterList;
        /**
         * The -1 default is overwritten by the constructor, so a freshly built adapter always has
         * a highlighted row.
         */
        int row_index = -1;

        public MenuRecyclerAdapter(List<RestaurantBeans> adapterList, int row_index) {
            this.adapterList = adapterList;
            this.row_index = row_index;
            // Constructing this adapter immediately selects the category at row_index and starts
            // loading its items. Creating one is therefore enough to switch categories, and the
            // category header click relies on this. adapterList must be non-empty and row_index inside it.
            BRANCH_MENU_CAT_NAME = adapterList.get(row_index).NAME;
            // -99 marks a fresh list, so the category response replaces restaurantList instead of
            // appending to it.
            REC_START_POSITION = -99;
            getRestaurantAllMenuItemsByMenuCategory();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CustomTextView txt_item_name;
            public MyViewHolder(View view) {
                super(view);
                txt_item_name = view.findViewById(R.id.txt_item_name);
            }
        }
        @Override
        public MenuRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);
            return new MyViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // This local data is the category bean for the row and hides the activity's
            // store/branch field of the same name.
            final RestaurantBeans data = adapterList.get(position);

            if (data.NAME != null && data.NAME.length() > 0) {
                holder.txt_item_name.setText(data.NAME);
            }
            holder.txt_item_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap selects the category, reloads its items and repaints the strip so only
                    // the tapped row is highlighted; getAdapterPosition gives the row's current
                    // position rather than the one captured at bind time.
                    BRANCH_MENU_CAT_NAME = data.NAME;
                    REC_START_POSITION = -99;
                    row_index = holder.getAdapterPosition();
                    getRestaurantAllMenuItemsByMenuCategory();
                    notifyDataSetChanged();
                }
            });
            // The selected row gets the green background with white text; every other row is reset
            // to grey with black text, which also clears the highlight from recycled holders.
            if (row_index == holder.getAdapterPosition()) {
                holder.txt_item_name.setBackground(getResources().getDrawable(R.drawable.btn_green_bg));
                holder.txt_item_name.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.txt_item_name.setBackground(getResources().getDrawable(R.drawable.btn_grey_bg));
                holder.txt_item_name.setTextColor(getResources().getColor(R.color.black));
            }
        }
        @Override
        public int getItemCount() {
            return adapterList.size();
        }
    }

    /**
     * Loads the items of BRANCH_MENU_CAT_NAME, 20 records from REC_START_POSITION, with the order
     * id and hash so the server can mark items already in the cart. The response updates the store
     * header, may switch waiter mode to the unfinished-order flow, and rebuilds the section list;
     * an empty category list hides the list and shows the no-data dialog.
     */
    private void getRestaurantAllMenuItemsByMenuCategory() {
        showProgressDialog();
        String REQUEST_TAG = "getRestaurantAllMenuItemsByMenuCategory";
        AppConstants.printLog("URL--"+REQUEST_TAG+"--", "https://ws.kioskmenu.example/Customer_webservices/getRestaurantAllMenuItemsByMenuCategory/");
        StringRequest showMyDetailRequest = new StringRequest(Request.Method.POST, "https://ws.kioskmenu.example/Customer_webservices/getRestaurantAllMenuItemsByMenuCategory/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--"+REQUEST_TAG+"--", "" + response);
                        try {
                            JSONObject json_data = new JSONObject(response);
                            if (json_data.has("storeDetails")) {
                                JSONObject storeDetails = json_data.getJSONObject("storeDetails");
                                if (storeDetails.has("ADDRESS")) {
                                    // Header fields are replaced only when a value passes the null
                                    // check, so a missing address or name keeps whatever was shown
                                    // before.
                                    String ADDRESS = storeDetails.getString("ADDRESS");
                                    if (AppConstants.nullCheckWithoutToast(ADDRESS)) {
                                        txt_address.setText(ADDRESS);
                                    }
                                }
                                if (storeDetails.has("STORE_NAME")) {
                                    String STORE_NAME = storeDetails.getString("STORE_NAME");
                                    if (AppConstants.nullCheckWithoutToast(STORE_NAME)) {
                                        txt_name.setText(STORE_NAME);
                                    }
                                }
                                if (storeDetails.has("MIN_ORDER_VALUE")) {
                                    String MIN_ORDER_VALUE = storeDetails.getString("MIN_ORDER_VALUE");
                                    // The symbol is reset before being read so a response without
                                    // STORE_CURRENCY_SYMBOL does not reuse the previous store's
                                    // symbol; it is only refreshed when MIN_ORDER_VALUE is
                                    // present. Example: "$" and "10" show "$ 10".
                                    STORE_CURRENCY_SYMBOL = "";
                                    if(storeDetails.has("STORE_CURRENCY_SYMBOL")){
                                        STORE_CURRENCY_SYMBOL = storeDetails.getString("STORE_CURRENCY_SYMBOL");
                                    }
                                    if (AppConstants.nullCheckWithoutToast(MIN_ORDER_VALUE)) {
                                        txt_minimum_order_value.setText(STORE_CURRENCY_SYMBOL+" "+MIN_ORDER_VALUE);
                                    }
                                }
                            }
                            if (json_data.has("existing_order_not_complete")) {
                                // Only waiter kiosks react, and only to "Yes": the cancel link is
                                // hidden and the review button is relabelled, and from then on
                                // onClick routes it to the order-status check.
                                if(prefManager.getKioskType().equalsIgnoreCase("Waiter")){
                                    String tempExistingOrderNotComplete = json_data.getString("existing_order_not_complete");
                                    if(tempExistingOrderNotComplete.equalsIgnoreCase("Yes")){
                                        existing_order_not_complete = json_data.getString("existing_order_not_complete");
                                        txt_cancel_order.setVisibility(View.GONE);
                                        btn_review_my_order.setText(R.string.go_to_my_order);
                                    }
                                }
                            }
                            if (json_data.has("resp_menu_category_list")) {
                                JSONArray jsonArray = json_data.getJSONArray("resp_menu_category_list");
                                if (jsonArray.length() > 0) {
                                    // On a fresh load the old list is emptied and replaced; with
                                    // any other start position the new sections would be appended
                                    // to the existing list.
                                    if(REC_START_POSITION == -99){
                                        if(restaurantList != null && restaurantList.size()>0) {
                                            restaurantList.clear();
                                        }
                                        restaurantList = new ArrayList<>();
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        RestaurantBeans rest = new RestaurantBeans();
                                        JSONObject itemObject = jsonArray.getJSONObject(i);
                                        if (itemObject.has("menu_cat_name")) {
                                            rest.menu_cat_name = itemObject.getString("menu_cat_name");
                                        }
                                        if (itemObject.has("menu_cat_id")) {
                                            rest.menu_cat_id = itemObject.getString("menu_cat_id");
                                        }
                                        if (itemObject.has("menu_item_list")) {
                                            JSONArray menu_item_list = itemObject.getJSONArray("menu_item_list");
                                            rest.menu_item_list = new ArrayList<>();
                                            for (int j = 0; j < menu_item_list.length(); j++) {
                                                JSONObject objMenu = menu_item_list.getJSONObject(j);
                                                RestaurantBeans restMItem = new RestaurantBeans();
                                                if (objMenu.has("ID")) {
                                                    restMItem.ID = objMenu.getString("ID");
                                                }
                                                if (objMenu.has("NAME")) {
                                                    restMItem.NAME = objMenu.getString("NAME");
                                                }
                                                if (objMenu.has("IMAGE_FILE_NAME")) {
                                                    restMItem.IMAGE_FILE_NAME = objMenu.getString("IMAGE_FILE_NAME");
                                                }
                                                if (objMenu.has("DESCRIPTION")) {
                                                    restMItem.DESCRIPTION = objMenu.getString("DESCRIPTION");
                                                }
                                                if (objMenu.has("IS_PURE_VEG")) {
                                                    restMItem.IS_PURE_VEG = objMenu.getString("IS_PURE_VEG");
                                                }
                                                if (objMenu.has("IS_FEATURED")) {
                                                    restMItem.IS_FEATURED = objMenu.getString("IS_FEATURED");
                                                }
                                                if (objMenu.has("HAS_DIFF_SIZES")) {
                                                    restMItem.HAS_DIFF_SIZES = objMenu.getString("HAS_DIFF_SIZES");
                                                }
                                                if (objMenu.has("HAS_DIFF_FLAVOURS")) {
                                                    restMItem.HAS_DIFF_FLAVOURS = objMenu.getString("HAS_DIFF_FLAVOURS");
                                                }
                                                if (objMenu.has("HAS_ADDONS")) {
                                                    restMItem.HAS_ADDONS = objMenu.getString("HAS_ADDONS");
                                                }
                                                if (objMenu.has("PRICE")) {
                                                    restMItem.PRICE = objMenu.getString("PRICE");
                                                }
                                                if (objMenu.has("STATUS")) {
                                                    restMItem.STATUS = objMenu.getString("STATUS");
                                                }
                                                if (objMenu.has("EXIST_IN_CART")) {
                                                    restMItem.EXIST_IN_CART = objMenu.getString("EXIST_IN_CART");
                                                }
                                                if (objMenu.has("EXIST_IN_CART_QTY")) {
                                                    restMItem.EXIST_IN_CART_QTY = objMenu.getString("EXIST_IN_CART_QTY");
                                                }
                                                if (objMenu.has("AVAILABLE_NUM_OF_FLAVOURS")) {
                                                    restMItem.AVAILABLE_NUM_OF_FLAVOURS = objMenu.getString("AVAILABLE_NUM_OF_FLAVOURS");
                                                }
                                                if (objMenu.has("AVAILABLE_NUM_OF_SIZES")) {
                                                    restMItem.AVAILABLE_NUM_OF_SIZES = objMenu.getString("AVAILABLE_NUM_OF_SIZES");
                                                }
                                                if (objMenu.has("AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS")) {
                                                    restMItem.AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS = objMenu.getString("AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS");
                                                }
                                                if (objMenu.has("ITEM_FALV_ID")) {
                                                    restMItem.ITEM_FALV_ID = objMenu.getString("ITEM_FALV_ID");
                                                }
                                                if (objMenu.has("ITEM_SIZE_ID")) {
                                                    restMItem.ITEM_SIZE_ID = objMenu.getString("ITEM_SIZE_ID");
                                                }
                                                if (objMenu.has("ALCOHOLIC_ITEM")) {
                                                    restMItem.ALCOHOLIC_ITEM = objMenu.getString("ALCOHOLIC_ITEM");
                                                }
                                                if (objMenu.has("USER_SELECTED_CAT_OPT_DETAIL_FROM_APP")) {
                                                    restMItem.USER_SELECTED_CAT_OPT_DETAIL_FROM_APP = objMenu.getString("USER_SELECTED_CAT_OPT_DETAIL_FROM_APP");
                                                }
                                                // Each item copies its section's category name and
                                                // id because getRestaurantItemDetails sends
                                                // obj.menu_cat_id for the tapped item.
                                                restMItem.menu_cat_name = rest.menu_cat_name;
                                                restMItem.menu_cat_id = rest.menu_cat_id;
                                                rest.menu_item_list.add(restMItem);
                                            }
                                        }
                                        restaurantList.add(rest);
                                    }
                                    AppConstants.printLog("data.restaurantList", "" + restaurantList.size());
                                    if (restaurantList != null && restaurantList.size() > 0) {
                                        // A new adapter is built on every response; its holders
                                        // read BRANCH_MENU_CAT_NAME when created, which decides
                                        // the per-section layout.
                                        RestaurantRecyclerAdapter adapter = new RestaurantRecyclerAdapter(restaurantList);
                                        restaurant_menu_recycler_view.setAdapter(adapter);
                                        restaurant_menu_recycler_view.setVisibility(View.VISIBLE);
                                        restaurant_menu_recycler_view.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                                    }
                                } else {
                                    restaurant_menu_recycler_view.setVisibility(View.GONE);
                                    AppConstants.displayErrorDialog(activity, getString(R.string.no_data_available));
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
                params.put("hash_id", HASH_ID);
                params.put("FETCHED_NUM_OF_RECS", "20");
                // Read when the request body is built, so it sends the value current at that
                // moment.
                params.put("REC_START_POSITION", ""+REC_START_POSITION);
                params.put("OTB_STORES_ID", data.STORE_ID);
                params.put("OTB_STO_BRANCHES_ID", data.BRANCH_ID);
                params.put("rest_order_id", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("BRANCH_MENU_CAT_NAME", BRANCH_MENU_CAT_NAME);
                params.put("customer_id", OTB_CUSTOMERS_ID);
                // The typed search text is not sent here; "NA" is always used, and searching goes
                // through RestaurantResultActivity instead.
                params.put("search_str", "NA");
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params",""+params);
                return params;
            }
        };

        // Adding request to request queue
        showMyDetailRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(showMyDetailRequest, "json_obj_req");
    }

    /**
     * Section adapter: one row per category section, each containing its own nested item list; the
     * "All" category shows sections as horizontal strips, any other category as a single-column
     * grid.
     */
    public class RestaurantRecyclerAdapter extends RecyclerView.Adapter<RestaurantRecyclerAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView img_menu_category;
            public CustomTextView txt_menu_category_name,txt_view_all;
            public RecyclerView item_menu_recycler_view;
            public LinearLayout ll_menu_category,ll_main;
            public MyViewHolder(View view) {
                super(view);
                img_menu_category = view.findViewById(R.id.img_menu_category);
                ll_main = view.findViewById(R.id.ll_main);
                ll_menu_category = view.findViewById(R.id.ll_menu_category);
                txt_menu_category_name = view.findViewById(R.id.txt_menu_category_name);
                txt_view_all = view.findViewById(R.id.txt_view_all);
                item_menu_recycler_view = view.findViewById(R.id.item_menu_recycler_view);
                // The layout manager is chosen once per holder from the category selected when the
                // holder is created.
                if(AppConstants.nullCheckWithoutToast(BRANCH_MENU_CAT_NAME) && BRANCH_MENU_CAT_NAME.equalsIgnoreCase("All")){
                    item_menu_recycler_view.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
                }else {
                    item_menu_recycler_view.setLayoutManager(new GridLayoutManager(activity, 1));
                }
            }
        }

        List<RestaurantBeans> adapterOneWayList;

        public RestaurantRecyclerAdapter(List<RestaurantBeans> adapterOneWayList) {
            this.adapterOneWayList = adapterOneWayList;
        }

        @Override
        public RestaurantRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_category, parent, false);
            return new RestaurantRecyclerAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RestaurantRecyclerAdapter.MyViewHolder holder, final int position) {
            final RestaurantBeans data = adapterOneWayList.get(position);
            if (data.menu_cat_name != null && data.menu_cat_name.length() > 0) {
                holder.txt_menu_category_name.setText(data.menu_cat_name);
            }
            // A section without items clears the nested adapter, so a recycled holder never shows
            // the previous section's items, and shows img_menu_category instead.
            if (data.menu_item_list != null && data.menu_item_list.size() > 0) {
                RestaurantMenuCategoryItemRecyclerAdapter adapter = new RestaurantMenuCategoryItemRecyclerAdapter(data.menu_item_list);
                holder.item_menu_recycler_view.setAdapter(adapter);
                holder.img_menu_category.setVisibility(View.GONE);
            }else{
                holder.item_menu_recycler_view.setAdapter(null);
                holder.img_menu_category.setVisibility(View.VISIBLE);
            }
            // The "view all" label appears only on the first section and only while the "All"
            // category is selected.
            if(AppConstants.nullCheckWithoutToast(BRANCH_MENU_CAT_NAME) && BRANCH_MENU_CAT_NAME.equalsIgnoreCase("All") && holder.getAdapterPosition() == 0){
                holder.txt_view_all.setVisibility(View.VISIBLE);
            }else{
                holder.txt_view_all.setVisibility(View.GONE);
            }
            // Tapping a section header looks its name up in menuList ignoring case and builds a
            // new strip adapter at that index, whose constructor highlights it and reloads the
            // items. If no category matches, only BRANCH_MENU_CAT_NAME changes and nothing is
            // reloaded.
            holder.ll_menu_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BRANCH_MENU_CAT_NAME = data.menu_cat_name;
                    if(menuList != null && menuList.size()>0){
                        for(int i=0;i<menuList.size();i++){
                            if(BRANCH_MENU_CAT_NAME.equalsIgnoreCase(menuList.get(i).NAME)){
                                MenuRecyclerAdapter adapter = new MenuRecyclerAdapter(menuList, i);
                                recycler_view_menu.setAdapter(adapter);
                                return;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapterOneWayList.size();
        }

        /**
         * Item adapter for one section: shows name with option counts, price, cart quantity and
         * image, dims unavailable items, and opens the detail dialog on tap.
         */
        public class RestaurantMenuCategoryItemRecyclerAdapter extends RecyclerView.Adapter<RestaurantMenuCategoryItemRecyclerAdapter.MyViewHolder> {

            List<RestaurantBeans> menuCategoryItemList;

            public RestaurantMenuCategoryItemRecyclerAdapter(List<RestaurantBeans> menuCategoryItemList) {
                this.menuCategoryItemList = menuCategoryItemList;
            }

            public class MyViewHolder extends RecyclerView.ViewHolder {
                public CustomTextView txt_item_name,txt_item_description,txt_item_price,txt_alcoholic_msg;
                public LinearLayout ll_main;
                public CircleImageView img_no_quantity_available;
                public CustomTextView txt_exists_quantity;
                public ImageView img_item_menu;

                public MyViewHolder(View view) {
                    super(view);
                    txt_item_name = view.findViewById(R.id.txt_item_name);
                    txt_item_description = view.findViewById(R.id.txt_item_description);
                    txt_item_price = view.findViewById(R.id.txt_item_price);
                    txt_alcoholic_msg = view.findViewById(R.id.txt_alcoholic_msg);
                    ll_main = view.findViewById(R.id.ll_main);
                    img_no_quantity_available = view.findViewById(R.id.img_no_quantity_available);
                    txt_exists_quantity = view.findViewById(R.id.txt_exists_quantity);
                    img_item_menu = view.findViewById(R.id.img_item_menu);
                }
            }

            @Override
            public RestaurantMenuCategoryItemRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
                View itemView;
                // The "All" view uses the compact item layout; a single selected category uses the
                // larger one.
                if(AppConstants.nullCheckWithoutToast(BRANCH_MENU_CAT_NAME) && BRANCH_MENU_CAT_NAME.equalsIgnoreCase("All")){
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restaurant_menu_items, parent, false);
                }else {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restaurant_menu_items_for_selected_category, parent, false);
                }
                return new RestaurantMenuCategoryItemRecyclerAdapter.MyViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(final RestaurantMenuCategoryItemRecyclerAdapter.MyViewHolder holder, int position) {
                final RestaurantBeans data = menuCategoryItemList.get(position);

                // Rows alternate backgrounds by position: even positions (0, 2, …) get
                // red_square_bg, odd positions light_red_square_bg.
                if(holder.getAdapterPosition()%2==0){
                    holder.ll_main.setBackground(getResources().getDrawable(R.drawable.red_square_bg));
                }else{
                    holder.ll_main.setBackground(getResources().getDrawable(R.drawable.light_red_square_bg));
                }

                String txtName = "";
                if (data.NAME != null && data.NAME.length() > 0) {
                    txtName = data.NAME;
                }
                // Only one count suffix is added, checked in order sizes, flavours, combined; e.g.
                // NAME "Pizza" with AVAILABLE_NUM_OF_SIZES "3" shows "Pizza(3 Sizes)" even if
                // flavours are also non-zero.
                if(AppConstants.nullCheckWithoutToast(data.AVAILABLE_NUM_OF_SIZES) && !data.AVAILABLE_NUM_OF_SIZES.equalsIgnoreCase("0")){
                    txtName = txtName + "("+data.AVAILABLE_NUM_OF_SIZES + " Sizes)";
                }else if(AppConstants.nullCheckWithoutToast(data.AVAILABLE_NUM_OF_FLAVOURS) && !data.AVAILABLE_NUM_OF_FLAVOURS.equalsIgnoreCase("0")){
                    txtName = txtName + "("+data.AVAILABLE_NUM_OF_FLAVOURS + " Flavours)";
                }else if(AppConstants.nullCheckWithoutToast(data.AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS) && !data.AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS.equalsIgnoreCase("0")){
                    txtName = txtName + "("+data.AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS + " Size/Flavours)";
                }
                // Alcoholic items get the localized alcoholic tag appended after any count suffix
                // and show the warning text.
                if(AppConstants.nullCheckWithoutToast(data.ALCOHOLIC_ITEM) && data.ALCOHOLIC_ITEM.equalsIgnoreCase("Yes")){
                    txtName = txtName + "("+getString(R.string.alcoholic_item)+")";
                    holder.txt_alcoholic_msg.setVisibility(View.VISIBLE);
                }else{
                    holder.txt_alcoholic_msg.setVisibility(View.GONE);
                }
                holder.txt_item_name.setText(txtName);
                if (data.DESCRIPTION != null && data.DESCRIPTION.length() > 0) {
                    holder.txt_item_description.setText(data.DESCRIPTION);
                }
                if (data.PRICE != null && data.PRICE.length() > 0) {
                    holder.txt_item_price.setText(STORE_CURRENCY_SYMBOL+" "+data.PRICE);
                }
                // The cart badge appears only when EXIST_IN_CART is "yes" and EXIST_IN_CART_QTY
                // parses above 0: "2" shows "2", "0" hides it. The quantity goes through
                // Double.parseDouble, so it must be numeric.
                if (data.EXIST_IN_CART != null && data.EXIST_IN_CART.length() > 0 && data.EXIST_IN_CART.equalsIgnoreCase("yes")) {
                    if(data.EXIST_IN_CART_QTY != null && data.EXIST_IN_CART_QTY.length()>0 && Double.parseDouble(data.EXIST_IN_CART_QTY) > 0){
                        holder.txt_exists_quantity.setVisibility(View.VISIBLE);
                        holder.txt_exists_quantity.setText(data.EXIST_IN_CART_QTY);
                    } else {
                        holder.txt_exists_quantity.setVisibility(View.GONE);
                    }
                } else {
                    holder.txt_exists_quantity.setVisibility(View.GONE);
                }
                // "NA" means no image and hides the view; otherwise Glide loads IMAGE_FILE_NAME
                // with no_image_available as both placeholder and error image.
                if (AppConstants.nullCheckWithoutToast(data.IMAGE_FILE_NAME) && !data.IMAGE_FILE_NAME.equalsIgnoreCase("NA")) {
                    holder.img_item_menu.setVisibility(View.VISIBLE);
                    Glide.with(activity)
                            .load(data.IMAGE_FILE_NAME)
                            .apply(new RequestOptions().error(R.mipmap.no_image_available).placeholder(R.mipmap.no_image_available))
                            .into(holder.img_item_menu);
                } else {
                    holder.img_item_menu.setVisibility(View.GONE);
                }

                holder.ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped bean is kept in selectedRestaurantItem before the details
                        // request, because every later re-price and the cart update response reuse
                        // it.
                        selectedRestaurantItem = data;
                        getRestaurantItemDetails(data);
                    }
                });

                // Any status other than "Active" disables and half-fades the row, so its click
                // listener no longer fires, and shows the unavailable badge.
                if (data.STATUS != null && data.STATUS.length() > 0) {
                    if (!data.STATUS.equalsIgnoreCase("Active")) {
                        holder.img_no_quantity_available.setVisibility(View.VISIBLE);
                        holder.ll_main.setEnabled(false);
                        holder.ll_main.setAlpha(0.5f);
                    } else {
                        holder.img_no_quantity_available.setVisibility(View.GONE);
                        holder.ll_main.setEnabled(true);
                        holder.ll_main.setAlpha(1f);
                    }
                }
            }

            @Override
            public int getItemCount() {
                return menuCategoryItemList.size();
            }
        }
    }

    private void displayProductDetailDialog(final RestaurantBeans obj) {
        // A previous item dialog still on screen is dismissed before the reference is replaced, so
        // only one detail dialog is open.
        if(dialogRestaurantItemDetail!=null && dialogRestaurantItemDetail.isShowing() && !isFinishing()){
            dialogRestaurantItemDetail.dismiss();
        }
        dialogRestaurantItemDetail = new Dialog(activity);
        dialogRestaurantItemDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRestaurantItemDetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialogRestaurantItemDetail.setContentView(R.layout.dialog_restaurant_item_detail);
        dialogRestaurantItemDetail.show();
        // The dialog takes 95% of the screen in each direction; e.g. a 1080×1920 display gives a
        // 1026×1824 window.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95); // Width
        int dialogHeight =  (int) (getResources().getDisplayMetrics().heightPixels * 0.95); // Height
        dialogRestaurantItemDetail.getWindow().setLayout(dialogWidth, dialogHeight);
        final ImageView img_close = dialogRestaurantItemDetail.findViewById(R.id.img_close);
        final CustomTextView txt_menu_name = dialogRestaurantItemDetail.findViewById(R.id.txt_menu_name);
        final CustomTextView txt_menu_item_name = dialogRestaurantItemDetail.findViewById(R.id.txt_menu_item_name);
        // Stored in a field because the re-price response writes the new price into it after this
        // method has returned.
        txt_price = dialogRestaurantItemDetail.findViewById(R.id.txt_price);
        final CustomTextView txt_menu_item_description = dialogRestaurantItemDetail.findViewById(R.id.txt_menu_item_description);
        final LinearLayout ll_flavours = dialogRestaurantItemDetail.findViewById(R.id.ll_flavours);
        final RecyclerView flavours_recycler_view = dialogRestaurantItemDetail.findViewById(R.id.flavours_recycler_view);
        final LinearLayout ll_sizes = dialogRestaurantItemDetail.findViewById(R.id.ll_sizes);
        final RecyclerView sizes_recycler_view = dialogRestaurantItemDetail.findViewById(R.id.sizes_recycler_view);
        final LinearLayout ll_flavours_sizes = dialogRestaurantItemDetail.findViewById(R.id.ll_flavours_sizes);
        final RecyclerView flavours_sizes_recycler_view = dialogRestaurantItemDetail.findViewById(R.id.flavours_sizes_recycler_view);
        ll_categories = dialogRestaurantItemDetail.findViewById(R.id.ll_categories);
        categories_recycler_view = dialogRestaurantItemDetail.findViewById(R.id.categories_recycler_view);
        final CustomEditText edt_special_instructions = dialogRestaurantItemDetail.findViewById(R.id.edt_special_instructions);
        ImageView img_minus = dialogRestaurantItemDetail.findViewById(R.id.img_minus);
        txt_quantity = dialogRestaurantItemDetail.findViewById(R.id.txt_quantity);
        txt_quantity_2 = dialogRestaurantItemDetail.findViewById(R.id.txt_quantity_2);
        ImageView img_plus = dialogRestaurantItemDetail.findViewById(R.id.img_plus);
        btn_add_to_order = dialogRestaurantItemDetail.findViewById(R.id.btn_add_to_order);
        rl_add_to_cart = dialogRestaurantItemDetail.findViewById(R.id.rl_add_to_cart);
        CustomTextView txt_disclaimer = dialogRestaurantItemDetail.findViewById(R.id.txt_disclaimer);
        checkbox_verify_age = dialogRestaurantItemDetail.findViewById(R.id.checkbox_verify_age);
        ll_alcoholic = dialogRestaurantItemDetail.findViewById(R.id.ll_alcoholic);

        if(obj.DISCLAIMER != null && obj.DISCLAIMER.length()>0){
            txt_disclaimer.setText(obj.DISCLAIMER);
        }
        // Lets a long disclaimer scroll inside its own text view.
        txt_disclaimer.setMovementMethod(new ScrollingMovementMethod());
        if(obj.SPECIAL_INSTRUCTION != null && obj.SPECIAL_INSTRUCTION.length()>0){
            edt_special_instructions.setText(obj.SPECIAL_INSTRUCTION);
        }
        // The age-confirmation row appears only for alcoholic items; validation then requires
        // checkbox_verify_age to be ticked.
        if(AppConstants.nullCheckWithoutToast(obj.ALCOHOLIC_ITEM) && obj.ALCOHOLIC_ITEM.equalsIgnoreCase("Yes")){
            ll_alcoholic.setVisibility(View.VISIBLE);
        }

        // Closing reloads the current category so the list's cart badges pick up any change made
        // in the dialog.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRestaurantItemDetail.dismiss();
                if(BRANCH_MENU_CAT_NAME != null && BRANCH_MENU_CAT_NAME.length()>0){
                    getRestaurantAllMenuItemsByMenuCategory();
                }
            }
        });

        // When shopping is done or the screen came from My Order, the minus button is hidden, so
        // the quantity can only go up.
        if(AppConstants.nullCheckWithoutToast(obj.DONE_SHOPPING) && obj.DONE_SHOPPING.equalsIgnoreCase("Yes")){
            img_minus.setVisibility(View.GONE);
        }else if(AppConstants.nullCheckWithoutToast(from) && from.equalsIgnoreCase("My Order")){
            img_minus.setVisibility(View.GONE);
        }

        // For an item of an incomplete order, plus and the add button are hidden.
        if(AppConstants.nullCheckWithoutToast(obj.INCOMPLETE_ORDER_ITEM) && obj.INCOMPLETE_ORDER_ITEM.equalsIgnoreCase("Yes")){
            img_plus.setVisibility(View.GONE);
            btn_add_to_order.setVisibility(View.GONE);
        }

        // Per-dialog reset: the add-on string is cleared, found-in-cart pre-selection may run
        // again, and quantity starts at 1. The cleared add-on string is rebuilt from
        // selectedCategoryOptionsList when the add area is tapped.
        selected_addon_options = "NA";
        isAlreadyFoundSizeInCart = false;
        QUANTITY = 1;

        // An item already in the cart starts at its cart quantity and total: with PRICE "5.50",
        // SELECTED_OPTIONS_TOTAL_AMT "1.00" and quantity 2, totalPrice is 11.00 + 2.00 = 13.00,
        // shown after the change-quantity text. The add area stays dimmed and disabled until plus
        // or minus changes the quantity. The quantity is parsed with Integer.parseInt, so it must
        // be a whole number.
        if(obj.EXISTING_CART_ITEM_QTY != null && obj.EXISTING_CART_ITEM_QTY.length()>0){
            if(Integer.parseInt(obj.EXISTING_CART_ITEM_QTY) > 0){
                QUANTITY = Integer.parseInt(obj.EXISTING_CART_ITEM_QTY);
                txt_quantity.setText(QUANTITY+"");
                txt_quantity_2.setText(QUANTITY+"");
                txt_quantity_2.setVisibility(View.VISIBLE);
                double totalPrice = 0.0;
                if (PRICE != null && PRICE.length() > 0) {
                    totalPrice = (Double.parseDouble(PRICE) * QUANTITY);
                    if(AppConstants.nullCheckWithoutToast(SELECTED_OPTIONS_TOTAL_AMT) && Double.parseDouble(SELECTED_OPTIONS_TOTAL_AMT) > 0.00){
                        totalPrice = totalPrice + (Double.parseDouble(SELECTED_OPTIONS_TOTAL_AMT) * QUANTITY);
                    }
                }
                String addToOrderText = getString(R.string.add_to_order);
                if (obj.EXISTING_CART_ITEM_QTY != null && obj.EXISTING_CART_ITEM_QTY.length() > 0 && Integer.parseInt(obj.EXISTING_CART_ITEM_QTY) > 0) {
                    addToOrderText = getString(R.string.change_quantity);
                }
                btn_add_to_order.setText(addToOrderText + "(" + STORE_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(totalPrice) + ")");
                rl_add_to_cart.setEnabled(false);
                rl_add_to_cart.setAlpha(0.5f);
            }
        }else{
            // Not in the cart: only the second quantity label is hidden.
            txt_quantity_2.setVisibility(View.GONE);
        }
        // Plus adds one and re-enables the add area. The total is unit price plus add-on total,
        // times quantity: PRICE "4.00" with no add-ons going from 1 to 2 shows 8.00. An empty
        // PRICE gives 0.00.
        img_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QUANTITY = QUANTITY + 1;
                txt_quantity.setText(QUANTITY+"");
                rl_add_to_cart.setEnabled(true);
                rl_add_to_cart.setAlpha(1.0f);
                txt_quantity_2.setText(QUANTITY+"");
                double totalPrice = 0.0;
                if(PRICE != null && PRICE.length()>0){
                    totalPrice = Double.parseDouble(PRICE) * QUANTITY;
                    if(AppConstants.nullCheckWithoutToast(SELECTED_OPTIONS_TOTAL_AMT) && Double.parseDouble(SELECTED_OPTIONS_TOTAL_AMT) > 0.00){
                        totalPrice = totalPrice + (Double.parseDouble(SELECTED_OPTIONS_TOTAL_AMT) * QUANTITY);
                    }
                }
                String addToOrderText = getString(R.string.add_to_order);
                // The label reads change-quantity whenever the open item already has a positive
                // cart quantity, otherwise add-to-order.
                if (EXISTING_CART_ITEM_QTY != null && EXISTING_CART_ITEM_QTY.length() > 0 && Integer.parseInt(EXISTING_CART_ITEM_QTY) > 0) {
                    addToOrderText = getString(R.string.change_quantity);
                }
                btn_add_to_order.setText(addToOrderText+"("+STORE_CURRENCY_SYMBOL+AppConstants.getDecimalWith2Digits(totalPrice)+")");
            }
        });
        img_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at 1; at 1 a tap changes nothing, not even the add area's state.
                if(QUANTITY > 1) {
                    QUANTITY = QUANTITY - 1;
                    txt_quantity.setText(QUANTITY + "");
                    rl_add_to_cart.setEnabled(true);
                    rl_add_to_cart.setAlpha(1.0f);
                    txt_quantity_2.setText(QUANTITY + "");
                    double totalPrice = 0.0;
                    if (PRICE != null && PRICE.length() > 0) {
                        totalPrice = (Double.parseDouble(PRICE) * QUANTITY);
                        if(AppConstants.nullCheckWithoutToast(SELECTED_OPTIONS_TOTAL_AMT) && Double.parseDouble(SELECTED_OPTIONS_TOTAL_AMT) > 0.00){
                            totalPrice = totalPrice + (Double.parseDouble(SELECTED_OPTIONS_TOTAL_AMT) * QUANTITY);
                        }
                    }
                    String addToOrderText = getString(R.string.add_to_order);
                    if (EXISTING_CART_ITEM_QTY != null && EXISTING_CART_ITEM_QTY.length() > 0 && Integer.parseInt(EXISTING_CART_ITEM_QTY) > 0) {
                        addToOrderText = getString(R.string.change_quantity);
                    }
                    btn_add_to_order.setText(addToOrderText + "(" + STORE_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(totalPrice) + ")");
                }
            }
        });

        if (obj.menu_name != null && obj.menu_name.length() > 0) {
            txt_menu_name.setText(obj.menu_name);
        }
        if (obj.menu_item_name != null && obj.menu_item_name.length() > 0) {
            txt_menu_item_name.setText(obj.menu_item_name);
        }
        if (obj.menu_item_desc != null && obj.menu_item_desc.length() > 0) {
            txt_menu_item_description.setText(obj.menu_item_desc);
        }
        // The base price from the details response is shown first; choosing a flavour, size or
        // add-on replaces it through the re-price response.
        if (obj.PRICE != null && obj.PRICE.length() > 0) {
            txt_price.setText(obj.CURRENCY_SYMBOL+" "+obj.PRICE);
        }

        // Each option section appears only when its list is non-empty and gets a fresh adapter, so
        // row_index starts at -1 in every new dialog.
        if(obj.item_flavs_list!=null && obj.item_flavs_list.size()>0){
            ll_flavours.setVisibility(View.VISIBLE);
            FlavoursRecyclerAdapter adapter = new FlavoursRecyclerAdapter(activity, obj.item_flavs_list);
            flavours_recycler_view.setAdapter(adapter);
            flavours_recycler_view.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));
        }else{
            ll_flavours.setVisibility(View.GONE);
        }

        if(obj.item_sizes_list!=null && obj.item_sizes_list.size()>0){
            ll_sizes.setVisibility(View.VISIBLE);
            SizesRecyclerAdapter adapter = new SizesRecyclerAdapter(activity, obj.item_sizes_list);
            sizes_recycler_view.setAdapter(adapter);
            sizes_recycler_view.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));
        }else{
            ll_sizes.setVisibility(View.GONE);
        }

        if(obj.item_flavs_sizes_list!=null && obj.item_flavs_sizes_list.size()>0){
            ll_flavours_sizes.setVisibility(View.VISIBLE);
            FlavourSizesRecyclerAdapter adapter = new FlavourSizesRecyclerAdapter(activity, obj.item_flavs_sizes_list);
            flavours_sizes_recycler_view.setAdapter(adapter);
            flavours_sizes_recycler_view.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));
        }else{
            ll_flavours_sizes.setVisibility(View.GONE);
        }
        if(obj.menuitem_addon_list!=null && obj.menuitem_addon_list.size()>0){
            ll_categories.setVisibility(View.VISIBLE);
            CategoriesRecyclerAdapter adapter = new CategoriesRecyclerAdapter(activity, obj.menuitem_addon_list);
            categories_recycler_view.setAdapter(adapter);
            categories_recycler_view.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));
        }else{
            ll_categories.setVisibility(View.GONE);
        }
        // The add tap reads the special instructions, with "NA" for empty, and rebuilds the add-on
        // string from the current selections before validating; the cart request then reads these
        // fields when it is sent.
        rl_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_special_inst = edt_special_instructions.getText().toString();
                if(item_special_inst == null || item_special_inst.length()<=0){
                    item_special_inst = "NA";
                }
                selected_addon_options  = getSelectedAddOnOptions();

                if(validation(obj)) {
                    updateCartForCustomerForRestaurantService(obj);
                }
            }
        });
    }

    /**
     * Checks run in order and the first failure shows its toast: flavour chosen, size chosen, a
     * combined price id present, then the age box for alcoholic items. flav_id and size_id may
     * already hold the cart row's ids from getRestaurantItemDetails, so an item reopened from the
     * cart passes without new taps.
     */
    private boolean validation(RestaurantBeans obj) {
        if(obj.item_flavs_list!=null && obj.item_flavs_list.size()>0 && flav_id.equalsIgnoreCase("-99")){
            Toast.makeText(activity, getString(R.string.please_select_item_flavour), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(obj.item_sizes_list!=null && obj.item_sizes_list.size()>0 && size_id.equalsIgnoreCase("-99")){
            Toast.makeText(activity, getString(R.string.please_select_item_size), Toast.LENGTH_SHORT).show();
            return false;
        }
        // For combined flavour/size items only the price id is checked; it is set by a tap on a
        // combined row, by a pre-checked found-in-cart row, or by the re-price response.
        if(obj.item_flavs_sizes_list!=null && obj.item_flavs_sizes_list.size()>0){
            if(OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID == null || OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID.length()<=0){
                Toast.makeText(activity, getString(R.string.please_select_any_option), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if(AppConstants.nullCheckWithoutToast(obj.ALCOHOLIC_ITEM) && obj.ALCOHOLIC_ITEM.equalsIgnoreCase("Yes")){
            if(checkbox_verify_age.isChecked()){
                return true;
            }else{
                Toast.makeText(activity, getString(R.string.please_verify_and_confirm_your_age), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Flavour list with single choice: row_index is the checked row, and a tap re-prices the item
     * through the server.
     */
    public class FlavoursRecyclerAdapter extends RecyclerView.Adapter<FlavoursRecyclerAdapter.MyViewHolder> {

        List<RestaurantBeans> adapterMainScreenList;
        Activity activity;
        int row_index = -1;

        public FlavoursRecyclerAdapter(Activity activity, List<RestaurantBeans> adapterMainScreenList) {
            this.activity = activity;
            this.adapterMainScreenList = adapterMainScreenList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CheckBox checkbox;
            public CustomTextView txt_price;
            public LinearLayout ll_main;

            public MyViewHolder(View view) {
                super(view);
                ll_main = view.findViewById(R.id.ll_main);
                checkbox = view.findViewById(R.id.checkbox);
                txt_price = view.findViewById(R.id.txt_price);

            }
        }

        @Override
        public FlavoursRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection_list, parent, false);
            return new FlavoursRecyclerAdapter.MyViewHolder(itemView);
        }

        public void onBindViewHolder(final FlavoursRecyclerAdapter.MyViewHolder holder, final int position) {
            final RestaurantBeans obj = adapterMainScreenList.get(position);

            if (obj.FLAVOUR_NAME != null && obj.FLAVOUR_NAME.length() > 0) {
                holder.checkbox.setText(obj.FLAVOUR_NAME);
            }
            if (obj.PRICE != null && obj.PRICE.length() > 0) {
                holder.txt_price.setText(obj.CURRENCY_SYMBOL+" "+obj.PRICE);
            }
            holder.checkbox.setChecked(position == row_index);
            // isAlreadyFoundSizeInCart is shared by the flavour, size and combined adapters and is
            // reset per dialog in displayProductDetailDialog. Only the first row marked as found in the cart, across all
            // three lists, is pre-checked, and its price id becomes the selected one.
            if(AppConstants.nullCheckWithoutToast(obj.FOUND_IN_CART) && obj.FOUND_IN_CART.equalsIgnoreCase("Yes")) {
                // Once the flag is set, later binds of a found-in-cart row skip both branches and
                // keep the check from row_index, so a tap on another row moves the check away from
                // it.
                if(!isAlreadyFoundSizeInCart){
                    holder.checkbox.setChecked(true);
                    isAlreadyFoundSizeInCart = true;
                    OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = obj.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                }
            }else{
                if(row_index == holder.getAdapterPosition()){
                    holder.checkbox.setChecked(true);
                }else{
                    holder.checkbox.setChecked(false);
                }
            }
            // The tap records the flavour. If the item also has sizes and one is chosen, the
            // server prices the pair. Otherwise, including when sizes exist but none is chosen
            // yet, the row's own price and price id are copied first, then the server is asked
            // anyway. notifyDataSetChanged repaints so only the tapped row stays checked.
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row_index = holder.getAdapterPosition();
                    flav_id = obj.ID;
                    if(isFlavour && isSize && !size_id.equalsIgnoreCase("-99")){
                        getRestaurantItemDetailsForNewPrice(selectedRestaurantItem, false);
                    }else if(isFlavour){
                        PRICE = obj.PRICE;
                        OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = obj.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                        getRestaurantItemDetailsForNewPrice(selectedRestaurantItem, false);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        public int getItemCount() {
            return adapterMainScreenList.size();
        }
    }

    /**
     * Size list with single choice, mirroring the flavour list: it shares isAlreadyFoundSizeInCart
     * and writes size_id instead of flav_id.
     */
    public class SizesRecyclerAdapter extends RecyclerView.Adapter<SizesRecyclerAdapter.MyViewHolder> {

        List<RestaurantBeans> adapterMainScreenList;
        Activity activity;
        int row_index = -1;

        public SizesRecyclerAdapter(Activity activity, List<RestaurantBeans> adapterMainScreenList) {
            this.activity = activity;
            this.adapterMainScreenList = adapterMainScreenList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CheckBox checkbox;
            public CustomTextView txt_price;
            public LinearLayout ll_main;

            public MyViewHolder(View view) {
                super(view);
                ll_main = view.findViewById(R.id.ll_main);
                checkbox = view.findViewById(R.id.checkbox);
                txt_price = view.findViewById(R.id.txt_price);
            }
        }

        @Override
        public SizesRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection_list, parent, false);
            return new SizesRecyclerAdapter.MyViewHolder(itemView);
        }

        public void onBindViewHolder(final SizesRecyclerAdapter.MyViewHolder holder, final int position) {
            final RestaurantBeans obj = adapterMainScreenList.get(position);

            if (obj.SIZE_NAME != null && obj.SIZE_NAME.length() > 0) {
                holder.checkbox.setText(obj.SIZE_NAME);
            }
            if (obj.PRICE != null && obj.PRICE.length() > 0) {
                holder.txt_price.setText(obj.CURRENCY_SYMBOL+" "+obj.PRICE);
            }

            holder.checkbox.setChecked(position == row_index);
            if(AppConstants.nullCheckWithoutToast(obj.FOUND_IN_CART) && obj.FOUND_IN_CART.equalsIgnoreCase("Yes")) {
                if(!isAlreadyFoundSizeInCart){
                    holder.checkbox.setChecked(true);
                    isAlreadyFoundSizeInCart = true;
                    OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = obj.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                }
            }else{
                if(row_index == holder.getAdapterPosition()){
                    holder.checkbox.setChecked(true);
                }else{
                    holder.checkbox.setChecked(false);
                }
            }
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the item also has flavours and one is chosen, the server prices the pair;
                    // otherwise the row's price and price id are copied before the re-price
                    // request.
                    row_index = holder.getAdapterPosition();
                    size_id = obj.ID;
                    if(isFlavour && isSize && !flav_id.equalsIgnoreCase("-99")){
                        getRestaurantItemDetailsForNewPrice(selectedRestaurantItem, false);
                    }else if(isSize){
                        PRICE = obj.PRICE;
                        OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = obj.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                        getRestaurantItemDetailsForNewPrice(selectedRestaurantItem,false);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        public int getItemCount() {
            return adapterMainScreenList.size();
        }
    }

    /**
     * Combined flavour-size list where each row is one priced pair, labelled e.g. "Red-Large" when
     * both names are present.
     */
    public class FlavourSizesRecyclerAdapter extends RecyclerView.Adapter<FlavourSizesRecyclerAdapter.MyViewHolder> {

        List<RestaurantBeans> adapterMainScreenList;
        Activity activity;
        int row_index = -1;

        public FlavourSizesRecyclerAdapter(Activity activity, List<RestaurantBeans> adapterMainScreenList) {
            this.activity = activity;
            this.adapterMainScreenList = adapterMainScreenList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CheckBox checkbox;
            public CustomTextView txt_price;
            public LinearLayout ll_main;

            public MyViewHolder(View view) {
                super(view);
                ll_main = view.findViewById(R.id.ll_main);
                checkbox = view.findViewById(R.id.checkbox);
                txt_price = view.findViewById(R.id.txt_price);
            }
        }

        @Override
        public FlavourSizesRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection_list, parent, false);
            return new FlavourSizesRecyclerAdapter.MyViewHolder(itemView);
        }
        public void onBindViewHolder(final FlavourSizesRecyclerAdapter.MyViewHolder holder, final int position) {
            final RestaurantBeans obj = adapterMainScreenList.get(position);

            if (obj.FLAVOUR_NAME != null && obj.FLAVOUR_NAME.length() > 0 && obj.SIZE_NAME != null && obj.SIZE_NAME.length() > 0) {
                holder.checkbox.setText(obj.FLAVOUR_NAME + "-" + obj.SIZE_NAME);
            }
            if (obj.PRICE != null && obj.PRICE.length() > 0) {
                holder.txt_price.setText(obj.CURRENCY_SYMBOL+" "+obj.PRICE);
            }
            holder.checkbox.setChecked(position == row_index);
            if(AppConstants.nullCheckWithoutToast(obj.FOUND_IN_CART) && obj.FOUND_IN_CART.equalsIgnoreCase("Yes")) {
                if(!isAlreadyFoundSizeInCart){
                    holder.checkbox.setChecked(true);
                    isAlreadyFoundSizeInCart = true;
                    OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = obj.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                }
            }else{
                if(row_index == holder.getAdapterPosition()){
                    holder.checkbox.setChecked(true);
                }else{
                    holder.checkbox.setChecked(false);
                }
            }
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap fixes price, price id, size and flavour from the row at once, so
                    // validation's price id check passes, and then asks the server to confirm the
                    // price.
                    row_index = holder.getAdapterPosition();
                    PRICE = obj.PRICE;
                    OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = obj.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                    size_id = obj.SIZE_ID;
                    flav_id = obj.FLAVOUR_ID;
                    getRestaurantItemDetailsForNewPrice(selectedRestaurantItem,false);
                    notifyDataSetChanged();
                }
            });
        }
        public int getItemCount() {
            return adapterMainScreenList.size();
        }
    }

    /**
     * Re-sends the details request with the current flavour, size and add-on selection. The
     * response updates the shown price, PRICE, the add-on total and price id, rebuilds the add-on
     * sections, and sets the quantity from the cart. enableAddToCartButton is true for add-on
     * taps, so the add area is re-enabled at the end even when the cart quantity path dimmed it.
     */
    private void getRestaurantItemDetailsForNewPrice(final RestaurantBeans obj, final boolean enableAddToCartButton) {
        showProgressDialog();
        String REQUEST_TAG = "getRestaurantItemDetails";
        AppConstants.printLog("URL--"+REQUEST_TAG+"--", "https://ws.kioskmenu.example/Common_webservices/getRestaurantItemDetails/");
        StringRequest showMyDetailRequest = new StringRequest(Request.Method.POST, "https://ws.kioskmenu.example/Common_webservices/getRestaurantItemDetails/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--"+REQUEST_TAG+"--", "" + response);
                        try {
                            JSONObject json_data = new JSONObject(response);
                            if (json_data.has("data")) {
                                JSONObject dataObj = json_data.getJSONObject("data");
                                RestaurantBeans item = new RestaurantBeans();
                                if (dataObj.has("CURRENCY_SYMBOL")) {
                                    item.CURRENCY_SYMBOL = dataObj.getString("CURRENCY_SYMBOL");
                                }
                                if (dataObj.has("DONE_SHOPPING")) {
                                    item.DONE_SHOPPING = dataObj.getString("DONE_SHOPPING");
                                }
                                // The server's price for the chosen flavour and size replaces any
                                // per-row price the adapters stored in PRICE. The dialog shows it, and
                                // later totals and the cart update use this value.
                                if (dataObj.has("selected_size_flav_price")) {
                                    // Example: CURRENCY_SYMBOL "$" and selected_size_flav_price
                                    // "7.00" show "$ 7.00".
                                    item.selected_size_flav_price = dataObj.getString("selected_size_flav_price");
                                    txt_price.setText(item.CURRENCY_SYMBOL+" "+item.selected_size_flav_price);
                                    PRICE = item.selected_size_flav_price;
                                }
                                // When the key is missing, the previous add-on total stays in
                                // place for the next button total.
                                if (dataObj.has("SELECTED_OPTIONS_TOTAL_AMT")) {
                                    SELECTED_OPTIONS_TOTAL_AMT = dataObj.getString("SELECTED_OPTIONS_TOTAL_AMT");
                                }
                                if (dataObj.has("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID")) {
                                    item.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = dataObj.getString("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID");
                                    OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = item.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                                }

                                // The add-on sections are rebuilt from this response, so the
                                // checks shown on the new rows come from OPTION_FOUND_IN_CART
                                // here. Unlike the first details call, this does not refill
                                // selectedCategoryOptionsList.
                                item.menuitem_addon_list = new ArrayList<>();
                                if (dataObj.has("menuitem_addon_list")) {
                                    JSONArray menuitem_addon_list = dataObj.getJSONArray("menuitem_addon_list");
                                    for (int k = 0; k < menuitem_addon_list.length(); k++) {
                                        RestaurantBeans addOnItem = new RestaurantBeans();
                                        JSONObject objAddOnItem = menuitem_addon_list.getJSONObject(k);
                                        if (objAddOnItem.has("NAME")) {
                                            addOnItem.NAME = objAddOnItem.getString("NAME");
                                        }
                                        if (objAddOnItem.has("SELECTION_OPTION_TYPE")) {
                                            addOnItem.SELECTION_OPTION_TYPE = objAddOnItem.getString("SELECTION_OPTION_TYPE");
                                        }
                                        if (objAddOnItem.has("OTB_REST_ITEMS_ADDONS_CAT_ID")) {
                                            addOnItem.OTB_REST_ITEMS_ADDONS_CAT_ID = objAddOnItem.getString("OTB_REST_ITEMS_ADDONS_CAT_ID");
                                        }
                                        addOnItem.menu_item_addon_options_list = new ArrayList<>();
                                        if (objAddOnItem.has("menu_item_addon_options_list")) {
                                            JSONArray menu_item_addon_options_list = objAddOnItem.getJSONArray("menu_item_addon_options_list");
                                            for (int m = 0; m < menu_item_addon_options_list.length(); m++) {
                                                RestaurantBeans addOnOption = new RestaurantBeans();
                                                JSONObject objAddOnOption = menu_item_addon_options_list.getJSONObject(m);
                                                if (objAddOnOption.has("OPTION_NAME")) {
                                                    addOnOption.OPTION_NAME = objAddOnOption.getString("OPTION_NAME");
                                                }
                                                if (objAddOnOption.has("PRICE")) {
                                                    addOnOption.PRICE = objAddOnOption.getString("PRICE");
                                                }
                                                if (objAddOnOption.has("OTB_REST_ITEMS_ADDONS_CAT_OPT_ID")) {
                                                    addOnOption.OTB_REST_ITEMS_ADDONS_CAT_OPT_ID = objAddOnOption.getString("OTB_REST_ITEMS_ADDONS_CAT_OPT_ID");
                                                }
                                                if (objAddOnOption.has("CURRENCY_SYMBOL")) {
                                                    addOnOption.CURRENCY_SYMBOL = objAddOnOption.getString("CURRENCY_SYMBOL");
                                                }
                                                if (objAddOnOption.has("OPTION_FOUND_IN_CART")) {
                                                    addOnOption.OPTION_FOUND_IN_CART = objAddOnOption.getString("OPTION_FOUND_IN_CART");
                                                }
                                                addOnOption.OTB_REST_ITEMS_ADDONS_CAT_ID = addOnItem.OTB_REST_ITEMS_ADDONS_CAT_ID;
                                                addOnOption.SELECTION_OPTION_TYPE = addOnItem.SELECTION_OPTION_TYPE;
                                                addOnItem.menu_item_addon_options_list.add(addOnOption);
                                            }
                                        }
                                        item.menuitem_addon_list.add(addOnItem);
                                    }
                                    if (item.menuitem_addon_list != null && item.menuitem_addon_list.size() > 0) {
                                        ll_categories.setVisibility(View.VISIBLE);
                                        CategoriesRecyclerAdapter adapter = new CategoriesRecyclerAdapter(activity, item.menuitem_addon_list);
                                        categories_recycler_view.setAdapter(adapter);
                                        categories_recycler_view.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                                    } else {
                                        ll_categories.setVisibility(View.GONE);
                                    }
                                }
                                // If the item is in the cart, the quantity jumps to the cart
                                // quantity and the add area is dimmed, as when the dialog opened.
                                // A present but empty value only hides the second label. A value
                                // of "0" is stored but changes nothing else.
                                if (dataObj.has("EXISTING_CART_ITEM_QTY")) {
                                    item.EXISTING_CART_ITEM_QTY = dataObj.getString("EXISTING_CART_ITEM_QTY");
                                    if(item.EXISTING_CART_ITEM_QTY != null && item.EXISTING_CART_ITEM_QTY.length()>0){
                                        EXISTING_CART_ITEM_QTY = item.EXISTING_CART_ITEM_QTY;
                                        if(Integer.parseInt(item.EXISTING_CART_ITEM_QTY) > 0){
                                            QUANTITY = Integer.parseInt(item.EXISTING_CART_ITEM_QTY);
                                            txt_quantity.setText(QUANTITY+"");
                                            txt_quantity_2.setText(QUANTITY+"");
                                            txt_quantity_2.setVisibility(View.VISIBLE);
                                            double totalPrice = 0.0;
                                            if (PRICE != null && PRICE.length() > 0) {
                                                totalPrice = (Double.parseDouble(PRICE) * QUANTITY);
                                                if(AppConstants.nullCheckWithoutToast(SELECTED_OPTIONS_TOTAL_AMT) && Double.parseDouble(SELECTED_OPTIONS_TOTAL_AMT) > 0.00){
                                                    totalPrice = totalPrice + (Double.parseDouble(SELECTED_OPTIONS_TOTAL_AMT) * QUANTITY);
                                                }
                                            }
                                            String addToOrderText = getString(R.string.add_to_order);
                                            if (item.EXISTING_CART_ITEM_QTY != null && item.EXISTING_CART_ITEM_QTY.length() > 0 && Integer.parseInt(item.EXISTING_CART_ITEM_QTY) > 0) {
                                                addToOrderText = getString(R.string.change_quantity);
                                            }
                                            btn_add_to_order.setText(addToOrderText + "(" + STORE_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(totalPrice) + ")");
                                            rl_add_to_cart.setEnabled(false);
                                            rl_add_to_cart.setAlpha(0.5f);
                                        }
                                    }else{
                                        txt_quantity_2.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Without a cart entry for this combination the dialog returns
                                    // to a new-item state: add-to-order label, quantity 1, add
                                    // area enabled.
                                    EXISTING_CART_ITEM_QTY = "";
                                    btn_add_to_order.setText(getString(R.string.add_to_order));
                                    rl_add_to_cart.setAlpha(1.0f);
                                    rl_add_to_cart.setEnabled(true);
                                    QUANTITY = 1;
                                    txt_quantity.setText(QUANTITY+"");
                                    txt_quantity_2.setText("");
                                    txt_quantity_2.setVisibility(View.GONE);
                                }
                            } else {
                                AppConstants.displayErrorDialog(activity, getString(R.string.no_data_available));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block, so it applies even when parsing failed part
                        // way.
                        if(enableAddToCartButton){
                            rl_add_to_cart.setEnabled(true);
                            rl_add_to_cart.setAlpha(1.0f);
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
                params.put("store_id", data.STORE_ID);
                params.put("branch_id", data.BRANCH_ID);
                params.put("customer_id", OTB_CUSTOMERS_ID);
                params.put("hash_id", HASH_ID);
                params.put("rest_order_id", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("menu_cat_id", obj.menu_cat_id);
                params.put("menu_item_id", obj.ID);
                params.put("has_diff_flav", obj.HAS_DIFF_FLAVOURS);
                params.put("has_diff_size", obj.HAS_DIFF_SIZES);
                params.put("flav_id", flav_id);
                params.put("size_id", size_id);
                params.put("has_diff_addon", obj.HAS_ADDONS);
                // getParams runs when Volley builds the request body, so this reads the add-on
                // selection as it stands at send time. The initial details call in getRestaurantItemDetails instead
                // sends the stored string taken from the cart row.
                params.put("selected_addon_options", getSelectedAddOnOptions());
                // The common AppConstants values are added last, so they replace any key of the
                // same name set above.
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params",""+params);
                return params;
            }
        };

        // Adding request to request queue
        showMyDetailRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(showMyDetailRequest, "json_obj_req");
    }

    /**
     * Builds the add-on string sent to the server: entries "catId:optId|name|price" joined by
     * commas, or "NA" when nothing is chosen. Example: options 21 "Cheese" 1.00 and 22 "Olives"
     * 0.50, both in category 7, give "7:21|Cheese|1.00,7:22|Olives|0.50".
     */
    private String getSelectedAddOnOptions() {
        String selAddOnOption = "NA";
        List<RestaurantBeans> tempAllSelOptionList = new ArrayList<>();
        List<String> tempListOfOptId = new ArrayList<>();

        // Only the first entry for each option id is kept, so each option appears once in the
        // string.
        for(int i=0;i<selectedCategoryOptionsList.size();i++){
            if(!tempListOfOptId.contains(selectedCategoryOptionsList.get(i).OTB_REST_ITEMS_ADDONS_CAT_OPT_ID)){
                tempListOfOptId.add(selectedCategoryOptionsList.get(i).OTB_REST_ITEMS_ADDONS_CAT_OPT_ID);
                tempAllSelOptionList.add(selectedCategoryOptionsList.get(i));
            }
        }

        // The list is never null here; the check only separates the empty case, which keeps "NA".
        if(tempAllSelOptionList != null && tempAllSelOptionList.size()>0){
            selAddOnOption = "";
            for(int i=0;i<tempAllSelOptionList.size();i++){
                RestaurantBeans obj = tempAllSelOptionList.get(i);
                if(i == tempAllSelOptionList.size()-1){
                    selAddOnOption = selAddOnOption + obj.OTB_REST_ITEMS_ADDONS_CAT_ID +":"+obj.OTB_REST_ITEMS_ADDONS_CAT_OPT_ID+"|"+obj.OPTION_NAME+"|"+obj.PRICE;
                }else {
                    selAddOnOption = selAddOnOption + obj.OTB_REST_ITEMS_ADDONS_CAT_ID +":"+obj.OTB_REST_ITEMS_ADDONS_CAT_OPT_ID+"|"+obj.OPTION_NAME+"|"+obj.PRICE + ",";
                }
            }
        }
        return selAddOnOption;
    }

    /**
     * Resets all per-item selection state before asking for details, so nothing from a previously
     * opened item leaks in. Flavour and size start from the tapped row's cart ids, or "-99", and
     * the add-on string starts from the row's stored selection. The response builds the item bean,
     * seeds the selection list from options found in the cart, and opens the dialog.
     */
    private void getRestaurantItemDetails(final RestaurantBeans obj) {
        isFlavour = false;
        isSize = false;
        PRICE = "";
        OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = "";
        SELECTED_OPTIONS_TOTAL_AMT = "0";
        // A row already in the cart carries its flavour and size ids, so reopening it counts those
        // choices as made.
        if(AppConstants.nullCheckWithoutToast(obj.ITEM_FALV_ID)){
            flav_id = obj.ITEM_FALV_ID;
        }else {
            flav_id = "-99";
        }
        if(AppConstants.nullCheckWithoutToast(obj.ITEM_SIZE_ID)){
            size_id = obj.ITEM_SIZE_ID;
        }else {
            size_id = "-99";
        }
        // A new list replaces the old one, so add-on choices from an earlier dialog are dropped;
        // the response then adds the options already in the cart.
        selectedCategoryOptionsList = new ArrayList<>();
        selected_addon_options = "NA";
        if(AppConstants.nullCheckWithoutToast(obj.USER_SELECTED_CAT_OPT_DETAIL_FROM_APP) && !obj.USER_SELECTED_CAT_OPT_DETAIL_FROM_APP.equalsIgnoreCase("NA")){
            selected_addon_options = obj.USER_SELECTED_CAT_OPT_DETAIL_FROM_APP;
        }
        showProgressDialog();
        String REQUEST_TAG = "getRestaurantItemDetails";
        AppConstants.printLog("URL--"+REQUEST_TAG+"--", "https://ws.kioskmenu.example/Common_webservices/getRestaurantItemDetails/");
        StringRequest showMyDetailRequest = new StringRequest(Request.Method.POST, "https://ws.kioskmenu.example/Common_webservices/getRestaurantItemDetails/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--"+REQUEST_TAG+"--", "" + response);
                        try {
                            JSONObject json_data = new JSONObject(response);
                            if (json_data.has("data")) {
                                JSONObject dataObj = json_data.getJSONObject("data");
                                RestaurantBeans item = new RestaurantBeans();
                                if (dataObj.has("menu_item_id")) {
                                    item.menu_item_id = dataObj.getString("menu_item_id");
                                    menu_item_id = item.menu_item_id;
                                }
                                if (dataObj.has("menu_item_name")) {
                                    item.menu_item_name = dataObj.getString("menu_item_name");
                                }
                                if (dataObj.has("OTB_STORES_ID")) {
                                    item.OTB_STORES_ID = dataObj.getString("OTB_STORES_ID");
                                }
                                if (dataObj.has("OTB_STO_BRANCHES_ID")) {
                                    item.OTB_STO_BRANCHES_ID = dataObj.getString("OTB_STO_BRANCHES_ID");
                                }
                                if (dataObj.has("menu_item_img")) {
                                    item.menu_item_img = dataObj.getString("menu_item_img");
                                }
                                if (dataObj.has("menu_item_desc")) {
                                    item.menu_item_desc = dataObj.getString("menu_item_desc");
                                }
                                if (dataObj.has("IS_PURE_VEG")) {
                                    item.IS_PURE_VEG = dataObj.getString("IS_PURE_VEG");
                                }
                                if (dataObj.has("IS_FEATURED")) {
                                    item.IS_FEATURED = dataObj.getString("IS_FEATURED");
                                }
                                if (dataObj.has("menu_name")) {
                                    item.menu_name = dataObj.getString("menu_name");
                                }
                                if (dataObj.has("menu_cat_id")) {
                                    item.menu_cat_id = dataObj.getString("menu_cat_id");
                                }
                                if (dataObj.has("PRICE")) {
                                    item.PRICE = dataObj.getString("PRICE");
                                }
                                if (dataObj.has("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID")) {
                                    item.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = dataObj.getString("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID");
                                }
                                if (dataObj.has("CURRENCY_SYMBOL")) {
                                    item.CURRENCY_SYMBOL = dataObj.getString("CURRENCY_SYMBOL");
                                }
                                if (dataObj.has("CURRENCY_CODE")) {
                                    item.CURRENCY_CODE = dataObj.getString("CURRENCY_CODE");
                                }
                                if (dataObj.has("DISCLAIMER")) {
                                    item.DISCLAIMER = dataObj.getString("DISCLAIMER");
                                }
                                if (dataObj.has("SPECIAL_INSTRUCTION")) {
                                    item.SPECIAL_INSTRUCTION = dataObj.getString("SPECIAL_INSTRUCTION");
                                }
                                if (dataObj.has("DONE_SHOPPING")) {
                                    item.DONE_SHOPPING = dataObj.getString("DONE_SHOPPING");
                                }
                                if (dataObj.has("INCOMPLETE_ORDER_ITEM")) {
                                    item.INCOMPLETE_ORDER_ITEM = dataObj.getString("INCOMPLETE_ORDER_ITEM");
                                }
                                // Cleared when absent so a previous item's cart quantity cannot
                                // relabel the button for this one.
                                if (dataObj.has("EXISTING_CART_ITEM_QTY")) {
                                    item.EXISTING_CART_ITEM_QTY = dataObj.getString("EXISTING_CART_ITEM_QTY");
                                    EXISTING_CART_ITEM_QTY = item.EXISTING_CART_ITEM_QTY;
                                }else{
                                    EXISTING_CART_ITEM_QTY = "";
                                }
                                if (dataObj.has("EXISTING_CART_ITEM_PRICE")) {
                                    item.EXISTING_CART_ITEM_PRICE = dataObj.getString("EXISTING_CART_ITEM_PRICE");
                                    EXISTING_CART_ITEM_PRICE = item.EXISTING_CART_ITEM_PRICE;
                                }
                                // The flavour/size price goes into PRICE first; for items without
                                // any flavour or size list, the base price below replaces it.
                                if (dataObj.has("selected_size_flav_price")) {
                                    item.selected_size_flav_price = dataObj.getString("selected_size_flav_price");
                                    PRICE = item.selected_size_flav_price;
                                }
                                if (dataObj.has("SELECTED_OPTIONS_TOTAL_AMT")) {
                                    SELECTED_OPTIONS_TOTAL_AMT = dataObj.getString("SELECTED_OPTIONS_TOTAL_AMT");
                                }
                                item.item_flavs_list = new ArrayList<>();
                                if (dataObj.has("item_flavs_list")) {
                                    JSONArray item_flavs_list = dataObj.getJSONArray("item_flavs_list");
                                    for (int j = 0; j < item_flavs_list.length(); j++) {
                                        RestaurantBeans flv = new RestaurantBeans();
                                        JSONObject objFlv = item_flavs_list.getJSONObject(j);
                                        if (objFlv.has("ID")) {
                                            flv.ID = objFlv.getString("ID");
                                        }
                                        if (objFlv.has("FLAVOUR_NAME")) {
                                            flv.FLAVOUR_NAME = objFlv.getString("FLAVOUR_NAME");
                                        }
                                        if (objFlv.has("FLAVOUR_NAME_DESC")) {
                                            flv.FLAVOUR_NAME_DESC = objFlv.getString("FLAVOUR_NAME_DESC");
                                        }
                                        if (objFlv.has("CURRENCY_SYMBOL")) {
                                            flv.CURRENCY_SYMBOL = objFlv.getString("CURRENCY_SYMBOL");
                                        }
                                        if (objFlv.has("PRICE")) {
                                            flv.PRICE = objFlv.getString("PRICE");
                                        }
                                        if (objFlv.has("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID")) {
                                            flv.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = objFlv.getString("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID");
                                        }
                                        if (objFlv.has("FOUND_IN_CART")) {
                                            flv.FOUND_IN_CART = objFlv.getString("FOUND_IN_CART");
                                        }
                                        item.item_flavs_list.add(flv);
                                    }

                                    // Set whenever the key exists, even for an empty array, while
                                    // the dialog shows the section only for a non-empty list.
                                    isFlavour = true;
                                }
                                item.item_sizes_list = new ArrayList<>();
                                if (dataObj.has("item_sizes_list")) {
                                    JSONArray item_sizes_list = dataObj.getJSONArray("item_sizes_list");
                                    for (int s = 0; s < item_sizes_list.length(); s++) {
                                        RestaurantBeans size = new RestaurantBeans();
                                        JSONObject objSize = item_sizes_list.getJSONObject(s);
                                        if (objSize.has("ID")) {
                                            size.ID = objSize.getString("ID");
                                        }
                                        if (objSize.has("SIZE_NAME")) {
                                            size.SIZE_NAME = objSize.getString("SIZE_NAME");
                                        }
                                        if (objSize.has("SIZE_NAME_DESC")) {
                                            size.SIZE_NAME_DESC = objSize.getString("SIZE_NAME_DESC");
                                        }
                                        if (objSize.has("CURRENCY_SYMBOL")) {
                                            size.CURRENCY_SYMBOL = objSize.getString("CURRENCY_SYMBOL");
                                        }
                                        if (objSize.has("PRICE")) {
                                            size.PRICE = objSize.getString("PRICE");
                                        }
                                        if (objSize.has("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID")) {
                                            size.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = objSize.getString("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID");
                                        }
                                        if (objSize.has("FOUND_IN_CART")) {
                                            size.FOUND_IN_CART = objSize.getString("FOUND_IN_CART");
                                        }
                                        item.item_sizes_list.add(size);
                                    }

                                    isSize = true;
                                }
                                item.item_flavs_sizes_list = new ArrayList<>();
                                if (dataObj.has("item_flavs_sizes_list")) {
                                    JSONArray item_flavs_sizes_list = dataObj.getJSONArray("item_flavs_sizes_list");
                                    for (int k = 0; k < item_flavs_sizes_list.length(); k++) {
                                        RestaurantBeans flvS = new RestaurantBeans();
                                        JSONObject objFlvs = item_flavs_sizes_list.getJSONObject(k);
                                        if (objFlvs.has("SIZE_ID")) {
                                            flvS.SIZE_ID = objFlvs.getString("SIZE_ID");
                                        }
                                        if (objFlvs.has("FLAVOUR_ID")) {
                                            flvS.FLAVOUR_ID = objFlvs.getString("FLAVOUR_ID");
                                        }
                                        if (objFlvs.has("FLAVOUR_NAME")) {
                                            flvS.FLAVOUR_NAME = objFlvs.getString("FLAVOUR_NAME");
                                        }
                                        if (objFlvs.has("SIZE_NAME")) {
                                            flvS.SIZE_NAME = objFlvs.getString("SIZE_NAME");
                                        }
                                        if (objFlvs.has("CURRENCY_SYMBOL")) {
                                            flvS.CURRENCY_SYMBOL = objFlvs.getString("CURRENCY_SYMBOL");
                                        }
                                        if (objFlvs.has("PRICE")) {
                                            flvS.PRICE = objFlvs.getString("PRICE");
                                        }
                                        if (objFlvs.has("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID")) {
                                            flvS.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = objFlvs.getString("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID");
                                        }
                                        if (objFlvs.has("FOUND_IN_CART")) {
                                            flvS.FOUND_IN_CART = objFlvs.getString("FOUND_IN_CART");
                                        }
                                        item.item_flavs_sizes_list.add(flvS);
                                    }

                                    // A combined list marks both flags, so the flavour and size
                                    // adapters, if also present, take their price-the-pair branch
                                    // once both ids are chosen.
                                    isFlavour = true;
                                    isSize = true;
                                }

                                // Plain items use the base price and price id directly, since no
                                // option tap will ever set them.
                                if(!isFlavour && !isSize){
                                    PRICE = item.PRICE;
                                    OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = item.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                                }

                                item.menuitem_addon_list = new ArrayList<>();
                                if (dataObj.has("menuitem_addon_list")) {
                                    JSONArray menuitem_addon_list = dataObj.getJSONArray("menuitem_addon_list");
                                    for (int k = 0; k < menuitem_addon_list.length(); k++) {
                                        RestaurantBeans addOnItem = new RestaurantBeans();
                                        JSONObject objAddOnItem = menuitem_addon_list.getJSONObject(k);
                                        if (objAddOnItem.has("NAME")) {
                                            addOnItem.NAME = objAddOnItem.getString("NAME");
                                        }
                                        if (objAddOnItem.has("SELECTION_OPTION_TYPE")) {
                                            addOnItem.SELECTION_OPTION_TYPE = objAddOnItem.getString("SELECTION_OPTION_TYPE");
                                        }
                                        if (objAddOnItem.has("OTB_REST_ITEMS_ADDONS_CAT_ID")) {
                                            addOnItem.OTB_REST_ITEMS_ADDONS_CAT_ID = objAddOnItem.getString("OTB_REST_ITEMS_ADDONS_CAT_ID");
                                        }
                                        addOnItem.menu_item_addon_options_list = new ArrayList<>();
                                        if (objAddOnItem.has("menu_item_addon_options_list")) {
                                            JSONArray menu_item_addon_options_list = objAddOnItem.getJSONArray("menu_item_addon_options_list");
                                            for (int m = 0; m < menu_item_addon_options_list.length(); m++) {
                                                RestaurantBeans addOnOption = new RestaurantBeans();
                                                JSONObject objAddOnOption = menu_item_addon_options_list.getJSONObject(m);
                                                if (objAddOnOption.has("OPTION_NAME")) {
                                                    addOnOption.OPTION_NAME = objAddOnOption.getString("OPTION_NAME");
                                                }
                                                if (objAddOnOption.has("PRICE")) {
                                                    addOnOption.PRICE = objAddOnOption.getString("PRICE");
                                                }
                                                if (objAddOnOption.has("OTB_REST_ITEMS_ADDONS_CAT_OPT_ID")) {
                                                    addOnOption.OTB_REST_ITEMS_ADDONS_CAT_OPT_ID = objAddOnOption.getString("OTB_REST_ITEMS_ADDONS_CAT_OPT_ID");
                                                }
                                                if (objAddOnOption.has("CURRENCY_SYMBOL")) {
                                                    addOnOption.CURRENCY_SYMBOL = objAddOnOption.getString("CURRENCY_SYMBOL");
                                                }
                                                if (objAddOnOption.has("OPTION_FOUND_IN_CART")) {
                                                    addOnOption.OPTION_FOUND_IN_CART = objAddOnOption.getString("OPTION_FOUND_IN_CART");
                                                }
                                                addOnOption.OTB_REST_ITEMS_ADDONS_CAT_ID = addOnItem.OTB_REST_ITEMS_ADDONS_CAT_ID;
                                                addOnOption.SELECTION_OPTION_TYPE = addOnItem.SELECTION_OPTION_TYPE;
                                                // Options already in the cart are pre-selected in
                                                // the shared list, so adding without touching the
                                                // add-ons keeps them in the string sent with the
                                                // cart update.
                                                if("Yes".equalsIgnoreCase(addOnOption.OPTION_FOUND_IN_CART)){
                                                    selectedCategoryOptionsList.add(addOnOption);
                                                }
                                                addOnItem.menu_item_addon_options_list.add(addOnOption);
                                            }
                                        }
                                        item.menuitem_addon_list.add(addOnItem);
                                    }
                                }

                                // The alcoholic flag is taken from the tapped list row, not from
                                // this response, because only the row carries it.
                                item.ALCOHOLIC_ITEM = obj.ALCOHOLIC_ITEM;

                                // The dialog opens only after a successful parse; a JSON error or
                                // a response without data leaves no dialog.
                                displayProductDetailDialog(item);
                            } else {
                                AppConstants.displayErrorDialog(activity, getString(R.string.no_data_available));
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
                params.put("store_id", data.STORE_ID);
                params.put("branch_id", data.BRANCH_ID);
                params.put("customer_id", OTB_CUSTOMERS_ID);
                params.put("hash_id", HASH_ID);
                params.put("rest_order_id", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("menu_cat_id", obj.menu_cat_id);
                params.put("menu_item_id", obj.ID);
                params.put("has_diff_flav", obj.HAS_DIFF_FLAVOURS);
                params.put("has_diff_size", obj.HAS_DIFF_SIZES);
                params.put("flav_id", flav_id);
                params.put("size_id", size_id);
                params.put("has_diff_addon", obj.HAS_ADDONS);
                // Sends the row's stored add-on selection, or "NA"; later re-price requests
                // rebuild the string from the live selection instead.
                params.put("selected_addon_options", selected_addon_options);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params",""+params);
                return params;
            }
        };

        // Adding request to request queue
        showMyDetailRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(showMyDetailRequest, "json_obj_req");
    }

    /**
     * Price label of the current item dialog, bound in displayProductDetailDialog and overwritten
     * by each re-price response.
     */
    CustomTextView txt_price;

    /**
     * One row per add-on category of the item, each holding its options in a nested list.
     * SELECTION_OPTION_TYPE "Radio", ignoring case, gives single choice; any other value,
     * including null, gives multiple choice with checkboxes.
     */
    public class CategoriesRecyclerAdapter extends RecyclerView.Adapter<CategoriesRecyclerAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CustomTextView txt_add_on_category_name;
            public RecyclerView categories_option_recycler_view;

            public MyViewHolder(View view) {
                super(view);
                txt_add_on_category_name = view.findViewById(R.id.txt_add_on_category_name);
                categories_option_recycler_view = view.findViewById(R.id.categories_option_recycler_view);
            }
        }

        List<RestaurantBeans> adapterMainScreenList;
        Activity activity;

        public CategoriesRecyclerAdapter(Activity activity, List<RestaurantBeans> adapterMainScreenList) {
            this.activity = activity;
            this.adapterMainScreenList = adapterMainScreenList;
        }

        @Override
        public CategoriesRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_item_categories_list_restaurant, parent, false);
            return new CategoriesRecyclerAdapter.MyViewHolder(itemView);
        }
        public void onBindViewHolder(final CategoriesRecyclerAdapter.MyViewHolder holder, final int position) {
            final RestaurantBeans obj = adapterMainScreenList.get(position);

            if (obj.NAME != null && obj.NAME.length() > 0) {
                holder.txt_add_on_category_name.setText(obj.NAME);
            }
            AppConstants.printLog("menu_item_addon_options_list----->",""+obj.menu_item_addon_options_list);
            // A category without options hides its nested list and shows only the category name.
            if(obj.menu_item_addon_options_list != null && obj.menu_item_addon_options_list.size()>0){
                if ("Radio".equalsIgnoreCase(obj.SELECTION_OPTION_TYPE)) {
                    CategoriesOptionsRadioRecyclerAdapter adapter = new CategoriesOptionsRadioRecyclerAdapter(activity, obj.menu_item_addon_options_list);
                    holder.categories_option_recycler_view.setAdapter(adapter);
                }else{
                    CategoriesOptionsCheckboxRecyclerAdapter adapter = new CategoriesOptionsCheckboxRecyclerAdapter(activity, obj.menu_item_addon_options_list);
                    holder.categories_option_recycler_view.setAdapter(adapter);
                }
                holder.categories_option_recycler_view.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));
                holder.categories_option_recycler_view.setVisibility(View.VISIBLE);
            }else{
                holder.categories_option_recycler_view.setVisibility(View.GONE);
            }
        }
        public int getItemCount() {
            return adapterMainScreenList.size();
        }

        /**
         * Single-choice add-on options: row_index marks the chosen row, and the shared
         * selectedCategoryOptionsList holds at most this category's chosen option after a tap.
         */
        public class CategoriesOptionsRadioRecyclerAdapter extends RecyclerView.Adapter<CategoriesOptionsRadioRecyclerAdapter.MyViewHolder> {

            List<RestaurantBeans> adapterMainScreenList;
            Activity activity;
            int row_index = -1;

            public CategoriesOptionsRadioRecyclerAdapter(Activity activity, List<RestaurantBeans> adapterMainScreenList) {
                this.activity = activity;
                this.adapterMainScreenList = adapterMainScreenList;
            }

            public class MyViewHolder extends RecyclerView.ViewHolder {
                public CheckBox checkbox;
                public CustomTextView txt_price;
                public LinearLayout ll_main;

                public MyViewHolder(View view) {
                    super(view);
                    ll_main = view.findViewById(R.id.ll_main);
                    checkbox = view.findViewById(R.id.checkbox);
                    txt_price = view.findViewById(R.id.txt_price);
                }
            }

            @Override
            public CategoriesOptionsRadioRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection_list, parent, false);
                return new CategoriesOptionsRadioRecyclerAdapter.MyViewHolder(itemView);
            }

            public void onBindViewHolder(final CategoriesOptionsRadioRecyclerAdapter.MyViewHolder holder, final int position) {
                final RestaurantBeans obj = adapterMainScreenList.get(position);

                if (obj.OPTION_NAME != null && obj.OPTION_NAME.length() > 0) {
                    holder.checkbox.setText(obj.OPTION_NAME);
                }
                if (obj.PRICE != null && obj.PRICE.length() > 0) {
                    holder.txt_price.setText(obj.CURRENCY_SYMBOL+" "+obj.PRICE);
                }
                holder.checkbox.setButtonDrawable(getResources().getDrawable(R.drawable.radio_selector));
                AppConstants.printLog("selectedCategoryOptionsList-->RADIO",""+selectedCategoryOptionsList.size());
                // An option already in the cart takes row_index, so the setChecked call below
                // leaves it checked, until a tap in this category chooses for it.
                if(AppConstants.nullCheckWithoutToast(obj.OPTION_FOUND_IN_CART) && obj.OPTION_FOUND_IN_CART.equalsIgnoreCase("Yes")) {
                    // The found-in-cart flag is cleared on all rows at the first tap in this
                    // category, so after that only row_index decides the check.
                    holder.checkbox.setChecked(true);
                    row_index = holder.getAdapterPosition();
                }
                holder.checkbox.setChecked(position == row_index);

                // Tapping the checked row deselects it and removes its first entry from the shared
                // list. Tapping another row checks it, removes other options of the same category
                // from the shared list, and adds this one if absent. Example: [7:21, 9:40] plus a
                // tap on 7:22 gives [9:40, 7:22]. The item is then re-priced with the add area
                // re-enabled.
                holder.ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for(int i=0;i<adapterMainScreenList.size();i++){
                            adapterMainScreenList.get(i).OPTION_FOUND_IN_CART = "No";
                        }
                        if(holder.checkbox.isChecked()){
                            row_index = -1;
                            holder.checkbox.setChecked(false);
                            if(selectedCategoryOptionsList != null && selectedCategoryOptionsList.size()>0){
                                for(int i=0;i<selectedCategoryOptionsList.size();i++){
                                    if(selectedCategoryOptionsList.get(i).OTB_REST_ITEMS_ADDONS_CAT_OPT_ID.equalsIgnoreCase(obj.OTB_REST_ITEMS_ADDONS_CAT_OPT_ID)){
                                        selectedCategoryOptionsList.remove(i);
                                        break;
                                    }
                                }
                            }
                        }else{
                            row_index = holder.getAdapterPosition();
                            holder.checkbox.setChecked(true);
                            String otb_rest_items_addons_cat_id = adapterMainScreenList.get(position).OTB_REST_ITEMS_ADDONS_CAT_ID;
                            String otb_rest_items_addons_cat_opt_id = adapterMainScreenList.get(position).OTB_REST_ITEMS_ADDONS_CAT_OPT_ID;
                            if(selectedCategoryOptionsList != null){
                                if(selectedCategoryOptionsList.size()>0) {
                                    for (int j = 0; j < selectedCategoryOptionsList.size(); j++) {
                                        if (otb_rest_items_addons_cat_id.equalsIgnoreCase(selectedCategoryOptionsList.get(j).OTB_REST_ITEMS_ADDONS_CAT_ID)) {
                                            // The inner loop steps k back after each removal so
                                            // the element that slid into position k is not
                                            // skipped.
                                            for (int k = 0; k < selectedCategoryOptionsList.size(); k++) {
                                                if (otb_rest_items_addons_cat_id.equalsIgnoreCase(selectedCategoryOptionsList.get(k).OTB_REST_ITEMS_ADDONS_CAT_ID)) {
                                                    if (!otb_rest_items_addons_cat_opt_id.equalsIgnoreCase(selectedCategoryOptionsList.get(k).OTB_REST_ITEMS_ADDONS_CAT_OPT_ID)) {
                                                        selectedCategoryOptionsList.remove(k);
                                                        k--;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    boolean alreadySelected = false;
                                    for (int l = 0; l < selectedCategoryOptionsList.size(); l++) {
                                        if (selectedCategoryOptionsList.get(l).OTB_REST_ITEMS_ADDONS_CAT_OPT_ID.equalsIgnoreCase(otb_rest_items_addons_cat_opt_id)) {
                                            alreadySelected = true;
                                        }
                                    }
                                    if (!alreadySelected) {
                                        selectedCategoryOptionsList.add(obj);
                                    }
                                } else {
                                    selectedCategoryOptionsList.add(obj);
                                }
                            }
                        }
                        getRestaurantItemDetailsForNewPrice(selectedRestaurantItem,true);
                        // Repaints so the previously checked row in this category is unchecked.
                        notifyDataSetChanged();
                    }
                });
            }
            public int getItemCount() {
                return adapterMainScreenList.size();
            }
        }

        /**
         * Multiple-choice add-on options: each row toggles independently, and its own CheckBox
         * holds the state, so this adapter is not notified after a tap.
         */
        public class CategoriesOptionsCheckboxRecyclerAdapter extends RecyclerView.Adapter<CategoriesOptionsCheckboxRecyclerAdapter.MyViewHolder> {

            List<RestaurantBeans> adapterMainScreenList;
            Activity activity;
            int row_index = -1;

            public CategoriesOptionsCheckboxRecyclerAdapter(Activity activity, List<RestaurantBeans> adapterMainScreenList) {
                this.activity = activity;
                this.adapterMainScreenList = adapterMainScreenList;
            }

            public class MyViewHolder extends RecyclerView.ViewHolder {
                public CheckBox checkbox;
                public CustomTextView txt_price;
                public LinearLayout ll_main;

                public MyViewHolder(View view) {
                    super(view);
                    ll_main = view.findViewById(R.id.ll_main);
                    checkbox = view.findViewById(R.id.checkbox);
                    txt_price = view.findViewById(R.id.txt_price);
                }
            }

            @Override
            public CategoriesOptionsCheckboxRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection_list, parent, false);
                return new CategoriesOptionsCheckboxRecyclerAdapter.MyViewHolder(itemView);
            }
            public void onBindViewHolder(final CategoriesOptionsCheckboxRecyclerAdapter.MyViewHolder holder, final int position) {
                final RestaurantBeans obj = adapterMainScreenList.get(position);

                if (obj.OPTION_NAME != null && obj.OPTION_NAME.length() > 0) {
                    holder.checkbox.setText(obj.OPTION_NAME);
                }
                if (obj.PRICE != null && obj.PRICE.length() > 0) {
                    holder.txt_price.setText(obj.CURRENCY_SYMBOL+" "+obj.PRICE);
                }
                holder.checkbox.setButtonDrawable(getResources().getDrawable(R.drawable.checked_button));
                // Options already in the cart start checked.
                if(AppConstants.nullCheckWithoutToast(obj.OPTION_FOUND_IN_CART) && obj.OPTION_FOUND_IN_CART.equalsIgnoreCase("Yes")) {
                    holder.checkbox.setChecked(true);
                }
                holder.ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping toggles the option. Unchecking removes the first selection entry
                        // with the same option id; checking adds it once.
                        if(holder.checkbox.isChecked()){
                            holder.checkbox.setChecked(false);
                            if(selectedCategoryOptionsList != null && selectedCategoryOptionsList.size()>0){
                                for(int i=0;i<selectedCategoryOptionsList.size();i++){
                                    if(selectedCategoryOptionsList.get(i).OTB_REST_ITEMS_ADDONS_CAT_OPT_ID.equalsIgnoreCase(obj.OTB_REST_ITEMS_ADDONS_CAT_OPT_ID)){
                                        selectedCategoryOptionsList.remove(i);
                                        break;
                                    }
                                }
                            }
                        }else{
                            // Any entries with this option id are removed before the single add,
                            // so the option appears once in the shared list.
                            holder.checkbox.setChecked(true);
                            String otb_rest_items_addons_cat_opt_id = adapterMainScreenList.get(position).OTB_REST_ITEMS_ADDONS_CAT_OPT_ID;
                            if(selectedCategoryOptionsList != null && selectedCategoryOptionsList.size()>0) {
                                for (int j = 0; j < selectedCategoryOptionsList.size(); j++) {
                                    if (otb_rest_items_addons_cat_opt_id.equalsIgnoreCase(selectedCategoryOptionsList.get(j).OTB_REST_ITEMS_ADDONS_CAT_OPT_ID)) {
                                        selectedCategoryOptionsList.remove(j);
                                    }
                                }
                            }
                            if(selectedCategoryOptionsList != null){
                                if(selectedCategoryOptionsList.size()>0) {
                                    boolean alreadySelected = false;
                                    for (int l = 0; l < selectedCategoryOptionsList.size(); l++) {
                                        if (selectedCategoryOptionsList.get(l).OTB_REST_ITEMS_ADDONS_CAT_OPT_ID.equalsIgnoreCase(obj.OTB_REST_ITEMS_ADDONS_CAT_OPT_ID)) {
                                            alreadySelected = true;
                                        }
                                    }
                                    if (!alreadySelected) {
                                        selectedCategoryOptionsList.add(obj);
                                    }
                                } else {
                                    selectedCategoryOptionsList.add(obj);
                                }
                            }
                        }
                        // Every toggle re-prices the item with the new selection and re-enables
                        // the add area when the response arrives.
                        getRestaurantItemDetailsForNewPrice(selectedRestaurantItem,true);
                        AppConstants.printLog("selectedCategoryOptionsList-->CHECKBOX",""+selectedCategoryOptionsList.size());
                    }
                });
            }
            public int getItemCount() {
                return adapterMainScreenList.size();
            }
        }
    }

    /**
     * Sends the cart change for the open item. Success ("msg" equal to "1") stores the returned
     * order id and hash in fields and PrefManager, shows the bottom bar, links the order to the
     * table in waiter mode, and re-prices, which reloads the cart quantity and dims the add area
     * again. Any other msg shows the server's "message"; if that key is missing, getString throws
     * JSONException, which is only printed.
     */
    private void updateCartForCustomerForRestaurantService(final RestaurantBeans obj) {
        showProgressDialog();
        AppConstants.printLog("Url", "https://ws.kioskmenu.example/Customer_webservices/updateCartForCustomerForRestaurantService/");
        StringRequest login_req = new StringRequest(Request.Method.POST, "https://ws.kioskmenu.example/Customer_webservices/updateCartForCustomerForRestaurantService/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog("Response", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("1")) {
                        if (jsonObject.has("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID")) {
                            OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = jsonObject.getString("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID");
                            prefManager.setOtbCustomersOrdersRestaurantsId(OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                            ll_bottom.setVisibility(View.VISIBLE);
                        }
                        if (jsonObject.has("HASH_ID")) {
                            HASH_ID = jsonObject.getString("HASH_ID");
                            prefManager.setHashIdRestaurant(HASH_ID);
                        }
                        if(prefManager.getKioskType().equalsIgnoreCase("Waiter")) {
                            updateTableTypeNumberWithCurrentOrderDetailsForRestaurantService();
                        }
                        getRestaurantItemDetailsForNewPrice(selectedRestaurantItem,false);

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
                Map<String, String> params = new HashMap<>();
                // menu_item_id comes from the last details response, not from the tapped row.
                params.put("menu_item_id", menu_item_id);
                params.put("item_flav_id", flav_id);
                params.put("item_size_id", size_id);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("OTB_CUSTOMERS_ID",OTB_CUSTOMERS_ID);
                params.put("OTB_STORES_ID",data.STORE_ID);
                params.put("OTB_STORES_BRANCHES_ID",data.BRANCH_ID);
                params.put("QUANTITY", QUANTITY+"");
                params.put("PRICE", PRICE+"");
                params.put("menu_item_price_id", OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID+"");
                params.put("updateCart_from", "Kiosk");
                params.put("updateCart_by", "Customer");
                params.put("updateCart_by_id", OTB_CUSTOMERS_ID);
                params.put("item_special_inst", item_special_inst);
                params.put("selected_addon_options", selected_addon_options);
                // The spicy level is always sent as "Medium"; the dialog has no control for it.
                params.put("SELECTED_SPICY_LEVEL", "Medium");
                // Age confirmation can be sent as "Yes" because validation already required the
                // age box to be ticked for alcoholic items.
                if(AppConstants.nullCheckWithoutToast(obj.ALCOHOLIC_ITEM) && obj.ALCOHOLIC_ITEM.equalsIgnoreCase("Yes")){
                    params.put("ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER", "Yes");
                    params.put("CONTAINS_ALCOHOLIC_ITEM", "Yes");
                }else{
                    params.put("ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER", "NA");
                    params.put("CONTAINS_ALCOHOLIC_ITEM", "No");
                }
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", "" + params);
                return params;
            }
        };
        login_req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(login_req, "json_obj_req");
    }

    /**
     * Links the current order id and hash to the waiter's table. No progress dialog is shown, and
     * the response is only logged. After a successful cancel it runs with the reset values "-99"
     * and "NA".
     */
    private void updateTableTypeNumberWithCurrentOrderDetailsForRestaurantService() {
        AppConstants.printLog("Url", "https://ws.kioskmenu.example/Store_webservices/updateTableTypeNumberWithCurrentOrderDetailsForRestaurantService/");
        StringRequest login_req = new StringRequest(Request.Method.POST, "https://ws.kioskmenu.example/Store_webservices/updateTableTypeNumberWithCurrentOrderDetailsForRestaurantService/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppConstants.printLog("Response", "" + response);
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
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID",OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID", OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID);
                params.put("STORE_ID", prefManager.getLoggedInStoresId());
                params.put("BRANCH_ID", prefManager.getLoggedInStoreBranchId());
                params.put("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID", OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", "" + params);
                return params;
            }
        };
        login_req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(login_req, "json_obj_req");
    }

    /**
     * Cancels the open order before it is placed. The params read the current ids, which are reset
     * only inside the success branch, so the request carries the order being cancelled.
     */
    private void cancelOrderByStoreByCustomerForRestaurantServiceFromKioskBefPlacingOrder() {
        showProgressDialog();
        AppConstants.printLog("cancelOrderByStoreByCustomerForRestaurantServiceurl", "https://ws.kioskmenu.example/Customer_webservices/cancelOrderByStoreByCustomerForRestaurantServiceFromKioskBefPlacingOrder/");
        StringRequest reviewOrderRequest = new StringRequest(Request.Method.POST, "https://ws.kioskmenu.example/Customer_webservices/cancelOrderByStoreByCustomerForRestaurantServiceFromKioskBefPlacingOrder/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("cancelOrderByStoreByCustomerForRestaurantService_responseresponse:", response.toString());
                        try {
                            JSONObject json_data = new JSONObject(response.toString());
                            if (json_data.has("msg")) {
                                String msg = json_data.getString("msg");
                                // On success the ids are reset in fields and PrefManager, the
                                // table link is updated with the reset values, a toast shows the
                                // server message or the default text, and the screen closes.
                                if(msg.equalsIgnoreCase("1")) {
                                    OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = "-99";
                                    HASH_ID = "NA";
                                    prefManager.setHashIdRestaurant(HASH_ID);
                                    prefManager.setOtbCustomersOrdersRestaurantsId(OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                                    updateTableTypeNumberWithCurrentOrderDetailsForRestaurantService();
                                    if(json_data.has("message")){
                                        Toast.makeText(activity,json_data.getString("message"), Toast.LENGTH_SHORT).show();
                                        // On success, the screen closes after the toast.
                                        finish();
                                    }else {
                                        Toast.makeText(activity, getString(R.string.cancelled_successfully), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }else{
                                    AppConstants.displayErrorDialog(activity,json_data.getString("message"));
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
                params.put("store_id", data.STORE_ID);
                params.put("branch_id", data.BRANCH_ID);
                params.put("customer_id", OTB_CUSTOMERS_ID);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Cancel_param", ":" + params);
                return params;
            }
        };
        reviewOrderRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(reviewOrderRequest, "json_obj_req");
    }

    /**
     * Checks the waiter's unfinished order, reading ids straight from PrefManager. Only the listed
     * statuses, compared ignoring case, open GoToMyOrder; any other status, a missing status or a
     * failure does nothing, so the tap has no visible effect.
     */
    private void getOrderStatusForRestaurantService() {
        AppConstants.printLog("getOrderStatusForRestaurantServiceurl", "https://ws.kioskmenu.example/Common_webservices/getOrderStatusForRestaurantService/");
        StringRequest reviewOrderRequest = new StringRequest(Request.Method.POST, "https://ws.kioskmenu.example/Common_webservices/getOrderStatusForRestaurantService/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppConstants.printLog("getOrderStatusForRestaurantService_responseresponse:", response.toString());
                        try {
                            JSONObject json_data = new JSONObject(response.toString());
                            String paymentMode = "";
                            String card_pay_by = "";
                            // PAYMENT_METHOD containing "Card" gives "Card", and exactly "Card at
                            // Table (self pay)" also sets "By Self"; any other method gives
                            // "Cash"; a missing key leaves both empty. Example: "Card at Table
                            // (self pay)" gives payment_mode "Card" and card_pay_by "By Self".
                            if (json_data.has("PAYMENT_METHOD")) {
                                String paymentMethod = json_data.getString("PAYMENT_METHOD");
                                if (paymentMethod.contains("Card")) {
                                    paymentMode = "Card";
                                    if (paymentMethod.equalsIgnoreCase("Card at Table (self pay)")) {
                                        card_pay_by = "By Self";
                                    }
                                } else {
                                    paymentMode =  "Cash";
                                }
                            }
                            String currencyCode = "";
                            if(json_data.has("STORE_CURRENCY_CODE")){
                                currencyCode = json_data.getString("STORE_CURRENCY_CODE");
                            }
                            String orderId = "";
                            if(json_data.has("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID")){
                                orderId = json_data.getString("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID");
                            }
                            if(json_data.has("STORE_LEVEL_ORDER_STATUS")) {
                                if (json_data.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Accepted") ||
                                        json_data.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Cooking - Completed") ||
                                        json_data.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Delivered") ||
                                        json_data.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Ready for Cash Payment - Kiosk Table") ||
                                        json_data.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Ready for Card Payment - Kiosk Table") ||
                                        json_data.getString("STORE_LEVEL_ORDER_STATUS").equalsIgnoreCase("Complete")) {
                                    Intent intent = new Intent(activity, GoToMyOrder.class);
                                    intent.putExtra("payment_mode", paymentMode);
                                    intent.putExtra("card_pay_by", card_pay_by);
                                    intent.putExtra("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", orderId);
                                    intent.putExtra("STORE_CURRENCY_CODE", currencyCode);
                                    startActivity(intent);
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
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Uses the values saved in PrefManager rather than this activity's fields.
                params.put("OTB_CUSTOMERS_ID", prefManager.getKioskDummyCustomerNumber());
                params.put("HASH_ID", prefManager.getHashIdRestaurant());
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID",prefManager.getOtbCustomersOrdersRestaurantsId());
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("getOrderStatusForRestaurantService_param", ":" + params);
                return params;
            }
        };
        reviewOrderRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(reviewOrderRequest, "json_obj_req");
    }
}
