package com.rennezo.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 *
 * <p>The screens name several hosts for one backend. When the system property
 * {@value #SERVER_PROPERTY} holds a base URL (for example http://127.0.0.1:8080), every request
 * goes to that base URL with its own path kept; unset, URLs go out as written.
 */
public class AppSingleton {

    public static final String SERVER_PROPERTY = "rennezo.server";

    private static AppSingleton instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private AppSingleton(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context, new HurlStack(AppSingleton::rewriteUrl));
    }

    /** Safe to call from any thread. */
    public static synchronized AppSingleton getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AppSingleton(application);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    /** The URL on the configured server, keeping its path and query. */
    public static String rewriteUrl(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "/" : url.substring(pathStart);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }
}
