/*
 * Lets a delivery partner choose a document type and a gallery image, then posts both in one
 * multipart request. On open, the screen reads the last known position, and the type request turns
 * that position into a country name so the server returns the types for that country. The reply
 * fills documentTypeList and the spinner together, with a prompt entry at the top. Tapping the
 * image opens the ImagePicker gallery, and the result comes back through onActivityResult as a
 * decoded bitmap held in a field. The upload button checks that both a type and an image are
 * chosen before it sends the type id, the partner id and the image as PNG bytes.
 */
package com.rennezo.activities.admin_pending_status_screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.rennezo.R;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.model.DocumentBeans;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.GPSTracker;
import com.rennezo.util.PrefManager;
import com.rennezo.util.VolleyMultiPartRequestNew;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads one verification document: a type required in the device's country and its image.
 * The screen closes after the upload, and AdminManageDocuments lists the new document on resume.
 */
public class AdminAddDocument extends AppCompatActivity implements View.OnClickListener {

    Activity activity = AdminAddDocument.this;
    Spinner spinner_document_type;
    ImageView img_document;
    CustomButton btn_upload;
    /**
     * Holds the types in reply order. Entry i sits at spinner position i + 1, because the prompt
     * takes position 0. The list is filled only once, from onCreate, which keeps that offset true.
     */
    List<DocumentBeans> documentTypeList = new ArrayList<>();
    PrefManager prefManager;
    ProgressDialog mProgressDialog;
    /**
     * The saved user id, or "" when none is saved.
     */
    String delivery_partner_id;
    /**
     * Set only by onActivityResult. It stays null until an image decodes, and the upload button
     * checks for that.
     */
    Bitmap bitmap;
    private String TAG = "AdminAddDocument--->";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_document);

        spinner_document_type = (Spinner) findViewById(R.id.spinner_document_type);
        img_document = (ImageView) findViewById(R.id.img_document);
        btn_upload = (CustomButton) findViewById(R.id.btn_upload);
        // The activity is the click listener for both views, and onClick tells them apart by
        // reference.
        img_document.setOnClickListener(this);
        btn_upload.setOnClickListener(this);

        prefManager = new PrefManager(activity);
        mProgressDialog = AppConstants.getDialog(activity);
        delivery_partner_id = prefManager.getuserid();
        getAllDeliveryPartnerVerificationDocumentTypes();
    }

    @Override
    public void onClick(View view) {
        if (view == img_document) {
            // compress(256) caps the file size in kilobytes, and maxResultSize caps the image at
            // 540 by 540 pixels before the picker returns it.
            ImagePicker.with(activity)
                    .compress(256)
                    .maxResultSize(540, 540)
                    .galleryOnly()
                    .start();
        } else if (view == btn_upload) {
            // Position 0 is the prompt, so the chosen type is one place further in the spinner.
            int position = spinner_document_type.getSelectedItemPosition();
            // Both position 0 (the prompt) and -1 (no selection, or a spinner that is still empty)
            // count as no type chosen.
            if (position <= 0) {
                Toast.makeText(activity, "Please select the document type", Toast.LENGTH_SHORT).show();
            } else if (bitmap == null) {
                Toast.makeText(activity, "Please select the document image", Toast.LENGTH_SHORT).show();
            } else {
                // For example, with types A and B the spinner shows the prompt, A and B. Choosing
                // B gives position 2, so documentTypeList.get(1) supplies B's id.
                uploadDeliveryPartnerVerificationDocument(documentTypeList.get(position - 1).OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_ID);
            }
        }
    }

    /**
     * Fills the spinner with the document types required in the country of the current location.
     */
    private void getAllDeliveryPartnerVerificationDocumentTypes() {
        showProgressDialog();
        String url = "https://ws.partnerportal.example/DeliveryPartner_webservices/getAllDeliveryPartnerVerificationDocumentTypes/";
        AppConstants.printLog(TAG + "url", url);
        // The position is read once, here on the UI thread. With no fix or no permission, both
        // coordinates come back as 0.0.
        GPSTracker gpsTracker = new GPSTracker(activity);
        // Copied into finals so the anonymous request below can use them later, when Volley builds
        // the body.
        final double currentLat = gpsTracker.getLatitude();
        final double currentLng = gpsTracker.getLongitude();

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog(TAG + "response:", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("msg").equalsIgnoreCase("1")) {
                        List<String> names = new ArrayList<>();
                        // The prompt is added before the types so that spinner positions match
                        // documentTypeList shifted by one.
                        names.add("Select Document Type");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            DocumentBeans documentBeans = new DocumentBeans();
                            // The server's "ID" field is the type id that is later sent as
                            // DOC_TYPES_ID.
                            documentBeans.OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_ID = object.getString("ID");
                            documentBeans.REQUIRED_DOC_TYPE_NAME = object.getString("REQUIRED_DOC_TYPE_NAME");
                            documentTypeList.add(documentBeans);
                            names.add(documentBeans.REQUIRED_DOC_TYPE_NAME);
                        }
                        // With no drop-down resource set, simple_list_item_1 serves both the
                        // closed spinner and its drop-down rows.
                        spinner_document_type.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
                    } else {
                        AppConstants.displayErrorDialog(activity, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The country is looked up when Volley builds the body. A null result from
                // getCountryFromLatLng becomes the text "null" through the "" + concatenation.
                Map<String, String> params = new HashMap<String, String>();
                // Runs on Volley's network thread, which keeps the Geocoder lookup off the UI thread.
                params.put("COUNTRY_FULL_NAME", "" + AppConstants.getCountryFromLatLng(activity, currentLat, currentLng));
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strReq, "json_obj_req");
    }

    private void uploadDeliveryPartnerVerificationDocument(final String DOC_TYPES_ID) {
        showProgressDialog();
        String url = "https://ws.delivery-api.example/DeliveryPartner_webservices/uploadDeliveryPartnerVerificationDocument/";
        AppConstants.printLog(TAG + "url", url);

        // The listener receives the raw NetworkResponse, and its body bytes become a String in the
        // platform's default charset before JSON parsing.
        VolleyMultiPartRequestNew multipartRequest = new VolleyMultiPartRequestNew(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                dismissProgressDialog();
                try {
                    AppConstants.printLog(TAG + "response:", new String(response.data));
                    JSONObject object = new JSONObject(new String(response.data));
                    if (object.getString("msg").equalsIgnoreCase("1")) {
                        Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                        // The dialog is dismissed before finish() because dismissProgressDialog
                        // does nothing once the activity is finishing.
                        finish();
                    } else {
                        AppConstants.displayErrorDialog(activity, object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.putAll(AppConstants.getConstantValues(activity));
                // On this request the partner id goes under the key "delivery_partner_id", unlike
                // the profile screen's OTB_DELIVERY_PARTNERS_ID.
                params.put("delivery_partner_id", delivery_partner_id);
                params.put("DOC_TYPES_ID", DOC_TYPES_ID);
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // bitmap is read when Volley builds the body, not when the button was tapped. The
                // millisecond timestamp makes the file name change with each upload.
                params.put("DOCUMENT_IMAGE", new DataPart("image" + System.currentTimeMillis() + ".png", getFileDataFromDrawable(bitmap)));
                return params;
            }
        };
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(multipartRequest, "json_obj_req");
    }

    /** The image picked through ImagePicker comes back here with its Uri. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request code is checked; the picker is the only activity this screen starts for a
        // result.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // decodeFile returns null when the file cannot be decoded. That leaves bitmap null, so
            // the upload button asks for an image again.
            bitmap = BitmapFactory.decodeFile(AppConstants.getPath(activity, data.getData()));
            img_document.setImageBitmap(bitmap);
        }
    }

    public byte[] getFileDataFromDrawable(Bitmap bmp) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    private void dismissProgressDialog() {
        // Same guards as showProgressDialog: the dialog of a finishing activity is left alone.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.show();
        }
    }
}
