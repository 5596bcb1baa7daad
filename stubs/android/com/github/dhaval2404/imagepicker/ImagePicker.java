// Stand-in for com.github.dhaval2404.imagepicker.ImagePicker (not served here): start() opens
// Android's own pick-an-image screen, so the chosen image comes back to the activity's
// onActivityResult with its Uri as the result data.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    private static final int REQUEST_CODE = 2404;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** The picked image is handed on as it is. */
        public Builder compress(int maxSizeKb) {
            return this;
        }

        /** The picked image is handed on as it is. */
        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public Builder galleryOnly() {
            return this;
        }

        public void start() {
            Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
