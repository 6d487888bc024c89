package com.ixvotec.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture from the gallery or takes one with the camera, by intent, saves it as the
 * share cover in the app's files and tells the listener the saved file's path.
 */
public class ImagePicker {
    /** The share cover, in the app's files directory. */
    static final String COVER_FILE = "share_CD_bg.jpg";
    private static final int REQUEST_GALLERY = 3001;
    private static final int REQUEST_CAMERA = 3002;
    /** The saved cover's longest side at most, in pixels. */
    private static final int MAX_SIDE = 720;
    private final Activity activity;
    private ImagePickerListener listener;

    public interface ImagePickerListener {
        /** picked is false when nothing was picked or it could not be saved; path is then null. */
        void onPhotoPicked(boolean picked, String path);
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY);
    }

    public void openCamera() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            report(null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) {
            return;
        }
        Bitmap bitmap = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                bitmap = decode(data.getData());
            } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                // Without an output file the camera answers with the picture itself.
                bitmap = (Bitmap) data.getExtras().get("data");
            }
        }
        report(bitmap == null ? null : save(bitmap));
    }

    private void report(String path) {
        if (listener != null) {
            listener.onPhotoPicked(path != null, path);
        }
    }

    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            StreamUtil.closeQuietly(in);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = activity.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtil.closeQuietly(in);
        }
    }

    /** The saved file's path, or null when it could not be written. */
    private String save(Bitmap bitmap) {
        File file = activity.getFileStreamPath(COVER_FILE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtil.closeQuietly(out);
        }
    }
}
