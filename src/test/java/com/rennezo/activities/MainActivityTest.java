/*
 * Drives MainActivity, the kiosk start screen, under Robolectric against the backend that
 * BackendTest sets up. Each test goes through start, which saves the preferences sign-in would
 * leave and builds a new activity. start also keeps every controller in screens, so a later step
 * can pause and resume that screen. It waits for the branch image pager to get its adapter before
 * any view is touched. errorAfter and enterPasscode are package-visible so
 * ManageOrderRestaurantActivityTest can reuse them for server message dialogs and for the six-box
 * passcode dialog.
 */
package com.rennezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rennezo.BackendTest;
import com.rennezo.R;
import com.rennezo.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTest {

    /**
     * Controllers in the order start built them; index 0 is a test's first screen, which the
     * resume test pauses and resumes.
     */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    /** Opens the start screen with what sign-in saves for the kiosk, once its images are in. */
    private MainActivity start(String kioskId, String kioskType) {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.setuserid(kioskId);
        prefs.setKioskType(kioskType);
        prefs.setLoggedInStoresId("11");
        prefs.setLoggedInStoreBranchId("21");
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        // The last element is the controller just added, so a second start in the same test
        // returns the new activity rather than the first.
        MainActivity main = screens.get(screens.size() - 1).get();
        ViewPager images = main.findViewById(R.id.viewpager_store_branch_images);
        // The pager's adapter is set only once the images arrive, so checking the screen before
        // this could see an empty pager.
        waitFor(() -> images.getAdapter() != null);
        return main;
    }

    private static void assertOpensMenu(MainActivity main, String eatInTakeOut, String orderType) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check
        // consecutive menu launches in order.
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuItemListActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(eatInTakeOut, menu.getStringExtra("KIOSK_EATIN_TAKEOUT"));
        assertEquals(orderType, menu.getStringExtra("KIOSK_ORDER_TYPE"));
    }

    @Test
    public void branchImagesShowAndStartOffersEatInOrTakeOutOnAPublicKioskOnly() {
        MainActivity main = start("31", "Public");
        // Two slides for branch 21, as the data loaded for these tests holds.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager_store_branch_images)).getAdapter().getCount());
        main.findViewById(R.id.btn_touch_here_to_start).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.btn_touch_here_to_start).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_take_out).getVisibility());
        main.findViewById(R.id.btn_eat_in).performClick();
        assertOpensMenu(main, "Eat In", "Public");
        main.findViewById(R.id.btn_take_out).performClick();
        assertOpensMenu(main, "Take Out", "Public");

        // A Table kiosk gets no eat-in/take-out choice: the start button alone opens the menu as
        // Eat In.
        MainActivity table = start("32", "Table");
        table.findViewById(R.id.btn_touch_here_to_start).performClick();
        assertOpensMenu(table, "Eat In", "Table");
    }

    @Test
    public void aResumeThatReloadsTheImagesLeavesOneSlideshowTimer() {
        // Counted before start, so after the reload exactly one more timer thread than this
        // baseline must remain.
        long timers = SignInTest.timerThreads();
        MainActivity main = start("31", "Public");
        ViewPager images = main.findViewById(R.id.viewpager_store_branch_images);
        PagerAdapter loaded = images.getAdapter();
        screens.get(0).pause().resume();
        // The identity check against the first adapter proves that resume fetched the images
        // again; only after that does the timer count mean anything.
        waitFor(() -> images.getAdapter() != loaded);
        waitFor(() -> SignInTest.timerThreads() == timers + 1);
    }

    /** The newest message dialog after the one given; the progress dialog is an AlertDialog too. */
    static AlertDialog errorAfter(AlertDialog shown) {
        // With null, any dialog qualifies; ProgressDialog extends AlertDialog, so without the
        // instanceof test the loading dialog itself would be returned.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != shown && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void enterPasscode(Dialog dialog, String passcode) {
        // One character per box, in box order; the passcode needs at least six characters, or
        // substring throws.
        int[] boxes = {R.id.edt_otp_one, R.id.edt_otp_two, R.id.edt_otp_three, R.id.edt_otp_four, R.id.edt_otp_five, R.id.edt_otp_six};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(passcode.substring(i, i + 1));
        }
        dialog.findViewById(R.id.txt_verify).performClick();
    }

    @Test
    public void elevenTapsRevealLogoutWhichNeedsTheKiosksLogoutPasscode() {
        MainActivity main = start("31", "Public");
        View link = main.findViewById(R.id.view_logout_red_link);
        // Ten taps must leave the logout link hidden; the eleventh reveals it.
        for (int i = 0; i < 10; i++) {
            link.performClick();
        }
        assertEquals(View.GONE, main.findViewById(R.id.txt_logout).getVisibility());
        link.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_logout).getVisibility());

        main.findViewById(R.id.txt_logout).performClick();
        Dialog passcode = ShadowDialog.getLatestDialog();
        enterPasscode(passcode, "403132");
        // The refusal comes back as a separate message dialog; the passcode dialog underneath
        // stays open for the next attempt.
        AlertDialog error = errorAfter(null);
        assertEquals("Invalid logout passcode", shadowOf(error).getMessage().toString());
        error.dismiss();

        // Typing into the same dialog again overwrites the rejected digits in every box.
        enterPasscode(passcode, "403131");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging out empties the saved kiosk id, as well as opening LoginActivity and finishing
        // the screen.
        assertEquals("", new PrefManager(main).getuserid());
        assertTrue(main.isFinishing());
    }
}
