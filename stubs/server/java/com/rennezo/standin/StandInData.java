// Part of the backend stand-in: its state, seeded from backend-seed.json, and the images it
// serves (seeded ones drawn as solid squares of their colour, uploaded ones kept as sent).
package com.rennezo.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInData {

    public final JSONObject seed;
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextId = 1000;

    private StandInData(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONObject colours = seed.getJSONObject("images");
        for (Iterator<String> names = colours.keys(); names.hasNext(); ) {
            String name = names.next();
            images.put(name, solidPng(Integer.parseInt(colours.getString(name).substring(1), 16)));
        }
    }

    static StandInData load() throws IOException {
        try (InputStream in = StandInData.class.getResourceAsStream("backend-seed.json")) {
            return new StandInData(new JSONObject(new String(BackendStandIn.readAll(in), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A new id, unique within this run. */
    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public JSONArray array(String name) throws JSONException {
        return seed.getJSONArray(name);
    }

    public JSONObject object(String name) throws JSONException {
        return seed.getJSONObject(name);
    }

    /** The first element of the seed array whose field has the value, or null. */
    public JSONObject find(String array, String field, String value) throws JSONException {
        JSONArray items = seed.getJSONArray(array);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(field).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Refuses the call unless the ids are the seed's store and branch. */
    public void checkBranch(String storeId, String branchId) throws JSONException {
        if (!storeId.equals(object("store").getString("OTB_STORES_ID"))
                || !branchId.equals(object("branch").getString("OTB_STORES_BRANCHES_ID"))) {
            throw new BackendStandIn.Refusal("Unknown store branch");
        }
    }

    /** The URL under which the image is served. */
    public String imageUrl(String baseUrl, String name) {
        return baseUrl + "/images/" + name;
    }

    /** Keeps an uploaded image and returns its name. */
    public synchronized String putImage(byte[] content) {
        String name = "upload" + newId() + ".png";
        images.put(name, content);
        return name;
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    private static byte[] solidPng(int rgb) throws JSONException {
        int size = 32;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
                deflater.write(raw.toByteArray());
            }
            chunk(png, "IDAT", compressed.toByteArray());
            chunk(png, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16 & 0xff);
        out.write(value >>> 8 & 0xff);
        out.write(value & 0xff);
    }
}
