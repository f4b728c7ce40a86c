/*
 * Finds network services over DNS-SD with Android's NsdManager, resolves them one at a time, and
 * hands each resolved service to a listener on the main thread; it can also register this device's
 * own WebDAV service. getInst builds a single shared instance and sets up the resolve and
 * registration listeners, then callers set an OnServiceFoundListener and call discoverServices.
 * Found services either start resolution or wait in mResolveServiceQueue, with
 * mCurResolveServiceInfo marking the request in flight; both are guarded by the NsdHelper.class
 * lock. mServiceName holds the name this device registered so its own service is skipped, and
 * stopDiscovery and tearDown undo discovery and registration.
 */
package com.peldavo.nplayer.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NsdHelper {
	/**
	 * Service type strings for discoverServices; registerService always advertises the WebDAV
	 * type.
	 */
	public static final String WEBDAV_SERVICE_TYPE = "_webdav._tcp";
	public static final String FTP_SERVICE_TYPE = "_ftp._tcp";
	public static final String SFTP_SERVICE_TYPE = "_sftp-ssh._tcp";
	
	public static final String TAG = "NsdHelper";
	private Context mContext;

	private NsdManager mNsdManager;
	private NsdManager.ResolveListener mResolveListener;
	private NsdManager.DiscoveryListener mDiscoveryListener;
	private NsdManager.RegistrationListener mRegistrationListener;
	private NsdServiceInfo mService;
	private ArrayList<NsdServiceInfo> mDiscoveryFoundList;
	/**
	 * First in, first out list of found services waiting for the resolve in flight to finish.
	 */
	private ArrayList<NsdServiceInfo> mResolveServiceQueue;
	/**
	 * Non-null while a resolve request is outstanding; onServiceFound queues new services instead
	 * of resolving while it is set.
	 */
	private NsdServiceInfo mCurResolveServiceInfo;
	/**
	 * Name under which this device registered, set by registerService and updated by
	 * onServiceRegistered; found or resolved services with this exact name are skipped.
	 */
	public String mServiceName = null;
	private static NsdHelper nsdHelper;
	private Handler mHandler;
	private OnServiceFoundListener mOnServiceFoundListener;
	
	public interface OnServiceFoundListener {
		public void onFound(NsdServiceInfo info);
	}
	
	/**
	 * The first caller's context is kept for the life of the instance; later calls ignore their
	 * argument.
	 */
	public static NsdHelper getInst(Context context) {
		synchronized (NsdHelper.class) {
			if (nsdHelper == null) {
				nsdHelper = new NsdHelper(context);
				nsdHelper.initializeNsd();
			}
		}
		
		return nsdHelper;
	}
	
	public NsdServiceInfo getChosenServiceInfo() {
		return mService;
	}

	/**
	 * The handler uses the main Looper, so onFound always runs on the main thread whichever thread
	 * discovery callbacks use.
	 */
	public NsdHelper(Context context) {
        mContext = context;
        mDiscoveryFoundList = new ArrayList<NsdServiceInfo>();
        mResolveServiceQueue = new ArrayList<NsdServiceInfo>();

        mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
    	mHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Discovery listeners are not built here; discoverServices creates a fresh one on every call.
     */
    public void initializeNsd() {
        initializeResolveListener();
        initializeRegistrationListener();
    }
    
    public ArrayList<NsdServiceInfo> getDiscoveryFoundList() {
    	return mDiscoveryFoundList;
    }

    /**
     * Replaces any earlier listener, so a stopDiscovery after a second discoverServices only stops
     * the newest discovery.
     */
    public void initializeDiscoveryListener() {
        mDiscoveryListener = new NsdManager.DiscoveryListener() {

            @Override
            public void onDiscoveryStarted(String regType) {
                Log.d(TAG, "Service discovery started");
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Log.d(TAG, "Service discovery success" + service);
                // Skip the service registered by this device
                if (mServiceName == null || service.getServiceName().compareTo(mServiceName) != 0) {
                    Log.e(TAG, "Service discovery success : " + service.getServiceName() + " count : " + mDiscoveryFoundList.size());
                    
                    // Services are resolved one at a time; the rest wait in the queue
                    synchronized (NsdHelper.class) {
                    	// For example, services A, B and C found in quick succession: A is
                    	// resolved now, B and C are queued in that order, and each resolve outcome
                    	// starts the next.
                    	if (mCurResolveServiceInfo == null) {
                        	resolveService(service);
    					} else {
    						mResolveServiceQueue.add(service);
    					}
    				}
                }
            }
            
            // Types are compared with dots stripped, so "_webdav._tcp." and "_webdav._tcp" both
            // become "_webdav_tcp" and match by prefix. Names have the DNS escape "\032" turned
            // into a space and other backslashes removed, so "My\032Server" and "my server" match
            // if the ports are also equal.
            private boolean isNsdServiceInfoCompare(NsdServiceInfo srcInfo, NsdServiceInfo dstInfo) {
            	if (srcInfo.getServiceType().replace(".", "").indexOf(dstInfo.getServiceType().replace(".", "")) != 0)
            		return false;

            	String src = srcInfo.getServiceName().replaceAll("\\\\032", " ");
            	src = src.replace("\\", "");
            	
            	String dst = dstInfo.getServiceName().replaceAll("\\\\032", " ");
            	dst = dst.replace("\\", "");
            	
            	Log.i(TAG, "isNsdServiceInfoCompare : " + src + ", " + dst);
            	if (src.equalsIgnoreCase(dst) && srcInfo.getPort() == dstInfo.getPort())
            		return true;
            	
            	return false;
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
            	// Only the first matching entry is removed; the break also ends the loop before
            	// the iterator sees the modified list, which would otherwise throw
            	// ConcurrentModificationException.
            	for (NsdServiceInfo tInfo : mDiscoveryFoundList) {
            		if (isNsdServiceInfoCompare(service, tInfo)) {
                        mDiscoveryFoundList.remove(tInfo);
            			break;
            		}
				}
            	
            	Log.e(TAG, "service lost : " + service.getServiceName() + " count : " + mDiscoveryFoundList.size());
            	
            	Log.e(TAG, "service lost : " + service.getPort());

                if (mService == service) {
                    mService = null;
                }
            }
            
            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i(TAG, "Discovery stopped: " + serviceType);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "Discovery failed: Error code:" + errorCode);
                // Dropping the listener on failure keeps stopDiscovery from passing it to
                // stopServiceDiscovery.
                if (mDiscoveryListener != null) {
                	mDiscoveryListener = null;
                }
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "Discovery failed: Error code:" + errorCode);
                if (mDiscoveryListener != null) {
                	mDiscoveryListener = null;
                }
            }
        };
    }

    public void initializeResolveListener() {
        // This listener only logs; resolveService builds its own listener for each request.
        mResolveListener = new NsdManager.ResolveListener() {

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG, "Resolve failed" + errorCode);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Log.e(TAG, "Resolve Succeeded. " + serviceInfo);
            }
        };
    }
    
    /**
     * The queue is first in, first out. When it is empty, the in-flight marker is cleared so the
     * next found service is resolved at once. Callers hold the NsdHelper.class lock.
     */
    private void resolveNextService() {
        if (mResolveServiceQueue.size() > 0) {
            NsdServiceInfo resolveServiceInfo = mResolveServiceQueue.get(0);
            mResolveServiceQueue.remove(0);
            resolveService(resolveServiceInfo);
        } else {
            mCurResolveServiceInfo = null;
        }
    }

    private void resolveService(NsdServiceInfo service) {
    	// The marker is set before the request is sent, so services found meanwhile are queued
    	// rather than resolved in parallel.
    	mCurResolveServiceInfo = service;
        NsdManager.ResolveListener resolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG, "Resolve failed " + errorCode);
                synchronized (NsdHelper.class) {
                    // Advancing on failure too keeps the queue draining; otherwise one failed
                    // resolve would leave the marker set and every later service queued forever.
                    resolveNextService();
                }
            }
            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
            	synchronized (NsdHelper.class) {
            		Log.e(TAG, "Resolve Succeeded. " + serviceInfo.getServiceName() + " : " + serviceInfo.getHost().getHostAddress() + ", " + serviceInfo.getPort());
                    // A second check by exact name, since a resolved service can carry this
                    // device's registered name.
                    if (serviceInfo.getServiceName().equals(mServiceName)) {
                        Log.d(TAG, "Same IP.");
                    } else {
                    	
                    	mHandler.post(new Runnable() {
							
							@Override
							public void run() {
	                            // The listener is read when the runnable runs, so results still
	                            // queued after stopDiscovery nulls it do nothing unless a new
	                            // listener is set first.
	                            if (mOnServiceFoundListener != null) {
	                            	mOnServiceFoundListener.onFound(serviceInfo);
	                            }
							}
						});
                    }

                    // Runs after the post whether or not the service was skipped, so the next
                    // queued service starts under the same lock.
                    resolveNextService();
				}
            }
        };
        mNsdManager.resolveService(service, resolveListener);
    }

    public void initializeRegistrationListener() {
        mRegistrationListener = new NsdManager.RegistrationListener() {

            @Override
            public void onServiceRegistered(NsdServiceInfo NsdServiceInfo) {
                // Stores the name the system granted, which can differ from the requested one
                // after a name conflict, so self-filtering uses the real name.
                mServiceName = NsdServiceInfo.getServiceName();
                Log.i(TAG, "onServiceRegistered");
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.i(TAG, "RegistrationFailed");
                // Cleared so the next registerService builds a new listener and tearDown does not
                // unregister a failed registration.
                mRegistrationListener = null;
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                Log.i(TAG, "onServiceUnregistered");
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.i(TAG, "onUnregistrationFailed " + errorCode);
            }

        };
    }

    public void setOnServiceFoundListener(OnServiceFoundListener listener) {
    	mOnServiceFoundListener = listener;
    }
    
    public NsdManager getNsdManager() {
    	return mNsdManager;
    }
    
    public void registerService(String serviceName, int port) {
    	Log.i(TAG, "NSDhelper registerService : " + serviceName + " " + mContext);
        NsdServiceInfo serviceInfo  = new NsdServiceInfo();
        serviceInfo.setPort(port);
        serviceInfo.setServiceName(serviceName);
        serviceInfo.setServiceType(NsdHelper.WEBDAV_SERVICE_TYPE);

        // Set before registering so discovery already skips this name before onServiceRegistered
        // confirms it.
        mServiceName = serviceName;
        if (mRegistrationListener == null) {
            initializeRegistrationListener();
        }
        mNsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
    }

    public void discoverServices(String serviceType) {
        initializeDiscoveryListener();
        Log.i(TAG, "discoverServices start");
        mNsdManager.discoverServices(
        		serviceType, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    public void stopDiscovery() {
    	// Clearing the queue and the marker lets the next discovery start resolving at once; a
    	// resolve already in flight can still finish and find the queue empty.
    	if (!mResolveServiceQueue.isEmpty())
    		mResolveServiceQueue.clear();

    	if (!mDiscoveryFoundList.isEmpty())
    		mDiscoveryFoundList.clear();

    	if (mDiscoveryListener != null) {
	        mNsdManager.stopServiceDiscovery(mDiscoveryListener);
	        mDiscoveryListener = null;
    	}

    	mOnServiceFoundListener = null;
    	mCurResolveServiceInfo = null;
    }

    public void tearDown() {
    	// Unregisters only if a registration listener is still held; after a failed registration
    	// it is null and nothing is sent.
    	if (mRegistrationListener != null) {
	        mNsdManager.unregisterService(mRegistrationListener);
	        mRegistrationListener = null;
    	}
    }
}
