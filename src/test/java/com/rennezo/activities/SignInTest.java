package com.rennezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rennezo.BackendTest;
import com.rennezo.R;
import com.rennezo.util.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends BackendTest {

    /**
     * Positions in the kiosk spinner of the passcode dialog, handed to enterPasscode. The tests
     * pair each one with its own passcode, such as WAITER with WAI033 and DISPLAY with DIS034.
     */
    private static final int PUBLIC = 0, TABLE = 1, WAITER = 2, DISPLAY = 3;
    /**
     * Fixes are reported at this point or north of it. A degree of latitude is about 111 km, so
     * +0.001 is roughly 111 m and still counts as at the branch, while +0.05 is roughly 5.5 km and
     * counts as away.
     */
    private static final double BRANCH_LAT = 40.71280, BRANCH_LONG = -74.00600;

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
    }

    /**
     * Several tests use index 1 of the language spinner, so this returns only once both languages
     * have loaded and that index exists.
     */
    private LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner languages = login.findViewById(R.id.spinner_lan);
        waitFor(() -> languages.getAdapter() != null && languages.getAdapter().getCount() == 2);
        return login;
    }

    @Test
    public void launcherAsksForLocationThenShowsBannersMessagesLanguagesAndVersion() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On start the splash asks for fine location first; the first entry of its request is
        // checked.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded before the result is fed back, so any permission check made while
        // the result is handled sees it as granted.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The started intent is reused at the next step, so login opens with whatever the splash
        // put in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The baseline is needed because the count covers every Timer thread in the JVM, including
        // any left by earlier tests.
        long timers = timerThreads();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, next).setup();
        LoginActivity login = controller.get();
        ViewPager banners = login.findViewById(R.id.viewpager);
        TextView message = login.findViewById(R.id.txt_message1);
        Spinner languages = login.findViewById(R.id.spinner_lan);
        // Banners, message and languages arrive separately, so the test waits for all three before
        // asserting.
        waitFor(() -> banners.getAdapter() != null && message.length() > 0 && languages.getAdapter() != null);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals("Lunch specials every weekday from 11 to 3\nAsk for our vegetarian menu\n", message.getText().toString());
        assertEquals(2, languages.getAdapter().getCount());
        assertEquals("v1.261", ((TextView) login.findViewById(R.id.txt_app_version)).getText().toString());
        // Opening login adds exactly one Timer thread.
        assertEquals(timers + 1, timerThreads());
        controller.pause().stop().destroy();
        // A cancelled Timer's thread ends some time after destroy, so the test polls until the
        // count is back to the baseline instead of asserting at once.
        waitFor(() -> timerThreads() == timers);
    }

    /** The live threads of java.util.Timer, which names them Timer-N. */
    static long timerThreads() {
        // The count is by thread name across the whole JVM, so it is only useful as a difference
        // from an earlier reading.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void pickingHindiSwitchesTheLocaleAndTheTexts() {
        LoginActivity login = startLogin();
        Spinner languages = login.findViewById(R.id.spinner_lan);
        languages.setSelection(1);
        // Choosing index 1 saves language id "2". The test waits for that save before reading the
        // locale and the texts.
        waitFor(() -> "2".equals(new PrefManager(login).getLanguageId()));

        assertEquals("hi", login.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("फ़ोन नंबर", ((EditText) login.findViewById(R.id.edt_number)).getHint().toString());
        assertEquals("शुरू करें", ((TextView) login.findViewById(R.id.btn_get_started)).getText().toString());
        // Resets the JVM default locale so later tests in the same JVM are not run in Hindi.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void sideMenuTogglesAndOpensEachLinkInABrowser() {
        LoginActivity login = startLogin();
        // The menu panel is found by walking up the parents from the About link until a
        // SlidingMenu appears. The loop relies on that link sitting inside one.
        View menuPanel = (View) login.findViewById(R.id.txt_about).getParent();
        while (!(menuPanel instanceof com.jeremyfeinstein.slidingmenu.lib.SlidingMenu)) {
            menuPanel = (View) menuPanel.getParent();
        }
        // The first click on the menu icon shows the panel and the second hides it again.
        login.findViewById(R.id.img_menu).performClick();
        assertEquals(View.VISIBLE, menuPanel.getVisibility());
        login.findViewById(R.id.img_menu).performClick();
        assertEquals(View.GONE, menuPanel.getVisibility());

        // The two arrays run in parallel: the click on links[i] must open urls[i].
        int[] links = {R.id.txt_about, R.id.txt_help, R.id.txt_facebook, R.id.txt_youtube,
                R.id.txt_terms_of_policy, R.id.txt_privacy_policy, R.id.txt_contact_us};
        String[] urls = {"https://www.orderpoint.example/about", "https://www.orderpoint.example/help-center",
                "https://www.facebook.com/OrderPointExample", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID",
                "https://www.orderpoint.example/terms", "https://www.orderpoint.example/privacy",
                "https://www.orderpoint.example/contact"};
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // started by its own click.
            Intent browser = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(urls[i], browser.getDataString());
        }
    }

    /** Enters the branch's validation code and returns the kiosk dialog it opens. */
    private Dialog openKioskDialog(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.edt_kiosk_verification_code)).setText(code);
        login.findViewById(R.id.btn_get_started).performClick();
        // The button being enabled again is taken as the sign that the validation reply has been
        // handled.
        waitFor(() -> login.findViewById(R.id.btn_get_started).isEnabled());
        return ShadowDialog.getLatestDialog();
    }

    private void enterPasscode(Dialog dialog, int kiosk, String passcode) {
        Spinner kiosks = dialog.findViewById(R.id.spinner_kiosk);
        kiosks.setSelection(kiosk);
        waitFor(() -> true);
        // The passcode must have at least six characters, one per box; a shorter one makes
        // substring throw.
        int[] boxes = {R.id.edt_otp_one, R.id.edt_otp_two, R.id.edt_otp_three, R.id.edt_otp_four, R.id.edt_otp_five, R.id.edt_otp_six};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(passcode.substring(i, i + 1));
        }
        dialog.findViewById(R.id.txt_verify).performClick();
    }

    /** Signs in with the kiosk's passcode, then reports a position; returns the screen opened. */
    private String signInAt(int kiosk, String passcode, double latitude, double longitude) {
        // Granted first because the location client throws SecurityException without this
        // permission.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = startLogin();
        Dialog dialog = openKioskDialog(login, "RZ-MAIN-21");
        enterPasscode(dialog, kiosk, passcode);
        // The dialog closes only after the passcode is accepted, so the fix is reported only after
        // sign-in.
        waitFor(() -> !dialog.isShowing());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time, so it reads as fresh.
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the fix to its registered listeners, which is how it
        // reaches the app's location callback.
        shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // peek leaves the intent in place; the get below then removes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void waiterKioskSignsInAndOpensTheWaiterScreenAtTheBranch() {
        // WAITER with WAI033 at the branch itself lands on the waiter screen and saves kiosk 33's
        // details.
        assertEquals(WaiterMainActivity.class.getName(), signInAt(WAITER, "WAI033", BRANCH_LAT, BRANCH_LONG));
        PrefManager prefs = new PrefManager(application);
        assertEquals("33", prefs.getuserid());
        assertEquals("Waiter", prefs.getKioskType());
        assertEquals("9033", prefs.getKioskDummyCustomerNumber());
        assertEquals("11", prefs.getLoggedInStoresId());
        assertEquals("21", prefs.getLoggedInStoreBranchId());
    }

    @Test
    public void landingScreenFollowsKioskTypeAndDistanceFromTheBranch() {
        // Each call builds a new login screen, so the three sign-ins do not share an activity.
        // Display at the branch, table about 111 m away and public about 5.5 km away land on three
        // different screens.
        assertEquals(DisplayUnfulfilledOrderOnlyMainActivity.class.getName(), signInAt(DISPLAY, "DIS034", BRANCH_LAT, BRANCH_LONG));
        assertEquals(MainActivity.class.getName(), signInAt(TABLE, "TAB032", BRANCH_LAT + 0.001, BRANCH_LONG));
        assertEquals(AwayFromStoreBranchActivity.class.getName(), signInAt(PUBLIC, "PUB031", BRANCH_LAT + 0.05, BRANCH_LONG));
    }

    @Test
    public void wrongCodeOrPasscodeShowsTheServersMessage() {
        LoginActivity login = startLogin();
        // With the code box empty, the click only shows a toast naming the missing code.
        login.findViewById(R.id.btn_get_started).performClick();
        assertEquals(login.getString(R.string.enter_kiosk_verification_code), ShadowToast.getTextOfLatestToast());

        openKioskDialog(login, "WRONG");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid kiosk validation code", shadowOf(error).getMessage().toString());
        // Dismissed so that the later wait can tell a new alert from this one by identity.
        error.dismiss();

        Dialog dialog = openKioskDialog(login, "RZ-MAIN-21");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_select_kiosk).getVisibility());
        assertFalse(dialog.findViewById(R.id.edt_otp_one).isLongClickable());
        // PUB031 is the public kiosk's passcode, so entering it for the waiter kiosk is rejected.
        enterPasscode(dialog, WAITER, "PUB031");
        // ProgressDialog is a subclass of AlertDialog, so without the second check the busy dialog
        // shown during the request would pass as the reply.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != error && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Invalid passcode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(dialog.isShowing());
        // After a refused passcode no user id has been saved; it reads as an empty string.
        assertEquals("", new PrefManager(login).getuserid());
    }

    @Test
    public void awayScreenRefreshRestartsAndCancelCloses() {
        AwayFromStoreBranchActivity away = Robolectric.buildActivity(AwayFromStoreBranchActivity.class).setup().get();
        away.findViewById(R.id.btn_refresh).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(away).getNextStartedActivity().getComponent().getClassName());
        assertTrue(away.isFinishing());

        // A second instance is built because the first is already finishing after the refresh.
        AwayFromStoreBranchActivity other = Robolectric.buildActivity(AwayFromStoreBranchActivity.class).setup().get();
        other.findViewById(R.id.txt_cancel).performClick();
        assertTrue(other.isFinishing());
        // Cancel finishes the screen without starting any other activity.
        assertFalse(shadowOf(other).getNextStartedActivity() != null);
    }
}
