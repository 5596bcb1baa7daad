/*
 * Shows one image full screen in a zoomable view, loading it with Glide from the optional
 * "image_url" intent extra. The back icon finishes the activity.
 */
package com.rennezo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jsibbold.zoomage.ZoomageView;
import com.rennezo.R;

public class DisplayFullImageActivity extends AppCompatActivity {

    Activity activity = this;

    ZoomageView img_display;
    ImageView img_back;

    String image_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_full_image);
        img_display      = (ZoomageView)findViewById(R.id.img_display);
        img_back         = (ImageView)findViewById(R.id.img_back);

        // Without the extra, image_url stays null and no load is attempted, so the view keeps
        // whatever its layout gives it.
        if(getIntent()!=null&& getIntent().hasExtra("image_url")){
            this.image_url =getIntent().getStringExtra("image_url");
        }

        // A null or empty URL skips Glide entirely, so not even the placeholder appears. Any
        // non-empty string goes to Glide, and a failed load shows no_image_available.
        if(image_url!=null&&image_url.length()>0){
            Glide.with(activity).load(image_url)
                    .apply(new RequestOptions().error(R.mipmap.no_image_available)
                            .placeholder(R.mipmap.no_image_available)).into(img_display);
        }

        // Plain finish closes only this activity, returning to whichever screen opened it.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
