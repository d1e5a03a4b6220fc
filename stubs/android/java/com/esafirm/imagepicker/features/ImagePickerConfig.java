// Stand-in for android-image-picker (com.esafirm.imagepicker), written for this app; not the library itself.
package com.esafirm.imagepicker.features;

/** Options for one launch: the mode is honoured; title and done text are only kept (the system picker has its own UI). */
public class ImagePickerConfig {
    private ImagePickerMode mode = ImagePickerMode.MULTIPLE;
    private String imageTitle;
    private String doneButtonText;

    ImagePickerMode getMode() { return mode; }
    public void setMode(ImagePickerMode mode) { this.mode = mode; }

    public void setImageTitle(String title) { imageTitle = title; }

    public void setDoneButtonText(String text) { doneButtonText = text; }
}
