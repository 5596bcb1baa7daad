package com.rennezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennezo.BackendTest;
import com.rennezo.R;
import com.rennezo.model.LoginBeans;
import com.rennezo.util.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerifyOTPActivityTest extends BackendTest {

    /** Opens the screen as the system would, with the store and cell number sign-in saves. */
    private VerifyOTPActivity start() {
        // Every device has one; Robolectric's starts empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The screen reads these saved values rather than intent extras; only the kiosk id comes
        // in through the intent.
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.setLoggedInStoresId("11");
        prefs.setLoggedInStoreBranchId("21");
        LoginBeans cell = new LoginBeans();
        cell.CELL_NUMBER = "5550100031";
        prefs.setAll(cell);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyOTPActivity.class)
                .putExtra("OTB_STO_BRAN_KIOSK_ID", "31");
        return Robolectric.buildActivity(VerifyOTPActivity.class, intent).setup().get();
    }

    private void enterOtp(VerifyOTPActivity screen, String otp) {
        int[] boxes = {R.id.edt_otp_one, R.id.edt_otp_two, R.id.edt_otp_three, R.id.edt_otp_four, R.id.edt_otp_five, R.id.edt_otp_six};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        }
        screen.findViewById(R.id.btn_verify_otp).performClick();
    }

    @Test
    public void rightOtpSavesTheKioskAndOpensItsLandingScreen() throws Exception {
        VerifyOTPActivity screen = start();
        TextView error = screen.findViewById(R.id.txt_error_message);

        // The same screen is reused: the wrong OTP must leave it usable for the second try.
        enterOtp(screen, "999999");
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Invalid OTP", error.getText().toString());

        enterOtp(screen, "310031");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        PrefManager prefs = new PrefManager(screen);
        assertEquals("31", prefs.getuserid());
        assertEquals("Public", prefs.getKioskType());

        waitFor(() -> standIn.login.deviceRegistrations.size() == 1);
        JSONObject device = standIn.login.deviceRegistrations.get(0);
        assertEquals("31", device.getString("USER_ID"));
        assertEquals("Kiosk User", device.getString("USER_TYPE"));
        // The token comes from the FirebaseInstanceId stub, a random UUID with its hyphens
        // removed, so it is never empty.
        assertFalse(device.getString("DEVICE_TOKEN").isEmpty());
    }

    @Test
    public void resendIsBlockedForItsCountdown() {
        VerifyOTPActivity screen = start();
        View resend = screen.findViewById(R.id.txt_resend_otp);
        resend.performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        // Confirming the question sends the request and starts the countdown, during which the
        // link is disabled and its label shown.
        question.findViewById(R.id.txt_yes).performClick();
        assertFalse(resend.isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_resend_otp_label).getVisibility());

        // The reply shows a new dialog with an OK button; the test waits for it, ignoring the
        // confirmation dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != question && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        TextView sent = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
        assertEquals("A new OTP was sent to 5550100031", sent.getText().toString());

        // Advances the main looper's clock by sixty seconds, enough for the countdown to finish
        // and re-enable the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_resend_otp_label).getVisibility());
    }
}
