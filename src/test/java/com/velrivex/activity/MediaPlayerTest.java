/*
 * Exercises the audio list screen, the track screen and the media tile grid under Robolectric,
 * where ShadowMediaPlayer replaces real decoding. Each player test registers TRACK with
 * addMediaInfo and resets MediaListActivity.musicType to 0 before building the list. It does this
 * because musicType and MediaListActivity.mp are static and outlive any one activity, so the list
 * and track screens share them. Clicks go through tap, which drains the main looper so work posted
 * by the click has run before the asserts. idle advances the looper's clock so playback positions
 * move and a 5000 ms track can reach its end.
 */
package com.velrivex.activity;

import static com.velrivex.activity.ListHelp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velrivex.activity.activity.mymediaplayer.MainMediaTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** The audio player (MediaListActivity, MusicItemActivity) and the media tiles (issue 8), started by intent. */
public class MediaPlayerTest extends AppTest {

    /**
     * ShadowMediaPlayer looks up media info by this exact data source, so playback only has a
     * duration if the app hands the same string to the player; the first test also fetches it over
     * the network.
     */
    static final String TRACK = "http://m2.music.126.net/feplW2VPVs9Y8lE_I08BQQ==/1386484166585821.mp3";

    /**
     * Clicks, then runs every task already due on the main looper without moving its clock, so
     * handlers posted by the click have run before the next assert.
     */
    static void tap(android.view.View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due in that span; this
     * is how playback time passes and completion fires.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playlistPlaysPausesSkipsAndLoops() throws Exception {
        // Opens a real HTTP connection to TRACK, so this test needs network access and a 200
        // answer from that server.
        HttpURLConnection c = (HttpURLConnection) new URL(TRACK).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // An MP3 carrying an ID3v2 tag begins with the ASCII bytes I, D, 3; the && chain reads
            // them in order and stops at the first mismatch.
            assertTrue(in.read() == 'I' && in.read() == 'D' && in.read() == '3');
        }
        // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay, so prepare
        // completes without the clock moving.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // A tap on the play-type button changes this static field, so each test sets 0 before
        // building the list to start in the same mode.
        MediaListActivity.musicType = 0;
        MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.list_music);
        assertEquals("呵呵呵", text(row(lv, 0), R.id.tv_music_name));

        tap(row(lv, 0).findViewById(R.id.tv_music_name)); // the first tap plays
        assertTrue(MediaListActivity.mp.isPlaying());
        // Two seconds in, so that a restart from the top after "next" can be told apart by a
        // position under 1000 ms.
        idle(2000);
        tap(list.findViewById(R.id.img_play));
        assertFalse(MediaListActivity.mp.isPlaying());
        tap(list.findViewById(R.id.img_play_next)); // the list's next track (the one track again), from its start
        assertTrue(MediaListActivity.mp.isPlaying());
        // A position under 1000 ms shows the track started again from 0 rather than resuming near
        // 2000 ms.
        assertTrue(MediaListActivity.mp.getCurrentPosition() < 1000);

