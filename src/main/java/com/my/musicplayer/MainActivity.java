/*
 * Plays local audio from one Android activity. A crawl of external storage gathers audio paths
 * into a newline-separated list kept in shared preferences and shown as a numbered library. Ten
 * favourite slots (indices 1 to 10 of list, path and lyr, with index 0 for a one-off track) form a
 * persisted ring. Picking any entry goes through audio_selceted and setmusic, which rebuild the
 * single MediaPlayer and its equalizer, bass boost and virtualizer, then press play in code.
 * Handler loops poll playback every 100 ms to move the seek bar, advance at track end,
 * fast-forward or rewind, and drive the lyrics line and the widget through the timer text. Fields
 * now, dnow, mListon, count and rcount tie the two lists together, toggle states live in button
 * backgrounds compared by reference, and a one-second tick closes the app after a set idle time.
 */
package com.my.musicplayer;

import android.Manifest;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.xxmusicplayer.Mywidget;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * All work runs on the main thread: storage crawls, file probes and list building are posted to
 * Handlers created here with short delays, not run on background threads.
 */
public class MainActivity extends AppCompatActivity {
    DrawerLayout drawer;
    /**
     * The one player shared by every control; it stays null until a track is chosen, and check and
     * quietcheck detect that by catching the exception from getDuration.
     */
    MediaPlayer mp;
    /**
     * Effects bound to the current player's audio session; eqloader creates a fresh set for each
     * new player, and setmusic releases them before the old player is released.
     */
    Virtualizer virtualizer;
    BassBoost bassboost;
    Equalizer eq;
    TextView timer, details, add2;
    Toast toast;
    /**
     * Lyrics text of the playing track, with lines such as "[(42)]#words", looked up by lyricson
     * on each timer change; empty when the track has none.
     */
    String ly = "";
    Button play, forward, backward, repeat, prev, next, shuffle, equalizer, add, ladd;
    /**
     * Toggle state is read by comparing a button's background with these exact instances by
     * reference. These objects must be passed unchanged to setpic; any other drawable object, even
     * of the same image, would not match.
     */
    Drawable pl, pau, back, forw, repon, repoff, back2, forw2, shuon, shuoff;
    SeekBar timeline;
    /**
     * list holds eleven views: slot 0 for a track played from the library or from a share, slots 1
     * to 10 for the favourite ring. mlist has one view per library entry and is rebuilt with its
     * listeners by setplaylist.
     */
    TextView[] list, mlist;
    /**
     * Parallel to list: path holds each slot's uri or file path and lyr its lyrics text; index 0
     * is cleared again once a chosen track is copied into the ring.
     */
    String[] path, lyr;
    Handler handler, forwardhandler, backwardhandler, shandler;
    Runnable runnable, backwarder, forwarder, srunnable;
    /**
     * change is raised while a preset moves the band seek bars, so their listener saves the levels
     * without renaming the preset. loopbreak is true during a timeline drag and turns progress
     * changes into seeks. mListon selects the list that next and prev step through: the library
     * when true, the favourites when false.
     */
    Boolean change, loopbreak, mListon;
    /**
     * Set when a clicked file fails to open and a rescan starts; setplaylist clears it and presses
     * next once the rebuilt list is shown.
     */
    boolean forcenext;
    TextView lyrics;
    ScrollView plist;
    ListView sidebar;
    /**
     * now is the favourite slot in use (0 for a library or shared track) and dnow the library
     * index (-1 before any pick). count is the next ring slot to write. rcount is one past the
     * highest filled slot, or 11 once all ten are used, so slots 1 to rcount-1 hold tracks. fnum
     * and lyfnum count the lines of datalist and lydatalist; sleeptimer is the allowed idle time
     * in seconds.
     */
    int lyfnum, themer, fnum, rcount, count, now, dnow, sleeptimer;
    /**
     * Shake detection: accelnow and prevaccel are the last two magnitudes of the acceleration
     * vector, and accel is a decaying sum of their differences.
     */
    float accel, accelnow, prevaccel;
    SensorEventListener mSensorListener;
    /**
     * Folder named "sharer" on external storage where shareBitmap writes the artwork file; share
     * creates it on demand.
     */
    File root;
    /**
     * True between onPause and onResume; while it is set, Toaster stays silent and a shake does
     * not skip tracks.
     */
    boolean pause;
    /**
     * Seek bars of the open equalizer dialog, indexed by band number, so presets can move them.
     */
    SeekBar[] bandseek;
    /**
     * Seconds since the last touch or key; sleeper counts it up and onUserInteraction resets it.
     */
    int sleep;
    /**
     * Last knob rotations in degrees and effect strengths on a 0 to 1000 scale; -1000 marks a
     * value not chosen yet, which leaves the knob and effect at their defaults.
     */
    float vange, bange;
    short vstr, bstr;
    /**
     * Newline-terminated absolute paths, one per line: datalist for audio files (persisted as
     * "dat") and lydatalist for text files that may hold lyrics.
     */
    StringBuilder datalist, lydatalist;

