/*
 * Static helpers for an Android app: finding the running process and front task, loading classes
 * by name through reflection, reading asset text, appending lines to files, and copying an image
 * into a folder on external storage before registering it with the media store. isMainProcess
 * builds on getCurrentProcessName. writeTxtToFile builds on makeFilePath and makeRootDirectory.
 * moveFileToAlbum builds on copyFile. The only shared state is the cached TelephonyManager, which
 * the first getTelephonyManager call fills and later calls reuse.
 */
package com.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ly.common.utils.LogUtils;
import com.xy.act.FeedBackActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.nio.channels.FileChannel;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class AppUtil {
	/**
	 * Static and package-visible, so every caller in the process shares the one instance filled on
	 * the first getTelephonyManager call.
	 */
	static TelephonyManager mTelephonyManager;

    /**
     * return the name of the current process, looked up by pid
     *
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {
        // The result comes from matching this pid against ActivityManager's running-process list.
        // The first entry with the same pid supplies the name, and an empty string is returned
        // when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    public static String getCurrentActivity(Context context) {
        String cName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Asks for at most one running task, the front one, and takes the class name of its
            // top activity. Null comes back only when the activity service is unavailable.
            List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
            cName = tasksInfo.get(0).topActivity.getClassName();
        }
        return cName;
    }

    /**
     * @description 根据类名获取类
     * @param name
     * @return
     */
    public static Class<?> getClassByPackageName(String name){
        Class<?> clz = null;
        try {
            // Any failure to load, including a class that is not found, is logged and becomes a
            // null return.
            clz = Class.forName(name);
        } catch (Exception e) {
            Log.e("sdfsdf","-----onActivityResumed========message=="+e.getMessage());
        }
        return clz;
    }

    /**
     * @description 根据类名实例化实例
     * @param name
     * @return
     */
    public static Object createInstanceFromClassName(String name, Context context){
        Object obj = null;
        try {
            Class<?> clz= Class.forName(name);
            // Takes whichever constructor comes first in the declared array, makes it accessible
            // even if it is private, and passes the context as its only argument. If that
            // constructor takes anything else, newInstance throws, the exception is logged, and
            // null is returned.
            Constructor<?>[] cons = clz.getDeclaredConstructors();
            cons[0].setAccessible(true);
            obj = cons[0].newInstance(context);
        } catch (Exception e) {
            Log.e("sdfsdf","-----onActivityResumed========createInstanceFromClassName=="+e.getMessage());
        }
        return obj;
    }

    public static boolean isMainProcess(Context context) {
        // True only when the process name equals the package name, which is the default process. A
        // process with its own suffix such as "pkg:remote" gives false, and so does the empty
        // fallback from getCurrentProcessName.
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    /**
     * 读取assets下文件
     *
     * @param context
     * @param name
     */
    public static String getData(Context context, String name) {
        String str = "";
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(name);
            // The buffer is sized from available() and filled with one read, then the bytes are
            // decoded as GBK. Any failure leaves the result as the empty string.
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer);
            str = EncodingUtils.getString(buffer, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }


    /***
     * 写数据到本地文件
     *
     * @param strcontent
     * @param filePath
     * @param filename
     */
    public static void writeTxtToFile(String strcontent, String filePath, String filename) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, filename);

        // filePath and filename are joined with no separator, so filePath must end in "/". For
        // example, "/sdcard/log/" plus "a.txt" gives "/sdcard/log/a.txt".
        String strFilePath = filePath + filename;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" mode writes the content through to storage on each write. Seeking to the
            // current length makes every call append after the existing text instead of
            // overwriting it.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.seek(file.length());
                // The bytes use the platform default charset, unlike getData, which decodes as
                // GBK.
                raf.write(strContent.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /***
     * 生成文件
     *
     * @param filePath
     * @param fileName
     */
    public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        // The directory is made first because createNewFile cannot create a file whose parent is
        // missing. The File is returned whether or not creation succeeded, so callers cannot tell
        // a failed create from success.
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /****
     * 创建根目录
     *
     * @param filePath
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last path segment. Missing parent directories are not
                // created here.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

	public static void feedback(Context context){
		// Callers should pass an Activity context, because no new-task flag is added to the
		// intent.
		context.startActivity(new Intent(context, FeedBackActivity.class));
	}

    public static TelephonyManager getTelephonyManager(Context context) {
        // Lazy cache: the first context passed fetches the service, and later calls return the
        // same instance whatever context they pass.
        if (null == mTelephonyManager) {
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }

    public static String getDeviceId(Context context) {
        return getTelephonyManager(context).getDeviceId();
    }


    public static boolean moveFileToAlbum(Activity activity, String sourcePath, String fileFolder){
        // Without the storage permission, the method only requests it (request code 0) and returns
        // false. Nothing here retries, so the caller must call again after the user grants it.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }else {
            try{
                // A missing source has nothing to save.
                if (!new File(sourcePath).exists()) {
                    return false;
                }
                //创建图片文件夹
                File storageDir = new File(Environment.getExternalStorageDirectory()+"/" + fileFolder);

                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                // The file name is the current millisecond count plus ".jpg", so repeated saves
                // into one folder get distinct names unless two land in the same millisecond.
                File imageFile = new File(storageDir.getAbsolutePath()+"/" + System.currentTimeMillis() + ".jpg");

                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                //复制图片至指定目录
                copyFile(sourcePath,imageFile.getAbsolutePath());

                // The media-store row points DATA at the copy's absolute path and uses its name
                // for both title and display name. SIZE is read after the copy, so it counts the
                // copied bytes.
                ContentValues values = new ContentValues();
                ContentResolver resolver = activity.getContentResolver();
                values.put(MediaStore.Images.Media.DATA,imageFile.getAbsolutePath());
                values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                values.put(MediaStore.Images.Media.SIZE, imageFile.length());

                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                // The media store may refuse the row.
                if (uri == null) {
                    return false;
                }

                // Writes the same values again to the newly inserted row before reporting success.
                resolver.update(uri, values, null, null);
                return true;
            }catch (IOException e){
                LogUtils.log(e.getMessage());
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 复制文件
     * @param srcPath  原文件路径
     * @param destPath 新文件路径
     * @throws IOException
     */
    public static void copyFile(String srcPath, String destPath) throws IOException {
        File src = new File(srcPath);
        if(!src.exists()){
            return;
        }
        // destPath must contain "/". Without one, lastIndexOf gives -1 and substring throws.
        File destDir = new File(destPath.substring(0,destPath.lastIndexOf("/")));
        if(!destDir.exists()){
            destDir.mkdirs();
        }
        File dest = new File(destPath);
        // createNewFile does nothing when dest exists, and the FileOutputStream below truncates
        // it, so an existing destination is overwritten.
        dest.createNewFile();
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dest)) {
            FileChannel inC = in.getChannel();
            FileChannel outC = out.getChannel();
            // Copies the whole source with one transferFrom starting at offset 0.
            // Try-with-resources closes both streams whether or not the transfer throws.
            outC.transferFrom(inC, 0, inC.size());
            outC.close();
            inC.close();
        }
    }
}
