package com.ds.mimacstudy.smartnplayer.network.playergson;

/**
 * The reply type that GomiPlayerNetworkInterface's streaming info call first named. The call now
 * returns player.PlayData, which its callers read, so no code uses this type; it declares no fields.
 */
public class ResInfoDataPlay {
}
