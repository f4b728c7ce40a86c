/*
 * Downloads one file from a URL into a local file and reports progress to a single
 * OnFileURLConnectionListener. An inner URLConnection listener receives the network events. On
 * connect it opens an append stream, and on external SD card that stream goes through a
 * DocumentFile. It then adds each received chunk to mCurRecvBytes and, on completion, moves the
 * file to the save name, picking a free "(n)" variant. Every relayed event is posted to mHandler,
 * which is bound to the thread that built the object or last called resume. cancel and pause drop
 * the Handler, connection and streams, and resume starts a new connection at mCurRecvBytes.
 */
package com.peldavo.nplayer.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.peldavo.nplayer.utils.FileUtil;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import androidx.documentfile.provider.DocumentFile;

/**
 * Owns both the URLConnection and the output stream, so callers only need cancel, pause and resume
 * to control the transfer.
 */
public class FileURLConnection {
	public final String TAG = "FileURLConnection";

	public interface OnFileURLConnectionListener {
		public void onSetup(FileURLConnection connection);

		public void onConnect(FileURLConnection connection, URLResponse response);

		public void onError(FileURLConnection connection, String domain,
				int errCode, String errString);

		public void onRecevieData(FileURLConnection connection, byte[] buffer);

		public void onComplete(FileURLConnection connection);

		public void onTearDown(FileURLConnection connection);
	}

	/**
	 * Null once cancelled, and each network callback that writes or connects returns early in that
	 * case.
	 */
	private URLConnection mURLConnection;
	private String mDownloadURL;
	/**
	 * Bytes already in the file; resume and the resuming constructors pass it to URLConnection as
	 * the start offset.
	 */
	private long mCurRecvBytes;
	/**
	 * Zero means the size is unknown; onConnect then derives it from the response.
	 */
	private long mTotalBytes;

	private FileOutputStream bos;
	/**
	 * Taken from bos, so both write the same file; the ByteBuffer data path writes through this
	 * channel.
	 */
	private FileChannel fileChannel;

	private boolean mIsPaused;
	private Context mContext;
	private String mDownloadFilePathName; // file download path.

	private String mSaveFileName; // 한번에 전부 다운로드 된 이후 옮겨질 최종 이름.

	/**
	 * Set to null by cancel under the object lock, and every post checks it under that lock, so no
	 * listener call is queued after cancel.
	 */
	private Handler mHandler;

	private String mUser;

	/**
	 * Starts a fresh download with zero bytes received and no user.
	 */
	public FileURLConnection(Context context, String downloadFilePathName,
			String saveFileName, long totalBytes, String downloadURL) {

		mHandler = new Handler();
		bos = null;
		fileChannel = null;
		checkSDCardUri(context, downloadFilePathName);

		mContext = context;
		mCurRecvBytes = 0;
		mTotalBytes = totalBytes;
		mDownloadURL = downloadURL;
		mDownloadFilePathName = downloadFilePathName;
		mSaveFileName = saveFileName;

		mURLConnection = new URLConnection(downloadURL,
				mOnURLConnectionListener);
		mIsPaused = false;
		NLog.i(TAG, "190320  construct : " + mSaveFileName);
	}

	/**
	 * Resumes a partial download, so the connection starts at curRecvBytes and new data is
	 * appended.
	 */
	public FileURLConnection(Context context, String downloadFilePathName,
			String saveFileName, long totalBytes, String downloadURL,
			long curRecvBytes) {

		mHandler = new Handler();
		bos = null;
		fileChannel = null;
		checkSDCardUri(context, downloadFilePathName);

		mContext = context;
		mCurRecvBytes = curRecvBytes;
		mTotalBytes = totalBytes;
		mDownloadURL = downloadURL;
		mDownloadFilePathName = downloadFilePathName;
		mSaveFileName = saveFileName;

		mURLConnection = new URLConnection(downloadURL, curRecvBytes,
				mOnURLConnectionListener);
		mIsPaused = false;
	}

	/**
	 * Like the resuming constructor, but user is passed on and kept so that resume can pass it
	 * again.
	 */
	public FileURLConnection(Context context, String downloadFilePathName,
			String saveFileName, long totalBytes, String downloadURL,
			long curRecvBytes, String user) {

		mHandler = new Handler();
		bos = null;
		fileChannel = null;
		checkSDCardUri(context, downloadFilePathName);

		mContext = context;
		mCurRecvBytes = curRecvBytes;
		mTotalBytes = totalBytes;
		mDownloadURL = downloadURL;
		mDownloadFilePathName = downloadFilePathName;
		mSaveFileName = saveFileName;

		mUser = user;
		mURLConnection = new URLConnection(downloadURL, curRecvBytes,
				mOnURLConnectionListener, user);
		mIsPaused = false;
	}

