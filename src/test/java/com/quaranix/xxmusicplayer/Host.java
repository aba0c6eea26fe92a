package com.quaranix.xxmusicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The tests' part of the host: the phone's storage, the media the player can open, and the user's
 * answer to the storage request. Internal storage is root/storage/emulated/0; the test's own files
 * lie on an SD card, root/storage/card, which the scan reaches by walking two levels up. A rule:
 * each test gets a new temporary root.
 */
public final class Host extends TemporaryFolder {
    File storage;
    File card;
    /** Every media player the app makes. */
    final List<MediaPlayer> players = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        super.before();
        storage = newFolder("storage", "emulated", "0");
        card = newFolder("storage", "card");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The players the app opened and left, neither playing nor released. */
    int leftOpen() {
        int open = 0;
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARED) {
                open++;
            }
        }
        return open;
    }

    /**
     * The names the media framework knows a file by: its path, and the same path relative to the
     * app's working folder, the root on a phone and in these tests (the library rows name files
     * that way).
     */
    static String[] sources(File f) {
        return new String[]{f.getPath(), f.getPath().substring(1)};
    }

    /** An audio file on the card that the media player opens, lasting ms milliseconds. */
    public File audio(String name, int ms) throws IOException {
        File f = file(name, "audio");
        for (String source : sources(f)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
        return f;
    }

    /** A file on the card that the media player can't open. */
    File unplayable(String name) throws IOException {
        File f = file(name, "not audio");
        for (String source : sources(f)) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(source), new IOException("can't open " + source));
        }
        return f;
    }

    /** A tag of the file, as the metadata retriever reads it. */
    static void tag(File f, int key, String value) {
        for (String source : sources(f)) {
            ShadowMediaMetadataRetriever.addMetadata(source, key, value);
        }
    }

    /** A file on the card with the given text. */
    File file(String name, String text) throws IOException {
        File f = new File(card, name);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    /** Starts the screen as Android does, and grants storage as the user would. */
    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(23, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(500);
        return activity;
    }

    MainActivity start(Intent intent) {
        return start(MainActivity.class, intent);
    }

    MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** The library row that shows the file name. */
    public static TextView row(Activity activity, String name) {
        ViewGroup library = activity.findViewById(R.id.defaultlist);
        for (int i = 0; i < library.getChildCount(); i++) {
            View v = library.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().endsWith("- " + name)) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no row for " + name + " in " + rows(library));
    }

    /** Taps a sidebar row: 0 equalizer, 1 themes, 2 rescan, 3 share, 4 sleep timer, 5 lyrics help. */
    static void sidebar(MainActivity activity, int row) {
        ((ListView) activity.findViewById(R.id.sidebar)).performItemClick(null, row, row);
    }

    /** The name of the track in slot 0, the one played from the library. */
    static String playing(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.p0)).getText().toString();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The texts of the TextViews in a group, the thin separator lines left out. */
    static List<String> rows(ViewGroup group) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                rows.add(((TextView) v).getText().toString());
            }
        }
        return rows;
    }
}
