/*
 * Lets the controller ask its host, before a network action, whether that action may go ahead.
 */
package online;

/**
 * Asked by the AquaN controller before an action that needs the network; the player that hosts
 * the controller answers whether it may go on.
 */
public interface OnlineChecker {

	boolean checkOnline();
}
