// Stand-in for com.google.firebase.FirebaseApp (the push service can't be had here): there is
// nothing to configure, so initialising only hands back the app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
