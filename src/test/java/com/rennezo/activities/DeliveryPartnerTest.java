/*
 * Robolectric tests of the delivery partner screens against the backend that BackendTest starts.
 * They cover the welcome screen with its drawer, profile and logout, and the documents grid with
 * full-image view, delete and upload. They also cover the server's refusals. signedInPartner
 * stores user and store ids in PrefManager, grants fine location and plants a last known GPS fix,
 * and CountryGeocoder turns that fix into the country that picks the required document types.
 * Tests start activities and then call waitFor to run the main looper until the server's replies
 * change the views; they read server state back from standIn. startAddDocument uses the controller
 * that startDocuments leaves in documents, so it must be called after it.
 */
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jsibbold.zoomage.ZoomageView;
import com.rennezo.BackendTest;
import com.rennezo.R;
import com.rennezo.activities.admin_pending_status_screens.AdminAddDocument;
import com.rennezo.activities.admin_pending_status_screens.AdminManageDocuments;
import com.rennezo.activities.admin_pending_status_screens.AdminWelcomeScreen;
import com.rennezo.util.PrefManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Puts CountryGeocoder in place of the Geocoder shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeliveryPartnerTest.CountryGeocoder.class)
public class DeliveryPartnerTest extends BackendTest {

    /**
     * Position of the planted fix; getFromLocation compares against these exact doubles, so the
     * fix must use the same values.
     */
    private static final double LATITUDE = 40.7128, LONGITUDE = -74.006;

    /**
     * The Geocoder's answer: the country at the test's position, nothing elsewhere. (Robolectric's
     * ShadowGeocoder keeps results per instance, and AppConstants makes a new Geocoder each time.)
     */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Static, so every Geocoder the app creates reads the value the test set; signedInPartner
         * resets it before each test, and one test changes it before starting its screen.
         */
        static String country;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available on the shadowed platform.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryName(country);
            // Exact equality on doubles: any other position, such as latitude 40.7129, gets an
            // empty list and so no country.
            return latitude == LATITUDE && longitude == LONGITUDE ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    /**
     * Expected RGB colours, alpha left out, of the solid images: PHOTO for the served profile
     * photo, LICENSE for the license document's image, PICKED for what pickImage makes and
     * uploads.
     */
    private static final int PHOTO = 0x00838F, LICENSE = 0x4E342E, PICKED = 0x2E7D32;
    private Application application;
    /**
     * Kept so a test can pause and resume the welcome screen after another screen returns.
     */
    private ActivityController<AdminWelcomeScreen> welcome;
    /**
     * Kept so tests can pause and resume the documents screen and read the activities it starts.
     */
    private ActivityController<AdminManageDocuments> documents;

