/*
 * Gathers root paths of mounted external storage volumes other than the primary one. It trims the
 * app-specific directories from getExternalFilesDirs back to their volume roots, then adds
 * vold-backed mount points read from /proc/mounts. A set drops duplicates, so the returned list
 * has no fixed order.
 */
package com.peldavo.nplayer.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.core.os.EnvironmentCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class ExternalStorage
{
	static public final String TAG = ExternalStorage.class.getName();
	
    static public List<String> getExternalStorageDirectories(Context context) {
        List<String> results = new ArrayList<String>();
        Set<String> uniqPaths = new HashSet<String>();
        
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        
        File[] externalCacheDirs = context.getExternalFilesDirs(null);
        
        // getExternalFilesDirs can hold null entries for volumes that are not available, hence the
        // skip.
        for (File file : externalCacheDirs) {
            if (file == null) {
                continue;
            }
            // skip directories on the primary external storage
            if(file.getPath().startsWith(rootPath))
            {
                continue;
            }
            
            String state = EnvironmentCompat.getStorageState(file);
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            {
                // Cuts at the first "/Android", so "/storage/ABCD-1234/Android/data/pkg/files"
                // becomes "/storage/ABCD-1234".
                uniqPaths.add(file.getPath().split("/Android")[0]);
            } 
        }

        // also collect vold-mounted block devices from the mount table
        try {
            BufferedReader bufReader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = bufReader.readLine()) != null) {
                StringTokenizer tokens = new StringTokenizer(line, " ");
                String device = tokens.nextToken();
                String mountpoint = tokens.nextToken();
                Log.i(TAG, "Mount: " + line + " " + (device.startsWith("/dev/block/vold/") ? "mounted" : ""));
                if (device.startsWith("/dev/block/vold/") && !mountpoint.equals(rootPath)) {
                    // Rewrites the raw vold mount directory to its /storage form, so
                    // "/mnt/media_rw/ABCD-1234" becomes "/storage/ABCD-1234" and merges with the
                    // same entry from the first pass.
                    uniqPaths.add(mountpoint.replaceFirst("/mnt/media_rw/", "/storage/"));
                }
            }
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        results.addAll(uniqPaths);
        return results;
    }
}
