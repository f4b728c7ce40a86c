/*
 * Relays integer-coded messages through one shared instance between the lecture player and the
 * popup. Listeners join with addListener and leave with removeListener. sendMessage snapshots the
 * list under the instance lock and calls every listener after releasing it, so each sender must
 * tell its own messages apart from others'.
 */
package com.ds.mimacstudy.smartnplayer.cdn.popup;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries messages between the lecture player and its popup window (PopupVideoWindow). A message
 * goes to every listener, the sender among them, in the order they were added; a listener tells
 * its own messages by the sender. Ids: 1000 the popup closed and left its state to resume, 2000 the
 * player came back while the popup was open, 3000 the popup was closed, 4000 a second login,
 * 5000 the lecture was blocked, 6000 a screen recorder was found.
 */
public class PlayerEventBus {

    /** What goes with a message beyond its id; the messages sent so far carry nothing more. */
    public static class PlayerEvent {
    }

    public interface PlayerEventListener {
        void onNotify(Object sender, int messageID, PlayerEvent event);
    }

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one bus.
     */
    private static final PlayerEventBus instance = new PlayerEventBus();

    /**
     * Guarded by this instance's lock. Its order of addition is the order of delivery.
     */
    private final List<PlayerEventListener> listeners = new ArrayList<>();

    public static PlayerEventBus getInstance() {
        return instance;
    }

    /** A listener added twice still hears each message once. */
    public synchronized void addListener(PlayerEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(PlayerEventListener listener) {
        listeners.remove(listener);
    }

    /** Delivered on the caller's thread; a listener may add or remove listeners meanwhile. */
    public void sendMessage(Object sender, int messageID, PlayerEvent event) {
        List<PlayerEventListener> targets;
        synchronized (this) {
            // The copy is iterated without the lock. A listener added during delivery first hears
            // the next message, and one removed during delivery still hears the current one.
            targets = new ArrayList<>(listeners);
        }
        for (PlayerEventListener listener : targets) {
            listener.onNotify(sender, messageID, event);
        }
    }
}
