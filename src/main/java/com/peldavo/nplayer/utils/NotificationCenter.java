/*
 * Keeps a list of observers per name and delivers each post, as a map, to a snapshot of that list.
 * Registration and lookup are synchronized on the instance, but observers are called outside the
 * lock, so an observer may post or register without deadlocking. defaultCenter gives one lazily
 * created shared instance.
 */
package com.peldavo.nplayer.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * In-process notification bus of the player library. Observers register under a notification
 * name and are called on the posting thread with a map that holds "notificationName" and the
 * payload: one payload is the "userInfo"; with two, the first is the "object" (the sender) and the
 * second the "userInfo".
 */
public class NotificationCenter {

	private static NotificationCenter sDefaultCenter;

	private final HashMap<String, ArrayList<Observer>> mObservers = new HashMap<String, ArrayList<Observer>>();

	/**
	 * Passed as the Observable argument of every update call. This class never notifies it, so
	 * observers get their data from the map.
	 */
	private final Observable mObservable = new Observable();

	public static synchronized NotificationCenter defaultCenter() {
		if (sDefaultCenter == null) {
			sDefaultCenter = new NotificationCenter();
		}
		return sDefaultCenter;
	}

	public synchronized void addObserver(String name, Observer observer) {
		ArrayList<Observer> observers = mObservers.get(name);
		if (observers == null) {
			observers = new ArrayList<Observer>();
			mObservers.put(name, observers);
		}
		// Adding the same observer twice under one name keeps one entry, so it is called once per
		// post.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void removeObserver(String name, Observer observer) {
		ArrayList<Observer> observers = mObservers.get(name);
		if (observers != null) {
			observers.remove(observer);
		}
	}

	/**
	 * With no payload, or a null array, only the name goes into the map; payloads past the second
	 * are dropped.
	 */
	public void postNotification(String name, Object... payload) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("notificationName", name);
		if (payload != null && payload.length == 1) {
			map.put("userInfo", payload[0]);
		} else if (payload != null && payload.length > 1) {
			map.put("object", payload[0]);
			map.put("userInfo", payload[1]);
		}

		ArrayList<Observer> observers;
		synchronized (this) {
			ArrayList<Observer> registered = mObservers.get(name);
			if (registered == null) {
				return;
			}
			// A copy, so an observer may remove itself while being called.
			observers = new ArrayList<Observer>(registered);
		}
		for (Observer observer : observers) {
			observer.update(mObservable, map);
		}
	}
}
