/*
 * Goes straight to login when fine location is already granted; otherwise it shows the system
 * permission prompt and waits for the answer.
 */
package com.rennezo.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Launcher. Asks for the location permission, which LoginActivity's location check needs and
 * never asks for itself, then opens LoginActivity whatever the answer.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Ties the answer that arrives in onRequestPermissionsResult back to this request.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            moveToLoginScreen();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is never read, so a denial still opens login. Later location reads then get
        // nothing, since GPSTracker gives 0.0 without the permission.
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            moveToLoginScreen();
        }
    }

    private void moveToLoginScreen() {
        startActivity(new Intent(activity, LoginActivity.class));
        // Finishing removes the splash from the back stack, so Back from login does not return
        // here.
        finish();
    }
}
