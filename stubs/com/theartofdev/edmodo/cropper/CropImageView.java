/* Stand-in for Android-Image-Cropper: only its guideline setting, which the crop screen would draw. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
