/*
 * Exercises ManageOrderRestaurantActivity, the waiter's list of the day's orders, together with
 * StartCookingOrder, which the list's update-order button opens. Orders are built directly in
 * standIn's data. A test first saves the signed-in kiosk with signedIn, creates orders with placed
 * and add, and then calls open. rowOf waits until the list adapter shows an order in a given
 * status, and row scrolls that position into view so buttons can read it and tap or move can press
 * it. Results are checked both on the row and on the Order objects standIn holds. Dialogs are
 * reached through ShadowDialog's latest dialog, so each step has to finish before the next dialog
 * opens. Spinner selection is switched to device behaviour around every test.
 */
package com.rennezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennezo.BackendTest;
import com.rennezo.R;
import com.rennezo.model.ManageOrderBeans;
import com.rennezo.standin.BackendStandIn;
import com.rennezo.standin.Orders;
import com.rennezo.standin.Orders.Order;
import com.rennezo.standin.StoreOrderEndpoints;
import com.rennezo.util.AppConstants;
import com.rennezo.util.PrefManager;
import com.stripe.android.view.CardInputWidget;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The waiter's order management, and the cooking screen it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h4000dp")
public class ManageOrderRestaurantActivityTest extends BackendTest {

    /**
     * Every action button id a row can show, in the order buttons reports them; a visible button
     * left out of this array would never appear in an asserted list.
     */
    private static final int[] BUTTONS = {R.id.btn_accept, R.id.btn_dismiss, R.id.btn_update_order, R.id.btn_ready_for_pickup,
            R.id.btn_ready_for_delivery, R.id.btn_verify_pickup_code, R.id.btn_request_for_cash, R.id.btn_process_card_payment,
            R.id.btn_process_payment_by_another_card, R.id.btn_cash_payment_received, R.id.btn_complete, R.id.btn_assign_delivery_driver,
            R.id.btn_on_way_for_delivery, R.id.btn_delivered, R.id.btn_delivered_completed, R.id.btn_card_payment_received};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set by open; a second open in a test replaces them, so later steps act on
     * the newest screen.
     */
    private ActivityController<ManageOrderRestaurantActivity> controller;
    private ManageOrderRestaurantActivity manage;

    /** Saves what sign-in leaves for the seed's kiosk. */
    static void signedIn(BackendStandIn standIn, String kioskId) throws Exception {
        // The kiosk's type and dummy customer number are read from the data, so the saved
        // preferences match the kiosk's own record.
        JSONObject kiosk = standIn.data.find("kiosks", "ID", kioskId);
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.setuserid(kioskId);
        prefs.setKioskType(kiosk.getString("KIOSK_TYPE"));
        prefs.setKioskDummyCustomerNumber(kiosk.getString("KIOSK_DUMMY_CUSTOMER_NUMBER"));
        // Store 11 and branch 21 are the ids placed gives every order; the no-orders test switches
        // the branch to 22 to make the session invalid.
        prefs.setLoggedInStoresId("11");
        prefs.setLoggedInStoreBranchId("21");
    }

    /**
     * An order of two Classic Burgers placed today, as placing leaves it: by the kiosk, or with no
     * kiosk by the customer app's customer 8001.
     */
    static Order placed(BackendStandIn standIn, String kioskId, String status, String paymentMethod) throws Exception {
        // An empty kioskId stands for a customer-app order: the type stays empty and the customer
        // is 8001.
        JSONObject kiosk = kioskId.isEmpty() ? null : standIn.data.find("kiosks", "ID", kioskId);
        String type = kiosk == null ? "" : kiosk.getString("KIOSK_TYPE");
        Order order = standIn.orders.create(kioskId, type, kiosk == null ? "8001" : kiosk.getString("KIOSK_DUMMY_CUSTOMER_NUMBER"), "11", "21");
        order.kioskOrderType = type;
        order.eatInTakeOut = "Eat In";
        order.paymentMethod = paymentMethod;
        // The confirmation number is built from the id, so an order with id 57 gets C57.
        order.confirmationNumber = "C" + order.id;
        // Stamped with today's date so the list, which shows only the day's orders, includes it;
        // one test overwrites placedAt with an old date to keep an order out.
        order.placedAt = AppConstants.getCurrentDate() + " 12:30:00";
        order.status = status;
        // Two burgers at 8.50 each give a row item count of 2 and a grand total shown as 19.21.
        add(standIn, order, "101", "Classic Burger", "No", 8.50, 2);
        return order;
    }

    static Orders.Line add(BackendStandIn standIn, Order order, String itemId, String name, String alcoholic, double price, int quantity) {
        // A fresh id from standIn.data keeps lines distinct even when they are for the same item,
        // which the per-line shortfall checks rely on.
        Orders.Line line = new Orders.Line(standIn.data.newId(), itemId, name, alcoholic, "-99", "", "-99", "");
        line.unitPrice = price;
        line.quantity = quantity;
        order.lines.add(line);
        return line;
    }

    /** Spinners report a selection once, at layout, as on a device (not also at once, as Robolectric does by default). */
    @Before
    public void realSpinnerSelection() {
        // Set before any activity is built in the test; the @After method clears it again so other
        // test classes keep Robolectric's default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private ManageOrderRestaurantActivity open() {
        // setup runs create through resume, so the first fetch of orders is already under way when
        // this returns.
        controller = Robolectric.buildActivity(ManageOrderRestaurantActivity.class).setup();
        manage = controller.get();
        return manage;
    }

