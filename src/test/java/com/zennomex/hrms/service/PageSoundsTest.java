/*
 * Tests that bridge calls from an offline web page start the music service with a play code. Each
 * sound plays to its end, after which the service stops itself. The RFID tone service stays alive
 * while overlapping tones play. Playback is simulated by ShadowMediaPlayer: setUp gives each raw
 * sound a fixed length and collects every new player's shadow in creation order.
 */
package com.zennomex.hrms.service;

import android.app.*;
import android.content.Intent;
import android.os.Looper;

import com.zennomex.hrms.*;
import com.zennomex.hrms.base.WebPage;

import backend.BackendServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

@RunWith(RobolectricTestRunner.class)
public class PageSoundsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * In creation order: 0 and 1 belong to the two page sounds, and 2 to the first RFID tone.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private BackendServer server;

    /** Each sound lasts half a second. */
    @Before
    public void setUp() {
        server = Backend.start();
        for (int sound : new int[]{R.raw.yes_music, R.raw.error_music, R.raw.rfid_music}) {
            // MediaInfo(500, 0) means a 500 ms duration and no preparation delay, for the resource
            // URI that the services load.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void play(int millis) {
        // Advances the paused main looper's clock, so that the shadow player's completion fires
        // once the duration has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pageSoundsPlayOnceAndStop() throws Exception {
        WebPage page = WebPage.offline("M102", "报销");
        // Each row holds the bridge method, the playCode extra it should send and the raw resource
        // id it should play.
        String[][] sounds = {{"playCorrectBgMusic", "Y", "" + R.raw.yes_music}, {"playBackgroundMusic", "E", "" + R.raw.error_music}};
        for (String[] sound : sounds) {
            page.call("BaseBridge", sound[0], "{}");
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(sound[1], start.getStringExtra("playCode"));
            Service service = Robolectric.buildService(PlayBackgroundMusicService.class, start).create().startCommand(0, 1).get();
            // The player created by this service start is the last one in the list.
            ShadowMediaPlayer player = players.get(players.size() - 1);
            assertEquals(sound[2] + " " + STARTED, player.getSourceResId() + " " + player.getState());
            // 600 ms is past the 500 ms length, so the player has ended and the service has
            // stopped itself.
            play(600);
            assertEquals(END, player.getState());
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
        // An RFID read starts its tone; a second read while it plays keeps the service until both end.
        ServiceController<PlayRFIDMusicService> tones = Robolectric.buildService(PlayRFIDMusicService.class).create();
        tones.startCommand(0, 1);
        play(300);
        tones.startCommand(0, 2);
        play(300);
        // Tone 1 started at 0 ms and has ended by 600 ms, but tone 2, started at 300 ms, runs
        // until 800 ms, so the service is still alive.
        assertEquals(R.raw.rfid_music + " " + END, players.get(2).getSourceResId() + " " + players.get(2).getState());
        assertFalse(shadowOf(tones.get()).isStoppedBySelf());
        // At 900 ms tone 2 has ended as well, and only then does the service stop itself.
        play(300);
        assertTrue(shadowOf(tones.get()).isStoppedBySelf());
    }
}
