package com.android.rufan.listen.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a photo from the camera or from the phone's pictures into a file under the app's folder.
 * The screen starts the request (onStartActivityForResult) and hands every result back to
 * getPhotoResultPath, which answers the photo's path for this helper's own requests only.
 */
public abstract class PhotoSystemOrShoot {

    private static final int REQUEST_SHOOT = 101;
    private static final int REQUEST_SYSTEM = 102;

    private final Activity activity;
    private File photoFile;

    public PhotoSystemOrShoot(Activity activity) {
        this.activity = activity;
    }

    public abstract void onStartActivityForResult(Intent intent, int requestCode);

    /**
     * Takes a photo with the camera.
     */
    public void shoot() {
        photoFile = newPhotoFile();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.android.rufan.listen.fileprovider", photoFile);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        onStartActivityForResult(intent, REQUEST_SHOOT);
    }

    /**
     * Chooses one of the phone's pictures.
     */
    public void system() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        onStartActivityForResult(intent, REQUEST_SYSTEM);
    }

    /**
     * The path of the photo a result brings, or null for a cancelled request or another request.
     */
    public String getPhotoResultPath(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (requestCode == REQUEST_SHOOT && photoFile != null && photoFile.length() > 0) {
            return photoFile.getPath();
        }
        if (requestCode == REQUEST_SYSTEM && data != null && data.getData() != null) {
            File file = newPhotoFile();
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return file.getPath();
            } catch (IOException | NullPointerException e) {
                LogUtils.showLogE("photo: " + e.getMessage());
            }
        }
        return null;
    }

    private File newPhotoFile() {
        File dir = new File(FileUtils.getRootPath());
        dir.mkdirs();
        return new File(dir, "slide_" + System.currentTimeMillis() + ".jpg");
    }
}
