/*
 * Robolectric checks of the favourite slots and the lyric line. A favourite is stored as a file
 * path under i1 to i10, and its lyrics under ly plus the slot number. Tests either seed those keys
 * before start, or add through a picker dialog opened by the pick helper. They then read the slot
 * texts, the preferences and the player. Host supplies the files, the preferences and the looper
 * time.
 */
package com.quaranix.xxmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ten favourite slots, and lyrics. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Index n holds the view id of slot n; slot 0 holds the track played from the library.
     */
    private static final int[] SLOTS = {R.id.p0, R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5,
            R.id.p6, R.id.p7, R.id.p8, R.id.p9, R.id.p10};
    @Rule
    public final Host host = new Host();

    private static TextView slot(MainActivity activity, int n) {
        return activity.findViewById(SLOTS[n]);
    }

    /** Opens a picker with the given button and picks the row "n- path" of the file. */
    private static Dialog pick(MainActivity activity, int button, File file) {
        activity.findViewById(button).performClick();
        // Lets posted work run so the picker's rows exist before they are read.
        Host.idle(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup rows = picker.findViewById(R.id.result);
        // Rows alternate with thin separator lines, so the loop steps by 2 and numbers child i as
        // i/2+1. The third file is child 4, reading "3- " plus its path.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            TextView row = (TextView) rows.getChildAt(i);
            if (row.getText().toString().equals((i / 2 + 1) + "- " + file.getPath())) {
                row.performClick();
                return picker;
            }
        }
        throw new AssertionError(file + " not in " + Host.rows(rows));
    }

    private static void save(String key, File file) {
        // commit() writes at once, so the key is stored before host.start reads it.
        Host.prefs().edit().putString(key, file.getPath()).commit();
    }

    @Test
    public void addPlaysThePickAndSavesItInTheNextSlot() throws Exception {
        host.audio("a.mp3", 20000);
        File b = host.audio("b.mp3", 20000);
        MainActivity activity = host.start();

        // Adding b plays it and puts it in slot 1, leaving slot 0 empty.
        Dialog picker = pick(activity, R.id.add, b);

        assertFalse(picker.isShowing());
        assertEquals("b.mp3", slot(activity, 1).getText().toString());
        assertEquals("", slot(activity, 0).getText().toString());
        assertTrue(Host.prefs().getString("i1", "").endsWith("card/b.mp3"));
        assertTrue(activity.mp.isPlaying());
        assertTrue(activity.findViewById(R.id.add).isClickable());
        assertTrue(activity.findViewById(R.id.add2).isClickable());

        // add2 fills the next free slot, here 2.
        pick(activity, R.id.add2, new File(host.card, "a.mp3"));

        assertEquals("a.mp3", slot(activity, 2).getText().toString());
        assertTrue(Host.prefs().getString("i2", "").endsWith("card/a.mp3"));
    }

    @Test
    public void thePickerOfAnEmptyLibrarySaysSo() {
        MainActivity activity = host.start();

        activity.findViewById(R.id.add).performClick();
        Host.idle(100);

        assertEquals(Arrays.asList("No media found"), Host.rows(ShadowDialog.getLatestDialog().findViewById(R.id.result)));
    }

    @Test
    public void favouritesSurviveARestartWithoutTheUnplayableOnes() throws Exception {
        save("i1", host.audio("a.mp3", 20000));
        // Slot 2 holds a file the player can't open. On restart it is dropped and b and c move up:
        // i2 is rewritten to b, slot 4 stays empty, and no player is left prepared.
        save("i2", host.unplayable("x.mp3"));
        File b = host.audio("b.mp3", 20000);
        save("i3", b);
        save("i4", host.audio("c.mp3", 20000));

        MainActivity activity = host.start();

        assertEquals("a.mp3", slot(activity, 1).getText().toString());
        assertEquals("b.mp3", slot(activity, 2).getText().toString());
        assertEquals("c.mp3", slot(activity, 3).getText().toString());
        assertEquals("", slot(activity, 4).getText().toString());
        assertEquals(b.getPath(), Host.prefs().getString("i2", null));
        assertEquals(0, host.leftOpen());
    }

    @Test
    public void withTenSavedTheNextGoesIntoSlotOne() throws Exception {
        // All ten keys filled, with lyrics on slot 1. An eleventh add replaces slot 1 and clears
        // ly1, while slot 2 keeps f2.
        for (int i = 1; i <= 10; i++) {
            save("i" + i, host.audio("f" + i + ".mp3", 20000));
        }
        Host.prefs().edit().putString("ly1", "[(0)]#Old\n").commit();
        File last = host.audio("last.mp3", 20000);
        MainActivity activity = host.start();

        pick(activity, R.id.add, last);

        assertEquals("last.mp3", slot(activity, 1).getText().toString());
        assertEquals("f2.mp3", slot(activity, 2).getText().toString());
        assertTrue(Host.prefs().getString("i1", "").endsWith("card/last.mp3"));
        assertEquals("", Host.prefs().getString("ly1", null));
        slot(activity, 1).performClick();
        // With ly1 emptied, playing slot 1 shows "No lyrics".
        assertEquals("No lyrics", ((TextView) activity.findViewById(R.id.lyrics)).getText().toString());
    }

    @Test
    public void favouritesPlayWalkAndWrapAndRemoveClosesUp() throws Exception {
        save("i1", host.audio("a.mp3", 20000));
        save("i2", host.audio("b.mp3", 20000));
        save("i3", host.audio("c.mp3", 20000));
        MainActivity activity = host.start();
        TextView details = activity.findViewById(R.id.details);

        // The walk wraps over the three filled slots: b, next c, next a, prev c, prev b. Remove
        // then deletes b and shifts c into slot 2, clearing i3.
        slot(activity, 2).performClick();
        assertEquals("Now playing: b.mp3", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mp.isPlaying());
        activity.findViewById(R.id.next).performClick();
        assertTrue(details.getText().toString().startsWith("Title: c.mp3"));
        activity.findViewById(R.id.next).performClick();
        assertTrue(details.getText().toString().startsWith("Title: a.mp3"));
        activity.findViewById(R.id.prev).performClick();
        assertTrue(details.getText().toString().startsWith("Title: c.mp3"));
        activity.findViewById(R.id.prev).performClick();

        activity.findViewById(R.id.remove).performClick();

        assertEquals("a.mp3", slot(activity, 1).getText().toString());
        assertEquals("c.mp3", slot(activity, 2).getText().toString());
        assertEquals("", slot(activity, 3).getText().toString());
        assertTrue(Host.prefs().getString("i2", "").endsWith("card/c.mp3"));
        assertEquals("", Host.prefs().getString("i3", ""));
    }

    @Test
    public void lyricsFollowPlaybackFromTheirMarks() throws Exception {
        host.audio("a.mp3", 20000);
        // A lyric line "[(s)]#text" shows text from s seconds of playback.
        File lyrics = host.file("Lyrics/a.txt", "[(5)]#Hello\n[(8)]#World\n");
        File plain = host.file("notes.txt", "just words");
        File late = host.file("Lyrics/late.txt", "Take (2)\n[(12)]#Late\n");
        MainActivity activity = host.start();
        TextView line = activity.findViewById(R.id.lyrics);

        activity.findViewById(R.id.ladd).performClick();
        assertEquals("Please choose an Audio first", ShadowToast.getTextOfLatestToast());

        Host.row(activity, "a.mp3").performClick();
        // A file without marks gives a toast and keeps the picker open, so it is dismissed by
        // hand.
        Dialog picker = pick(activity, R.id.ladd, plain);
        assertEquals("This file does not contain lyrics!!", ShadowToast.getTextOfLatestToast());
        assertEquals("No lyrics", line.getText().toString());
        assertTrue(picker.isShowing());
        picker.dismiss();

        picker = pick(activity, R.id.ladd, lyrics);

        assertFalse(picker.isShowing());
        // The lyrics are saved under ly0, the slot of the library track.
        assertEquals("[(5)]#Hello\n[(8)]#World\n", Host.prefs().getString("ly0", ""));
        // Playback began at the row tap and the two picks idled 200 ms, so these checks fall near
        // 3.2, 5.2, 7.2 and 8.2 s. The line is blank before 5 s, reads Hello from 5 s and World
        // from 8 s.
        Host.idle(3000);
        assertEquals("", line.getText().toString());
        Host.idle(2000);
        assertEquals("Hello", line.getText().toString());
        Host.idle(2000);
        assertEquals("Hello", line.getText().toString());
        Host.idle(1000);
        assertEquals("World", line.getText().toString());

        // Picked near 8.3 s: about 1 s later it is blank, since "Take (2)" carries no mark, and
        // near 12.3 s it reads Late.
        pick(activity, R.id.ladd, late);
        Host.idle(1000);
        assertEquals("", line.getText().toString());
        Host.idle(3000);
        assertEquals("Late", line.getText().toString());
    }

    @Test
    public void lyricsHelpExplainsTheFormat() {
        MainActivity activity = host.start();

        // Sidebar row 5 is the lyrics help; its negative button closes the dialog once the looper
        // runs.
        Host.sidebar(activity, 5);

        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = help.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("[(xx)]#..."));
        help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(10);
        assertFalse(help.isShowing());
    }
}