    /** The partner's session as the system leaves it, and a position in the United States. */
    @Before
    public void signedInPartner() {
        application = RuntimeEnvironment.getApplication();
        PrefManager prefs = new PrefManager(application);
        // The partner id whose session, profile and documents the backend holds; the logout tests
        // check that this id leaves the server's sessions.
        prefs.setuserid("41");
        prefs.setLoggedInStoresId("11");
        // The planted fix is only usable by the app once this permission is granted.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Reset on each test, since the field is static and a test may have changed it.
        CountryGeocoder.country = "United States";
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String nextStarted(Activity activity) {
        // Takes the next started intent off the shadow's queue, so successive calls see successive
        // starts; it throws if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The message of the error dialog once it shows (progress dialogs are alerts too); closes it. */
    private static String takeAlert() {
        // A ProgressDialog is an AlertDialog too, so without the last check the spinner shown
        // while a request runs could be taken for the error.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissed first, so the next takeAlert, which waits for a showing dialog, does not
        // return this one again.
        alert.dismiss();
        return shadowOf(alert).getMessage().toString();
    }

    /**
     * The colour of the image shown (the stand-in's are solid), or 0 while it is not a loaded bitmap.
     * Read at the corner: Robolectric's canvas draws a scaled image at its own size.
     */
    private static int colourOf(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // A placeholder or missing drawable gives 0, which matches none of the colour constants,
        // so waitFor keeps polling.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        // The mask drops alpha: an opaque pixel 0xff00838f becomes 0x00838f, which equals PHOTO.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) & 0xffffff;
    }

    /**
     * Whether a grid tile shows its loaded image rather than the smaller placeholder (its colour
     * can't be read: Robolectric's canvas leaves a centre-cropped bitmap blank).
     */
    private static boolean tileLoaded(View tile) {
        Drawable drawable = ((ImageView) tile).getDrawable();
        // The loaded bitmap is as wide as the tile, while the placeholder is smaller, so equal
        // widths mean the image has arrived.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == tile.getWidth();
    }

    private AdminWelcomeScreen startWelcome() {
        welcome = Robolectric.buildActivity(AdminWelcomeScreen.class).setup();
        AdminWelcomeScreen screen = welcome.get();
        // Both texts are filled only after the server replies, so waiting on both means the
        // screen's requests are done.
        waitFor(() -> text(screen.findViewById(R.id.txt_user_name)).length() > 0
                && text(screen.findViewById(R.id.txt_required_partner_info)).length() > 0);
        return screen;
    }

    /** Opens the drawer as img_menu does; its slide moves on at each drawing. */
    private static void openDrawer(AdminWelcomeScreen screen) {
        screen.findViewById(R.id.img_menu).performClick();
        View root = screen.getWindow().getDecorView();
        // Twenty frames of 50 ms each give the drawer one second of looper time, and each draw
        // moves the slide on.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView binds only the rows it shows, so the position is scrolled into view and
        // laid out before its holder is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps logout in the drawer and confirms. */
    private static void logout(AdminWelcomeScreen screen) {
        openDrawer(screen);
        // Position 7 is the row after the seven link rows 0 to 6 that the welcome test checks, and
        // tapping it brings the logout confirmation.
        row(screen.findViewById(R.id.recycler_view_menu), 7).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.are_you_sure_you_want_to_logout), text(confirm.findViewById(R.id.txt_msg)));
        confirm.findViewById(R.id.txt_yes).performClick();
        // The start comes only after the logout request is answered, so it must be waited for.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(screen));
        // An empty user id shows that the app also cleared the session locally.
        assertEquals("", new PrefManager(screen).getuserid());
    }

    /** AdminManageDocuments as the welcome screen's Next opens it, once its grid shows. */
    private RecyclerView startDocuments() {
        documents = Robolectric.buildActivity(AdminManageDocuments.class).setup();
        RecyclerView grid = documents.get().findViewById(R.id.recycler_view_documents);
        // Two items are the partner's documents held by the server: a license at position 0 and a
        // registration at position 1, as the later tests show.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        return grid;
    }

    /** AdminAddDocument as the documents screen's add button opens it, once its types show. */
    private AdminAddDocument startAddDocument() {
        documents.get().findViewById(R.id.btn_add).performClick();
        // The add screen is built from the intent the documents screen started, so it gets any
        // extras that screen passed.
        AdminAddDocument add = Robolectric.buildActivity(AdminAddDocument.class, shadowOf(documents.get()).getNextStartedActivity()).setup().get();
        Spinner types = add.findViewById(R.id.spinner_document_type);
        // The spinner gets its adapter only once the document types reply arrives.
        waitFor(() -> types.getAdapter() != null);
        return add;
    }

    /** Taps the image and answers the picker with a small image of the colour. */
    private static void pickImage(AdminAddDocument add, int colour) throws IOException {
        add.findViewById(R.id.img_document).performClick();
        // The screen must have asked for a pick result; receiveResult below answers this same
        // intent.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 16 by 16 PNG of the colour at full alpha is written to the cache, so its file URI can
        // come back like a gallery pick.
        File file = new File(add.getCacheDir(), "document.png");
        Bitmap image = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff000000 | colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the URI to the add screen as if the picker had returned it.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void welcomeShowsProfileAndTheCountrysDocumentsAndOpensItsPages() {
        AdminWelcomeScreen screen = startWelcome();
        assertEquals("Welcome, Dana Rivers", text(screen.findViewById(R.id.txt_admin_name)));
        // One numbered line per required type for the United States, each followed by a blank
        // line.
        assertEquals("1) Driving License\n\n2) Vehicle Registration\n\n3) Proof of Insurance\n\n",
                text(screen.findViewById(R.id.txt_required_partner_info)));
        // The profile photo loads after the texts, so its colour is waited for separately.
        waitFor(() -> colourOf(screen.findViewById(R.id.img_profile)) == PHOTO);

        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(AdminManageDocuments.class.getName(), nextStarted(screen));

        openDrawer(screen);
        assertEquals("Dana Rivers", text(screen.findViewById(R.id.txt_user_name)));
        screen.findViewById(R.id.ll_my_profile).performClick();
        assertEquals(MyProfileActivity.class.getName(), nextStarted(screen));
        RecyclerView menu = screen.findViewById(R.id.recycler_view_menu);
        // One URL for each of the first seven drawer rows, in row order; each row opens a browser
        // intent with its URL.
        String[] urls = {"https://www.partnerportal.example/about", "https://www.partnerportal.example/help-center",
                "https://www.facebook.com/PartnerPortalPage", "https://www.youtube.com/channel/PLACEHOLDER_CHANNEL_ID",
                "https://www.partnerportal.example/terms", "https://www.partnerportal.example/privacy",
                "https://www.partnerportal.example/contact"};
        for (int i = 0; i < urls.length; i++) {
            row(menu, i).performClick();
            // Taking each intent here leaves the next iteration to see only its own row's start.
            Intent browser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(urls[i], browser.getDataString());
        }
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndOpensLogin() {
        AdminWelcomeScreen screen = startWelcome();
        logout(screen);
        // The toast shows that the server answered the logout.
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertFalse(standIn.deliveryPartner.sessions.contains("41"));
    }

    @Test
    public void myProfileShowsTheProfileAndASavedNameShowsInTheWelcomeOnReturn() {
        AdminWelcomeScreen screen = startWelcome();
        openDrawer(screen);
        screen.findViewById(R.id.ll_my_profile).performClick();
        // Built from the intent the drawer started, as the app would open it.
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        EditText name = profile.findViewById(R.id.edt_full_name);
        // Waits for both the name and the photo, which arrive from the server.
        waitFor(() -> name.length() > 0 && colourOf(profile.findViewById(R.id.img_profile)) == PHOTO);
        assertEquals("Dana Rivers", name.getText().toString());

        name.setText("Dana Rivera");
        profile.findViewById(R.id.btn_save).performClick();
        waitFor(profile::isFinishing);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming makes the welcome screen load the profile again, so the saved name
        // shows only after this.
        welcome.pause().resume();
        waitFor(() -> text(screen.findViewById(R.id.txt_admin_name)).equals("Welcome, Dana Rivera"));
        assertEquals("Dana Rivera", text(screen.findViewById(R.id.txt_user_name)));
    }

    @Test
    public void documentsShowTypeStatusAndImageAndOnlyUnapprovedOnesCanBeDeleted() {
        RecyclerView grid = startDocuments();
        View license = row(grid, 0), registration = row(grid, 1);
        assertEquals("Driving License(approved)", text(license.findViewById(R.id.txt_document_status)));
        // An approved document has no delete button, while the pending one below has one.
        assertEquals(View.GONE, license.findViewById(R.id.img_delete).getVisibility());
        assertEquals("Vehicle Registration(pending)", text(registration.findViewById(R.id.txt_document_status)));
        assertEquals(View.VISIBLE, registration.findViewById(R.id.img_delete).getVisibility());
        waitFor(() -> tileLoaded(license.findViewById(R.id.img_document)) && tileLoaded(registration.findViewById(R.id.img_document)));
    }

    @Test
    public void aDocumentsImageOpensFullScreenAndZoomable() {
        RecyclerView grid = startDocuments();
        row(grid, 0).findViewById(R.id.img_document).performClick();
        Intent intent = shadowOf(documents.get()).getNextStartedActivity();
        // The image URL is built on the backend's base URL, so the full screen loads it from the
        // test server.
        assertEquals(standIn.baseUrl() + "/images/doc-license-41.png", intent.getStringExtra("image_url"));
        DisplayFullImageActivity full = Robolectric.buildActivity(DisplayFullImageActivity.class, intent).setup().get();
        ZoomageView image = full.findViewById(R.id.img_display);
        waitFor(() -> colourOf(image) == LICENSE);
        assertTrue(image.isZoomable());
        full.findViewById(R.id.img_back).performClick();
        // The back button only finishes the full image screen.
        assertTrue(full.isFinishing());
    }

    @Test
    public void deletingADocumentAfterConfirmingRemovesItFromTheServerAndTheList() throws Exception {
        RecyclerView grid = startDocuments();
        row(grid, 1).findViewById(R.id.img_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete is asked for first; nothing is sent until the user confirms.
        assertEquals(documents.get().getString(R.string.are_you_sure_you_want_to_delete), text(confirm.findViewById(R.id.txt_msg)));
        confirm.findViewById(R.id.txt_yes).performClick();
        // The list shrinks only after the server confirms the delete.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Driving License(approved)", text(row(grid, 0).findViewById(R.id.txt_document_status)));
        // The server's store goes from two documents to one.
        assertEquals(1, standIn.data.array("deliveryPartnerDocuments").length());
    }

    @Test
    public void addedDocumentIsUploadedAndListedOnReturnAndAMissingTypeOrImageIsAskedFor() throws Exception {
        RecyclerView grid = startDocuments();
        AdminAddDocument add = startAddDocument();
        Spinner types = add.findViewById(R.id.spinner_document_type);
        // Three types and a first entry that counts as no choice, so position 3 is the third type,
        // Proof of Insurance, as the listing later shows.
        assertEquals(4, types.getAdapter().getCount());
        add.findViewById(R.id.btn_upload).performClick();
        assertEquals("Please select the document type", ShadowToast.getTextOfLatestToast());
        types.setSelection(3);
        add.findViewById(R.id.btn_upload).performClick();
        assertEquals("Please select the document image", ShadowToast.getTextOfLatestToast());
        // Neither refused tap reached the server: it still holds two documents.
        assertEquals(2, standIn.data.array("deliveryPartnerDocuments").length());

        pickImage(add, PICKED);
        // The picked image shows on the screen before any upload.
        assertEquals(PICKED, colourOf(add.findViewById(R.id.img_document)));
        add.findViewById(R.id.btn_upload).performClick();
        waitFor(add::isFinishing);
        assertEquals("Document uploaded", ShadowToast.getTextOfLatestToast());
        // Resuming reloads the list, which now has three entries with the new one last.
        documents.pause().resume();
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        View added = row(grid, 2);
        assertEquals("Proof of Insurance(pending)", text(added.findViewById(R.id.txt_document_status)));
        added.findViewById(R.id.img_document).performClick();
        DisplayFullImageActivity full = Robolectric.buildActivity(DisplayFullImageActivity.class, shadowOf(documents.get()).getNextStartedActivity()).setup().get();
        // The full image shows the colour that was picked, so the uploaded bytes came back
        // unchanged.
        waitFor(() -> colourOf(full.findViewById(R.id.img_display)) == PICKED);
    }

    @Test
    public void aCountryWithoutDocumentTypesShowsTheServersMessage() {
        // Set before the screen starts, so the country lookup made on start gets France.
        CountryGeocoder.country = "France";
        Robolectric.buildActivity(AdminWelcomeScreen.class).setup();
        // The server's refusal reaches the user in a dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Delivery partners are not accepted in France yet", text(ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)));
    }

    @Test
    public void anEndedSessionSendsThePartnerBackToLogin() {
        AdminWelcomeScreen screen = startWelcome();
        // With no sessions on the server, every later request from partner 41 is refused.
        standIn.deliveryPartner.sessions.clear();
        logout(screen);
        // A refused logout shows no toast, but logout has already checked that it still opens
        // login and clears the id.
        assertEquals(0, ShadowToast.shownToastCount());

        // The id is stored again because logout cleared it; the server still has no session for
        // it.
        new PrefManager(application).setuserid("41");
        AdminWelcomeScreen again = Robolectric.buildActivity(AdminWelcomeScreen.class).setup().get();
        // Waits for the dialog with an OK button, which tells the refusal apart from other
        // dialogs.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Your session has ended. Please sign in again.", text(refused.findViewById(R.id.txt_msg)));
        refused.findViewById(R.id.btnOk).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(again));
        assertEquals("", new PrefManager(again).getuserid());
    }

    @Test
    public void documentsGoneFromTheServerShowItsMessages() throws Exception {
        RecyclerView grid = startDocuments();
        JSONArray stored = standIn.data.array("deliveryPartnerDocuments");
        // The document is removed on the server only, so the grid still shows it and its delete is
        // refused.
        stored.remove(1);
        row(grid, 1).findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        assertEquals("No such document", takeAlert());

        // After the first removal, index 0 is the last stored document, so the server now holds
        // none.
        stored.remove(0);
        documents.pause().resume();
        assertEquals("No documents uploaded yet", takeAlert());
        // An empty list hides the grid, and the message explains why.
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void refusedSaveOrUploadShowsTheServersMessageAndStaysOpen() throws Exception {
        // Opened directly, without the drawer, so no welcome screen is involved.
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        EditText name = profile.findViewById(R.id.edt_full_name);
        waitFor(() -> name.length() > 0);
        // A name of one space is sent, and the server refuses it with the message shown.
        name.setText(" ");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("Missing FULL_NAME", takeAlert());
        assertFalse(profile.isFinishing());

        // Sets the documents field, which startAddDocument needs.
        startDocuments();
        AdminAddDocument add = startAddDocument();
        ((Spinner) add.findViewById(R.id.spinner_document_type)).setSelection(1);
        pickImage(add, PICKED);
        // Sessions are cleared only after the image is picked, so only the upload is refused.
        standIn.deliveryPartner.sessions.clear();
        add.findViewById(R.id.btn_upload).performClick();
        assertEquals("Your session has ended. Please sign in again.", takeAlert());
        assertFalse(add.isFinishing());
        // The refused upload stored nothing.
        assertEquals(2, standIn.data.array("deliveryPartnerDocuments").length());
    }
}
