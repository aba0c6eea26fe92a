/*
 * Robolectric checks of what MainActivity lists at launch. With nothing saved, it scans storage
 * and saves the paths under "dat" and the count under "fnum". With a saved list, it shows that
 * list without scanning. With no media, it shows one "No media found" row.
 */
package com.quaranix.xxmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void startScansStorageAndShowsTheLibrary() throws Exception {
        File a = host.audio("Music/a.mp3", 20000);
        File b = host.audio("b.ogg", 30000);

        MainActivity activity = host.start();

        // 23 is the request code that Host.start answers the storage request with.
        assertEquals(23, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        LinearLayout library = activity.findViewById(R.id.defaultlist);
        // The scan order is not fixed, so names are compared as a set after the three-character
        // "n- " prefix, and the numbering is checked in order.
        String first = Host.rows(library).get(0);
        String second = Host.rows(library).get(1);
        assertEquals(2, Host.rows(library).size());
        assertEquals(new HashSet<>(Arrays.asList("a.mp3", "b.ogg")),
                new HashSet<>(Arrays.asList(first.substring(3), second.substring(3))));
        assertEquals("1- ", first.substring(0, 3));
        assertEquals("2- ", second.substring(0, 3));
        // "dat" holds one path per line and "fnum" their count.
        assertEquals(2, Host.prefs().getInt("fnum", 0));
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())),
                new HashSet<>(Arrays.asList(Host.prefs().getString("dat", "").split("\n"))));
    }

    @Test
    public void startShowsTheSavedLibraryWithoutScanning() {
        // The saved path does not exist, so its row can only come from the saved list and not from
        // a scan.
        Host.prefs().edit().putString("dat", "/sdcard/Music/saved.mp3\n").putInt("fnum", 1).commit();

        MainActivity activity = host.start();

        assertEquals(Arrays.asList("1- saved.mp3"), Host.rows(activity.findViewById(R.id.defaultlist)));
    }

    @Test
    public void startWithNoMediaSaysSo() {
        MainActivity activity = host.start();

        assertEquals(Arrays.asList("No media found"), Host.rows(activity.findViewById(R.id.defaultlist)));
    }
}