        tap(list.findViewById(R.id.img_play_type));
        assertEquals(1, MediaListActivity.musicType); // 单曲循环
        // Counting from the restart, 5500 ms passes the 5000 ms end; in mode 1 completion starts
        // the track again, so the position lands near 500 ms.
        idle(5500); // past the end of the track: it starts again
        assertTrue(MediaListActivity.mp.isPlaying());
        assertTrue(MediaListActivity.mp.getCurrentPosition() < 1000);
    }

    @Test
    public void trackScreenDrivesThePlayer() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaListActivity.musicType = 0;
        MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class).setup().get();
        // Play with no row tapped yet still starts playback, as the next assert checks.
        tap(list.findViewById(R.id.img_play));
        assertTrue(MediaListActivity.mp.isPlaying());
        // getNextStartedActivity pops the intent the header click started, so MusicItemActivity is
        // built with the extras the list gave it.
        list.findViewById(R.id.img_music_header).performClick();
        ActivityController<MusicItemActivity> item = Robolectric.buildActivity(MusicItemActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        try {
            assertEquals("呵呵呵", text(item.get().getWindow().getDecorView(), R.id.tv_item_name));
            tap(item.get().findViewById(R.id.img_item_play));
            // The track screen's play button acts on the same static MediaListActivity.mp, so
            // pausing there shows on the list's player.
            assertFalse(MediaListActivity.mp.isPlaying());
            tap(item.get().findViewById(R.id.img_item_type));
            // musicType is shared as well, so the mode button on the track screen moves the list's
            // mode from 0 to 1.
            assertEquals(1, MediaListActivity.musicType);
        } finally {
            // Shuts the track screen down through its full lifecycle even when an assert above
            // fails.
            item.pause().stop().destroy();
        }
    }

    @Test
    public void mediaTilesAreSizedToTheScreenAndOpenTheMediaList() {
        MainMediaTypeActivity tiles = Robolectric.buildActivity(MainMediaTypeActivity.class).setup().get();
        DisplayMetrics dm = tiles.getResources().getDisplayMetrics();
        // Expected tile side: screen width less 10 pixels, split into 8 with integer division; a
        // 320 px wide screen gives (320 - 10) / 8 = 38.
        int side = (dm.widthPixels - 10) / 8;
        // Tiles 01 and 14 are both checked, so more than one tile must have received the computed
        // height.
        assertEquals(side, ((LinearLayout) tiles.findViewById(R.id.linear_01)).getLayoutParams().height);
        assertEquals(side, ((LinearLayout) tiles.findViewById(R.id.linear_14)).getLayoutParams().height);
        tiles.findViewById(R.id.linear_07).performClick();
        // started(tiles) names the class of the activity the tile click launched.
        assertEquals(MediaListActivity.class.getName(), started(tiles));
    }

    @Test
    public void trackLoadsOffTheMainThreadAndAClosedListLeavesNoPlayerBehind() throws Exception {
        // Same 5000 ms duration but a 3000 ms preparation delay, so playback can only begin after
        // the looper clock has moved 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(5000, 3000));
        MediaListActivity.musicType = 0;
        ActivityController<MediaListActivity> list = Robolectric.buildActivity(MediaListActivity.class).setup();
        // The player object is kept before the tap so every later state check, including after
        // destroy, reads this instance.
        MediaPlayer mp = MediaListActivity.mp;
        long before = android.os.SystemClock.uptimeMillis();
        list.get().findViewById(R.id.img_play).performClick();
        // uptimeMillis follows the Robolectric looper clock; less than 3000 ms passing during the
        // click shows the click did not wait out the preparation delay.
        assertTrue(android.os.SystemClock.uptimeMillis() - before < 3000); // the tap returns while the track loads
        // Still preparing: nothing has moved the clock yet.
        assertFalse(mp.isPlaying());
        idle(3000);
        // Once 3000 ms have passed the preparation completes and playback begins.
        assertTrue(mp.isPlaying());
        // A broadcast on the player's action carrying no extras; playback continues, so a missing
        // flag changes nothing.
        list.get().sendBroadcast(new Intent("cn.com.ttzaojiao.mediaplayer.flag")); // no flag: nothing happens
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mp.isPlaying());

        list.pause().stop().destroy();
        // END is the state ShadowMediaPlayer enters after release(), so destroying the list must
        // release the player it created.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        // the track screen with no player: its buttons and bar do nothing
        ActivityController<MusicItemActivity> item = Robolectric.buildActivity(MusicItemActivity.class).setup();
        // Each of the four buttons is tapped after the list and its player were destroyed; the
        // test passes as long as none of the taps throws.
        for (int id : new int[]{R.id.img_item_play, R.id.img_item_next, R.id.img_item_before, R.id.img_item_type}) {
            tap(item.get().findViewById(id));
        }
        ((android.widget.SeekBar) item.get().findViewById(R.id.seekbar_music)).setProgress(50);
        item.pause().stop().destroy();
    }
}
