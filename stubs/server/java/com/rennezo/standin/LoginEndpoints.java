// Part of the backend stand-in: the start-up content and the kiosk sign-in endpoints.
package com.rennezo.standin;

import com.rennezo.standin.BackendStandIn.Call;
import com.rennezo.standin.BackendStandIn.Refusal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoginEndpoints {

    private final StandInData data;
    /** Devices registered for push messages: USER_ID, DEVICE_ID, DEVICE_TOKEN and the rest. */
    public final List<JSONObject> deviceRegistrations = new ArrayList<>();

    LoginEndpoints(BackendStandIn standIn) {
        data = standIn.data;
        standIn.on("Common_webservices/getAllBanners", this::allBanners);
        standIn.on("Common_webservices/getAllMarketingMessages", this::allMarketingMessages);
        standIn.on("Common_webservices/getAllLanguages", this::allLanguages);
        standIn.on("Store_webservices/verifyKioskValidationCode", this::verifyKioskValidationCode);
        standIn.on("Store_webservices/verifyKioskUserPasscode", this::verifyKioskUserPasscode);
        standIn.on("Store_webservices/verifyKioskUserOTP", this::verifyKioskUserOTP);
        standIn.on("Store_webservices/reSendOTPCodeForStoreBranchKioskUser", this::reSendOTP);
        standIn.on("Common_webservices/setDeviceRegistration", this::setDeviceRegistration);
    }

    private JSONObject allBanners(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject banner : shownTo(data.array("banners"), call.require("banner_for"))) {
            list.put(new JSONObject().put("image", data.imageUrl(call.baseUrl, banner.getString("image"))));
        }
        return BackendStandIn.success().put("data", list);
    }

    private JSONObject allMarketingMessages(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject message : shownTo(data.array("marketingMessages"), call.require("MarketingMessagesFor"))) {
            list.put(new JSONObject().put("ID", message.getString("ID")).put("MESSAGE", message.getString("MESSAGE")));
        }
        return BackendStandIn.success().put("data", list);
    }

    /** The entries meant for that kind of user. */
    private static List<JSONObject> shownTo(JSONArray entries, String user) throws JSONException {
        List<JSONObject> shown = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString("for").equals(user)) {
                shown.add(entries.getJSONObject(i));
            }
        }
        return shown;
    }

    private JSONObject allLanguages(Call call) throws JSONException {
        return BackendStandIn.success().put("data", data.array("languages"));
    }

    /** The branch's kiosks, for its validation code. */
    private JSONObject verifyKioskValidationCode(Call call) throws JSONException {
        JSONObject branch = data.object("branch");
        if (!call.require("BRANCH_KIOSK_VALIDATION_CODE").equals(branch.getString("KIOSK_VALIDATION_CODE"))) {
            throw new Refusal("Invalid kiosk validation code");
        }
        JSONArray kiosks = data.array("kiosks");
        JSONArray list = new JSONArray();
        for (int i = 0; i < kiosks.length(); i++) {
            JSONObject kiosk = kiosks.getJSONObject(i);
            list.put(new JSONObject()
                    .put("ID", kiosk.getString("ID"))
                    .put("OTB_STO_BRAN_KIOSK_ID", kiosk.getString("ID"))
                    .put("KIOSK_ID", kiosk.getString("KIOSK_ID"))
                    .put("KIOSK_TYPE", kiosk.getString("KIOSK_TYPE"))
                    .put("KIOSK_TABLE_ID", kiosk.getString("KIOSK_TABLE_ID"))
                    .put("CELL_NUMBER", kiosk.getString("CELL_NUMBER"))
                    .put("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS",
                            kiosk.getString("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS"))
                    .put("OTB_STORES_ID", data.object("store").getString("OTB_STORES_ID"))
                    .put("OTB_STORES_BRANCHES_ID", branch.getString("OTB_STORES_BRANCHES_ID")));
        }
        return BackendStandIn.success().put("kioskInfo_list", list);
    }

    private JSONObject verifyKioskUserPasscode(Call call) throws JSONException {
        JSONObject kiosk = kiosk(call, "OTB_STORES_BRANCHES_ID");
        if (!call.require("KIOSK_PASSCODE").equals(kiosk.getString("PASSCODE"))) {
            throw new Refusal("Invalid passcode");
        }
        JSONObject branch = data.object("branch");
        return BackendStandIn.success().put("data", signIn(kiosk)
                .put("STORE_BRANCH_LAT", branch.getString("LAT"))
                .put("STORE_BRANCH_LONG", branch.getString("LONG")));
    }

    private JSONObject verifyKioskUserOTP(Call call) throws JSONException {
        JSONObject kiosk = kiosk(call, "OTB_STORES_BRANCHES_ID");
        if (!call.require("otp_code").equals(kiosk.getString("OTP"))) {
            throw new Refusal("Invalid OTP");
        }
        return BackendStandIn.success().put("message", "OTP verified").put("data", signIn(kiosk));
    }

    /** Sends the OTP again to the kiosk of the branch with that cell number. */
    private JSONObject reSendOTP(Call call) throws JSONException {
        checkStoreAndBranch(call, "OTB_STO_BRANCHES_ID");
        String cellNumber = call.require("cell_number");
        if (data.find("kiosks", "CELL_NUMBER", cellNumber) == null) {
            throw new Refusal("No kiosk with this cell number");
        }
        return BackendStandIn.success().put("message", "A new OTP was sent to " + cellNumber);
    }

    private JSONObject setDeviceRegistration(Call call) throws JSONException {
        JSONObject registration = new JSONObject();
        for (String name : new String[]{"USER_ID", "USER_TYPE", "DEVICE_ID", "DEVICE_NAME", "DEVICE_TYPE", "DEVICE_TOKEN"}) {
            registration.put(name, call.require(name));
        }
        deviceRegistrations.add(registration);
        return BackendStandIn.success().put("message", "Device registered");
    }

    /** The kiosk named by OTB_STO_BRAN_KIOSK_ID, in the store and branch given. */
    private JSONObject kiosk(Call call, String branchParam) throws JSONException {
        checkStoreAndBranch(call, branchParam);
        JSONObject kiosk = data.find("kiosks", "ID", call.require("OTB_STO_BRAN_KIOSK_ID"));
        if (kiosk == null) {
            throw new Refusal("Unknown kiosk");
        }
        return kiosk;
    }

    private void checkStoreAndBranch(Call call, String branchParam) throws JSONException {
        data.checkBranch(call.require("OTB_STORES_ID"), call.require(branchParam));
    }

    private JSONObject signIn(JSONObject kiosk) throws JSONException {
        return new JSONObject()
                .put("OTB_STO_BRAN_KIOSK_ID", kiosk.getString("ID"))
                .put("KIOSK_DUMMY_CUSTOMER_NUMBER", kiosk.getString("KIOSK_DUMMY_CUSTOMER_NUMBER"))
                .put("KIOSK_TYPE", kiosk.getString("KIOSK_TYPE"))
                .put("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS",
                        kiosk.getString("ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS"));
    }
}
