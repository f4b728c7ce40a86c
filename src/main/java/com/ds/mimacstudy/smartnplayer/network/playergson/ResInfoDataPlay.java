package com.ds.mimacstudy.smartnplayer.network.playergson;

/**
 * Reply of the player's streaming info call as GomiPlayerNetworkInterface declares it. Its callers
 * read that reply as player.PlayData, so no code reads this type and it declares no fields.
 */
public class ResInfoDataPlay {
}
