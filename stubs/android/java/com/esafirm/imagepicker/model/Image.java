// Stand-in for android-image-picker (com.esafirm.imagepicker), written for this app; not the library itself.
package com.esafirm.imagepicker.model;

/** A picked image, as a readable file path (a private copy of the picked content). */
public class Image {
    private final String path;

    public Image(String path) { this.path = path; }

    public String getPath() { return path; }
}
