package com.google.android.gms.cast.framework;

import java.util.ArrayList;

/**
 * Stand-in for the Google Cast SDK (play-services-cast-framework, not served here). This machine
 * has no Cast receivers and no Play services: no route is found and no cast session ever starts,
 * so the player never leaves the device. Only what the player library calls is here.
 * Listeners are kept, but with no receiver they are never called.
 */
public class SessionManager {

    private final ArrayList<SessionManagerListener> listeners = new ArrayList<SessionManagerListener>();

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener) {
        // A null listener is kept here, and any thread may call; the Cast SDK rejects both.
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    /** There is never a current session. */
    public CastSession getCurrentCastSession() {
        return null;
    }

    public void endCurrentSession(boolean stopCasting) {
    }
}
