// Stand-in for android-image-picker (com.esafirm.imagepicker), written for this app; not the library itself.
package com.esafirm.imagepicker.features;

/** Whether the picker returns one image or several. */
public enum ImagePickerMode { SINGLE, MULTIPLE }
