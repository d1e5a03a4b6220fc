package com.dratebex.zawagapp.LibsG.VolleyFiles;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns images into the bytes of a multipart upload.
 */
public class AppHelperVolley {

    private static final int JPEG_QUALITY = 90;

    /**
     * JPEG bytes of the bitmap (quality 90), or null when there is no bitmap.
     */
    public static byte[] getFileDataFrombitmap(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
