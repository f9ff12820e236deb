/*
 * Collects the fixed strings the app matches or stores values under: M3U playlist markers, item
 * and EPG keys, broadcast actions, parental-control keys and the package ids of outside video
 * players. Each is a compile-time constant, so its value is inlined where it is used and nothing
 * here runs or changes at run time.
 */
package com.zalsavo.freeIptv;

public class Constants {
    public static final String searchKey = "procurar";
    public static final String pltvLogoPrefix = "pltv-logo=";
    /**
     * The standard M3U tag that starts each channel's info line; the colon is part of the match.
     */
    public static final String extinfTag = "#EXTINF:";
    public static final String idKey = "id";
    public static final String fromKey = "from";
    public static final String toKey = "to";
    public static final String titleKey = "titulo";
    public static final String realTitleKey = "titulo_real";
    public static final String imageKey = "imagem";

    public static final String linkKey = "link";
    public static final String itemsKey = "itens";

    public static final String pathKey = "path";
    public static final String dataKey = "data";

    //category keys
    public static final String categoryKey = "categ";
    /**
     * Holds the same text as categoryKey, so the two compare equal and are interchangeable.
     */
    public static final String categoryAltKey = "categ";

    public static final String analyticsId = "UA-XXXXXXXXX-X";
    /**
     * Matches a tvg-logo attribute whose quoted value is empty, quotes included.
     */
    public static final String emptyTvgLogoTag = "tvg-logo=\"\"";
    /**
     * The text has tvg-name with an empty quoted value followed directly by radio=true, with no
     * space between, so it matches only that exact run of characters.
     */
    public static final String radioTag = "tvg-name=\"\"radio=true";

    public static final String appPlayerKey = "appplayer";
    public static final String appPlayer2Key = "appplayer2";
    /**
     * Package ids of outside players, given exactly as each app is installed; one differing
     * character names a different app.
     */
    public static final String mxPlayerFreePackage = "com.mxtech.videoplayer.ad";
    public static final String mxPlayerProPackage = "com.mxtech.videoplayer.pro";
    public static final String videoPlayerPackage = "video.player.videoplayer";
    public static final String bsPlayerPackage = "com.bsplayer.bspandroid.free";
    public static final String localCastPackage = "de.stefanpledl.localcast";
    public static final String vlcPackage = "org.videolan.vlc";

    /**
     * schemeSeparator below is the part both prefixes share.
     */
    public static final String httpPrefix =  "http://";
    public static final String chooseKey = "escolher";
    public static final String httpsPrefix = "https://";
    public static final String visibleKey = "visible";
    public static final String schemeSeparator = "://";
    public static final String epgNameKey = "nomeepg";
    public static final String actionKey = "action";
    public static final String programNameKey = "nomeprogram";
    public static final String restoreKey = "restore";
    public static final String epgStartKey = "startepg";
    public static final String recreateKey = "recriar";
    public static final String epgEndKey = "endepg";
    /**
     * Drawer_Fragment registers its group receiver for this action.
     */
    public static final String groupOkAction = "grupook";
    public static final String epgGmtKey = "gmtepg";
    /**
     * Drawer_Fragment sends this action after a tapped group's index is stored in selectedIndex.
     */
    public static final String groupFilterAction = "grupofilter";
    public static final String epgDataKey = "epgdata";
    public static final String epgOkKey = "epgok";
    public static final String epgVerifiedKey = "epgverifi";
    public static final String epgPrefsName = "sharedprefepg";
    public static final String listScreenKey = "listaTela";
    public static final String epgStringKey = "stringepg";
    public static final String epgHourKey = "epghour";
    public static final String epgUrlKey = "epgurl";
    public static final String filePickerAction = "filepicker.broad";
    public static final String noEpgKey = "noepg";
    public static final String positionNameKey = "posinome";
    public static final String positionStringKey = "posistring";
    public static final String parentalKey = "parental";
    public static final String parentalEnabledKey = "parental-ativado";
    public static final String parentalDisabledKey = "parental-desativado";
    public static final String parentalPassKey = "parental-pass";
    public static final String parentalNoPassKey = "parental-sempass";
    public static final String parentalNameKey = "parental-nome";
    public static final String pushKey = "pursh";
    public static final String nullKey = "nulos";
    public static final String buyActionKey = "act_buy";
    public static final String prefsNameIptv = "pref_IPTV";
    /**
     * Playlist-level tag in the same #NAME: form as extinfTag.
     */
    public static final String playlistTag = "#PLAYLISTV:";
}
