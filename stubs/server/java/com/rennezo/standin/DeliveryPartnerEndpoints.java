// Part of the backend stand-in: the delivery partners' profile, session and verification
// document endpoints.
package com.rennezo.standin;

import com.rennezo.standin.BackendStandIn.Call;
import com.rennezo.standin.BackendStandIn.Refusal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class DeliveryPartnerEndpoints {

    private final StandInData data;
    /** Ids of the partners whose session is open; every seeded partner starts signed in. */
    public final Set<String> sessions = new HashSet<>();

    DeliveryPartnerEndpoints(BackendStandIn standIn) throws IOException {
        data = standIn.data;
        try {
            JSONArray partners = data.array("deliveryPartners");
            for (int i = 0; i < partners.length(); i++) {
                sessions.add(partners.getJSONObject(i).getString("ID"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        standIn.on("DeliveryPartner_webservices/getDeliveryPartnerProfile", this::profile);
        standIn.on("DeliveryPartner_webservices/updateDeliveryPartnerProfile", this::updateProfile);
        standIn.on("DeliveryPartner_webservices/setDeliveryPartnerLogout", this::logout);
        standIn.on("DeliveryPartner_webservices/getAllDeliveryPartnerVerificationDocumentTypes", this::documentTypes);
        standIn.on("DeliveryPartner_webservices/getAllDeliveryPartnerVerificationDocuments", this::documents);
        standIn.on("DeliveryPartner_webservices/deleteDeliveryPartnerVerificationDocument", this::deleteDocument);
        standIn.on("DeliveryPartner_webservices/uploadDeliveryPartnerVerificationDocument", this::uploadDocument);
    }

    private JSONObject profile(Call call) throws JSONException {
        JSONObject partner = partner(call, "OTB_DELIVERY_PARTNERS_ID");
        return BackendStandIn.success().put("data", new JSONObject()
                .put("FULL_NAME", partner.getString("FULL_NAME"))
                .put("PROFILE_IMAGE_LINK", data.imageUrl(call.baseUrl, partner.getString("PROFILE_IMAGE"))));
    }

    private JSONObject updateProfile(Call call) throws JSONException {
        JSONObject partner = partner(call, "OTB_DELIVERY_PARTNERS_ID");
        partner.put("FULL_NAME", call.require("FULL_NAME"));
        return BackendStandIn.success().put("message", "Profile updated");
    }

    /** Ends the session; "-99" when it had already ended. */
    private JSONObject logout(Call call) throws JSONException {
        String id = call.require("OTB_DELIVERY_PARTNERS_ID");
        if (data.find("deliveryPartners", "ID", id) == null) {
            throw new Refusal("Unknown delivery partner");
        }
        if (!sessions.remove(id)) {
            return new JSONObject().put("msg", "-99").put("message", "Your session has already ended");
        }
        return BackendStandIn.success().put("message", "Logged out");
    }

    /** The document types required in the country. */
    private JSONObject documentTypes(Call call) throws JSONException {
        String country = call.require("COUNTRY_FULL_NAME");
        JSONArray types = data.array("deliveryPartnerDocumentTypes");
        JSONArray list = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            if (type.getString("COUNTRY_FULL_NAME").equalsIgnoreCase(country)) {
                list.put(new JSONObject().put("ID", type.getString("ID"))
                        .put("REQUIRED_DOC_TYPE_NAME", type.getString("REQUIRED_DOC_TYPE_NAME")));
            }
        }
        if (list.length() == 0) {
            throw new Refusal("Delivery partners are not accepted in " + country + " yet");
        }
        return BackendStandIn.success().put("data", list);
    }

    private JSONObject documents(Call call) throws JSONException {
        JSONObject partner = partner(call, "delivery_partner_id");
        JSONArray documents = data.array("deliveryPartnerDocuments");
        JSONArray list = new JSONArray();
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            if (document.getString("PARTNER_ID").equals(partner.getString("ID"))) {
                JSONObject type = data.find("deliveryPartnerDocumentTypes", "ID", document.getString("DOC_TYPES_ID"));
                list.put(new JSONObject()
                        .put("ID", document.getString("ID"))
                        .put("OTB_STORE_ID", partner.getString("OTB_STORE_ID"))
                        .put("OTB_STORE_BRANCH_ID", partner.getString("OTB_STORE_BRANCH_ID"))
                        .put("DOC_LINK_NAME", data.imageUrl(call.baseUrl, document.getString("IMAGE")))
                        .put("status", document.getString("status"))
                        .put("OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_NAME", type.getString("REQUIRED_DOC_TYPE_NAME"))
                        .put("OTB_REF_DELIVERY_PARTNER_VERIFICATION_DOC_TYPES_ID", type.getString("ID")));
            }
        }
        JSONObject answer = BackendStandIn.success().put("data", list);
        return list.length() == 0 ? answer.put("message", "No documents uploaded yet") : answer;
    }

    /** Deletes one of the partner's documents of that type, unless it is approved. */
    private JSONObject deleteDocument(Call call) throws JSONException {
        JSONObject partner = partner(call, "delivery_partner_id");
        String id = call.require("VERIFICATION_DOCUMENTS_ID");
        JSONArray documents = data.array("deliveryPartnerDocuments");
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            if (document.getString("ID").equals(id) && document.getString("PARTNER_ID").equals(partner.getString("ID"))
                    && document.getString("DOC_TYPES_ID").equals(call.require("DOC_TYPES_ID"))) {
                if (document.getString("status").equalsIgnoreCase("approved")) {
                    throw new Refusal("An approved document cannot be deleted");
                }
                documents.remove(i);
                return BackendStandIn.success();
            }
        }
        throw new Refusal("No such document");
    }

    /** Keeps the uploaded image as a new pending document of the type. */
    private JSONObject uploadDocument(Call call) throws JSONException {
        JSONObject partner = partner(call, "delivery_partner_id");
        String typeId = call.require("DOC_TYPES_ID");
        if (data.find("deliveryPartnerDocumentTypes", "ID", typeId) == null) {
            throw new Refusal("Unknown document type");
        }
        byte[] image = call.files.get("DOCUMENT_IMAGE");
        if (image == null || image.length == 0) {
            throw new Refusal("Missing DOCUMENT_IMAGE");
        }
        data.array("deliveryPartnerDocuments").put(new JSONObject()
                .put("ID", data.newId())
                .put("PARTNER_ID", partner.getString("ID"))
                .put("DOC_TYPES_ID", typeId)
                .put("IMAGE", data.putImage(image))
                .put("status", "pending"));
        return BackendStandIn.success().put("message", "Document uploaded");
    }

    /** The partner named by the parameter, whose session must be open. */
    private JSONObject partner(Call call, String param) throws JSONException {
        JSONObject partner = data.find("deliveryPartners", "ID", call.require(param));
        if (partner == null) {
            throw new Refusal("Unknown delivery partner");
        }
        if (!sessions.contains(partner.getString("ID"))) {
            throw new Refusal("Your session has ended. Please sign in again.");
        }
        return partner;
    }
}
