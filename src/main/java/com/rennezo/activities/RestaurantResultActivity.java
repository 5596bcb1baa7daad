/*
 * Shows the menu items of a restaurant branch, grouped by menu category, and lets the customer add
 * a chosen item to the restaurant order's cart, using HTTP POST requests sent through a shared
 * Volley queue. onResume loads the category list into an outer RecyclerView, and each category row
 * holds an inner list of items. Tapping an item stores it in selectedRestaurantItem and fetches
 * its details, and the response opens a dialog with flavour, size or flavour/size options and a
 * quantity stepper. The option lists, the dialog and the cart call all share activity fields for
 * the current selection: flav_id, size_id, PRICE, the price id, QUANTITY and the existing cart
 * quantity. "-99" marks a flavour or size that is not chosen yet. After a successful cart update,
 * the order id and hash id are saved to PrefManager and the price and cart quantity are fetched
 * again.
 */
package com.rennezo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class RestaurantResultActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Back arrow; onClick finishes the activity when it is tapped.
     */
    ImageView img_back;

    /**
     * The activity itself, kept as a Context for dialogs, Glide, PrefManager and the Volley
     * singleton, and for the adapters' inflating and checks.
     */
    Activity activity = RestaurantResultActivity.this;

    /**
     * One loading dialog shared by every request here. It is shown before each POST and dismissed
     * in each response and error listener.
     */
    ProgressDialog mProgressDialog;
    /**
     * Outer list with one row per menu category. Each row holds its own nested RecyclerView of
     * items.
     */
    RecyclerView restaurant_menu_recycler_view;
    /**
     * Categories parsed from the last list response. It is replaced by a new list whenever
     * REC_START_POSITION is still -99 at parse time.
     */
    List<RestaurantBeans> restaurantList;
    List<RestaurantBeans> menuList;
    /**
     * Bean taken from the serializable "data" intent extra when the extra is present; otherwise it
     * stays null.
     */
    RestaurantBeans data;
    /**
     * List bean the user last tapped. Both detail requests and the cart response's price refresh
     * read its menu_cat_id, ID and HAS_* flags. It must be set before any option tap or cart
     * update leads to getRestaurantItemDetailsForNewPrice.
     */
    RestaurantBeans selectedRestaurantItem;
    /**
     * txt_no_data_available replaces the list when there is nothing to show. txt_results shows the
     * server's item count.
     */
    CustomTextView txt_no_data_available, txt_results;

    /**
     * Holds the kiosk customer number, the restaurant order id and the hash id across screens. The
     * cart response writes the latter two back into it.
     */
    PrefManager prefManager;
    /**
     * OTB_CUSTOMERS_ID is read once in onCreate. HASH_ID starts from prefs, can be replaced by the
     * intent extra, and is replaced again by a successful cart update.
     */
    String OTB_CUSTOMERS_ID, HASH_ID;
    String OTB_STORES_ID, OTB_STO_BRANCHES_ID;
    /**
     * Category to load. While it is empty, neither onResume nor closing the dialog requests the
     * list.
     */
    String BRANCH_MENU_CAT_NAME = "";
    /**
     * The "-99" default is overwritten in onCreate from prefs, and then from the "rest_order_id"
     * extra when that is present.
     */
    String OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = "-99";
    /**
     * Count string from the list response, shown in the results header.
     */
    String num_of_items_found_on_search = "";
    /**
     * Sent as the paging start with a fixed page of 20. While it is -99, each list response
     * rebuilds restaurantList instead of adding to it.
     */
    int REC_START_POSITION = -99;
    /**
     * menu_item_id comes from the details response and is what the cart request sends. flav_id and
     * size_id hold the chosen option ids, or "-99" for none; validation and the option adapters
     * compare them against that marker.
     */
    String menu_item_id, flav_id = "-99", size_id = "-99";
    /**
     * Special instructions text sent with the cart update. An empty box is replaced by "NA" before
     * sending.
     */
    String item_special_inst = "NA";
    /**
     * Reset to "" each time an item is opened. It is then filled from the item's own price, a
     * tapped option row, or a price-refresh response, and validation requires it to be non-empty
     * for flavour/size combinations.
     */
    String OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;//to be used on Add to cart for price
    /**
     * Set to true when the details response contains a flavour list, or a flavour/size combination
     * list. Reset to false for every newly tapped item.
     */
    boolean isFlavour = false;
    /**
     * Set to true when the details response contains a size list, or a combination list. Together
     * with isFlavour, it decides whether a tap waits for the other choice before repricing.
     */
    boolean isSize = false;
    /**
     * Current item dialog. displayProductDetailDialog dismisses any one still showing before it
     * builds a new one, so at most one is open.
     */
    Dialog dialogRestaurantItemDetail;
    /**
     * Tap target for adding to the order. It is dimmed to 0.5 alpha and disabled while the
     * quantity equals the quantity already in the cart, and re-enabled by the plus or minus
     * buttons.
     */
    RelativeLayout rl_add_to_cart;
    CustomButton btn_add_to_order;
    /**
     * Taken from storeDetails in the list response. It prefixes list prices and the total on the
     * add button.
     */
    String STORE_CURRENCY_SYMBOL = "";
    /**
     * Unit price of the current selection as text. Button totals multiply it by QUANTITY, and the
     * cart request sends it unchanged.
     */
    String PRICE;
    /**
     * Views of the dialog that is currently open, reassigned each time a dialog is built, so that
     * the price-refresh callback can update them later.
     */
    CustomTextView txt_price, txt_quantity, txt_quantity_2;
    /**
     * Quantity chosen in the dialog. It starts at 1 for each dialog, or at the cart quantity when
     * that is positive.
     */
    int QUANTITY = 1;
    /**
     * Cart quantity and price of the current selection as returned by the server. An empty
     * quantity means the selection is not in the cart; a positive one switches the button label to
     * the change-quantity text.
     */
    String EXISTING_CART_ITEM_QTY = "", EXISTING_CART_ITEM_PRICE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, and the layout must be set before initViews looks up views in
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_restaurant_result);

        // Views are bound before any request can be sent, because the response handlers write into
        // them.
        initViews();
        mProgressDialog = AppConstants.getDialog(activity);
        prefManager = new PrefManager(activity);
        // Stored values are read first so that the intent extras below can override them.
        OTB_CUSTOMERS_ID = prefManager.getKioskDummyCustomerNumber();
        OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = prefManager.getOtbCustomersOrdersRestaurantsId();
        HASH_ID = prefManager.getHashIdRestaurant();
        // Each extra is read only when present, so a missing extra keeps the field's default or
        // stored value.
        if (getIntent().hasExtra("data")) {
            data = (RestaurantBeans) getIntent().getSerializableExtra("data");
        }
        if (getIntent().hasExtra("OTB_STORES_ID")) {
            OTB_STORES_ID = getIntent().getStringExtra("OTB_STORES_ID");
        }
        if (getIntent().hasExtra("OTB_STO_BRANCHES_ID")) {
            OTB_STO_BRANCHES_ID = getIntent().getStringExtra("OTB_STO_BRANCHES_ID");
        }
        // An order id passed in by the caller takes priority over the one saved in prefs.
        if (getIntent().hasExtra("rest_order_id")) {
            OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = getIntent().getStringExtra("rest_order_id");
        }
        if (getIntent().hasExtra("BRANCH_MENU_CAT_NAME")) {
            BRANCH_MENU_CAT_NAME = getIntent().getStringExtra("BRANCH_MENU_CAT_NAME");
        }
        // search_str is declared further down, but field initializers run before onCreate, so its
        // "NA" default is already set here.
        if (getIntent().hasExtra("search_str")) {
            search_str = getIntent().getStringExtra("search_str");
        }
        // A caller-supplied hash id overrides the stored restaurant hash id.
        if (getIntent().hasExtra("HASH_ID")) {
            HASH_ID = getIntent().getStringExtra("HASH_ID");
        }
    }

    @Override
    protected void onResume() {
        // Loading in onResume rather than onCreate refreshes the list, including the in-cart
        // badges, each time the screen comes back to the front.
        super.onResume();

        // With no category name no request is sent, and the list keeps whatever the layout shows
        // at start.
        if (BRANCH_MENU_CAT_NAME != null && BRANCH_MENU_CAT_NAME.length() > 0) {
            getRestaurantAllMenuItemsByMenuCategory();
        }
    }

    private void initViews() {
        restaurant_menu_recycler_view = (RecyclerView) findViewById(R.id.restaurant_menu_recycler_view);
        // A vertical LinearLayoutManager is set here so the view can lay out before data arrives.
        // The list response sets a new one again after it attaches its adapter.
        restaurant_menu_recycler_view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        txt_no_data_available = (CustomTextView) findViewById(R.id.txt_no_data_available);
        txt_results = (CustomTextView) findViewById(R.id.txt_results);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
    }

    /**
     * Dismisses only when the dialog exists, is showing, and the activity is not finishing.
     * Dismissing a dialog of a finishing activity can raise a window error.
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
     * Shows the dialog only when it is not already visible and the activity is alive, so
     * back-to-back requests reuse one visible dialog.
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

    /**
     * The back image is the only view registered with this listener.
     */
    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
        }
    }

    /**
     * Outer adapter with one row per menu category. Each bind gives the row's nested RecyclerView
     * a fresh item adapter built from that category's menu_item_list.
     */
    public class RestaurantRecyclerAdapter extends RecyclerView.Adapter<RestaurantRecyclerAdapter.MyViewHolder> {
        /**
         * The list passed in is held by reference, not copied; in the list response it is
         * restaurantList itself.
         */
        List<RestaurantBeans> adapterOneWayList;

        public RestaurantRecyclerAdapter(List<RestaurantBeans> adapterMainScreenList) {
            this.adapterOneWayList = adapterMainScreenList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with the parent but not attached, so the RecyclerView can size
            // and attach it itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_category, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final RestaurantBeans data = adapterOneWayList.get(position);
            // A null or empty category name leaves the text view as it is.
            if (data.menu_cat_name != null && data.menu_cat_name.length() > 0) {
                holder.txt_menu_category_name.setText(data.menu_cat_name);
            }

            // A category with no items gets a null adapter. This clears the nested list of a
            // reused row that previously showed another category.
            if (data.menu_item_list != null && data.menu_item_list.size() > 0) {
                RestaurantMenuCategoryItemRecyclerAdapter adapter = new RestaurantMenuCategoryItemRecyclerAdapter(data.menu_item_list);
                holder.item_menu_recycler_view.setAdapter(adapter);
            } else {
                holder.item_menu_recycler_view.setAdapter(null);
            }
        }

        @Override
        public int getItemCount() {
            return adapterOneWayList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_menu_category_name;
            LinearLayout ll_main;
            RecyclerView item_menu_recycler_view;

            public MyViewHolder(View view) {
                super(view);
                ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
                txt_menu_category_name = (CustomTextView) view.findViewById(R.id.txt_menu_category_name);
                item_menu_recycler_view = (RecyclerView) view.findViewById(R.id.item_menu_recycler_view);
                // A GridLayoutManager with a span count of 1 lays the items out in a single
                // column.
                item_menu_recycler_view.setLayoutManager(new GridLayoutManager(activity, 1));
            }
        }

        /**
         * Inner adapter for the items of one category. It shows each item's name with an option
         * count, description, price, cart badge, image and active state, and a tap starts the
         * details request.
         */
        public class RestaurantMenuCategoryItemRecyclerAdapter extends RecyclerView.Adapter<RestaurantMenuCategoryItemRecyclerAdapter.MyViewHolder> {
            List<RestaurantBeans> menuCategoryItemList;

            public RestaurantMenuCategoryItemRecyclerAdapter(List<RestaurantBeans> menuCategoryItemList) {
                this.menuCategoryItemList = menuCategoryItemList;
            }

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_restaurant_menu_items_for_selected_category, parent, false);

                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(MyViewHolder holder, final int position) {
                // Items bound here are beans built by the list response. They carry the category
                // name and id copied from their parent category.
                final RestaurantBeans data = menuCategoryItemList.get(position);

                // Rows alternate backgrounds by adapter position: 0, 2 and 4 get red_square_bg,
                // and 1, 3 and 5 get light_red_square_bg.
                if (holder.getAdapterPosition() % 2 == 0) {
                    holder.ll_main.setBackground(getResources().getDrawable(R.drawable.red_square_bg));
                } else {
                    holder.ll_main.setBackground(getResources().getDrawable(R.drawable.light_red_square_bg));
                }

                String menu_item_name = "";
                if (data.NAME != null && data.NAME.length() > 0) {
                    menu_item_name = data.NAME;
                }

                // At most one suffix is added, checked in the order sizes, flavours, combinations,
                // and a count of "0" is skipped. For example, NAME "Pizza" with
                // AVAILABLE_NUM_OF_SIZES "0" and AVAILABLE_NUM_OF_FLAVOURS "4" gives "Pizza(4
                // Flavours)".
                if (AppConstants.nullCheckWithoutToast(data.AVAILABLE_NUM_OF_SIZES) && !data.AVAILABLE_NUM_OF_SIZES.equalsIgnoreCase("0")) {
                    menu_item_name += "(" + data.AVAILABLE_NUM_OF_SIZES + " Sizes)";
                } else if (AppConstants.nullCheckWithoutToast(data.AVAILABLE_NUM_OF_FLAVOURS) && !data.AVAILABLE_NUM_OF_FLAVOURS.equalsIgnoreCase("0")) {
                    menu_item_name += "(" + data.AVAILABLE_NUM_OF_FLAVOURS + " Flavours)";
                } else if (AppConstants.nullCheckWithoutToast(data.AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS) && !data.AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS.equalsIgnoreCase("0")) {
                    menu_item_name += "(" + data.AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS + " Size/Flavours)";
                }
                holder.txt_item_name.setText(menu_item_name);
                if (data.DESCRIPTION != null && data.DESCRIPTION.length() > 0) {
                    holder.txt_item_description.setText(data.DESCRIPTION);
                }

                if (data.PRICE != null && data.PRICE.length() > 0) {
                    // The list uses the store currency symbol from storeDetails, not a per-item
                    // symbol. If storeDetails was absent, the field keeps its previous value or
                    // "".
                    holder.txt_item_price.setText(STORE_CURRENCY_SYMBOL + " " + data.PRICE);
                }

                //Check if item exists in cart then display its cart quantity.
                if (data.EXIST_IN_CART != null && data.EXIST_IN_CART.length() > 0 && data.EXIST_IN_CART.equalsIgnoreCase("yes")
                        && data.EXIST_IN_CART_QTY != null && data.EXIST_IN_CART_QTY.length() > 0 && Double.parseDouble(data.EXIST_IN_CART_QTY) > 0) {
                    // The badge needs EXIST_IN_CART equal to "yes" in any letter case and a
                    // quantity that parses above zero. The quantity is parsed as a double, so
                    // "2.0" also counts. A non-numeric quantity throws NumberFormatException
                    // during binding.
                    holder.txt_exists_quantity.setVisibility(View.VISIBLE);
                    holder.txt_exists_quantity.setText(data.EXIST_IN_CART_QTY);
                } else {
                    holder.txt_exists_quantity.setVisibility(View.GONE);
                }

                // A non-empty image name is loaded by Glide with the no-image picture as
                // placeholder and error image. Otherwise that picture is loaded directly, which
                // also replaces any image left in a reused row.
                if (AppConstants.nullCheckWithoutToast(data.IMAGE_FILE_NAME)) {
                    Glide.with(activity)
                            .load(data.IMAGE_FILE_NAME)
                            .apply(new RequestOptions()
                                    .error(R.mipmap.no_image_available)
                                    .placeholder(R.mipmap.no_image_available))
                            .into(holder.img_item_menu);
                } else {
                    Glide.with(activity)
                            .load(R.mipmap.no_image_available)
                            .into(holder.img_item_menu);
                }

                // The bean is saved before the request, because later price refreshes and the cart
                // response read selectedRestaurantItem, not the dialog's bean.
                holder.ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedRestaurantItem = data;
                        getRestaurantItemDetails(data);
                    }
                });
                // Any status other than "Active", in any case, disables the row, dims it to half
                // opacity and shows the unavailable badge. A null or empty status leaves the row
                // in its previous state.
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

            /**
             * Holds the views of one item row, looked up once when the holder is created.
             */
            public class MyViewHolder extends RecyclerView.ViewHolder {
                CustomTextView txt_item_name, txt_item_description, txt_item_price;
                CircleImageView img_no_quantity_available;
                ImageView img_item_menu;
                LinearLayout ll_main;
                CustomTextView txt_exists_quantity;

                public MyViewHolder(View view) {
                    super(view);
                    txt_item_name = (CustomTextView) view.findViewById(R.id.txt_item_name);
                    txt_item_description = (CustomTextView) view.findViewById(R.id.txt_item_description);
                    txt_item_price = (CustomTextView) view.findViewById(R.id.txt_item_price);
                    ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
                    img_no_quantity_available = (CircleImageView) view.findViewById(R.id.img_no_quantity_available);
                    txt_exists_quantity = (CustomTextView) view.findViewById(R.id.txt_exists_quantity);
                    img_item_menu = (ImageView) view.findViewById(R.id.img_item_menu);
                }
            }
        }
    }

    /**
     * Builds the item dialog from the freshly parsed details bean. It wires the close, quantity
     * and add-to-cart controls, and shows only the option sections that have entries.
     */
    private void displayProductDetailDialog(final RestaurantBeans data) {
        // A dialog from a previous tap is closed first, but only while the activity is not
        // finishing.
        if (dialogRestaurantItemDetail != null && dialogRestaurantItemDetail.isShowing()) {
            if (!isFinishing()) {
                dialogRestaurantItemDetail.dismiss();
            }
        }
        dialogRestaurantItemDetail = new Dialog(activity);
        dialogRestaurantItemDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRestaurantItemDetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialogRestaurantItemDetail.setContentView(R.layout.dialog_restaurant_item_detail);
        // The window size is set after show(), sized to 95% of the screen in each direction. For
        // example, a 1080×1920 display gives a 1026×1824 dialog, since the cast to int truncates.
        dialogRestaurantItemDetail.show();

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);

        dialogRestaurantItemDetail.getWindow().setLayout(width, height);
        ImageView img_close = (ImageView) dialogRestaurantItemDetail.findViewById(R.id.img_close);
        CustomTextView txt_menu_name = (CustomTextView) dialogRestaurantItemDetail.findViewById(R.id.txt_menu_name);
        CustomTextView txt_menu_item_name = (CustomTextView) dialogRestaurantItemDetail.findViewById(R.id.txt_menu_item_name);
        // These views go into fields, not locals, because getRestaurantItemDetailsForNewPrice
        // updates them later from its callback.
        txt_price = (CustomTextView) dialogRestaurantItemDetail.findViewById(R.id.txt_price);
        CustomTextView txt_menu_item_description = (CustomTextView) dialogRestaurantItemDetail.findViewById(R.id.txt_menu_item_description);
        LinearLayout ll_flavours = (LinearLayout) dialogRestaurantItemDetail.findViewById(R.id.ll_flavours);
        RecyclerView flavours_recycler_view = (RecyclerView) dialogRestaurantItemDetail.findViewById(R.id.flavours_recycler_view);
        LinearLayout ll_sizes = (LinearLayout) dialogRestaurantItemDetail.findViewById(R.id.ll_sizes);
        RecyclerView sizes_recycler_view = (RecyclerView) dialogRestaurantItemDetail.findViewById(R.id.sizes_recycler_view);
        LinearLayout ll_flavours_sizes = (LinearLayout) dialogRestaurantItemDetail.findViewById(R.id.ll_flavours_sizes);
        RecyclerView flavours_sizes_recycler_view = (RecyclerView) dialogRestaurantItemDetail.findViewById(R.id.flavours_sizes_recycler_view);
        final CustomEditText edt_special_instructions = (CustomEditText) dialogRestaurantItemDetail.findViewById(R.id.edt_special_instructions);
        ImageView img_minus = (ImageView) dialogRestaurantItemDetail.findViewById(R.id.img_minus);
        txt_quantity = (CustomTextView) dialogRestaurantItemDetail.findViewById(R.id.txt_quantity);
        txt_quantity_2 = (CustomTextView) dialogRestaurantItemDetail.findViewById(R.id.txt_quantity_2);
        ImageView img_plus = (ImageView) dialogRestaurantItemDetail.findViewById(R.id.img_plus);
        btn_add_to_order = (CustomButton) dialogRestaurantItemDetail.findViewById(R.id.btn_add_to_order);
        rl_add_to_cart = (RelativeLayout) dialogRestaurantItemDetail.findViewById(R.id.rl_add_to_cart);
        final CustomTextView txt_disclaimer = (CustomTextView) dialogRestaurantItemDetail.findViewById(R.id.txt_disclaimer);
        if (data.DISCLAIMER != null && data.DISCLAIMER.length() > 0) {
            txt_disclaimer.setText(data.DISCLAIMER);
        }
        // ScrollingMovementMethod lets a long disclaimer scroll inside its own text view.
        txt_disclaimer.setMovementMethod(new ScrollingMovementMethod());
        if (data.SPECIAL_INSTRUCTION != null && data.SPECIAL_INSTRUCTION.length() > 0) {
            edt_special_instructions.setText(data.SPECIAL_INSTRUCTION);
        }
        // Closing reloads the category list, so in-cart badges and quantities reflect any cart
        // change made in the dialog.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRestaurantItemDetail.dismiss();
                if (BRANCH_MENU_CAT_NAME != null && BRANCH_MENU_CAT_NAME.length() > 0) {
                    getRestaurantAllMenuItemsByMenuCategory();
                }
            }
        });

        // Reset for each dialog so that a quantity from the previous item does not carry over.
        QUANTITY = 1;
        //If item exists in cart then display its cart quantity else by default 1
        if (data.EXISTING_CART_ITEM_QTY != null && data.EXISTING_CART_ITEM_QTY.length() > 0) {
            // When the item is already in the cart, the stepper starts at the cart quantity and
            // the add button is disabled until the quantity changes. For example, PRICE "4.50" and
            // a cart quantity of 2 give a label total of 9.0 before formatting. For items with
            // options, PRICE is still "" here, so the total is 0 until an option is chosen. A
            // non-integer quantity string throws NumberFormatException.
            if (Integer.parseInt(data.EXISTING_CART_ITEM_QTY) > 0) {
                QUANTITY = Integer.parseInt(data.EXISTING_CART_ITEM_QTY);
                txt_quantity.setText("" + QUANTITY);
                txt_quantity_2.setText("" + QUANTITY);
                txt_quantity_2.setVisibility(View.VISIBLE);
                double price = 0;
                if (PRICE != null && PRICE.length() > 0) {
                    price = Double.parseDouble(PRICE) * QUANTITY;
                }

                String addToOrderOrChangeQuantity = getString(R.string.add_to_order);
                if (data.EXISTING_CART_ITEM_QTY != null && data.EXISTING_CART_ITEM_QTY.length() > 0 && Integer.parseInt(data.EXISTING_CART_ITEM_QTY) > 0) {
                    addToOrderOrChangeQuantity = getString(R.string.change_quantity);
                }
                // The label is the add or change text, then the store symbol and the two-digit
                // total in parentheses.
                btn_add_to_order.setText(addToOrderOrChangeQuantity + "(" + STORE_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(price) + ")");

                rl_add_to_cart.setEnabled(false);
                rl_add_to_cart.setAlpha(.5f);
            }
        } else {
            // With no cart quantity, only the second quantity label is hidden; txt_quantity keeps
            // its layout default.
            txt_quantity_2.setVisibility(View.GONE);
        }

        // Plus raises QUANTITY by one, re-enables the add button and recomputes the total. For
        // example, going from 2 to 3 with PRICE "4.50" gives 13.5 before formatting.
        img_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QUANTITY++;
                txt_quantity.setText("" + QUANTITY);

                rl_add_to_cart.setEnabled(true);
                rl_add_to_cart.setAlpha(1f);
                txt_quantity_2.setText("" + QUANTITY);
                double price = 0;
                if (PRICE != null && PRICE.length() > 0) {
                    price = Double.parseDouble(PRICE) * QUANTITY;
                }

                String addToOrderOrChangeQuantity = getString(R.string.add_to_order);
                // This reads the activity field, which the details or price-refresh response last
                // set, rather than the dialog's bean.
                if (EXISTING_CART_ITEM_QTY != null && EXISTING_CART_ITEM_QTY.length() > 0 && Integer.parseInt(EXISTING_CART_ITEM_QTY) > 0) {
                    addToOrderOrChangeQuantity = getString(R.string.change_quantity);
                }
                btn_add_to_order.setText(addToOrderOrChangeQuantity + "(" + STORE_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(price) + ")");
            }
        });

        // Minus does nothing at 1, so the quantity cannot go below 1 from this button. Above 1, it
        // mirrors the plus handler with one unit fewer.
        img_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (QUANTITY > 1) {
                    QUANTITY--;
                    txt_quantity.setText("" + QUANTITY);

                    rl_add_to_cart.setEnabled(true);
                    rl_add_to_cart.setAlpha(1f);
                    txt_quantity_2.setText("" + QUANTITY);
                    double price = 0;
                    if (PRICE != null && PRICE.length() > 0) {
                        price = Double.parseDouble(PRICE) * QUANTITY;
                    }

                    String addToOrderOrChangeQuantity = getString(R.string.add_to_order);
                    if (EXISTING_CART_ITEM_QTY != null && EXISTING_CART_ITEM_QTY.length() > 0 && Integer.parseInt(EXISTING_CART_ITEM_QTY) > 0) {
                        addToOrderOrChangeQuantity = getString(R.string.change_quantity);
                    }
                    btn_add_to_order.setText(addToOrderOrChangeQuantity + "(" + STORE_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(price) + ")");
                }
            }
        });

        // Each text field is filled only when the details response gave a non-empty value.
        if (data.menu_name != null && data.menu_name.length() > 0) {
            txt_menu_name.setText(data.menu_name);
        }
        if (data.menu_item_name != null && data.menu_item_name.length() > 0) {
            txt_menu_item_name.setText(data.menu_item_name);
        }
        if (data.menu_item_desc != null && data.menu_item_desc.length() > 0) {
            txt_menu_item_description.setText(data.menu_item_desc);
        }
        if (data.PRICE != null && data.PRICE.length() > 0) {
            // The detail price uses the currency symbol sent with the item details, unlike the
            // list rows, which use the store symbol.
            txt_price.setText(data.CURRENCY_SYMBOL + " " + data.PRICE);
        }

        // Each option section is shown only when its list has entries. getRestaurantItemDetails
        // always creates the three lists, so they are never null here.
        if (data.item_flavs_list != null && data.item_flavs_list.size() > 0) {
            ll_flavours.setVisibility(View.VISIBLE);
            FlavoursRecyclerAdapter flavoursRecyclerAdapter = new FlavoursRecyclerAdapter(activity, data.item_flavs_list);
            flavours_recycler_view.setAdapter(flavoursRecyclerAdapter);
            flavours_recycler_view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        } else {
            ll_flavours.setVisibility(View.GONE);
        }

        if (data.item_sizes_list != null && data.item_sizes_list.size() > 0) {
            ll_sizes.setVisibility(View.VISIBLE);
            SizesRecyclerAdapter sizesRecyclerAdapter = new SizesRecyclerAdapter(activity, data.item_sizes_list);
            sizes_recycler_view.setAdapter(sizesRecyclerAdapter);
            sizes_recycler_view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        } else {
            ll_sizes.setVisibility(View.GONE);
        }

        if (data.item_flavs_sizes_list != null && data.item_flavs_sizes_list.size() > 0) {
            ll_flavours_sizes.setVisibility(View.VISIBLE);
            FlavourSizesRecyclerAdapter flavoursSizesRecyclerAdapter = new FlavourSizesRecyclerAdapter(activity, data.item_flavs_sizes_list);
            flavours_sizes_recycler_view.setAdapter(flavoursSizesRecyclerAdapter);
            flavours_sizes_recycler_view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        } else {
            ll_flavours_sizes.setVisibility(View.GONE);
        }

        // The instructions are read when the button is tapped, not when the dialog opens. The
        // request is sent only if validation passes.
        rl_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item_special_inst = edt_special_instructions.getText().toString();
                if (item_special_inst == null || item_special_inst.length() <= 0) {
                    item_special_inst = "NA";
                }
                boolean isValid = validation(data);
                if (isValid) {
                    updateCartForCustomerForRestaurantService();
                }
            }
        });
    }

    /**
     * Checks the three option kinds in order: flavour, size, combination. The first one that has
     * entries but no choice shows its toast and returns false. flav_id and size_id may already be
     * seeded from the list item's ITEM_FALV_ID and ITEM_SIZE_ID, and in that case the item passes
     * without a tap. The combination check uses the price id, which is cleared to "" when the item
     * opens.
     */
    private boolean validation(RestaurantBeans data) {
        if (data.item_flavs_list != null && data.item_flavs_list.size() > 0
                && (flav_id.equalsIgnoreCase("-99"))) {
            Toast.makeText(activity, getString(R.string.please_select_item_flavour), Toast.LENGTH_SHORT).show();
            return false;
        } else if (data.item_sizes_list != null && data.item_sizes_list.size() > 0
                && (size_id.equalsIgnoreCase("-99"))) {
            Toast.makeText(activity, getString(R.string.please_select_item_size), Toast.LENGTH_SHORT).show();
            return false;
        } else if (data.item_flavs_sizes_list != null && data.item_flavs_sizes_list.size() > 0
                && (OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID == null || OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID.length() <= 0)) {
            Toast.makeText(activity, getString(R.string.please_select_any_option), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Single-choice list of an item's flavours. row_index is the checked position, with -1 meaning
     * none.
     */
    public class FlavoursRecyclerAdapter extends RecyclerView.Adapter<FlavoursRecyclerAdapter.MyViewHolder> {
        List<RestaurantBeans> adapterMainScreenList;
        Activity activity;
        int row_index = -1;

        public FlavoursRecyclerAdapter(Activity activity, List<RestaurantBeans> adapterMainScreenList) {
            this.activity = activity;
            this.adapterMainScreenList = adapterMainScreenList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_selection_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Beans here are flavour rows from item_flavs_list. ID is the flavour id, and PRICE
            // and the price id belong to that flavour alone.
            final RestaurantBeans data = adapterMainScreenList.get(position);

            if (data.FLAVOUR_NAME != null && data.FLAVOUR_NAME.length() > 0) {
                holder.checkbox.setText(data.FLAVOUR_NAME);
            }

            if (data.PRICE != null && data.PRICE.length() > 0) {
                holder.txt_price.setText(data.CURRENCY_SYMBOL + " " + data.PRICE);
            }

            holder.checkbox.setChecked(position == row_index);
            // The checked state is recomputed from row_index on every bind, so a reused checkbox
            // does not keep the state of another row.
            if (row_index == holder.getAdapterPosition()) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }

            // A tap records the row and sets flav_id. If the item has both flavours and sizes and
            // a size is already chosen, the server reprices the pair. For a flavour-only item, the
            // flavour's own price and price id are taken at once, and a refresh still follows to
            // fetch the cart quantity. With both option kinds but no size yet, nothing is
            // repriced.
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    row_index = holder.getAdapterPosition();
                    flav_id = data.ID;
                    if (isFlavour && isSize && !size_id.equalsIgnoreCase("-99")) {
                        getRestaurantItemDetailsForNewPrice(selectedRestaurantItem);
                    } else if (isFlavour) {
                        PRICE = data.PRICE;
                        OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = data.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                        getRestaurantItemDetailsForNewPrice(selectedRestaurantItem);
                    }

                    // Rebinding every row moves the check mark to the tapped row and clears it
                    // from the others.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapterMainScreenList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_main;
            CheckBox checkbox;
            CustomTextView txt_price;

            public MyViewHolder(View view) {
                super(view);
                ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
                checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                txt_price = (CustomTextView) view.findViewById(R.id.txt_price);
            }
        }
    }

    /**
     * Single-choice list of an item's sizes, the mirror of the flavour list. row_index is -1 until
     * a row is tapped.
     */
    public class SizesRecyclerAdapter extends RecyclerView.Adapter<SizesRecyclerAdapter.MyViewHolder> {
        List<RestaurantBeans> adapterMainScreenList;
        Activity activity;
        int row_index = -1;

        public SizesRecyclerAdapter(Activity activity, List<RestaurantBeans> adapterMainScreenList) {
            this.activity = activity;
            this.adapterMainScreenList = adapterMainScreenList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_selection_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Beans here are size rows from item_sizes_list. ID is the size id, and PRICE and the
            // price id belong to that size alone.
            final RestaurantBeans data = adapterMainScreenList.get(position);

            if (data.SIZE_NAME != null && data.SIZE_NAME.length() > 0) {
                holder.checkbox.setText(data.SIZE_NAME);
            }

            if (data.PRICE != null && data.PRICE.length() > 0) {
                holder.txt_price.setText(data.CURRENCY_SYMBOL + " " + data.PRICE);
            }

            holder.checkbox.setChecked(position == row_index);
            if (row_index == holder.getAdapterPosition()) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }

            // A tap sets size_id. If both option kinds exist and a flavour is already chosen, the
            // pair is repriced by the server. For a size-only item, the size's own price and price
            // id are taken first and a refresh follows. A size tapped before any flavour only
            // records the choice.
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    row_index = holder.getAdapterPosition();
                    size_id = data.ID;
                    if (isFlavour && isSize && !flav_id.equalsIgnoreCase("-99")) {
                        getRestaurantItemDetailsForNewPrice(selectedRestaurantItem);
                    } else if (isSize) {
                        PRICE = data.PRICE;
                        OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = data.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                        getRestaurantItemDetailsForNewPrice(selectedRestaurantItem);
                    }

                    // Full rebind so that only the tapped size shows as checked.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapterMainScreenList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_main;
            CheckBox checkbox;
            CustomTextView txt_price;

            public MyViewHolder(View view) {
                super(view);
                ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
                checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                txt_price = (CustomTextView) view.findViewById(R.id.txt_price);
            }
        }
    }

    /**
     * Single-choice list of ready-made flavour/size pairs. Each row carries its own price, price
     * id, size id and flavour id.
     */
    public class FlavourSizesRecyclerAdapter extends RecyclerView.Adapter<FlavourSizesRecyclerAdapter.MyViewHolder> {
        List<RestaurantBeans> adapterMainScreenList;
        Activity activity;
        int row_index = -1;

        public FlavourSizesRecyclerAdapter(Activity activity, List<RestaurantBeans> adapterMainScreenList) {
            this.activity = activity;
            this.adapterMainScreenList = adapterMainScreenList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_selection_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final RestaurantBeans data = adapterMainScreenList.get(position);

            // The "flavour-size" label is set only when both names are non-empty; otherwise the
            // checkbox keeps its previous text.
            if (data.FLAVOUR_NAME != null && data.FLAVOUR_NAME.length() > 0 && data.SIZE_NAME != null && data.SIZE_NAME.length() > 0) {
                holder.checkbox.setText(data.FLAVOUR_NAME + "-" + data.SIZE_NAME);
            }

            if (data.PRICE != null && data.PRICE.length() > 0) {
                holder.txt_price.setText(data.CURRENCY_SYMBOL + " " + data.PRICE);
            }

            holder.checkbox.setChecked(position == row_index);
            if (row_index == holder.getAdapterPosition()) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }

            // A tap sets every selection field from the row at once, so validation's combination
            // check passes afterwards. A refresh then fetches the server price and the cart
            // quantity for this pair.
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    row_index = holder.getAdapterPosition();
                    PRICE = data.PRICE;
                    OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = data.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                    size_id = data.SIZE_ID;
                    flav_id = data.FLAVOUR_ID;
                    getRestaurantItemDetailsForNewPrice(selectedRestaurantItem);

                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapterMainScreenList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_main;
            CheckBox checkbox;
            CustomTextView txt_price;

            public MyViewHolder(View view) {
                super(view);
                ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
                checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                txt_price = (CustomTextView) view.findViewById(R.id.txt_price);
            }
        }
    }

    /**
     * Asks the details endpoint again with the current flav_id and size_id. It updates only the
     * open dialog's price, price id and cart state, not the option lists.
     */
    private void getRestaurantItemDetailsForNewPrice(final RestaurantBeans data) {
        showProgressDialog();

        String url = "https://ws.menu-service.example/Common_webservices/getRestaurantItemDetails/";
        AppConstants.printLog("URL--getRestaurantItemDetails--", "" + url);

        // Request a string response
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--getRestaurantItemDetails--", "" + response);
                        try {
                            // The response's data object is parsed into a throwaway bean. Only the
                            // fields copied into the activity take effect.
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.has("data")) {
                                JSONObject jsonObject = jsonObj.getJSONObject("data");
                                RestaurantBeans data = new RestaurantBeans();
                                if (jsonObject.has("CURRENCY_SYMBOL")) {
                                    data.CURRENCY_SYMBOL = jsonObject.getString("CURRENCY_SYMBOL");
                                }
                                // A server price for the chosen options replaces both the shown
                                // price and PRICE, so later totals and the cart request use it.
                                if (jsonObject.has("selected_size_flav_price")) {
                                    data.selected_size_flav_price = jsonObject.getString("selected_size_flav_price");
                                    txt_price.setText(data.CURRENCY_SYMBOL + " " + data.selected_size_flav_price);
                                    PRICE = data.selected_size_flav_price;
                                }

                                // The server's price id for this selection replaces any id taken
                                // from a tapped row.
                                if (jsonObject.has("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID")) {
                                    data.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = jsonObject.getString("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID");
                                    OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = data.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                                }

                                if (jsonObject.has("EXISTING_CART_ITEM_PRICE")) {
                                    data.EXISTING_CART_ITEM_PRICE = jsonObject.getString("EXISTING_CART_ITEM_PRICE");
                                    EXISTING_CART_ITEM_PRICE = data.EXISTING_CART_ITEM_PRICE;
                                }
                                // When the key is present with a positive quantity, the selection
                                // is already in the cart. The stepper jumps to that quantity and
                                // the add button is disabled until it changes. When the key is
                                // present but empty, only the second quantity label is hidden.
                                if (jsonObject.has("EXISTING_CART_ITEM_QTY")) {
                                    data.EXISTING_CART_ITEM_QTY = jsonObject.getString("EXISTING_CART_ITEM_QTY");
                                    if (data.EXISTING_CART_ITEM_QTY != null && data.EXISTING_CART_ITEM_QTY.length() > 0) {
                                        EXISTING_CART_ITEM_QTY = data.EXISTING_CART_ITEM_QTY;
                                        if (Integer.parseInt(data.EXISTING_CART_ITEM_QTY) > 0) {
                                            QUANTITY = Integer.parseInt(data.EXISTING_CART_ITEM_QTY);
                                            txt_quantity.setText("" + QUANTITY);
                                            txt_quantity_2.setText("" + QUANTITY);
                                            txt_quantity_2.setVisibility(View.VISIBLE);
                                            double price = 0;
                                            if (PRICE != null && PRICE.length() > 0) {
                                                price = Double.parseDouble(PRICE) * QUANTITY;
                                            }

                                            String addToOrderOrChangeQuantity = getString(R.string.add_to_order);
                                            if (data.EXISTING_CART_ITEM_QTY != null && data.EXISTING_CART_ITEM_QTY.length() > 0 && Integer.parseInt(data.EXISTING_CART_ITEM_QTY) > 0) {
                                                addToOrderOrChangeQuantity = getString(R.string.change_quantity);
                                            }
                                            btn_add_to_order.setText(addToOrderOrChangeQuantity + "(" + STORE_CURRENCY_SYMBOL + AppConstants.getDecimalWith2Digits(price) + ")");

                                            rl_add_to_cart.setEnabled(false);
                                            rl_add_to_cart.setAlpha(.5f);
                                        }
                                    } else {
                                        txt_quantity_2.setVisibility(View.GONE);
                                    }
                                } else {
                                    // When the key is absent, the selection is not in the cart.
                                    // The button goes back to the plain add text, is enabled, and
                                    // the quantity restarts at 1.
                                    EXISTING_CART_ITEM_QTY = "";

                                    btn_add_to_order.setText(getString(R.string.add_to_order));
                                    rl_add_to_cart.setAlpha(1f);
                                    rl_add_to_cart.setEnabled(true);

                                    QUANTITY = 1;
                                    txt_quantity.setText("" + QUANTITY);
                                    txt_quantity_2.setText("");
                                    txt_quantity_2.setVisibility(View.GONE);
                                }
                            } else {
                                // A response with no data object shows the no-data error dialog
                                // and leaves the open dialog unchanged.
                                AppConstants.displayErrorDialog(activity, getString(R.string.no_data_available));
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged; the dialog keeps its previous
                            // price and quantity.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, only the loading dialog is closed; no message is
                // shown.
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            // Volley calls getParams when the request is sent, so these values are whatever the
            // fields hold at that moment. data is the bean passed in, which must not be null
            // because its fields are read here.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("store_id", OTB_STORES_ID);
                params.put("branch_id", OTB_STO_BRANCHES_ID);
                params.put("customer_id", OTB_CUSTOMERS_ID);
                params.put("hash_id", HASH_ID);
                params.put("rest_order_id", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("menu_cat_id", data.menu_cat_id);
                params.put("menu_item_id", data.ID);
                params.put("has_diff_flav", data.HAS_DIFF_FLAVOURS);
                params.put("has_diff_size", data.HAS_DIFF_SIZES);
                params.put("flav_id", flav_id);
                params.put("size_id", size_id);
                params.put("has_diff_addon", data.HAS_ADDONS);

                // The shared parameters from AppConstants.getConstantValues are added last, so
                // they replace any key above with the same name.
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", "" + params);
                return params;
            }
        };
        // Each attempt waits up to 20 seconds, using Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes into the app-wide queue under the "json_obj_req" tag.
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
    }

    /**
     * Opens a tapped item. It clears the selection state left by any earlier item and seeds
     * flav_id and size_id from the list bean. It then fetches the full details and builds the
     * dialog only if parsing succeeds.
     */
    private void getRestaurantItemDetails(final RestaurantBeans data) {
        isFlavour = false;
        isSize = false;
        PRICE = "";
        OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = "";

        // A preset flavour or size on the list item is used as the initial choice; otherwise the
        // "-99" marker means none.
        if (AppConstants.nullCheckWithoutToast(data.ITEM_FALV_ID)) {
            flav_id = data.ITEM_FALV_ID;
        } else {
            flav_id = "-99";
        }

        if (AppConstants.nullCheckWithoutToast(data.ITEM_SIZE_ID)) {
            size_id = data.ITEM_SIZE_ID;
        } else {
            size_id = "-99";
        }

        showProgressDialog();

        String url = "https://ws.menu-service.example/Common_webservices/getRestaurantItemDetails/";
        AppConstants.printLog("URL--getRestaurantItemDetails--", "" + url);

        // Request a string response
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--getRestaurantItemDetails--", "" + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.has("data")) {
                                JSONObject jsonObject = jsonObj.getJSONObject("data");
                                // A new bean is built from the response. The dialog shows this
                                // bean, while selectedRestaurantItem stays the list bean.
                                RestaurantBeans data = new RestaurantBeans();
                                // menu_item_id is copied to the activity field because the cart
                                // request sends that field.
                                if (jsonObject.has("menu_item_id")) {
                                    data.menu_item_id = jsonObject.getString("menu_item_id");
                                    menu_item_id = data.menu_item_id;
                                }
                                if (jsonObject.has("menu_item_name")) {
                                    data.menu_item_name = jsonObject.getString("menu_item_name");
                                }
                                if (jsonObject.has("OTB_STORES_ID")) {
                                    data.OTB_STORES_ID = jsonObject.getString("OTB_STORES_ID");
                                }
                                if (jsonObject.has("OTB_STO_BRANCHES_ID")) {
                                    data.OTB_STO_BRANCHES_ID = jsonObject.getString("OTB_STO_BRANCHES_ID");
                                }
                                if (jsonObject.has("menu_item_img")) {
                                    data.menu_item_img = jsonObject.getString("menu_item_img");
                                }
                                if (jsonObject.has("menu_item_desc")) {
                                    data.menu_item_desc = jsonObject.getString("menu_item_desc");
                                }
                                if (jsonObject.has("IS_PURE_VEG")) {
                                    data.IS_PURE_VEG = jsonObject.getString("IS_PURE_VEG");
                                }
                                if (jsonObject.has("IS_FEATURED")) {
                                    data.IS_FEATURED = jsonObject.getString("IS_FEATURED");
                                }
                                if (jsonObject.has("menu_name")) {
                                    data.menu_name = jsonObject.getString("menu_name");
                                }
                                if (jsonObject.has("menu_cat_id")) {
                                    data.menu_cat_id = jsonObject.getString("menu_cat_id");
                                }
                                if (jsonObject.has("PRICE")) {
                                    data.PRICE = jsonObject.getString("PRICE");
                                }
                                if (jsonObject.has("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID")) {
                                    data.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = jsonObject.getString("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID");
                                }
                                if (jsonObject.has("CURRENCY_SYMBOL")) {
                                    data.CURRENCY_SYMBOL = jsonObject.getString("CURRENCY_SYMBOL");
                                }
                                if (jsonObject.has("CURRENCY_CODE")) {
                                    data.CURRENCY_CODE = jsonObject.getString("CURRENCY_CODE");
                                }
                                if (jsonObject.has("DISCLAIMER")) {
                                    data.DISCLAIMER = jsonObject.getString("DISCLAIMER");
                                }

                                if (jsonObject.has("SPECIAL_INSTRUCTION")) {
                                    data.SPECIAL_INSTRUCTION = jsonObject.getString("SPECIAL_INSTRUCTION");
                                }

                                // When the key is missing, the cart quantity is cleared, so a
                                // previous item's value does not change this dialog's button
                                // label.
                                if (jsonObject.has("EXISTING_CART_ITEM_QTY")) {
                                    data.EXISTING_CART_ITEM_QTY = jsonObject.getString("EXISTING_CART_ITEM_QTY");
                                    EXISTING_CART_ITEM_QTY = data.EXISTING_CART_ITEM_QTY;
                                } else {
                                    EXISTING_CART_ITEM_QTY = "";
                                }
                                if (jsonObject.has("EXISTING_CART_ITEM_PRICE")) {
                                    data.EXISTING_CART_ITEM_PRICE = jsonObject.getString("EXISTING_CART_ITEM_PRICE");
                                    EXISTING_CART_ITEM_PRICE = data.EXISTING_CART_ITEM_PRICE;
                                }

                                // Each option list is created even when its key is missing, so the
                                // dialog can rely on size() alone. Later flags are set when a key
                                // exists, even if its array is empty.
                                data.item_flavs_list = new ArrayList<>();
                                if (jsonObject.has("item_flavs_list")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("item_flavs_list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        RestaurantBeans dataFlavours = new RestaurantBeans();
                                        JSONObject flavourObject = jsonArray.getJSONObject(i);
                                        if (flavourObject.has("ID")) {
                                            dataFlavours.ID = flavourObject.getString("ID");
                                        }
                                        if (flavourObject.has("FLAVOUR_NAME")) {
                                            dataFlavours.FLAVOUR_NAME = flavourObject.getString("FLAVOUR_NAME");
                                        }
                                        if (flavourObject.has("FLAVOUR_NAME_DESC")) {
                                            dataFlavours.FLAVOUR_NAME_DESC = flavourObject.getString("FLAVOUR_NAME_DESC");
                                        }
                                        if (flavourObject.has("CURRENCY_SYMBOL")) {
                                            dataFlavours.CURRENCY_SYMBOL = flavourObject.getString("CURRENCY_SYMBOL");
                                        }
                                        if (flavourObject.has("PRICE")) {
                                            dataFlavours.PRICE = flavourObject.getString("PRICE");
                                        }
                                        if (flavourObject.has("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID")) {
                                            dataFlavours.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = flavourObject.getString("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID");
                                        }
                                        data.item_flavs_list.add(dataFlavours);
                                    }
                                    // isFlavour is set once the key exists, whatever the array's
                                    // length.
                                    isFlavour = true;
                                }

                                data.item_sizes_list = new ArrayList<>();
                                if (jsonObject.has("item_sizes_list")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("item_sizes_list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        RestaurantBeans dataSize = new RestaurantBeans();
                                        JSONObject sizeObject = jsonArray.getJSONObject(i);
                                        if (sizeObject.has("ID")) {
                                            dataSize.ID = sizeObject.getString("ID");
                                        }
                                        if (sizeObject.has("SIZE_NAME")) {
                                            dataSize.SIZE_NAME = sizeObject.getString("SIZE_NAME");
                                        }
                                        if (sizeObject.has("SIZE_NAME_DESC")) {
                                            dataSize.SIZE_NAME_DESC = sizeObject.getString("SIZE_NAME_DESC");
                                        }
                                        if (sizeObject.has("CURRENCY_SYMBOL")) {
                                            dataSize.CURRENCY_SYMBOL = sizeObject.getString("CURRENCY_SYMBOL");
                                        }
                                        if (sizeObject.has("PRICE")) {
                                            dataSize.PRICE = sizeObject.getString("PRICE");
                                        }
                                        if (sizeObject.has("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID")) {
                                            dataSize.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = sizeObject.getString("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID");
                                        }
                                        data.item_sizes_list.add(dataSize);
                                    }
                                    // isSize follows the same rule for the size list.
                                    isSize = true;
                                }

                                data.item_flavs_sizes_list = new ArrayList<>();
                                if (jsonObject.has("item_flavs_sizes_list")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("item_flavs_sizes_list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        RestaurantBeans dataFlavourSizes = new RestaurantBeans();
                                        JSONObject flavourSizeObject = jsonArray.getJSONObject(i);
                                        if (flavourSizeObject.has("SIZE_ID")) {
                                            dataFlavourSizes.SIZE_ID = flavourSizeObject.getString("SIZE_ID");
                                        }
                                        if (flavourSizeObject.has("FLAVOUR_ID")) {
                                            dataFlavourSizes.FLAVOUR_ID = flavourSizeObject.getString("FLAVOUR_ID");
                                        }
                                        if (flavourSizeObject.has("FLAVOUR_NAME")) {
                                            dataFlavourSizes.FLAVOUR_NAME = flavourSizeObject.getString("FLAVOUR_NAME");
                                        }
                                        if (flavourSizeObject.has("SIZE_NAME")) {
                                            dataFlavourSizes.SIZE_NAME = flavourSizeObject.getString("SIZE_NAME");
                                        }
                                        if (flavourSizeObject.has("CURRENCY_SYMBOL")) {
                                            dataFlavourSizes.CURRENCY_SYMBOL = flavourSizeObject.getString("CURRENCY_SYMBOL");
                                        }
                                        if (flavourSizeObject.has("PRICE")) {
                                            dataFlavourSizes.PRICE = flavourSizeObject.getString("PRICE");
                                        }
                                        if (flavourSizeObject.has("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID")) {
                                            dataFlavourSizes.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = flavourSizeObject.getString("OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID");
                                        }
                                        data.item_flavs_sizes_list.add(dataFlavourSizes);
                                    }
                                    isFlavour = true;
                                    // A combination list marks the item as having both flavours
                                    // and sizes.
                                    isSize = true;
                                }

                                // Items with options keep the empty PRICE and price id from the
                                // reset above until an option tap or a price refresh fills them.
                                if (!isFlavour && !isSize) {
                                    //Item without flavours and sizes uses its own price.
                                    PRICE = data.PRICE;
                                    OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID = data.OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID;
                                }

                                // The dialog is built only after every list is parsed, so its
                                // option sections match this response.
                                displayProductDetailDialog(data);
                            } else {
                                // A response with no data object shows the no-data error and opens
                                // no dialog.
                                AppConstants.displayErrorDialog(activity, getString(R.string.no_data_available));
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged, and no dialog opens for the tapped
                            // item.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only close the loading dialog.
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            // The same parameter set as the price refresh, read from the tapped bean and the
            // just-seeded flav_id and size_id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("store_id", OTB_STORES_ID);
                params.put("branch_id", OTB_STO_BRANCHES_ID);
                params.put("customer_id", OTB_CUSTOMERS_ID);
                params.put("hash_id", HASH_ID);
                params.put("rest_order_id", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("menu_cat_id", data.menu_cat_id);
                params.put("menu_item_id", data.ID);
                params.put("has_diff_flav", data.HAS_DIFF_FLAVOURS);
                params.put("has_diff_size", data.HAS_DIFF_SIZES);
                params.put("flav_id", flav_id);
                params.put("size_id", size_id);
                params.put("has_diff_addon", data.HAS_ADDONS);

                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", "" + params);
                return params;
            }
        };
        // 20-second timeout per attempt, with Volley's default retries and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
    }

    /**
     * Sends the current dialog selection to the cart endpoint. The quantity is the stepper value
     * and the price is the unit PRICE, not the total. The item is identified by menu_item_id from
     * the details response.
     */
    private void updateCartForCustomerForRestaurantService() {
        showProgressDialog();

        String url = "https://ws.menu-service.example/Customer_webservices/updateCartForCustomerForRestaurantService/";
        AppConstants.printLog("Url", "" + url);

        // Request a string response
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response", "" + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Only a "msg" value of "1", in any case, counts as success. Any other
                            // value shows the server's "message"; if that key is missing, the
                            // JSONException below catches it.
                            if (jsonObj.has("msg") && jsonObj.getString("msg").equalsIgnoreCase("1")) {
                                // The order id and hash id returned by the server are kept in both
                                // the fields and prefs, so later requests and later screens add to
                                // the same order.
                                if (jsonObj.has("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID")) {
                                    OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID = jsonObj.getString("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID");
                                    prefManager.setOtbCustomersOrdersRestaurantsId(OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                                }
                                // After saving, a price refresh follows, which reloads the cart
                                // quantity and disables the button again while the quantity
                                // matches it.
                                if (jsonObj.has("HASH_ID")) {
                                    HASH_ID = jsonObj.getString("HASH_ID");
                                    prefManager.setHashIdRestaurant(HASH_ID);
                                }
                                //Get new price
                                getRestaurantItemDetailsForNewPrice(selectedRestaurantItem);
                            } else {
                                AppConstants.displayErrorDialog(activity, jsonObj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, only the loading dialog is closed; the dialog stays open with its
                // current quantity.
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Add-on options, spice level and the update source and actor are fixed values.
                // Values are joined with "" to form strings, so a null PRICE or price id is sent
                // as the text "null".
                Map<String, String> params = new HashMap<>();
                params.put("selected_addon_options", "NA");
                params.put("menu_item_id", menu_item_id);
                params.put("item_flav_id", flav_id);
                params.put("item_size_id", size_id);
                params.put("HASH_ID", HASH_ID);
                params.put("OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                params.put("OTB_STORES_ID", OTB_STORES_ID);
                params.put("OTB_STORES_BRANCHES_ID", OTB_STO_BRANCHES_ID);
                params.put("QUANTITY", QUANTITY + "");
                params.put("PRICE", PRICE + "");
                // With a price id cleared to "" and never refilled, an empty string is sent here.
                params.put("menu_item_price_id", OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID + "");//Price id of the selected item, flavour or size.
                params.put("updateCart_from", "Cart");
                params.put("updateCart_by", "Customer");
                params.put("updateCart_by_id", OTB_CUSTOMERS_ID);
                params.put("item_special_inst", item_special_inst);
                params.put("SELECTED_SPICY_LEVEL", "Medium");

                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", "" + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
    }

    /**
     * Search text for the list request; "NA" is sent when the intent brought none.
     */
    String search_str = "NA";

    /**
     * Loads the menu items of BRANCH_MENU_CAT_NAME for this store branch, matching search_str, and
     * rebuilds the outer list from the categories in the response.
     */
    private void getRestaurantAllMenuItemsByMenuCategory() {
        showProgressDialog();

        String url = "https://ws.menu-service.example/Customer_webservices/getRestaurantAllMenuItemsByMenuCategory/";
        AppConstants.printLog("URL--getRestaurantAllMenuItemsByMenuCategory--", "" + url);

        // Request a string response
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog("Response--getRestaurantAllMenuItemsByMenuCategory--", "" + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Success requires "msg" equal to "1". Any other value hides the list
                            // and shows the no-data text.
                            if (jsonObj.has("msg") && jsonObj.getString("msg").equalsIgnoreCase("1")) {
                                // The currency symbol is cleared and set again from storeDetails,
                                // so a store without a symbol shows none.
                                if (jsonObj.has("storeDetails")) {
                                    JSONObject jsonObject = jsonObj.getJSONObject("storeDetails");
                                    STORE_CURRENCY_SYMBOL = "";
                                    if (jsonObject.has("STORE_CURRENCY_SYMBOL")) {
                                        STORE_CURRENCY_SYMBOL = jsonObject.getString("STORE_CURRENCY_SYMBOL");
                                    }
                                }
                                // The header shows the results string followed by the count, for
                                // example "5" becomes "<results> (5 Items)".
                                if (jsonObj.has("num_of_items_found_on_search")) {
                                    num_of_items_found_on_search = jsonObj.getString("num_of_items_found_on_search");
                                    txt_results.setText(getString(R.string.results) + " (" + num_of_items_found_on_search + " Items)");
                                }
                                if (jsonObj.has("resp_menu_category_list")) {
                                    JSONArray jsonArray = jsonObj.getJSONArray("resp_menu_category_list");
                                    // An empty category array hides the list and shows the no-data
                                    // text. If the array key is missing, the views are left as
                                    // they were.
                                    if (jsonArray.length() > 0) {
                                        // While REC_START_POSITION is -99, the previous categories
                                        // are dropped and a new list is started. Otherwise new
                                        // categories are appended to the existing list.
                                        if (REC_START_POSITION == -99) {
                                            if (restaurantList != null && restaurantList.size() > 0) {
                                                restaurantList.clear();
                                            }
                                            restaurantList = new ArrayList<>();
                                        }
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            RestaurantBeans data = new RestaurantBeans();
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            if (jsonObject.has("menu_cat_name")) {
                                                data.menu_cat_name = jsonObject.getString("menu_cat_name");
                                            }
                                            if (jsonObject.has("menu_cat_id")) {
                                                data.menu_cat_id = jsonObject.getString("menu_cat_id");
                                            }
                                            // Categories without a menu_item_list key keep a null
                                            // item list, which the outer adapter handles by
                                            // clearing the nested adapter.
                                            if (jsonObject.has("menu_item_list")) {
                                                JSONArray menuItemArray = jsonObject.getJSONArray("menu_item_list");
                                                data.menu_item_list = new ArrayList<>();
                                                for (int j = 0; j < menuItemArray.length(); j++) {
                                                    JSONObject menuItemObject = menuItemArray.getJSONObject(j);
                                                    RestaurantBeans menuItem = new RestaurantBeans();
                                                    if (menuItemObject.has("ID")) {
                                                        menuItem.ID = menuItemObject.getString("ID");
                                                    }
                                                    if (menuItemObject.has("NAME")) {
                                                        menuItem.NAME = menuItemObject.getString("NAME");
                                                    }
                                                    if (menuItemObject.has("IMAGE_FILE_NAME")) {
                                                        menuItem.IMAGE_FILE_NAME = menuItemObject.getString("IMAGE_FILE_NAME");
                                                    }
                                                    if (menuItemObject.has("DESCRIPTION")) {
                                                        menuItem.DESCRIPTION = menuItemObject.getString("DESCRIPTION");
                                                    }
                                                    if (menuItemObject.has("IS_PURE_VEG")) {
                                                        menuItem.IS_PURE_VEG = menuItemObject.getString("IS_PURE_VEG");
                                                    }
                                                    if (menuItemObject.has("IS_FEATURED")) {
                                                        menuItem.IS_FEATURED = menuItemObject.getString("IS_FEATURED");
                                                    }
                                                    if (menuItemObject.has("HAS_DIFF_SIZES")) {
                                                        menuItem.HAS_DIFF_SIZES = menuItemObject.getString("HAS_DIFF_SIZES");
                                                    }
                                                    if (menuItemObject.has("HAS_DIFF_FLAVOURS")) {
                                                        menuItem.HAS_DIFF_FLAVOURS = menuItemObject.getString("HAS_DIFF_FLAVOURS");
                                                    }
                                                    if (menuItemObject.has("HAS_ADDONS")) {
                                                        menuItem.HAS_ADDONS = menuItemObject.getString("HAS_ADDONS");
                                                    }
                                                    if (menuItemObject.has("PRICE")) {
                                                        menuItem.PRICE = menuItemObject.getString("PRICE");
                                                    }
                                                    if (menuItemObject.has("STATUS")) {
                                                        menuItem.STATUS = menuItemObject.getString("STATUS");
                                                    }
                                                    if (menuItemObject.has("EXIST_IN_CART")) {
                                                        menuItem.EXIST_IN_CART = menuItemObject.getString("EXIST_IN_CART");
                                                    }
                                                    if (menuItemObject.has("EXIST_IN_CART_QTY")) {
                                                        menuItem.EXIST_IN_CART_QTY = menuItemObject.getString("EXIST_IN_CART_QTY");
                                                    }
                                                    if (menuItemObject.has("AVAILABLE_NUM_OF_FLAVOURS")) {
                                                        menuItem.AVAILABLE_NUM_OF_FLAVOURS = menuItemObject.getString("AVAILABLE_NUM_OF_FLAVOURS");
                                                    }
                                                    if (menuItemObject.has("AVAILABLE_NUM_OF_SIZES")) {
                                                        menuItem.AVAILABLE_NUM_OF_SIZES = menuItemObject.getString("AVAILABLE_NUM_OF_SIZES");
                                                    }
                                                    if (menuItemObject.has("AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS")) {
                                                        menuItem.AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS = menuItemObject.getString("AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS");
                                                    }
                                                    if (menuItemObject.has("ITEM_FALV_ID")) {
                                                        menuItem.ITEM_FALV_ID = menuItemObject.getString("ITEM_FALV_ID");
                                                    }
                                                    if (menuItemObject.has("ITEM_SIZE_ID")) {
                                                        menuItem.ITEM_SIZE_ID = menuItemObject.getString("ITEM_SIZE_ID");
                                                    }
                                                    // Each item copies its category's name and id,
                                                    // because the details and price requests send
                                                    // menu_cat_id from the item bean.
                                                    menuItem.menu_cat_name = data.menu_cat_name;
                                                    menuItem.menu_cat_id = data.menu_cat_id;

                                                    data.menu_item_list.add(menuItem);
                                                }
                                            }
                                            // Every category is added, including ones with no
                                            // items, so the outer list may show a header with an
                                            // empty nested list.
                                            restaurantList.add(data);
                                        }

                                        // A new outer adapter is attached on each response, which
                                        // also rebuilds every nested item adapter.
                                        if (restaurantList != null && restaurantList.size() > 0) {
                                            RestaurantRecyclerAdapter adapter = new RestaurantRecyclerAdapter(restaurantList);
                                            restaurant_menu_recycler_view.setAdapter(adapter);
                                            restaurant_menu_recycler_view.setVisibility(View.VISIBLE);
                                            restaurant_menu_recycler_view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

                                            txt_no_data_available.setVisibility(View.GONE);
                                        } else {
                                            restaurant_menu_recycler_view.setVisibility(View.GONE);
                                            txt_no_data_available.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        restaurant_menu_recycler_view.setVisibility(View.GONE);
                                        txt_no_data_available.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // A failed "msg" hides the list and shows the no-data text.
                                restaurant_menu_recycler_view.setVisibility(View.GONE);
                                txt_no_data_available.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged and leaves the current list on
                            // screen.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, only the loading dialog is closed; the list keeps its previous
                // content.
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Pages are requested 20 records at a time, starting at REC_START_POSITION.
                params.put("hash_id", HASH_ID);
                params.put("FETCHED_NUM_OF_RECS", "20");
                params.put("REC_START_POSITION", REC_START_POSITION + "");
                params.put("OTB_STORES_ID", OTB_STORES_ID);
                params.put("OTB_STO_BRANCHES_ID", OTB_STO_BRANCHES_ID);
                params.put("rest_order_id", OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID);
                params.put("BRANCH_MENU_CAT_NAME", BRANCH_MENU_CAT_NAME);
                params.put("customer_id", OTB_CUSTOMERS_ID);
                params.put("search_str", search_str);
                // Shared app parameters are added last and replace any key above with the same
                // name.
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog("Params", "" + params);
                return params;
            }
        };
        // Same timeout and retry settings as the other requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(stringRequest, "json_obj_req");
    }

    /**
     * Item adapter declared directly in the activity. It is a different class from the one nested
     * in RestaurantRecyclerAdapter, so the shared name does not clash. It inflates
     * item_restaurant_menu_items, and it hides the image when the file name is empty or "NA"
     * instead of loading the no-image picture.
     */
    public class RestaurantMenuCategoryItemRecyclerAdapter extends RecyclerView.Adapter<RestaurantMenuCategoryItemRecyclerAdapter.MyViewHolder> {
        List<RestaurantBeans> menuCategoryItemList;

        public RestaurantMenuCategoryItemRecyclerAdapter(List<RestaurantBeans> menuCategoryItemList) {
            this.menuCategoryItemList = menuCategoryItemList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_restaurant_menu_items, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Binding follows the nested item adapter: alternating backgrounds, option-count
            // suffix, store-priced text and the in-cart badge.
            final RestaurantBeans data = menuCategoryItemList.get(position);

            if (holder.getAdapterPosition() % 2 == 0) {
                holder.ll_main.setBackground(getResources().getDrawable(R.drawable.red_square_bg));
            } else {
                holder.ll_main.setBackground(getResources().getDrawable(R.drawable.light_red_square_bg));
            }

            String menu_item_name = "";
            if (data.NAME != null && data.NAME.length() > 0) {
                menu_item_name = data.NAME;
            }

            // The same suffix order as the nested adapter: sizes, then flavours, then
            // combinations, skipping "0" counts.
            if (AppConstants.nullCheckWithoutToast(data.AVAILABLE_NUM_OF_SIZES) && !data.AVAILABLE_NUM_OF_SIZES.equalsIgnoreCase("0")) {
                menu_item_name += "(" + data.AVAILABLE_NUM_OF_SIZES + " Sizes)";
            } else if (AppConstants.nullCheckWithoutToast(data.AVAILABLE_NUM_OF_FLAVOURS) && !data.AVAILABLE_NUM_OF_FLAVOURS.equalsIgnoreCase("0")) {
                menu_item_name += "(" + data.AVAILABLE_NUM_OF_FLAVOURS + " Flavours)";
            } else if (AppConstants.nullCheckWithoutToast(data.AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS) && !data.AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS.equalsIgnoreCase("0")) {
                menu_item_name += "(" + data.AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS + " Size/Flavours)";
            }
            holder.txt_item_name.setText(menu_item_name);
            if (data.DESCRIPTION != null && data.DESCRIPTION.length() > 0) {
                holder.txt_item_description.setText(data.DESCRIPTION);
            }

            if (data.PRICE != null && data.PRICE.length() > 0) {
                holder.txt_item_price.setText(STORE_CURRENCY_SYMBOL + " " + data.PRICE);
            }

            //Check if item exists in cart then display its cart quantity.
            if (data.EXIST_IN_CART != null && data.EXIST_IN_CART.length() > 0 && data.EXIST_IN_CART.equalsIgnoreCase("yes")
                    && data.EXIST_IN_CART_QTY != null && data.EXIST_IN_CART_QTY.length() > 0 && Double.parseDouble(data.EXIST_IN_CART_QTY) > 0) {
                holder.txt_exists_quantity.setVisibility(View.VISIBLE);
                holder.txt_exists_quantity.setText(data.EXIST_IN_CART_QTY);
            } else {
                holder.txt_exists_quantity.setVisibility(View.GONE);
            }

            // "NA" counts as no image here, as does a value that fails the helper check. In that
            // case the image view is hidden rather than given a placeholder.
            if (AppConstants.nullCheckWithoutToast(data.IMAGE_FILE_NAME) && !data.IMAGE_FILE_NAME.equalsIgnoreCase("NA")) {
                Glide.with(activity)
                        .load(data.IMAGE_FILE_NAME)
                        .apply(new RequestOptions()
                                .error(R.mipmap.no_image_available)
                                .placeholder(R.mipmap.no_image_available))
                        .into(holder.img_item_menu);
            } else {
                holder.img_item_menu.setVisibility(View.GONE);
            }

            // A tap stores the bean as the current selection before fetching its details, as in
            // the nested adapter.
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedRestaurantItem = data;
                    getRestaurantItemDetails(data);
                }
            });
            // Items that are not "Active" are dimmed, disabled and badged. A null or empty status
            // leaves the row unchanged.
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

        /**
         * Holds the row's views. Unlike the nested adapter's holder, the item image here is a
         * CircleImageView.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_item_name, txt_item_description, txt_item_price;
            LinearLayout ll_main;
            CircleImageView img_no_quantity_available;
            CustomTextView txt_exists_quantity;
            CircleImageView img_item_menu;

            public MyViewHolder(View view) {
                super(view);
                txt_item_name = (CustomTextView) view.findViewById(R.id.txt_item_name);
                txt_item_description = (CustomTextView) view.findViewById(R.id.txt_item_description);
                txt_item_price = (CustomTextView) view.findViewById(R.id.txt_item_price);
                ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
                img_no_quantity_available = (CircleImageView) view.findViewById(R.id.img_no_quantity_available);
                txt_exists_quantity = (CustomTextView) view.findViewById(R.id.txt_exists_quantity);
                img_item_menu = (CircleImageView) view.findViewById(R.id.img_item_menu);
            }
        }
    }
}