	/**
	 * Keeps the part after the last '/' or '\', so "a/b\c.mp4" gives "c.mp4". With neither
	 * separator, max(-1,-1)+1 is 0 and the whole name is kept. "dir/" becomes empty and gives
	 * null, as do "." and "..".
	 */
	private static String getServerFileName(String name) {
		if (name == null)
			return null;
		name = name.substring(Math.max(name.lastIndexOf('/'),
				name.lastIndexOf('\\')) + 1);
		if (name.length() == 0 || name.equals(".") || name.equals(".."))
			return null;
		return name;
	}

	/**
	 * Only paths on the external SD card get their parent folder made here, through FileUtil;
	 * other paths get it in onConnect.
	 */
	private void checkSDCardUri(Context context, String downloadFilePathName) {
		File file = new File(downloadFilePathName);
		if (FileUtil.isOnExtSdCard(file, context)) {
			FileUtil.mkdir(file.getParentFile(), context);
		}
	}

	/**
	 * The Handler is cleared first so queued listener calls are dropped. Then the connection is
	 * stopped and the channel and stream are closed. Close errors are only printed.
	 */
	public void cancel() {
		NLog.i(TAG, "cancel");
		synchronized (this) {
			if (mHandler != null)
				mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (mURLConnection != null) {
			mURLConnection.cancel();
			mURLConnection = null;
		}

		try {
			if (fileChannel != null) {
				fileChannel.close();
				fileChannel = null;
			}

			if (bos != null) {
				bos.flush();
				bos.close();
				bos = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public long getCurRecvBytes() {
		return mCurRecvBytes;
	}

	public String getDownloadURL() {
		return mDownloadURL;
	}

	public String getFileName() {
		return Util.getFileName(mSaveFileName);
	}

	public long getTotalBytes() {
		return mTotalBytes;
	}

	/**
	 * Exact equality, so with mTotalBytes still 0 and nothing received this returns true.
	 */
	public boolean isDownloadCoomplete() {
		return mCurRecvBytes == mTotalBytes;
	}

	public boolean isPaused() {
		return mIsPaused;
	}

	/**
	 * Does nothing without a live connection; otherwise the streams are closed, and resume later
	 * reopens them in append mode on connect.
	 */
	public void pause() {
		if (mURLConnection != null) {
			cancel();
			mIsPaused = true;
		}
	}

	/**
	 * Only acts after pause. The Handler is rebuilt on the calling thread, and the new connection
	 * starts at mCurRecvBytes so the server sends the remainder.
	 */
	public void resume() {
		if (mIsPaused) {
			synchronized (this) {
				if (mHandler == null)
					mHandler = new Handler();
			}
			if (mUser != null)
				mURLConnection = new URLConnection(mDownloadURL, mCurRecvBytes,
						mOnURLConnectionListener, mUser);
			else
				mURLConnection = new URLConnection(mDownloadURL, mCurRecvBytes,
						mOnURLConnectionListener);
			mIsPaused = false;
		}
	}

	/**
	 * At most one listener; every relay checks it for null before calling.
	 */
	private OnFileURLConnectionListener mOnSubURLConnectionListner;

	public void setOnFileURLConnectionListener(
			OnFileURLConnectionListener onSubURLConnectionListner) {
		this.mOnSubURLConnectionListner = onSubURLConnectionListner;
	}

	private URLConnection.OnURLConnectionListener mOnURLConnectionListener = new URLConnection.OnURLConnectionListener() {
		// Set in onConnect and used by onComplete as the source of the rename.
		private File file;

		@Override
		public void onSetup(URLConnection connection) {
			synchronized (FileURLConnection.this) {
				if (mHandler != null)
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (mOnSubURLConnectionListner != null)
								mOnSubURLConnectionListner
										.onSetup(FileURLConnection.this);
						}
					});
			}
		}

		@Override
		public void onConnect(final URLConnection connection,
				final URLResponse response) {
			// Skips events from a connection that was cancelled.
			if (mURLConnection == null)
				return;

			if (mTotalBytes == 0) {
				Log.i(TAG, "onConnect curRecvBytes : " + mCurRecvBytes);
				Log.i(TAG,
						"onConnect getContentLength : "
								+ response.getContentLenght());
				// Adds the response's length to what is already stored, e.g. 4000 bytes held plus
				// 6000 reported gives 10000.
				mTotalBytes = mCurRecvBytes + response.getContentLenght();
			}

			// The pro build takes the file name sent by the server.
			final String serverFileName = getServerFileName(response
					.getFilename());
			// Only when the app's package name equals the pro package name, the URL starts with
			// "http" and the server sent a usable name.
			if (mContext != null
					&& mContext.getPackageName().compareTo("com.peldavo.nplayer.pro") == 0
					&& mDownloadURL.startsWith("http")
					&& serverFileName != null) {
				int last = mSaveFileName.lastIndexOf("/");
				if (last != -1) {
					String _filename = mSaveFileName;

					try {
						String ext = Util.getFileExtenstion(Util
								.getFileName(mSaveFileName));

						// Keeps the folder and swaps the name, e.g. "/x/song.mp3" with server name
						// "track" becomes "/x/track.mp3" because the old extension is added back.
						mSaveFileName = mSaveFileName.substring(0, last + 1);
						mSaveFileName += serverFileName;

						// Keep the old extension if the server's name has none.
						String responseExt = Util.getFileExtenstion(Util
								.getFileName(serverFileName));
						if ((responseExt == null || responseExt.length() == 0)
								&& ext != null && ext.length() > 0)
							mSaveFileName += "." + ext;
					} catch (Exception e) {
						// If a helper throws, the server name is used as-is under the old folder,
						// without extension handling.
						mSaveFileName = _filename.substring(0, last + 1)
								+ serverFileName;
						e.printStackTrace();
					}
				} else {
					// With no '/' in the save name, the server name replaces it entirely.
					mSaveFileName = serverFileName;
				}

				NLog.i(TAG, "190320 onConnect : " + mSaveFileName);
			}

			final String s = Util.getFilePath(mDownloadFilePathName);
			File p = new File(s);

			Log.i(TAG, "p exists : " + p.exists());
			Log.i(TAG, "p canWrite : " + p.canWrite());

			if (!p.exists())
				FileUtil.mkdir(p, mContext);

			file = new File(mDownloadFilePathName);
			if (!file.exists()) {
				try {
					// If the file cannot be created, error -12 is sent and the download cancelled
					// on the Handler thread, or cancelled at once when there is no Handler.
					FileUtil.mkfile(file, mContext);
				} catch (Exception e) {
					e.printStackTrace();
					synchronized (FileURLConnection.this) {
						if (mHandler != null) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (mOnSubURLConnectionListner != null)
										mOnSubURLConnectionListner.onError(
												FileURLConnection.this, "",
												-12, e.getMessage());
									cancel();
								}
							});
						} else {
							cancel();
						}
					}
					return;
				}
			}

			// If getFileOutputStream returns null it has already reported and cancelled, so no
			// onConnect is sent.
			synchronized (FileURLConnection.this) {
				bos = getFileOutputStream(file);

				if (bos != null) {
					fileChannel = bos.getChannel();
					if (mHandler != null)
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (mOnSubURLConnectionListner != null)
									mOnSubURLConnectionListner.onConnect(
											FileURLConnection.this, response);
							}
						});
				}
			}
		}

		// On the SD card it opens the DocumentFile's URI in "wa" (write, append) mode and casts
		// the result to FileOutputStream. Without a DocumentFile, or off the card, it opens a
		// plain append stream. On FileNotFoundException it posts error -16, cancels and returns
		// null.
		private FileOutputStream getFileOutputStream(File file) {
			FileOutputStream bos = null;
			try {
				if (FileUtil.isOnExtSdCard(file, mContext)) {
					DocumentFile df = FileUtil.getDocumentFile(file,
							file.isDirectory(), mContext);

					if (df != null) {
						bos = (FileOutputStream) mContext.getContentResolver()
								.openOutputStream(df.getUri(), "wa");
					} else {
						bos = new FileOutputStream(file, true);
					}
				} else {
					bos = new FileOutputStream(file, true);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();

				synchronized (FileURLConnection.this) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (mOnSubURLConnectionListner != null)
									mOnSubURLConnectionListner.onError(
											FileURLConnection.this, "", -16,
											e.getLocalizedMessage());
							}
						});
					}
				}
				cancel();
			}

			return bos;
		}

		@Override
		public void onRecevieData(URLConnection connection, byte[] buffer) {
			if (mURLConnection == null)
				return;
			try {
				if (bos != null)
					bos.write(buffer);
				// The count grows by the chunk length whenever the write does not throw.
				mCurRecvBytes += buffer.length;
			} catch (IOException e) {
				e.printStackTrace();
				synchronized (FileURLConnection.this) {
					if (mHandler != null)
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mOnSubURLConnectionListner != null)
									mOnSubURLConnectionListner.onError(
											FileURLConnection.this, "", -13, e.getMessage());
							}
						});
				}
				cancel();
				return;
			}
			// The listener gets null instead of the bytes, so it is only a progress signal;
			// callers read getCurRecvBytes.
			synchronized (FileURLConnection.this) {
				if (mHandler != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mOnSubURLConnectionListner != null)
								mOnSubURLConnectionListner.onRecevieData(
										FileURLConnection.this, null);
						}
					});
			}
		}

		@Override
		public void onRecevieData(URLConnection connection, ByteBuffer buffer) {
			if (mURLConnection == null)
				return;

			synchronized (FileURLConnection.this) {
				try {
					if (bos != null) {
						// Counted before writing because the write advances the buffer's position;
						// 8192 bytes remaining are counted, then the position reaches the limit.
						mCurRecvBytes += buffer.remaining();
						fileChannel.write(buffer);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (mHandler != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mOnSubURLConnectionListner != null)
								mOnSubURLConnectionListner.onError(
										FileURLConnection.this, "", -13, e.getMessage());
						}
					});
					cancel();
					return;
				}

				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mOnSubURLConnectionListner != null)
								mOnSubURLConnectionListner.onRecevieData(
										FileURLConnection.this, null);
						}
					});
				}
			}
		}

		@Override
		public void onTearDown(URLConnection connection) {
			NLog.i(TAG, "onTearDown");
			synchronized (FileURLConnection.this) {
				try {
					if (fileChannel != null) {
						fileChannel.close();
						fileChannel = null;
					}

					if (bos != null) {
						bos.flush();
						bos.close();
						bos = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			synchronized (FileURLConnection.this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mOnSubURLConnectionListner != null)
								mOnSubURLConnectionListner
										.onTearDown(FileURLConnection.this);
						}
					});
				}
			}
		}

		// Only relays the error; it does not cancel or close the streams.
		@Override
		public void onError(final URLConnection connection,
				final String domain, final int errCode, final String errString) {
			synchronized (FileURLConnection.this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mOnSubURLConnectionListner != null)
								mOnSubURLConnectionListner.onError(
										FileURLConnection.this, domain,
										errCode, errString);
						}
					});
				}
			}
		}

		@Override
		public void onComplete(URLConnection connection) {
			NLog.i(TAG, "onComplete");

			if (mURLConnection == null)
				return;

			// Streams are closed before the rename so all bytes are flushed. The rename runs only
			// when the download path and save name differ, ignoring case.
			try {
				synchronized (FileURLConnection.this) {
					if (bos != null) {
						bos.flush();
						bos.close();
						bos = null;
					}

					if (fileChannel != null) {
						fileChannel.close();
						fileChannel = null;
					}
				}

				if (!mDownloadFilePathName.equalsIgnoreCase(mSaveFileName)) {
					String path = Util.getFilePath(mSaveFileName);
					String ext = Util.getFileExtenstion(mSaveFileName);
					String file = Util.getFileOnlyName(mSaveFileName);

					// Find a free name: name.ext, name(1).ext, name(2).ext, ...
					int i = 0;
					// Tries the save name, then path/name(1).ext, name(2).ext and so on. If
					// "/x/a.mp3" and "/x/a(1).mp3" exist, the file becomes "/x/a(2).mp3". The loop
					// ends only at a name that does not exist.
					do {
						String saveFileName = mSaveFileName;
						if (i > 0)
							saveFileName = String.format("%s/%s(%d).%s", path,
									file, i, ext);

						Log.e(TAG, "190320 saveFileName : " + saveFileName);

						File f = new File(saveFileName);
						if (!f.exists()) {
							FileUtil.renameFolder(this.file, f, mContext);
							break;
						}

						++i;
					} while (true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Completion is reported even when closing or renaming threw an IOException.
			synchronized (FileURLConnection.this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (mOnSubURLConnectionListner != null)
								mOnSubURLConnectionListner
										.onComplete(FileURLConnection.this);
						}
					});
				}
			}
		}
	};
}
