/*
 * Runs the kiosk's start screen. onCreate loads the logged-in store, branch and kiosk IDs from
 * PrefManager, and each resume with a network posts a request for branch banner images, which fill
 * a ViewPager that a Timer advances every three seconds. The start button either opens
 * MenuItemListActivity directly with table eat-in extras or, for a "Public" kiosk, reveals eat-in
 * and take-out buttons that open it with their own extras. Repeated taps on a hidden link expose a
 * logout link whose six-box passcode dialog posts the code; a success reply clears preferences and
 * restarts at LoginActivity. A card-payment dialog with percentage tip choices computes tips from
 * a stored grand total.
 */
package com.rennezo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.rennezo.R;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomEditText;
import com.rennezo.custom_widgets.CustomTextView;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.PrefManager;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardInputWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views; onClick tells them apart by comparing references,
 * so each view registered in initViews needs a matching branch there.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Alias for the activity so anonymous listeners, the request callbacks and the adapter can
     * pass it as a Context without writing MainActivity.this.
     */
    Activity activity = MainActivity.this;
    ImageView img_logo;
    ViewPager viewpager_store_branch_images;
    CustomButton btn_touch_here_to_start, btn_eat_in, btn_take_out;
    CustomTextView txt_logout;
    View view_logout_red_link;
    /**
     * Counts taps on the hidden logout link; it is reset to zero once the threshold is reached so
     * the count starts over.
     */
    int appIconClickedCounter = 0;
    ProgressDialog mProgressDialog;
    PrefManager prefManager;
    /**
     * Read once in onCreate; onClick compares it case-insensitively with "Public" to decide
     * whether the eat-in and take-out choice is shown.
     */
    String KIOSK_TYPE;
    String OTB_STORES_ID;
    String OTB_STORES_BRANCHES_ID;
    String OTB_STO_BRAN_KIOSK_ID;
    /**
     * Kept as a field rather than a local so the logout response callback can dismiss the passcode
     * dialog after a successful reply.
     */
    Dialog pinDialog;
    /**
     * Held as a field because the logout request's getParams runs later, when Volley builds the
     * request body, and reads the code assembled at verify time.
     */
    String KIOSK_LOGOUT_CODE;

    /**
     * Static, so the slide position is shared by every instance of this activity and survives a
     * new instance being created.
     */
    private static int currentPage = 0;
    /**
     * Page count that the auto-slide runnable wraps at; set from the image list each time init
     * runs.
     */
    private static int NUM_PAGES = 0;
    /**
     * Rebuilt on every image fetch; the adapter holds a reference to the list it was given.
     */
    private ArrayList<String> kiosStoreBranchImagesList;
    /**
     * The auto-slide timer, replaced on each image load and cancelled when the screen is destroyed.
     */
    private Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // One progress dialog is created here and reused by both network calls through the show
        // and dismiss helpers.
        mProgressDialog = AppConstants.getDialog(activity);

        // The IDs must be loaded before any request, because the getParams overrides read these
        // fields; onCreate runs before onResume, so the first fetch sees them.
        prefManager = new PrefManager(activity);
        OTB_STORES_ID = prefManager.getLoggedInStoresId();
        OTB_STORES_BRANCHES_ID = prefManager.getLoggedInStoreBranchId();
        OTB_STO_BRAN_KIOSK_ID = prefManager.getuserid();
        KIOSK_TYPE = prefManager.getKioskType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a network no fetch is made, so the pager keeps whatever adapter it already had,
        // which on the first resume means no pages at all.
        if (AppConstants.isNetworkAvailable(activity)) {
            getAllKioskStoreBranchImage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer discards its pending tasks, so no more slide updates are posted to
        // the pager of a destroyed activity.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    private void initViews() {
        img_logo = (ImageView) findViewById(R.id.img_logo);
        view_logout_red_link = findViewById(R.id.view_logout_red_link);
        txt_logout = (CustomTextView) findViewById(R.id.txt_logout);
        viewpager_store_branch_images = (ViewPager) findViewById(R.id.viewpager_store_branch_images);
        btn_touch_here_to_start = (CustomButton) findViewById(R.id.btn_touch_here_to_start);
        btn_eat_in = (CustomButton) findViewById(R.id.btn_eat_in);
        btn_take_out = (CustomButton) findViewById(R.id.btn_take_out);
        view_logout_red_link.setOnClickListener(this);
        txt_logout.setOnClickListener(this);
        btn_touch_here_to_start.setOnClickListener(this);
        btn_eat_in.setOnClickListener(this);
        btn_take_out.setOnClickListener(this);
    }

    private void dismissProgressDialog() {
        // The guards skip the call when the dialog is not showing or the activity is finishing, so
        // a late response does not touch the window of a closing screen.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // Checking isShowing first keeps a second show() call from running when a request starts
        // while the dialog is already up.
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so each branch applies only to the exact view instance
        // found in initViews.
        if (v == view_logout_red_link) {
            //when user clicks on menu icon 11 times, red logout mode will be displayed.
            appIconClickedCounter++;
            if (appIconClickedCounter == 11) {
                // The hidden link is swapped for txt_logout instead of opening the dialog
                // directly, so a further deliberate tap on the visible link is needed to reach the
                // passcode.
                view_logout_red_link.setVisibility(View.GONE);
                txt_logout.setVisibility(View.VISIBLE);
                appIconClickedCounter = 0;
            }
        } else if (v == txt_logout) {
            displayKioskLogoutPasscodeDialog();
        } else if (v == btn_touch_here_to_start) {
            // For a "Public" kiosk the start button is replaced by the two order-type buttons; any
            // other type goes straight to the menu.
            if (KIOSK_TYPE.equalsIgnoreCase("Public")) {
                btn_eat_in.setVisibility(View.VISIBLE);
                btn_take_out.setVisibility(View.VISIBLE);
                btn_touch_here_to_start.setVisibility(View.GONE);
            } else {
                // Non-public kiosks skip the choice: the menu opens as eat-in with the order type
                // "Table".
                Intent intent = new Intent(activity, MenuItemListActivity.class);
                intent.putExtra("KIOSK_EATIN_TAKEOUT", "Eat In");
                intent.putExtra("KIOSK_ORDER_TYPE", "Table");
                startActivity(intent);
            }
        } else if (v == btn_eat_in) {
            // Eat-in and take-out from a public kiosk differ only in the KIOSK_EATIN_TAKEOUT
            // extra; both pass "Public" as the order type.
            Intent intent = new Intent(activity, MenuItemListActivity.class);
            intent.putExtra("KIOSK_EATIN_TAKEOUT", "Eat In");
            intent.putExtra("KIOSK_ORDER_TYPE", "Public");
            startActivity(intent);
        } else if (v == btn_take_out) {
            Intent intent = new Intent(activity, MenuItemListActivity.class);
            intent.putExtra("KIOSK_EATIN_TAKEOUT", "Take Out");
            intent.putExtra("KIOSK_ORDER_TYPE", "Public");
            startActivity(intent);
        }
    }


    private void displayKioskLogoutPasscodeDialog() {
        // A new dialog is built on each tap and stored in pinDialog, so the field always refers to
        // the most recently opened one.
        pinDialog = new Dialog(activity);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pinDialog.setContentView(R.layout.dialog_passcode);
        pinDialog.show();
        // The width is set after show() so the full-width, wrap-height layout is applied to the
        // window the dialog is actually displayed in.
        pinDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final CustomTextView txt_verify = (CustomTextView) pinDialog.findViewById(R.id.txt_verify);
        CustomTextView txt_cancel = (CustomTextView) pinDialog.findViewById(R.id.txt_cancel);
        CustomTextView txt_title = (CustomTextView) pinDialog.findViewById(R.id.txt_title);
        //display six-digit passcode
        final CustomEditText edt_otp_one = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_one);
        final CustomEditText edt_otp_two = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_two);
        final CustomEditText edt_otp_three = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_three);
        final CustomEditText edt_otp_four = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_four);
        final CustomEditText edt_otp_five = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_five);
        final CustomEditText edt_otp_six = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_six);

        // The first five boxes each move focus to the next box once they hold a character; the
        // sixth has no watcher, so focus stays there after the last digit.
        edt_otp_one.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The box's whole text is checked rather than the change count, so typing one
                // digit into an empty box (length 1) jumps ahead, while deleting back to empty
                // (length 0) leaves focus where it is.
                if (edt_otp_one.getText().toString().length() == 1) {
                    edt_otp_two.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_otp_two.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_two.getText().toString().length() == 1) {
                    edt_otp_three.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_otp_three.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_three.getText().toString().length() == 1) {
                    edt_otp_four.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_otp_four.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_four.getText().toString().length() == 1) {
                    edt_otp_five.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_otp_five.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_five.getText().toString().length() == 1) {
                    edt_otp_six.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The shared passcode layout is reused here, so its title and verify label are replaced
        // with the logout texts.
        txt_title.setText(getString(R.string.logout_passcode));
        txt_verify.setText(getString(R.string.logout));

        txt_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The six boxes are joined in order; for boxes holding 1,2,3,4,5,6 the code is
                // "123456", and an empty box simply shortens the result.
                KIOSK_LOGOUT_CODE = edt_otp_one.getText().toString() + edt_otp_two.getText().toString() + edt_otp_three.getText().toString() + edt_otp_four.getText().toString() + edt_otp_five.getText().toString() + edt_otp_six.getText().toString();
                if (AppConstants.nullCheck(activity, KIOSK_LOGOUT_CODE,
                        getString(R.string.enter_passcode))) {
                    // Only a six-character code is sent; for example, with five boxes filled the
                    // length is 5 and a toast asks for the passcode instead.
                    if (KIOSK_LOGOUT_CODE.length() == 6) {
                        // The request reads KIOSK_LOGOUT_CODE when it builds its parameters, so
                        // the field must be assigned before this call, as it is just above.
                        setStoreBranchKioskLogout();
                    } else {
                        Toast.makeText(activity, getString(R.string.enter_passcode), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinDialog.dismiss();
            }
        });
    }

    private void getAllKioskStoreBranchImage() {
        // The progress dialog shown here is dismissed in both the success and the error callback.
        showProgressDialog();
        String tag_json_obj = "json_obj_req";
        String REQUEST_URL = "https://api.kioskhost.example/Store_webservices/getAllKioskStoreBranchImage/";
        AppConstants.printLog(TAG + "url", REQUEST_URL + "");

        // A fresh list per call keeps repeated resumes from appending the same images again; an
        // adapter from an earlier load keeps its own old list.
        kiosStoreBranchImagesList = new ArrayList<>();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                REQUEST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog(TAG + "Banner_response:", response.toString());
                try {

                    JSONObject mainJsonObject = new JSONObject(response.toString());
                    // A "msg" value of "1", compared case-insensitively, marks success; any other
                    // reply falls through to the placeholder entry.
                    if (mainJsonObject.has("msg") && mainJsonObject.getString("msg").equalsIgnoreCase("1")) {
                        if (mainJsonObject.has("data")) {

                            JSONArray array = mainJsonObject.getJSONArray("data");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject kioskBranchImageuObject = array.getJSONObject(i);
                                    // Entries without IMG_LINK_NAME are skipped, so a data array
                                    // whose entries all lack it leaves the list empty and no
                                    // adapter is set.
                                    if (kioskBranchImageuObject.has("IMG_LINK_NAME")) {
                                        kiosStoreBranchImagesList.add(kioskBranchImageuObject.getString("IMG_LINK_NAME"));
                                    }
                                }
                            } else {
                                // A single empty string gives the pager one page, which the
                                // adapter fills with the app logo because the entry fails the null
                                // check.
                                kiosStoreBranchImagesList.add("");
                            }
                        } else {
                            kiosStoreBranchImagesList.add("");
                        }
                    } else {
                        kiosStoreBranchImagesList.add("");
                    }
                    //display banner images on this layout
                    if (kiosStoreBranchImagesList.size() > 0) {
                        // A new adapter is set for every successful load, and init then replaces
                        // the running slide timer to match the new page count.
                        AutoViewPagerAdapter autoViewPagerAdapter = new AutoViewPagerAdapter(activity, kiosStoreBranchImagesList);
                        viewpager_store_branch_images.setAdapter(autoViewPagerAdapter);
                        init();
                    }
                } catch (Exception e) {
                    // Parse failures are only printed; the progress dialog has already been
                    // dismissed at the top of onResponse.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only dismiss the dialog and print the error, leaving the pager
                // as it was.
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The shared values are added first so the explicit status and ID entries below
                // replace any keys of the same name.
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("status", "All");
                params.put("OTB_STORES_BRANCHES_ID", OTB_STORES_BRANCHES_ID);
                params.put("OTB_STORES_ID", OTB_STORES_ID);
                params.put("OTB_STO_BRAN_KIOSK_ID", OTB_STO_BRAN_KIOSK_ID);
                AppConstants.printLog(TAG + "banner_for", ":" + params);
                return params;
            }

        };
        // Each attempt waits 20000 ms before timing out, with Volley's default retry count and
        // backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes through the app-wide queue held by AppSingleton, tagged with
        // tag_json_obj.
        AppSingleton.getInstance(activity).addToRequestQueue(jsonObjReq, tag_json_obj);

    }

    private void init() {

        // The page count is taken from the list just handed to the adapter, so the wrap-around
        // matches the pages that exist.
        NUM_PAGES = kiosStoreBranchImagesList.size();
        // new Handler() binds to the looper of the thread running onResponse; with Volley's usual
        // main-thread delivery that is the UI thread that owns the pager.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // With 3 images the runnable shows pages 0, 1 and 2, then currentPage reaches 3,
                // which is not below NUM_PAGES, so it restarts at 0.
                if (currentPage >= NUM_PAGES) {
                    currentPage = 0;
                }
                // The post-increment shows the current page and then advances the counter, so the
                // next tick moves one page further, with smooth scrolling.
                viewpager_store_branch_images.setCurrentItem(currentPage++, true);
            }
        };
        // onResume reloads images each time the screen returns, so the old timer is cancelled here
        // to keep several timers from sliding the pager at once.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        swipeTimer = new Timer();
        // The first slide happens 3000 ms after scheduling and then every 3000 ms.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the view change is
                // posted to the handler instead of touching the pager here.
                handler.post(Update);
            }
        }, 3000, 3000);
    }

    /**
     * Inner class, so it can use the enclosing activity's resources and its activity field for
     * Glide.
     */
    public class AutoViewPagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<String> IMAGES;


        public AutoViewPagerAdapter(Context context, List<String> IMAGES) {
            this.context = context;
            // The list is kept by reference, not copied, so getCount reflects its current size.
            this.IMAGES = IMAGES;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Removes the page view that instantiateItem returned as the key for this position.
            view.removeView((View) object);
        }

        @Override
        public int getCount() {
            // With the placeholder entry the count is 1; it is 0 only if the list is empty.
            return IMAGES.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Inflated without attaching to the container, because the page is added to it
            // explicitly below.
            View imageLayout = inflater.inflate(R.layout.slider_view, view, false);

            final ImageView img_slide = (ImageView) imageLayout.findViewById(R.id.img_slide);
            // A non-empty link is loaded with Glide; an empty placeholder falls back to the app
            // logo drawable.
            if (AppConstants.nullCheckWithoutToast(IMAGES.get(position))) {
                Glide.with(activity).load(IMAGES.get(position)).into(img_slide);
            } else {
                Glide.with(activity).load(getResources().getDrawable(R.mipmap.logo)).into(img_slide);
            }
            // The page is added to the pager container before being returned, as PagerAdapter
            // requires the adapter to add it itself.
            view.addView(imageLayout, 0);
            // The inflated view is its own key, which is why isViewFromObject can compare the two
            // directly.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched to keys by equality, which holds because each key is the page view
            // itself.
            return view.equals(object);
        }


    }

    /**
     * The empty body does not call super, so a back press neither finishes nor leaves the kiosk
     * start screen.
     */
    @Override
    public void onBackPressed() {
       //disable back button
    }

    /**
     * Posts the assembled passcode with the branch and kiosk IDs; only a success reply ends the
     * kiosk session.
     */
    private void setStoreBranchKioskLogout() {
        showProgressDialog();
        String tag_json_obj = "json_obj_req";
        String REQUEST_URL = "https://api.kioskhost.example/Store_webservices/setStoreBranchKioskLogout/";
        AppConstants.printLog(TAG + "url", REQUEST_URL + "");

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                REQUEST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog(TAG + "response:", response.toString());
                try {
                    JSONObject mainJsonObject = new JSONObject(response.toString());
                    // A reply without "msg" does nothing beyond the progress dialog being
                    // dismissed above.
                    if (mainJsonObject.has("msg")) {
                        if (mainJsonObject.getString("msg").equalsIgnoreCase("1")) {

                            // The passcode dialog is closed before leaving, guarded like the
                            // progress helpers in case it is already gone or the activity is
                            // finishing.
                            if (pinDialog != null && pinDialog.isShowing() && !activity.isFinishing()) {
                                pinDialog.dismiss();
                            }
                            // Preferences are cleared before LoginActivity starts, and
                            // finishAffinity then closes this activity and the ones below it in
                            // the task, so back cannot return to the logged-in screens.
                            prefManager.clear();
                            startActivity(new Intent(activity, LoginActivity.class));
                            finishAffinity();

                        } else {
                            //Display error
                            AppConstants.displayErrorDialog(activity, mainJsonObject.getString("message"));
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
                // Here the shared values are added last, so any key they share with these three
                // entries replaces the value set here.
                params.put("branch_id", OTB_STORES_BRANCHES_ID);
                params.put("KIOSK_LOGOUT_CODE", KIOSK_LOGOUT_CODE);
                params.put("OTB_STO_BRAN_KIOSK_ID", OTB_STO_BRAN_KIOSK_ID);
                params.putAll(AppConstants.getConstantValues(activity));
                // only the parameter names are logged, the passcode stays out of the log
                AppConstants.printLog(TAG, ":" + params.keySet());
                return params;
            }

        };
        // Same timeout and retry settings as the image request.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(this).addToRequestQueue(jsonObjReq, tag_json_obj);
    }


    /**
     * Builds a near full-screen card entry dialog with tip options; the tip math uses the
     * order_grand_total and grandTotal fields rather than the amount argument.
     */
    private void displayOneTimeCardPaymentDialog(final String amount, final String STORE_CURRENCY_CODE) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches cannot close this dialog, so txt_cancel is the only way out
        // besides confirming.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_make_onetime_card_payment_for_goto_my_order);
        dialog.show();

        // The dialog takes 95% of the screen in each direction; on a 1080 by 1920 pixel display it
        // is 1026 by 1824 pixels after truncation.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        dialog.getWindow().setLayout(width, height);

        final CardInputWidget card_input_widget = (CardInputWidget) dialog.findViewById(R.id.card_input_widget);
        final CustomButton btn_confirm_payment = (CustomButton) dialog.findViewById(R.id.btn_confirm_payment);
        CustomTextView txt_cancel = (CustomTextView) dialog.findViewById(R.id.txt_cancel);
        CustomTextView txt_error_message = (CustomTextView) dialog.findViewById(R.id.txt_error_message);

        btn_confirm_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is read only when the widget returns one; otherwise a toast asks for
                // card details.
                if (card_input_widget != null && card_input_widget.getCard() != null) {
                    Card card = card_input_widget.getCard();
                    String cardNumber = card.getNumber();
                    String cardType = card.getBrand().getDisplayName();
                    String cardExpiredMonth = card.getExpMonth().toString();
                    String cardExpiredYear = card.getExpYear().toString();
                    String cvc = card.getCvc();
                    String zipcode = card.getAddressZip();
                    // The confirm button is disabled and dimmed to half opacity after a card is
                    // read, so it cannot be pressed again in this dialog.
                    btn_confirm_payment.setEnabled(false);
                    btn_confirm_payment.setAlpha(0.5f);

                } else {
                    Toast.makeText(activity, R.string.please_enter_card_details, Toast.LENGTH_SHORT).show();
                }
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //TIP calculation
        final CustomTextView txt_5 = (CustomTextView) dialog.findViewById(R.id.txt_5);
        final CustomTextView txt_amount_5 = (CustomTextView) dialog.findViewById(R.id.txt_amount_5);
        final CustomTextView txt_10 = (CustomTextView) dialog.findViewById(R.id.txt_10);
        final CustomTextView txt_amount_10 = (CustomTextView) dialog.findViewById(R.id.txt_amount_10);
        final CustomTextView txt_15 = (CustomTextView) dialog.findViewById(R.id.txt_15);
        final CustomTextView txt_amount_15 = (CustomTextView) dialog.findViewById(R.id.txt_amount_15);
        final CustomTextView txt_20 = (CustomTextView) dialog.findViewById(R.id.txt_20);
        final CustomTextView txt_amount_20 = (CustomTextView) dialog.findViewById(R.id.txt_amount_20);
        final CustomTextView txt_amount_custom = (CustomTextView) dialog.findViewById(R.id.txt_amount_custom);
        final CustomEditText edt_custom = (CustomEditText) dialog.findViewById(R.id.edt_custom);

        final CustomTextView txt_grand_total_amount = (CustomTextView) dialog.findViewById(R.id.txt_grand_total_amount);
        final CustomTextView txt_tip_amount = (CustomTextView) dialog.findViewById(R.id.txt_tip_amount);
        // Reset on each opening so a dialog for an empty total does not reuse an earlier order's
        // value.
        grandTotal = 0;
        if (AppConstants.nullCheckWithoutToast(order_grand_total)) {
            // The total is formatted to two decimals through AppConstants and parsed back into a
            // double for the percentage math.
            grandTotal = Double.parseDouble(AppConstants.getDecimalWith2Digits(Double.parseDouble(order_grand_total)));
            // Amounts are double-to-string concatenations; with the stored total "100" the labels
            // read the currency code followed by 5.0, 10.0, 15.0 and 20.0.
            txt_amount_5.setText(STORE_CURRENCY_CODE + grandTotal * 5 / 100);
            txt_amount_10.setText(STORE_CURRENCY_CODE + grandTotal * 10 / 100);
            txt_amount_15.setText(STORE_CURRENCY_CODE + grandTotal * 15 / 100);
            txt_amount_20.setText(STORE_CURRENCY_CODE + grandTotal * 20 / 100);
            // The grand-total label shows the raw order_grand_total text, not the two-decimal
            // value used for the tips.
            txt_grand_total_amount.setText(STORE_CURRENCY_CODE + order_grand_total);
        }
        // Each preset option highlights itself in light red, turns the others and the custom box
        // black, and shows only its own amount label.
        txt_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_5.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setHint(getString(R.string.custom));
                // Clearing the custom box fires its watcher, which empties the tip text and hides
                // the custom label; the lines below then set the visibility and tip again.
                edt_custom.setText("");
                txt_amount_5.setVisibility(View.VISIBLE);
                txt_amount_10.setVisibility(View.INVISIBLE);
                txt_amount_15.setVisibility(View.INVISIBLE);
                txt_amount_20.setVisibility(View.INVISIBLE);
                txt_amount_custom.setVisibility(View.INVISIBLE);
                // The tip is assigned after the custom box is cleared, so the empty-text branch of
                // the watcher cannot wipe the chosen amount.
                TIP_AMOUNT = STORE_CURRENCY_CODE + grandTotal * 5 / 100;
                txt_tip_amount.setText(TIP_AMOUNT);
            }
        });
        txt_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                txt_10.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setHint(getString(R.string.custom));
                edt_custom.setText("");
                txt_amount_5.setVisibility(View.INVISIBLE);
                txt_amount_10.setVisibility(View.VISIBLE);
                txt_amount_15.setVisibility(View.INVISIBLE);
                txt_amount_20.setVisibility(View.INVISIBLE);
                txt_amount_custom.setVisibility(View.INVISIBLE);
                TIP_AMOUNT = STORE_CURRENCY_CODE + grandTotal * 10 / 100;
                txt_tip_amount.setText(TIP_AMOUNT);
            }
        });
        txt_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                txt_15.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setHint(getString(R.string.custom));
                edt_custom.setText("");
                txt_amount_5.setVisibility(View.INVISIBLE);
                txt_amount_10.setVisibility(View.INVISIBLE);
                txt_amount_15.setVisibility(View.VISIBLE);
                txt_amount_20.setVisibility(View.INVISIBLE);
                txt_amount_custom.setVisibility(View.INVISIBLE);
                TIP_AMOUNT = STORE_CURRENCY_CODE + grandTotal * 15 / 100;
                txt_tip_amount.setText(TIP_AMOUNT);
            }
        });
        txt_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                txt_20.setBackgroundColor(getResources().getColor(R.color.color_light_red));
                edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                edt_custom.setHint(getString(R.string.custom));
                edt_custom.setText("");
                txt_amount_5.setVisibility(View.INVISIBLE);
                txt_amount_10.setVisibility(View.INVISIBLE);
                txt_amount_15.setVisibility(View.INVISIBLE);
                txt_amount_20.setVisibility(View.VISIBLE);
                txt_amount_custom.setVisibility(View.INVISIBLE);
                TIP_AMOUNT = STORE_CURRENCY_CODE + grandTotal * 20 / 100;
                txt_tip_amount.setText(TIP_AMOUNT);
            }
        });
        // Only gaining focus (b true) resets the presets; losing focus changes nothing.
        edt_custom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b == true) {

                    txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                    edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                    edt_custom.setHint(getString(R.string.custom));
                    // This setText fires the watcher's empty branch, which sets the custom label
                    // to GONE, so the VISIBLE call below must come after it to leave the label
                    // shown, though empty.
                    edt_custom.setText("");
                    txt_amount_5.setVisibility(View.INVISIBLE);
                    txt_amount_10.setVisibility(View.INVISIBLE);
                    txt_amount_15.setVisibility(View.INVISIBLE);
                    txt_amount_20.setVisibility(View.INVISIBLE);
                    txt_amount_custom.setVisibility(View.VISIBLE);

                }
            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty input, even a lone ".", is treated as a percentage entry.
                if (s.toString() != null && s.toString().length() > 0) {
                    // Prefixing "0" lets input such as "." parse as "0." to 0.0; "12.5" becomes
                    // "012.5", giving a 12.5% tip, which is 12.5 on a total of 100.0.
                    double customPercent = Double.parseDouble("0" + s);
                    TIP_AMOUNT = STORE_CURRENCY_CODE + grandTotal * customPercent / 100;
                    txt_tip_amount.setText(TIP_AMOUNT);
                    txt_amount_custom.setText(TIP_AMOUNT);
                    txt_5.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_10.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_15.setBackgroundColor(getResources().getColor(R.color.black));
                    txt_20.setBackgroundColor(getResources().getColor(R.color.black));
                    // The watcher changes only the box's colour and hint, never its text, so it
                    // does not trigger itself again.
                    edt_custom.setBackgroundColor(getResources().getColor(R.color.black));
                    edt_custom.setHint(getString(R.string.custom));
                    txt_amount_5.setVisibility(View.INVISIBLE);
                    txt_amount_10.setVisibility(View.INVISIBLE);
                    txt_amount_15.setVisibility(View.INVISIBLE);
                    txt_amount_20.setVisibility(View.INVISIBLE);
                    txt_amount_custom.setVisibility(View.VISIBLE);

                } else {
                    // Clearing the custom box removes the tip text and hides the custom label
                    // entirely.
                    txt_tip_amount.setText("");
                    txt_amount_custom.setText("");
                    txt_amount_custom.setVisibility(View.GONE);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        edt_custom.addTextChangedListener(textWatcher);
    }

    /**
     * Text of the selected tip including the currency code, written by the preset listeners and
     * the custom watcher.
     */
    String TIP_AMOUNT = "";
    /**
     * Order total as text; the payment dialog parses it for the tip amounts and shows it as the
     * grand total.
     */
    String order_grand_total = "100";
    /**
     * Numeric total used in every tip calculation, set when the payment dialog opens.
     */
    double grandTotal = 0.0;
 /**
  * Prefix joined to every log tag this activity passes to AppConstants.printLog.
  */
 String TAG = "MainActivity-->";
}
