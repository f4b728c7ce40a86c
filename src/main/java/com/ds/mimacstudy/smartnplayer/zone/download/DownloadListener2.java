/*
 * A plain interface, not a binder, with three progress callbacks that each carry the download id,
 * so one listener can tell its downloads apart.
 */
package com.ds.mimacstudy.smartnplayer.zone.download;

import android.os.RemoteException;

/**
 * Hears one download's progress from DownloadService4.
 */
public interface DownloadListener2 {

    /** The download ended: downloadResult 1 failed, 2 cancelled, 3 stored; ret 0 when the file came in whole. */
    void onNotifyStatus(int downloadID, int downloadStatus, int downloadResult, String msg, int ret, String extra)
            throws RemoteException;

    /** The size of the file is known, before its first byte is read. */
    void onGetFileInformation(int downloadID, int downloadStatus, int downloadResult, long fileSize,
                              int arg1, int arg2, int arg3) throws RemoteException;

    /**
     * Both sizes are longs, so counts past Integer.MAX_VALUE do not overflow.
     */
    void onUpdateProgress(int downloadID, long totalSize, long downloadedSize) throws RemoteException;
}
