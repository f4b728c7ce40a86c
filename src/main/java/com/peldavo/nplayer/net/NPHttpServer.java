/*
 * Runs the embedded HTTP server on a port with a document root and optional credentials, reporting
 * start, stop and uploads to one listener. start launches a StartAsyncTask only when the server is
 * not running and no task is pending. The task configures and starts the native server in
 * onPreExecute, then runs Util.copyFileOrDir with the files directory and "htdoc" in the
 * background. Finally it reports onStart or onStop depending on whether the server is running.
 * stop halts and releases the server, and the next start creates native state again.
 */
package com.peldavo.nplayer.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.utils.Util;

import java.io.File;

public class NPHttpServer {
    public final String TAG = "NPHttpServer";
    private HttpServer mHttpServer;
    private OnServerListener onServerListener;

    private String mPrivateRootDir;
    private String mAppName;

    /**
     * Created without a looper argument, so it is bound to the thread that constructs this object,
     * and upload callbacks are delivered there.
     */
    private Handler mHandler = new Handler();

    public interface OnServerListener {
        void onStart();
        void onStop();
        void onPutFile(NPHttpServer server, String destFileName, long size, long totalBytes);
    }

    public NPHttpServer() {
        mHttpServer = new HttpServer();
        mHttpServer.setOnPutFileListener(new HttpServer.OnPutFileListener() {
            @Override
            public void onPutFile(final HttpServer server, final String destFileName, final long size, final long totalBytes) {
                // The listener is read when the posted runnable runs, not when the upload is
                // reported, so a listener set in between receives the event.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onServerListener != null) {
                            onServerListener.onPutFile(NPHttpServer.this, destFileName, size, totalBytes);
                        }
                    }
                });
            }
        });
    }

    public void setOnServerListener(OnServerListener listener) {
        onServerListener = listener;
    }

    private class StartAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progress;
        private Context context;
        private String documentPath;
        private String user;
        private String password;
        private int port;

        private StartAsyncTask(Context context, String documentPath, int port, String user, String password) {
            this.context = context;
            this.documentPath = documentPath;
            this.port = port;
            this.user = user;
            this.password = password;

            mPrivateRootDir = context.getFilesDir().getPath() + "/htdoc";
        }

        private StartAsyncTask(Context context, String documentPath, int port) {
            this.context = context;
            this.documentPath = documentPath;
            this.port = port;
            this.user = null;
            this.password = null;

            mPrivateRootDir = context.getFilesDir().getPath() + "/htdoc";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The listener sees onStop before every start attempt, and then onStart or onStop
            // again from onPostExecute.
            if (onServerListener != null) {
                onServerListener.onStop();
            }

            progress = ProgressDialog.show(context, "", context.getString(R.string.please_wait));

            // Setup and start run here, before doInBackground, so the server is started before the
            // copy finishes. Credentials are added only when both user and password are non-null.
            mHttpServer.init(port);
            mHttpServer.setDocumentRoot(documentPath);
            if (user != null && password != null) {
                mHttpServer.addCredential(user, password);
            }
            mHttpServer.start();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            File path = new File(context.getFilesDir().getPath());
            if (!path.exists()) {
                Util.deleteRecursive(path);
            }

            Util.copyFileOrDir(context, path.getPath(), "htdoc");

            return true;
        }

        @Override
        public void onPostExecute(Boolean result){
            super.onPostExecute(result);
            progress.dismiss();

            Log.i(TAG, "isRunning : " + mHttpServer.isRunning());
            Log.i(TAG, "Address: " + getAddress());

            // isRunning decides which callback fires, not result, which is always true.
            if (mHttpServer.isRunning()) {
                if (onServerListener != null) {
                    onServerListener.onStart();
                }
            } else {
                if (onServerListener != null) {
                    onServerListener.onStop();
                }
            }

            // Clearing the task lets a later start call launch a new one; until then, repeated
            // start calls launch nothing.
            task = null;
        }
    }
    private StartAsyncTask task;

    /**
     * Returns true only when the server is already running. Otherwise it returns false, whether it
     * launched a task or one was pending, so callers learn the outcome from onStart or onStop.
     */
    public boolean start(Context context, String appName, String documentPath, int port, String user, String password) {
        mAppName = appName;
        if (!mHttpServer.isRunning()) {
            if (task == null) {
                task = new StartAsyncTask(context, documentPath, port, user, password);
                task.execute();
            }
            return false;
        }
        return true;
    }

    public boolean start(Context context, String appName, String documentPath, int port) {
        mAppName = appName;
        if (!mHttpServer.isRunning()) {
            if (task == null) {
                task = new StartAsyncTask(context, documentPath, port);
                task.execute();
            }
            return false;
        }
        return true;
    }

    public void stop(Context context) {
        mHttpServer.stop();
        // Release zeroes the native handle, so the next start's onPreExecute calls init to create
        // a fresh one.
        mHttpServer.release();
        if (onServerListener != null) {
            onServerListener.onStop();
        }
    }

    public String getAddress() {
        String address = getLocalIP() + ":" + getPort();
        return address;
    }

    public String getLocalIP() {
        return HttpServer.getLocalAddress();
    }

    public int getPort() {
        return mHttpServer.getPort();
    }

    public String getServerName() {
        return Util.getDeviceName();
    }

    public boolean isRunning() {
        return mHttpServer.isRunning();
    }

    public void addCredential(String userName, String password) {
        mHttpServer.addCredential(userName, password);
    }

    public void removeCredentialAll() {
        mHttpServer.removeCredentialAll();
    }
}
