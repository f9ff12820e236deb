package com.zalsavo.freeIptv.espelhamentocast.media;

import com.zalsavo.freeIptv.espelhamentocast.common.MediaItem;

/**
 * The writer's name for MediaItem: the same fields and the same "media" bundle.
 */
public class CastMedia extends MediaItem {
}
