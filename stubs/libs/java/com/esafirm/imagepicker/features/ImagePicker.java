// Stand-in for the Android Image Picker library's ImagePicker (com.esafirm.imagepicker), which can't
// be had from a registry. It opens the system's picker (and, when asked, the camera) and hands back
// the picked images as files copied into the chosen directory. Folder mode, toolbar arrow colour
// and theme style the original's own screen and have nothing to act on in the system picker.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static final String TAG = "ImagePicker";
    static final int RC_IMAGE_PICKER = 0x1F5E;

    // What the last start() asked for; getImages(Intent) only gets the result intent.
    private static Context appContext;
    private static String lastDirectory;
    private static int lastLimit = Integer.MAX_VALUE;
    private static boolean lastLog;

    private final Activity activity;
    private String folderTitle, imageTitle, directory;
    private boolean multi, showCamera = true, log = true;
    private int limit = Integer.MAX_VALUE;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        folderTitle = title;
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        imageTitle = title;
        return this;
    }

    public ImagePicker toolbarArrowColor(int color) {
        return this;
    }

    public ImagePicker multi() {
        multi = true;
        return this;
    }

    public ImagePicker limit(int count) {
        limit = count;
        return this;
    }

    public ImagePicker showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public ImagePicker imageFullDirectory(String path) {
        directory = path;
        return this;
    }

    public ImagePicker theme(int themeRes) {
        return this;
    }

    public ImagePicker enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public void start() {
        appContext = activity.getApplicationContext();
        lastDirectory = directory;
        lastLimit = multi ? limit : 1;
        lastLog = log;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        // The titles, which label the library's own picker toolbar, here only title the system
        // chooser, with the image title taking precedence.
        Intent chooser = Intent.createChooser(pick, imageTitle != null ? imageTitle : folderTitle);
        if (showCamera) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(chooser, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked images, each as a file path, at most as many as the limit given. */
    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
        try {
            if (uris.isEmpty() && thumbnail instanceof Bitmap) {
                File file = newFile("jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                images.add(new Image(file.getPath()));
            }
            for (Uri uri : uris) {
                // Picks past the limit are dropped after the system picker returns, whereas the
                // library's own screen stops the selection at the limit.
                if (images.size() >= lastLimit) break;
                images.add(new Image(toFile(uri).getPath()));
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read picked image", e);
        }
        if (lastLog) Log.d(TAG, images.size() + " image(s) picked");
        return images;
    }

    private static File toFile(Uri uri) throws Exception {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return new File(uri.getPath());
        ContentResolver resolver = appContext.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = newFile(extension != null ? extension : "jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }

    private static File newFile(String extension) {
        File dir = lastDirectory != null ? new File(lastDirectory) : appContext.getCacheDir();
        dir.mkdirs();
        return new File(dir, "IMG_" + System.nanoTime() + "." + extension);
    }
}
