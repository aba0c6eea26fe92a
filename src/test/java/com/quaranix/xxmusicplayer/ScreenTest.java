/*
 * Robolectric tests that drive MainActivity through the Host rule and check what the user would
 * see: theme choice, sharing, the details dialog, the tabs, the sidebar and the sleep timer. Each
 * theme button is clicked in turn, then the test checks the main background drawable and the saved
 * "theme" number, which a restarted screen must read back. The share tests run once with the
 * default metadata retriever and once with ArtworkRetriever, so the artwork options appear or stay
 * hidden. The sleep tests check how typed minutes are stored as seconds and how idle time since
 * the last touch leads to countdown toasts.
 */
package com.quaranix.xxmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Themes, sharing, the details dialog, the tabs, the sidebar and the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * Drawables in the order the theme buttons pick them. Index i pairs with THEME_BUTTONS[i], and
     * the saved theme number is i + 1, so theme 9 is index 8, tt9.
     */
    private static final int[] THEMES = {R.drawable.background2, R.drawable.theme3, R.drawable.guitar,
            R.drawable.theme2, R.drawable.tt19, R.drawable.hellrider, R.drawable.tt7, R.drawable.tt8,
            R.drawable.tt9, R.drawable.tt10, R.drawable.tt11, R.drawable.tt12, R.drawable.tt13,
            R.drawable.tt14, R.drawable.tt15, R.drawable.tt16, R.drawable.tt17, R.drawable.tt18};
    /**
     * Must stay the same length as THEMES, 18 each, or the loop below would index past this array.
     */
    private static final int[] THEME_BUTTONS = {R.id.t1, R.id.t2, R.id.t3, R.id.t4, R.id.t5, R.id.t6,
            R.id.t7, R.id.t8, R.id.t9, R.id.t10, R.id.t11, R.id.t12, R.id.t13, R.id.t14, R.id.t15,
            R.id.t16, R.id.t17, R.id.t18};

    /**
     * JUnit only applies a rule held in a public field. Tests get their activity from
     * host.start(), audio files from host.audio and the storage root from host.storage.
     */
    @Rule
    public final Host host = new Host();

    /**
     * Resource id the view's background was inflated from, read through Robolectric's shadow, so
     * assertions can compare it with R.drawable ids.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void eachThemeIsShownSavedAndRestored() {
        MainActivity activity = host.start();
        View main = activity.findViewById(R.id.maintheme);

        for (int i = 0; i < THEMES.length; i++) {
            // The themes dialog is opened again each round because picking a theme closes it.
            Host.sidebar(activity, 1);
            Dialog themes = ShadowDialog.getLatestDialog();
            themes.findViewById(THEME_BUTTONS[i]).performClick();
            assertFalse(themes.isShowing());
            assertEquals(THEMES[i], background(main));
            // The stored number is 1-based: the first button saves 1, and 0 is only the default
            // passed to getInt.
            assertEquals(i + 1, Host.prefs().getInt("theme", 0));
        }
        // commit is synchronous, so the value is written before the restarted screen reads it.
        Host.prefs().edit().putInt("theme", 9).commit();

        MainActivity restarted = host.start();

        // The restarted screen reads theme 9 and shows THEMES[8].
        assertEquals(R.drawable.tt9, background(restarted.findViewById(R.id.maintheme)));
    }

    /** The test's part of the host: a retriever that finds artwork in every file, as one with a cover would. */
    @Implements(MediaMetadataRetriever.class)
    public static class ArtworkRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        protected byte[] getEmbeddedPicture() {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A blank 4x4 bitmap is enough to count as a cover. PNG is lossless, so the quality of
            // 100 has no effect.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            return png.toByteArray();
        }
    }

    @Test
    public void shareOffersSongAndDetailsButNoArtworkWhereThereIsNone() throws Exception {
        MainActivity activity = host.start();
        Host.sidebar(activity, 3);
        // With no song chosen, the share item gives a toast instead of a dialog.
        assertEquals("Nothing to share.", ShadowToast.getTextOfLatestToast());

        File a = host.audio("a.mp3", 20000);
        Host.tag(a, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        Host.sidebar(activity, 2);
        Host.idle(500);
        Host.row(activity, "a.mp3").performClick();
        Host.sidebar(activity, 3);
        Dialog share = ShadowDialog.getLatestDialog();

        // The default shadow retriever finds no embedded picture, so both options that include
        // artwork stay hidden.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.sart).getVisibility());
        assertEquals(View.INVISIBLE, share.findViewById(R.id.sad).getVisibility());
        share.findViewById(R.id.song).performClick();
        // The started activity wraps the send intent in EXTRA_INTENT, so the test reads the inner
        // intent.
        Intent song = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, song.getAction());
        assertEquals("audio/*", song.getType());
        assertEquals(Uri.fromFile(a), song.getParcelableExtra(Intent.EXTRA_STREAM));
        share.findViewById(R.id.sdet).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // No title tag is set, so the file name stands in as the title, followed by the tagged
        // artist.
        assertEquals("This my favorite song!\nTitle: a.mp3\nArtist: Ann\n", details.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The shadow swap makes every file report artwork, so the artwork options are usable.
     */
    @Test
    @Config(shadows = ArtworkRetriever.class)
    public void shareWritesTheArtworkAndSendsIt() throws Exception {
        // The file exists before start, so its row is listed at launch without going through
        // sidebar item 2.
        host.audio("a.mp3", 20000);
        MainActivity activity = host.start();
        Host.row(activity, "a.mp3").performClick();
        Host.sidebar(activity, 3);
        Dialog share = ShadowDialog.getLatestDialog();

        share.findViewById(R.id.sart).performClick();

        // Artwork is written to sharer/share.png under the host storage, and that file is what
        // gets sent.
        File png = new File(host.storage, "sharer/share.png");
        assertTrue(png.length() > 0);
        Intent art = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", art.getType());
        assertEquals(Uri.fromFile(png), art.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.sad).performClick();

        Intent both = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, both.getAction());
        // With no artist tag, the text has only the title line, and the "favorite song" line from
        // the details-only share does not appear.
        assertEquals("Title: a.mp3\n", both.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theDetailsPanelOpensTheFullDetails() throws Exception {
        File a = host.audio("a.mp3", 20000);
        Host.tag(a, MediaMetadataRetriever.METADATA_KEY_TITLE, "Alpha");
        Host.tag(a, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        Host.tag(a, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        MainActivity activity = host.start();
        activity.findViewById(R.id.details).performClick();
        // With no song chosen, the details button opens no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
        Host.row(activity, "a.mp3").performClick();

        activity.findViewById(R.id.details).performClick();

        Dialog details = ShadowDialog.getLatestDialog();
        String text = ((TextView) details.findViewById(R.id.ddetails)).getText().toString();
        // Untagged fields read Unknown. The duration tag of 20000 ms is shown as mm:ss, 00:20.
        assertTrue(text, text.startsWith("Details:\n\nTitle: Alpha\nArtist: Unknown\nAlbum: Unknown\nYear: 1999\n"
                + "Genre: Unknown\nDuration: 00:20\nPath: "));
        // Only the end of the path is fixed; its start depends on the host storage.
        assertTrue(text, text.endsWith("card/a.mp3\n"));
        details.findViewById(R.id.exit).performClick();
        assertFalse(details.isShowing());
    }

    @Test
    public void eachTabShowsItsPanelAlone() {
        MainActivity activity = host.start();
        int[] tabs = {R.id.vfavorite, R.id.vplaylist, R.id.blyrics, R.id.bdetails};
        // panels[t] lists the views tab t should show, and all is the union of every panel.
        int[][] panels = {{R.id.favorite, R.id.favoritelist}, {R.id.playlist}, {R.id.vlyric, R.id.tlyric}, {R.id.image}};
        int[] all = {R.id.favorite, R.id.favoritelist, R.id.playlist, R.id.vlyric, R.id.tlyric, R.id.image};

        for (int t = 0; t < tabs.length; t++) {
            activity.findViewById(tabs[t]).performClick();
            int shown = 0;
            for (int id : all) {
                if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                    shown++;
                }
            }
            // Matching the visible count against panels[t], together with each listed view being
            // visible, proves that no other panel is showing.
            assertEquals(panels[t].length, shown);
            for (int id : panels[t]) {
                assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
            }
            for (int other = 0; other < tabs.length; other++) {
                // Only the selected tab gets the moves background; the others get movesoff.
                assertEquals(other == t ? R.drawable.moves : R.drawable.movesoff,
                        background(activity.findViewById(tabs[other])));
            }
        }
    }

    @Test
    public void theMenuButtonOpensTheSidebar() {
        MainActivity activity = host.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);

        ((android.view.ViewGroup) activity.findViewById(R.id.equalizer).getParent()).getChildAt(0).performClick();
        // The drawer opens by animation. Fifty rounds of computeScroll with 16 ms each, 800 ms in
        // all, step it to the end.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            Host.idle(16);
        }

        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.sidebar)));
    }

    private static void setSleep(MainActivity activity, String minutes) {
        // Sidebar item 4 opens the sleep dialog; Set must close it.
        Host.sidebar(activity, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(minutes);
        dialog.findViewById(R.id.set).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void touch(MainActivity activity) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is enough to count as user activity.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void aRecreatedScreenStopsTheOldSleepTimer() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = screen.get();

        // The first screen is fully destroyed before a new one starts.
        screen.pause().stop().destroy();
        MainActivity recreated = host.start();
        Host.idle(3000);

        // After 3000 ms the new screen's counter reads 3, one per second, while the destroyed
        // screen's stays at 0, so its timer stopped with it.
        assertEquals(0, old.sleep);
        assertEquals(3, recreated.sleep);
    }

    @Test
    public void theSleepTimerTakesMinutesAndWarnsAfterIdleTime() {
        MainActivity activity = host.start();
        Host.sidebar(activity, 4);
        // The dialog offers 30 minutes before anything is set.
        assertEquals("30", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        setSleep(activity, "45");
        // Minutes are stored as seconds: 45 × 60 = 2700.
        assertEquals(2700, Host.prefs().getInt("sleepme", 0));
        assertEquals("Sleep timer is set to 45 Mins", ShadowToast.getTextOfLatestToast());
        setSleep(activity, "1");
        // One minute takes the singular "Min".
        assertEquals("Sleep timer is set to 1 Min", ShadowToast.getTextOfLatestToast());
        setSleep(activity, "0");
        // Zero is rejected here, and empty input below, and both fall back to 30 minutes, 1800 s.
        assertEquals(1800, Host.prefs().getInt("sleepme", 0));
        assertEquals("Wrong input!\nSleep timer will be set to 30 Mins", ShadowToast.getTextOfLatestToast());
        setSleep(activity, "");
        assertEquals("Wrong input!\nSleep timer will be set to 30 Mins", ShadowToast.getTextOfLatestToast());

        setSleep(activity, "11");
        // Each touch restarts the idle count, so the warnings are timed from the last touch.
        touch(activity);
        Host.idle(40000);
        touch(activity);
        Host.idle(40000);
        // 80 s have passed since the timer was set, beyond the 60 s at which 11 minutes would
        // leave 10, but only 40 s since the last touch, so no warning yet.
        assertEquals("Sleep timer is set to 11 Mins", ShadowToast.getTextOfLatestToast());
        Host.idle(20000);
        // 60 s idle leaves 10 of the 11 minutes.
        assertEquals("Sleeping in 10 minutes.", ShadowToast.getTextOfLatestToast());
        Host.idle(300000);
        // 360 s idle leaves 5 minutes.
        assertEquals("Sleeping in 5 minutes.", ShadowToast.getTextOfLatestToast());
        Host.idle(240000);
        // 600 s idle leaves 1 minute.
        assertEquals("Sleeping in 1 minute!", ShadowToast.getTextOfLatestToast());
        Host.idle(50000);
        // 650 s idle leaves 10 s of the 660 s.
        assertEquals("Sleeping in 10s", ShadowToast.getTextOfLatestToast());
    }
}
