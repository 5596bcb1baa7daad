/*
 * Robolectric tests for the ReviewOrder screen, run against the backend from BackendTest, whose
 * Orders objects the tests read and edit directly. Each test signs in as a seed kiosk with
 * signedIn and puts an open order in place with cart. It then opens the screen with the extras
 * from review and drives its views and dialogs through the static helpers. Checks cover both the
 * screen's text and the order the backend holds. Server replies arrive asynchronously, so the
 * helpers wait with waitFor for a visible result, a new adapter, a dialog or a started activity
 * before anything is asserted.
 */
package com.rennezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennezo.BackendTest;
import com.rennezo.R;
import com.rennezo.standin.BackendStandIn;
import com.rennezo.standin.Orders;
import com.rennezo.util.PrefManager;
import com.stripe.android.view.CardInputWidget;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on Robolectric; BackendTest supplies the standIn backend and the waitFor polling used
 * throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewOrderTest extends BackendTest {

    /** The add-ons of the last item chosen in the menu, which it hands to this screen. */
    private static final String CHEESE = "82:821|Cheese|1.00";

    /**
     * Context for the intents that review builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned each time a test signs in as another kiosk; the screen's own writes show through
     * it, as the checks on the open order id rely on.
     */
    private PrefManager prefs;

    /** Saves what sign-in leaves for the seed's kiosk. */
    static PrefManager signedIn(BackendStandIn standIn, String kioskId) throws JSONException {
        // Reads the kiosk's row from the seed's kiosks table by its ID; getString throws
        // JSONException when a column is absent, hence the throws clause.
        JSONObject kiosk = standIn.data.find("kiosks", "ID", kioskId);
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.setuserid(kioskId);
        prefs.setKioskType(kiosk.getString("KIOSK_TYPE"));
        prefs.setKioskDummyCustomerNumber(kiosk.getString("KIOSK_DUMMY_CUSTOMER_NUMBER"));
        prefs.setAssignedOtbRestaurantBranchTableTypesNumbers(kiosk.getString("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS"));
        // Store 11 and branch 21 are the same ids cart passes to orders.create, so the order
        // belongs to the signed-in store and branch.
        prefs.setLoggedInStoresId("11");
        prefs.setLoggedInStoreBranchId("21");
        return prefs;
    }

    /**
     * The kiosk's open order as the menu leaves it: a Classic Burger with cheese and two classic
     * lemonades ($14.50, tax $1.16, service fee $0.73, total $16.39).
     */
    static Orders.Order cart(BackendStandIn standIn, PrefManager prefs) {
        // A new order for the signed-in kiosk; it must follow signedIn, because every field comes
        // from the prefs that sign-in filled.
        Orders.Order order = standIn.orders.create(prefs.getuserid(), prefs.getKioskType(), prefs.getKioskDummyCustomerNumber(), "11", "21");
        // The burger has flavour id -99 and an empty flavour name, and one Cheese option at 1.00,
        // so its line totals 8.50 + 1.00 = 9.50.
        line(standIn, order, "101", "Classic Burger", "-99", "", "701", 8.50, 1).options.add(new Orders.Option("82", "821", "Cheese", 1.00));
        // Two lemonades at 2.50 give 5.00, and the cart comes to 9.50 + 5.00 = 14.50.
        line(standIn, order, "202", "Lemonade", "55", "Classic", "731", 2.50, 2);
        // Pointing the prefs at this order's id and hash is what lets the screen load this cart.
        prefs.setOtbCustomersOrdersRestaurantsId(order.id);
        prefs.setHashIdRestaurant(order.hashId);
        return order;
    }

    /**
     * Builds a line under a fresh id from the seed, sets its price id, unit price and quantity,
     * and adds it to the order. The line is returned so the caller can attach options to it.
     */
    private static Orders.Line line(BackendStandIn standIn, Orders.Order order, String itemId, String name, String flavourId,
                                    String flavour, String priceId, double price, int quantity) {
        Orders.Line line = new Orders.Line(standIn.data.newId(), itemId, name, "No", flavourId, flavour, "-99", "");
        line.priceId = priceId;
        line.unitPrice = price;
        line.quantity = quantity;
        order.lines.add(line);
        return line;
    }

    /** The extras the menu's review button gives. */
    private Intent review(String eatInTakeOut, String orderType) {
        // Table type and number start empty; the waiter tests put them again, and a second
        // putExtra with the same key replaces the first. CHEESE stands in for the add-ons the menu
        // last chose.
        return new Intent(app, ReviewOrder.class).putExtra("KIOSK_EATIN_TAKEOUT", eatInTakeOut).putExtra("KIOSK_ORDER_TYPE", orderType)
                .putExtra("TABLE_TYPE_NAME", "").putExtra("TABLE_NUMBER", "").putExtra("selected_addon_options", CHEESE);
    }

    private ReviewOrder open(Intent intent) {
        // setup() runs the activity through create, start and resume; the wait then holds until
        // the checkout button is visible, which the tests take as the cart having loaded.
        ReviewOrder screen = Robolectric.buildActivity(ReviewOrder.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.txt_checkout).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The list's row at the position, laid out as on a kiosk screen. */
    static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout, so without this pass
        // findViewHolderForAdapterPosition would return null.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays out the view's window as on a kiosk screen. */
    private static void layOut(View view) {
        View root = view.getRootView();
        // Exact specs of 1080 by 4000 pixels; the tall height leaves room for rows below the
        // first.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** The screen's cart line at the position. */
    static View item(Activity screen, int position) {
        // The cart is nested: row 0 of the outer cart list holds the inner list of lines, and the
        // position indexes that inner list, so item(screen, 1) is the lemonade.
        return row(row(screen.findViewById(R.id.cart_recycler_view), 0).findViewById(R.id.cart_item_recycler_view), position);
    }

    /** Does the action and waits for the cart it reloads. */
    static void reloading(Activity screen, Runnable action) {
        RecyclerView list = screen.findViewById(R.id.cart_recycler_view);
        // Captured before the action runs, so a reload that finishes quickly still leaves a
        // different adapter to detect.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        action.run();
        // Compares by identity: the wait ends once the screen has set any new adapter object.
        waitFor(() -> list.getAdapter() != shown);
    }

    static String text(View parent, int id) {
        // Fails with a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searches from the decor view so that views anywhere in the activity's window are found.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        // The dialog's own window is searched, not the activity's.
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The newest dialog once it shows the view. */
    static Dialog dialogWith(int id) {
        // The previous dialog, such as the payment choice, can still be the latest, so the wait
        // lasts until a showing dialog contains the wanted view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types a card that passes the card widget's own checks. */
    static void enterCard(Dialog dialog) {
        CardInputWidget card = dialog.findViewById(R.id.card_input_widget);
        card.setCardNumber("4242424242424242");
        // The widget accepts only expiry dates in the future, so the year is set well ahead.
        card.setExpiryDate(12, 2034);
        card.setCvcCode("123");
        ((EditText) dialog.findViewById(R.id.postal_code_edit_text)).setText("12345");
    }

    /** The screen this one opens next. */
    static String nextScreen(Activity screen) {
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity then removes
        // it, so a later call sees only activities started after this one.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps checkout and the payment option, and returns the confirmation dialog. */
    private static Dialog checkoutWith(ReviewOrder screen, int option, int confirmationView) {
        // Checkout opens the payment-choice dialog, which is then the latest dialog to receive the
        // option tap.
        screen.findViewById(R.id.txt_checkout).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return dialogWith(confirmationView);
    }

    @Test
    public void cartShowsItemsOptionsAndTotalsAndItsChangesReachTheServer() throws Exception {
        prefs = signedIn(standIn, "31");
        Orders.Order order = cart(standIn, prefs);
        ReviewOrder screen = open(review("Eat In", "Public"));
        View burger = item(screen, 0);
        assertEquals("Classic Burger $8.50  QTY -  1", text(burger, R.id.txt_name));
        assertEquals("Cheese", text(burger, R.id.txt_selected_option_details));
        assertEquals("$ 1.00", text(burger, R.id.txt_selected_option_amount));
        assertEquals("$9.50", text(burger, R.id.txt_price));
        assertEquals("Classic", text(item(screen, 1), R.id.txt_flv_size));
        // Tax 1.16 plus service fee 0.73 is shown as one figure, 1.89.
        assertEquals("$1.89", text(screen, R.id.txt_tax_service_fee));
        // 14.50 plus 1.89 gives 16.39, which the checkout label repeats.
        assertEquals("$16.39", text(screen, R.id.txt_grand_total));
        assertEquals("Place Eat In Order($16.39)", text(screen, R.id.txt_checkout));

        // Each line sends its own add-ons back, not those of the item last chosen in the menu.
        reloading(screen, () -> item(screen, 1).findViewById(R.id.img_minus).performClick());
        // The minus leaves one lemonade and the plus gives two burgers.
        reloading(screen, () -> item(screen, 0).findViewById(R.id.img_plus).performClick());
        assertEquals(1, order.lines.get(1).quantity);
        assertEquals(2, order.lines.get(0).quantity);
        // Two burgers at 9.50 each give 19.00.
        assertEquals("$19.00", text(item(screen, 0), R.id.txt_price));
        // The lines now add up to 19.00 + 2.50 = 21.50, and 24.30 leaves 2.80 of tax and fee.
        assertEquals("$24.30", text(screen, R.id.txt_grand_total));

        item(screen, 1).findViewById(R.id.txt_special_instructions).performClick();
        Dialog instructions = ShadowDialog.getLatestDialog();
        // Saving with an empty field only shows a toast, so no reload is awaited here.
        instructions.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.enter_special_instructions), ShadowToast.getTextOfLatestToast());
        ((EditText) instructions.findViewById(R.id.edt_special_instructions)).setText("No ice");
        // A non-empty save sends the text to the server and reloads the cart, which the later
        // checks on the lemonade line need.
        reloading(screen, () -> instructions.findViewById(R.id.btn_save).performClick());
        assertEquals("No ice", text(item(screen, 1), R.id.txt_special_instructions_value));
        assertEquals("No ice", order.lines.get(1).specialInstruction);

        // Remove first asks for confirmation; only the yes tap changes the order.
        item(screen, 0).findViewById(R.id.txt_remove).performClick();
        assertEquals(screen.getString(R.string.do_you_want_to_remove), text(ShadowDialog.getLatestDialog(), R.id.txt_msg));
        reloading(screen, () -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick());
        assertEquals(1, order.lines.size());
        // With the burger gone, the lemonade moves up to position 0.
        assertTrue(text(item(screen, 0), R.id.txt_name).startsWith("Lemonade"));
    }

    @Test
    public void orderDetailsDependOnTheKioskAndCheckoutAsksForWhatIsMissing() throws Exception {
        prefs = signedIn(standIn, "31");
        cart(standIn, prefs);
        ReviewOrder takeOut = open(review("Take Out", "Public"));
        assertEquals(takeOut.getString(R.string.review_order_takeout), text(takeOut, R.id.txt_title));
        // Take-out orders show the utensils choice.
        assertEquals(View.VISIBLE, takeOut.findViewById(R.id.rl_utensils).getVisibility());
        // Switching to eat in goes through a confirm dialog; after yes, the title, the utensils
        // row and the checkout label all change.
        takeOut.findViewById(R.id.checkbox_change_to).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(takeOut.getString(R.string.are_you_user_you_want_change_your_order_to_eat_in), text(confirm, R.id.txt_msg));
        confirm.findViewById(R.id.txt_yes).performClick();
        assertEquals(takeOut.getString(R.string.review_order_eat_in), text(takeOut, R.id.txt_title));
        assertEquals(View.GONE, takeOut.findViewById(R.id.rl_utensils).getVisibility());
        // The label changes to Eat In, but the total stays 16.39.
        assertEquals("Place Eat In Order($16.39)", text(takeOut, R.id.txt_checkout));
        takeOut.findViewById(R.id.txt_checkout).performClick();
        // A Public kiosk needs a name on the order before checkout goes on.
        assertEquals(takeOut.getString(R.string.enter_name_on_order), ShadowToast.getTextOfLatestToast());
        ((EditText) takeOut.findViewById(R.id.edt_name_on_order)).setText("Dana");
        takeOut.findViewById(R.id.txt_checkout).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        // The Public kiosk's payment choice offers paying here by card but not cash.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.txt_pay_here_by_card).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.txt_cash).getVisibility());

        // A table kiosk with no table of its own picks one.
        prefs = signedIn(standIn, "32");
        prefs.setAssignedOtbRestaurantBranchTableTypesNumbers("-99");
        cart(standIn, prefs);
        ReviewOrder table = open(review("Eat In", "Table"));
        Spinner tables = table.findViewById(R.id.spinner_table_no);
        // The table list loads asynchronously, so the spinner has no adapter until the reply
        // arrives.
        waitFor(() -> tables.getAdapter() != null);
        assertEquals(5, tables.getAdapter().getCount());
        table.findViewById(R.id.txt_checkout).performClick();
        // Checkout before a table is chosen only shows a toast and opens no payment dialog.
        assertEquals(table.getString(R.string.select_table_no), ShadowToast.getTextOfLatestToast());
        tables.setSelection(4);
        // Spinner reports a new selection to its listener from its layout pass, so the window is
        // laid out before waiting for the table label.
        layOut(tables);
        waitFor(() -> text(table, R.id.txt_table_no).equals("Patio(11)"));
        table.findViewById(R.id.txt_checkout).performClick();
        payment = ShadowDialog.getLatestDialog();
        // A Table kiosk offers card self payment but not cash at the counter.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.txt_card_self_payment).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.txt_cash_at_counter).getVisibility());

        prefs = signedIn(standIn, "33");
        cart(standIn, prefs);
        ReviewOrder waiter = open(review("Eat In", "Waiter").putExtra("TABLE_TYPE_NAME", "Indoor").putExtra("TABLE_NUMBER", "2"));
        // The waiter's table comes from the intent extras, shown as type(number).
        assertEquals(waiter.getString(R.string.taking_order_for_table) + "\t\tIndoor(2)", text(waiter, R.id.txt_selected_table));
        // A Waiter kiosk cannot switch between eat in and take out.
        assertEquals(View.GONE, waiter.findViewById(R.id.checkbox_change_to).getVisibility());
    }

    @Test
    public void cashAtCounterConfirmsAndGoesHomeAndCashAtTableOpensMyOrder() throws Exception {
        prefs = signedIn(standIn, "31");
        Orders.Order counter = cart(standIn, prefs);
        ReviewOrder takeOut = open(review("Take Out", "Public"));
        // Ticking utensils is what makes the order's addUtensils Yes.
        takeOut.findViewById(R.id.checkbox_utensils).performClick();
        ((EditText) takeOut.findViewById(R.id.edt_name_on_order)).setText("Dana");
        Dialog confirmed = checkoutWith(takeOut, R.id.txt_cash_at_counter, R.id.txt_done);
        assertEquals("Your Take Out\t" + takeOut.getString(R.string.order_is_confirmed), text(confirmed, R.id.txt_order_confirmed));
        assertEquals(counter.confirmationNumber, text(confirmed, R.id.txt_confirmation_number));
        // The item count sums quantities: one burger and two lemonades make 3.
        assertEquals("3", text(confirmed, R.id.txt_total_no_of_items));
        assertEquals("$ 16.39", text(confirmed, R.id.txt_grand_total));
        assertEquals(takeOut.getString(R.string.unpaid_cash), text(confirmed, R.id.txt_payment_status));
        assertEquals(Orders.RECEIVED, counter.status);
        assertEquals("Cash at Counter", counter.paymentMethod);
        assertEquals("Yes", counter.addUtensils);
        assertEquals("Dana", counter.customerName);
        // Once the order is confirmed at the counter, the prefs no longer point at an open order;
        // the id is back to -99.
        assertEquals("-99", prefs.getOtbCustomersOrdersRestaurantsId());
        confirmed.findViewById(R.id.txt_done).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(takeOut));

        prefs = signedIn(standIn, "32");
        Orders.Order atTable = cart(standIn, prefs);
        ReviewOrder table = open(review("Eat In", "Table"));
        // Kiosk 32 has its own table from the seed, so no table list is needed.
        assertEquals(table.getString(R.string.order_from_table_no) + " 605", text(table, R.id.txt_assigned_table_number));
        Dialog placed = checkoutWith(table, R.id.txt_cash, R.id.txt_go_to_my_order);
        assertEquals(table.getString(R.string.unpaid_cash), text(placed, R.id.txt_payment_status));
        assertEquals("Cash at Table", atTable.paymentMethod);
        // The order records the table it came from.
        assertEquals("5", atTable.fromTableNumber);
        placed.findViewById(R.id.txt_go_to_my_order).performClick();
        Intent myOrder = shadowOf(table).getNextStartedActivity();
        assertEquals(GoToMyOrder.class.getName(), myOrder.getComponent().getClassName());
        // GoToMyOrder gets the payment mode and the grand total as plain strings.
        assertEquals("Cash", myOrder.getStringExtra("payment_mode"));
        assertEquals("16.39", myOrder.getStringExtra("order_grand_total"));
        // Unlike the counter case, the open order id is kept so that GoToMyOrder can follow this
        // order.
        assertEquals(atTable.id, prefs.getOtbCustomersOrdersRestaurantsId());

        // Coming back to this screen, the order cannot be placed a second time.
        table.findViewById(R.id.txt_checkout).performClick();
        // The server refuses a second placement; errorAfter returns the error alert, and the order
        // keeps its first payment method.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_card_by_waiter).performClick();
        assertEquals("This order has already been placed", shadowOf(MainActivityTest.errorAfter(null)).getMessage().toString());
        assertEquals("Cash at Table", atTable.paymentMethod);
    }

    @Test
    public void cardAtCounterByWaiterAndSelfPayPlaceTheOrderWithTheirMethod() throws Exception {
        prefs = signedIn(standIn, "31");
        Orders.Order counter = cart(standIn, prefs);
        ReviewOrder publicKiosk = open(review("Eat In", "Public"));
        ((EditText) publicKiosk.findViewById(R.id.edt_name_on_order)).setText("Dana");
        Dialog confirmed = checkoutWith(publicKiosk, R.id.txt_card_at_counter, R.id.txt_done);
        // Card at the counter leaves the order unpaid until the counter takes the card.
        assertEquals(publicKiosk.getString(R.string.unpaid_card), text(confirmed, R.id.txt_payment_status));
        assertEquals("Card at Counter", counter.paymentMethod);

        prefs = signedIn(standIn, "33");
        Orders.Order byWaiter = cart(standIn, prefs);
        ReviewOrder waiter = open(review("Eat In", "Waiter").putExtra("TABLE_TYPE_NAME", "Indoor").putExtra("TABLE_NUMBER", "2"));
        // The confirmation dialog's Go to my order button opens GoToMyOrder, whose intent carries
        // who pays by card.
        checkoutWith(waiter, R.id.txt_card_by_waiter, R.id.txt_go_to_my_order).findViewById(R.id.txt_go_to_my_order).performClick();
        assertEquals("By Waiter", shadowOf(waiter).getNextStartedActivity().getStringExtra("card_pay_by"));
        assertEquals("Card at Table (by Waiter)", byWaiter.paymentMethod);
        // The table number and its table id come from the intent extras and the seed.
        assertEquals("2", byWaiter.fromTableNumber);
        assertEquals("602", byWaiter.tableNumbersId);

        prefs = signedIn(standIn, "32");
        Orders.Order selfPay = cart(standIn, prefs);
        ReviewOrder table = open(review("Eat In", "Table"));
        checkoutWith(table, R.id.txt_card_self_payment, R.id.txt_go_to_my_order).findViewById(R.id.txt_go_to_my_order).performClick();
        Intent myOrder = shadowOf(table).getNextStartedActivity();
        assertEquals("By Self", myOrder.getStringExtra("card_pay_by"));
        // Self pay hands GoToMyOrder the store-side order id and the currency it needs to take the
        // card itself.
        assertEquals(selfPay.storeOrderId, myOrder.getStringExtra("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID"));
        assertEquals("USD", myOrder.getStringExtra("STORE_CURRENCY_CODE"));
        assertEquals("Card at Table (self pay)", selfPay.paymentMethod);
    }

    /** Places a Public kiosk's eat-in order to be paid here, and returns the card dialog. */
    private Dialog payHere(ReviewOrder screen) {
        ((EditText) screen.findViewById(R.id.edt_name_on_order)).setText("Dana");
        // The wait lasts until the card dialog holds the card widget, so a caller can type a card
        // at once.
        return checkoutWith(screen, R.id.txt_pay_here_by_card, R.id.card_input_widget);
    }

    @Test
    public void payHereTakesACardAndATipAndShowsTheOrderPaid() throws Exception {
        prefs = signedIn(standIn, "31");
        Orders.Order order = cart(standIn, prefs);
        ReviewOrder screen = open(review("Eat In", "Public"));
        Dialog card = payHere(screen);
        // The order is already placed with its method before any card is charged.
        assertEquals("Card (Pay Here)", order.paymentMethod);
        assertEquals("$16.39", text(card, R.id.txt_grand_total_amount));
        // The 15% tip option offers 16.39 × 0.15 = 2.4585, rounded to 2.46.
        assertEquals("$2.46", text(card, R.id.txt_amount_15));
        card.findViewById(R.id.btn_confirm_payment).performClick();
        // Confirming without card details only shows a toast.
        assertEquals(screen.getString(R.string.please_enter_card_details), ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.txt_15).performClick();
        assertEquals("$2.46", text(card, R.id.txt_tip_amount));
        ((EditText) card.findViewById(R.id.edt_custom)).setText(".");
        assertEquals("$0.00", text(card, R.id.txt_tip_amount));
        ((EditText) card.findViewById(R.id.edt_custom)).setText("10");
        // The custom field is read as a percent: 10% of 16.39 is 1.639, shown as 1.64.
        assertEquals("$1.64", text(card, R.id.txt_amount_custom));
        enterCard(card);
        card.findViewById(R.id.btn_confirm_payment).performClick();
        // A successful charge replaces the card dialog with the paid confirmation.
        Dialog paid = dialogWith(R.id.txt_done);
        assertEquals(screen.getString(R.string.paid), text(paid, R.id.txt_payment_status));
        assertEquals(order.confirmationNumber, text(paid, R.id.txt_confirmation_number));
        assertEquals("Paid", order.paymentStatus);
        assertEquals(1.64, order.tip, 0.001);
        // The amount paid is the total plus the tip: 16.39 + 1.64 = 18.03.
        assertEquals(18.03, order.amountPaid, 0.001);
        paid.findViewById(R.id.txt_done).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void aRefusedPaymentShowsTheServersMessageAndCancelDropsTheOrder() throws Exception {
        prefs = signedIn(standIn, "31");
        Orders.Order order = cart(standIn, prefs);
        ReviewOrder screen = open(review("Eat In", "Public"));
        Dialog card = payHere(screen);
        order.lines.get(1).quantity = 3; // the order changed on the server after it was placed
        enterCard(card);
        card.findViewById(R.id.btn_confirm_payment).performClick();
        // A refused charge keeps the card dialog open and shows the server's message in it.
        TextView error = card.findViewById(R.id.txt_error_message);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Three lemonades give 9.50 + 7.50 = 17.00, and with tax and fee of 2.21 the server
        // reports 19.21.
        assertEquals("The order total is $19.21", error.getText().toString());
        // The confirm button is enabled again, so the customer can retry.
        assertTrue(card.findViewById(R.id.btn_confirm_payment).isEnabled());
        assertEquals("Unpaid", order.paymentStatus);

        card.findViewById(R.id.txt_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.do_you_want_to_cancel_the_order_rebuild_items), text(confirm, R.id.txt_msg));
        // Yes cancels the order on the server and closes the screen.
        confirm.findViewById(R.id.txt_yes).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Your order has been cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(Orders.CANCELLED, order.status);
    }

    @Test
    public void aCartTheServerNoLongerHasSendsTheKioskHome() throws Exception {
        prefs = signedIn(standIn, "31");
        Orders.Order order = cart(standIn, prefs);
        // Cancelled on the server before the screen loads it.
        order.status = Orders.CANCELLED;
        // Built without open, since this test waits on the error dialog rather than on the
        // checkout button.
        ReviewOrder screen = Robolectric.buildActivity(ReviewOrder.class, review("Eat In", "Public")).setup().get();
        AlertDialog error = MainActivityTest.errorAfter(null);
        assertEquals("This order has been cancelled", shadowOf(error).getMessage().toString());
        // The cart area shows its empty message behind the error.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no_items_available).getVisibility());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK on the error sends the kiosk to MainActivity.
        assertEquals(MainActivity.class.getName(), nextScreen(screen));
        // The prefs no longer point at any order: the id is back to -99 and the hash to NA.
        assertEquals("-99", prefs.getOtbCustomersOrdersRestaurantsId());
        assertEquals("NA", prefs.getHashIdRestaurant());
    }
}
