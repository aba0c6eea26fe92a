/*
 * Robolectric checks of MainActivity in com.my.musicplayer, run through the shared Host rule,
 * which supplies the storage, the playable files and a granted storage permission. Each test
 * starts the screen, taps its views and advances the main looper with Host.idle. It then reads a
 * lyric line, a field or the intent the screen started.
 */
package com.my.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.quaranix.xxmusicplayer.Host;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The older copy of the screen: its lyrics, sleep timer and song share. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Host host = new Host();

    /**
     * Host.start also answers the permission request and idles 500 ms, so the library scan has
     * already run when a test starts tapping.
     */
    private MainActivity start() {
        return host.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void aStampThatIsNoMarkerBlanksTheLyricLine() throws Exception {
        File a = host.audio("a.mp3", 20000);
        // The path goes under i1, which is slot 1, and the lyrics under ly1. The first lyric line
        // "Take (2)" has no "[(" mark; the second shows "Late" from 12 s.
        Host.prefs().edit().putString("i1", a.getPath()).putString("ly1", "Take (2)\n[(12)]#Late\n").commit();
        MainActivity activity = start();
        TextView line = activity.findViewById(R.id.lyrics);

        activity.findViewById(R.id.p1).performClick();
        // Playback starts at the tap. At 5 s the line is expected blank, and after 7000 ms more,
        // at 12 s, it reads "Late".
        Host.idle(5000);
        assertEquals("", line.getText().toString());
        Host.idle(7000);
        assertEquals("Late", line.getText().toString());
    }

    @Test
    public void aRecreatedScreenStopsTheOldSleepTimer() {
        // This builds the screen directly rather than through Host.start, so no permission reply
        // is sent to it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = screen.get();

        // The first screen is torn down before a second one starts. The checks expect the old
        // screen's sleep to stay 0 while the new one reaches 3 after the 500 ms in start plus 3000
        // ms.
        screen.pause().stop().destroy();
        MainActivity recreated = start();
        Host.idle(3000);

        assertEquals(0, old.sleep);
        assertEquals(3, recreated.sleep);
    }

    @Test
    public void theSongIsSharedAsAFileUri() throws Exception {
        File a = host.audio("a.mp3", 20000);
        MainActivity activity = start();
        Host.row(activity, "a.mp3").performClick();

        activity.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.song).performClick();

        // The share starts a chooser whose EXTRA_INTENT wraps the send intent, and that intent's
        // EXTRA_STREAM must be the file Uri of a.
        Intent song = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(a), song.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
