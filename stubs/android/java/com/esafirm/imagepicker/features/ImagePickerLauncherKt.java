// Stand-in for android-image-picker (com.esafirm.imagepicker), written for this app; not the library itself.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * registerImagePicker(...) for an Activity or a Fragment (call it before the owner is started).
 * The launcher opens the system picker (ACTION_GET_CONTENT, image/*); each returned Uri is copied
 * into cacheDir/imagepicker so Image.getPath() is a readable file. A cancelled pick gives an empty list.
 */
public final class ImagePickerLauncherKt {
    private ImagePickerLauncherKt() { }

    public static ImagePickerLauncher registerImagePicker(ComponentActivity activity, Function0<? extends Context> context,
                                                          Function1<? super List<Image>, Unit> callback) {
        return new ImagePickerLauncher(activity.registerForActivityResult(new Contract(), toImages(context, callback)));
    }

    public static ImagePickerLauncher registerImagePicker(Fragment fragment, Function0<? extends Context> context,
                                                          Function1<? super List<Image>, Unit> callback) {
        return new ImagePickerLauncher(fragment.registerForActivityResult(new Contract(), toImages(context, callback)));
    }

    private static ActivityResultCallback<List<Uri>> toImages(Function0<? extends Context> context,
                                                              Function1<? super List<Image>, Unit> callback) {
        return uris -> {
            Context ctx = context.invoke();
            List<Image> images = new ArrayList<>();
            for (int i = 0; ctx != null && i < uris.size(); i++) {
                String path = copyToCache(ctx, uris.get(i), i);
                if (path != null) images.add(new Image(path));
            }
            callback.invoke(images);
        };
    }

    private static String copyToCache(Context ctx, Uri uri, int index) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File dir = new File(ctx.getCacheDir(), "imagepicker");
        File out = new File(dir, "picked_" + System.currentTimeMillis() + "_" + index);
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            if (in == null || (!dir.isDirectory() && !dir.mkdirs())) return null;
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.w("ImagePicker", "cannot read picked image " + uri, e);
            return null;
        }
    }

    /** ACTION_GET_CONTENT for images; multiple selection when the config asks for it. */
    private static final class Contract extends ActivityResultContract<ImagePickerConfig, List<Uri>> {
        @NonNull @Override
        public Intent createIntent(@NonNull Context context, ImagePickerConfig config) {
            return new Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.getMode() == ImagePickerMode.MULTIPLE);
        }

        @NonNull @Override
        public List<Uri> parseResult(int resultCode, Intent data) {
            List<Uri> uris = new ArrayList<>();
            if (resultCode != Activity.RESULT_OK || data == null) return uris;
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            return uris;
        }
    }
}
