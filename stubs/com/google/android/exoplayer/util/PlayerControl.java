// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.util.PlayerControl): holds the player
// it controls.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Unlike ExoPlayer's class, this stub implements none of the MediaPlayerControl methods.
 */
public class PlayerControl {
    private final ExoPlayer player;

    public PlayerControl(ExoPlayer player) {
        this.player = player;
    }
}
