package com.rennezo.activities.admin_pending_status_screens;

import androidx.appcompat.app.AppCompatActivity;

public class AdminAddDocument extends AppCompatActivity {
}
