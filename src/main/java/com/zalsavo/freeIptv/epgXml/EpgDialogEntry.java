package com.zalsavo.freeIptv.epgXml;

/**
 * A programme as listed in the player's EPG dialog (EpgAdapter): title (with its
 * "antes"/"agora"/"proximo" badge prefix), description and start.
 */
public class EpgDialogEntry extends EpgProgram {
}
