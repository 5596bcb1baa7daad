/*
 * Loads the signed-in delivery partner's name and photo from the backend when the screen opens,
 * and posts an edited name back when the save button is tapped. Both calls are form POSTs on the
 * app-wide Volley queue. Each carries the shared language and version values plus the partner id
 * that onCreate reads from PrefManager, and each answer arrives on the main thread. Each call
 * shows the shared non-cancellable progress dialog before queuing and hides it first thing in both
 * its success and error listeners. A reply counts as successful only when its "msg" field equals
 * "1", ignoring case; any other value shows the reply's "message" in an error dialog.
 */
package com.rennezo.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rennezo.R;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomEditText;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.PrefManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The delivery partner's profile, opened from AdminWelcomeScreen's drawer. It shows the name and
 * photo and saves a changed name; the welcome screen reloads the profile when the user comes back.
 */
public class MyProfileActivity extends AppCompatActivity {
    Activity activity = this;
    String TAG = "MyProfileActivity-->";
    PrefManager prefManager;
    ProgressDialog mProgressDialog;
    /**
     * Empty until onCreate copies the saved user id in. PrefManager returns "" rather than null
     * when no id is saved, so the requests would then send an empty id.
     */
    String OTB_DELIVERY_PARTNERS_ID = "";
    CircleImageView img_profile;
    CustomEditText edt_full_name;
    CustomButton btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        img_profile = findViewById(R.id.img_profile);
        edt_full_name = findViewById(R.id.edt_full_name);
        btn_save = findViewById(R.id.btn_save);

        // The preferences and the dialog must exist before getDeliveryPartnerProfile runs, because
        // that method shows the dialog and reads the id straight away.
        prefManager = new PrefManager(activity);
        mProgressDialog = AppConstants.getDialog(activity);
        OTB_DELIVERY_PARTNERS_ID = prefManager.getuserid();
        getDeliveryPartnerProfile();

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed before sending, so a field holding only spaces goes out as
                // an empty string. The progress dialog covers the screen while a request is in
                // flight.
                updateDeliveryPartnerProfile(edt_full_name.getText().toString().trim());
            }
        });
    }

    private void getDeliveryPartnerProfile() {
        showProgressDialog();
        String url = "https://ws.partnerportal.example/DeliveryPartner_webservices/getDeliveryPartnerProfile/";
        AppConstants.printLog(TAG + "url", url);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes even when the reply is
                        // not valid JSON and the catch below swallows the error.
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString throws when "msg" is missing, which lands in the catch and
                            // leaves the fields as they were.
                            if (object.getString("msg").equalsIgnoreCase("1")) {
                                JSONObject data = object.getJSONObject("data");
                                edt_full_name.setText(data.getString("FULL_NAME"));
                                // The no-image drawable shows while the photo loads and stays in
                                // place when the link fails to load.
                                Glide.with(activity)
                                        .load(data.getString("PROFILE_IMAGE_LINK"))
                                        .apply(new RequestOptions().error(R.mipmap.no_image_available).placeholder(R.mipmap.no_image_available))
                                        .into(img_profile);
                            } else {
                                AppConstants.displayErrorDialog(activity, object.getString("message"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and HTTP error codes all end here; the user
                        // sees only the dialog closing, with no message.
                        dismissProgressDialog();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The shared values go in first, so the partner id put after them wins if a key is
                // ever repeated.
                Map<String, String> params = new HashMap<String, String>();
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("OTB_DELIVERY_PARTNERS_ID", OTB_DELIVERY_PARTNERS_ID);
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        // Sets a 20-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(request, "json_obj_req");
    }

    /**
     * Saves the name. On success the screen closes, and the welcome screen shows the new name.
     */
    private void updateDeliveryPartnerProfile(final String FULL_NAME) {
        showProgressDialog();
        String url = "https://ws.partnerportal.example/DeliveryPartner_webservices/updateDeliveryPartnerProfile/";
        AppConstants.printLog(TAG + "url", url);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("msg").equalsIgnoreCase("1")) {
                                Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                                // finish() must come after dismissProgressDialog, because that
                                // helper does nothing once the activity is finishing. In the
                                // reverse order the dialog would stay attached to a closing
                                // window.
                                finish();
                            } else {
                                AppConstants.displayErrorDialog(activity, object.getString("message"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("OTB_DELIVERY_PARTNERS_ID", OTB_DELIVERY_PARTNERS_ID);
                // FULL_NAME is the trimmed text captured when the button was tapped, not the
                // field's current content.
                params.put("FULL_NAME", FULL_NAME);
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(request, "json_obj_req");
    }

    private void dismissProgressDialog() {
        // isFinishing guards against touching the dialog of a window that is going away, which a
        // late network reply can hit after the user has left the screen.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // Skipping a dialog that is already showing means overlapping requests share one dialog,
        // and the first reply to arrive hides it.
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.show();
        }
    }
}
