/*
 * Shows a delivery partner's verification documents in a two-column grid and lets each one be
 * viewed full size or deleted. The list is fetched by POST on every resume, and its JSON is parsed
 * into a fresh list of DocumentBeans that a new inner adapter displays. Deleting a document goes
 * through a yes/no dialog in the adapter and then the outer delete request, which re-runs the list
 * request on success. Both requests share one progress dialog and the partner id read from
 * preferences in onCreate.
 */
package com.rennezo.activities.admin_pending_status_screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rennezo.R;
import com.rennezo.activities.DisplayFullImageActivity;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomTextView;
import com.rennezo.model.DocumentBeans;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the back and add buttons share one onClick and are
 * told apart by view identity.
 */
public class AdminManageDocuments extends AppCompatActivity implements View.OnClickListener {

    /**
     * Alias of this instance, used as the Context for views, dialogs, preferences and requests.
     */
    Activity activity = AdminManageDocuments.this;
    ImageView img_back;
    CustomButton btn_add;
    RecyclerView recycler_view_documents;
    List<DocumentBeans> documentList;
    PrefManager prefManager;
    /**
     * Shared by the list and delete requests: each shows it before queuing and dismisses it in
     * both its response and error callbacks.
     */
    ProgressDialog mProgressDialog;
    /**
     * Read once in onCreate from preferences and sent with every request, so it stays fixed for
     * the life of the activity.
     */
    String delivery_partner_id;
    private String TAG = "AdminManageDocuments--->";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_documents);

        initViews();

        prefManager = new PrefManager(activity);
        mProgressDialog = AppConstants.getDialog(activity);

        // onCreate finishes before onResume, so the id is set before the first list request builds
        // its parameters.
        delivery_partner_id = prefManager.getuserid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the grid each time the screen returns to
        // the front, for example after the add screen started from onClick is closed.
        getAllDeliveryPartnerVerificationDocuments();
    }

    private void initViews() {

        img_back = (ImageView) findViewById(R.id.img_back);
        btn_add = (CustomButton) findViewById(R.id.btn_add);
        recycler_view_documents = (RecyclerView) findViewById(R.id.recycler_view_documents);

        // Two columns, so three documents give two rows with the second half filled.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
        recycler_view_documents.setLayoutManager(mLayoutManager);

        img_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Compared by reference against the fields set in initViews, so any other view passed in
        // does nothing.
        if (view == img_back) {
            finish();
        } else if (view == btn_add) {
            startActivity(new Intent(activity, AdminAddDocument.class));
        }
    }

    /**
     * Posts the partner id with the shared constant values, parses the data array into
     * DocumentBeans and installs a new adapter; only a msg of "1" changes the screen.
     */
    private void getAllDeliveryPartnerVerificationDocuments() {

        showProgressDialog();

        String url = "https://ws.delivery-api.example/DeliveryPartner_webservices/getAllDeliveryPartnerVerificationDocuments/";

        AppConstants.printLog(TAG + "url", url + "");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog(TAG + "response:", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // A response without msg, or with msg other than "1", leaves the grid as it
                    // was and shows nothing.
                    if (jsonObject.has("msg")) {
                        if (jsonObject.getString("msg").equalsIgnoreCase("1")) {

                            // A new list for each successful response, so no item from an earlier
                            // load, such as a just-deleted document, can carry over.
                            documentList = new ArrayList<>();

                            // If data is absent the new empty list is assigned but no adapter is
                            // set, so the grid keeps showing the previous adapter.
                            if (jsonObject.has("data")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        DocumentBeans documentBeans = new DocumentBeans();
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        // Each key is copied only when present, so an absent key
                                        // leaves that bean field untouched.
                                        if (object.has("ID")) {
                                            documentBeans.ID = object.getString("ID");
                                        }

                                        if (object.has("OTB_STORE_ID")) {
                                            documentBeans.OTB_STORE_ID = object.getString("OTB_STORE_ID");
                                        }

                                        if (object.has("OTB_STORE_BRANCH_ID")) {
                                            documentBeans.OTB_STORE_BRANCH_ID = object.getString("OTB_STORE_BRANCH_ID");
                                        }

                                        if (object.has("DOC_LINK_NAME")) {
                                            documentBeans.DOC_LINK_NAME = object.getString("DOC_LINK_NAME");
                                        }

                                        if (object.has("status")) {
                                            documentBeans.status = object.getString("status");
                                        }

                                        if (object.has("OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_NAME")) {
                                            documentBeans.OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_NAME = object.getString("OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_NAME");
                                        }

                                        if (object.has("OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_ID")) {
                                            documentBeans.OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_ID = object.getString("OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_ID");
                                        }

                                        documentList.add(documentBeans);
                                    }

                                    // A fresh adapter replaces any previous one, so the grid is
                                    // redrawn entirely from the new list.
                                    if (documentList != null && documentList.size() > 0) {
                                        DocumentAdapter documentAdapter = new DocumentAdapter(activity, documentList);
                                        recycler_view_documents.setAdapter(documentAdapter);
                                        recycler_view_documents.setVisibility(View.VISIBLE);
                                    } else {
                                        recycler_view_documents.setVisibility(View.GONE);
                                    }
                                } else {
                                    // An empty data array hides the grid and shows the server's
                                    // message; if message is missing, getString throws and the
                                    // catch below swallows it after the grid is already hidden.
                                    recycler_view_documents.setVisibility(View.GONE);
                                    AppConstants.displayErrorDialog(activity, jsonObject.getString("message"));
                                }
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
                // A network or server failure only dismisses the spinner; the grid keeps its
                // earlier contents and no message is shown.
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Constant values go in first, so the delivery_partner_id put after them wins if
                // the constants hold the same key.
                Map<String, String> params = new HashMap<String, String>();
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("delivery_partner_id", delivery_partner_id);
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        // 20-second initial timeout with Volley's default retry count and backoff multiplier; a
        // retry resends the same POST parameters.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the same tag as the delete request.
        AppSingleton.getInstance(activity).addToRequestQueue(strReq,
                "json_obj_req");
    }

    private void dismissProgressDialog() {
        // The isShowing check skips a second dismiss, and the isFinishing check avoids window work
        // on an activity that is going away.
        if (mProgressDialog != null && mProgressDialog.isShowing()
                && !activity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // The isShowing check stops a second show when one request starts while another is
        // pending; the first one to finish then dismisses the dialog for both.
        if (mProgressDialog != null && !mProgressDialog.isShowing()
                && !activity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Posts the document id and its type id; on msg "1" it toasts and reloads the list, on msg "0"
     * it shows the server's message or a default text.
     */
    private void deleteDeliveryPartnerVerificationDocument(String VERIFICATION_DOCUMENTS_ID, String DOC_TYPES_ID) {

        showProgressDialog();

        String url = "https://ws.delivery-api.example/DeliveryPartner_webservices/deleteDeliveryPartnerVerificationDocument/";

        AppConstants.printLog(TAG + "url", url + "");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog(TAG + "response:", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.has("msg")) {
                        if (jsonObject.getString("msg").equalsIgnoreCase("1")) {
                            Toast.makeText(activity, getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                            // Reloading from the server rather than removing the row locally keeps
                            // the grid equal to what the server now holds.
                            getAllDeliveryPartnerVerificationDocuments();
                        } else if (jsonObject.getString("msg").equalsIgnoreCase("0")) {
                            if (jsonObject.has("message")) {
                                displayErrorDialog(jsonObject.getString("message"));
                            } else {
                                displayErrorDialog(getString(R.string.unable_to_process_request));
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
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // Here the constants are added last, so on a shared key they replace the values
                // put above, the reverse of the list request's order.
                params.put("delivery_partner_id", delivery_partner_id);
                params.put("VERIFICATION_DOCUMENTS_ID", VERIFICATION_DOCUMENTS_ID);
                params.put("DOC_TYPES_ID", DOC_TYPES_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(strReq,
                "json_obj_req");
    }

    /**
     * Not cancelable, so the dialog closes only through its OK button, which cancels it.
     */
    private void displayErrorDialog(String message) {

        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(activity);
        alertdialogbuilder.setCancelable(false);
        alertdialogbuilder.setMessage(message);
        alertdialogbuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertdialogbuilder.create();
        alertDialog.show();
    }

    /**
     * Binds each DocumentBeans to a grid cell with a label, a thumbnail and a delete icon, and
     * keeps a reference to the list it is given. It relies on the outer activity's delete method
     * and startActivity.
     */
    public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.MyViewHolder> {

        Activity activity;
        List<DocumentBeans> adapterList;

        public DocumentAdapter(Activity activity, List<DocumentBeans> adapterList) {
            this.activity = activity;
            this.adapterList = adapterList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false so RecyclerView itself adds and recycles the cell.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_manage_vehicle_document, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Final so the click listeners below capture this binding's bean; a recycled holder
            // gets new listeners on its next bind.
            final DocumentBeans data = adapterList.get(position);

            // With no type name, the label text is left as the inflated or recycled row had it.
            // The delete icon shows unless a status below says "approved".
            holder.img_delete.setVisibility(View.VISIBLE);
            // The label is the type name, with the status appended in parentheses when present:
            // name "Licence" and status "pending" give "Licence(pending)". An "approved" status,
            // in any letter case, hides the delete icon.
            if (data.OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_NAME != null && data.OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_NAME.length() > 0) {

                holder.txt_document_status.setText(data.OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_NAME);

                if (data.status != null && data.status.length() > 0) {
                    holder.txt_document_status.setText(data.OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_NAME + "(" + data.status + ")");

                    if (data.status.equalsIgnoreCase("approved")) {
                        holder.img_delete.setVisibility(View.GONE);
                    } else {
                        holder.img_delete.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Runs after the check above and overrides it: status "approved" with STATUS "pending"
            // ends with the icon visible.
            if (data.STATUS != null && data.STATUS.length() > 0) {
               if (data.STATUS.equalsIgnoreCase("approved")){
                   holder.img_delete.setVisibility(View.GONE);
               } else {
                   holder.img_delete.setVisibility(View.VISIBLE);
               }
            }

            // Uses the upload image as placeholder while loading and as fallback on failure; with
            // no link the upload image is loaded directly, so a recycled view never keeps an
            // earlier row's picture.
            if (data.DOC_LINK_NAME != null && data.DOC_LINK_NAME.length() > 0) {
                Glide.with(activity).load(data.DOC_LINK_NAME)
                        .apply(new RequestOptions().error(R.mipmap.upload_img).placeholder(R.mipmap.upload_img)).into(holder.img_document);
            } else {
                Glide.with(activity).load(R.mipmap.upload_img).into(holder.img_document);
            }

            holder.img_document.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, DisplayFullImageActivity.class);
                    // The link is passed as stored, even when empty or null.
                    intent.putExtra("image_url", data.DOC_LINK_NAME);
                    startActivity(intent);
                }
            });

            holder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A title-less dialog with a transparent window background, so the yes/no
                    // layout supplies its own look; setLayout after show gives the shown window
                    // full width.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_yes_no);
                    dialog.show();
                    dialog.getWindow().setLayout(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);

                    CustomTextView txt_msg = (CustomTextView) dialog
                            .findViewById(R.id.txt_msg);
                    CustomTextView txt_no = (CustomTextView) dialog
                            .findViewById(R.id.txt_no);
                    CustomTextView txt_yes = (CustomTextView) dialog
                            .findViewById(R.id.txt_yes);

                    txt_msg.setText(getString(R.string.are_you_sure_you_want_to_delete));
                    txt_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // With no network the delete is skipped without notice, yet the dialog
                            // still closes.
                            if (AppConstants.isNetworkAvailable(activity)) {
                                // Sends the row id and the type id, not the type name.
                                deleteDeliveryPartnerVerificationDocument(data.ID, data.OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_ID);
                            }
                            dialog.dismiss();
                        }
                    });

                    txt_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // The adapter's list is never changed after it is built, because each new response
            // builds a new list and a new adapter, so this count stays valid.
            return adapterList.size();
        }

        /**
         * Looks up the cell's three views once per inflated row so later binds reuse them.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_document_status;
            ImageView img_delete, img_document;

            public MyViewHolder(View view) {
                super(view);
                txt_document_status = (CustomTextView) view.findViewById(R.id.txt_document_status);
                img_delete = (ImageView) view.findViewById(R.id.img_delete);
                img_document = (ImageView) view.findViewById(R.id.img_document);
            }
        }
    }
}
