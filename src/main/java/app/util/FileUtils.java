/*
 * Reads, writes and deletes whole text files in the app's external files directory returned by
 * getExternalFilesDir(null). An optional layout mixes the first 32 characters of the content's
 * Base64 encoding into the text and reverses it. The reader undoes this and accepts the body only
 * when those characters match a fresh encoding. The public readFile and writeFile pass false for
 * that flag, so callers get plain text; useCache is passed along but not consulted.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class FileUtils {

    static Map cache = new HashMap();
    
    /**
     * Returns null when the directory or file does not exist or an IOException occurs. Otherwise
     * it returns the whole content, read in 1024-byte chunks that are each decoded with the
     * default charset and concatenated.
     */
    private static String readFileInternal(Context context, String fileName, boolean useCache, boolean encrypted){
        String results = "";
        String gamePath = context.getExternalFilesDir(null).getPath();
        File sdcardPath = new File(gamePath);
        if (!sdcardPath.exists()) {
            return null;
        }

        File sdcardFile = new File(sdcardPath, fileName);
        if (!sdcardFile.exists()){
            return  null;
        }

        try (FileInputStream fin = new FileInputStream(sdcardFile)) {
            byte[] buffer = new byte[1024];

            int cnt;
            
            while ((cnt = fin.read(buffer)) != -1) {
                results = results + new String(buffer, 0, cnt);
            }
            
            if (encrypted){
                // Content is stored reversed, with a 32-char checksum interleaved at the even positions
                String content = new StringBuffer(results).reverse().toString();
                StringBuffer front = new StringBuffer("");
                StringBuffer behind = new StringBuffer("");
                int count = 0;
                // Reversing restores p0 c0 p1 c1 … p31 c31 followed by the rest of the content. So
                // the first 32 even indices (0 to 62) are the prefix, and everything else, in
                // order, is the body.
                for (int i = 0; i < content.length(); i++) {
                    if (count < 32 && i % 2 == 0 ){
                        front.append(content.charAt(i));
                        count++;
                    } else{
                        behind.append(content.charAt(i));
                    }
                }
                String body = behind.toString();
                String checksum = Base64.encode(body.getBytes());
                // A mismatch, for instance after the file was edited, makes the read return null.
                if (front.toString().equals(checksum)){
                    return behind.toString();
                }else{
                    return null;
                }
            }else{
                return results;
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
       
        
        return null;
    }
    
    /**
     * Creates the directory when it is missing (a failure is only logged), creates the file, then
     * truncates and rewrites it. Returns false on any IOException and true otherwise.
     */
    private static boolean writeFileInternal(Context context, String fileName, String content, boolean useCache, boolean encrypted){
        String gamePath = context.getExternalFilesDir(null).getPath();
        File sdcardPath = new File(gamePath);

        if (!sdcardPath.exists()) {
            boolean ret = sdcardPath.mkdirs();
            if (!ret) {
                Log.e("ALERT", "could not create the directories");
            }
        }

        File sdcardFile = new File(sdcardPath, fileName);

        if (!sdcardFile.exists()){
            try {
                sdcardFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            }
        }
        try (FileOutputStream fos = new FileOutputStream(sdcardFile)) {
            if (encrypted){
                String prefix = Base64.encode(content.getBytes());
                // 逆序分开
                StringBuffer sb = new StringBuffer(content);
                // After i earlier insertions, inserting at 2i places prefix character i just
                // before content character i, giving p0 c0 p1 c1 …. Reversing the whole string
                // then produces the stored form.
                for (int i = 0; i < 32; i++) {
                    sb.insert(i + i, prefix.charAt(i));
                }
                fos.write(sb.reverse().toString().getBytes());
            }else{
                fos.write(new StringBuffer(content).toString().getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
          
        }
        return true;
    }
    
    /**
     * Deletes from the same directory the readers use; isPublic does not affect the path, and a
     * missing file is a no-op.
     */
    static void deleteFile(Context context, String fileName, boolean isPublic){
        String path = context.getExternalFilesDir(null).getPath();
        File file = new File(path, fileName);
        if (!file.exists()) {
            return;

        } else {
            file.delete();
        }
    }
    /**
     * Builds a path under the external storage root, unlike the read and write paths, which use
     * getExternalFilesDir.
     */
    private static String getStorageDirPath(Context context, boolean isPublic){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getStorageDirName(context, isPublic);
    }
    /**
     * For package com.example.app and isPublic false this gives demostudio/com_example_app; for
     * isPublic true it gives just demostudio.
     */
    private static String getStorageDirName(Context context, boolean isPublic){
        String dirName;
        if (isPublic) {
            dirName = "demostudio";
        } else {
            String appPath = context.getPackageName().replace(".", "_");
            dirName = "demostudio" + "/" + appPath;
        }
        return dirName;
    }

    public static String readFile(Context context, String fileName, boolean useCache, boolean encrypted){
        return readFileInternal(context, fileName, useCache, false);
    }
    public static boolean writeFile(Context context, String fileName, String content, boolean useCache, boolean encrypted){
        return writeFileInternal(context, fileName, content, useCache, false);
    }
}