    /**
     * Sets up every field and listener. load must follow the filling of list because it writes the
     * slot labels. Listeners that reference runnables assigned further down are safe, since no
     * click can arrive before this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pause = false;
        sleep = 0;
        themer = 1;
        dnow = -1;
        // 1800 seconds is the 30-minute default, the same fallback sleeper and the sleep dialog
        // use.
        sleeptimer = 1800;
        vange = -1000;
        bange = -1000;
        vstr = -1000;
        bstr = -1000;
        shandler = new Handler();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The main content stays hidden until a posted builder, such as the one in scan, sets it
        // visible again.
        findViewById(R.id.maintheme).setVisibility(View.GONE);
        datalist = new StringBuilder("");
        lydatalist = new StringBuilder("");
        loopbreak = false;
        mListon = true;
        forcenext = false;
        now = 1;
        // Eleven entries: index 0 for a one-off track and 1 to 10 for the ring, so count and
        // rcount start at the first ring slot.
        list = new TextView[11];
        path = new String[11];
        count = 1;
        rcount = 1;
        change = false;
        fnum = 0;
        lyfnum = 0;
        handler = new Handler();
        forwardhandler = new Handler();
        backwardhandler = new Handler();
        lyr = new String[11];
        root = new File(Environment.getExternalStorageDirectory(), "sharer");
        ly = "";

        // From Jelly Bean on, the saved library is read in onRequestPermissionsResult after the
        // user answers the storage request; on older releases the same read happens here. Either
        // way, an empty saved list starts a full scan; otherwise the mediafinder3 view is clicked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            datalist = new StringBuilder(prefs.getString("dat", ""));
            fnum = prefs.getInt("fnum", 0);
            if (datalist.toString().isEmpty()) {
                scan();
            } else {
                findViewById(R.id.mediafinder3).callOnClick();
            }
        }

        try {
            loadtheme();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        shandler = new Handler();
        // Sleep tick: calls sleeper, then posts itself again one second later, so idle seconds
        // keep counting until onDestroy removes the callback.
        srunnable = new Runnable() {
            @Override
            public void run() {
                sleeper();
                shandler.postDelayed(srunnable, 1000);
            }
        };
        shandler.postDelayed(srunnable, 1000);

        timer = findViewById(R.id.input);
        timeline = findViewById(R.id.timeline);
        equalizer = findViewById(R.id.equalizer);
        lyrics = findViewById(R.id.lyrics);
        lyrics.setSelected(true);
        details = findViewById(R.id.details);
        play = findViewById(R.id.play);
        repeat = findViewById(R.id.repeat);
        backward = findViewById(R.id.backward);
        forward = findViewById(R.id.forward);
        prev = findViewById(R.id.prev);
        next = findViewById(R.id.next);
        shuffle = findViewById(R.id.shuffle);
        add = findViewById(R.id.add);
        ladd = findViewById(R.id.ladd);
        add2 = findViewById(R.id.add2);
        pl = ContextCompat.getDrawable(this, R.drawable.play);
        pau = ContextCompat.getDrawable(this, R.drawable.pause2);
        repon = ContextCompat.getDrawable(this, R.drawable.repeat);
        repoff = ContextCompat.getDrawable(this, R.drawable.repeat2);
        forw = ContextCompat.getDrawable(this, R.drawable.forward);
        forw2 = ContextCompat.getDrawable(this, R.drawable.forward2);
        back = ContextCompat.getDrawable(this, R.drawable.backward);
        back2 = ContextCompat.getDrawable(this, R.drawable.backward2);
        shuon = ContextCompat.getDrawable(this, R.drawable.shuffle);
        shuoff = ContextCompat.getDrawable(this, R.drawable.shuffle2);
        // Starts both seek buttons in their idle state, so the first reference comparison against
        // forw and back succeeds.
        setpic(forward, forw);
        setpic(backward, back);
        list[0] = findViewById(R.id.p0);
        list[1] = findViewById(R.id.p1);
        list[2] = findViewById(R.id.p2);
        list[3] = findViewById(R.id.p3);
        list[4] = findViewById(R.id.p4);
        list[5] = findViewById(R.id.p5);
        list[6] = findViewById(R.id.p6);
        list[7] = findViewById(R.id.p7);
        list[8] = findViewById(R.id.p8);
        list[9] = findViewById(R.id.p9);
        list[10] = findViewById(R.id.p10);
        plist = findViewById(R.id.playlist);
        sidebar = findViewById(R.id.sidebar);
        drawer = findViewById(R.id.drawer);
        // Restores and compacts the saved favourites; the slot views must already be in list
        // because load writes their labels.
        try {
            load();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Each drawer row reuses an existing handler by clicking a button: row 0 opens the
        // equalizer, 1 the theme picker and 3 sharing. Row 2 rescans, row 4 opens the sleep dialog
        // and row 5 quits.
        sidebar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Button button = findViewById(R.id.equalizer);
                    button.callOnClick();
                    drawer.closeDrawer(Gravity.START);
                } else if (position == 1) {
                    Button button = findViewById(R.id.settheme);
                    button.callOnClick();
                    drawer.closeDrawer(Gravity.START);
                } else if (position == 2) {
                    // Closes at once without animation; scan then hides the main view and crawls
                    // after 200 ms.
                    drawer.closeDrawer(Gravity.START, false);
                    scan();
                } else if (position == 3) {
                    Button button = findViewById(R.id.share);
                    button.callOnClick();
                    drawer.closeDrawer(Gravity.START);
                } else if (position == 4) {
                    drawer.closeDrawer(Gravity.START);
                    final Dialog set = new Dialog(MainActivity.this);
                    set.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    set.setContentView(R.layout.sleep);
                    set.setCanceledOnTouchOutside(true);
                    set.show();
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    final EditText minutes = set.findViewById(R.id.input);
                    // Shows the current limit in whole minutes, so 1800 seconds appears as 30.
                    minutes.setText(sleeptimer / 60 + "");
                    set.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            set.dismiss();
                        }
                    });
                    set.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Minutes times 60 gives seconds, so "5" stores 300. Text that is
                                // not a whole number makes parseInt throw, and zero or less is
                                // thrown on purpose; both reach the catch, which stores 1800.
                                // sleeper rereads "sleepme" every second, so the new limit applies
                                // to the idle time already counted.
                                sleeptimer = (Integer.parseInt(minutes.getText().toString()) * 60);
                                if (sleeptimer < 1) {
                                    throw new Exception();
                                }
                                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                saver.putInt("sleepme", sleeptimer);
                                saver.apply();
                                // The singular label is used only for a one-minute limit; the
                                // value is always a multiple of 60 here, so the division is exact.
                                if (sleeptimer / 60 == 1) {
                                    Toaster("Sleep timer is set to " + sleeptimer / 60 + " Min");
                                } else {
                                    Toaster("Sleep timer is set to " + sleeptimer / 60 + " Mins");
                                }

                            } catch (Exception e) {
                                sleeptimer = 1800;
                                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                saver.putInt("sleepme", sleeptimer);
                                saver.apply();
                                Toaster("Wrong input!\nSleep timer will be set to 30 Mins");
                            }
                            set.dismiss();
                        }
                    });

                } else if (position == 5) {
                    // finish alone would leave the process and its player running; System.exit
                    // ends the process and the playback with it.
                    finish();
                    System.exit(0);
                }

            }
        });
        // Placeholder toast, so Toaster always has a previous toast to cancel.
        toast = Toast.makeText(this, "y", Toast.LENGTH_SHORT);

        final ScrollView scroll = findViewById(R.id.scroll);
        // Every touch snaps this scroll view back to the top and is consumed, so it cannot be
        // scrolled by hand.
        scroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                scroll.scrollTo(0, 0);
                return true;
            }
        });

        //Accel
        accel = 0.00f;
        // Both readings start at standard gravity, so a device lying still gives a first
        // difference near zero.
        accelnow = SensorManager.GRAVITY_EARTH;
        prevaccel = SensorManager.GRAVITY_EARTH;
        mSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                prevaccel = accelnow;
                accelnow = (float) Math.sqrt((x * x + y * y + z * z));
                float delta = accelnow - prevaccel;
                // Worked shake: at rest the magnitude is about 9.8 and accel stays near 0. One
                // reading of 30 gives a difference of about 20.2, so accel exceeds 15 and next is
                // pressed. If the next reading drops back to 9.8, accel becomes about 18.2 - 20.2,
                // roughly -2, so one jolt skips only once.
                accel = accel * 0.9f + delta;

                // Ignored while paused; the listener is also unregistered in onPause.
                if (accel > 15 && !pause) {
                    next.callOnClick();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        //On TimeLine Change
        timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Without a player, check shows a toast and the bar is pinned at 0. With a player,
                // the 100 ms poll is stopped so it cannot pull the thumb back during the drag.
                if (check()) {
                    seekBar.setProgress(0);
                } else {
                    loopbreak = true;
                    handler.removeCallbacks(runnable);
                }

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (check()) {
                    seekBar.setProgress(0);
                } else {

                    // Only a user drag seeks; the poll's own setProgress leaves loopbreak false
                    // and only refreshes the label. Progress is in seconds, so 75 seeks to 75000
                    // ms, and the player stays paused until release.
                    if (loopbreak) {
                        mp.pause();
                        mp.seekTo(progress * 1000);
                    }
                    // Changing this text fires the TextWatcher below, which calls lyricson, so
                    // lyrics and widget follow every progress update.
                    timer.setText(time(seekBar.getProgress()) + "/" + time(seekBar.getMax()));
                    widget();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (check()) {
                    seekBar.setProgress(0);
                } else {

                    // Release always resumes playback, even if it was paused before the drag, and
                    // restarts the poll.
                    loopbreak = false;
                    mp.start();
                    handler.postDelayed(runnable, 100);
                    setpic(play, pau);
                }
            }
        });
        //TimeLine Looper
        handler = new Handler();
        // Playback poll: it reposts itself every 100 ms only while playing or looping. At the end
        // of a track it advances, at random under shuffle or otherwise by pressing next, and
        // stops; the play press inside setmusic then starts a new poll. Play removes this callback
        // before pausing, so a user pause is never taken for an ended track.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!mp.isPlaying() && !mp.isLooping()) {
                    setpic(play, pl);

                    if (shuffle.getBackground() == shuon) {
                        if (!mListon) {
                            Random random = new Random();
                            // nextInt(rcount - 1) + 1 falls in 1 to rcount-1, the filled ring
                            // slots; with rcount 4 it picks 1, 2 or 3.
                            int x = random.nextInt(rcount - 1) + 1;
                            list[x].callOnClick();
                        } else {
                            if (fnum != 0) {
                                Random random = new Random();
                                int x = random.nextInt(fnum);
                                mlist[x].callOnClick();
                            }
                        }

                    } else {
                        findViewById(R.id.next).callOnClick();
                    }

                } else {
                    handler.postDelayed(runnable, 100);
                }
                // Progress is the position in whole seconds, matching the max that play sets from
                // getDuration / 1000.
                timeline.setProgress(mp.getCurrentPosition() / 1000);
            }
        };

        //Equalizer
        equalizer.setOnClickListener(new View.OnClickListener() {
            // Opens only when a player exists, since the effects belong to its session. All setup
            // sits in one try, and any exception, such as effects that eqloader could not create,
            // closes the dialog.
            @Override
            public void onClick(View v) {
                if (!check()) {
                    final Dialog dequalizer = new Dialog(MainActivity.this);
                    dequalizer.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dequalizer.setContentView(R.layout.equalizer);
                    dequalizer.setCanceledOnTouchOutside(true);
                    dequalizer.show();
                    final Dialog dpresets = new Dialog(MainActivity.this);
                    dpresets.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dpresets.setContentView(R.layout.preset);
                    dpresets.setCanceledOnTouchOutside(true);
                    try {

                        //presets
                        final Button presetbutton = dequalizer.findViewById(R.id.button3);
                        //Bass
                        if (bstr != -1000) {
                            // Reapplies strengths chosen earlier; -1000 means no strength was
                            // chosen.
                            bassboost.setStrength(bstr);
                        }
                        //Virt
                        if (vstr != -1000) {
                            virtualizer.setStrength(vstr);
                        }
                        //Bass
                        final Button bass = dequalizer.findViewById(R.id.bass);
                        // Restores the knob's last rotation, so reopening the dialog shows the
                        // saved position.
                        if (bange != -1000) {
                            bass.setRotation(bange);
                        }
                        bass.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                Rect rect = new Rect();
                                double ster = 0;
                                bass.getGlobalVisibleRect(rect);
                                // Degrees of the vector from the touch point to the knob centre,
                                // -180 to 180 from atan2, mapped to 0 to 240. For example, 90
                                // gives 30 + 90 = 120, -10 gives 10 and -160 gives -160 + 390 =
                                // 230. From -90 up to -30 the knob snaps to -30 with 0; between
                                // -150 and -90 it snaps to -150 with 240.
                                float ang = (float) (Math.atan2((rect.centerY() - event.getRawY()), (rect.centerX() - event.getRawX())) * 180 / Math.PI);
                                if (ang >= -30) {
                                    bass.setRotation(ang);
                                    bange = ang;
                                    if (ang >= 0) {
                                        ster = 30 + ang;
                                    } else {
                                        ster = -ang;
                                    }

                                } else if (ang <= -150) {
                                    bass.setRotation(ang);
                                    bange = ang;
                                    ster = ang + 180 + 210;

                                } else if (ang >= -90) {
                                    bass.setRotation(-30);
                                    ster = 0;
                                    bange = -30;
                                } else {
                                    bass.setRotation(-150);
                                    ster = 240;
                                    bange = -150;
                                }

                                // Two overlays cross-fade with strength: the grey alpha falls from
                                // 255 as the gold alpha rises to 255, and at 120 both are 127.
                                dequalizer.findViewById(R.id.tbass).setBackgroundColor(Color.argb((int) ((1 - (ster / 240)) * 255), 192, 192, 192));
                                dequalizer.findViewById(R.id.ttbass).setBackgroundColor(Color.argb((int) ((ster / 240) * 255), 212, 175, 55));
                                // Action 1 is ACTION_UP, so lifting the finger clears both
                                // overlays.
                                if (1 == event.getAction()) {
                                    dequalizer.findViewById(R.id.tbass).setBackgroundColor(Color.TRANSPARENT);
                                    dequalizer.findViewById(R.id.ttbass).setBackgroundColor(Color.TRANSPARENT);
                                }

                                // Scales 0 to 240 onto the effect's 0 to 1000 strength: 120 gives
                                // 500 and 230 gives 958; the value is kept for eqloader and the
                                // next dialog.
                                bstr = (short) ((ster / 240) * 1000);
                                bassboost.setStrength(bstr);

                                // Returns false, so the touch is not consumed here.
                                return false;
                            }

                        });
                        //Virt
                        final Button virt = dequalizer.findViewById(R.id.virt);
                        if (vange != -1000) {
                            virt.setRotation(vange);
                        }
                        // Same knob logic as bass, except that the snap boundary sits at -100: -95
                        // snaps to -30 with 0, and -105 to -150 with 240.
                        virt.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                Rect rect = new Rect();
                                double ster = 0;
                                virt.getGlobalVisibleRect(rect);
                                float ang = (float) (Math.atan2((rect.centerY() - event.getRawY()), (rect.centerX() - event.getRawX())) * 180 / Math.PI);
                                if (ang >= -30) {
                                    virt.setRotation(ang);
                                    vange = ang;
                                    if (ang >= 0) {
                                        ster = 30 + ang;
                                    } else {
                                        ster = -ang;
                                    }
                                } else if (ang <= -150) {
                                    virt.setRotation(ang);
                                    ster = ang + 180 + 210;
                                    vange = ang;
                                } else if (ang >= -100) {
                                    virt.setRotation(-30);
                                    ster = 0;
                                    vange = -30;
                                } else {
                                    virt.setRotation(-150);
                                    ster = 240;
                                    vange = -150;
                                }
                                dequalizer.findViewById(R.id.tvirt).setBackgroundColor(Color.argb((int) ((1 - (ster / 240)) * 255), 192, 192, 192));
                                dequalizer.findViewById(R.id.ttvirt).setBackgroundColor(Color.argb((int) ((ster / 240) * 255), 212, 175, 55));
                                if (1 == event.getAction()) {
                                    dequalizer.findViewById(R.id.tvirt).setBackgroundColor(Color.TRANSPARENT);
                                    dequalizer.findViewById(R.id.ttvirt).setBackgroundColor(Color.TRANSPARENT);
                                }
                                vstr = (short) ((ster / 240) * 1000);
                                virtualizer.setStrength(vstr);

                                return false;
                            }
                        });
                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // Shows the last saved preset name, or "Select preset" when none has been
                        // saved.
                        presetbutton.setText(prefs.getString("preset", "Select preset"));

                        Button exit = dequalizer.findViewById(R.id.exit2);
                        exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dequalizer.cancel();
                            }
                        });
                        // Equalizer levels are in millibels, so dividing by 100 gives the dB
                        // labels; -1500 becomes "-15 dB".
                        final short nbands = eq.getNumberOfBands();
                        final short min = eq.getBandLevelRange()[0];
                        final short max = eq.getBandLevelRange()[1];
                        LinearLayout equler = dequalizer.findViewById(R.id.equler);
                        equler.setWeightSum(nbands);
                        Button low = dequalizer.findViewById(R.id.low);
                        Button high = dequalizer.findViewById(R.id.high);
                        low.setText(min / 100 + " dB");
                        high.setText(max / 100 + " dB");
                        // One seek bar per band, each with a level label and a frequency label
                        // above it.
                        bandseek = new SeekBar[nbands];
                        for (int i = 0; i < nbands; i++) {
                            final short band = (short) i;
                            final TextView cur = new TextView(dequalizer.getContext());
                            TextView fr = new TextView(dequalizer.getContext());
                            bandseek[i] = new SeekBar(dequalizer.getContext());
                            cur.setText(min / 100 + " dB");
                            // The centre frequency is reported in milliHertz, so dividing by 1000
                            // gives Hz.
                            fr.setText(eq.getCenterFreq(band) / 1000 + " Hz");
                            cur.setTextColor(Color.argb(255, 250, 255, 0));
                            cur.setBackgroundColor(Color.argb(80, 0, 0, 0));
                            fr.setTextColor(Color.WHITE);
                            cur.setTextSize(PixeltoDP(40));
                            fr.setTextSize(PixeltoDP(40));
                            // The bar spans max - min, so progress p stands for level min + p.
                            // With a -1500 to 1500 range the bar runs from 0 to 3000, and the
                            // default midpoint 1500 means 0 mB.
                            bandseek[i].setMax(max - min);
                            bandseek[i].setThumb(ContextCompat.getDrawable(MainActivity.this, R.drawable.thumb));
                            bandseek[i].setProgressDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.seekbar));
                            // Saved progress, label and level are restored before the change
                            // listener is attached, so restoring them does not rename the preset
                            // to "Customized".
                            bandseek[i].setProgress(prefs.getInt("prog" + band, (bandseek[i].getMax() / 2)));
                            cur.setText(prefs.getString("cur" + band, "0dB"));
                            eq.setBandLevel(band, (short) prefs.getInt("band" + band, 0));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                bandseek[i].setSplitTrack(false);
                            }
                            cur.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            ));
                            fr.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            ));
                            // A zero height with weight 0.35 lets the bars share the leftover
                            // height of the container, whose weightSum is the band count.
                            bandseek[i].setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    PixeltoDP(0), 0.35f
                            ));
                            cur.setGravity(Gravity.CENTER);
                            fr.setGravity(Gravity.CENTER);
                            fr.setGravity(Gravity.CENTER);
                            equler.addView(cur);
                            equler.addView(fr);
                            equler.addView(bandseek[i]);

                            bandseek[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // Runs for user drags and for setProgress calls from presets.
                                    // Either way it applies the level and saves it per band as
                                    // "band", "prog" and "cur", the keys that eqloader and this
                                    // dialog read back. The label's background alpha follows
                                    // progress and is full at max.
                                    eq.setBandLevel(band, (short) (min + progress));
                                    cur.setText((min + (progress)) / 100 + "dB");
                                    cur.setBackgroundColor(Color.argb((int) ((progress + 0.0) / seekBar.getMax() * 255), 162, 130, 229));

                                    SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                    saver.putInt("band" + band, min + progress);
                                    saver.putInt("prog" + band, progress);
                                    saver.putString("cur" + band, (min + (progress)) / 100 + "dB");
                                    saver.apply();
                                    // change is true only while a preset is being applied: the
                                    // highlight is reset and the preset name kept. A manual drag
                                    // instead renames the preset "Customized".
                                    if (change) {
                                        cur.setBackgroundColor(Color.argb(80, 0, 0, 0));
                                    } else {
                                        presetbutton.setText("Customized");
                                        saver.putString("preset", "Customized");
                                        saver.apply();
                                    }
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    cur.setBackgroundColor(Color.argb(80, 0, 0, 0));
                                }
                            });
                        }
                        // Rebuilds the preset buttons each time, highlighting the one whose name
                        // equals the saved preset.
                        presetbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final LinearLayout equler2 = dpresets.findViewById(R.id.equler2);
                                equler2.removeAllViews();
                                short s = eq.getNumberOfPresets();
                                for (int i = 0; i < s; i++) {
                                    final int npre = i;
                                    String name = eq.getPresetName((short) i);
                                    Button preset = new Button(getApplicationContext());
                                    preset.setText(name);
                                    preset.setTextSize(PixeltoDP(40));
                                    if (name.equals(prefs.getString("preset", ""))) {
                                        preset.setTextColor(Color.argb(255, 250, 255, 0));
                                        preset.setBackgroundColor(Color.argb(150, 221, 221, 255));
                                    } else {
                                        preset.setTextColor(Color.WHITE);
                                        preset.setBackgroundColor(Color.argb(80, 0, 0, 0));
                                    }

                                    preset.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            presetbutton.setText(eq.getPresetName((short) npre));
                                            // Applies the chosen preset, then moves each band's
                                            // bar to the level the preset set, with change raised
                                            // so the listener saves the levels but keeps the
                                            // preset name.
                                            for (int j = 0; j < nbands; j++) {


                                                eq.usePreset((short) npre);

                                                change = true;
                                                bandseek[j].setProgress(eq.getBandLevel((short) j) - min);
                                                change = false;

                                            }

                                            SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                            saver.putString("preset", eq.getPresetName((short) npre));
                                            saver.apply();
                                            dpresets.cancel();
                                            equler2.removeAllViews();
                                            // apply updates the in-memory preferences at once, so
                                            // this read returns the name just saved.
                                            Toaster(prefs.getString("preset", ""));
                                        }
                                    });
                                    Button exit = dpresets.findViewById(R.id.exit3);
                                    exit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dpresets.cancel();
                                            equler2.removeAllViews();
                                        }
                                    });
                                    equler2.addView(preset);
                                }

                                dpresets.show();
                            }
                        });
                    } catch (Exception e) {
                        dequalizer.cancel();
                    }
                }
            }
        });

        //Play Button
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check()) {
                    // Pausing stops the poll first, then switches off fast-forward or rewind by
                    // clicking whichever toggle is on. Starting sets the seek range to the
                    // duration in seconds and restarts the poll.
                    if (mp.isPlaying()) {
                        handler.removeCallbacks(runnable);
                        mp.pause();
                        if (forward.getBackground() == forw2) {
                            forward.callOnClick();
                        }
                        if (backward.getBackground() == back2) {
                            backward.callOnClick();
                        }
                        setpic(play, pl);
                    } else {
                        timeline.setMax(mp.getDuration() / 1000);
                        mp.start();
                        handler.postDelayed(runnable, 100);
                        setpic(play, pau);
                    }
                }
            }
        });
        //Forward Loop
        forwardhandler = new Handler();
        // Fast-forward step: while forward shows forw2 it jumps one second every 100 ms, about ten
        // times normal speed.
        forwarder = new Runnable() {
            @Override
            public void run() {
                // Position and max are whole seconds, so the distance is at most 0.05 only when
                // they are equal; forward is then clicked to switch itself off.
                if ((Math.abs((mp.getCurrentPosition() / 1000) - timeline.getMax())) <= 0.05) {
                    forward.callOnClick();
                }
                mp.seekTo(mp.getCurrentPosition() + 1000);
                if (forward.getBackground() == forw2) {
                    forwardhandler.postDelayed(forwarder, 100);
                } else {
                    forwardhandler.removeCallbacks(forwarder);
                }
            }
        };
        //Next button
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under shuffle, a random entry of the active list is clicked. Otherwise next
                // steps forward and wraps: favourites after rcount-1 go back to slot 1, and the
                // library after its last entry goes back to entry 0. With dnow at -1 the library
                // starts at entry 0, and an empty library does nothing.
                if (shuffle.getBackground() == shuon) {
                    if (!mListon) {
                        Random random = new Random();
                        int x = random.nextInt(rcount - 1) + 1;
                        list[x].callOnClick();
                        return;
                    } else {
                        if (fnum != 0) {
                            Random random = new Random();
                            int x = random.nextInt(fnum);
                            mlist[x].callOnClick();
                            return;
                        }
                    }

                }
                if (!mListon) {
                    if (now != rcount - 1) {
                        list[now + 1].callOnClick();
                    } else {
                        list[1].callOnClick();
                    }
                }
                if (mListon && fnum >= 1) {
                    if (dnow < fnum - 1) {
                        mlist[dnow + 1].callOnClick();
                    } else {
                        mlist[0].callOnClick();
                    }
                }
            }
        });
        // Prev Button
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shuffle.getBackground() == shuon) {
                    if (!mListon) {
                        Random random = new Random();
                        int x = random.nextInt(rcount - 1) + 1;
                        list[x].callOnClick();
                        return;
                    } else {
                        if (fnum != 0) {
                            Random random = new Random();
                            int x = random.nextInt(fnum);
                            mlist[x].callOnClick();
                            return;
                        }
                    }
                }
                // Mirror of next: below slot 1 the favourites wrap to rcount-1, and below entry 0
                // the library wraps to fnum-1.
                if (!mListon) {
                    if (now > 1) {
                        list[now - 1].callOnClick();
                    } else {
                        list[rcount - 1].callOnClick();
                    }
                }
                if (mListon && fnum >= 1) {
                    if (dnow > 0) {
                        mlist[dnow - 1].callOnClick();
                    } else {
                        mlist[fnum - 1].callOnClick();
                    }
                }
            }
        });
        //Forward Button
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check()) {
                    // Turning fast-forward on starts playback if paused and turns rewind off, so
                    // at most one of the two loops runs.
                    if (forward.getBackground() == forw) {
                        setpic(forward, forw2);
                        forwardhandler.postDelayed(forwarder, 1);
                        // A pause press would stop the poll, so play is pressed only when the
                        // player is not already playing.
                        if (!mp.isPlaying()) {
                            play.callOnClick();
                        }
                        if (backward.getBackground() == back2) {
                            backward.callOnClick();
                        }
                    } else {
                        setpic(forward, forw);
                    }
                }
            }
        });
        //BackWard Loop
        backwardhandler = new Handler();
        backwarder = new Runnable() {
            @Override
            public void run() {
                // Rewinds one second every 100 ms while backward shows back2.
                mp.seekTo(mp.getCurrentPosition() - 1000);
                if (backward.getBackground() == back2) {
                    backwardhandler.postDelayed(backwarder, 100);
                } else {
                    backwardhandler.removeCallbacks(backwarder);
                }
            }
        };
        //Backward Button
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check()) {
                    if (backward.getBackground() == back) {
                        setpic(backward, back2);
                        backwardhandler.postDelayed(backwarder, 1);
                        if (!mp.isPlaying()) {
                            play.callOnClick();
                        }
                        if (forward.getBackground() == forw2) {
                            forward.callOnClick();
                        }
                    } else {
                        setpic(backward, back);
                    }
                }
            }
        });
        //Repeat Button
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check()) {
                    // Repeat and shuffle exclude each other: switching repeat on turns shuffle
                    // off, and switching shuffle on turns repeat and looping off.
                    if (mp.isLooping()) {
                        mp.setLooping(false);
                        setpic(repeat, repoff);
                    } else {
                        timeline.setMax(mp.getDuration() / 1000);
                        mp.setLooping(true);
                        setpic(repeat, repon);
                        setpic(shuffle, shuoff);
                    }
                }
            }
        });
        //Shuffle Button
        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check()) {
                    if (shuffle.getBackground() == shuon) {
                        setpic(shuffle, shuoff);
                    } else {
                        setpic(shuffle, shuon);
                        setpic(repeat, repoff);
                        mp.setLooping(false);
                    }
                }
            }
        });
        //Add button
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_to_favorite_list();
            }
        });
        // The lyric-file crawl runs on the main thread in a runnable posted 10 ms after this click
        // returns; the main view stays hidden until the chooser is built.
        ladd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check()) {
                    final View maintheme = findViewById(R.id.maintheme);
                    maintheme.setVisibility(View.GONE);
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            lyscan();
                            MainActivity.this.lyfinder();
                            maintheme.setVisibility(View.VISIBLE);
                        }
                    };
                    handler.postDelayed(runnable, 10);
                }
            }
        });
        // The second add control forwards to the first.
        add2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add.callOnClick();
            }
        });
        // Every timer text change, from a poll tick or a drag, looks up the lyric line for the
        // current second.
        timer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lyricson(ly, timeline.getProgress() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Audio shared from another app
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Audio shared from another app: MediaPlayer.create returns null when it cannot prepare
        // the uri, so a bad uri makes getDuration throw and the catch rescans.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("audio/")) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                try {

                    MediaPlayer probe = MediaPlayer.create(this, uri);
                    if (probe.getDuration() != 0) {
                        // The uri goes into slot 0, whose label must be non-empty at the click
                        // because audio_selceted ignores empty labels; the label is blanked
                        // afterwards. mListon is set to true after the click, so next continues in
                        // the library.
                        path[0] = uri.toString();
                        list[0].setText(path[0]);
                        list[now].setTextColor(Color.argb(187, 221, 211, 255));
                        list[now].setBackgroundColor(Color.argb(0, 221, 211, 255));
                        now = 0;
                        lyr[0] = "";
                        ly = "";
                        list[0].callOnClick();
                        list[0].setText("");
                        mListon = true;
                        TextView remove = findViewById(R.id.remove);
                        remove.setBackgroundColor(Color.TRANSPARENT);
                    }
                    probe.release();

                } catch (Exception e) {
                    // forcenext makes the rebuilt library press next once it is shown.
                    Toaster("File not found!\n   Rescanning...");
                    forcenext = true;
                    scan();
                }

            }
        }
    }

    /**
     * Runs every second: rereads the limit, counts one idle second and warns as the limit nears.
     * With 1800 it shows toasts at 1200, 1500 and 1740 seconds, counts down each second from 1785
     * to 1799, and exits the process at 1800.
     */
    private void sleeper() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sleeptimer = prefs.getInt("sleepme", 1800);
        sleep++;
        if (sleep == sleeptimer - 600) {
            Toaster("Sleeping in 10 minutes.");
        } else if (sleep == sleeptimer - 300) {
            Toaster("Sleeping in 5 minutes.");
        } else if (sleep == sleeptimer - 60) {
            Toaster("Sleeping in 1 minute!");
        } else if (sleeptimer - sleep <= 15) {
            if (sleeptimer - sleep != 0) {
                Toaster("Sleeping in " + (sleeptimer - sleep) + "s");
            }
        }
        // An exact match is needed, so each idle stretch ends the app only when the count reaches
        // the limit itself.
        if (sleep == sleeptimer) {
            Toaster("Closing...");
            finish();
            System.exit(0);
        }

    }

    /**
     * The accelerometer is heard only while the activity is visible; onPause unregisters it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pause = false;
        SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mSensorListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen runs its own sleep timer, so this one's stops with it.
        shandler.removeCallbacks(srunnable);
    }

    /**
     * Back ends the whole process, playback included, instead of leaving the activity in the
     * background.
     */
    @Override
    public void onBackPressed() {
        finish();
        System.exit(0);
    }

    /**
     * Only the first result is checked, for the single storage permission requested in onCreate;
     * granting it loads or scans the library.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            datalist = new StringBuilder(prefs.getString("dat", ""));
            fnum = prefs.getInt("fnum", 0);
            if (datalist.toString().isEmpty()) {
                scan();
            } else {
                findViewById(R.id.mediafinder3).callOnClick();
            }
        } else {
            // A denial ends the activity and the process.
            finish();
            System.exit(0);
            Toaster("permmision denied! closing... ");

        }
    }

    //MediaFinder
    private void scan() {
        // Rebuilds the library in a runnable posted 200 ms later on the main thread, with the main
        // view hidden until it is done.
        final View maintheme = findViewById(R.id.maintheme);
        maintheme.setVisibility(View.GONE);
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Counters and list are cleared first, so the crawls append to an empty list.
                fnum = 0;
                datalist = new StringBuilder("");
                File mainroot = Environment.getExternalStorageDirectory();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    filecrawler(mainroot);
                    // Above KitKat, external storage and then its grandparent are crawled; below
                    // that only its parent is crawled.
                    mainroot = (mainroot.getParentFile()).getParentFile();
                    filecrawler(mainroot);
                } else {
                    mainroot = mainroot.getParentFile();
                    filecrawler(mainroot);
                }
                // Drops unplayable files and saves the list and count before the main view
                // returns.
                mediacheck();
                maintheme.setVisibility(View.VISIBLE);
                findViewById(R.id.mediafinder3).callOnClick();
            }
        };
        handler.postDelayed(runnable, 200);
    }

    /**
     * Same walk as scan but synchronous: it collects .txt files of at most 350000 bytes into
     * lydatalist.
     */
    private void lyscan() {
        lyfnum = 0;
        lydatalist = new StringBuilder("");
        File mainroot = Environment.getExternalStorageDirectory();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            lyfilecrawler(mainroot);
            mainroot = (mainroot.getParentFile()).getParentFile();
            lyfilecrawler(mainroot);
        } else {
            mainroot = mainroot.getParentFile();
            lyfilecrawler(mainroot);

        }

    }

    /**
     * Click handler of the eleven slot views, whose tags hold their index; empty slots are
     * ignored. It dims the previous slot, plays this one through setmusic, highlights it, loads
     * its lyrics and switches next and prev to the favourites.
     */
    public void audio_selceted(View view) throws IOException, ClassNotFoundException {
        final TextView t = (TextView) view;
        if (!t.getText().equals("")) {

            list[now].setTextColor(Color.argb(187, 221, 211, 255));
            list[now].setBackgroundColor(Color.argb(0, 221, 211, 255));
            now = Integer.parseInt(view.getTag().toString());
            try {
                setmusic(path[now]);
                list[now].setTextColor(Color.argb(255, 0, 226, 86));
                setpic(list[now], ContextCompat.getDrawable(getApplicationContext(), R.drawable.selected));
                ly = lyr[now];
                TextView remove = findViewById(R.id.remove);
                remove.setBackgroundColor(Color.WHITE);

                if (ly.isEmpty()) {
                    lyrics.setText("No lyrics");
                }

                mListon = false;
                // Clears the previous library highlight; before any library pick mlist is null or
                // dnow is -1, and the resulting exception is ignored.
                try {
                    mlist[dnow].setTextColor(Color.argb(187, 221, 211, 255));
                    mlist[dnow].setBackgroundColor(Color.argb(0, 221, 211, 255));
                } catch (Exception e) {
                }
            } catch (Exception e) {
                // Opening failed. For a ring slot, load compacts the slots without unplayable
                // entries and the same view is clicked again, now holding whatever load put there,
                // or nothing, which stops the retry. Slot 0 gives up.
                if (now != 0) {
                    load();
                    t.callOnClick();
                } else {
                    return;
                }
            }
            if (!t.getText().toString().isEmpty()) {
                if (!t.getText().toString().contains("%")) {
                    Toaster("Now playing: " + t.getText());

                }
            }


        }
    }

    /**
     * Fills the short details and artwork for path[now], so callers must point now at the track
     * first. The fallback name is the ringtone title after its last '/'.
     */
    private void setdetails() {
        String data = "";
        MediaMetadataRetriever metaRetriver;
        metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(this, Uri.parse(path[now]));
        Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(path[now]));
        String name = ringtone.getTitle(this);
        ringtone.stop();
        if (name.contains("/")) {
            name = name.substring(name.lastIndexOf("/") + 1, name.length());
        }
        ScrollView s = findViewById(R.id.image);
        Drawable view;
        view = ContextCompat.getDrawable(this, R.drawable.noart);
        byte[] imagebits = metaRetriver.getEmbeddedPicture();
        if (imagebits != null) {
            // Embedded art is decoded from the tag bytes; without art the noart image is shown.
            Bitmap images = BitmapFactory.decodeByteArray(imagebits, 0, imagebits.length);
            setpic(s, new BitmapDrawable(getResources(), images));

        } else {
            setpic(s, view);

        }

        // extractMetadata gives null for a missing key, and appending "*" turns that into "null*"
        // for this test.
        if ((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + "*").equals("null*")) {
            data = data + "Title: " + name + "\n";

        } else {
            data = data + "Title: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + "\n";

        }
        if ((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) + "*").equals("null*")) {
            data = data + "Duration: " + name + "\n";
        } else {
            // Duration metadata is in milliseconds: 215000 becomes 215 seconds, shown as "03:35".
            data = data + "Duration: " + time(Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000) + "\n";
        }
        if ((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) + "*").equals("null*")) {
            data = data + "Artist: " + name + "\n";

        } else {
            data = data + "Artist: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) + "\n";
        }
        try {
            metaRetriver.release();
        } catch (IOException e) {
        }
        data = data + "More details...";
        details.setText(data);

    }

    /**
     * Builds the long details of the playing track into a dialog, with "Unknown" for missing tags.
     * Any failure, such as a file that is no longer readable, ends in the "moved" toast.
     */
    public void fulldetail(View view) {
        if (!details.getText().toString().isEmpty()) {
            try {
                String data = "Details:\n\n";
                MediaMetadataRetriever metaRetriver;
                metaRetriver = new MediaMetadataRetriever();
                metaRetriver.setDataSource(this, Uri.parse(path[now]));
                Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(path[now]));
                String name = ringtone.getTitle(this);
                if (name.contains("/")) {
                    name = name.substring(name.lastIndexOf("/") + 1, name.length());
                }
                ScrollView s = findViewById(R.id.image);
                Drawable noart;
                noart = ContextCompat.getDrawable(this, R.drawable.noart2);
                if ((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + "*").equals("null*")) {
                    data = data + "Title: " + name + "\n";

                } else {
                    data = data + "Title: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + "\n";

                }
                if ((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) + "*").equals("null*")) {
                    data = data + "Artist: Unknown\n";

                } else {
                    data = data + "Artist: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) + "\n";
                }
                if ((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) + "*").equals("null*")) {
                    data = data + "Album: Unknown\n";
                } else {
                    data = data + "Album: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) + "\n";
                }
                if ((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) + "*").equals("null*")) {
                    data = data + "Year: Unknown\n";
                } else {
                    data = data + "Year: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) + "\n";
                }
                if ((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) + "*").equals("null*")) {
                    data = data + "Genre: Unknown\n";
                } else {
                    data = data + "Genre: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) + "\n";
                }
                if ((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) + "*").equals("null*")) {
                    data = data + "Duration: Unknown\n";
                } else {
                    data = data + "Duration: " + time(Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000) + "\n";
                }
                data = data + "Path: " + path[now] + "\n";

                final Dialog detailsdialog = new Dialog(this);
                detailsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                detailsdialog.setContentView(R.layout.dialogue);
                detailsdialog.setCanceledOnTouchOutside(true);
                detailsdialog.show();
                Button pic = detailsdialog.findViewById(R.id.pic);
                Button exit = detailsdialog.findViewById(R.id.exit);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsdialog.cancel();
                    }
                });
                TextView t = detailsdialog.findViewById(R.id.ddetails);
                t.setText(data);

                byte[] imagebits = metaRetriver.getEmbeddedPicture();
                if (imagebits != null) {
                    Bitmap images = BitmapFactory.decodeByteArray(imagebits, 0, imagebits.length);
                    setpic(pic, new BitmapDrawable(getResources(), images));
                } else {
                    setpic(pic, noart);
                }
            } catch (Exception e) {
                Toaster("File is moved!\ncannot get Extra Details");

            }
        }

    }

    //Time Calc
    public String time(int d) {
        // Converts seconds to mm:ss, padding each part below 10 with a zero. Minutes are not
        // capped, so 3725 gives 62 and 5, shown as "62:05".
        int s = d % 60;
        int m = ((d - s) / 60);

        if (m <= 9 && s <= 9) {
            return "0" + m + ":0" + s;
        } else if (m > 9 && s <= 9) {
            return m + ":0" + s;
        } else if (m <= 9 && s > 9) {
            return "0" + m + ":" + s;
        }

        return m + ":" + s;
    }

    /**
     * setBackground exists from Jelly Bean on; older releases use the older setter, which does the
     * same.
     */
    public void setpic(View view, Drawable z) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(z);
        } else {
            view.setBackground(z);
        }
    }

    //Setup Music
    public void setmusic(String y) {
        // The order matters. setdetails reads path[now] first, and the previous player and its
        // effects are released only if one exists. The new player gets fresh effects and inherits
        // repeat, and the play press at the end starts it and its poll because it is not yet
        // playing.
        setdetails();
        timeline.setProgress(0);
        setpic(play, pl);
        handler.removeCallbacks(runnable);
        if (!quietcheck()) {
            mp.pause();
            try {
                eq.release();
                bassboost.release();
                virtualizer.release();
            } catch (Exception e) {
            }
            mp.release();
        }

        mp = MediaPlayer.create(this, Uri.parse(y));
        // Where effects cannot be created, eqloader throws and playback goes on without them.
        try {
            eqloader();

        } catch (Exception e) {

        }
        if (repeat.getBackground() == repon) {
            mp.setLooping(true);
        }
        loopbreak = false;
        timer.setText(time(timeline.getProgress()) + "/" + time(timeline.getMax()));

        play.callOnClick();

    }

    //LyricsOn
    public void lyricson(String full, String target) {
        try {
            // Lyrics are lines such as "[(42)]#some words", keyed by the playback second. target
            // is a second count in decimal, and the text after '#' up to that line's newline is
            // shown.
            final int index = full.indexOf("[(" + target + ")]");
            String sub = full.substring(index);
            sub = sub.substring(sub.indexOf("#") + 1, sub.indexOf((char) 10));

            lyrics.setText(sub);
        } catch (Exception e) {
            // No line matches this exact second, so the first "(n)" in the text is parsed as the
            // earliest timestamp. Before it the display is blanked. After it the search steps back
            // one second at a time to the nearest earlier marker: with markers at 30 and 42 and
            // target 40, the loop stops at 30 and that line is shown. It goes no lower than the
            // first "(n)", so with no marker there the display is blanked.
            try {
                int first = Integer.parseInt(full.substring(full.indexOf("(") + 1, full.indexOf(")")));
                int b = Integer.parseInt(target);
                if (b < first) {
                    lyrics.setText("");
                } else {
                    while (b >= first && !full.contains("[(" + b + ")]")) {
                        b--;
                    }
                    lyricson(full, b + "");
                }

            } catch (Exception e1) {
            }

        }

    }

    //  FtoS
    public void FtoS(String filePath) throws IOException {
        // Reads the chosen file with line endings turned into '\n', the form lyricson expects. It
        // stores the text for the current slot in lyr and under "ly" plus the slot number; load
        // restores only slots 1 to 10.
        FileInputStream in = new FileInputStream(filePath);
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder("");
        String line;
        while ((line = r.readLine()) != null) {
            sb.append(line).append('\n');
        }
        r.close();
        ly = sb.toString();
        lyr[now] = ly;
        SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        saver.putString("ly" + now, lyr[now]);
        saver.apply();

    }

    // widget Update
    public void widget() {
        // Pushes the timer text and the current slot's label to every instance of the Mywidget
        // provider; it runs on every progress change.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
        ComponentName thisWidget = new ComponentName(this, Mywidget.class);
        views.setTextViewText(R.id.widgettimer, timer.getText().toString());
        // For slot 0 the label may be blank, so the widget title is then empty.
        views.setTextViewText(R.id.title, list[now].getText().toString());
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    //Warning check
    private boolean check() {
        // Any exception from getDuration, such as when mp is still null, counts as no player: the
        // user gets a toast and true is returned.
        boolean noplayer = false;
        try {
            mp.getDuration();
        } catch (Exception e) {
            Toaster("Please choose an Audio first");
            noplayer = true;
        }
        return noplayer;
    }

    /**
     * Same test without the toast, for decisions the user need not see.
     */
    private boolean quietcheck() {
        boolean noplayer = true;
        try {
            mp.getDuration();
            noplayer = false;
        } catch (Exception e) {

        }
        return noplayer;
    }

    //ToasterMethod
    public void Toaster(String data) {
        // The previous toast is cancelled, so messages replace each other instead of queueing;
        // nothing shows while paused.
        if (!pause) {
            toast.cancel();
            toast = Toast.makeText(this, data, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Each of the 18 buttons saves its number as "theme" and applies the matching background at
     * once; loadtheme maps the same numbers at startup.
     */
    public void settheme(View view) {
        final Dialog themer = new Dialog(MainActivity.this);
        themer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        themer.setContentView(R.layout.themes2);
        themer.setCanceledOnTouchOutside(true);
        themer.show();
        final View maintheme = findViewById(R.id.maintheme);
        Button t1 = themer.findViewById(R.id.t1);
        Button t2 = themer.findViewById(R.id.t2);
        Button t3 = themer.findViewById(R.id.t3);
        Button t4 = themer.findViewById(R.id.t4);
        Button t5 = themer.findViewById(R.id.t5);
        Button t6 = themer.findViewById(R.id.t6);
        Button t7 = themer.findViewById(R.id.t7);
        Button t8 = themer.findViewById(R.id.t8);
        Button t9 = themer.findViewById(R.id.t9);
        Button t10 = themer.findViewById(R.id.t10);
        Button t11 = themer.findViewById(R.id.t11);
        Button t12 = themer.findViewById(R.id.t12);
        Button t13 = themer.findViewById(R.id.t13);
        Button t14 = themer.findViewById(R.id.t14);
        Button t15 = themer.findViewById(R.id.t15);
        Button t16 = themer.findViewById(R.id.t16);
        Button t17 = themer.findViewById(R.id.t17);
        Button t18 = themer.findViewById(R.id.t18);

        Button exit = themer.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themer.cancel();
            }
        });

        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 1);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.background2));
                themer.cancel();
            }
        });
        t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 2);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.theme3));
                themer.cancel();
            }
        });
        t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 3);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.guitar));
                themer.cancel();
            }
        });
        t4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 4);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.theme2));
                themer.cancel();
            }
        });
        t5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 5);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt19));
                themer.cancel();
            }
        });
        t6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 6);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.hellrider));
                themer.cancel();
            }
        });
        t7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 7);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt7));
                themer.cancel();
            }
        });
        t8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 8);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt8));
                themer.cancel();
            }
        });
        t9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 9);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt9));
                themer.cancel();
            }
        });
        t10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 10);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt10));
                themer.cancel();
            }
        });
        t11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 11);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt11));
                themer.cancel();
            }
        });
        t12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 12);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt12));
                themer.cancel();
            }
        });
        t13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 13);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt13));
                themer.cancel();
            }
        });
        t14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 14);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt14));
                themer.cancel();
            }
        });
        t15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 15);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt15));
                themer.cancel();
            }
        });
        t16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 16);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt16));
                themer.cancel();
            }
        });
        t17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 17);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt17));
                themer.cancel();
            }
        });
        t18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                saver.putInt("theme", 18);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this, R.drawable.tt18));
                themer.cancel();
            }
        });


    }

    // savedlist loader
    private void load() throws IOException, ClassNotFoundException {
        // Reloads the ring from keys "i1" to "i10" and compacts it. Playable entries are packed in
        // order from slot 1 up, together with their lyrics, and the keys are rewritten to match.
        // Example: A, a missing file B and C in keys 1 to 3 end as A in slot 1 and C in slot 2,
        // with key 3 removed, rcount 3 and now 2.
        count = 1;
        for (int i = 1; i <= 10; i++) {
            list[i].setText("");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        for (int i = 1; i <= 10; i++) {
            String val = prefs.getString("i" + i, null);
            String saved = prefs.getString("ly" + i, "");
            // An unplayable or empty value leaves count unchanged, so the next value overwrites
            // this slot; putString with null removes the key.
            path[count] = val;
            lyr[count] = saved;
            saver.putString("i" + count, path[count]);
            saver.putString("ly" + count, lyr[count]);
            saver.apply();
            if (!(val + "*").equals("null*")) {
                MediaPlayer probe = MediaPlayer.create(this, Uri.parse(path[count]));
                try {
                    probe.getDuration();
                    probe.release();
                    list[count].setText(path[count].substring(path[count].lastIndexOf("/") + 1));
                    now = count;
                    count++;
                    rcount = count;
                    // Ten playable entries fill the ring: rcount stays at 11 and count wraps to 1,
                    // where the next addition goes.
                    if (count == 11) {
                        rcount = 11;
                        count = 1;
                    }
                } catch (Exception e) {
                }
            }
        }

        // Clears any slot whose key no longer equals its path, along with its lyrics; a null path
        // with its key gone also matches, because "****" never equals null. apply updates memory
        // at once, so these reads see the writes above.
        for (int i = 1; i <= 10; i++) {
            if (!prefs.getString("i" + i, "****").equals(path[i])) {
                path[i] = null;
                lyr[i] = "";
                saver.putString("i" + i, path[i]);
                saver.putString("ly" + i, lyr[i]);
                saver.apply();
            }
        }
    }

    // theme loader
    private void loadtheme() throws IOException, ClassNotFoundException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The default is 2, and 2 has no branch here, so on a first start or with theme 2 the
        // background is left as it is.
        themer = prefs.getInt("theme", 2);
        View maintheme = findViewById(R.id.maintheme);
        if (themer == 1) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.background2));
        } else if (themer == 3) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.guitar));
        } else if (themer == 4) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.theme2));
        } else if (themer == 5) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt19));
        } else if (themer == 6) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.hellrider));
        } else if (themer == 7) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt7));
        } else if (themer == 8) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt8));
        } else if (themer == 9) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt9));
        } else if (themer == 10) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt10));
        } else if (themer == 11) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt11));
        } else if (themer == 12) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt12));
        } else if (themer == 13) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt13));
        } else if (themer == 14) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt14));
        } else if (themer == 15) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt15));
        } else if (themer == 16) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt16));
        } else if (themer == 17) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt17));
        } else if (themer == 18) {
            setpic(maintheme, ContextCompat.getDrawable(this, R.drawable.tt18));
        }

    }

    //mediafinder
    public void filecrawler(File root) {
        // Depth-first walk; listFiles returns null for entries it cannot list, and those are
        // skipped.
        File[] listFile;
        listFile = root.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    filecrawler(listFile[i]);
                } else {
                    // Extension matching is case-sensitive, so a file ending in ".MP3" is not
                    // collected.
                    if (listFile[i].getAbsolutePath().endsWith(".mp3") || listFile[i].getAbsolutePath().endsWith(".wav") || listFile[i].getAbsolutePath().endsWith(".ogg") || listFile[i].getAbsolutePath().endsWith(".wma") || listFile[i].getAbsolutePath().endsWith(".aac") || listFile[i].getAbsolutePath().endsWith(".ac3") || listFile[i].getAbsolutePath().endsWith(".flac") || listFile[i].getAbsolutePath().endsWith(".mp2")) {
                        datalist.append(listFile[i].getAbsolutePath()).append("\n");
                        fnum++;
                    }
                }

            }
        }
    }

    /**
     * Collects lyric candidates: .txt files of at most 350000 bytes.
     */
    public void lyfilecrawler(File root) {
        File[] listFile;
        listFile = root.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    lyfilecrawler(listFile[i]);
                } else {
                    if (listFile[i].getAbsolutePath().endsWith(".txt")) {
                        if (listFile[i].length() <= 350000) {
                            lydatalist.append(listFile[i].getAbsolutePath() + "\n");

                            lyfnum++;
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds a share dialog for the playing track. It offers a details text with only the tags
     * present and the audio itself, and, only when the file has embedded art, the art alone or
     * with the text.
     */
    public void share(View view) {
        if (quietcheck()) {
            Toaster("Nothing to share.");
        } else {
            try {
                String data = "";
                MediaMetadataRetriever metaRetriver;
                metaRetriver = new MediaMetadataRetriever();
                metaRetriver.setDataSource(this, Uri.parse(path[now]));
                Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(path[now]));
                String name = ringtone.getTitle(this);
                if (name.contains("/")) {
                    name = name.substring(name.lastIndexOf("/") + 1, name.length());
                }


                if ((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + "*").equals("null*")) {
                    data = data + "Title: " + name + "\n";

                } else {
                    data = data + "Title: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + "\n";

                }

                if (!(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) + "*").equals("null*")) {
                    data = data + "Artist: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) + "\n";
                }
                if (!(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) + "*").equals("null*")) {
                    data = data + "Album: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) + "\n";
                }
                if (!(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) + "*").equals("null*")) {
                    data = data + "Year: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) + "\n";
                }
                if (!(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) + "*").equals("null*")) {
                    data = data + "Genre: " + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) + "\n";
                }
                if (!(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) + "*").equals("null*")) {
                    data = data + "Duration: " + time(Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000) + "\n";
                }

                final byte[] imagebits = metaRetriver.getEmbeddedPicture();
                final String detailstext = data;
                final Dialog share = new Dialog(MainActivity.this);
                share.requestWindowFeature(Window.FEATURE_NO_TITLE);
                share.setContentView(R.layout.share);
                share.setCanceledOnTouchOutside(true);
                share.show();
                TextView shareart = share.findViewById(R.id.sart);
                TextView sharedetails = share.findViewById(R.id.sdet);
                TextView shareboth = share.findViewById(R.id.sad);
                TextView sharesong = share.findViewById(R.id.song);
                sharesong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A library path has no scheme and becomes a file uri; a received uri stays.
                        Uri uri = Uri.parse(path[now]);
                        if (uri.getScheme() == null) {
                            uri = Uri.fromFile(new File(path[now]));
                        }
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("audio/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, "Share your song"));
                    }
                });
                if (imagebits != null) {
                    shareart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bitmap images = BitmapFactory.decodeByteArray(imagebits, 0, imagebits.length);
                            shareBitmap(images, "share", " ");

                        }
                    });
                } else {
                    // INVISIBLE keeps the option's space in the dialog layout while hiding it.
                    shareart.setVisibility(View.INVISIBLE);
                }

                sharedetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "This my favorite song!\n" + detailstext);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share details"));
                    }
                });
                if (imagebits != null) {
                    shareboth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bitmap images = BitmapFactory.decodeByteArray(imagebits, 0, imagebits.length);
                            shareBitmap(images, "share", detailstext);

                        }
                    });
                } else {
                    shareboth.setVisibility(View.INVISIBLE);
                }
                // shareBitmap writes into this folder, so it is created before any art can be
                // sent.
                if (!root.exists()) {
                    root.mkdirs();
                }

            } catch (Exception e) {
                Toaster("File is moved!\ncannot share");
            }
        }
    }

    //  media list
    public void setplaylist(View view) {

        // Rebuilds the library view from datalist in a runnable posted 10 ms later. Each entry
        // shows its number and file name; a click probes the file, plays it through slot 0 and
        // highlights it.
        final View maintheme = findViewById(R.id.maintheme);
        maintheme.setVisibility(View.GONE);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String dd = datalist.toString();

                Drawable space = ContextCompat.getDrawable(MainActivity.this, R.drawable.white);
                LinearLayout result = findViewById(R.id.defaultlist);
                result.removeAllViews();
                // Sized to fnum; when datalist is empty a single "No media found" row is shown
                // instead.
                mlist = new TextView[fnum];
                if (datalist.toString().isEmpty()) {
                    TextView nothing = new TextView(MainActivity.this);
                    nothing.setText("No media found");
                    nothing.setTextSize(20);
                    nothing.setGravity(Gravity.CENTER);
                    result.addView(nothing);
                    TextView lines = new TextView(MainActivity.this);
                    lines.setHeight(PixeltoDP(1));
                    lines.setWidth(result.getWidth());
                    lines.setAlpha(0.2f);
                    setpic(lines, space);
                    result.addView(lines);
                }

                for (int i = 0; i < fnum; i++) {
                    mlist[i] = new TextView(MainActivity.this);
                    final String pathx = ((i + 1) + "- " + dd.substring(0, dd.indexOf("\n")));

                    mlist[i].setText((i + 1) + "- " + pathx.substring(pathx.lastIndexOf("/") + 1));
                    mlist[i].setTextSize(22);
                    mlist[i].setTextColor(Color.argb(187, 221, 221, 255));
                    mlist[i].setTypeface(Typeface.DEFAULT_BOLD);
                    final int x = i;
                    mlist[i].setTag(i);
                    // dd is consumed one line per entry, and the last line is kept once it is the
                    // only one left, so any extra iterations would reread it.
                    if (dd.indexOf("\n") != dd.lastIndexOf("\n")) {
                        dd = dd.substring(dd.indexOf("\n") + 1, dd.length());
                    }
                    result.addView(mlist[i]);
                    TextView lines = new TextView(MainActivity.this);
                    lines.setHeight(PixeltoDP(1));

                    setpic(lines, space);
                    lines.setWidth(result.getWidth());
                    lines.setAlpha(0.6f);
                    result.addView(lines);
                    mlist[x].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // The probe and slot 0 use the part of pathx past the numbered
                                // prefix. A failing probe rescans and sets forcenext, so playback
                                // moves on once the list is rebuilt.
                                MediaPlayer probe = MediaPlayer.create(MainActivity.this, Uri.parse(pathx.substring((x + 1 + "- ").length() + 1)));
                                probe.getDuration();
                                probe.release();
                                path[0] = pathx.substring((x + 1 + "- ").length() + 1);
                                list[0].setText(path[0].substring(path[0].lastIndexOf("/") + 1));
                                list[now].setTextColor(Color.argb(187, 221, 211, 255));
                                list[now].setBackgroundColor(Color.argb(0, 221, 211, 255));
                                now = 0;
                                lyr[0] = "";
                                ly = "";
                                list[0].callOnClick();

                                mlist[x].setTextColor(Color.argb(255, 0, 226, 86));
                                setpic(mlist[x], ContextCompat.getDrawable(getApplicationContext(), R.drawable.selected));
                                // Scrolls so that the chosen row sits about five row heights below
                                // the top of the list.
                                plist.smoothScrollTo(0, mlist[x].getTop() - ((mlist[x].getHeight()) * 5));
                                try {
                                    if (x != dnow) {
                                        mlist[dnow].setTextColor(Color.argb(187, 221, 211, 255));
                                        mlist[dnow].setBackgroundColor(Color.argb(0, 221, 211, 255));
                                    }

                                } catch (Exception ignored) {
                                }

                                dnow = x;
                                mListon = true;
                                TextView remove = findViewById(R.id.remove);
                                remove.setBackgroundColor(Color.TRANSPARENT);

                            } catch (Exception e) {
                                Toaster("File not found!\n   Rescanning...");
                                forcenext = true;
                                scan();
                            }
                        }
                    });
                }
                // Consumes a pending forcenext by pressing next once the list exists.
                maintheme.setVisibility(View.VISIBLE);
                if (forcenext) {
                    forcenext = false;
                    next.callOnClick();
                }
            }
        };
        handler.postDelayed(runnable, 10);
    }

    // media finder Dialog
    public void add_to_favorite_list() {
        // Opens a chooser of all library paths. A pick plays the track through slot 0, copies it
        // into the ring slot at count, plays that slot, advances count and clears slot 0. The add
        // controls stay disabled until the dialog is dismissed.
        final View maintheme = findViewById(R.id.maintheme);
        maintheme.setVisibility(View.GONE);
        add.setClickable(false);
        add2.setClickable(false);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String dd = datalist.toString();
                final Dialog dmediafinder = new Dialog(MainActivity.this);
                dmediafinder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dmediafinder.setContentView(R.layout.mfinder);
                dmediafinder.setCanceledOnTouchOutside(true);
                dmediafinder.show();
                final TextView[] t;
                Drawable space = ContextCompat.getDrawable(MainActivity.this, R.drawable.space2);
                t = new TextView[fnum];
                LinearLayout result = dmediafinder.findViewById(R.id.result);
                if (datalist.toString().isEmpty()) {
                    TextView nothing = new TextView(MainActivity.this);
                    nothing.setText("No media found");
                    nothing.setTextSize(20);
                    nothing.setGravity(Gravity.CENTER);
                    result.addView(nothing);
                    TextView lines = new TextView(MainActivity.this);
                    lines.setHeight(20);
                    lines.setWidth(result.getWidth());
                    lines.setAlpha(0.2f);
                    result.addView(lines);
                    setpic(lines, space);
                }

                for (int i = 0; i < fnum; i++) {
                    t[i] = new TextView(MainActivity.this);
                    t[i].setText((i + 1) + "- " + dd.substring(0, dd.indexOf("\n")));
                    t[i].setTextSize(20);
                    final int x = i;

                    if (dd.indexOf("\n") != dd.lastIndexOf("\n")) {
                        dd = dd.substring(dd.indexOf("\n") + 1, dd.length());
                    }
                    result.addView(t[i]);
                    TextView lines = new TextView(MainActivity.this);
                    lines.setHeight(20);
                    lines.setWidth(result.getWidth());
                    lines.setAlpha(0.2f);
                    result.addView(lines);
                    setpic(lines, space);
                    t[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // The probe is released only after the pick succeeds; a failure
                                // shows the "not found" toast.
                                MediaPlayer probe = MediaPlayer.create(MainActivity.this, Uri.parse(t[x].getText().toString().substring((x + 1 + "- ").length() + 1)));
                                probe.getDuration();

                                path[0] = t[x].getText().toString().substring((x + 1 + "- ").length() + 1);
                                list[0].setText(path[0].substring(path[0].lastIndexOf("/") + 1));
                                list[now].setTextColor(Color.argb(187, 221, 211, 255));
                                list[now].setBackgroundColor(Color.argb(0, 221, 211, 255));

                                now = 0;
                                list[0].callOnClick();

                                add.setClickable(true);
                                add2.setClickable(true);

                                // Only a path containing '/' is stored in the ring; any other path
                                // shows a toast instead.
                                if (!(path[0] + "*").equals("null*")) {
                                    if (path[0].contains("/")) {

                                        SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                        saver.putString("i" + count, path[0]);
                                        saver.putString("ly" + count, "");
                                        saver.apply();

                                        // The slots form a ring of ten. With count at 10 the entry
                                        // goes into slot 10, count wraps to 1 and rcount becomes
                                        // 11, so the next addition overwrites slot 1, and its
                                        // old lyrics with it.
                                        path[count] = path[0];
                                        lyr[count] = "";
                                        list[count].setText(path[count].substring(path[count].lastIndexOf("/") + 1));
                                        list[count].callOnClick();

                                        count++;
                                        // Once the ring has wrapped, rcount stays 11, since every
                                        // slot is then filled.
                                        if (rcount != 11) {
                                            rcount = count;
                                        }

                                        if (count == 11) {
                                            rcount = 11;
                                            count = 1;
                                        }

                                        path[0] = null;
                                        lyr[0] = "";
                                        ly = "";
                                        list[0].setText("");
                                    } else {
                                        Toaster("no /");
                                    }
                                }
                                dmediafinder.cancel();
                                probe.release();
                            } catch (Exception e) {
                                Toaster("File not found!!");
                            }
                        }
                    });

                }

                // Dismissal by any route makes both add controls clickable again.
                dmediafinder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        add.setClickable(true);
                        add2.setClickable(true);
                    }
                });
                maintheme.setVisibility(View.VISIBLE);
            }
        };
        handler.postDelayed(runnable, 10);

    }

    //Lyric finder Dialog
    public void lyfinder() {
        // Chooser for lyric files, built synchronously from lydatalist; a pick reads the file into
        // the current slot's lyrics through FtoS.
        final View maintheme = findViewById(R.id.maintheme);
        maintheme.setVisibility(View.GONE);
        ladd.setClickable(false);
        String dd = lydatalist.toString();
        final Dialog dmediafinder = new Dialog(MainActivity.this);
        dmediafinder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dmediafinder.setContentView(R.layout.mfinder);
        dmediafinder.setCanceledOnTouchOutside(true);
        dmediafinder.show();
        final TextView[] t;
        Drawable space = ContextCompat.getDrawable(MainActivity.this, R.drawable.space2);
        t = new TextView[lyfnum];
        LinearLayout result = dmediafinder.findViewById(R.id.result);
        if (lydatalist.toString().isEmpty()) {
            TextView nothing = new TextView(MainActivity.this);
            nothing.setText("No media found");
            nothing.setTextSize(20);
            nothing.setGravity(Gravity.CENTER);
            result.addView(nothing);
            TextView lines = new TextView(MainActivity.this);
            lines.setHeight(20);
            lines.setWidth(result.getWidth());
            lines.setAlpha(0.2f);
            result.addView(lines);
            setpic(lines, space);
        }

        for (int i = 0; i < lyfnum; i++) {
            t[i] = new TextView(MainActivity.this);
            t[i].setText((i + 1) + "- " + dd.substring(0, dd.indexOf("\n")));
            t[i].setTextSize(20);
            final int x = i;

            if (dd.indexOf("\n") != dd.lastIndexOf("\n")) {
                dd = dd.substring(dd.indexOf("\n") + 1, dd.length());
            }
            result.addView(t[i]);
            TextView lines = new TextView(MainActivity.this);
            lines.setHeight(20);
            lines.setWidth(result.getWidth());
            lines.setAlpha(0.2f);
            result.addView(lines);
            setpic(lines, space);
            t[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        FtoS(t[x].getText().toString().substring((x + 1 + "- ").length() + 1));
                        // throws if the file has no "(n)" timestamp
                        Integer.parseInt(ly.substring(ly.indexOf("(") + 1, ly.indexOf(")")));
                        // The dialog closes only for a file that holds a timestamp.
                        dmediafinder.cancel();
                    } catch (Exception e) {
                        Toaster("This file does not contain lyrics!!");
                        lyrics.setText("No lyrics");
                    }
                }
            });

        }

        dmediafinder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ladd.setClickable(true);
            }
        });
        maintheme.setVisibility(View.VISIBLE);

    }

    //PixeltoDP
    public int PixeltoDP(float px) {
        // Divides by the density factor densityDpi / 160 and truncates: 40 at 480 dpi gives 13,
        // and at 160 dpi it stays 40.
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float dpi = (metrics.densityDpi / 160f);
        float dp = px / dpi;
        return (int) dp;
    }

    //shareBitmap
    private void shareBitmap(Bitmap bitmap, String fileName, String mes) {
        // Writes the bitmap as a PNG into root, replacing the previous file of that name, and
        // shares it by file uri.
        try {
            File file = new File(root, fileName + ".png");
            FileOutputStream fsaver = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fsaver);
            fsaver.flush();
            fsaver.close();
            file.setReadable(true, false);
            Uri arturi = Uri.fromFile(file);
            // A message of a single space means the art alone; any other message goes with the
            // image as EXTRA_TEXT.
            if (mes.equals(" ")) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, arturi);
                startActivity(Intent.createChooser(shareIntent, "Share Artwork "));
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("*/*");
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                shareIntent.putExtra(Intent.EXTRA_STREAM, arturi);
                shareIntent.putExtra(Intent.EXTRA_TEXT, mes);
                startActivity(Intent.createChooser(shareIntent, "Share Artwork & Details"));
            }
        } catch (Exception e) {
            Toaster("Something went wrong");
        }
    }

    //Debugger
    public void debug() {
        // Prints each ring slot's in-memory path next to its stored key, then count and now, to
        // standard output.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        for (int i = 1; i <= 10; i++) {
            System.out.println(path[i] + "=path " + i);
            String saved = prefs.getString("i" + i, "");
            System.out.println(saved + "=spath " + i);

        }
        System.out.println("count=" + count);
        System.out.println("now=" + now);
    }

    //Equalizer loader
    private void eqloader() {

        // Must run after mp is created. It builds the three effects on mp's session with priority
        // 0 and enables them. It then reapplies any chosen knob strengths and each band level
        // saved under "band" plus its number, 0 mB when none is saved.
        eq = new Equalizer(0, mp.getAudioSessionId());
        eq.setEnabled(true);
        bassboost = new BassBoost(0, mp.getAudioSessionId());
        bassboost.setEnabled(true);
        virtualizer = new Virtualizer(0, mp.getAudioSessionId());
        virtualizer.setEnabled(true);
        if (bstr != -1000) {
            bassboost.setStrength(bstr);
        }
        if (vstr != -1000) {
            virtualizer.setStrength(vstr);
        }
        short nbands = eq.getNumberOfBands();
        for (int i = 0; i < nbands; i++) {
            short band = (short) i;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            eq.setBandLevel(band, (short) prefs.getInt("band" + band, 0));
        }
    }

    //Media fixer
    private void mediacheck() {
        // Probes each listed path once and removes the lines that fail from datalist.
        String dd = datalist.toString();
        int x = fnum;
        int c = 0;
        for (int i = 0; i < x; i++) {
            String path = dd.substring(0, dd.indexOf("\n"));
            if (dd.indexOf("\n") != dd.lastIndexOf("\n")) {
                dd = dd.substring(dd.indexOf("\n") + 1, dd.length());
            }
            try {
                MediaPlayer probe = MediaPlayer.create(this, Uri.parse(path));
                probe.getDuration();
                probe.release();
                c++;
            } catch (Exception e) {
                // Removes the failed path together with its newline, so the remaining lines stay
                // newline-terminated.
                datalist = new StringBuilder(datalist.toString().replace(path + "\n", ""));

            }
        }
        SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        saver.putString("dat", datalist.toString());
        // fnum becomes the number of files that played, which matches the lines left in datalist.
        saver.putInt("fnum", c);
        saver.apply();
        fnum = c;

    }

    //tab switching
    public void favo(View view) {
        // Tab switch: shows only the favourites area and marks its tab with moves and the others
        // with movesoff.
        findViewById(R.id.favorite).setVisibility(View.VISIBLE);
        findViewById(R.id.vlyric).setVisibility(View.GONE);
        findViewById(R.id.tlyric).setVisibility(View.GONE);
        findViewById(R.id.favoritelist).setVisibility(View.VISIBLE);
        findViewById(R.id.playlist).setVisibility(View.GONE);
        findViewById(R.id.image).setVisibility(View.GONE);
        setpic(findViewById(R.id.vplaylist), ContextCompat.getDrawable(this, R.drawable.movesoff));
        setpic(findViewById(R.id.vfavorite), ContextCompat.getDrawable(this, R.drawable.moves));
        setpic(findViewById(R.id.blyrics), ContextCompat.getDrawable(this, R.drawable.movesoff));
        setpic(findViewById(R.id.bdetails), ContextCompat.getDrawable(this, R.drawable.movesoff));

    }

    /**
     * Shows only the library area and marks its tab.
     */
    public void pla(View view) {
        findViewById(R.id.favorite).setVisibility(View.GONE);
        findViewById(R.id.vlyric).setVisibility(View.GONE);
        findViewById(R.id.tlyric).setVisibility(View.GONE);
        findViewById(R.id.favoritelist).setVisibility(View.GONE);
        findViewById(R.id.playlist).setVisibility(View.VISIBLE);
        findViewById(R.id.image).setVisibility(View.GONE);
        setpic(findViewById(R.id.vplaylist), ContextCompat.getDrawable(this, R.drawable.moves));
        setpic(findViewById(R.id.vfavorite), ContextCompat.getDrawable(this, R.drawable.movesoff));
        setpic(findViewById(R.id.blyrics), ContextCompat.getDrawable(this, R.drawable.movesoff));
        setpic(findViewById(R.id.bdetails), ContextCompat.getDrawable(this, R.drawable.movesoff));

    }

    /**
     * Shows the two lyric views and marks the lyrics tab.
     */
    public void vlyrics(View view) {
        findViewById(R.id.favorite).setVisibility(View.GONE);
        findViewById(R.id.vlyric).setVisibility(View.VISIBLE);
        findViewById(R.id.tlyric).setVisibility(View.VISIBLE);
        findViewById(R.id.favoritelist).setVisibility(View.GONE);
        findViewById(R.id.playlist).setVisibility(View.GONE);
        findViewById(R.id.image).setVisibility(View.GONE);
        setpic(findViewById(R.id.vplaylist), ContextCompat.getDrawable(this, R.drawable.movesoff));
        setpic(findViewById(R.id.vfavorite), ContextCompat.getDrawable(this, R.drawable.movesoff));
        setpic(findViewById(R.id.blyrics), ContextCompat.getDrawable(this, R.drawable.moves));
        setpic(findViewById(R.id.bdetails), ContextCompat.getDrawable(this, R.drawable.movesoff));
    }

    /**
     * Shows only the artwork and details area and marks its tab.
     */
    public void vdetails(View view) {
        findViewById(R.id.favorite).setVisibility(View.GONE);
        findViewById(R.id.vlyric).setVisibility(View.GONE);
        findViewById(R.id.tlyric).setVisibility(View.GONE);
        findViewById(R.id.favoritelist).setVisibility(View.GONE);
        findViewById(R.id.playlist).setVisibility(View.GONE);
        findViewById(R.id.image).setVisibility(View.VISIBLE);
        setpic(findViewById(R.id.vplaylist), ContextCompat.getDrawable(this, R.drawable.movesoff));
        setpic(findViewById(R.id.vfavorite), ContextCompat.getDrawable(this, R.drawable.movesoff));
        setpic(findViewById(R.id.blyrics), ContextCompat.getDrawable(this, R.drawable.movesoff));
        setpic(findViewById(R.id.bdetails), ContextCompat.getDrawable(this, R.drawable.moves));
    }

    public void menu(View view) {
        drawer.openDrawer(sidebar);
    }

    /**
     * Any touch or key restarts the idle count, so the sleep timer measures inactivity.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        sleep=0;
    }
    /**
     * Works only on a favourite slot chosen from the ring. The slot and its key are emptied, then
     * load packs the remaining slots down: with A, B and C, removing B moves C to slot 2 and makes
     * rcount 3.
     */
    public void remove(View view) {
        if (now >= 1 && !mListon){
            SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            list[now].setText("");
            list[now].setBackgroundColor(Color.TRANSPARENT);
            list[now].setTextColor(Color.argb(187, 221, 211, 255));
            path[now] = "";
            TextView remove = findViewById(R.id.remove);
            remove.setBackgroundColor(Color.TRANSPARENT);
            ScrollView s = findViewById(R.id.image);
            setpic(s, ContextCompat.getDrawable(this, R.drawable.noart));
            details.setText("");
            saver.putString("i" + now, "");
            saver.apply();
            // After compaction the slot at rcount is blanked again in view and key. The player is
            // left alone, so the removed track keeps playing while now drops to 0.
            try {
                load();
                list[rcount].setText("");
                list[rcount].setBackgroundColor(Color.TRANSPARENT);
                list[rcount].setTextColor(Color.argb(187, 221, 211, 255));
                path[rcount] = "";
                saver.putString("i" + rcount, "");
                saver.apply();
                now=0;
                path[0] = "";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }
}
