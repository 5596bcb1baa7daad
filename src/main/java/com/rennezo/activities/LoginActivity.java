/*
 * Runs the kiosk sign-in screen. On start it loads banners, language choices and marketing text
 * from web services into a pager, a spinner and a text view, and it sets up a right-hand sliding
 * drawer whose rows open web pages. Sign-in is a chain of Volley POST requests: the typed
 * verification code is checked, the returned kiosk entries feed a six-box passcode dialog (with a
 * kiosk picker when several come back), and the passcode check stores the kiosk's details in
 * PrefManager. The chosen kiosk's ids and type sit in activity fields that the dialog must fill
 * before the passcode request and the final screen switch read them. After a successful passcode
 * check, one location fix decides between a landing screen chosen by kiosk type and an
 * away-from-branch screen.
 */
package com.rennezo.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.hbb20.CountryCodePicker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.rennezo.BuildConfig;
import com.rennezo.R;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomEditText;
import com.rennezo.custom_widgets.CustomTextView;
import com.rennezo.model.CountryBeans;
import com.rennezo.model.KioskBeans;
import com.rennezo.model.LanguageBeans;
import com.rennezo.model.LoginBeans;
import com.rennezo.model.MessageBeans;
import com.rennezo.util.AppConstants;
import com.rennezo.util.AppSingleton;
import com.rennezo.util.GPSTracker;
import com.rennezo.util.PrefManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles the start button, the menu icon and
 * every drawer row, by comparing the clicked view with the stored fields.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Prefix for the AppConstants.printLog calls below. Several calls append a suffix such as
     * "url" or "response:" to it.
     */
    private String TAG = "LoginActivity";
    private Activity activity;
    private CustomButton btn_get_started;
    /**
     * edt_number holds the phone number read by validation, serviceCallLogin and the saved login
     * details. edt_kiosk_verification_code holds the code that verifyKioskValidationCode sends.
     */
    private CustomEditText edt_number,edt_kiosk_verification_code;
    /**
     * lan_id is the selected language's ID string. It starts as the first loaded entry, then
     * follows whatever the spinner reports, and becomes empty when the spinner has no list.
     * country_code is filled only by validation, from the picker.
     */
    private String lan_id, country_code;
    /**
     * Stays null until a language response is parsed. The spinner listener checks for null before
     * indexing it.
     */
    private List<LanguageBeans> langaugeList;
    private Spinner spinner_lan;
    private ArrayList<MessageBeans> messageList;
    /**
     * Supplies country_code only through validation.
     */
    CountryCodePicker countryCodePicker;
    private PrefManager prefManager;
    private CustomTextView txt_app_version;
    private CustomTextView txtAbout, txtHelp, txtFacebook, txtYoutube, txtTermsOfPolicy, txtPrivacyPolicy, txtContactUs;
    private ImageView img_menu;
    /**
     * Static banner that is shown instead of the pager when the banner reply has nothing to show.
     */
    ImageView banner_img;
    /**
     * Built in findviews and attached over the activity content. The drawer rows are looked up
     * through it, not through findViewById.
     */
    private SlidingMenu slidingMenu;
    private ViewPager viewPager;
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    /**
     * Created in init once banners arrive and cancelled in onDestroy. It stays null if no banner
     * list ever reached init.
     */
    private Timer swipeTimer;
    private ArrayList<String> bannerList;
    /**
     * Receives the joined marketing messages, one per line.
     */
    private CustomTextView txtMessage1;
    /**
     * A single progress dialog shared by every request. showProgressDialog and
     * dismissProgressDialog guard its state.
     */
    ProgressDialog mProgressDialog;
    /**
     * Built from the six dialog boxes when OK is tapped, and read by verifyKioskUserPasscode's
     * getParams. It starts empty.
     */
    String KIOSK_PASSCODE="";
    /**
     * Kept as a field so that a successful passcode reply can dismiss the dialog.
     */
    Dialog pinDialog;
    /**
     * Details of the kiosk chosen in the passcode dialog. They are set from the single returned
     * entry or from the kiosk picker's selection, then read by the passcode request and by
     * moveToSpecificLandingScreen.
     */
    String OTB_STO_BRAN_KIOSK_ID,OTB_STORES_ID,OTB_STORES_BRANCHES_ID,KIOSK_TYPE,ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS;
    /**
     * Obtained in onCreate. mLocationCallback sets it to null after the first usable fix.
     */
    FusedLocationProviderClient mFusedLocationClient;
    LocationRequest mLocationRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        // Created once here and reused by every request that shows progress.
        mProgressDialog = AppConstants.getDialog(LoginActivity.this);
        findviews();
        prefManager = new PrefManager(activity);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // All three requests are queued at once, so their replies can arrive in any order. Only
        // the banner request shows the progress dialog.
        if (AppConstants.isNetworkAvailable(activity)) {
            serviceCallBanner();
            serviceCallLanguage();
            serviceCallMarketingMessages();

        }
        // Runs whenever the language spinner reports a selection.
        spinner_lan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes langaugeList directly. This holds because the adapter is
                // built over that same list.
                if (langaugeList != null && langaugeList.size() > 0) {
                    lan_id = langaugeList.get(i).ID;
                    // Only IDs "1" and "2" change the app locale, to "en" and "hi". Any other ID
                    // is still saved and sent, and the locale is left as it was.
                    if (lan_id.equalsIgnoreCase("1")) {
                        AppConstants.setLocale("en", activity);
                    } else if (lan_id.equalsIgnoreCase("2")) {
                        AppConstants.setLocale("hi", activity);
                    }
                    // Saved through PrefManager so the choice outlives this screen.
                    prefManager.setLanguageId(lan_id);
                    // The hint and the button label are re-read from string resources after the
                    // locale call. These two views then show the new language without rebuilding
                    // the screen, provided setLocale updated the resources.
                    edt_number.setHint(R.string.str_hint_number);
                    btn_get_started.setText(R.string.str_get_start);

                } else {
                    // An empty lan_id is what validation treats as "no language chosen".
                    lan_id = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Posts for the language list, sending the country name geocoded from the current GPSTracker
     * position plus AppConstants' shared values. A "1" status with a non-empty data array gives
     * the spinner every entry and makes lan_id the first entry's ID. Any other well-formed reply
     * gives the spinner a single English entry with ID "1". A parsing exception or a network error
     * sets no new adapter.
     */
    private void serviceCallLanguage() {
        // The position is read once, here, and captured by getParams below. A later move is not
        // reflected in this request.
        GPSTracker gps = new GPSTracker(activity);
        double latitude = gps.getLatitude();
        double longitude = gps.getLongitude();
        String URL = "https://ws.orderpoint.example/Common_webservices/getAllLanguages/";
        AppConstants.printLog(TAG + "aaaaaaa url", URL + "");
        StringRequest jsonConverterRequest = new StringRequest(com.android.volley.Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    AppConstants.printLog(TAG + "xxxxxxxxx Lan_Resp", response + "");
                    JSONObject mainObject = new JSONObject(response.toString());
                    // The service signals success with the string "1" in "msg". Any other value,
                    // or a missing key, falls through to the single-English fallback.
                    if (mainObject.has("msg") && mainObject.getString("msg").equalsIgnoreCase("1")) {
                        if (mainObject.has("data")) {
                            JSONArray dataArray = mainObject.getJSONArray("data");
                            // Every entry must carry both "ID" and "local_name". A missing key
                            // throws and is caught below, and no adapter is set even though
                            // langaugeList was already replaced.
                            if (dataArray != null && !dataArray.equals("") && dataArray.length() > 0) {
                                langaugeList = new ArrayList<>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject lanObject = dataArray.getJSONObject(i);
                                    LanguageBeans languageBeans = new LanguageBeans();
                                    languageBeans.ID = lanObject.getString("ID");
                                    languageBeans.local_name = lanObject.getString("local_name");
                                    // lan_id is primed from the first entry so that validation's
                                    // language check passes before the user touches the spinner.
                                    if (i == 0) {
                                        lan_id = languageBeans.ID;
                                    }
                                    langaugeList.add(languageBeans);
                                }
                                if (langaugeList != null && langaugeList.size() > 0) {
                                    CustomAdapterSpinnerNew customAdapterSpinnerNew = new CustomAdapterSpinnerNew(activity, langaugeList);
                                    spinner_lan.setAdapter(customAdapterSpinnerNew);
                                }
                            } else {
                                // Empty data array: fall back to one English entry with ID "1",
                                // the same ID the spinner listener maps to the "en" locale.
                                langaugeList = new ArrayList<>();
                                LanguageBeans languageBeans = new LanguageBeans();
                                languageBeans.ID = "1";
                                languageBeans.local_name = "English";
                                langaugeList.add(languageBeans);
                                lan_id = languageBeans.ID;
                                CustomAdapterSpinnerNew customAdapterSpinnerNew = new CustomAdapterSpinnerNew(activity, langaugeList);
                                spinner_lan.setAdapter(customAdapterSpinnerNew);
                            }
                        } else {
                            // No "data" key: same single-English fallback.
                            langaugeList = new ArrayList<>();
                            LanguageBeans languageBeans = new LanguageBeans();
                            languageBeans.ID = "1";
                            languageBeans.local_name = "English";
                            langaugeList.add(languageBeans);
                            lan_id = languageBeans.ID;
                            CustomAdapterSpinnerNew customAdapterSpinnerNew = new CustomAdapterSpinnerNew(activity, langaugeList);
                            spinner_lan.setAdapter(customAdapterSpinnerNew);
                        }
                    } else {
                        // Status not "1": same fallback, so the spinner still gets one item.
                        langaugeList = new ArrayList<>();
                        LanguageBeans languageBeans = new LanguageBeans();
                        languageBeans.ID = "1";
                        languageBeans.local_name = "English";
                        langaugeList.add(languageBeans);
                        lan_id = languageBeans.ID;
                        CustomAdapterSpinnerNew customAdapterSpinnerNew = new CustomAdapterSpinnerNew(activity, langaugeList);
                        spinner_lan.setAdapter(customAdapterSpinnerNew);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Failures are only printed. The spinner keeps whatever adapter it had, possibly none.
            public void onErrorResponse(VolleyError error) {
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("COUNTRY_FULL_NAME", "" + getCountryNameFromLatLng(latitude, longitude));
                AppConstants.printLog("vvvvvv Language_Params", params + "");
                return params;
            }
        };
        // 20-second timeout with Volley's default retry count and backoff multiplier. Every
        // request in this class uses the same policy.
        jsonConverterRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide request queue under the tag "json_obj_req", which every request
        // here shares.
        AppSingleton.getInstance(activity).addToRequestQueue(jsonConverterRequest, "json_obj_req");
    }

    /**
     * Posts for the kiosk-user marketing messages near the current GPSTracker position, together
     * with the geocoded country code, and shows every message in txtMessage1. The view keeps its
     * previous text when the status is not "1", when the data array is missing or empty, or when
     * parsing throws.
     */
    private void serviceCallMarketingMessages() {
        GPSTracker gps = new GPSTracker(activity);
        double latitude = gps.getLatitude();
        double longitude = gps.getLongitude();
        String URL = "https://ws.orderpoint.example/Common_webservices/getAllMarketingMessages/";
        AppConstants.printLog(TAG + "url", URL + "");
        bannerList = new ArrayList<>();
        StringRequest jsonConverterRequest = new StringRequest(com.android.volley.Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                AppConstants.printLog(TAG + "Market_response:", response + "");
                try {
                    JSONObject mainObject = new JSONObject(response.toString());
                    if (mainObject.has("msg") && mainObject.getString("msg").equalsIgnoreCase("1")) {
                        if (mainObject.has("data")) {
                            JSONArray dataArray = mainObject.getJSONArray("data");
                            if (dataArray != null && dataArray.length() > 0) {
                                // Each message is appended with a trailing newline. For two
                                // entries "A" and "B", the text is "A", newline, "B", newline.
                                StringBuilder str_message = new StringBuilder();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    messageList = new ArrayList<>();
                                    JSONObject dataObject = dataArray.getJSONObject(i);
                                    MessageBeans messageBeans = new MessageBeans();
                                    messageBeans.ID = dataObject.getString("ID");
                                    messageBeans.MESSAGE = dataObject.getString("MESSAGE");
                                    messageList.add(messageBeans);
                                    str_message.append(messageBeans.MESSAGE).append("\n");
                                    AppConstants.printLog(TAG, "str_message:" + str_message);
                                    // The text view is written once, after the last entry has been
                                    // appended.
                                    if (i == dataArray.length() - 1) {
                                        txtMessage1.setText(str_message);
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Failures are only printed, and the message view keeps its layout text.
            public void onErrorResponse(VolleyError error) {
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("MarketingMessagesFor", "Kiosk User");
                params.put("latitude", "" + latitude);
                params.put("longitude", "" + longitude);
                // An empty string is sent when the Geocoder finds no address or throws an
                // IOException.
                params.put("country_code", "" + getCountryCodeFromLatLng(latitude, longitude));
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        jsonConverterRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(jsonConverterRequest, "json_obj_req");
    }

    /**
     * Looks up the screen views, then builds the right-hand SlidingMenu and finds the drawer rows
     * inside it. The drawer must be attached and its menu layout set before
     * slidingMenu.findViewById can find its rows. Every view must exist before this class
     * registers as its click listener.
     */
    private void findviews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        banner_img = (ImageView)findViewById(R.id.banner_img);
        txtMessage1 = (CustomTextView) findViewById(R.id.txt_message1);
        img_menu = (ImageView) findViewById(R.id.img_menu);
        btn_get_started = (CustomButton) findViewById(R.id.btn_get_started);
        edt_number = (CustomEditText) findViewById(R.id.edt_number);
        edt_kiosk_verification_code = (CustomEditText) findViewById(R.id.edt_kiosk_verification_code);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCodePicker);
        spinner_lan = findViewById(R.id.spinner_lan);
        //---slider menu-----//
        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        // The drawer opens from the right edge.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        // swipe only from the margin
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // The offset comes from a dimension resource and sets how much of the content stays
        // visible while the drawer is open.
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.15f);
        // SLIDING_CONTENT attaches the menu so that only the content area slides.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.drawer_layout);
        txtAbout = (CustomTextView) slidingMenu.findViewById(R.id.txt_about);
        txtHelp = (CustomTextView) slidingMenu.findViewById(R.id.txt_help);
        txtFacebook = (CustomTextView) slidingMenu.findViewById(R.id.txt_facebook);
        txtYoutube = (CustomTextView) slidingMenu.findViewById(R.id.txt_youtube);
        txtTermsOfPolicy = (CustomTextView) slidingMenu.findViewById(R.id.txt_terms_of_policy);
        txtPrivacyPolicy = (CustomTextView) slidingMenu.findViewById(R.id.txt_privacy_policy);
        txtContactUs = (CustomTextView) slidingMenu.findViewById(R.id.txt_contact_us);
        txt_app_version = (CustomTextView) slidingMenu.findViewById(R.id.txt_app_version);
        btn_get_started.setOnClickListener(this);
        img_menu.setOnClickListener(this);
        txtAbout.setOnClickListener(this);
        txtHelp.setOnClickListener(this);
        txtFacebook.setOnClickListener(this);
        txtYoutube.setOnClickListener(this);
        txtTermsOfPolicy.setOnClickListener(this);
        txtPrivacyPolicy.setOnClickListener(this);
        txtContactUs.setOnClickListener(this);

        // Shows the build's version name with a "v" prefix; for example, 2.1 becomes "v2.1".
        txt_app_version.setText("v" + BuildConfig.VERSION_NAME);
    }

    @Override
    public void onClick(View view) {
        if (view == img_menu) {
            slidingMenu.toggle();
        }else if(view == btn_get_started){
            // AppConstants.nullCheck receives the message to show for an empty code. Only a
            // non-empty code goes on to the request.
            if(AppConstants.nullCheck(activity,edt_kiosk_verification_code.getText().toString(),getString(R.string.enter_kiosk_verification_code))){
                // The button stays disabled and dimmed to half opacity until the reply or an error
                // arrives, so a second tap cannot queue a duplicate verification request. Both
                // listeners of verifyKioskValidationCode restore it.
                btn_get_started.setEnabled(false);
                btn_get_started.setAlpha(0.5f);
                verifyKioskValidationCode();
            }

        } else if (view == txtAbout) {
            // Each of these drawer links closes the drawer first, then hands the page to a
            // browser.
            slidingMenu.toggle();
            openBrowser("https://www.orderpoint.example/about");
        } else if (view == txtHelp) {
            slidingMenu.toggle();
            openBrowser("https://www.orderpoint.example/help-center");
        } else if (view == txtFacebook) {
            slidingMenu.toggle();
            openBrowser("https://www.facebook.com/OrderPointExample");
        } else if (view == txtYoutube) {
            openBrowser("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
        } else if (view == txtTermsOfPolicy) {
            slidingMenu.toggle();
            openBrowser("https://www.orderpoint.example/terms");
        } else if (view == txtPrivacyPolicy) {
            slidingMenu.toggle();
            openBrowser("https://www.orderpoint.example/privacy");
        } else if (view == txtContactUs) {
            slidingMenu.toggle();
            openBrowser("https://www.orderpoint.example/contact");
        }
    }

    /**
     * Fires an ACTION_VIEW intent for the URL. If no installed app can handle it, startActivity
     * throws ActivityNotFoundException, which nothing here catches.
     */
    private void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Posts for kiosk-user banners near the current position. When any entry has an "image" value,
     * it fills the auto-swiping pager and starts its timer through init. A reply whose status is
     * not "1", or that has no data key or an empty array, hides the pager and shows the static
     * banner_img. Entries without "image" are skipped, and if none has one, the pager stays
     * visible with no adapter.
     */
    private void serviceCallBanner() {
        showProgressDialog();
        GPSTracker gps = new GPSTracker(activity);
        double latitude = gps.getLatitude();
        double longitude = gps.getLongitude();
        String URL = "https://ws.orderpoint.example/Common_webservices/getAllBanners/";
        AppConstants.printLog(TAG + "url", URL + "");
        bannerList = new ArrayList<>();
        StringRequest jsonConverterRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                // The progress dialog is dismissed before parsing, so it closes even when parsing
                // throws.
                dismissProgressDialog();
                AppConstants.printLog(TAG + "Banner_response:", response + "");
                try {
                    JSONObject mainObject = new JSONObject(response.toString());
                    if (mainObject.has("msg") && mainObject.getString("msg").equalsIgnoreCase("1")) {
                        if (mainObject.has("data")) {
                            JSONArray dataArray = mainObject.getJSONArray("data");
                            if (dataArray != null && dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataObject = dataArray.getJSONObject(i);
                                    if (dataObject.has("image")) {
                                        // Only entries that have an "image" key add a page.
                                        bannerList.add(dataObject.getString("image"));
                                    }
                                }
                                // init starts only when there is at least one image, so NUM_PAGES
                                // is never zero while the timer ticks.
                                if (bannerList.size() > 0) {
                                    AutoViewPagerAdapter adapter = new AutoViewPagerAdapter(activity, bannerList);
                                    viewPager.setAdapter(adapter);
                                    init();
                                }
                            } else {
                                // Empty banner array: swap the pager for the static image.
                                viewPager.setVisibility(View.GONE);
                                banner_img.setVisibility(View.VISIBLE);
                            }

                        } else {
                            viewPager.setVisibility(View.GONE);
                            banner_img.setVisibility(View.VISIBLE);
                        }
                    } else {
                        viewPager.setVisibility(View.GONE);
                        banner_img.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
                // Unlike the language and marketing requests, a banner failure is reported to the
                // user, with the error title and message strings.
                AppConstants.displayErrorDialogAndCloseSplashScreen(activity,getString(R.string.ria_food_error),getString(R.string.ria_food_error_message));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("banner_for", "Kiosk User");
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("latitude", "" + latitude);
                params.put("longitude", "" + longitude);
                params.put("country_code", "" + getCountryCodeFromLatLng(latitude, longitude));
                AppConstants.printLog(TAG + "banner_for", ":" + params);
                return params;
            }
        };
        jsonConverterRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(jsonConverterRequest, "json_obj_req");
    }

    /**
     * Advances the banner pager every 3 s, with the first tick after 3 s. The Timer runs on its
     * own thread until onDestroy cancels it, so each tick posts to a Handler created here on the
     * main thread, where the
     * ViewPager may be touched. currentPage and NUM_PAGES are static, so every instance of this
     * activity shares them.
     */
    private void init() {
        // NUM_PAGES takes the banner count at the moment init runs.
        NUM_PAGES = bannerList.size();
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps after the last page. With 3 banners the ticks show pages 0, 1, 2, 0, 1 and
                // so on, because currentPage is reset to 0 when it reaches 3, before it is used.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // The post-increment shows the current index, then advances it for the next tick.
                // Smooth scrolling is on.
                viewPager.setCurrentItem(currentPage++, true);
            }
        };

        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    /**
     * Posts the phone number, the picked country code and lan_id for kiosk login. A "1" status
     * with a non-empty kioskInfo_list opens the passcode dialog with one KioskBeans per entry,
     * filling only the keys present. An empty list shows the no-kiosk error, and any other status
     * shows the server's "message". country_code is set only by validation and is read when the
     * body is built.
     */
    private void serviceCallLogin() {
        showProgressDialog();
        String URL = "https://ws.orderpoint.example/Store_webservices/verifyKioskLogin/";
        AppConstants.printLog(TAG + "url", URL + "");
        StringRequest jsonConverterRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                dismissProgressDialog();
                // The start button is re-enabled as soon as any reply arrives, before its content
                // is checked.
                btn_get_started.setEnabled(true);
                btn_get_started.setAlpha(1.0f);
                AppConstants.printLog(TAG + "response:", response + "");
                try {
                    JSONObject mainObject = new JSONObject(response.toString());
                    if (mainObject.has("msg")) {
                        if (mainObject.getString("msg").equalsIgnoreCase("1")) {
                            List<KioskBeans> kioskList = new ArrayList<>();
                            // A "1" reply without kioskInfo_list changes nothing visible.
                            if (mainObject.has("kioskInfo_list")) {
                                try {
                                    JSONArray kioskArray = mainObject.getJSONArray("kioskInfo_list");
                                    if (kioskArray.length() > 0) {
                                        for (int i = 0; i < kioskArray.length(); i++) {
                                            KioskBeans kioskBeans=new KioskBeans();
                                            JSONObject kioskObject = kioskArray.getJSONObject(i);
                                            if (kioskObject.has("PHONE_COUNTRY_CODE")) {
                                                kioskBeans.PHONE_COUNTRY_CODE = kioskObject.getString("PHONE_COUNTRY_CODE");
                                            }
                                            if (kioskObject.has("OTB_STO_BRAN_KIOSK_ID")) {
                                                kioskBeans.OTB_STO_BRAN_KIOSK_ID = kioskObject.getString("OTB_STO_BRAN_KIOSK_ID");
                                            }
                                            if (kioskObject.has("OTB_STORES_ID")) {
                                                kioskBeans.OTB_STORES_ID = kioskObject.getString("OTB_STORES_ID");
                                            }
                                            if (kioskObject.has("OTB_STO_BRANCHES_ID")) {
                                                kioskBeans.OTB_STO_BRANCHES_ID = kioskObject.getString("OTB_STO_BRANCHES_ID");
                                            }
                                            if (kioskObject.has("NAME")) {
                                                kioskBeans.NAME = kioskObject.getString("NAME");
                                            }
                                            kioskList.add(kioskBeans);
                                        }
                                        displayVerifyPinDialog(kioskList);
                                    } else {
                                        AppConstants.displayErrorDialog(activity,getString(R.string.no_kiosk_found_with_this_number));
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // A status other than "1" shows the server's own "message" text. A
                            // missing "message" key throws and is caught below.
                            AppConstants.displayErrorDialog(activity,mainObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                btn_get_started.setEnabled(true);
                btn_get_started.setAlpha(1.0f);
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // lan_id, country_code and the phone number are read when Volley builds the body,
                // not when this method was called.
                params.put("RA_REF_LANGUAGES_ID", lan_id);
                params.put("PHONE_COUNTRY_CODE", country_code);
                params.put("CELL_NUMBER",edt_number.getText().toString());
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        jsonConverterRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(jsonConverterRequest, "json_obj_req");
    }

    /**
     * First step of the sign-in flow. It posts the typed code and turns a "1" reply's
     * kioskInfo_list into KioskBeans for displayVerifyPinDialog. Each bean gets only the keys
     * present in its entry, and PHONE_COUNTRY_CODE is not read here. An empty list shows the
     * no-kiosk error, a status other than "1" shows the server's "message", and a "1" reply
     * without the list shows nothing.
     */
    private void verifyKioskValidationCode() {
        showProgressDialog();
        String URL = "https://ws.orderpoint.example/Store_webservices/verifyKioskValidationCode/";
        AppConstants.printLog(TAG + "url", URL + "");
        StringRequest jsonConverterRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                dismissProgressDialog();
                // The button is restored here and in the error listener, undoing the disable done
                // in onClick.
                btn_get_started.setEnabled(true);
                btn_get_started.setAlpha(1.0f);
                AppConstants.printLog(TAG + "response:", response + "");
                try {
                    JSONObject mainObject = new JSONObject(response.toString());
                    if (mainObject.has("msg")) {
                        if (mainObject.getString("msg").equalsIgnoreCase("1")) {
                            List<KioskBeans> kioskList = new ArrayList<>();
                            if (mainObject.has("kioskInfo_list")) {
                                try {
                                    JSONArray kioskArray = mainObject.getJSONArray("kioskInfo_list");
                                    if (kioskArray.length() > 0) {
                                        for (int i = 0; i < kioskArray.length(); i++) {
                                            KioskBeans kioskBeans=new KioskBeans();
                                            JSONObject kioskObject = kioskArray.getJSONObject(i);
                                            if (kioskObject.has("OTB_STO_BRAN_KIOSK_ID")) {
                                                kioskBeans.OTB_STO_BRAN_KIOSK_ID = kioskObject.getString("OTB_STO_BRAN_KIOSK_ID");
                                            }
                                            if (kioskObject.has("CELL_NUMBER")) {
                                                kioskBeans.CELL_NUMBER = kioskObject.getString("CELL_NUMBER");
                                            }
                                            if (kioskObject.has("ID")) {
                                                kioskBeans.ID = kioskObject.getString("ID");
                                            }
                                            if (kioskObject.has("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS")) {
                                                kioskBeans.ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS = kioskObject.getString("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS");
                                            }
                                            if (kioskObject.has("KIOSK_ID")) {
                                                kioskBeans.KIOSK_ID = kioskObject.getString("KIOSK_ID");
                                            }
                                            if (kioskObject.has("KIOSK_TABLE_ID")) {
                                                kioskBeans.KIOSK_TABLE_ID = kioskObject.getString("KIOSK_TABLE_ID");
                                            }
                                            if (kioskObject.has("KIOSK_TYPE")) {
                                                kioskBeans.KIOSK_TYPE = kioskObject.getString("KIOSK_TYPE");
                                            }
                                            if (kioskObject.has("OTB_STORES_ID")) {
                                                kioskBeans.OTB_STORES_ID = kioskObject.getString("OTB_STORES_ID");
                                            }
                                            if (kioskObject.has("OTB_STORES_BRANCHES_ID")) {
                                                kioskBeans.OTB_STORES_BRANCHES_ID = kioskObject.getString("OTB_STORES_BRANCHES_ID");
                                            }
                                            kioskList.add(kioskBeans);
                                        }
                                        // The dialog receives the whole list and decides between
                                        // the single-kiosk path and the picker.
                                        displayVerifyPinDialog(kioskList);
                                    } else {
                                        AppConstants.displayErrorDialog(activity,getString(R.string.no_kiosk_found_with_this_number));
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            AppConstants.displayErrorDialog(activity,mainObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // On a network error the button comes back and the progress dialog closes, with no
            // message to the user.
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                btn_get_started.setEnabled(true);
                btn_get_started.setAlpha(1.0f);
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // The code is read from the field when getParams runs, not when the button was
                // tapped.
                params.put("BRANCH_KIOSK_VALIDATION_CODE",edt_kiosk_verification_code.getText().toString());
                params.putAll(AppConstants.getConstantValues(activity));
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        jsonConverterRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(jsonConverterRequest, "json_obj_req");
    }

    /**
     * Shows the six-box passcode dialog and fixes which kiosk the passcode is for. With one entry,
     * the kiosk fields and PrefManager's store, branch and login details are set at once from that
     * entry. With several, the kiosk picker row is shown and the same fields are set whenever the
     * picker reports a selection. OK joins the boxes and sends verifyKioskUserPasscode only when
     * the joined passcode has six characters.
     */
    private void displayVerifyPinDialog(List<KioskBeans> kioskList) {
        pinDialog = new Dialog(activity);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible.
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pinDialog.setContentView(R.layout.dialog_kiosk_login_passcode);
        pinDialog.show();
        pinDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        CustomTextView txt_OK = (CustomTextView) pinDialog.findViewById(R.id.txt_verify);
        CustomTextView txt_cancel = (CustomTextView) pinDialog.findViewById(R.id.txt_cancel);
        CustomTextView txtSpinner = (CustomTextView) pinDialog.findViewById(R.id.txt_spinner);
        Spinner spinner = (Spinner) pinDialog.findViewById(R.id.spinner_kiosk);
        RelativeLayout rlSelectKiosk = (RelativeLayout) pinDialog.findViewById(R.id.rl_select_kiosk);

        CustomEditText edt_otp_one = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_one);
        CustomEditText edt_otp_two = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_two);
        CustomEditText edt_otp_three = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_three);
        CustomEditText edt_otp_four = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_four);
        CustomEditText edt_otp_five = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_five);
        CustomEditText edt_otp_six = (CustomEditText) pinDialog.findViewById(R.id.edt_otp_six);
        // Each box moves focus to the next once it holds one character, so the passcode can be
        // typed box after box without tapping each one. The sixth box has no watcher because no
        // box follows it. Deleting text never moves focus back.
        edt_otp_one.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_one.getText().toString().length() == 1)
                {
                    edt_otp_two.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_otp_two.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_two.getText().toString().length() == 1)
                {
                    edt_otp_three.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_otp_three.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_three.getText().toString().length() == 1)
                {
                    edt_otp_four.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_otp_four.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_four.getText().toString().length() == 1)
                {
                    edt_otp_five.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edt_otp_five.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_otp_five.getText().toString().length() == 1)
                {
                    edt_otp_six.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txt_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty boxes contribute nothing. For example, "1", "2", "", "4", "5", "6" joins
                // to "12456", five characters, which fails the length check below.
                KIOSK_PASSCODE = edt_otp_one.getText().toString()+edt_otp_two.getText().toString()+edt_otp_three.getText().toString()+edt_otp_four.getText().toString()
                        +edt_otp_five.getText().toString()+edt_otp_six.getText().toString();
                // nullCheck handles the all-empty case with its own message. The length check then
                // requires six characters; it does not test that they are digits.
                if (AppConstants.nullCheck(activity, KIOSK_PASSCODE,getString(R.string.enter_passcode))) {
                    if(KIOSK_PASSCODE.length()==6){
                        // The kiosk id is passed as an argument, while the passcode, store id and
                        // branch id are read from fields when the request body is built.
                        verifyKioskUserPasscode(OTB_STO_BRAN_KIOSK_ID);
                    }else{
                        Toast.makeText(activity,getString(R.string.enter_passcode),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog. The kiosk fields and PrefManager values already
                // set stay as they are.
                pinDialog.dismiss();

            }
        });

        // With exactly one kiosk no choice is needed: the picker row stays hidden and the fields
        // are filled immediately.
        if (kioskList != null) {
            if (kioskList.size() == 1) {
                // The kiosk id taken here is the entry's ID field. The store and branch ids also
                // go to PrefManager now, before the passcode has been checked.
                OTB_STO_BRAN_KIOSK_ID = kioskList.get(0).ID;
                OTB_STORES_ID = kioskList.get(0).OTB_STORES_ID;
                OTB_STORES_BRANCHES_ID = kioskList.get(0).OTB_STORES_BRANCHES_ID;
                KIOSK_TYPE = kioskList.get(0).KIOSK_TYPE;
                ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS = kioskList.get(0).ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS;
                prefManager.setLoggedInStoresId(OTB_STORES_ID);
                prefManager.setLoggedInStoreBranchId(OTB_STORES_BRANCHES_ID);
                // The saved login details hold the screen's phone number and the entry's
                // PHONE_COUNTRY_CODE. verifyKioskValidationCode never fills that key from its
                // reply.
                LoginBeans loggedInUserDetails= new LoginBeans();
                loggedInUserDetails.CELL_NUMBER = edt_number.getText().toString();
                loggedInUserDetails.PHONE_COUNTRY_CODE = kioskList.get(0).PHONE_COUNTRY_CODE;
                prefManager.setAll(loggedInUserDetails);
            } else {
                // Several kiosks: the picker is shown, and the fields are left to the selection
                // listener below.
                KioskSpinnerAdapter kioskSpinnerAdapter = new KioskSpinnerAdapter(activity, kioskList);
                spinner.setAdapter(kioskSpinnerAdapter);
                rlSelectKiosk.setVisibility(View.VISIBLE);
            }
        }
        // The listener is attached in both cases, and position i indexes the same list the adapter
        // was built on. The label in txtSpinner uses KioskSpinnerAdapter's format; for example,
        // KIOSK_ID "K2", type "Waiter" and branch "7" give "K2(Waiter) - 7".
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (kioskList.size() > 0) {
                    String KIOSK_DETAIL = kioskList.get(i).KIOSK_ID+"("+kioskList.get(i).KIOSK_TYPE+") - "+kioskList.get(i).OTB_STORES_BRANCHES_ID;
                    txtSpinner.setText(KIOSK_DETAIL);
                    OTB_STO_BRAN_KIOSK_ID = kioskList.get(i).ID;
                    OTB_STORES_ID = kioskList.get(i).OTB_STORES_ID;
                    OTB_STORES_BRANCHES_ID = kioskList.get(i).OTB_STORES_BRANCHES_ID;
                    KIOSK_TYPE = kioskList.get(i).KIOSK_TYPE;
                    ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS = kioskList.get(i).ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS;
                    prefManager.setLoggedInStoresId(OTB_STORES_ID);
                    prefManager.setLoggedInStoreBranchId(OTB_STORES_BRANCHES_ID);
                    LoginBeans loggedInUserDetails= new LoginBeans();
                    loggedInUserDetails.CELL_NUMBER = edt_number.getText().toString();
                    loggedInUserDetails.PHONE_COUNTRY_CODE = kioskList.get(i).PHONE_COUNTRY_CODE;
                    prefManager.setAll(loggedInUserDetails);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Posts the chosen kiosk's id, the joined passcode and the store and branch ids. On a "1"
     * status it closes the passcode dialog and copies into PrefManager whichever of the kiosk id,
     * dummy customer number, kiosk type, table assignment and branch coordinates the "data" object
     * holds. It then starts location updates, whose first fix picks the next screen. Any other
     * status shows the server's "message" and leaves the dialog open for another try.
     */
    private void verifyKioskUserPasscode(String OTB_STO_BRAN_KIOSK_ID) {
        showProgressDialog();
        String URL = "https://ws.orderpoint.example/Store_webservices/verifyKioskUserPasscode/";
        AppConstants.printLog(TAG + "url", URL + "");
        StringRequest jsonConverterRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                dismissProgressDialog();
                btn_get_started.setEnabled(true);
                btn_get_started.setAlpha(1.0f);
                AppConstants.printLog(TAG + "response:", response + "");
                try {
                    JSONObject mainObject = new JSONObject(response.toString());
                    if (mainObject.has("msg")) {
                        if (mainObject.getString("msg").equalsIgnoreCase("1")) {
                            // Guarded so the dismiss never runs on a dialog that is already closed
                            // or on a finishing activity.
                            if (pinDialog != null && pinDialog.isShowing() && !activity.isFinishing()) {
                                pinDialog.dismiss();
                            }
                            if (mainObject.has("data")) {
                                JSONObject dataObject = mainObject.getJSONObject("data");
                                if (dataObject.has("OTB_STO_BRAN_KIOSK_ID")) {
                                    prefManager.setuserid(dataObject.getString("OTB_STO_BRAN_KIOSK_ID"));
                                }
                                if (dataObject.has("KIOSK_DUMMY_CUSTOMER_NUMBER")) {
                                    prefManager.setKioskDummyCustomerNumber(dataObject.getString("KIOSK_DUMMY_CUSTOMER_NUMBER"));
                                }
                                if (dataObject.has("KIOSK_TYPE")) {
                                    prefManager.setKioskType(dataObject.getString("KIOSK_TYPE"));
                                }
                                if (dataObject.has("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS")) {
                                    prefManager.setAssignedOtbRestaurantBranchTableTypesNumbers(dataObject.getString("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS"));
                                }
                                // The branch coordinates are stored before requestLocationUpdates
                                // is called below, so they are already in PrefManager when the
                                // first fix arrives.
                                if (dataObject.has("STORE_BRANCH_LAT")) {
                                    prefManager.setStoreBranchLat(dataObject.getString("STORE_BRANCH_LAT"));
                                }
                                if (dataObject.has("STORE_BRANCH_LONG")) {
                                    prefManager.setStoreBranchLong(dataObject.getString("STORE_BRANCH_LONG"));
                                }
                            }
                            // Runs even when "data" is missing. The landing choice then rests on
                            // the KIOSK_TYPE field and whatever PrefManager already held.
                            requestLocationUpdates();
                        } else {
                            AppConstants.displayErrorDialog(activity,mainObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                btn_get_started.setEnabled(true);
                btn_get_started.setAlpha(1.0f);
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // The OTB_STO_BRAN_KIOSK_ID parameter hides the field of the same name, so this
                // sends the value passed in.
                params.put("OTB_STO_BRAN_KIOSK_ID",OTB_STO_BRAN_KIOSK_ID);
                params.put("KIOSK_PASSCODE",KIOSK_PASSCODE);
                params.put("OTB_STORES_ID",OTB_STORES_ID);
                params.put("OTB_STORES_BRANCHES_ID",OTB_STORES_BRANCHES_ID);
                // The shared constants are added last, so they would replace any of the four keys
                // above that they share.
                params.putAll(AppConstants.getConstantValues(activity));
                // keep the passcode out of the log
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("KIOSK_PASSCODE");
                AppConstants.printLog(TAG, ":" + logParams);
                return params;
            }
        };
        jsonConverterRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(jsonConverterRequest, "json_obj_req");
    }

    /**
     * Chooses the landing activity from the KIOSK_TYPE field set by the passcode dialog, matched
     * without regard to case. "Waiter" and "Display (Unfulfilled Order ONLY)" get their own
     * screens, and any other type gets MainActivity. KIOSK_TYPE must be non-null here.
     * finishAffinity then closes this activity and those below it in the task with the same
     * affinity, so Back does not return to login.
     */
    private void moveToSpecificLandingScreen() {
        if (KIOSK_TYPE.equalsIgnoreCase("Waiter")) {
            Intent i = new Intent(activity, WaiterMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finishAffinity();
        } else if (KIOSK_TYPE.equalsIgnoreCase("Display (Unfulfilled Order ONLY)")) {
            Intent i = new Intent(activity, DisplayUnfulfilledOrderOnlyMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finishAffinity();
        } else {
            Intent i = new Intent(activity, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finishAffinity();
        }
    }

    /**
     * Checks the login inputs in order and stops at the first failure, each with its own message:
     * a non-empty phone number, exactly 10 characters, then a non-empty lan_id. For example,
     * "98765" fails the length step with the 10-digit toast. Every call also copies the picker's
     * country code into country_code, even when validation fails.
     */
    private boolean validation() {
        country_code = countryCodePicker.getSelectedCountryCode();
        if (AppConstants.nullCheck(activity, edt_number.getText().toString(),
                getString(R.string.toast_validation_number))) {
            if (edt_number.getText().toString().length() == 10) {
                if (lan_id != null && lan_id.length() > 0) {
                    return true;
                } else {
                    Toast.makeText(activity, getString(R.string.please_select_language), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(activity, getString(R.string.phone_number_must_be_10_digits), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Spinner adapter over the language list that shows each entry's local_name. getItem returns
     * null and getItemId returns 0, so callers must index the list themselves, as the language
     * listener does. getView inflates a new row on every call and ignores the recycled view, and
     * BaseAdapter uses the same view for the dropdown.
     */
    public class CustomAdapterSpinnerNew extends BaseAdapter {
        List<LanguageBeans> items;
        Activity context;
        LayoutInflater inflter;

        public CustomAdapterSpinnerNew(Activity context, List<LanguageBeans> langaugeList) {
            this.context = context;
            this.items = langaugeList;
            inflter = (LayoutInflater.from(context));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = inflter.inflate(R.layout.item_spinner, null);
            CustomTextView country_code = (CustomTextView) view.findViewById(R.id.name);
            country_code.setText(items.get(i).local_name);
            return view;
        }
    }

    /**
     * Spinner adapter over CountryBeans that shows each flag, loaded through Glide, beside the
     * country code and telephone code joined by a space. For example, "IN" and "91" give "IN 91".
     * Like the other spinner adapters here, it returns null items and zero ids and inflates a
     * fresh row each time.
     */
    public class CustomAdapterSpinner extends BaseAdapter {
        List<CountryBeans> items;
        Activity context;
        LayoutInflater inflter;

        public CustomAdapterSpinner(Activity context, List<CountryBeans> countryList) {
            this.context = context;
            this.items = countryList;
            inflter = (LayoutInflater.from(context));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = inflter.inflate(R.layout.item_spinner, null);
            CustomTextView country_code = (CustomTextView) view.findViewById(R.id.name);
            ImageView img_country = (ImageView) view.findViewById(R.id.img_country);
            img_country.setVisibility(View.VISIBLE);
            Glide.with(context).
                    load(items.get(i).flag_image).into(img_country);
            country_code.setText(items.get(i).country_code + " " + items.get(i).country_tel_code);
            return view;
        }
    }

    /**
     * Pager adapter over banner image URLs, with one page per entry. Each page loads its image
     * with Glide into the slider layout.
     */
    public class AutoViewPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<String> IMAGES;
        private Context context;

        public AutoViewPagerAdapter(Context context, List<String> bannerList) {
            this.context = context;
            // Holds the caller's list itself, so getCount follows that list's size.
            this.IMAGES = bannerList;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as the key for this position.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return IMAGES.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without being attached, then added by hand below. The page view is also
            // returned as the key object, which is why isViewFromObject can compare the two
            // directly.
            View imageLayout = inflater.inflate(R.layout.slider_view, container, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.img_slide);
            // Glide is bound to the activity field rather than the adapter's context, so image
            // loads follow the activity's lifecycle.
            Glide.with(activity).
                    load(IMAGES.get(position)).into(imageView);
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

    }

    /**
     * Spinner adapter for the passcode dialog's kiosk picker. Each row hides the flag image and
     * shows KIOSK_ID, the type in parentheses and the branch id, the same text the selection
     * listener puts in txtSpinner. A null field prints as "null" in the label.
     */
    public class KioskSpinnerAdapter extends BaseAdapter {
        List<KioskBeans> items;
        Activity context;
        LayoutInflater inflter;

        public KioskSpinnerAdapter(Activity context, List<KioskBeans> kioskList) {
            this.context = context;
            this.items = kioskList;
            inflter = (LayoutInflater.from(context));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = inflter.inflate(R.layout.item_spinner, null);
            CustomTextView country_code = (CustomTextView) view.findViewById(R.id.name);
            ImageView img_country = (ImageView) view.findViewById(R.id.img_country);
            img_country.setVisibility(View.GONE);
            country_code.setText(items.get(i).KIOSK_ID+"("+items.get(i).KIOSK_TYPE+") - "+items.get(i).OTB_STORES_BRANCHES_ID);
            return view;
        }
    }

    /**
     * Reverse-geocodes the point to at most one address and returns its country code. It returns
     * "" when there is no match or the lookup throws IOException. The Geocoder call blocks the
     * calling thread. If the address has no country code, appending the null String yields the
     * text "null".
     */
    public String getCountryCodeFromLatLng(double latitude, double longitude) {
        String country = "";
        StringBuilder result = new StringBuilder();
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            // Asks for at most one result, and only the first address is used.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                country = addresses.get(0).getCountryCode();
                result.append(country);

            }
        } catch (IOException e) {
            // The IOException's message is logged, and the empty result is returned.
            AppConstants.printLog("tag", e.getMessage());
        }
        return result.toString();
    }

    /**
     * Same lookup as getCountryCodeFromLatLng, but it returns the country name, or "" on no match
     * or IOException. The language request sends it as COUNTRY_FULL_NAME.
     */
    public String getCountryNameFromLatLng(double latitude, double longitude) {
        String country = "";
        StringBuilder result = new StringBuilder();
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                country = addresses.get(0).getCountryName();
                result.append(country);
            }

        } catch (IOException e) {
            AppConstants.printLog("tag", e.getMessage());
        }

        return result.toString();
    }


    /**
     * Skips the dismiss when the dialog is not showing or the activity is finishing, so a reply
     * that lands after the screen closes does not touch the dialog's window.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the shared dialog only if it is not already up and the activity is not finishing.
     * Overlapping requests therefore share one dialog, and the first reply to dismiss it closes it
     * for all of them.
     */
    private void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !activity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Posts OTB_CUSTOMERS_ID with the shared constant values to the resendCustomerPIN service.
     * When any reply arrives it closes the given dialog, then toasts the server's "message" on a
     * "1" status or shows it in an error dialog otherwise. On a network error the given dialog is
     * left open.
     */
    private void resendCustomerPIN(String OTB_CUSTOMERS_ID, Dialog dialog) {
        showProgressDialog();
        String URL = "https://ws.orderpoint.example/DeliveryPartner_webservices/resendCustomerPIN/";
        AppConstants.printLog(TAG + "url", URL + "");
        StringRequest jsonConverterRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                dismissProgressDialog();
                AppConstants.printLog(TAG + "response:", response + "");
                // The caller's dialog is closed before the status is checked, so it also closes on
                // failure replies.
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                try {
                    JSONObject mainObject = new JSONObject(response.toString());
                    if (mainObject.has("msg")) {
                        if (mainObject.getString("msg").equalsIgnoreCase("1")) {
                            Toast.makeText(activity, mainObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else if (mainObject.has("message")) {
                            AppConstants.displayErrorDialog(activity,mainObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.getCause();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.putAll(AppConstants.getConstantValues(activity));
                params.put("OTB_CUSTOMERS_ID", OTB_CUSTOMERS_ID);
                AppConstants.printLog(TAG, ":" + params);
                return params;
            }
        };
        jsonConverterRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(activity).addToRequestQueue(jsonConverterRequest, "json_obj_req");
    }

    /**
     * Requesting location updates
     */
    private void requestLocationUpdates() {
        AppConstants.printLog(TAG, "requestLocationUpdates");
        mLocationRequest = new LocationRequest();
        // The interval and the fastest interval are both 1000 ms. Only the first usable fix
        // matters, because the callback stops updates after it.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            AppConstants.printLog(TAG, "PERMISSION_GRANTED");
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback,
                    null);
        }
    }
    /**
     * Acts on the first non-null location in a batch and ignores the rest. Each coordinate is
     * passed through AppConstants.getDecimalWith5Digits and parsed back to a double. The proximity
     * check then picks the landing screen or the away screen.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                if (location != null) {
                    double latitude = Double.parseDouble(AppConstants.getDecimalWith5Digits(location.getLatitude()));
                    double longitude = Double.parseDouble(AppConstants.getDecimalWith5Digits(location.getLongitude()));
                    if (AppConstants.isKioskUserNearStoreBranchLocation(activity,latitude,longitude)) {
                        moveToSpecificLandingScreen();
                    }else{
                        moveToAwayFromStoreBranchScreen();
                    }
                    // Updates are removed and the client cleared right after the decision, so
                    // later fixes cannot start the next screen a second time. break skips any
                    // remaining locations in the same batch.
                    if (mFusedLocationClient != null) {
                        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                        mFusedLocationClient=null;
                    }
                    break;
                }
            }

        }
    };

    /**
     * Opens the away screen and finishes only this activity, unlike moveToSpecificLandingScreen,
     * which clears the whole affinity.
     */
    private void moveToAwayFromStoreBranchScreen() {
        Intent i = new Intent(activity, AwayFromStoreBranchActivity.class);
        startActivity(i);
        finish();
    }
}
