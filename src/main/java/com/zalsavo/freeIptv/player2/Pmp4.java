/*
 * Builds its screen in code and plays one media link. onCreate first calls readMedia, then lays
 * out a black frame with the video and a title overlay, attaches a MediaController and starts
 * playback. Subclasses change only readMedia to take the media from somewhere else, and the rest
 * of onCreate stays shared.
 */
package com.zalsavo.freeIptv.player2;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalsavo.freeIptv.espelhamentocast.common.MediaItem;

/**
 * Plays the link of the extras "titulo", "imagem", "link" and "categ" (the list link) with the
 * framework's VideoView and shows the title above it. PlayerVideos shows its "media" bundle the
 * same way.
 */
public class Pmp4 extends AppCompatActivity {

    protected VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any view exists, so an override may use the intent but not videoView.
        MediaItem media = readMedia();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(16, 16, 16, 16);
        titleView.setText(media.getTitle());
        // Added after the video so FrameLayout draws it on top; the padding is 16 pixels, not
        // density-scaled.
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
        setTitle(media.getTitle());

        videoView.setMediaController(new MediaController(this));
        // Without a link the screen still opens with its title, but nothing plays.
        if (media.getUrl() != null) {
            videoView.setVideoURI(Uri.parse(media.getUrl()));
            videoView.start();
        }
    }

    /**
     * The media to play, taken from this screen's extras.
     */
    protected MediaItem readMedia() {
        MediaItem media = new MediaItem();
        media.setTitle(getIntent().getStringExtra("titulo"));
        // Added even when the extra is missing, so getImage(0) then returns null.
        media.addImage(getIntent().getStringExtra("imagem"));
        media.setUrl(getIntent().getStringExtra("link"));
        media.setListLink(getIntent().getStringExtra("categ"));
        return media;
    }
}
