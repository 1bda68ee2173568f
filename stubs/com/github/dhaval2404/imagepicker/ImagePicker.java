// Stand-in for the dhaval2404 ImagePicker library. start() opens the system's image chooser
// (ACTION_GET_CONTENT, image/*) for a result; it neither crops nor compresses the picked image.
package com.github.dhaval2404.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class ImagePicker {
    /** The request code that the picked image comes back with in onActivityResult. */
    public static final int REQUEST_CODE = 2404;

    private ImagePicker() {
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    public static class Builder {
        private final Fragment fragment;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder cropSquare() {
            return this;
        }

        public Builder compress(int maxSize) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        /** The picked image's URI comes back as the result intent's data. */
        @SuppressWarnings("deprecation")
        public void start() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            fragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
