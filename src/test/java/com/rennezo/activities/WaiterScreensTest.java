package com.rennezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennezo.BackendTest;
import com.rennezo.R;
import com.rennezo.standin.Orders;
import com.rennezo.util.AppConstants;
import com.rennezo.util.PrefManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The waiter's home with its tables, and the pending-orders board. */
@RunWith(RobolectricTestRunner.class)
public class WaiterScreensTest extends BackendTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, hence the scroll
     * and idle first.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void logsOutWith(Activity screen, String passcode) {
        screen.findViewById(R.id.txt_logout).performClick();
        // The logout passcodes used below, 403333 and 403434, follow the signed-in kiosks 33 and
        // 34.
        MainActivityTest.enterPasscode(ShadowDialog.getLatestDialog(), passcode);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new PrefManager(screen).getuserid());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void waiterSeesTheTablesOpensOneForItsOrderOrManagesOrdersAndLogsOut() throws Exception {
        ManageOrderRestaurantActivityTest.signedIn(standIn, "33");
        Orders.Order open = ManageOrderRestaurantActivityTest.placed(standIn, "33", "Accepted", "Cash at Table (by Waiter)");
        // Ties the order to table id 602 of table type 91. The tables test then expects a click on
        // that table to carry the order into the menu screen.
        standIn.orders.link(open, "602", "91");
        WaiterMainActivity waiter = Robolectric.buildActivity(WaiterMainActivity.class).setup().get();
        RecyclerView tables = waiter.findViewById(R.id.recycler_view_select_table);
        waitFor(() -> tables.getAdapter() != null);
        // Four tables are seeded; the label joins the type name with the table number, as in
        // Indoor(1).
        assertEquals(4, tables.getAdapter().getItemCount());
        assertEquals("Indoor(1)", text(row(tables, 0), R.id.txt_table));
        assertEquals("Patio(11)", text(row(tables, 3), R.id.txt_table));

        // Row 1 is table 2, id 602, which the linked order sits on. Its click opens the menu for a
        // waiter order and saves that order's id and hash.
        row(tables, 1).findViewById(R.id.txt_table).performClick();
        Intent menu = shadowOf(waiter).getNextStartedActivity();
        assertEquals(MenuItemListActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Waiter", menu.getStringExtra("KIOSK_ORDER_TYPE"));
        assertEquals("2", menu.getStringExtra("TABLE_NUMBER"));
        assertEquals("602", menu.getStringExtra("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID"));
        PrefManager prefs = new PrefManager(waiter);
        assertEquals(open.id, prefs.getOtbCustomersOrdersRestaurantsId());
        assertEquals(open.hashId, prefs.getHashIdRestaurant());
        // Row 0 has no linked order, so its click saves the no-order values -99 and NA in place of
        // the previous ones.
        row(tables, 0).findViewById(R.id.txt_table).performClick();
        assertEquals("-99", prefs.getOtbCustomersOrdersRestaurantsId());
        assertEquals("NA", prefs.getHashIdRestaurant());

        waiter.findViewById(R.id.btn_manage_order).performClick();
        assertEquals(ManageOrderRestaurantActivity.class.getName(), shadowOf(waiter).getNextStartedActivity().getComponent().getClassName());
        logsOutWith(waiter, "403333");
    }

    @Test
    public void aBranchWithOneTableListsItAndOneWithNoneSaysSo() throws Exception {
        ManageOrderRestaurantActivityTest.signedIn(standIn, "33");
        JSONArray seeded = standIn.data.array("tables");
        // Removes from index 1 until only the first table is left.
        while (seeded.length() > 1) {
            seeded.remove(1);
        }
        WaiterMainActivity waiter = Robolectric.buildActivity(WaiterMainActivity.class).setup().get();
        RecyclerView tables = waiter.findViewById(R.id.recycler_view_select_table);
        waitFor(() -> tables.getAdapter() != null);
        assertEquals("Indoor(1)", text(row(tables, 0), R.id.txt_table));

        seeded.remove(0);
        // The only table left now has the number -99, and the next build reports that no table is
        // available.
        seeded.put(new JSONObject().put("OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS_ID", "699").put("TABLE_NUMBER", "-99")
                .put("OTB_RESTAURANT_BRANCH_TABLE_TYPES_ID", "91").put("TABLE_TYPE_NAME", "Indoor").put("OTB_REF_BOOK_TABLE_TYPES_ID", "1"));
        Robolectric.buildActivity(WaiterMainActivity.class).setup();
        assertEquals(waiter.getString(R.string.no_table_available_try_later),
                shadowOf(MainActivityTest.errorAfter(null)).getMessage().toString());
    }

    @Test
    public void boardShowsTheDaysPendingOrdersRefreshesOnItsTimerAndLogsOut() throws Exception {
        ManageOrderRestaurantActivityTest.signedIn(standIn, "34");
        ActivityController<DisplayUnfulfilledOrderOnlyMainActivity> controller = Robolectric.buildActivity(DisplayUnfulfilledOrderOnlyMainActivity.class).setup();
        DisplayUnfulfilledOrderOnlyMainActivity board = controller.get();
        waitFor(() -> board.findViewById(R.id.txt_no_data_available).getVisibility() == View.VISIBLE);
        assertEquals(board.getString(R.string.no_data_available), ShadowToast.getTextOfLatestToast());

        // Of these three orders only the first should show: one is complete and one is dated in
        // 2001, not the current day.
        Orders.Order cooking = ManageOrderRestaurantActivityTest.placed(standIn, "31", "Accepted", "Cash at Counter");
        ManageOrderRestaurantActivityTest.placed(standIn, "32", Orders.COMPLETE, "Cash at Table");
        ManageOrderRestaurantActivityTest.placed(standIn, "31", "Received", "Cash at Counter").placedAt = "2001-01-01 12:00:00";
        // One timer interval on the main looper triggers a refresh of the board.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.DISPLAY_KIOSK_TIMER_INTERVAL));
        RecyclerView orders = board.findViewById(R.id.recycler_view_unfulfilled_orders);
        waitFor(() -> orders.getVisibility() == View.VISIBLE && orders.getAdapter() != null);
        assertEquals(1, orders.getAdapter().getItemCount());
        View first = row(orders, 0);
        assertEquals("1", text(first, R.id.txt_sr_no));
        assertEquals(cooking.confirmationNumber, text(first, R.id.txt_name));
        // The reference shown is the order id with ORD- in front.
        assertEquals("ORD-" + cooking.id, text(first, R.id.txt_reference_id));
        assertEquals("Accepted", text(first, R.id.txt_status));

        cooking.status = "Ready For Pickup";
        // A refresh installs a new adapter, so waiting for a different instance shows that the
        // changed status has been fetched.
        RecyclerView.Adapter<?> shown = orders.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.DISPLAY_KIOSK_TIMER_INTERVAL));
        waitFor(() -> orders.getAdapter() != shown);
        assertEquals("Ready For Pickup", text(row(orders, 0), R.id.txt_status));
        logsOutWith(board, "403434");

        controller.destroy();
        // After destroy, one more interval, a real second for work off the main thread, and an
        // idle must show no new toast. This proves the refresh timer stopped.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.DISPLAY_KIOSK_TIMER_INTERVAL));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
