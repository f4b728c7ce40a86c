/*
 * Declares the service's operations as a Java interface over Binder. The stub only attaches itself
 * under DESCRIPTOR and returns itself as its binder. asInterface gets it back through
 * queryLocalInterface, so a caller that binds holds the service's stub object and calls its
 * methods as plain Java calls.
 */
package com.ds.mimacstudy.smartnplayer.zone.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import content.DownloadItem;
import content.DownloadRequest;
import model.ContentFileInfo;

/**
 * The binder interface of DownloadService4. The service runs in the app's process, so callers
 * get the service's own stub back from asInterface.
 */
public interface IDownloadService extends IInterface {

    /**
     * The key the stub registers itself under; asInterface must query the same string.
     */
    String DESCRIPTOR = "com.ds.mimacstudy.smartnplayer.zone.download.IDownloadService";

    int startDownloadData(ContentFileInfo fileInfo, DownloadListener2 listener) throws RemoteException;
    void startDownloadReqData(DownloadRequest downloadRequest, DownloadListener2 processStatusObj) throws RemoteException;
    boolean cancelAllDownload() throws RemoteException;
    boolean registerCallback(DownloadCallback cb) throws RemoteException;
    boolean unregisterCallback(DownloadCallback cb) throws RemoteException;
    int getDownloadCount() throws RemoteException;
    long getDownloadTotalSize() throws RemoteException;
    boolean cancelDownload(int downID) throws RemoteException;
    void startDownload() throws RemoteException;
    void stopDownload() throws RemoteException;
    void resumeDownload() throws RemoteException;
    DownloadItem getActiveDownload() throws RemoteException;
    void setActiveDownload(DownloadItem downloadItem) throws RemoteException;

    abstract class DownloadServiceStub extends Binder implements IDownloadService {
        public DownloadServiceStub() {
            // Without this attach, queryLocalInterface would find nothing and asInterface would
            // hand callers null.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder binder) {
            // Null both for a null binder and for a binder with no local interface under
            // DESCRIPTOR, such as one from another process.
            return binder == null ? null : (IDownloadService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
