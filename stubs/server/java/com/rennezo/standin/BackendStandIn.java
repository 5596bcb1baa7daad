// Stand-in for the kiosk app's backend, which can't be had here: it answers the form-encoded
// POSTs to /<Area>_webservices/<name>/ with JSON replies ("msg" "1" on success, "message"
// otherwise), keeping real state in memory, seeded from backend-seed.json beside it. It also
// serves the images it hands out under /images/.
package com.rennezo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendStandIn {

    /** One endpoint: reads the request, changes the state, and gives the reply. */
    public interface Endpoint {
        JSONObject handle(Call call) throws JSONException;
    }

    /** Thrown by an endpoint to refuse the call with a message. */
    public static class Refusal extends RuntimeException {
        public Refusal(String message) {
            super(message);
        }
    }

    /** The form parameters and files of one call. */
    public static class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        /** scheme://host:port that the caller used, for URLs in replies. */
        public final String baseUrl;

        Call(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        /** The parameter, refusing the call when it is missing or empty. */
        public String require(String name) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new Refusal("Missing " + name);
            }
            return value.trim();
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }
    }

    public final StandInData data;
    /** The kiosks' orders and carts, which the endpoint classes share. */
    public final Orders orders;
    public LoginEndpoints login;
    public MenuEndpoints menu;
    public CheckoutEndpoints checkout;
    public DeliveryPartnerEndpoints deliveryPartner;
    public StoreOrderEndpoints storeOrders;
    public StorePaymentEndpoints storePayments;
    public KitchenEndpoints kitchen;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    public BackendStandIn(int port) throws IOException {
        data = StandInData.load();
        orders = new Orders(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Registers an endpoint under "Area_webservices/name". */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public static JSONObject success() throws JSONException {
        return new JSONObject().put("msg", "1");
    }

    public static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("msg", "0").put("message", message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("images/")) {
                byte[] image = data.image(path.substring("images/".length()));
                reply(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                reply(exchange, 404, failure("Unknown endpoint " + path));
                return;
            }
            Call call = new Call("http://" + exchange.getRequestHeaders().getFirst("Host"));
            readBody(exchange, call);
            JSONObject answer;
            synchronized (this) {
                try {
                    answer = endpoint.handle(call);
                } catch (Refusal refusal) {
                    answer = failure(refusal.getMessage());
                }
            }
            reply(exchange, 200, answer);
        } catch (Exception e) {
            try {
                reply(exchange, 500, failure(String.valueOf(e)));
            } catch (JSONException ignored) {
                exchange.close();
            }
        }
    }

    private static void readBody(HttpExchange exchange, Call call) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), call.params, call.files);
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(body, StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            call.params.put(name, value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the stand-in with every endpoint; the port is the first argument, else a free one. */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn standIn = new BackendStandIn(port);
        standIn.login = new LoginEndpoints(standIn);
        standIn.menu = new MenuEndpoints(standIn);
        standIn.checkout = new CheckoutEndpoints(standIn);
        standIn.deliveryPartner = new DeliveryPartnerEndpoints(standIn);
        try {
            standIn.storeOrders = new StoreOrderEndpoints(standIn);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        standIn.storePayments = new StorePaymentEndpoints(standIn);
        standIn.kitchen = new KitchenEndpoints(standIn);
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening at " + standIn.baseUrl());
    }
}
