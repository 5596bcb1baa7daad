/*
 * Drives the menu screen and its search-results screen under Robolectric against a seeded backend,
 * checking both what the screens show and what reaches the server's orders. Each test first saves
 * a kiosk sign-in into PrefManager with signedIn, sometimes seeds an open order with openOrder,
 * then builds a screen with open. The helpers category, openItem, choose, close and toggleAddOn
 * each tap a view and then wait for a visible change such as a new adapter, a new dialog or a new
 * price. They wait because the screens fill themselves after the tap returns, so an immediate read
 * would see stale views. The prefs field is shared by the helpers and the tests, so signedIn must
 * run before openOrder or any check of saved order ids.
 */
package com.rennezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennezo.BackendTest;
import com.rennezo.R;
import com.rennezo.standin.Orders;
import com.rennezo.util.PrefManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activities on the JVM; standIn and waitFor, which every test relies on,
 * come from BackendTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuItemListActivityTest extends BackendTest {

    /**
     * These are adapter positions of chips in the category strip, not ids; the strip holds 4
     * entries, so position 0 is one that none of these names.
     */
    private static final int BURGERS = 1, DRINKS = 2, DESSERTS = 3;

    /**
     * PrefManager and every intent in this class are built on this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only signedIn sets this, so it is null until then; openOrder and any prefs check need
     * signedIn first.
     */
    private PrefManager prefs;

    /** Saves what sign-in leaves for the seed's kiosk. */
    private void signedIn(String kioskId) throws Exception {
        // Reads the seeded kiosk row so the saved type, dummy customer number and table-type
        // numbers match what the server holds for that id; getString throws JSONException if a
        // column is absent.
        JSONObject kiosk = standIn.data.find("kiosks", "ID", kioskId);
        prefs = new PrefManager(app);
        prefs.setuserid(kioskId);
        prefs.setKioskType(kiosk.getString("KIOSK_TYPE"));
        prefs.setKioskDummyCustomerNumber(kiosk.getString("KIOSK_DUMMY_CUSTOMER_NUMBER"));
        prefs.setAssignedOtbRestaurantBranchTableTypesNumbers(kiosk.getString("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS"));
        // These are the same store and branch ids that openOrder passes to the server and the
        // search intent sends, so the kiosk, its orders and the menu all agree.
        prefs.setLoggedInStoresId("11");
        prefs.setLoggedInStoreBranchId("21");
    }

    /** An order of the signed-in kiosk on the server, saved as the kiosk's open order. */
    private Orders.Order openOrder(String status) {
        // Creates the order server-side for the signed-in kiosk, then sets its status directly, so
        // a test can start from Shopping, Accepted or any other state without driving the screens.
        Orders.Order order = standIn.orders.create(prefs.getuserid(), prefs.getKioskType(), prefs.getKioskDummyCustomerNumber(), "11", "21");
        order.status = status;
        // Saving the id and hash is how the screens find the open order; with nothing saved the id
        // reads -99 and the hash reads NA, as the cancel test shows.
        prefs.setOtbCustomersOrdersRestaurantsId(order.id);
        prefs.setHashIdRestaurant(order.hashId);
        return order;
    }

    private Intent menuIntent(String eatInTakeOut, String orderType) {
        // These are the two extras every menu screen here reads: eat-in or take-out, and the
        // kiosk's order type, which is Public, Table or Waiter in these tests.
        return new Intent(app, MenuItemListActivity.class).putExtra("KIOSK_EATIN_TAKEOUT", eatInTakeOut).putExtra("KIOSK_ORDER_TYPE", orderType);
    }

    /** The waiter screen's extras for table 2. */
    private Intent waiterIntent() {
        // The ids 602 and 91 are sent along with the table; the add test later expects 602 on the
        // server order. The name and number are only displayed, as Indoor(2).
        return menuIntent("Eat In", "Waiter").putExtra("TABLE_TYPE_NAME", "Indoor").putExtra("TABLE_NUMBER", "2")
                .putExtra("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID", "602").putExtra("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID", "91");
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the layout
        // exists before the wait.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.restaurant_menu_recycler_view);
        // Every screen opened this way must contain restaurant_menu_recycler_view; the wait ends
        // only once its adapter is attached, so no test reads an empty list.
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    /** The list's row at the position, laid out as on a kiosk screen. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout, so the whole window is measured
        // and laid out at 1080 by 4000 pixels before each lookup.
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // asking for a row outside the laid-out area throws NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView list(View parent, int id) {
        // The generic return type lets callers pass a row or a dialog's decor view and get a
        // RecyclerView without a cast.
        return parent.findViewById(id);
    }

    private static String text(View parent, int id) {
        // The cast also covers buttons and check boxes, since both extend TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the category in the strip and returns the items of the first category row. */
    private static RecyclerView category(Activity menu, int chip) {
        // The adapter is captured before the tap; choosing a category swaps in a new adapter, and
        // that swap is what the wait below detects.
        RecyclerView list = menu.findViewById(R.id.restaurant_menu_recycler_view);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        row(menu.findViewById(R.id.recycler_view_menu), chip).findViewById(R.id.txt_item_name).performClick();
        waitFor(() -> list.getAdapter() != shown);
        // After the reload, the chosen category's items are read from the first category row.
        return list(row(list, 0), R.id.item_menu_recycler_view);
    }

    /** Taps the item and returns its detail dialog. */
    private static Dialog openItem(RecyclerView items, int position) {
        // Remembered so that a dialog left from an earlier step is not mistaken for the new one.
        Dialog shown = ShadowDialog.getLatestDialog();
        row(items, position).performClick();
        // Both conditions are needed: the dialog must be different and must hold rl_add_to_cart,
        // so any other dialog that appears first does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_to_cart) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a row of one of the dialog's option lists and waits for the price it shows. */
    private static void choose(Dialog item, int listId, int position, String price) {
        // The option lists live in the dialog's own window, so they are reached through its decor
        // view rather than the activity's.
        row(list(item.getWindow().getDecorView(), listId), position).performClick();
        // The wait keys on the exact formatted price, such as $ 4.00, so a choice that leaves the
        // price unchanged would never satisfy it; callers pass the price their choice yields.
        waitFor(() -> price.equals(text(item.getWindow().getDecorView(), R.id.txt_price)));
    }

    private static void tap(Dialog dialog, int id) {
        // Dialog.findViewById searches the dialog's window; if the id is absent, the click throws
        // NullPointerException.
        dialog.findViewById(id).performClick();
    }

    /** Closes the item dialog and waits for the list it reloads. */
    private static RecyclerView close(Dialog item, Activity screen) {
        // Closing the item dialog makes the menu reload its list, so, as in category, the old
        // adapter is kept to detect the new one.
        RecyclerView list = screen.findViewById(R.id.restaurant_menu_recycler_view);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        tap(item, R.id.img_close);
        waitFor(() -> list.getAdapter() != shown);
        return list;
    }

    /**
     * Kiosk 31 with no open order sees the store header, a hidden bottom bar, four chips and three
     * category rows. Choosing Burgers turns its chip text white, and a row marked as having no
     * quantity is disabled at half alpha.
     */
    @Test
    public void menuShowsTheStoreTheCategoriesAndTheChosenCategorysItems() throws Exception {
        signedIn("31");
        MenuItemListActivity menu = open(MenuItemListActivity.class, menuIntent("Eat In", "Public"));
        assertEquals("Rennezo Grill", text(menu.getWindow().getDecorView(), R.id.txt_name));
        assertEquals("100 Main Street, Springfield", text(menu.getWindow().getDecorView(), R.id.txt_address));
        assertEquals("$ 10.00", text(menu.getWindow().getDecorView(), R.id.txt_minimum_order_value));
        assertEquals(View.GONE, menu.findViewById(R.id.ll_bottom).getVisibility());
        RecyclerView strip = menu.findViewById(R.id.recycler_view_menu);
        assertEquals(4, strip.getAdapter().getItemCount());
        assertEquals(3, list(menu.getWindow().getDecorView(), R.id.restaurant_menu_recycler_view).getAdapter().getItemCount());

        RecyclerView burgers = category(menu, BURGERS);
        assertEquals(menu.getColor(R.color.white), ((TextView) row(strip, BURGERS).findViewById(R.id.txt_item_name)).getCurrentTextColor());
        assertEquals(3, burgers.getAdapter().getItemCount());
        View classic = row(burgers, 0), veggie = row(burgers, 1), wings = row(burgers, 2);
        assertEquals("Classic Burger", text(classic, R.id.txt_item_name));
        assertEquals("$ 8.50", text(classic, R.id.txt_item_price));
        assertEquals("Chicken Wings(2 Sizes)", text(wings, R.id.txt_item_name));
        assertTrue(classic.isEnabled());
        assertFalse(veggie.isEnabled());
        assertEquals(0.5f, veggie.getAlpha(), 0);
        assertEquals(View.VISIBLE, veggie.findViewById(R.id.img_no_quantity_available).getVisibility());

        View wine = row(category(menu, DRINKS), 2);
        assertEquals("House Red Wine(Alcoholic Item)", text(wine, R.id.txt_item_name));
        assertEquals(View.VISIBLE, wine.findViewById(R.id.txt_alcoholic_msg).getVisibility());
    }

    @Test
    public void rowsScrolledBackIntoAStripShowTheirOwnImageAndNoAlcoholNotice() throws Exception {
        signedIn("31");
        // Twelve more glasses of wine make the Drinks strip long enough to reuse its rows.
        JSONArray items = standIn.data.object("menu").getJSONArray("items");
        // Each copy is a fresh JSONObject parsed from item 5's string form, so changing its ID
        // leaves the original untouched; "29" + i gives the IDs 290 through 2911.
        for (int i = 0; i < 12; i++) {
            items.put(new JSONObject(items.getJSONObject(5).toString()).put("ID", "29" + i));
        }
        // The seed is edited before the screen opens, so the screen's first load already sees the
        // 12 extra items.
        MenuItemListActivity menu = open(MenuItemListActivity.class, menuIntent("Eat In", "Public"));
        RecyclerView drinks = list(row(menu.findViewById(R.id.restaurant_menu_recycler_view), 1), R.id.item_menu_recycler_view);
        // 15 is the three Drinks items of the seed plus the 12 copies.
        assertEquals(15, drinks.getAdapter().getItemCount());
        // Scrolling out and back makes RecyclerView recycle and rebind rows, so an image or
        // alcohol notice left behind on a reused holder would show on the milkshake.
        drinks.scrollBy(5000, 0);
        drinks.scrollBy(-5000, 0);
        View shake = row(drinks, 0);
        assertEquals("Milkshake(2 Sizes)", text(shake, R.id.txt_item_name));
        assertEquals(View.VISIBLE, shake.findViewById(R.id.img_item_menu).getVisibility());
        assertEquals(View.GONE, shake.findViewById(R.id.txt_alcoholic_msg).getVisibility());
    }

    /**
     * The milkshake needs a flavour and then a size, and each missing choice is named in a toast;
     * the sundae needs one option from its combined flavour-size list; burger add-ons reprice the
     * Add to Order label.
     */
    @Test
    public void choosingFlavourSizeCombinationOrAddOnsRepricesAndMissingChoicesAreNamed() throws Exception {
        signedIn("31");
        MenuItemListActivity menu = open(MenuItemListActivity.class, menuIntent("Eat In", "Public"));
        Dialog shake = openItem(category(menu, DRINKS), 0);
        assertEquals("Milkshake", text(shake.getWindow().getDecorView(), R.id.txt_menu_item_name));
        assertEquals("$ 3.75", text(shake.getWindow().getDecorView(), R.id.txt_price));
        tap(shake, R.id.rl_add_to_cart);
        // The toast is read right after the tap with no wait, so the missing choice is reported
        // before any server reply is needed.
        assertEquals(menu.getString(R.string.please_select_item_flavour), ShadowToast.getTextOfLatestToast());
        // A flavour alone moves the price from $ 3.75 to $ 4.00, and size position 1 then moves it
        // to $ 5.50.
        choose(shake, R.id.flavours_recycler_view, 0, "$ 4.00");
        tap(shake, R.id.rl_add_to_cart);
        assertEquals(menu.getString(R.string.please_select_item_size), ShadowToast.getTextOfLatestToast());
        choose(shake, R.id.sizes_recycler_view, 1, "$ 5.50");
        // Closing between items also confirms that the menu list reloads after each dialog.
        close(shake, menu);

        Dialog sundae = openItem(category(menu, DESSERTS), 0);
        assertEquals("Chocolate-Small", ((CheckBox) row(list(sundae.getWindow().getDecorView(), R.id.flavours_sizes_recycler_view), 0)
                .findViewById(R.id.checkbox)).getText().toString());
        tap(sundae, R.id.rl_add_to_cart);
        assertEquals(menu.getString(R.string.please_select_any_option), ShadowToast.getTextOfLatestToast());
        // Position 3 of the combined flavour-size list is chosen, and choose waits for its price
        // of $ 6.75.
        choose(sundae, R.id.flavours_sizes_recycler_view, 3, "$ 6.75");
        close(sundae, menu);

        Dialog burger = openItem(category(menu, BURGERS), 0);
        RecyclerView addOns = list(burger.getWindow().getDecorView(), R.id.categories_recycler_view);
        assertEquals("Extras", text(row(addOns, 1), R.id.txt_add_on_category_name));
        for (int option = 0; option < 2; option++) {
            // Each re-pricing of an item not in the cart sets the quantity back to 1.
            tap(burger, R.id.img_plus);
            // Options 0 and 1 of the Extras category, which is row 1, are ticked in turn.
            row(list(row(addOns, 1), R.id.categories_option_recycler_view), option).performClick();
            // The label without a price is the quantity-1 state, so waiting for it confirms each
            // re-pricing finished before the next plus tap.
            waitFor(() -> text(burger.getWindow().getDecorView(), R.id.btn_add_to_order).equals("Add to Order"));
        }
        tap(burger, R.id.img_plus);
        // Quantity 2 at $22.00 is $11.00 a unit, so the two extras add $2.50 to the $ 8.50 list
        // price.
        assertEquals("Add to Order($22.00)", text(burger.getWindow().getDecorView(), R.id.btn_add_to_order));
    }

    /** Taps an add-on option and waits for the re-priced add-on list; returns its box. */
    private static CheckBox toggleAddOn(Dialog item, int category, int option) {
        RecyclerView addOns = list(item.getWindow().getDecorView(), R.id.categories_recycler_view);
        // The add-on list's adapter is replaced after each tap, so the old one is held to detect
        // the swap.
        RecyclerView.Adapter<?> shown = addOns.getAdapter();
        row(list(row(addOns, category), R.id.categories_option_recycler_view), option).performClick();
        waitFor(() -> addOns.getAdapter() != shown);
        // The row is looked up again because the tapped row belonged to the old adapter, and its
        // box may no longer be current.
        return row(list(row(addOns, category), R.id.categories_option_recycler_view), option).findViewById(R.id.checkbox);
    }

    @Test
    public void untickedAddOnLeavesTheSelectionThePriceAndTheCartLine() throws Exception {
        signedIn("31");
        MenuItemListActivity menu = open(MenuItemListActivity.class, menuIntent("Eat In", "Public"));
        Dialog burger = openItem(category(menu, BURGERS), 0);
        // Category 0 gets option 1, and Extras gets option 0; then Extras option 1 is ticked and
        // unticked again.
        toggleAddOn(burger, 0, 1);
        toggleAddOn(burger, 1, 0);
        assertTrue(toggleAddOn(burger, 1, 1).isChecked());
        assertFalse(toggleAddOn(burger, 1, 1).isChecked());
        tap(burger, R.id.img_plus);
        // Quantity 2 at $19.00 is $9.50 a unit, so the two kept options add $1.00 over $ 8.50, and
        // the unticked option adds nothing.
        assertEquals("Add to Order($19.00)", text(burger.getWindow().getDecorView(), R.id.btn_add_to_order));
        tap(burger, R.id.rl_add_to_cart);
        // The saved order id stays -99 until the first add creates an order, so this wait marks
        // the server's reply.
        waitFor(() -> !prefs.getOtbCustomersOrdersRestaurantsId().equals("-99"));
        Orders.Line line = standIn.orders.byId.get(prefs.getOtbCustomersOrdersRestaurantsId()).line("101", "-99", "-99");
        // There are two options, not three: the unticked option is gone from the cart line as well
        // as from the price.
        assertEquals(2, line.options.size());
        assertEquals("812", line.options.get(0).optionId);
        assertEquals("821", line.options.get(1).optionId);
        assertEquals(19.00, line.total(), 0.001);
    }

    @Test
    public void tappingAnotherRadioAddOnShowsItChosenAtOnce() throws Exception {
        signedIn("31");
        MenuItemListActivity menu = open(MenuItemListActivity.class, menuIntent("Eat In", "Public"));
        Dialog burger = openItem(category(menu, BURGERS), 0);
        // Option 0 is chosen and waited on first, so the next tap replaces an existing choice.
        assertTrue(toggleAddOn(burger, 0, 0).isChecked());
        RecyclerView doneness = list(row(list(burger.getWindow().getDecorView(), R.id.categories_recycler_view), 0), R.id.categories_option_recycler_view);
        // The rows are drawn again at once, before the re-priced list comes back.
        row(doneness, 1).performClick();
        assertFalse(((CheckBox) row(doneness, 0).findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) row(doneness, 1).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void addingPutsTheItemInTheCartOnceAndLinksAWaitersTable() throws Exception {
        signedIn("33");
        MenuItemListActivity menu = open(MenuItemListActivity.class, waiterIntent());
        // The header joins the string resource, two tabs, and the table name with its number from
        // the waiter extras.
        assertEquals(menu.getString(R.string.taking_order_for_table) + "\t\tIndoor(2)", text(menu.getWindow().getDecorView(), R.id.txt_selected_table));
        Dialog burger = openItem(category(menu, BURGERS), 0);
        tap(burger, R.id.img_plus);
        // Plus raises the quantity from 1 to 2 before anything is in the cart.
        assertEquals("2", text(burger.getWindow().getDecorView(), R.id.txt_quantity));
        tap(burger, R.id.rl_add_to_cart);
        waitFor(() -> text(burger.getWindow().getDecorView(), R.id.btn_add_to_order).startsWith("Change Quantity"));
        // Once the line exists, the button changes to Change Quantity and shows $17.00, which is 2
        // × $ 8.50.
        assertEquals("Change Quantity($17.00)", text(burger.getWindow().getDecorView(), R.id.btn_add_to_order));
        assertFalse(burger.findViewById(R.id.rl_add_to_cart).isEnabled());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_bottom).getVisibility());
        Orders.Order order = standIn.orders.byId.get(prefs.getOtbCustomersOrdersRestaurantsId());
        assertEquals(order.hashId, prefs.getHashIdRestaurant());
        // The table link is waited for rather than asserted at once, since it reaches the server
        // order after the add.
        waitFor(() -> order.tableNumbersId.equals("602"));

        tap(burger, R.id.img_plus);
        tap(burger, R.id.rl_add_to_cart);
        waitFor(() -> order.lines.get(0).quantity == 3);
        // Adding again sets the same line's quantity to 3 instead of creating a second line.
        assertEquals(1, order.lines.size());
        RecyclerView list = close(burger, menu);
        // After the reload, the menu row shows the cart quantity in txt_exists_quantity.
        assertEquals("3", text(row(list(row(list, 0), R.id.item_menu_recycler_view), 0), R.id.txt_exists_quantity));

        // Position 2 of Drinks is the wine; its dialog shows an age check, and without ticking it
        // the add is stopped with a toast.
        Dialog wine = openItem(category(menu, DRINKS), 2);
        assertEquals(View.VISIBLE, wine.findViewById(R.id.ll_alcoholic).getVisibility());
        tap(wine, R.id.rl_add_to_cart);
        assertEquals(menu.getString(R.string.please_verify_and_confirm_your_age), ShadowToast.getTextOfLatestToast());
        ((CheckBox) wine.findViewById(R.id.checkbox_verify_age)).setChecked(true);
        tap(wine, R.id.rl_add_to_cart);
        waitFor(() -> order.line("203", "-99", "-99") != null);
        // The cart line records the confirmed age as Yes.
        assertEquals("Yes", order.line("203", "-99", "-99").ageConfirmed);
    }

    @Test
    public void reviewOpensTheReviewScreenOrReturnsToMyOrder() throws Exception {
        signedIn("31");
        // An open order in Shopping state makes the screen show the bottom bar with a take-out
        // review button.
        openOrder(Orders.SHOPPING);
        MenuItemListActivity menu = open(MenuItemListActivity.class, menuIntent("Take Out", "Public"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals("Review My Take Out Order", text(menu.getWindow().getDecorView(), R.id.btn_review_my_order));
        menu.findViewById(R.id.btn_review_my_order).performClick();
        // getNextStartedActivity removes the intent from the queue, so later calls see only newer
        // starts.
        Intent review = shadowOf(menu).getNextStartedActivity();
        assertEquals(ReviewOrder.class.getName(), review.getComponent().getClassName());
        assertEquals("Take Out", review.getStringExtra("KIOSK_EATIN_TAKEOUT"));
        assertEquals("Public", review.getStringExtra("KIOSK_ORDER_TYPE"));

        // Opened with from set to My Order, the screen hides cancel, and its review button
        // finishes the screen instead of starting another.
        MenuItemListActivity fromMyOrder = open(MenuItemListActivity.class, menuIntent("Eat In", "Table").putExtra("from", "My Order"));
        assertEquals(View.GONE, fromMyOrder.findViewById(R.id.txt_cancel_order).getVisibility());
        fromMyOrder.findViewById(R.id.btn_review_my_order).performClick();
        assertTrue(fromMyOrder.isFinishing());
        assertNull(shadowOf(fromMyOrder).getNextStartedActivity());
    }

    @Test
    public void cancellingTheOpenOrderResetsTheSavedOrder() throws Exception {
        signedIn("32");
        Orders.Order order = openOrder(Orders.SHOPPING);
        MenuItemListActivity menu = open(MenuItemListActivity.class, menuIntent("Eat In", "Table"));
        menu.findViewById(R.id.txt_cancel_order).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.do_you_want_to_cancel), text(confirm.getWindow().getDecorView(), R.id.txt_msg));
        tap(confirm, R.id.txt_yes);
        // The test waits on isFinishing because the cancel result comes after the tap returns.
        waitFor(menu::isFinishing);
        assertEquals("Your order has been cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(Orders.CANCELLED, order.status);
        // After a cancel, the saved order goes back to -99 and NA, the values it has before any
        // order exists.
        assertEquals("-99", prefs.getOtbCustomersOrdersRestaurantsId());
        assertEquals("NA", prefs.getHashIdRestaurant());
    }

    @Test
    public void waitersUnfinishedOrderOpensMyOrder() throws Exception {
        signedIn("33");
        // An Accepted order paid by card at the table sends the button to GoToMyOrder and hides
        // cancel.
        Orders.Order order = openOrder("Accepted");
        order.paymentMethod = "Card at Table (by Waiter)";
        MenuItemListActivity menu = open(MenuItemListActivity.class, waiterIntent());
        assertEquals(menu.getString(R.string.go_to_my_order), text(menu.getWindow().getDecorView(), R.id.btn_review_my_order));
        assertEquals(View.GONE, menu.findViewById(R.id.txt_cancel_order).getVisibility());
        menu.findViewById(R.id.btn_review_my_order).performClick();
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent myOrder = shadowOf(menu).getNextStartedActivity();
        assertEquals(GoToMyOrder.class.getName(), myOrder.getComponent().getClassName());
        // For the payment method Card at Table (by Waiter), payment_mode is Card and card_pay_by
        // is empty.
        assertEquals("Card", myOrder.getStringExtra("payment_mode"));
        assertEquals("", myOrder.getStringExtra("card_pay_by"));
        assertEquals(order.storeOrderId, myOrder.getStringExtra("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID"));
        assertEquals("USD", myOrder.getStringExtra("STORE_CURRENCY_CODE"));
    }

    @Test
    public void searchNeedsThreeCharactersThenListsMatchesThatCanBeAdded() throws Exception {
        signedIn("31");
        MenuItemListActivity menu = open(MenuItemListActivity.class, menuIntent("Eat In", "Public"));
        EditText search = menu.findViewById(R.id.edt_search);
        // Two characters only raise a toast; five start RestaurantResultActivity with the text as
        // search_str.
        search.setText("sh");
        menu.findViewById(R.id.img_search).performClick();
        assertEquals("Please enter atleast 3 character for search value", ShadowToast.getTextOfLatestToast());
        search.setText("shake");
        menu.findViewById(R.id.img_search).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals("shake", intent.getStringExtra("search_str"));

        // open works for the results screen too, because that screen also holds
        // restaurant_menu_recycler_view.
        RestaurantResultActivity results = open(RestaurantResultActivity.class, intent);
        assertEquals(menu.getString(R.string.results) + " (1 Items)", text(results.getWindow().getDecorView(), R.id.txt_results));
        RecyclerView items = list(row(results.findViewById(R.id.restaurant_menu_recycler_view), 0), R.id.item_menu_recycler_view);
        assertEquals("Milkshake(2 Sizes)", text(row(items, 0), R.id.txt_item_name));
        Dialog shake = openItem(items, 0);
        choose(shake, R.id.flavours_recycler_view, 0, "$ 4.00");
        choose(shake, R.id.sizes_recycler_view, 1, "$ 5.50");
        tap(shake, R.id.rl_add_to_cart);
        waitFor(() -> !prefs.getOtbCustomersOrdersRestaurantsId().equals("-99"));
        Orders.Order order = standIn.orders.byId.get(prefs.getOtbCustomersOrdersRestaurantsId());
        // The line keyed by 201, 51 and 64 totals $5.50, the price the dialog showed after both
        // choices.
        assertEquals(5.50, order.line("201", "51", "64").total(), 0.001);
    }

    @Test
    public void serverRefusalsShowTheirMessageAndChangeNothing() throws Exception {
        signedIn("31");
        // This is a shared base intent, and each screen copies it with new Intent(search), so the
        // two search strings stay separate.
        Intent search = new Intent(app, RestaurantResultActivity.class).putExtra("OTB_STORES_ID", "11").putExtra("OTB_STO_BRANCHES_ID", "21")
                .putExtra("rest_order_id", "-99").putExtra("BRANCH_MENU_CAT_NAME", "All");
        // This screen is built directly instead of through open, and the test waits for the
        // no-data view rather than for an adapter.
        RestaurantResultActivity none = Robolectric.buildActivity(RestaurantResultActivity.class, new Intent(search).putExtra("search_str", "pizza")).setup().get();
        waitFor(() -> none.findViewById(R.id.txt_no_data_available).getVisibility() == View.VISIBLE);

        // This screen has no age check, so the server's refusal is what stops an alcoholic item.
        RestaurantResultActivity wine = open(RestaurantResultActivity.class, new Intent(search).putExtra("search_str", "wine"));
        Dialog item = openItem(list(row(wine.findViewById(R.id.restaurant_menu_recycler_view), 0), R.id.item_menu_recycler_view), 0);
        tap(item, R.id.rl_add_to_cart);
        // The server's refusal appears as an alert, and no order exists afterwards.
        AlertDialog error = MainActivityTest.errorAfter(null);
        assertEquals("Please confirm that you are of legal drinking age to order House Red Wine", shadowOf(error).getMessage().toString());
        assertTrue(standIn.orders.byId.isEmpty());
        error.dismiss();

        // An order already Accepted is seeded before the menu opens, so the cancel request reaches
        // the server and is refused.
        Orders.Order placed = openOrder("Accepted");
        MenuItemListActivity menu = open(MenuItemListActivity.class, menuIntent("Eat In", "Public"));
        menu.findViewById(R.id.txt_cancel_order).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.txt_yes);
        assertEquals("This order is already accepted and can no longer be cancelled here",
                shadowOf(MainActivityTest.errorAfter(error)).getMessage().toString());
        // The refusal leaves the order's status, the saved order id and the open screen exactly as
        // they were.
        assertEquals("Accepted", placed.status);
        assertEquals(placed.id, prefs.getOtbCustomersOrdersRestaurantsId());
        assertFalse(menu.isFinishing());
    }
}
