// Stand-in for android-image-picker (com.esafirm.imagepicker), written for this app; not the library itself.
package com.esafirm.imagepicker.features;

import androidx.activity.result.ActivityResultLauncher;

/** Opens the picker with a config; the images go to the callback given at registration. */
public class ImagePickerLauncher {
    private final ActivityResultLauncher<ImagePickerConfig> launcher;

    ImagePickerLauncher(ActivityResultLauncher<ImagePickerConfig> launcher) { this.launcher = launcher; }

    public void launch(ImagePickerConfig config) { launcher.launch(config != null ? config : new ImagePickerConfig()); }
}
