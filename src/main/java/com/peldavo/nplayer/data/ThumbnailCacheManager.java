/*
 * Keeps a process-wide, in-memory map from a video file path to a stored string, reached through a
 * lazily created singleton.
 */
package com.peldavo.nplayer.data;

import java.util.HashMap;

public class ThumbnailCacheManager {
    /**
     * Nothing is ever evicted, so entries accumulate until clear() runs, and all of them are lost
     * when the process ends.
     */
    private HashMap<String, String> mPathMap = new HashMap<String, String>();

    private static ThumbnailCacheManager _manager = null;
    private ThumbnailCacheManager(){

    }

    /**
     * Checks and creates under the class lock, so concurrent first calls share one instance.
     */
    public static ThumbnailCacheManager getInst(){
        synchronized (ThumbnailCacheManager.class) {
            if(_manager == null){
                _manager = new ThumbnailCacheManager();
            }
        }

        return _manager;
    }

    public void clear(){
        if(mPathMap != null) mPathMap.clear();
    }

    /**
     * Returns null for a path that was never put.
     */
    public String get(String videoFilePath){
        synchronized (this) {
            return mPathMap.get(videoFilePath);
        }
    }

    public void put(String videoFilePath, String metadata){
        synchronized (this) {
            mPathMap.put(videoFilePath, metadata);
        }
    }
}