    /** The order's row once the list shows it in the status. */
    private View rowOf(Order order, String status) {
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        // A one-element array lets the lambda write the index; it is reset on each poll so a
        // position from an earlier poll is never kept.
        int[] at = {-1};
        waitFor(() -> {
            at[0] = -1;
            if (list.getAdapter() instanceof ManageOrderRestaurantActivity.OrderRecyclerAdapter) {
                List<ManageOrderBeans> beans = ((ManageOrderRestaurantActivity.OrderRecyclerAdapter) list.getAdapter()).orderList;
                for (int i = 0; i < beans.size(); i++) {
                    // Matching the status as well as the id makes the wait last until a status
                    // change has reached the list, not just until the order is present.
                    if (beans.get(i).OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID.equals(order.id) && beans.get(i).STORE_LEVEL_ORDER_STATUS.equals(status)) {
                        at[0] = i;
                    }
                }
            }
            return at[0] >= 0;
        });
        return row(list, at[0]);
    }

    /** The names of the row's buttons that show. */
    private static List<String> buttons(View row) {
        List<String> shown = new ArrayList<>();
        for (int id : BUTTONS) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                // The resource entry name turns R.id.btn_accept into "btn_accept", the form the
                // tests' expected lists use.
                shown.add(row.getResources().getResourceEntryName(id));
            }
        }
        return shown;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the button of the order's row. */
    private void tap(Order order, String status, int button) {
        rowOf(order, status).findViewById(button).performClick();
    }

    /** Answers the yes/no dialog just opened, after checking its message. */
    private static void answerYes(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read through the decor view; checking it first makes sure the intended
        // confirmation is the one answered.
        assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.txt_msg));
        dialog.findViewById(R.id.txt_yes).performClick();
    }

    /** The list's row at the position, once laid out. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper lets the RecyclerView lay out the holder;
        // otherwise findViewHolderForAdapterPosition can return null for an off-screen position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the status dialog of the row's button, answers yes, and returns the row in the new status. */
    private View move(Order order, String status, int button, String question, String next) {
        // tap, answerYes and rowOf in this order: the dialog has to exist before it is answered,
        // and the new row only appears after the answer.
        tap(order, status, button);
        answerYes(question);
        return rowOf(order, next);
    }

    @Test
    public void listShowsTheDaysOpenOrdersWithTheirDetailsAndTheButtonsTheirStatusAllows() throws Exception {
        signedIn(standIn, "33");
        // The waiter kiosk's own table order carries utensils and a table number so those row
        // fields can be checked.
        Order table = placed(standIn, "33", "Received", "Cash at Table (by Waiter)");
        table.addUtensils = "Yes";
        table.fromTableNumber = "2";
        Order delivery = placed(standIn, "", "Accepted", "Card");
        // The handover record holds the delivery-or-pickup details; editing it before open decides
        // what the row shows for this order.
        StoreOrderEndpoints.Handover handover = standIn.storeOrders.handover(delivery);
        handover.deliveryOrPickup = "Delivery";
        handover.deliveryTime = "Today 7:30 PM";
        // A completed order and an order from an earlier day are placed as well; neither should be
        // listed.
        placed(standIn, "31", Orders.COMPLETE, "Cash at Counter");
        placed(standIn, "31", "Received", "Cash at Counter").placedAt = "2001-01-01 12:30:00";
        open();

        View kiosk = rowOf(table, "Received");
        // Only the two open orders of the day are listed out of the four placed.
        assertEquals(2, ((RecyclerView) manage.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("btn_accept", "btn_dismiss"), buttons(kiosk));
        // The grand total is followed by the payment method in parentheses.
        assertEquals("$ 19.21(Cash at Table (by Waiter))", text(kiosk, R.id.txt_grand_total));
        assertEquals(manage.getString(R.string.total_no_of_items) + "\t2", text(kiosk, R.id.txt_total_no_of_items));
        assertEquals(manage.getString(R.string.table_number) + "\t2", text(kiosk, R.id.txt_order_from_table_number));
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.txt_utensils).getVisibility());
        assertEquals("Kiosk WAITER-1", text(kiosk, R.id.txt_customer_name));
        // The cancel link is hidden for this kiosk order and shown for the customer-app delivery
        // order below.
        assertEquals(View.GONE, kiosk.findViewById(R.id.txt_cancel).getVisibility());

        View app = rowOf(delivery, "Accepted");
        assertEquals(Arrays.asList("btn_update_order"), buttons(app));
        assertTrue(app.findViewById(R.id.btn_update_order).isEnabled());
        assertEquals(View.VISIBLE, app.findViewById(R.id.txt_cancel).getVisibility());
        // The address, instructions, name and number are not set by this test; they come from
        // customer 8001's data in standIn.
        assertEquals(manage.getString(R.string.delivery_address) + "\n12 Elm Street, Springfield", text(app, R.id.txt_delivery_address));
        assertEquals("Ring the bell twice", text(app, R.id.txt_special_instructions));
        assertEquals("Today 7:30 PM", text(app, R.id.txt_pickup_delivery_d_t));
        assertEquals("Jordan Lee", text(app, R.id.txt_customer_name));
        assertEquals("5550180001", text(app, R.id.txt_customer_number));
        assertEquals("ORD-" + delivery.id, text(app, R.id.txt_reference_id));
    }

    @Test
    @Config(qualifiers = "w1080dp-h800dp")
    public void aCardScrolledIntoViewShowsOnlyTheButtonsOfItsOwnOrder() throws Exception {
        signedIn(standIn, "33");
        for (int i = 0; i < 5; i++) {
            placed(standIn, "31", "Received", "Cash at Counter");
        }
        Order paid = placed(standIn, "31", "Cash-Payment Received", "Cash at Counter");
        open();
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        rowOf(paid, "Cash-Payment Received");
        for (int i = 0; i < 6; i++) {
            row(list, i);
        }
        // The paid order is the last one placed, at row 5; if a recycled holder kept the accept
        // and dismiss buttons of a Received order visible, they would show up here as well.
        assertEquals(Arrays.asList("btn_complete"), buttons(row(list, 5)));
    }

    /** The seed's customer-app order of the customer paid by that method. */
    private Order seeded(String customerId, String paymentMethod) {
        // Returns the first order matching both customer and payment method; the seed must hold a
        // single such order for the lookup to be unambiguous.
        for (Order order : standIn.orders.byId.values()) {
            if (order.customerId.equals(customerId) && order.paymentMethod.equals(paymentMethod)) {
                return order;
            }
        }
        throw new AssertionError("no seeded order of " + customerId);
    }

    @Test
    public void theSeedsCustomerAppOrdersOfTheDayAreListedToPickUpOrDeliver() throws Exception {
        // The seeded orders have to exist before open, because the list is fetched once when the
        // screen starts.
        startWithSeededOrders();
        signedIn(standIn, "33");
        open();
        View alcohol = rowOf(seeded("8001", "Card"), "Received");
        // The seed's three customer-app orders of the day are listed.
        assertEquals(3, ((RecyclerView) manage.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("btn_accept", "btn_dismiss"), buttons(alcohol));
        assertEquals("Jordan Lee", text(alcohol, R.id.txt_customer_name));
        assertEquals("Today 12:30 PM", text(alcohol, R.id.txt_pickup_delivery_d_t));
        assertEquals("$ 19.21(Card)", text(rowOf(seeded("8002", "Card"), "Received"), R.id.txt_grand_total));
        View delivery = rowOf(seeded("8001", "Cash"), "Received");
        assertEquals(manage.getString(R.string.delivery_address) + "\n12 Elm Street, Springfield", text(delivery, R.id.txt_delivery_address));
        assertEquals("Today 1:30 PM", text(delivery, R.id.txt_pickup_delivery_d_t));
    }

    @Test
    public void aDeclinedCardOnFileShowsTheDeclinedOrderAtOnce() throws Exception {
        startWithSeededOrders();
        signedIn(standIn, "33");
        Order expired = seeded("8002", "Card");
        // Setting the status before open makes the row offer the card-on-file charge straight
        // away.
        expired.status = "Pickup code Verified";
        open();
        rowOf(expired, "Pickup code Verified").findViewById(R.id.btn_process_card_payment).performClick();
        // Processing the seeded card for customer 8002 fails, so the row moves to CC-Payment
        // Declined and the order stays Unpaid.
        View declined = rowOf(expired, "CC-Payment Declined");
        assertEquals(manage.getString(R.string.unable_process_card_payment), text(declined, R.id.txt_cc_payment_message));
        assertEquals(Arrays.asList("btn_request_for_cash", "btn_process_payment_by_another_card"), buttons(declined));
        assertEquals("Unpaid", expired.paymentStatus);
    }

    @Test
    public void noOrdersSaySoAndASessionNoLongerValidClearsThePreferencesAndRestarts() throws Exception {
        signedIn(standIn, "33");
        open();
        // With no orders, the empty-list text appears and a toast says so.
        waitFor(() -> manage.findViewById(R.id.txt_no_data_available).getVisibility() == View.VISIBLE);
        assertEquals(manage.getString(R.string.no_orders_available), ShadowToast.getTextOfLatestToast());

        PrefManager prefs = new PrefManager(app);
        // Branch 22 does not match the kiosk's branch, so the second open meets an invalid
        // session: the preferences are cleared, SplashActivity starts and the screen finishes.
        prefs.setLoggedInStoreBranchId("22");
        open();
        waitFor(() -> shadowOf(manage).peekNextStartedActivity() != null);
        Intent splash = shadowOf(manage).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("", prefs.getuserid());
        assertTrue(manage.isFinishing());
    }

    @Test
    public void acceptDismissAndCancelAnAcceptedOrderWithAReasonFromTheServersList() throws Exception {
        signedIn(standIn, "33");
        Order accepted = placed(standIn, "31", "Received", "Cash at Counter");
        Order dismissed = placed(standIn, "32", "Received", "Cash at Table");
        open();
        move(accepted, "Received", R.id.btn_accept, manage.getString(R.string.do_you_want_to_accept), "Accepted");
        // Dismissing marks the order CANCELLED_BY_STORE and drops it from the list, which leaves
        // only the accepted order.
        tap(dismissed, "Received", R.id.btn_dismiss);
        answerYes(manage.getString(R.string.are_you_sure_you_do_not_want_to_process_this_order));
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Orders.CANCELLED_BY_STORE, dismissed.status);

        // The cancel link opens a dialog whose reasons are loaded into its own RecyclerView.
        tap(accepted, "Accepted", R.id.txt_cancel);
        Dialog cancel = ShadowDialog.getLatestDialog();
        RecyclerView reasons = cancel.findViewById(R.id.recycler_view_cancel_reason);
        waitFor(() -> reasons.getAdapter() != null);
        // Confirming before a reason is picked only shows a toast, and the dialog stays open.
        cancel.findViewById(R.id.btn_confirm_cancel).performClick();
        assertEquals(manage.getString(R.string.please_select_a_reason_for_cancellation), ShadowToast.getTextOfLatestToast());
        // Position 2 is the third reason in the list; tapping its ll_main row selects it.
        assertEquals("Customer asked to cancel", text(row(reasons, 2), R.id.checkbox));
        row(reasons, 2).findViewById(R.id.ll_main).performClick();
        cancel.findViewById(R.id.btn_confirm_cancel).performClick();
        answerYes(manage.getString(R.string.are_you_sure_you_want_to_cancel));
        // With both orders cancelled the list is empty, so the wait ends when the empty-list text
        // shows.
        waitFor(() -> manage.findViewById(R.id.txt_no_data_available).getVisibility() == View.VISIBLE);
        assertEquals(Orders.CANCELLED_BY_STORE, accepted.status);
        assertEquals("Customer asked to cancel", standIn.storeOrders.handover(accepted).cancellationReason);
    }

    @Test
    public void readyMovesPickupsOnChargesAPayHereCardFirstAndDeliveriesGoOnTheWayThenDelivered() throws Exception {
        signedIn(standIn, "33");
        // Three completed orders take three paths: the table order goes ready then delivered, the
        // Card (Pay Here) order is charged when ready is tapped, and the delivery order goes
        // through the driver steps.
        Order table = placed(standIn, "33", "Cooking - Completed", "Cash at Table (by Waiter)");
        Order payHere = placed(standIn, "31", "Cooking - Completed", "Card (Pay Here)");
        Order delivery = placed(standIn, "", "Cooking - Completed", "Cash");
        standIn.storeOrders.handover(delivery).deliveryOrPickup = "Delivery";
        open();
        // For this order the pickup button is labelled with the plain ready text.
        assertEquals(manage.getString(R.string.ready), text(rowOf(table, "Cooking - Completed"), R.id.btn_ready_for_pickup));
        View ready = move(table, "Cooking - Completed", R.id.btn_ready_for_pickup, manage.getString(R.string.are_you_sure_you_want_to_proceed), "Ready For Pickup");
        assertEquals(Arrays.asList("btn_delivered"), buttons(ready));
        ready.findViewById(R.id.btn_delivered).performClick();
        // Delivering the waiter's cash-at-table order leaves it waiting for payment.
        assertEquals(View.VISIBLE, rowOf(table, "Delivered").findViewById(R.id.txt_waiting_for_payment).getVisibility());

        // The confirmation for a Pay Here card includes a payment note with the total, so the
        // charge of $19.21 is shown before it is taken; answering yes moves the order straight to
        // Delivered.
        View paid = move(payHere, "Cooking - Completed", R.id.btn_ready_for_pickup, manage.getString(R.string.do_you_want_to_change_status_to_delivered)
                + "\n\n Note : " + manage.getString(R.string.payment) + "($19.21)  " + manage.getString(R.string.card_pay_here_message), "Delivered");
        assertEquals(Arrays.asList("btn_complete"), buttons(paid));
        assertEquals("Paid", payHere.paymentStatus);
        // The amount charged equals the grand total of two burgers, 19.21.
        assertEquals(19.21, payHere.amountPaid, 0.001);

        View onItsWay = move(delivery, "Cooking - Completed", R.id.btn_ready_for_delivery, manage.getString(R.string.are_you_sure_you_want_to_proceed), "Ready For Delivery");
        assertEquals(Arrays.asList("btn_assign_delivery_driver"), buttons(onItsWay));
        onItsWay.findViewById(R.id.btn_assign_delivery_driver).performClick();
        rowOf(delivery, "Delivery Driver Assigned").findViewById(R.id.btn_on_way_for_delivery).performClick();
        rowOf(delivery, "On Way For Delivery").findViewById(R.id.btn_delivered).performClick();
        // A delivered cash delivery offers only the request for cash.
        assertEquals(Arrays.asList("btn_request_for_cash"), buttons(rowOf(delivery, "Delivered")));
    }

    /** A small image of the colour in the file, as the camera or the gallery leaves it. */
    private static void writeImage(File file, int colour) throws Exception {
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // ORing with 0xff000000 sets full alpha, so the RGB value passed in is drawn opaque.
        image.eraseColor(0xff000000 | colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the age dialog's image and picks the choice of the photo menu. */
    private void addPhoto(Dialog age, int choice) {
        age.findViewById(R.id.img_verification_image).performClick();
        // Choice 0 takes a photo with the camera and choice 1 picks one from the gallery, in the
        // menu's order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    /** Types the code into the pickup-code dialog and verifies it. */
    private static void enterPickupCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.edt_pickup_code)).setText(code);
        dialog.findViewById(R.id.txt_verify).performClick();
    }

    @Test
    public void pickupAsksForTheAgeCheckPhotoAndTheUtensilsThenTheServerChecksTheCode() throws Exception {
        signedIn(standIn, "33");
        Order camera = placed(standIn, "", "Ready For Pickup", "Cash");
        // An alcoholic line makes verifying the pickup ask for the age check first.
        add(standIn, camera, "203", "House Red Wine", "Yes", 7.00, 1);
        camera.addUtensils = "Yes";
        Order gallery = placed(standIn, "", "Ready For Pickup", "Card");
        add(standIn, gallery, "203", "House Red Wine", "Yes", 7.00, 1);
        // Registers an activity for ACTION_IMAGE_CAPTURE so the camera choice has something to
        // resolve to under Robolectric.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        open();

        tap(camera, "Ready For Pickup", R.id.btn_verify_pickup_code);
        Dialog age = ShadowDialog.getLatestDialog();
        // Save checks the age box before the photo, so each missing input gets its own toast in
        // turn.
        age.findViewById(R.id.btn_save).performClick();
        assertEquals(manage.getString(R.string.please_confirm_age), ShadowToast.getTextOfLatestToast());
        ((CheckBox) age.findViewById(R.id.check_verify_age)).setChecked(true);
        age.findViewById(R.id.btn_save).performClick();
        assertEquals(manage.getString(R.string.please_upload_customer_document_image), ShadowToast.getTextOfLatestToast());
        addPhoto(age, 0);
        Intent capture = shadowOf(manage).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a content URI under the app's FileProvider authority.
        assertEquals("com.rennezo.fileprovider", output.getAuthority());
        File[] photos = manage.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Choosing the camera creates exactly one file in the external pictures directory; a PNG
        // is written into it so the result handler has an image to read.
        assertEquals(1, photos.length);
        writeImage(photos[0], 0x2E7D32);
        shadowOf(manage).receiveResult(capture, Activity.RESULT_OK, null);
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, save opens no new dialog and the age dialog stays; the network
        // is restored right after.
        shadowOf(network).setActiveNetworkInfo(null);
        Dialog shown = ShadowDialog.getLatestDialog();
        age.findViewById(R.id.btn_save).performClick();
        assertEquals(shown, ShadowDialog.getLatestDialog());
        shadowOf(network).setActiveNetworkInfo(online);
        age.findViewById(R.id.btn_save).performClick();
        waitFor(() -> !age.isShowing());
        // The check is recorded as done by the Store, and an uploaded image replaces the NA
        // placeholder.
        assertEquals("Store", standIn.storeOrders.handover(camera).ageVerifiedBy);
        assertFalse(standIn.storeOrders.handover(camera).ageImage.equals("NA"));
        // Because this order asked for utensils, a yes/no question about them follows the age
        // dialog.
        answerYes(manage.getString(R.string.have_you_included_requested_utensils));
        Dialog code = ShadowDialog.getLatestDialog();
        // Appending a digit makes the code wrong; the dialog stays open and shows the server's
        // message.
        enterPickupCode(code, standIn.storeOrders.handover(camera).pickupCode + "1");
        waitFor(() -> code.findViewById(R.id.txt_invalid_code).getVisibility() == View.VISIBLE);
        assertEquals("Invalid pickup code", text(code.getWindow().getDecorView(), R.id.txt_invalid_code));
        enterPickupCode(code, standIn.storeOrders.handover(camera).pickupCode);
        assertEquals(Arrays.asList("btn_request_for_cash"), buttons(rowOf(camera, "Pickup code Verified")));
        assertFalse(code.isShowing());

        // The gallery order has no utensils, so saving the age dialog leads straight to the code
        // dialog.
        tap(gallery, "Ready For Pickup", R.id.btn_verify_pickup_code);
        Dialog galleryAge = ShadowDialog.getLatestDialog();
        addPhoto(galleryAge, 1);
        Intent pick = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image goes in the cache directory and comes back as a file URI in the
        // result's data.
        File picked = new File(manage.getCacheDir(), "id.png");
        writeImage(picked, 0x1565C0);
        shadowOf(manage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ((CheckBox) galleryAge.findViewById(R.id.check_verify_age)).setChecked(true);
        galleryAge.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edt_pickup_code) != null);
        enterPickupCode(ShadowDialog.getLatestDialog(), standIn.storeOrders.handover(gallery).pickupCode);
        // A Card order that passes the code check offers to charge the card on file.
        assertEquals(Arrays.asList("btn_process_card_payment"), buttons(rowOf(gallery, "Pickup code Verified")));
    }

    @Test
    public void storePaymentsChargeTheCardOnFileOrAnotherCardTakeCashOrCardAtCounterAndComplete() throws Exception {
        signedIn(standIn, "33");
        Order onFile = placed(standIn, "", "Pickup code Verified", "Card");
        Order declined = placed(standIn, "", "CC-Payment Declined", "Card");
        Order cash = placed(standIn, "32", "Ready for Cash Payment - Kiosk Table", "Cash at Table");
        Order counter = placed(standIn, "", "Pickup code Verified", "Card at Counter");
        open();
        rowOf(onFile, "Pickup code Verified").findViewById(R.id.btn_process_card_payment).performClick();
        View charged = rowOf(onFile, "CC-Payment Received");
        assertEquals(manage.getString(R.string.successfully_processed_card_payment), text(charged, R.id.txt_cc_payment_message));
        assertEquals(Arrays.asList("btn_complete"), buttons(charged));
        // The charge on file takes the full 19.21.
        assertEquals(19.21, onFile.amountPaid, 0.001);

        View declinedRow = rowOf(declined, "CC-Payment Declined");
        assertEquals(Arrays.asList("btn_request_for_cash", "btn_process_payment_by_another_card"), buttons(declinedRow));
        declinedRow.findViewById(R.id.btn_process_payment_by_another_card).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        // Pressing process with an empty widget only shows the toast.
        card.findViewById(R.id.btn_process_card_payment).performClick();
        assertEquals(manage.getString(R.string.please_enter_card_details), ShadowToast.getTextOfLatestToast());
        CardInputWidget widget = card.findViewById(R.id.card_input_widget);
        widget.setCardNumber("4000056655665556");
        // The first expiry entered is refused on the device with the same toast and no charge; the
        // later expiry below lets the charge go through.
        widget.setExpiryDate(1, 2021);
        widget.setCvcCode("123");
        ((EditText) card.findViewById(R.id.postal_code_edit_text)).setText("62701");
        card.findViewById(R.id.btn_process_card_payment).performClick();
        assertEquals(manage.getString(R.string.please_enter_card_details), ShadowToast.getTextOfLatestToast());
        widget.setExpiryDate(9, 2039);
        card.findViewById(R.id.btn_process_card_payment).performClick();
        rowOf(declined, "CC-Payment Received");
        // A successful charge with another card closes the dialog and marks the order Paid.
        assertFalse(card.isShowing());
        assertEquals("Paid", declined.paymentStatus);

        View received = move(cash, "Ready for Cash Payment - Kiosk Table", R.id.btn_cash_payment_received,
                manage.getString(R.string.are_you_sure_you_received_cash_payment), "Cash-Payment Received");
        move(counter, "Pickup code Verified", R.id.btn_card_payment_received,
                manage.getString(R.string.do_you_want_to_change_status_to_card_payment_received), "CC-Payment Received");
        assertEquals("Paid", counter.paymentStatus);
        received.findViewById(R.id.btn_complete).performClick();
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        // Completing the cash order removes it, leaving three of the four in the list.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Orders.COMPLETE, cash.status);
        assertEquals(19.21, cash.amountPaid, 0.001);
    }

    @Test
    public void completingAsksForTheCustomersRatingWhichClosesByItselfWhenLeftAlone() throws Exception {
        signedIn(standIn, "33");
        Order rated = placed(standIn, "31", "Cash-Payment Received", "Cash at Counter");
        Order unrated = placed(standIn, "32", "Cash-Payment Received", "Cash at Table");
        open();
        rowOf(unrated, "Cash-Payment Received").findViewById(R.id.btn_complete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ratingbar1) != null);
        Dialog left = ShadowDialog.getLatestDialog();
        // customer_rating_screen_timeout is in milliseconds: one second short of it the dialog
        // still shows, and one more second closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.customer_rating_screen_timeout - 1000));
        assertTrue(left.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(left.isShowing());

        rowOf(rated, "Cash-Payment Received").findViewById(R.id.btn_complete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != left && ShadowDialog.getLatestDialog().findViewById(R.id.ratingbar1) != null
                && manage.findViewById(R.id.txt_no_data_available).getVisibility() == View.VISIBLE);
        // Tapping the rating bar's fourth child gives four stars, which the server records as 4.0.
        Dialog rating = ShadowDialog.getLatestDialog();
        ((ViewGroup) rating.findViewById(R.id.ratingbar1)).getChildAt(3).performClick();
        int toasts = ShadowToast.shownToastCount();
        rating.findViewById(R.id.btn_submit).performClick();
        // Submitting ends with a toast, so a larger toast count shows the reply was handled.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(4.0, standIn.storeOrders.handover(rated).customerRating, 0);
        assertFalse(rating.isShowing());
        // The dialog that closed by itself sent no rating, so that order keeps 0.
        assertEquals(0, standIn.storeOrders.handover(unrated).customerRating, 0);
    }

    @Test
    public void refusedActionsShowTheServersMessageAndADeclinedCardOnFileOffersCashOrAnotherCard() throws Exception {
        signedIn(standIn, "33");
        Order withdrawn = placed(standIn, "31", "Received", "Cash at Counter");
        Order payHere = placed(standIn, "32", "Cooking - Completed", "Card (Pay Here)");
        Order paidAtTable = placed(standIn, "", "CC-Payment Declined", "Card");
        open();
        rowOf(paidAtTable, "CC-Payment Declined").findViewById(R.id.btn_process_payment_by_another_card).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        CardInputWidget widget = card.findViewById(R.id.card_input_widget);
        widget.setCardNumber("4242424242424242");
        widget.setExpiryDate(12, 2039);
        widget.setCvcCode("123");
        ((EditText) card.findViewById(R.id.postal_code_edit_text)).setText("62701");
        // Marking the order paid after the dialog opened makes the server refuse the charge; the
        // dialog stays open with its button enabled so another attempt is possible.
        paidAtTable.paymentStatus = "Paid";
        card.findViewById(R.id.btn_process_card_payment).performClick();
        waitFor(() -> "This order is already paid".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(card.isShowing());
        assertTrue(card.findViewById(R.id.btn_process_card_payment).isEnabled());
        card.findViewById(R.id.txt_cancel).performClick();

        rowOf(withdrawn, "Received");
        // Only the server's copy changes; the row still shows Received, so accept is offered and
        // the refusal names the current status.
        withdrawn.status = Orders.CANCELLED;
        tap(withdrawn, "Received", R.id.btn_accept);
        answerYes(manage.getString(R.string.do_you_want_to_accept));
        AlertDialog refused = MainActivityTest.errorAfter(null);
        assertEquals("This order is Cancelled and cannot be changed to Accepted", shadowOf(refused).getMessage().toString());

        // The declined charge is answered as handled, so the screen goes on to mark the order delivered, which is refused.
        tap(payHere, "Cooking - Completed", R.id.btn_ready_for_pickup);
        // Per the comment above, the refusal appears as a new message dialog after the previous
        // one.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        assertEquals("This order is CC-Payment Declined and cannot be changed to Delivered",
                shadowOf(MainActivityTest.errorAfter(refused)).getMessage().toString());
        assertEquals("Unpaid", payHere.paymentStatus);
        // Pausing and resuming fetches the list again, which now shows the declined charge.
        controller.pause().resume();
        View declined = rowOf(payHere, "CC-Payment Declined");
        assertEquals(manage.getString(R.string.unable_process_card_payment), text(declined, R.id.txt_cc_payment_message));
        assertEquals(Arrays.asList("btn_request_for_cash", "btn_process_payment_by_another_card"), buttons(declined));
    }

    /** StartCookingOrder as the order's "update order" opens it, once its items show. */
    private StartCookingOrder startCooking(Order order) {
        tap(order, "Accepted", R.id.btn_update_order);
        // Robolectric records the started activity but does not run it, so StartCookingOrder is
        // built separately from the same intent.
        Intent intent = shadowOf(manage).getNextStartedActivity();
        assertEquals(StartCookingOrder.class.getName(), intent.getComponent().getClassName());
        StartCookingOrder cooking = Robolectric.buildActivity(StartCookingOrder.class, intent).setup().get();
        RecyclerView items = cooking.findViewById(R.id.recyclerView);
        waitFor(() -> items.getAdapter() != null);
        // Laying out the first row makes sure holders exist before a test taps into them.
        row(items, 0);
        return cooking;
    }

    /** Taps the row's action and waits for the items the screen fetches again. */
    private static View reloadAfter(RecyclerView items, int position, int id) {
        RecyclerView.Adapter<?> shown = items.getAdapter();
        row(items, position).findViewById(id).performClick();
        // Identity comparison with the earlier adapter detects the new adapter the refetch sets.
        waitFor(() -> items.getAdapter() != shown);
        return row(items, position);
    }

    /** Picks the count found in the row's count list, as a tap on the count opens it. */
    private static void pickCount(RecyclerView items, int position, int count) {
        row(items, position).findViewById(R.id.txt_fulfilled).performClick();
        // Position n holds the count n, as the fulfilled count shown afterwards confirms, so
        // passing 2 selects 2.
        ListView counts = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        counts.performItemClick(counts.getAdapter().getView(count, null, counts), count, count);
        row(items, position);
    }

    /** Ticks the row's incomplete box and saves the reason (by its place in the list) and the note. */
    private static void giveReason(RecyclerView items, int position, int reason, String note) {
        ((CheckBox) row(items, position).findViewById(R.id.checkbox_incomplete)).setChecked(true);
        // Ticking incomplete opens the reason dialog, which is the latest dialog here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_reason)).setSelection(reason);
        // Idling lets the spinner's selection reach the screen, with real spinner selection on,
        // before the note is typed and saved.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.edt_additional_notes)).setText(note);
        dialog.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void cookingListsTheItemsMarksThemDoneInFullOrShortAndDeliveredThenFinishes() throws Exception {
        signedIn(standIn, "33");
        Order order = placed(standIn, "33", "Accepted", "Cash at Table (by Waiter)");
        // A second line carrying a special instruction, so both rows can be checked.
        add(standIn, order, "202", "Lemonade", "No", 2.50, 2).specialInstruction = "No ice";
        open();
        StartCookingOrder cooking = startCooking(order);
        RecyclerView items = cooking.findViewById(R.id.recyclerView);
        View burger = row(items, 0), lemonade = row(items, 1);
        assertEquals("Classic Burger $ 8.50", text(burger, R.id.txt_name));
        assertEquals("2", text(burger, R.id.txt_requested));
        assertEquals("No ice", text(lemonade, R.id.txt_special_instructions));
        // Done-with-cooking stays disabled until every line is marked delivered.
        assertFalse(cooking.findViewById(R.id.btn_done_with_cooking_order).isEnabled());

        pickCount(items, 0, 2);
        burger = reloadAfter(items, 0, R.id.btn_done);
        assertEquals("Classic Burger is done", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, burger.findViewById(R.id.img_check).getVisibility());

        ((CheckBox) row(items, 1).findViewById(R.id.checkbox_incomplete)).setChecked(true);
        // The reason dialog opened by this first tick is dismissed unanswered; the reason is given
        // after the count is set.
        ShadowDialog.getLatestDialog().dismiss();
        pickCount(items, 1, 1);
        giveReason(items, 1, 2, "One lemon left");
        lemonade = reloadAfter(items, 1, R.id.btn_done);
        assertEquals("1", text(lemonade, R.id.txt_fulfilled));
        // The note is followed by the label of the reason at index 2.
        assertEquals("One lemon left(- Reduced Quantity(Unavailable full Quantity))", text(lemonade, R.id.txt_shopping_note));
        // The shortfall for the lemonade line records the one found.
        assertEquals(1, standIn.kitchen.shortfalls.get(order.lines.get(1).id).found);

        reloadAfter(items, 0, R.id.txt_mark_as_delivered);
        assertEquals(View.VISIBLE, reloadAfter(items, 1, R.id.txt_mark_as_delivered).findViewById(R.id.txt_delivered).getVisibility());
        // Once both lines are delivered the button is enabled; pressing it sets the order to
        // Cooking - Completed and finishes the screen.
        assertTrue(cooking.findViewById(R.id.btn_done_with_cooking_order).isEnabled());
        cooking.findViewById(R.id.btn_done_with_cooking_order).performClick();
        waitFor(cooking::isFinishing);
        assertEquals("Cooking - Completed", order.status);
    }

    @Test
    public void aShortItemNeedsAReasonAndSendsTheCountShownAndAChangedQuantityIsShownAgain() throws Exception {
        signedIn(standIn, "33");
        Order order = placed(standIn, "33", "Accepted", "Cash at Table (by Waiter)");
        open();
        StartCookingOrder cooking = startCooking(order);
        RecyclerView items = cooking.findViewById(R.id.recyclerView);
        pickCount(items, 0, 1);
        row(items, 0).findViewById(R.id.btn_done).performClick();
        // Picking 1 of the 2 requested without a reason is stopped by a local message dialog
        // before anything is sent.
        AlertDialog local = MainActivityTest.errorAfter(null);
        assertEquals("Customer requested for 2 Qty and you have shopped for only 1 Qty\n\n Please select incomplete reason by clicking incomplete link",
                shadowOf(local).getMessage().toString());
        local.dismiss();

        // Raising the quantity on the server before done is pressed makes the reply report the
        // change, and the line stays not done.
        order.lines.get(0).quantity = 3;
        giveReason(items, 0, 1, "");
        RecyclerView.Adapter<?> before = items.getAdapter();
        row(items, 0).findViewById(R.id.btn_done).performClick();
        // The reply reloads the items, and so does the dialog's OK.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null && items.getAdapter() != before);
        Dialog changed = ShadowDialog.getLatestDialog();
        assertEquals("The customer has changed the quantity of Classic Burger to 3", text(changed.getWindow().getDecorView(), R.id.txt_msg));
        RecyclerView.Adapter<?> shown = items.getAdapter();
        changed.findViewById(R.id.btnOk).performClick();
        waitFor(() -> items.getAdapter() != shown);
        assertEquals("3", text(row(items, 0), R.id.txt_requested));
        assertEquals("No", order.lines.get(0).doneShopping);

        // Now 2 of the 3 with a reason is accepted: the line is marked done and the shortfall
        // records 2 found.
        pickCount(items, 0, 2);
        giveReason(items, 0, 2, "");
        reloadAfter(items, 0, R.id.btn_done);
        assertEquals("Yes", order.lines.get(0).doneShopping);
        assertEquals(2, standIn.kitchen.shortfalls.get(order.lines.get(0).id).found);
    }

    @Test
    @Config(qualifiers = "w1080dp-h800dp")
    public void rowsScrolledIntoViewShowTheirOwnStateAndEachShortItemSendsItsOwnReason() throws Exception {
        signedIn(standIn, "33");
        Order order = placed(standIn, "33", "Accepted", "Cash at Table (by Waiter)");
        // The burger is row 0, the four lines already marked done are rows 1 to 4, then a pending
        // line at row 5 and shortLine at row 6.
        for (int i = 0; i < 4; i++) {
            add(standIn, order, "202", "Lemonade", "No", 2.50, 2).doneShopping = "Yes";
        }
        add(standIn, order, "202", "Lemonade", "No", 2.50, 2);
        Orders.Line shortLine = add(standIn, order, "202", "Lemonade", "No", 2.50, 2);
        open();
        RecyclerView items = startCooking(order).findViewById(R.id.recyclerView);
        for (int i = 0; i < 7; i++) {
            row(items, i);
        }
        // Row 6 reuses a holder bound to a finished row, yet its incomplete box must be enabled
        // and mark-as-delivered hidden for its own unfinished state.
        assertTrue(row(items, 6).findViewById(R.id.checkbox_incomplete).isEnabled());
        assertEquals(View.GONE, row(items, 6).findViewById(R.id.txt_mark_as_delivered).getVisibility());

        // Row 6 is short by one with the reason at index 2, while row 5 gets its full count and no
        // reason; done on row 6 must send row 6's own reason for shortLine.
        pickCount(items, 6, 1);
        giveReason(items, 6, 2, "");
        pickCount(items, 5, 2);
        reloadAfter(items, 6, R.id.btn_done);
        assertEquals("- Reduced Quantity(Unavailable full Quantity)", standIn.kitchen.shortfalls.get(shortLine.id).reason);
    }
}
