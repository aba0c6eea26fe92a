/*
 * Robolectric checks of playback: rescan, row taps, play and pause, seeking, next and previous,
 * shuffle and repeat, fast forward and rewind, shake, the home screen widget, and audio sent in by
 * another app. Host gives each file a duration in the shadowed MediaPlayer. Tests advance time
 * with Host.idle and read the timer text, the slot-0 name, toasts and the player's state.
 * WidgetHost passes provider-wide widget updates on to bound ids so the widget's views can be
 * read.
 */
package com.quaranix.xxmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Playback from the library: rescan, play, pause, seek, next and previous, shake, widget, shares. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public final Host host = new Host();

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void rescanFromTheSidebarFollowsTheStorage() throws Exception {
        host.audio("a.mp3", 20000);
        MainActivity activity = host.start();
        // Files added after start appear only after a rescan from sidebar row 2. The assertions
        // expect the unplayable file and the 10-second short.mp3 to be left out.
        File b = host.audio("b.mp3", 20000);
        host.unplayable("broken.mp3");
        host.audio("short.mp3", 10000);

        Host.sidebar(activity, 2);
        Host.idle(500);

        Host.row(activity, "a.mp3");
        Host.row(activity, "b.mp3");
        assertEquals(2, Host.rows(activity.findViewById(R.id.defaultlist)).size());
        assertEquals(2, Host.prefs().getInt("fnum", 0));
        assertTrue(Host.prefs().getString("dat", "").contains(b.getPath() + "\n"));
        assertFalse(Host.prefs().getString("dat", "").contains("broken"));
        assertFalse(Host.prefs().getString("dat", "").contains("short"));
        // No player may remain in the prepared state after the rescan.
        assertEquals(0, host.leftOpen());
    }

    @Test
    public void tappingARowPlaysItAndShowsItsDetails() throws Exception {
        File a = host.audio("a.mp3", 20000);
        host.audio("b.mp3", 20000);
        // Tagged, a shows its title, artist and a duration of 20000 ms formatted 00:20. The
        // untagged b shows its file name in all three fields.
        Host.tag(a, MediaMetadataRetriever.METADATA_KEY_TITLE, "Alpha");
        Host.tag(a, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        Host.tag(a, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        MainActivity activity = host.start();
        TextView details = activity.findViewById(R.id.details);

        Host.row(activity, "a.mp3").performClick();

        assertEquals("Title: Alpha\nDuration: 00:20\nArtist: Ann\nMore details...", details.getText().toString());
        assertEquals("Now playing: a.mp3", ShadowToast.getTextOfLatestToast());
        // The tapped row takes the first colour, and the row played before goes back to the
        // second.
        assertEquals(0xFF00E256, Host.row(activity, "a.mp3").getCurrentTextColor());
        assertTrue(activity.mp.isPlaying());

        Host.row(activity, "b.mp3").performClick();

        assertEquals("Title: b.mp3\nDuration: b.mp3\nArtist: b.mp3\nMore details...", details.getText().toString());
        assertEquals(0xFF00E256, Host.row(activity, "b.mp3").getCurrentTextColor());
        assertEquals(0xBBDDD3FF, Host.row(activity, "a.mp3").getCurrentTextColor());
        assertEquals(0, host.leftOpen());
    }

    @Test
    public void aVanishedFileRescansAndPlaysTheNextTrack() throws Exception {
        File gone = host.audio("gone.mp3", 20000);
        host.audio("kept.mp3", 20000);
        MainActivity activity = host.start();
        gone.delete();
        // Registering the path as failing and deleting it again makes the player throw on the
        // vanished file; the tap then toasts, rescans and plays the remaining track.
        host.unplayable("gone.mp3").delete();

        Host.row(activity, "gone.mp3").performClick();
        assertEquals("File not found!\n   Rescanning...", ShadowToast.getTextOfLatestToast());
        Host.idle(500);

        assertEquals(Arrays.asList("1- kept.mp3"), Host.rows(activity.findViewById(R.id.defaultlist)));
        assertEquals("kept.mp3", Host.playing(activity));
        assertTrue(activity.mp.isPlaying());
    }

    @Test
    public void playPausesAndResumesWhileTheTimerFollowsAndADragSeeks() throws Exception {
        // With 10500 ms the total shows as 00:10, so seconds are truncated. The timeline counts
        // seconds, giving progress 3 at 3 s.
        host.audio("a.mp3", 10500);
        MainActivity activity = host.start();
        TextView timer = activity.findViewById(R.id.input);
        SeekBar timeline = activity.findViewById(R.id.timeline);
        Host.row(activity, "a.mp3").performClick();

        Host.idle(3000);
        assertEquals("00:03/00:10", timer.getText().toString());
        assertEquals(3, timeline.getProgress());

        click(activity, R.id.play);
        assertFalse(activity.mp.isPlaying());
        Host.idle(2000);
        assertEquals("00:03/00:10", timer.getText().toString());
        click(activity, R.id.play);
        assertTrue(activity.mp.isPlaying());

        // A drag is simulated through the bar's listener; progress 7 seeks to 7 s, and 1 s later
        // the timer reads 00:08.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(timeline).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(timeline);
        timeline.setProgress(7);
        drag.onStopTrackingTouch(timeline);
        assertTrue(activity.mp.isPlaying());
        Host.idle(1000);
        assertEquals("00:08/00:10", timer.getText().toString());
    }

    @Test
    public void nextAndPreviousWrapShuffleStaysInTheLibraryAndAnEndedTrackMovesOn() throws Exception {
        host.audio("a.mp3", 20000);
        host.audio("b.mp3", 20000);
        host.audio("c.mp3", 20000);
        MainActivity activity = host.start();
        // Row order follows the scan, so the first and last names are read from the list. Prev
        // from the first wraps to the last, and next wraps back.
        List<String> rows = Host.rows(activity.findViewById(R.id.defaultlist));
        String first = rows.get(0).substring(3);
        String last = rows.get(2).substring(3);

        Host.row(activity, first).performClick();
        click(activity, R.id.prev);
        assertEquals(last, Host.playing(activity));
        click(activity, R.id.next);
        assertEquals(first, Host.playing(activity));
        click(activity, R.id.next);
        assertEquals(rows.get(1).substring(3), Host.playing(activity));

        // 21 s outlasts the 20 s second track, whose end moves playback on to the last one.
        Host.idle(21000);
        assertEquals(last, Host.playing(activity));
        assertTrue(activity.mp.isPlaying());

        // With shuffle on, every next stays among the three library files.
        click(activity, R.id.shuffle);
        for (int i = 0; i < 5; i++) {
            click(activity, R.id.next);
            assertTrue(Arrays.asList("a.mp3", "b.mp3", "c.mp3").contains(Host.playing(activity)));
        }
    }

    @Test
    public void repeatLoopsTheTrackAndTurnsShuffleOff() throws Exception {
        host.audio("a.mp3", 20000);
        host.audio("b.mp3", 20000);
        MainActivity activity = host.start();
        Host.row(activity, "a.mp3").performClick();
        click(activity, R.id.shuffle);
        assertSame(activity.shuon, activity.shuffle.getBackground());

        // Repeat switches shuffle's background to shuoff and loops the player, so a is still
        // playing after 25 s.
        click(activity, R.id.repeat);

        assertSame(activity.shuoff, activity.shuffle.getBackground());
        assertTrue(activity.mp.isLooping());
        Host.idle(25000);
        assertEquals("a.mp3", Host.playing(activity));
        assertTrue(activity.mp.isPlaying());
    }

    @Test
    public void fastForwardAndRewindToggleAndTurnEachOtherOff() throws Exception {
        host.audio("a.mp3", 60000);
        MainActivity activity = host.start();
        Host.row(activity, "a.mp3").performClick();
        // Pauses the track the row tap started; forward then resumes it, and after 1 s it is at
        // least 10 s in.
        click(activity, R.id.play);

        click(activity, R.id.forward);
        assertTrue(activity.mp.isPlaying());
        Host.idle(1000);
        int forwarded = activity.mp.getCurrentPosition();
        assertTrue("position " + forwarded, forwarded >= 10000);

        // Backward turns forward off and itself on; within 500 ms the position falls more than 3 s
        // below where forward left it. A second tap turns it off, and normal playback moves on.
        click(activity, R.id.backward);
        assertSame(activity.forw, activity.forward.getBackground());
        assertSame(activity.back2, activity.backward.getBackground());
        Host.idle(500);
        assertTrue(activity.mp.getCurrentPosition() < forwarded - 3000);

        click(activity, R.id.backward);
        assertSame(activity.back, activity.backward.getBackground());
        int stopped = activity.mp.getCurrentPosition();
        Host.idle(2000);
        assertTrue("from " + stopped + " to " + activity.mp.getCurrentPosition(), activity.mp.getCurrentPosition() > stopped);
    }

    @Test
    public void aShakeSkipsToTheNextTrack() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        host.audio("a.mp3", 20000);
        host.audio("b.mp3", 20000);
        MainActivity activity = host.start();
        Host.row(activity, "a.mp3").performClick();

        // A reading of about gravity alone (9.8 on y) does not skip. (15, 20, 5), of magnitude
        // about 25.5, moves to b.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        assertEquals("a.mp3", Host.playing(activity));
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{15, 20, 5}).build());

        assertEquals("b.mp3", Host.playing(activity));
    }

    /** Hands updateAppWidget(provider, views) on to the provider's bound widgets, as the launcher does. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Maps the provider to its bound ids so createWidget's widget receives the views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void theWidgetShowsTimerAndTitle() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widget = widgets.createWidget(Mywidget.class, R.layout.widget);
        host.audio("a.mp3", 20000);
        MainActivity activity = host.start();
        Host.row(activity, "a.mp3").performClick();

        Host.idle(2000);

        TextView timer = widgets.getViewFor(widget).findViewById(R.id.widgettimer);
        TextView title = widgets.getViewFor(widget).findViewById(R.id.title);
        // After 2 s the widget shows the 20 s track's timer and its name.
        assertEquals("00:02/00:20", timer.getText().toString());
        assertEquals("a.mp3", title.getText().toString());
    }

    @Test
    public void audioSharedFromAnotherAppPlaysAtOnce() throws Exception {
        File song = host.file("Download/song.mp3", "audio");
        Uri uri = Uri.fromFile(song);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri.toString()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri);

        MainActivity activity = host.start(send);

        assertTrue(activity.mp.isPlaying());
        assertEquals("Title: song.mp3", activity.details.getText().toString().split("\n")[0]);
    }

    @Test
    public void sharedAudioThatCannotBeOpenedRescans() throws Exception {
        host.audio("a.mp3", 20000);
        // The file is never created, so opening it fails; the app toasts, rescans and plays a.mp3
        // from the library.
        Uri uri = Uri.fromFile(new File(host.card, "missing.mp3"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri);

        MainActivity activity = host.start(send);

        assertTrue(ShadowToast.showedToast("File not found!\n   Rescanning..."));
        assertEquals(Arrays.asList("1- a.mp3"), Host.rows(activity.findViewById(R.id.defaultlist)));
        assertEquals("a.mp3", Host.playing(activity));
    }
}
