/*
 * Static helpers for files on external storage. Paths are built from the storage root plus a
 * "Listen" folder, which createRootDir and BitmapToFile create when missing. BitmapToFile saves an
 * image there as a JPEG. The remaining methods check the mount state, pick a cache directory, and
 * read a file's size, existence, deletion or rename. The constructor throws, so every call is
 * static.
 */
package com.android.rufan.listen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private final static String ROOT_DIR_NAME = "Listen";
   private FileUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isSDCardEnable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static String getSDCardPath() {
        // The trailing separator lets getRootPath append the folder name directly.
        return Environment.getExternalStorageDirectory() + File.separator;
    }

    public static String getRootPath() {
        return getSDCardPath() + ROOT_DIR_NAME;
    }
    public static void createRootDir() {
        File file = new File(getSDCardPath() + ROOT_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

 
	
    /**
     * Creates the Listen folder if needed and writes the bitmap as a JPEG at quality 100 under
     * fileName. The File is returned even when an IOException occurs, in which case it may be
     * missing or incomplete.
     */
    public static File BitmapToFile(Context context, Bitmap bitmap, String fileName) {
        String sdPath = getRootPath();
        File file = new File(getRootPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        String imgPath = sdPath + File.separator + fileName;
        File imgFile = new File(imgPath);
        try {
            // Returns false when the file already exists; the stream below then overwrites it.
            imgFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgFile;
    }
 
	public static long getFileSize(File file) throws Exception { 
		long size = 0; 
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file); 
			// available() is used as the size; a missing file yields 0 and is only logged.
			size = fis.available();
			fis.close();
			} else { 
				LogUtils.showLogD("文件不存在!");
				} 
		return size; 
		}
	/**
	 * The internal cache directory is used only when external storage is both unmounted and
	 * removable; in every other case the external cache directory is used.
	 */
	public static String getPhoneRootPath(final Context context) {
	    return !Environment.getExternalStorageState().equals(
	            Environment.MEDIA_MOUNTED)
	            && Environment.isExternalStorageRemovable() ? context
	            .getCacheDir().getPath() : context.getExternalCacheDir()
	            .getPath();
	}

	/**
	 * Returns false both for a missing file and for a failed delete.
	 */
	public static boolean fileDelete(String fileName) {
	    File file = new File(fileName);
	    if (!file.exists()) {
	        return false;
	    } else {
	        return file.delete();
	    }
	}
	
	public static boolean fileIsExists(String strFile)
	 {
		boolean exist = false;
	 try
	 {
		 File f=new File(strFile);
		 if(f.exists())
		 {
			 exist = true;
		 }
	   }
	 catch(Exception e)
	  {
	 }
	  return exist;
	 }
	/**
	 * The boolean from renameTo is not returned, so callers get no success signal.
	 */
	public static void rename(String oldPath,String newPath){
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		oldFile.renameTo(newFile);
	}
}
