/*
 * Welcome screen for a delivery-partner account that is waiting for approval. On creation it reads
 * the stored user id and builds the side-drawer menu. It also posts a request for the verification
 * document types, filtered by the country found from the device's GPS position, and shows them as
 * a numbered list. On every resume it re-posts the profile request, which refreshes the greeting,
 * the drawer name and the avatar. Each network call goes through the shared Volley queue with a
 * 20-second timeout, and its form parameters merge AppConstants' common values with values
 * specific to this screen. A "msg" of "1" means success; other values lead to a dialog, and in the
 * profile and logout paths they can also lead back to login.
 */
package com.rennezo.activities.admin_pending_status_screens;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rennezo.BuildConfig;
import com.rennezo.R;
import com.rennezo.activities.LoginActivity;
import com.rennezo.activities.MyProfileActivity;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomTextView;
import com.rennezo.model.MainScreenBeans;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.GPSTracker;
import com.rennezo.util.PrefManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminWelcomeScreen extends AppCompatActivity {
    /**
     * Kept as a field so the anonymous listeners and the inner adapter can pass this activity as a
     * Context without writing the qualified outer this.
     */
    Activity activity = this;
    String TAG = "AdminWelcomeScreen-->";
    PrefManager prefManager;
    CustomTextView txt_admin_name, txt_required_partner_info;
    CustomButton btn_next;
    CustomTextView txt_app_version;
    String CONTACT_NAME1 = "";
    ProgressDialog mProgressDialog;
    /**
     * Empty until onCreate reads it from preferences. The profile and logout requests both send it
     * as the partner id.
     */
    String OTB_DELIVERY_PARTNERS_ID = "";
    /**
     * Accumulates one numbered line per document type; it starts empty and is never reset.
     */
    String strRequiredStoreInfos = "";
    RecyclerView recycler_view_menu;
    List<MainScreenBeans> mainMenuList;
    ImageView img_menu;
    DrawerLayout drawer_layout;
    CircleImageView img_profile;
    CustomTextView txt_user_name;
    LinearLayout ll_my_profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_welcome_screen);

        initViews();


        // The preferences object must exist before the user id is read below and before any
        // handler clears it.
        prefManager = new PrefManager(activity);
        // Configured once here but shown only around the logout request, through
        // showProgressDialog and dismissProgressDialog.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prefManager = new PrefManager(activity);
        // Android runs onCreate before onResume, so the id is already set when the first profile
        // request builds its parameters.
        OTB_DELIVERY_PARTNERS_ID = prefManager.getuserid();
        // The build's version name. It is not read from the installed package.
        txt_app_version.setText("v" + BuildConfig.VERSION_NAME);
        // Runs once per activity instance, while the profile request runs on every resume.
        getAllDeliveryPartnerVerificationDocumentTypes();


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so back returns here from the document screen.
                startActivity(new Intent(activity, AdminManageDocuments.class));
            }
        });


        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_layout.openDrawer(Gravity.LEFT);
            }
        });


        ll_my_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, MyProfileActivity.class));
            }
        });

        // Needs recycler_view_menu and drawer_layout, so it must run after initViews.
        setUpMenuItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first start, right after onCreate. Returning from the profile screen
        // therefore shows an edited name or image.
        getDeliveryPartnerProfile();
    }

    private void getDeliveryPartnerProfile() {
        AppConstants.printLog(TAG + "url", "https://ws.partnerportal.example/DeliveryPartner_webservices/getDeliveryPartnerProfile/" + "");

        // Sent as a form-encoded POST; the body comes from getParams below.
        final StringRequest request = new StringRequest(Request.Method.POST, "https://ws.partnerportal.example/DeliveryPartner_webservices/getDeliveryPartnerProfile/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppConstants.printLog(TAG + "response:", response.toString());
                        try {

                            JSONObject object = new JSONObject(response.toString());

                            // A reply without "msg" changes nothing on screen.
                            if (object.has("msg")) {
                                String msg = object.getString("msg");
                                // The string is compared ignoring case, so only the exact text "1"
                                // counts as success.
                                if (msg.equalsIgnoreCase("1")) {

                                    if (object.has("data")) {
                                        JSONObject jsonObject = object.getJSONObject("data");

                                        if (jsonObject.has("FULL_NAME")) {
                                            String FULL_NAME = jsonObject.getString("FULL_NAME");
                                            // An empty name leaves both labels as they were, for
                                            // example with the values from an earlier resume.
                                            if (FULL_NAME != null && FULL_NAME.length() > 0) {
                                                txt_user_name.setText(FULL_NAME);
                                                // The greeting is the localized welcome string
                                                // followed by a comma, a space and the name.
                                                txt_admin_name.setText(getString(R.string.welcome)+", " + FULL_NAME);
                                            }
                                        }












                                        // If the key is absent the image view is left alone; if it
                                        // is present but empty the fallback image is loaded
                                        // instead.
                                        if (jsonObject.has("PROFILE_IMAGE_LINK")) {
                                            String PROFILE_IMAGE_LINK = jsonObject.getString("PROFILE_IMAGE_LINK");
                                            if (PROFILE_IMAGE_LINK != null && PROFILE_IMAGE_LINK.length() > 0) {
                                                // The fallback resource appears while the link loads
                                                // and stays if loading fails.
                                                Glide.with(activity)
                                                        .load(PROFILE_IMAGE_LINK)
                                                        .apply(new RequestOptions().error(R.mipmap.no_image_available).placeholder(R.mipmap.no_image_available))
                                                        .into(img_profile);
                                            } else {
                                                Glide.with(activity)
                                                        .load(R.mipmap.no_image_available)
                                                        .into(img_profile);
                                            }
                                        }
                                    }
                                } else {
                                    // If "message" is missing, getString throws, the catch below
                                    // logs it, and no dialog or navigation happens.
                                    String message = object.getString("message");
                                    displayErrorDialogAndMoveToLogin(message);
                                }
                            }


                        } catch (Exception ex) {
                            // Any parse error or missing field ends the handler here with only a
                            // stack trace, and the UI keeps whatever it already set.
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getCause();
                        // A network failure or timeout is only logged; the user sees no message
                        // and the labels keep their earlier values.
                        error.printStackTrace();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The empty-string prefix turns a null id into the text "null" instead of a null
                // map value.
                params.put("OTB_DELIVERY_PARTNERS_ID", "" + OTB_DELIVERY_PARTNERS_ID);
                // The common values are added after the id, so a common key with the same name
                // would replace it.
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        // Each attempt waits 20000 ms; the retry count and backoff multiplier are Volley's
        // defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The same tag is used for every request on this screen.
        AppSingleton.getInstance(activity).addToRequestQueue(request, "json_obj_req");
    }

    private void getAllDeliveryPartnerVerificationDocumentTypes() {
        AppConstants.printLog(TAG, "https://ws.partnerportal.example/DeliveryPartner_webservices/getAllDeliveryPartnerVerificationDocumentTypes/" + "");
        // The position is read once, on the calling thread, before the request is queued; the
        // final copies are what getParams sees.
        GPSTracker gpsTracker = new GPSTracker(activity);
        final double currentLat = gpsTracker.getLatitude();
        final double currentLng = gpsTracker.getLongitude();
        final StringRequest request = new StringRequest(Request.Method.POST, "https://ws.partnerportal.example/DeliveryPartner_webservices/getAllDeliveryPartnerVerificationDocumentTypes/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        AppConstants.printLog(TAG, "" + response);

                        try {
                            final JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.has("msg")) {
                                final String msg = jsonObject.getString("msg");

                                if (msg.equalsIgnoreCase("1")) {
                                    if (jsonObject.has("data")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        // Example: data
                                        // [{"REQUIRED_DOC_TYPE_NAME":"A"},{"REQUIRED_DOC_TYPE_NAME":"B"}]
                                        // gives "1) A\n\n2) B\n\n". The number comes from the
                                        // array index, so an element without the key is skipped
                                        // but still uses up its number: A, missing, C gives 1) and
                                        // 3).
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            if (object.has("REQUIRED_DOC_TYPE_NAME")) {
                                                // The text is appended to the field, so a second
                                                // response on the same instance would add to the
                                                // first list instead of replacing it.
                                                strRequiredStoreInfos = strRequiredStoreInfos + (i + 1) + ") " + object.getString("REQUIRED_DOC_TYPE_NAME") + "\n\n";
                                            }
                                        }

                                        // An empty array leaves the text view with its layout
                                        // default.
                                        if (strRequiredStoreInfos != null && strRequiredStoreInfos.length() > 0) {
                                            txt_required_partner_info.setText(strRequiredStoreInfos);


                                        }

                                    }
                                } else {
                                    final String message = jsonObject.getString("message");
                                    // This dialog only closes itself; the user stays on this
                                    // screen and stays logged in.
                                    displayErrorDialog(message);
                                }
                            }
                        } catch (final JSONException e) {
                            // Only JSONException is caught here. Other runtime exceptions in this
                            // handler are not caught.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        error.getCause();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley builds the request body, so the country lookup
                // happens then, not when the request is created.
                params.put("COUNTRY_FULL_NAME", "" + AppConstants.getCountryFromLatLng(activity, currentLat, currentLng));
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog(TAG, "" + params);

                return params;
            }


        };

        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(request, "json_obj_req");
    }

    /**
     * Must run right after setContentView; before that, findViewById finds none of these views.
     */
    private void initViews() {
        txt_admin_name = findViewById(R.id.txt_admin_name);
        txt_required_partner_info = findViewById(R.id.txt_required_partner_info);
        btn_next = findViewById(R.id.btn_next);
        txt_app_version = findViewById(R.id.txt_app_version);
        recycler_view_menu = findViewById(R.id.recycler_view_menu);
        // A vertical, non-reversed list, so menu items appear in the order they were added.
        recycler_view_menu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        img_menu = findViewById(R.id.img_menu);
        drawer_layout = findViewById(R.id.drawer_layout);
        // Tints the drawer-toggle icon with the app's red color resource.
        img_menu.setColorFilter(getResources().getColor(R.color.color_red));
        img_profile = findViewById(R.id.img_profile);
        txt_user_name = findViewById(R.id.txt_user_name);
        ll_my_profile = findViewById(R.id.ll_my_profile);
        
    }

    /**
     * A title-less dialog on a transparent window that shows the server message. Its OK button
     * only dismisses it.
     */
    private void displayErrorDialog(String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.show();
        // The window size is set after show(), so the dialog takes the full screen width and the
        // height of its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final CustomTextView txt_msg = dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(message);

        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The ids "11" to "18" are matched as strings in the adapter's click handler, so changing an
     * id here needs the same change there. The order in which items are added is the order of the
     * drawer menu.
     */
    private void setUpMenuItems() {
        mainMenuList = new ArrayList<>();

        MainScreenBeans mainScreenBeans1 = new MainScreenBeans();
        mainScreenBeans1.ID = "11";
        mainScreenBeans1.item_name = getString(R.string.str_About);
        mainMenuList.add(mainScreenBeans1);

        MainScreenBeans mainScreenBeans2 = new MainScreenBeans();
        mainScreenBeans2.ID = "12";
        mainScreenBeans2.item_name = getString(R.string.str_help);
        mainMenuList.add(mainScreenBeans2);

        MainScreenBeans mainScreenBeans3 = new MainScreenBeans();
        mainScreenBeans3.ID = "13";
        mainScreenBeans3.item_name = getString(R.string.str_facebook);
        mainMenuList.add(mainScreenBeans3);

        MainScreenBeans mainScreenBeans4 = new MainScreenBeans();
        mainScreenBeans4.ID = "14";
        mainScreenBeans4.item_name = getString(R.string.str_youtube);
        mainMenuList.add(mainScreenBeans4);

        MainScreenBeans mainScreenBeans5 = new MainScreenBeans();
        mainScreenBeans5.ID = "15";
        mainScreenBeans5.item_name = getString(R.string.str_terms_condition);
        mainMenuList.add(mainScreenBeans5);

        MainScreenBeans mainScreenBeans6 = new MainScreenBeans();
        mainScreenBeans6.ID = "16";
        mainScreenBeans6.item_name = getString(R.string.privacy_policy);
        mainMenuList.add(mainScreenBeans6);

        MainScreenBeans mainScreenBeans7 = new MainScreenBeans();
        mainScreenBeans7.ID = "17";
        mainScreenBeans7.item_name = getString(R.string.str_contact_us);
        mainMenuList.add(mainScreenBeans7);

        MainScreenBeans mainScreenBeans8 = new MainScreenBeans();
        mainScreenBeans8.ID = "18";
        mainScreenBeans8.item_name = getString(R.string.logout);
        mainMenuList.add(mainScreenBeans8);

        // The adapter holds the same list object, so later changes to mainMenuList show only after
        // the adapter is notified.
        final MainScreenMenuAdapter mainScreenMenuAdapter = new MainScreenMenuAdapter(activity, mainMenuList);
        recycler_view_menu.setAdapter(mainScreenMenuAdapter);
    }

    private void dismissProgressDialog() {
        // Dismisses only a dialog that is showing, and never while the activity is finishing.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // Shows the dialog only if it is not already showing and the activity is not finishing, so
        // repeated calls do not stack it.
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * A non-static inner class, so its click handlers call the enclosing activity's drawer_layout,
     * openBrowser and setDeliveryPartnerLogout directly. Its own activity field hides the outer
     * one of the same name.
     */
    public class MainScreenMenuAdapter extends RecyclerView.Adapter<MainScreenMenuAdapter.MyViewHolder> {
        Activity activity;
        List<MainScreenBeans> adapterMainScreenList;


        public MainScreenMenuAdapter(Activity activity, List<MainScreenBeans> adapterMainScreenList) {
            this.activity = activity;
            this.adapterMainScreenList = adapterMainScreenList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout ll_main;

            CustomTextView txt_item_name;

            /**
             * Both views are looked up once per holder and then reused each time the holder is
             * bound.
             */
            public MyViewHolder(final View itemView) {
                super(itemView);

                ll_main = itemView.findViewById(R.id.ll_main);
                txt_item_name = itemView.findViewById(R.id.txt_item_name);

            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only for its layout parameters.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mainscreen_menu, parent, false);


            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final MainScreenBeans data = adapterMainScreenList.get(position);
            // A null or empty name leaves the text view as it was inflated or as it was last
            // bound.
            if (data.item_name != null && data.item_name.length() > 0) {
                holder.txt_item_name.setText(data.item_name);

            }


            // The listener is set again on each bind, so it always refers to the item at the
            // current position.
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each link item closes the drawer before opening the page in an external app.
                    if (data.ID.equalsIgnoreCase("11")) {
                        drawer_layout.closeDrawer(Gravity.START);
                        openBrowser("https://www.partnerportal.example/about");
                    } else if (data.ID.equalsIgnoreCase("12")) {
                        drawer_layout.closeDrawer(Gravity.START);
                        openBrowser("https://www.partnerportal.example/help-center");
                    } else if (data.ID.equalsIgnoreCase("13")) {
                        drawer_layout.closeDrawer(Gravity.START);
                        openBrowser("https://www.facebook.com/PartnerPortalPage");
                    } else if (data.ID.equalsIgnoreCase("14")) {
                        drawer_layout.closeDrawer(Gravity.START);
                        openBrowser("https://www.youtube.com/channel/PLACEHOLDER_CHANNEL_ID");
                    } else if (data.ID.equalsIgnoreCase("15")) {
                        drawer_layout.closeDrawer(Gravity.START);
                        openBrowser("https://www.partnerportal.example/terms");
                    } else if (data.ID.equalsIgnoreCase("16")) {
                        drawer_layout.closeDrawer(Gravity.LEFT);
                        openBrowser("https://www.partnerportal.example/privacy");
                    } else if (data.ID.equalsIgnoreCase("17")) {
                        drawer_layout.closeDrawer(Gravity.START);
                        openBrowser("https://www.partnerportal.example/contact");
                    } else if (data.ID.equalsIgnoreCase("18")) {
                        // The logout item leaves the drawer open and asks for confirmation in a
                        // yes/no dialog.
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_yes_no);
                        dialog.show();
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                        final CustomTextView txt_msg = dialog.findViewById(R.id.txt_msg);
                        txt_msg.setText(getString(R.string.are_you_sure_you_want_to_logout));
                        final CustomTextView txt_no = dialog.findViewById(R.id.txt_no);
                        final CustomTextView txt_yes = dialog.findViewById(R.id.txt_yes);
                        txt_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Without a network the tap does nothing: the dialog stays open
                                // and no request is sent.
                                if (AppConstants.isNetworkAvailable(activity)) {
                                    // The dialog closes as soon as the request is queued; the
                                    // result is handled later in setDeliveryPartnerLogout's
                                    // callbacks.
                                    setDeliveryPartnerLogout();
                                    dialog.dismiss();
                                }

                            }
                        });

                        txt_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                    }
                }
            });

        }

        @Override

        public int getItemCount() {
            // Eight, the number of items added in setUpMenuItems.
            return adapterMainScreenList.size();
        }
    }



    /**
     * Posts a logout for the stored partner id, with the spinner shown until the reply or the
     * error arrives.
     */
    private void setDeliveryPartnerLogout() {
        showProgressDialog();
        AppConstants.printLog(TAG + "url", "https://ws.partnerportal.example/DeliveryPartner_webservices/setDeliveryPartnerLogout/" + "");

        final StringRequest request = new StringRequest(Request.Method.POST, "https://ws.partnerportal.example/DeliveryPartner_webservices/setDeliveryPartnerLogout/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hides the spinner before parsing, so it is gone even when parsing fails.
                        dismissProgressDialog();
                        AppConstants.printLog(TAG + "response:", response.toString());
                        try {

                            JSONObject object = new JSONObject(response.toString());

                            if (object.has("msg")) {
                                String msg = object.getString("msg");
                                // Both "-99" and "1" clear the stored preferences and go to login;
                                // only "1" shows the server's message as a toast.
                                if (msg.equalsIgnoreCase("-99")) {
                                    prefManager.clear();
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                    // finishAffinity finishes this activity and the ones below it
                                    // in the task, so back does not return here after logout.
                                    finishAffinity();
                                } else if (msg.equalsIgnoreCase("1")) {
                                    String message = object.getString("message");
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                    prefManager.clear();
                                    startActivity(new Intent(activity, LoginActivity.class));
                                    finishAffinity();
                                } else {
                                    String message = object.getString("message");
                                    // Any other msg value shows the shared error dialog, and the
                                    // user stays logged in.
                                    AppConstants.displayErrorDialog(activity, message);
                                }
                            }


                        } catch (Exception ex) {
                            // If parsing fails the spinner is already gone, so the screen just
                            // stays as it is.
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The spinner is hidden on failure too. No message is shown and the
                        // session stays as it was.
                        dismissProgressDialog();
                        error.getCause();
                        error.printStackTrace();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Here the id is put after the common values, so it wins on a key clash, which is
                // the reverse of the profile request. It is also sent without the empty-string
                // prefix.
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("OTB_DELIVERY_PARTNERS_ID", OTB_DELIVERY_PARTNERS_ID);


                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(request, "json_obj_req");
    }

    private void openBrowser(String url) {
        // startActivity throws ActivityNotFoundException if no installed app can open the link.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
    /**
     * Like displayErrorDialog, but OK also clears the preferences and restarts at login. Closing
     * the dialog with back skips both steps, because only the OK button runs them.
     */
    private void displayErrorDialogAndMoveToLogin(String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final CustomTextView txt_msg = dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(message);

        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                prefManager.clear();
                startActivity(new Intent(activity, LoginActivity.class));
                finishAffinity();
            }
        });
    }



}
