/*
 * Robolectric tests of the GoToMyOrder screen against the backend from BackendTest. They cover
 * showing a placed order, following its status by polling and raising an item's quantity. They
 * also cover changing the payment method, paying with a tip, cancellation by the store, and the
 * review on completion. placed() signs a kiosk in and builds its cart through ReviewOrderTest
 * helpers, then sets the order's fields directly on the server's Orders.Order, and open() starts
 * the screen with the extras an order confirmation leaves. Tests change that order object directly
 * and move the main looper on by 8 seconds, so that the screen's next status poll picks up the
 * change.
 */
package com.rennezo.activities;

import static com.rennezo.activities.ReviewOrderTest.dialogWith;
import static com.rennezo.activities.ReviewOrderTest.item;
import static com.rennezo.activities.ReviewOrderTest.nextScreen;
import static com.rennezo.activities.ReviewOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.rennezo.BackendTest;
import com.rennezo.R;
import com.rennezo.standin.BackendStandIn;
import com.rennezo.standin.Orders;
import com.rennezo.util.AppConstants;
import com.rennezo.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GoToMyOrderTest extends BackendTest {

    /**
     * Set by each placed call, so a later call for another kiosk replaces it; tests read it
     * afterwards to check that the kiosk's current order was reset.
     */
    private PrefManager prefs;

    /** The kiosk's order placed at table 5 (Indoor, 605) with the payment method, in the status. */
    private Orders.Order placed(String kioskId, String method, String status) throws Exception {
        prefs = ReviewOrderTest.signedIn(standIn, kioskId);
        Orders.Order order = ReviewOrderTest.cart(standIn, prefs);
        standIn.orders.link(order, "605", "91");
        order.kioskOrderType = prefs.getKioskType();
        order.eatInTakeOut = "Eat In";
        order.customerName = "NA";
        order.fromTableNumber = "5";
        order.paymentMethod = method;
        // The confirmation is built from the order id: id 7 gives "RZ-7".
        order.confirmationNumber = "RZ-" + order.id;
        order.placedAt = "2024-05-01 12:30";
        order.status = status;
        return order;
    }

    /** Opens My Order with the extras the order's confirmation leaves. */
    private GoToMyOrder open(String paymentMode, String cardPayBy, Orders.Order order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoToMyOrder.class).putExtra("payment_mode", paymentMode)
                .putExtra("order_grand_total", "16.39");
        // Only card payments carry the card extras; a cash order passes "" and gets none.
        if (!cardPayBy.isEmpty()) {
            intent.putExtra("card_pay_by", cardPayBy).putExtra("OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID", order.storeOrderId)
                    .putExtra("STORE_CURRENCY_CODE", "USD");
        }
        GoToMyOrder screen = Robolectric.buildActivity(GoToMyOrder.class, intent).setup().get();
        // The payment line is written as label, " - ", method, so waiting for " - " means the
        // order details have arrived.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.cart_recycler_view)).getAdapter() != null
                && text(screen, R.id.txt_change_payment_method).contains(" - "));
        return screen;
    }

    @Test
    public void myOrderShowsTheOrderFollowsItsStatusAndTakesMore() throws Exception {
        Orders.Order order = placed("32", "Cash at Table", Orders.RECEIVED);
        GoToMyOrder screen = open("Cash", "", order);
        assertEquals(screen.getString(R.string.my_order) + "(" + screen.getString(R.string.table_number) + " : 5)", text(screen, R.id.txt_title));
        assertEquals(order.refId(), text(screen, R.id.txt_order_id));
        assertEquals("2024-05-01 12:30", text(screen, R.id.txt_order_placed_d_t));
        assertEquals("Classic Burger $8.50  QTY -  1", text(item(screen, 0), R.id.txt_name));
        assertEquals("$1.89", text(screen, R.id.txt_tax_service_fee));
        assertEquals("$0.00", text(screen, R.id.txt_order_tip_amount));
        assertEquals("$16.39", text(screen, R.id.txt_grand_total));
        assertEquals(screen.getString(R.string.change_payment_method) + " - Cash at Table", text(screen, R.id.txt_change_payment_method));
        // The button stays disabled while the order is only received.
        assertFalse(screen.findViewById(R.id.btn_waiting_for_order_delivery).isEnabled());

        order.status = "Delivered";
        // Eight seconds of looper time lets a status poll run, and waitFor then delivers its
        // reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitFor(() -> screen.findViewById(R.id.btn_waiting_for_order_delivery).isEnabled());
        assertEquals(screen.getString(R.string.ready_for_payment) + "-Cash at Table", text(screen, R.id.btn_waiting_for_order_delivery));

        // Raising item 1 from 2 to 3 takes the total from $16.39 to $19.21, and the line price
        // shown becomes $7.50.
        item(screen, 1).findViewById(R.id.img_plus).performClick();
        waitFor(() -> text(screen, R.id.txt_grand_total).equals("$19.21"));
        assertEquals(3, order.lines.get(1).quantity);
        assertEquals("$7.50", text(item(screen, 1), R.id.txt_price));
        // The minus button is hidden for this item after the increase.
        assertEquals(View.GONE, item(screen, 1).findViewById(R.id.img_minus).getVisibility());

        screen.findViewById(R.id.txt_add_items).performClick();
        Intent menu = shadowOf(screen).getNextStartedActivity();
        assertEquals(MenuItemListActivity.class.getName(), menu.getComponent().getClassName());
        // The "from" extra tells the menu screen it was opened from My Order.
        assertEquals("My Order", menu.getStringExtra("from"));
    }

    @Test
    public void leavingMyOrderStopsItsStatusPolls() throws Exception {
        placed("32", "Cash at Table", Orders.RECEIVED);
        ActivityController<GoToMyOrder> controller = Robolectric.buildActivity(GoToMyOrder.class,
                new Intent(RuntimeEnvironment.getApplication(), GoToMyOrder.class).putExtra("payment_mode", "Cash")).setup();
        waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.cart_recycler_view)).getAdapter() != null
                && text(controller.get(), R.id.txt_change_payment_method).contains(" - "));
        // The screen is fully torn down before polls are counted.
        controller.pause().stop().destroy();
        AtomicInteger polls = new AtomicInteger();
        // This replaces the status endpoint's handler so that each call is counted.
        standIn.on("Common_webservices/getOrderStatusForRestaurantService", call -> {
            polls.incrementAndGet();
            return BackendStandIn.success();
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The extra real second lets any request already sent reach the server before the count is
        // read.
        Thread.sleep(1000);
        assertEquals(0, polls.get());
    }

    @Test
    public void thePaymentMethodChangesFromMyOrder() throws Exception {
        Orders.Order order = placed("32", "Cash at Table", Orders.RECEIVED);
        GoToMyOrder screen = open("Cash", "", order);
        screen.findViewById(R.id.txt_change_payment_method).performClick();
        Dialog methods = ShadowDialog.getLatestDialog();
        // The current method cannot be chosen again, and the counter option is hidden for this
        // order.
        assertFalse(methods.findViewById(R.id.txt_cash).isEnabled());
        assertEquals(View.GONE, methods.findViewById(R.id.txt_cash_at_counter).getVisibility());
        // Confirming with no new choice only shows a toast and changes nothing.
        methods.findViewById(R.id.txt_confirm_change_payment_method).performClick();
        assertEquals(screen.getString(R.string.please_select_new_payment_method), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.txt_change_payment_method).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.txt_card_by_waiter).performClick();
        assertEquals(screen.getString(R.string.confirm_change_payment_method) + " to (Card at Table (by Waiter))",
                text(again, R.id.txt_confirm_change_payment_method));
        again.findViewById(R.id.txt_confirm_change_payment_method).performClick();
        waitFor(() -> text(screen, R.id.txt_change_payment_method).endsWith("Card at Table (by Waiter)"));
        assertEquals("Payment method changed to Card at Table (by Waiter)", ShadowToast.getTextOfLatestToast());
        assertEquals("Card at Table (by Waiter)", order.paymentMethod);
    }

    @Test
    public void readyToPayMarksTheOrderWithTheTipOrPaysByCardHere() throws Exception {
        // The order is already Delivered, so the button is enabled after the first poll.
        Orders.Order byWaiter = placed("32", "Card at Table (by Waiter)", "Delivered");
        GoToMyOrder screen = open("Card", "By Waiter", byWaiter);
        waitFor(() -> screen.findViewById(R.id.btn_waiting_for_order_delivery).isEnabled());
        screen.findViewById(R.id.btn_waiting_for_order_delivery).performClick();
        Dialog ready = dialogWith(R.id.ll_tip);
        assertEquals(screen.getString(R.string.are_you_ready_for_payment), text(ready, R.id.txt_title));
        assertEquals(View.VISIBLE, ready.findViewById(R.id.ll_tip).getVisibility());
        ((EditText) ready.findViewById(R.id.edt_custom)).setText(".");
        assertEquals("$0.00", text(ready, R.id.txt_tip_amount));
        ready.findViewById(R.id.txt_10).performClick();
        // Ten percent of $16.39 is 1.639, shown rounded as $1.64.
        assertEquals("$1.64", text(ready, R.id.txt_tip_amount));
        ready.findViewById(R.id.btn_confirm_payment).performClick();
        waitFor(() -> text(screen, R.id.txt_order_tip_amount).equals("$1.64"));
        // Paying by waiter changes only the status and tip on the server; the card is not charged
        // here.
        assertEquals("Ready for Card Payment - Kiosk Table", byWaiter.status);
        assertEquals(1.64, byWaiter.tip, 0.001);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_waiting_for_waiter_for_cash_payment_collection).getVisibility());
        assertEquals(screen.getString(R.string.waiting_for_waiter_for_card_payment_collection),
                text(screen, R.id.btn_waiting_for_waiter_for_cash_payment_collection));

        Orders.Order selfPay = placed("32", "Card at Table (self pay)", "Delivered");
        GoToMyOrder self = open("Card", "By Self", selfPay);
        waitFor(() -> self.findViewById(R.id.btn_waiting_for_order_delivery).isEnabled());
        self.findViewById(R.id.btn_waiting_for_order_delivery).performClick();
        Dialog card = dialogWith(R.id.card_input_widget);
        card.findViewById(R.id.txt_20).performClick();
        // Twenty percent of $16.39 is 3.278, shown as $3.28.
        assertEquals("$3.28", text(card, R.id.txt_tip_amount));
        ReviewOrderTest.enterCard(card);
        card.findViewById(R.id.btn_confirm_payment).performClick();
        Dialog thanks = dialogWith(R.id.rating_bar);
        assertEquals(View.VISIBLE, thanks.findViewById(R.id.txt_card_payment_processed_successfully).getVisibility());
        assertEquals("Card payment processed", ShadowToast.getTextOfLatestToast());
        assertEquals("Paid", selfPay.paymentStatus);
        assertEquals(3.28, selfPay.tip, 0.001);
        // "-99" shows that the kiosk's current order was cleared after the card payment.
        assertEquals("-99", prefs.getOtbCustomersOrdersRestaurantsId());
    }

    /** Taps the star where it shows in the dialog, as a finger would. */
    private static void tapStar(Dialog dialog, int star) {
        // The child at index star of the rating bar; index 3 is the fourth star.
        View view = ((ViewGroup) dialog.findViewById(R.id.rating_bar)).getChildAt(star);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of that child in window coordinates, where a finger would land.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down then up event sent through the dialog's decor view reaches the rating bar as
            // a tap.
            dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStoreCancellationIsShownInMyOrder() throws Exception {
        Orders.Order order = placed("32", "Cash at Table", Orders.RECEIVED);
        // Given today's date instead of the fixed one from placed, before the store's list below
        // is opened.
        order.placedAt = AppConstants.getCurrentDate() + " 12:30";
        GoToMyOrder screen = open("Cash", "", order);

        // Signing in as store "33" lets the test cancel the order from the store side.
        ManageOrderRestaurantActivityTest.signedIn(standIn, "33");
        RecyclerView orders = Robolectric.buildActivity(ManageOrderRestaurantActivity.class).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
        orders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_dismiss).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        waitFor(() -> order.status.equals(Orders.CANCELLED_BY_STORE));
        // The kiosk is signed in again, so the screen's later polls are sent as the kiosk.
        ReviewOrderTest.signedIn(standIn, "32");

        // The next poll sees the cancellation, and the screen shows it in a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        AlertDialog cancelled = MainActivityTest.errorAfter(null);
        assertEquals(screen.getString(R.string.order_cancelled_by_store), shadowOf(cancelled).getMessage().toString());
        cancelled.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(screen));
        assertEquals("-99", prefs.getOtbCustomersOrdersRestaurantsId());
    }

    @Test
    public void aCompletedOrderTakesAReviewAndResetsTheKiosk() throws Exception {
        Orders.Order order = placed("32", "Cash at Table", Orders.COMPLETE);
        GoToMyOrder screen = open("Cash", "", order);
        // A completed order brings up the thank-you dialog as soon as the screen opens.
        Dialog thanks = dialogWith(R.id.rating_bar);
        assertEquals(screen.getString(R.string.thank_you_for_dining_message), text(thanks, R.id.txt_msg));
        tapStar(thanks, 3);
        ((EditText) thanks.findViewById(R.id.edt_write_review)).setText("Lovely burger");
        thanks.findViewById(R.id.btn_submit).performClick();
        waitFor(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(screen));
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        // The fourth star gives a rating of "4.0".
        assertEquals("4.0", order.reviewRating);
        assertEquals("Lovely burger", order.reviewDetails);
        assertEquals("-99", prefs.getOtbCustomersOrdersRestaurantsId());

        // For kiosk "33", a completed order shows a waiter message and leads to the waiter's main
        // screen instead of a review.
        Orders.Order waiters = placed("33", "Cash at Table", Orders.COMPLETE);
        GoToMyOrder waiter = open("Cash", "", waiters);
        AlertDialog done = MainActivityTest.errorAfter(null);
        assertEquals(waiter.getString(R.string.waiter_order_completed), shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WaiterMainActivity.class.getName(), nextScreen(waiter));
        assertTrue(waiter.isFinishing());
        // The restaurant hash is reset to "NA" after the waiter's order completes.
        assertEquals("NA", prefs.getHashIdRestaurant());
    }
}
