/*
 * Lets a kiosk user enter a one-time code split across six text fields and posts it to a
 * verification web service. On success it saves the returned kiosk details to preferences and
 * opens one of three main screens, chosen by kiosk type. onCreate reads the kiosk id from the
 * launching intent, sets up focus-advance watchers on the fields, and requests a Firebase instance
 * token; when the token arrives, a background task posts a device registration. A resend link asks
 * for confirmation, posts a resend request and then locks itself for sixty seconds. Each request
 * is a Volley form POST queued through AppSingleton, with AppConstants.getConstantValues merged
 * into its parameters.
 */
package com.rennezo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.rennezo.R;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomEditText;
import com.rennezo.custom_widgets.CustomTextView;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.PrefManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class VerifyOTPActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "VerifyOTPActivity";

    private ImageView img_vback;
    private CustomTextView txt_resend_otp_label,txtCountryCode, txtResendOtp, txt_error_message;
    private CustomEditText edtOtpOne, edtOtpTwo, edtOtpThree, edtOtpFour, edtOtpFive, edtOtpSix;
    private CustomButton btn_verify_otp;
    /**
     * Holds the six field texts joined together. It is assigned on every Verify tap and read
     * later, when the verification request builds its body.
     */
    private String strOtp;
    private PrefManager prefManager;
    private Activity activity;
    /**
     * Created once in onCreate. It is shared by the verify and resend requests through the show
     * and dismiss helpers below.
     */
    ProgressDialog mProgressDialog;

    /**
     * Starts as an empty string and is replaced only when the launching intent carries the extra.
     * It is sent as the kiosk id on verification and as USER_ID on device registration.
     */
    private String OTB_STO_BRAN_KIOSK_ID = "";

    /**
     * DEVICE_TOKEN is filled in the Firebase success callback. DEVICE_ID and DEVICE_NAME are
     * filled inside GcmRegisterDevice just before registration.
     */
    String DEVICE_TOKEN, DEVICE_ID, DEVICE_NAME;

    /**
     * A field hands focus on when its text length equals this. With 1, typing "7" into the first
     * field gives length 1, so the second field takes focus.
     */
    int size = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        activity = VerifyOTPActivity.this;

        AppConstants.initialiseFirebaseApp(VerifyOTPActivity.this);

        // Must run before the cell number is written below, because it is findviews that binds
        // txtCountryCode.
        findviews();
        mProgressDialog = AppConstants.getDialog(activity);
        prefManager = new PrefManager(this);

        // Shows the cell number stored in preferences.
        txtCountryCode.setText(prefManager.getCellNumber());

        // The extra is optional. Without it the field stays empty and an empty kiosk id is sent.
        if (getIntent() != null && getIntent().hasExtra("OTB_STO_BRAN_KIOSK_ID")) {
            OTB_STO_BRAN_KIOSK_ID = getIntent().getStringExtra("OTB_STO_BRAN_KIOSK_ID");
        }


        // The first five fields each move focus to the next one. The sixth has no watcher, so
        // focus stays on it. The test is equality, so a paste that leaves two characters (length
        // 2) does not advance. Deleting text never moves focus back.
        edtOtpOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtOtpOne.getText().toString().length() == size) {
                    edtOtpTwo.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtOtpTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtOtpTwo.getText().toString().length() == size) {
                    edtOtpThree.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtOtpThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtOtpThree.getText().toString().length() == size) {
                    edtOtpFour.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtOtpFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtOtpFour.getText().toString().length() == size) {
                    edtOtpFive.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtOtpFive.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtOtpFive.getText().toString().length() == size) {
                    edtOtpSix.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The token arrives asynchronously. Registration starts only from this success listener,
        // so if the lookup fails, no registration request is sent.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        AppConstants.printLog("newToken", newToken);
                        DEVICE_TOKEN = newToken;


                        // An AsyncTask instance can be executed only once, so a new one is created
                        // for each token received.
                        new GcmRegisterDevice().execute();
                    }
                });

    }

    /**
     * Binds the views and registers this activity as the click listener for back, verify and
     * resend. onClick then tells the three apart by view identity.
     */
    private void findviews() {
        img_vback = findViewById(R.id.img_vback);
        btn_verify_otp = findViewById(R.id.btn_verify_otp);
        txtCountryCode = findViewById(R.id.txt_country_code);
        edtOtpOne = findViewById(R.id.edt_otp_one);
        edtOtpTwo = findViewById(R.id.edt_otp_two);
        edtOtpThree = findViewById(R.id.edt_otp_three);
        edtOtpFour = findViewById(R.id.edt_otp_four);
        edtOtpFive = findViewById(R.id.edt_otp_five);
        edtOtpSix = findViewById(R.id.edt_otp_six);
        txtResendOtp = findViewById(R.id.txt_resend_otp);
        txt_resend_otp_label = findViewById(R.id.txt_resend_otp_label);
        txt_error_message = findViewById(R.id.txt_error_message);


        txtResendOtp.setOnClickListener(this);
        img_vback.setOnClickListener(this);
        btn_verify_otp.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        if (v == img_vback) {
            finish();
        } else if (v == btn_verify_otp) {
            // Empty fields add nothing, so filling only the first three fields with "1", "2", "3"
            // gives "123". That shorter code is what validation sees.
            strOtp = edtOtpOne.getText().toString() + edtOtpTwo.getText().toString() + edtOtpThree.getText().toString()
                    + edtOtpFour.getText().toString() + edtOtpFive.getText().toString() + edtOtpSix.getText().toString();
            // The request is sent only when validation returns true.
            if (validation()) {
                serviceCallVerification();
            }
        } else if (v == txtResendOtp) {
            // A new confirmation dialog is built on each tap of the resend link. The window width
            // is set to match the parent after show.
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_yes_no);
            dialog.show();
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            CustomTextView txtDialog = dialog.findViewById(R.id.txt_msg);
            txtDialog.setText(getString(R.string.do_you_need_a_new_otp_code));

            CustomTextView txtNo = dialog.findViewById(R.id.txt_no);
            CustomTextView txtYes = dialog.findViewById(R.id.txt_yes);

            txtYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes disables and dims the resend link and shows its label. The postDelayed
                    // runnable restores all three after 60000 ms, that is 60 seconds. The resend
                    // request is queued at once, whatever the server later answers.
                    txtResendOtp.setEnabled(false);
                    txtResendOtp.setAlpha(0.5f);
                    txt_resend_otp_label.setVisibility(View.VISIBLE);


                    txtResendOtp.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txtResendOtp.setEnabled(true);
                            txtResendOtp.setAlpha(1.0f);
                            txt_resend_otp_label.setVisibility(View.GONE);
                        }
                    }, 60000);


                    serviceCallResend();
                    // Dismissed only after the request is queued. The progress dialog shown by
                    // serviceCallResend then takes over.
                    dialog.dismiss();
                }
            });

            txtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Posts the store id, branch id and cell number from preferences. The progress dialog is
     * dismissed in both the success and error listeners.
     */
    private void serviceCallResend() {
        showProgressDialog();
        AppConstants.printLog(TAG + "url", "https://ws.kioskapi.example/Store_webservices/reSendOTPCodeForStoreBranchKioskUser/" + "");
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://ws.kioskapi.example/Store_webservices/reSendOTPCodeForStoreBranchKioskUser/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // Only a msg equal to "1", ignoring case, shows the server's message
                            // in a confirm dialog. Any other msg, a missing msg, or a parse
                            // failure shows nothing beyond the printed stack trace.
                            if (jsonObject.has("msg")) {
                                if (jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                    displayDialog(jsonObject.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("OTB_STORES_ID", prefManager.getLoggedInStoresId());
                map.put("OTB_STO_BRANCHES_ID", prefManager.getLoggedInStoreBranchId());
                map.put("cell_number", prefManager.getCellNumber());
                map.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog(TAG, ":" + map);
                return map;
            }

        };
        // Uses an initial timeout of 20000 ms with Volley's default retry count and backoff
        // multiplier. The same policy is applied to all three requests here.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(activity).addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Returns exactly what AppConstants.nullCheck returns for the joined code, passing the OTP
     * toast text as its message.
     */
    private boolean validation() {
        if (AppConstants.nullCheck(activity, strOtp, getString(R.string.toast_validation_otp))) {
            return true;

        } else {
            return false;
        }

    }

    private void serviceCallVerification() {
        showProgressDialog();
        // The Verify button is disabled and dimmed while the request is in flight, so repeat taps
        // cannot queue duplicates. Both listeners restore it.
        btn_verify_otp.setEnabled(false);
        btn_verify_otp.setAlpha(0.5f);
        AppConstants.printLog(TAG + "url", "https://ws.kioskapi.example/Store_webservices/verifyKioskUserOTP/" + "");
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://ws.kioskapi.example/Store_webservices/verifyKioskUserOTP/",
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed and the button restored before parsing starts. A
                        // malformed response therefore still leaves the screen usable.
                        dismissProgressDialog();
                        btn_verify_otp.setEnabled(true);
                        btn_verify_otp.setAlpha(1.0f);
                        AppConstants.printLog(TAG + "response:", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (jsonObject.has("msg")) {

                                if (jsonObject.getString("msg").equalsIgnoreCase("1")) {
                                    AppConstants.toast(activity, jsonObject.getString("message"));
                                    // On success the error label is hidden; the message text
                                    // passed with false is not used.
                                    showHideErrorMessage(false, "" +jsonObject.getString("message"));

                                    // Without a data object the user only sees the toast and stays
                                    // on this screen.
                                    if (jsonObject.has("data")) {
                                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");

                                        // Each value is saved only when its key is present. A
                                        // missing key leaves the earlier preference value in
                                        // place, and routing below reads KIOSK_TYPE back from
                                        // preferences.
                                        if (dataJsonObject.has("OTB_STO_BRAN_KIOSK_ID")) {
                                            prefManager.setuserid(dataJsonObject.getString("OTB_STO_BRAN_KIOSK_ID"));
                                        }

                                        if (dataJsonObject.has("KIOSK_DUMMY_CUSTOMER_NUMBER")) {
                                            prefManager.setKioskDummyCustomerNumber(dataJsonObject.getString("KIOSK_DUMMY_CUSTOMER_NUMBER"));
                                        }

                                        if (dataJsonObject.has("KIOSK_TYPE")) {
                                            prefManager.setKioskType(dataJsonObject.getString("KIOSK_TYPE"));
                                        }

                                        if (dataJsonObject.has("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS")) {
                                            prefManager.setAssignedOtbRestaurantBranchTableTypesNumbers(dataJsonObject.getString("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS"));
                                        }

                                        // Routes by stored kiosk type, ignoring case. "Waiter"
                                        // opens WaiterMainActivity, "Display (Unfulfilled Order
                                        // ONLY)" opens DisplayUnfulfilledOrderOnlyMainActivity,
                                        // and any other value opens MainActivity. finishAffinity
                                        // closes this screen and the activities below it in the
                                        // task, so Back cannot return to code entry.
                                        if (prefManager.getKioskType().equalsIgnoreCase("Waiter")) {
                                            Intent intent = new Intent(activity, WaiterMainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finishAffinity();

                                        }else if (prefManager.getKioskType().equalsIgnoreCase("Display (Unfulfilled Order ONLY)")) {
                                            Intent intent = new Intent(activity, DisplayUnfulfilledOrderOnlyMainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finishAffinity();
                                        }
                                        else{
                                            Intent intent = new Intent(activity, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finishAffinity();
                                        }
                                    }
                                } else {
                                    // A msg other than "1" shows the server message in the inline
                                    // error label, but only if a message key exists.
                                    if(jsonObject.has("message")){
                                        showHideErrorMessage(true, "" +jsonObject.getString("message"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
                btn_verify_otp.setEnabled(true);
                btn_verify_otp.setAlpha(1.0f);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();

                // strOtp is read when Volley builds the body, so it carries whatever the last tap
                // on Verify assigned.
                map.put("otp_code", strOtp);
                // Comes from the intent extra. It is an empty string when the screen was opened
                // without one.
                map.put("OTB_STO_BRAN_KIOSK_ID", OTB_STO_BRAN_KIOSK_ID);
                map.put("OTB_STORES_ID", prefManager.getLoggedInStoresId());
                // The "" + prefix makes the value a string whatever its type. A null reference
                // would be sent as the text "null".
                map.put("OTB_STORES_BRANCHES_ID", "" + prefManager.getLoggedInStoreBranchId());
                map.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog(TAG, ":" + map);
                return map;
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(activity).addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * The parameters share names with the fields and shadow them inside this method. The response
     * is only logged, and errors only print a stack trace, so the screen never reflects the
     * outcome.
     */
    private void callRegisterDevice(final String DEVICE_NAME, final String DEVICE_ID, final String DEVICE_TOKEN, final String user_id) {

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://ws.kioskapi.example/Common_webservices/setDeviceRegistration/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppConstants.printLog("NOTIFICATION", "" + response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.getCause();
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // Receives the kiosk id as it stood when the background task ran.
                map.put("USER_ID", user_id);
                map.put("DEVICE_NAME", DEVICE_NAME);
                map.put("DEVICE_ID", DEVICE_ID);
                map.put("DEVICE_TYPE", "Android");
                map.put("DEVICE_TOKEN", DEVICE_TOKEN);
                map.put("USER_TYPE", "Kiosk User");
                // The common constant values are merged last, so any key they share with the
                // entries above replaces those entries.
                map.putAll(AppConstants.getConstantValues(activity));

                Log.e("Params", "" + map);

                return map;
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(activity).addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Dismisses only a dialog that is currently showing, and only while the activity is not
     * finishing. The first of two overlapping responses closes it for both.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Skips showing when the dialog is already visible, so overlapping requests do not stack
     * dialogs. Also skips when the activity is finishing.
     */
    private void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    //Get the country code from lat and lng
    public String getCountryCodeFromLatLng(double latitude,
                                           double longitude) {
        // Asks Geocoder for at most one address. The method returns that address's country code,
        // or an empty string when there is no address or the lookup throws IOException.
        StringBuilder builder = new StringBuilder();
        try {
            Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
            List<Address> address = geoCoder.getFromLocation(latitude,
                    longitude, 1);


            if (address.size() > 0) {
                // StringBuilder.append writes a null country code as the text "null".
                builder.append(address.get(0).getCountryCode());
            }
        } catch (IOException e) {
            AppConstants.printLog("tag", e.getMessage());
        }
        return builder.toString();
    }

    /**
     * Shows a message with a single OK button that dismisses it. The resend flow uses it to
     * display the server's reply.
     */
    @SuppressLint("SetTextI18n")
    private void displayDialog(String message){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        CustomTextView txtDialog = dialog.findViewById(R.id.txt_msg);
        txtDialog.setText(message);

        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * doInBackground reads ANDROID_ID and the device model into the fields, then passes them with
     * the token and kiosk id to callRegisterDevice, which enqueues a Volley request. Its result
     * string "Executed" is not used by onPostExecute.
     */
    private class GcmRegisterDevice extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // ANDROID_ID is the per-device identifier from Settings.Secure, sent as DEVICE_ID.
            DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            DEVICE_NAME = Build.MODEL;

            callRegisterDevice(DEVICE_NAME, DEVICE_ID, DEVICE_TOKEN, OTB_STO_BRAN_KIOSK_ID);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * With isShow true it sets the text and makes the label visible. With false it only hides the
     * label and leaves the old text in place.
     */
    private void showHideErrorMessage(boolean isShow, String strMessage){
        if(isShow){
            txt_error_message.setVisibility(View.VISIBLE);
            txt_error_message.setText(strMessage);
        }else {
            txt_error_message.setVisibility(View.GONE);
        }
    }

}
