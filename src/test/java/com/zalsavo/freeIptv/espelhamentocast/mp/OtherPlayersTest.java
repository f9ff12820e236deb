/*
 * Checks that two more player screens, each started through Robolectric with the intent extras it
 * reads, end up with a VideoView holding the passed link and told to start, and with a TextView
 * showing the passed title. Both tests share assertPlays, which finds those views by walking the
 * activity's content view with the recursive find helper.
 */
package com.zalsavo.freeIptv.espelhamentocast.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalsavo.freeIptv.espelhamentocast.media.CastMedia;
import com.zalsavo.freeIptv.player2.Pmp4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class OtherPlayersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first and pre-order: the view itself is tested before its children, and children are
     * visited in index order. The first match in layout order is returned, so the title check
     * reads the first TextView on screen. Returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void assertPlays(Activity activity, String title, String link) {
        View root = activity.findViewById(android.R.id.content);
        // ShadowVideoView records START once start() has been called on the view, so this proves
        // playback was requested and not just that a URI was set.
        ShadowVideoView video = shadowOf(find(root, VideoView.class));
        assertEquals(link, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(title, find(root, TextView.class).getText().toString());
    }

    @Test
    public void pmp4PlaysItsLinkExtra() {
        // Pmp4 takes its data as separate string extras; imagem is empty and categ carries a list
        // link.
        Intent intent = new Intent(app, Pmp4.class).putExtra("titulo", "Filme").putExtra("imagem", "")
                .putExtra("link", "http://127.0.0.1:8080/filme.mp4").putExtra("categ", "http://127.0.0.1:8080/lista.m3u");
        assertPlays(Robolectric.buildActivity(Pmp4.class, intent).setup().get(), "Filme", "http://127.0.0.1:8080/filme.mp4");
    }

    @Test
    public void playerVideosPlaysItsMediaBundle() {
        CastMedia media = new CastMedia();
        media.setUrl("http://127.0.0.1:8080/video.mp4");
        media.setTitle("Video");
        media.addImage("");
        // PlayerVideos instead reads one "media" bundle built by CastMedia.toBundle. Even with
        // shouldStart false, the assertion still expects the START state.
        Intent intent = new Intent(app, PlayerVideos.class).putExtra("media", media.toBundle()).putExtra("shouldStart", false);
        assertPlays(Robolectric.buildActivity(PlayerVideos.class, intent).setup().get(), "Video", "http://127.0.0.1:8080/video.mp4");
    }
}
