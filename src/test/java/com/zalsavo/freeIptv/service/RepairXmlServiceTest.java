/*
 * Runs RepairXmlService on a small m3u written to the cache directory and compares the output file
 * line by line. It then checks that the "action" broadcast arrives only after a delay. A second
 * test calls onStartCommand with a null intent, as a sticky restart does, and expects START_STICKY
 * back.
 */
package com.zalsavo.freeIptv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RepairXmlServiceTest {
    /**
     * The tvg-logo attribute the service writes wherever an entry's logo is empty or missing.
     */
    private static final String LOGO = "tvg-logo=\"https://images.example/cloud/IPTV/zx.png\"";

    @Test
    public void repairsTheM3uAndSendsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File from = new File(app.getCacheDir(), "in.m3u");
        File to = new File(app.getCacheDir(), "out.m3u");
        Files.write(from.toPath(), Arrays.asList(
                "#EXTM3U",
                "#EXTINF:-1 tvg-logo=\"\" group-title=\"Noticias\",Canal A",
                "http://127.0.0.1/a.m3u8",
                "#EXTINF:-1 tvg-name=\"\"radio=true tvg-logo=\"http://127.0.0.1/b.png\",Radio B",
                "http://127.0.0.1/b.mp3",
                "#EXTINF:-1,Canal C",
                "http://127.0.0.1/c.ts"), StandardCharsets.UTF_8);

        Intent start = new Intent(app, RepairXmlService.class).putExtra("from", from.getPath()).putExtra("to", to.getPath());
        Robolectric.buildService(RepairXmlService.class, start).create().startCommand(0, 1);
        // The repair runs on a worker thread: wait until it has queued the "action" broadcast.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
            Thread.sleep(10);
        }

        // The header has no group: it is dropped. Empty logos are filled, the radio tag goes and
        // the last group is carried down to the entries without one.
        assertEquals(Arrays.asList(
                "#EXTINF:-1 " + LOGO + " group-title=\"Noticias\",Canal A",
                "http://127.0.0.1/a.m3u8",
                "#EXTINF:group-title=\"Noticias\"-1  tvg-logo=\"http://127.0.0.1/b.png\",Radio B",
                "http://127.0.0.1/b.mp3",
                "#EXTINF:group-title=\"Noticias\"-1 " + LOGO + ", Canal C",
                "http://127.0.0.1/c.ts"), Files.readAllLines(to.toPath(), StandardCharsets.UTF_8));

        // The broadcast is posted with a delay: it has not been sent yet, and it has been sent
        // once 1.5 s of looper time has passed.
        assertFalse(sentAction(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(sentAction(app));
    }

    @Test
    public void stickyRestartWithoutIntentDoesNotCrash() {
        RepairXmlService service = Robolectric.buildService(RepairXmlService.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }

    /**
     * Scans every broadcast recorded by the shadow application for the action "action".
     */
    private static boolean sentAction(Application app) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("action".equals(i.getAction())) return true;
        }
        return false;
    }
}
