/*
 * Reuses Pmp4's screen and playback unchanged and replaces only where the media comes from: the
 * "media" extra bundle instead of separate string extras.
 */
package com.zalsavo.freeIptv.espelhamentocast.mp;

import com.zalsavo.freeIptv.espelhamentocast.common.MediaItem;
import com.zalsavo.freeIptv.player2.Pmp4;

/**
 * Plays a link that is not an .m3u8, handed over as the "media" bundle (CastMedia), in the same
 * screen as Pmp4.
 */
public class PlayerVideos extends Pmp4 {

    @Override
    protected MediaItem readMedia() {
        return MediaItem.fromBundle(getIntent().getBundleExtra("media"));
    }
}
