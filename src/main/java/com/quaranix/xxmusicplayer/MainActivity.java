package com.quaranix.xxmusicplayer;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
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
import android.support.v7.app.AlertDialog;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Set to false in onResume and true in onPause; while true, Toaster shows nothing and the
     * shake listener does not skip tracks.
     */
    boolean pause=false;
    /**
     * Library of found audio files as absolute paths, each followed by '\n'; fnum holds how many
     * lines it has, and mediacheck saves it under "dat" with the count under "fnum".
     */
    StringBuilder datalist=new StringBuilder("");
    /**
     * Lyric file candidates in the same one-path-per-line form, filled by lyfilecrawler, with
     * lyfnum as the line count; unlike the library it is never saved.
     */
    StringBuilder lydatalist=new StringBuilder("");
    /**
     * Number of lines in lydatalist; lyfinder sizes its picker array from it.
     */
    int lyfnum=0;

    /**
     * One view per library line, rebuilt by setplaylist; index i matches line i of datalist, and
     * dnow marks the highlighted entry.
     */
    TextView[] mlist;
    /**
     * Theme number read from the "theme" preference by loadtheme; settheme declares a local Dialog
     * with the same name, which hides this field inside that method.
     */
    int themer=1;
    BassBoost bassboost;
    Virtualizer virtualizer;
    /**
     * Last strengths given to the virtualizer and bass boost, on the 0 to 1000 scale the knobs
     * produce; -1000 means never set, so eqloader and the equalizer dialog skip reapplying them.
     * They live only in memory, not in preferences.
     */
    short vstr=-1000;short bstr=-1000;
    /**
     * True only while a preset click pushes its levels into the band seek bars, so the shared seek
     * listener keeps the preset name instead of relabelling it "Customized".
     */
    Boolean change=false;
    /**
     * Equalizer bound to the current player's audio session; eqloader replaces it each time
     * setmusic creates a new player.
     */
    Equalizer eq;
    Button equalizer;
    /**
     * One seek bar per equalizer band, created each time the dialog opens; progress p stands for
     * band level min + p in millibels.
     */
    SeekBar[] bandseek;
    Button repeat;
    TextView add2;
    Button play;
    /**
     * Count of lines in datalist; next, prev and the poll runnable test it before indexing mlist.
     */
    int fnum=0;
    /**
     * Last knob rotations in degrees, restored when the equalizer dialog reopens; -1000 means the
     * knob was never turned.
     */
    float vange = -1000,bange= -1000;
    ListView sidebar;
    /**
     * Button state is read by identity, as in shuffle.getBackground()==shuon, so setpic must
     * always be handed these same instances; a freshly loaded copy of the same image would never
     * compare equal.
     */
    Drawable shuon,shuoff,pl,pau,back2,forw2,forw,back,repon,repoff;
    TextView lyrics,details;
    /**
     * Ticks the sleep counter; onCreate posts it and it reposts itself every second.
     */
    Runnable srunnable;

    /**
     * Repeat the 1-second jumps of fast forward and rewind while their buttons show the "on"
     * images.
     */
    Runnable forwarder,backwarder;

    /**
     * Index in mlist of the highlighted library entry, -1 before any library pick; code that
     * touches mlist[dnow] sits in try blocks because -1 throws there.
     */
    int dnow = -1;
    Runnable runnable;
    Button add,ladd;
    /**
     * Slot 0 is a scratch slot for library and shared picks; slots 1 to 10 are favorites, mirrored
     * by path and lyr at the same indexes.
     */
    TextView [] list= new TextView[11];
    /**
     * Posts the 100 ms playback poll; onCreate replaces this instance before use.
     */
    Handler handler=new Handler();
    Button backward;
    float accel;
    float accelnow ,prevaccel ;
    /**
     * Shake detector, registered in onResume and unregistered in onPause.
     */
    SensorEventListener mSensorListener;
    SeekBar timeline;
    TextView timer;

    /**
     * Scroll view around the library list; a library click scrolls it to the chosen entry.
     */
    ScrollView plist;
    DrawerLayout drawer;
    Button next;
    /**
     * True when the current track came from the library, false when it came from a favorite slot;
     * next, prev and the end-of-track poll choose which list to walk from it.
     */
    Boolean mListon =true;
    Button prev;Button forward;Button shuffle;
    MediaPlayer mp;
    /**
     * Source for each slot, either an absolute file path or, for a shared stream, the uri text;
     * saved under "i"+slot for slots 1 to 10.
     */
    String[] path= new String[11];
    /**
     * count is the favorite slot the next addition writes (1 to 10, wrapping), rcount is one past
     * the last filled favorite and stays at 11 once all ten are full, and now is the slot playing.
     */
    int count=1,rcount=1,now=1;
    /**
     * sleep counts idle seconds and is reset by onUserInteraction; sleeptimer is the limit in
     * seconds, 1800 by default and reread from "sleepme" on every tick.
     */
    int sleep=0,sleeptimer=30*60;
    /**
     * Carries srunnable; onCreate replaces this instance before posting.
     */
    Handler shandler=new Handler();
    /**
     * Carry forwarder and backwarder; each is replaced in onCreate before use.
     */
    Handler forwardhandler=new Handler();
    Handler backwardhandler = new Handler();
    /**
     * True only while the user drags the timeline, so progress changes made by the poll runnable
     * do not seek the player.
     */
    Boolean loopbreak =false;
    /**
     * Folder under external storage where shareBitmap writes the artwork image before sharing it.
     */
    File root = new File(Environment.getExternalStorageDirectory(),"sharer");
    /**
     * Lyrics text of the current track; lyr keeps one text per slot and FtoS saves it under
     * "ly"+slot.
     */
    String ly="";
    String[] lyr=new String[11];
        /**
         * Runs once per second from srunnable. With the default 1800 seconds, warnings appear at
         * 1200, 1500 and 1740 idle seconds, then every second from 1785 to 1799 counting 15 down
         * to 1, and the process ends at 1800.
         */
        private void sleeper() {
        sleeptimer=PreferenceManager.getDefaultSharedPreferences(this).getInt("sleepme",30*60);
        sleep++;
        // Each test is an exact match, so each warning fires on a single tick; a reset by user
        // interaction starts the whole sequence again.
        if(sleep==sleeptimer-600) {
            Toaster("Sleeping in 10 minutes.");
        } else if(sleep==sleeptimer-300){
            Toaster("Sleeping in 5 minutes.");
        }else if(sleep==sleeptimer-60){
            Toaster("Sleeping in 1 minute!");
        }else if(sleeptimer-sleep<=15 && sleeptimer-sleep !=0){
            Toaster("Sleeping in "+(sleeptimer-sleep)+"s");
        }
        // Reaching the limit ends the whole process, not only this screen.
        if (sleep==sleeptimer){
            Toaster("Closing...");
            finish();System.exit(0);
        }
    }

    /**
     * Builds the screen in a fixed order: library load or scan, theme, sleep timer, view lookup,
     * favorites from preferences, ads, and then every listener, ending with any incoming share.
     * The player mp stays null until the first setmusic, so every control that touches it first
     * calls check() or quietcheck().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The themed main view stays hidden as a loading screen until scan or setplaylist shows it
        // again.
        findViewById(R.id.maintheme).setVisibility(View.GONE);

        // From API 16 the library load waits for onRequestPermissionsResult; older versions read
        // the saved library at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    23);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            datalist=new StringBuilder(prefs.getString("dat",""));
            fnum=prefs.getInt("fnum",0);
            // An empty saved library triggers a full storage scan; otherwise the saved list is
            // rebuilt through a click on the mediafinder3 view.
            if (datalist.toString().isEmpty()){
                scan();
            }else{
                findViewById(R.id.mediafinder3).callOnClick();}
        }
        try {
            // Applies the saved background; only the declared exceptions are caught and printed.
            loadtheme();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        shandler = new Handler();
        // Reposts itself after every run, so sleeper runs once per second until onDestroy removes
        // it.
        srunnable = new Runnable() {
            public void run() {
                sleeper();
                shandler.postDelayed(srunnable, 1000);
            }
        };
        shandler.postDelayed(srunnable, 1000);

        timer=findViewById(R.id.input);
        timeline = findViewById(R.id.timeline);
        equalizer = findViewById(R.id.equalizer);
        lyrics = findViewById(R.id.lyrics);
        // A TextView only scrolls a marquee while selected, so long lyric lines can move across
        // the view.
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
        pl= ContextCompat.getDrawable(MainActivity.this,R.drawable.play);
        pau=ContextCompat.getDrawable(MainActivity.this,R.drawable.pause2);
        repon=ContextCompat.getDrawable(MainActivity.this,R.drawable.repeat);
        repoff=ContextCompat.getDrawable(MainActivity.this,R.drawable.repeat2);
        forw=ContextCompat.getDrawable(MainActivity.this,R.drawable.forward);
        forw2=ContextCompat.getDrawable(MainActivity.this,R.drawable.forward2);
        back=ContextCompat.getDrawable(MainActivity.this,R.drawable.backward);
        back2=ContextCompat.getDrawable(MainActivity.this,R.drawable.backward2);
        shuon=ContextCompat.getDrawable(MainActivity.this,R.drawable.shuffle);
        shuoff=ContextCompat.getDrawable(MainActivity.this,R.drawable.shuffle2);
        // Fast forward and rewind start with their "off" images; their click handlers decide the
        // state by comparing against these instances.
        setpic(forward,forw);
        setpic(backward,back);
        // Slot views 0 to 10, in the same order as path and lyr.
        list[0] = findViewById(R.id.p0);
        list[1] = findViewById(R.id.p1);list[2] = findViewById(R.id.p2);
        list[3] = findViewById(R.id.p3);
        list[4] = findViewById(R.id.p4);list[5] = findViewById(R.id.p5);
        list[6] = findViewById(R.id.p6);
        list[7] = findViewById(R.id.p7);list[8] = findViewById(R.id.p8);
        list[9] = findViewById(R.id.p9);
        list[10] = findViewById(R.id.p10);

        plist = findViewById(R.id.playlist);

        // Navigation list inside the drawer; its positions are handled by the listener below.
        sidebar=findViewById(R.id.sidebar);
        //for sidebar
        drawer=findViewById(R.id.drawer);

        try {
            // Restores and compacts favorite slots 1 to 10 from preferences; it needs the slot
            // views found just above.
            load();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The ad view is shown only after an ad loads and hidden if loading fails.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {adView.setVisibility(View.VISIBLE); }
            @Override
            public void onAdFailedToLoad(int i) {adView.setVisibility(View.GONE); }
            @Override
            public void onAdOpened() {}
            @Override
            public void onAdLeftApplication() {}
            public void onAdClosed() {}
        });

        // for each key of sidebar
        sidebar.setOnItemClickListener(new AdapterView.OnItemClickListener () {
            // Positions 0 to 6 map to equalizer, theme picker, rescan, share, sleep timer, lyrics
            // help and exit. Several reuse existing buttons through callOnClick, so each action
            // keeps a single implementation.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                if (position==0){
                    Button s= findViewById(R.id.equalizer);
                    s.callOnClick();
                    drawer.closeDrawer(Gravity.START);
                } else if(position==1){
                    // call settheme function
                    Button s= findViewById(R.id.settheme);
                    s.callOnClick();
                    drawer.closeDrawer(Gravity.START);
                }else if(position==2){
                    // Closes without animation, then scan hides the main view and crawls storage
                    // 200 ms later.
                    drawer.closeDrawer(Gravity.START,false);
                    scan();
                }else if(position==3){
                    Button s= findViewById(R.id.share);
                    s.callOnClick();
                    drawer.closeDrawer(Gravity.START);
                }else if(position==4){
                    // when clicking sleeptimer button
                    // start close the drawer to avoid randomness
                    drawer.closeDrawer(Gravity.START);
                    // start creating a dialogue

                    final Dialog set =new Dialog(MainActivity.this);
                    // A plain dialog with no title bar, laid out by the sleep layout.
                    set.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    set.setContentView(R.layout.sleep);
                    set.setCanceledOnTouchOutside(true);
                    set.show();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    final EditText minutes = set.findViewById(R.id.input);
                    // Shows the current limit in whole minutes: 1800 seconds shows 30.
                    minutes.setText((sleeptimer / 60) + "");
                    View cancel = set.findViewById(R.id.cancel);
                    //for each button in sleeptimer
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel the dialogue
                            set.dismiss();
                        }
                    });
                    //set button
                    View yes = set.findViewById(R.id.set);
                    // Minutes are turned into seconds and saved under "sleepme"; sleeper rereads
                    // that key on every tick, so the new limit applies at once. The idle counter
                    // itself is not reset here.
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Blank text, non-numbers and values below one second all end in the
                            // catch: "0" gives 0 seconds, the explicit throw fires, and the limit
                            // falls back to 30 minutes.
                            try {
                                // set the sleep time by minutes
                                sleeptimer = (Integer.parseInt(minutes.getText().toString()) * 60);
                                // if there is no time avilable ,throw an error
                                if (sleeptimer < 1) {
                                    throw new NumberFormatException();
                                }
                                // get preferences and save them
                                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                saver.putInt("sleepme", sleeptimer);
                                saver.apply();
                                // Singular "Min" only for exactly one minute; "90" shows "90
                                // Mins".
                                if (sleeptimer / 60 == 1) {
                                    Toaster("Sleep timer is set to " + sleeptimer / 60 + " Min");
                                } else {
                                    Toaster("Sleep timer is set to " + sleeptimer / 60 + " Mins");
                                }
                            } catch (Exception e) {
                                // set a default sleep value
                                sleeptimer = 30 * 60;
                                // The fallback of 1800 seconds is saved too, so a bad entry
                                // replaces any earlier custom limit.
                                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                saver.putInt("sleepme", sleeptimer);
                                saver.apply();
                                // send an error
                                Toaster("Wrong input!\nSleep timer will be set to 30 Mins");
                            }
                            // close the dialogue
                            set.dismiss();
                        }
                    });
                }else if (position==5){
                    // How to create Lyrics pop up

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    // Explains the "[(seconds)]#text" line format that lyricson searches for.
                    alertDialogBuilder.setTitle("How to create Lyrics:");
                    alertDialogBuilder.setMessage("create  .txt  and  input  lyrics\nlyrics  format   in  text   file\n" +
                            "[(xx)]#...\n" +
                            "replace   xx   with   the   time\n" +
                            "replace  ...  with   the   lyric\n" +
                            "to be shown on xx time (seconds) \n" +
                            "example :\n\n         [(5)]# Hello\n         [(11)]# iam \n         [(999)]# a lyric\n\n"+
                            "Hello to be shown at the 5th   second" +
                            "\niam to be shown at the 11th  second\n" +
                            "a lyric to be shown at the 999th second")
                            .setCancelable(false)
                            .setNegativeButton("|X|",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                    // Requests a garbage collection after closing the help text.
                                    System.gc();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }else if(position==6){
                    // Exit ends the whole process.
                    finish();System.exit(0);
                }
            }});
        // end sidebar

        toast =Toast.makeText(this,"y",Toast.LENGTH_SHORT);
        // Toaster cancels the previous toast before showing the next, so this placeholder must
        // exist before the first Toaster call.
        final ScrollView scroll = findViewById(R.id.scroll);
        // Returning true consumes every touch and scrollTo(0,0) pins the view at its top, so the
        // user can never scroll it.
        scroll.setOnTouchListener(new View.OnTouchListener() {
            //scrollbar fix for forced refresh
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scroll.scrollTo(0,0);
                return true;
            }
        });
//accelerometer
        accel=0.00f;
        // Both readings start at earth gravity, so a phone at rest gives a first change near zero
        // instead of a jump.
        accelnow = SensorManager.GRAVITY_EARTH;
        prevaccel = SensorManager.GRAVITY_EARTH;
        mSensorListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent se) {
                // Accelerometer values are the x, y and z axes in m/s².
                float x = se.values[0];float y = se.values[1];float z = se.values[2];
                prevaccel = accelnow;
                // Magnitude of the acceleration vector, about 9.81 when the phone rests.
                accelnow = (float)Math.sqrt(x*x + y*y + z*z);
                float delta = accelnow - prevaccel;
                // accel keeps 90% of its last value and adds the latest change, so small jitters
                // fade while a sharp jolt stands out. From rest, one reading of 9.81 + 16 makes
                // accel about 16, above 15, and skips to the next track.
                accel = accel * 0.9f + delta; // perform low-cut filter
                // Shakes are ignored while paused, besides the listener being unregistered in
                // onPause.
                if(accel > 15&& !pause){
                    next.callOnClick();
                }
            }
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        };
//end accelerometer
        timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Runs for user drags and for the poll runnable alike; updating the timer text here
            // also redraws the lyric line through its TextWatcher and refreshes the widget.
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // With no player, the bar is pinned at zero and nothing else runs.
                if(check()){seekBar.setProgress(0);return;}
                // Seeks only during a drag. Pausing here keeps the player still while the user
                // moves the thumb; onStopTrackingTouch restarts it.
                if (loopbreak) {
                    mp.pause();
                    // Progress is in seconds and seekTo takes milliseconds, so progress 42 seeks
                    // to 42000.
                    mp.seekTo(i * 1000);
                }
                // Shows position over length, for example "01:05/03:30".
                timer.setText(time(seekBar.getProgress())+"/"+time((seekBar.getMax())));
                widget();
            }
            // Stopping the poll keeps it from moving the thumb back under the user's finger.
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(check()){seekBar.setProgress(0);return;}
                loopbreak =true;
                handler.removeCallbacks(runnable);
            }
            // Playback resumes on release even if it was paused before the drag, and the play
            // button shows the pause image to match.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(check()){seekBar.setProgress(0);return;}
                loopbreak =false;
                mp.start();
                handler.postDelayed(runnable, 100);
                setpic(play,pau);
            }
        });
        // The poll handler used by play, the timeline and setmusic.
        handler = new Handler();
        // Reposts itself every 100 ms while the track plays or loops; once it stops, the run does
        // not repost and instead chooses the next track. Each run also copies the position in
        // whole seconds into the timeline.
        runnable = new Runnable() {
            public void run() {
                // A looping player counts as still playing, so repeat mode never advances.
                if (mp.isPlaying() || mp.isLooping()) {
                    handler.postDelayed(runnable, 100);
                } else {
                    // Reached when the track ended or playback stopped.
                    setpic(play, pl);
                    // Shuffle state is read from the button's image identity.
                    if (shuffle.getBackground() == shuon) {
                        // mListon chooses which list the random pick comes from.
                        if (mListon == false) {
                            Random r = new Random();
                            // Picks a filled favorite between 1 and rcount-1; with rcount 4 the
                            // result is 1, 2 or 3.
                            int x = r.nextInt(rcount - 1) + 1;
                            list[x].callOnClick();
                        } else {
                            // With an empty library no random pick is attempted.
                            if (fnum != 0) {
                                Random r = new Random();
                                // Any library entry from 0 to fnum-1 is equally likely.
                                int x = r.nextInt(fnum);
                                mlist[x].callOnClick();
                            }
                        }
                    } else {
                        // Without shuffle, the end of a track behaves like pressing next.
                        findViewById(R.id.next).callOnClick();
                    }
                }
                // Whole seconds; 65400 ms gives progress 65.
                timeline.setProgress(mp.getCurrentPosition() / 1000);
            }
        };
        // Builds the equalizer dialog fresh on every open: two rotary knobs for bass boost and
        // virtualizer, one seek bar per band, and a second dialog listing presets. All of the
        // setup runs inside one try, so any failure closes the dialog.
        equalizer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!check()) {
                    // Shown before its views are wired; the rest of the setup fills it in place.
                    final Dialog dequalizer = new Dialog(MainActivity.this);
                    dequalizer.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dequalizer.setContentView(R.layout.equalizer);
                    dequalizer.setCanceledOnTouchOutside(true);
                    dequalizer.show();
                    // Created now but shown only when the preset button is tapped.
                    final Dialog dpresets = new Dialog(MainActivity.this);
                    dpresets.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dpresets.setContentView(R.layout.preset);
                    dpresets.setCanceledOnTouchOutside(true);
                    try {
                        final Button presetbutton = dequalizer.findViewById(R.id.button3);
                        // Reapplies the last strengths, since setmusic replaces the effect objects
                        // with each new track.
                        if (bstr != -1000) {
                            bassboost.setStrength(bstr);
                        }
                        if (vstr != -1000) {
                            virtualizer.setStrength(vstr);
                        }
                        // The knob's rotation is restored from the last session when one exists.
                        final Button bass = dequalizer.findViewById(R.id.bass);
                        if (bange != -1000) {
                            bass.setRotation(bange);
                        }
                        // The finger's angle around the button centre sets both the knob rotation
                        // and the strength. Angles from -30 to 180 and from -180 to -150 track the
                        // finger; the gap between snaps to -30 when above -90 and to -150 when
                        // below. Strength ster runs 0 to 240: rotation 90 gives 120, so bstr is
                        // 500; rotation -160 gives 230, so bstr is 958.
                        bass.setOnTouchListener(new View.OnTouchListener() {
                            double ster;
                            public boolean onTouch(View v, MotionEvent event) {
                                // The global rectangle is compared with raw screen coordinates, so
                                // both use the same frame.
                                Rect rect = new Rect();
                                bass.getGlobalVisibleRect(rect);
                                // atan2 gives the angle from the touch point to the centre in
                                // degrees, from -180 to 180.
                                float rotation =(float) (Math.atan2(rect.centerY() - event.getRawY(), rect.centerX() - event.getRawX()) * 180 / Math.PI);
                                // Below zero the strength is the angle's size, so -20 gives 20;
                                // from zero up it is the angle plus 30, so 0 gives 30.
                                if (rotation >= -30) {
                                    bass.setRotation(rotation);
                                    bange=rotation;
                                    if(rotation>=0) {
                                        ster = rotation + 30;
                                    }else{
                                        ster = -rotation;
                                    }
                                } else if (rotation <= -150) {
                                    // This band carries on from 180: rotation -150 gives 30 + 210
                                    // = 240, the top strength.
                                    bass.setRotation(rotation);
                                    bange=rotation;
                                    ster=30+(180 + rotation + 180);
                                } else if(rotation>=-90){
                                    // The lower half of the gap pins the knob at its minimum.
                                    bass.setRotation(-30);
                                    ster=0;
                                    bange=-30;
                                }else {
                                    // The upper half of the gap pins the knob at its maximum.
                                    bass.setRotation(-150);
                                    ster=240;
                                    bange=-150;
                                }
                                // A grey overlay fades and a gold one brightens as strength rises;
                                // at ster 120 each gets alpha 127.
                                dequalizer.findViewById(R.id.tbass).setBackgroundColor(Color.argb((int)((1 - ster/240.0)*255), 192, 192, 192));
                                dequalizer.findViewById(R.id.ttbass).setBackgroundColor(Color.argb((int)((ster/240f)*255), 212, 175, 55));
                                // Lifting the finger clears both overlays.
                                if (MotionEvent.ACTION_UP == event.getAction()) {
                                    dequalizer.findViewById(R.id.tbass).setBackgroundColor(Color.TRANSPARENT);
                                    dequalizer.findViewById(R.id.ttbass).setBackgroundColor(Color.TRANSPARENT);
                                }
                                // Maps 0 to 240 onto 0 to 1000; ster 60 gives 250.
                                bstr = (short) ((ster / 240f) * 1000);
                                bassboost.setStrength(bstr);
                                // Returning false leaves the button's own touch handling in place.
                                return false;
                            }
                        });
                        // Works like the bass knob, except the gap splits at -100 instead of -90.
                        final Button virt = dequalizer.findViewById(R.id.virt);
                        if (vange != -1000) {
                            virt.setRotation(vange);
                        }
                        virt.setOnTouchListener(new View.OnTouchListener() {
                            double ster;
                            public boolean onTouch(View v, MotionEvent event) {
                                Rect rect = new Rect();
                                virt.getGlobalVisibleRect(rect);
                                float rotation = (float)(Math.atan2(rect.centerY() - event.getRawY(), rect.centerX() - event.getRawX()) * 180 / Math.PI);
                                // Same mapping as the bass knob: rotation 90 gives ster 120 and
                                // vstr 500.
                                if (rotation >= -30) {
                                    virt.setRotation(rotation);
                                    vange=rotation;
                                    if(rotation>=0) {
                                        ster = rotation + 30;
                                    }else{
                                        ster = -rotation;
                                    }
                                } else if (rotation <= -150) {
                                    virt.setRotation(rotation);
                                    ster=30+(180 + rotation + 180);
                                    vange=rotation;
                                } else if(rotation>=-100){
                                    // From -100 to -30 the knob pins at its minimum; below -100 it
                                    // pins at the maximum.
                                    virt.setRotation(-30);
                                    ster=0;
                                    vange=-30;
                                }else {
                                    virt.setRotation(-150);
                                    ster=240;
                                    vange=-150;
                                }
                                // Same overlay fade as the bass knob.
                                dequalizer.findViewById(R.id.tvirt).setBackgroundColor(Color.argb((int) ((1 - ster / 240.0) * 255), 192, 192, 192));
                                dequalizer.findViewById(R.id.ttvirt).setBackgroundColor(Color.argb((int) ((ster / 240f) * 255), 212, 175, 55));
                                if (MotionEvent.ACTION_UP == event.getAction()) {
                                    dequalizer.findViewById(R.id.tvirt).setBackgroundColor(Color.TRANSPARENT);
                                    dequalizer.findViewById(R.id.ttvirt).setBackgroundColor(Color.TRANSPARENT);
                                }
                                // vstr keeps the value for eqloader and for the next time the
                                // dialog opens.
                                vstr = (short) ((ster / 240f) * 1000);
                                virtualizer.setStrength(vstr);
                                return false;
                            }
                        });
                        // Also read by the preset list below, to highlight the saved preset.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        // Shows the last chosen preset, or "Customized" after a manual band
                        // change.
                        presetbutton.setText(prefs.getString("preset", "Select preset"));
                        final Button exit = dequalizer.findViewById(R.id.exit2);
                        exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dequalizer.cancel();

                            }
                        });
                        // Band levels are in millibels; labels divide by 100 to show dB, so -1500
                        // shows "-15 dB".
                        final short nbands = eq.getNumberOfBands();
                        final short min = eq.getBandLevelRange()[0];
                        final short max = eq.getBandLevelRange()[1];
                        final LinearLayout equler = dequalizer.findViewById(R.id.equler);
                        // A weight sum equal to the band count lets the weighted bars share the
                        // row.
                        equler.setWeightSum(nbands);
                        final Button low = dequalizer.findViewById(R.id.low);
                        final Button high = dequalizer.findViewById(R.id.high);
                        low.setText((min / 100) + " dB");
                        high.setText((max / 100) + " dB");
                        // New bars are created on each open, so this array always matches the
                        // current dialog.
                        bandseek = new SeekBar[nbands];
                        // For each band: a level label, a frequency label and a seek bar are added
                        // in that order.
                        for (int i = 0; i < nbands; i++) {
                            final short b = (short) i;
                            final TextView cur = new TextView(dequalizer.getContext());
                            final TextView fr = new TextView(dequalizer.getContext());
                            bandseek[i] = new SeekBar(dequalizer.getContext());
                            cur.setText((min / 100) + " dB");
                            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz:
                            // 60000 shows "60 Hz".
                            fr.setText((eq.getCenterFreq(b) / 1000) + " Hz");
                            cur.setTextColor(Color.argb(255, 250, 255, 0));
                            cur.setBackgroundColor(Color.argb(80, 0, 0, 0));
                            fr.setTextColor(Color.WHITE);
                            // Converted text size; on a 480 dpi screen 40 becomes 13.
                            cur.setTextSize(PixeltoDP(40));
                            fr.setTextSize(PixeltoDP(40));
                            // The bar spans the whole level range; with min -1500 and max 1500 it
                            // runs 0 to 3000 and its middle, 1500, stands for 0 mB.
                            bandseek[i].setMax(max - min);
                            bandseek[i].setThumb(ContextCompat.getDrawable(MainActivity.this,R.drawable.thumb));
                            bandseek[i].setProgressDrawable(ContextCompat.getDrawable(MainActivity.this,R.drawable.seekbar));
                            // Restores the saved position, or the middle of the bar; the change
                            // listener is attached later, so this restore does not write
                            // preferences or relabel the preset.
                            bandseek[i].setProgress(prefs.getInt("prog" + b, (bandseek[i].getMax()) / 2));
                            cur.setText(prefs.getString("cur" + b, "0dB"));
                            // Reapplies the saved level, 0 mB if none was saved.
                            eq.setBandLevel(b, (short) prefs.getInt("band" + b, 0));
                            // Split tracks exist only from API 21; turning them off draws the
                            // track through the thumb.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                bandseek[i].setSplitTrack(false);
                            }
                            cur.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            fr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            // Zero size plus weight lets the layout share the row between bars by
                            // weight.
                            bandseek[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PixeltoDP(0), 0.35f));
                            cur.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            fr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            equler.addView(cur);
                            equler.addView(fr);
                            equler.addView(bandseek[i]);
                            // Each change, whether dragged or set by a preset, writes the band
                            // level, the bar position and the label to preferences so eqloader and
                            // the next dialog restore them.
                            bandseek[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                public void onProgressChanged(SeekBar seekBar, int i, boolean b2) {
                                    // With min -1500, progress 2000 sets 500 mB and the label
                                    // reads "5dB".
                                    eq.setBandLevel(b, (short) (min + i));
                                    cur.setText(((min + i) / 100) + "dB");
                                    // The highlight grows more opaque toward the top of the bar.
                                    cur.setBackgroundColor(Color.argb((int) (((double) i / seekBar.getMax()) * 255), 162, 130, 229));
                                    SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                    saver.putInt("band" + b, min + i);
                                    saver.putInt("prog" + b, i);
                                    saver.putString("cur" + b, ((min + i) / 100) + "dB");
                                    saver.apply();
                                    // During a preset click change is true and the preset name
                                    // stays; a manual drag marks the preset "Customized".
                                    if (change) {
                                        cur.setBackgroundColor(Color.argb(80, 0, 0, 0));
                                    } else {
                                        presetbutton.setText("Customized");
                                        saver.putString("preset", "Customized");
                                        saver.apply();
                                    }
                                }
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }
                                // Drops the highlight back to the resting colour when the drag
                                // ends.
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    cur.setBackgroundColor(Color.argb(80, 0, 0, 0));
                                }
                            });
                        }
                        // The preset buttons are rebuilt each time the list opens. equler2 is
                        // emptied when the list opens and when it closes through a preset or the
                        // exit button, so entries do not pile up. The saved preset is highlighted.
                        presetbutton.setOnClickListener(new View.OnClickListener() {
                            // Lists every preset the equalizer offers, highlighting the one saved
                            // under "preset".
                            public void onClick(View v) {
                                final LinearLayout equler2 = dpresets.findViewById(R.id.equler2);
                                // Clears entries left from an earlier opening before adding new
                                // ones.
                                equler2.removeAllViews();
                                // The preset count comes from the equalizer itself and differs by
                                // device.
                                short s = eq.getNumberOfPresets();
                                for (int i = 0; i < s; i++) {
                                    final String name = eq.getPresetName((short) i);
                                    final Button preset = new Button(getApplicationContext());
                                    preset.setText(name);
                                    preset.setTextSize(PixeltoDP(40));
                                    // The saved preset gets yellow text on a light background; the
                                    // rest stay white on dark.
                                    if (name.equals(prefs.getString("preset", ""))) {
                                        preset.setTextColor(Color.argb(255, 250, 255, 0));
                                        preset.setBackgroundColor(Color.argb(150, 221, 221, 255));
                                    } else {
                                        preset.setTextColor(Color.WHITE);
                                        preset.setBackgroundColor(Color.argb(80, 0, 0, 0));
                                    }
                                    // Copied into a final local so the click listener can use the
                                    // loop index.
                                    final int npre = i;
                                    preset.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // Applies the preset, moves every band bar to its new
                                            // level, saves the name, closes the list and shows the
                                            // saved name.
                                            presetbutton.setText(eq.getPresetName((short) npre));
                                            for (int j = 0; j < nbands; j++) {
                                                // usePreset runs again on each pass of the band
                                                // loop, before that band's level is read.
                                                eq.usePreset((short) npre);
                                                change = true;
                                                // Setting the progress fires the band listener,
                                                // which rewrites the same level and saves it; change
                                                // stays true around that call so the name is not
                                                // replaced by "Customized".
                                                bandseek[j].setProgress(eq.getBandLevel((short) j) - min);
                                                change = false;
                                            }
                                            // A separate editor from the band listener's, used
                                            // only for the preset name.
                                            SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                            saver.putString("preset", eq.getPresetName((short) npre));
                                            saver.apply();
                                            dpresets.cancel();
                                            equler2.removeAllViews();
                                            // apply updates the in-memory preferences at once, so
                                            // the name read back here is the one just saved.
                                            Toaster(prefs.getString("preset", ""));
                                        }
                                    });
                                    // The same exit handler is set on every pass; the last
                                    // assignment is the one that stays.
                                    final Button exit = dpresets.findViewById(R.id.exit3);
                                    exit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dpresets.cancel();
                                            equler2.removeAllViews();
                                        }
                                    });
                                    equler2.addView(preset);
                                }
                                // The list opens only after every preset button has been added.
                                dpresets.show();
                            }
                        });
                    } catch (Exception e) {
                        // Any failure during setup, including missing effect objects, closes the
                        // equalizer dialog.
                        dequalizer.cancel();
                    }
                }
            }
        });
        // Toggles playback. Pausing stops the poll and also switches off any running fast forward
        // or rewind by clicking it again; starting sets the timeline length and starts the poll.
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!check()) {
                    if (mp.isPlaying()) {
                        handler.removeCallbacks(runnable);
                        mp.pause();
                        // Fast forward counts as on while it shows forw2; clicking it flips it
                        // back off.
                        if (forward.getBackground() == forw2) {
                            forward.callOnClick();
                        }
                        if (backward.getBackground() == back2) {
                            backward.callOnClick();
                        }
                        setpic(play, pl);
                    } else {
                        // Length in whole seconds: 215000 ms gives 215.
                        timeline.setMax(mp.getDuration() / 1000);
                        mp.start();
                        // The first poll runs 100 ms after playback starts.
                        handler.postDelayed(runnable, 100);
                        setpic(play, pau);
                    }
                }
            }
        });
        forwardhandler = new Handler();
        // Each run jumps one second ahead and repeats every 100 ms while fast forward is on, about
        // ten seconds of track per second of real time.
        forwarder = new Runnable() {
            public void run() {
                // Position and length are compared in whole seconds, so the test holds once the
                // position reaches the timeline's last second; the click then turns fast forward
                // off.
                if(Math.abs((mp.getCurrentPosition()/1000)-timeline.getMax())<=0.05){
                    forward.callOnClick();
                }
                // The jump runs even on the run that just turned fast forward off; the image test
                // below then stops the repeats.
                mp.seekTo(mp.getCurrentPosition() + 1000);
                // The button image alone decides whether another run is posted.
                if (forward.getBackground() == forw2) {
                    forwardhandler.postDelayed(forwarder,100);
                }else{
                    forwardhandler.removeCallbacks(forwarder);
                }
            }
        };
        // With shuffle on, picks a random entry in the current list and stops; otherwise steps to
        // the following entry and wraps at the end.
        next.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Shuffle state is read from the button's image identity.
                if(shuffle.getBackground()==shuon)
                {
                    // Favorites draw from 1 to rcount-1 and the library from 0 to fnum-1.
                    if (mListon == false) {
                        Random r = new Random();
                        int x = r.nextInt(rcount - 1) + 1;
                        list[x].callOnClick();
                        return;
                    }else{
                        if (fnum!=0) {
                            Random r = new Random();
                            int x = r.nextInt(fnum);
                            mlist[x].callOnClick();
                            return;
                        }
                    }
                }
                    // The favorites click leaves mListon false, so the library test below is
                    // skipped and only one track starts.
                    if (mListon==false) {
                        // rcount-1 is the last filled slot: with rcount 4, slot 3 wraps to slot 1.
                        if (now != rcount-1) {
                            list[now+1].callOnClick();
                        } else {
                            list[1].callOnClick();
                        }
                    }
                    // A library click sets mListon back to true, so this branch runs only when the
                    // library was already active.
                    if (mListon==true) {
                        if (fnum>=1) {
                            // With dnow at -1, before any library pick, this plays the first
                            // entry; from the last entry it wraps to 0.
                            if (dnow<fnum-1){
                                mlist[dnow+1].callOnClick();
                            }else{
                                mlist[0].callOnClick();
                            }
                        }
                    }
            }
        });
        // Mirror of next: the same shuffle handling, then steps back one entry and wraps to the
        // end.
        prev.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(shuffle.getBackground()==shuon)
                {
                    if (mListon == false) {
                        Random r = new Random();
                        int x = r.nextInt(rcount - 1) + 1;
                        list[x].callOnClick();
                        return;
                    }else{
                        if (fnum!=0) {
                            Random r = new Random();
                            int x = r.nextInt(fnum);
                            mlist[x].callOnClick();
                            return;
                        }
                    }
                }
                    if (mListon==false) {
                // From slot 1, or from the scratch slot 0, it wraps to the last filled slot,
                // rcount-1.
                if (now>1) {
                    list[now-1].callOnClick();
                } else {
                    list[rcount-1].callOnClick();
                }
                    }
                    if (mListon==true) {
                        if (fnum>=1) {
                            // From the first entry, or with dnow at -1, it wraps to the last
                            // entry, fnum-1.
                            if (dnow>0){
                                mlist[dnow-1].callOnClick();
                            }else{
                                mlist[fnum-1].callOnClick();
                            }
                        }
                    }
            }
        });
        // Toggles fast forward. Turning it on starts the repeats almost at once, starts playback
        // if it was paused, and turns off rewind, so the two never run together.
        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!check()) {
                    if (forward.getBackground() == forw) {
                        setpic(forward, forw2);
                        // A 1 ms delay starts the first jump on the next pass of the message loop.
                        forwardhandler.postDelayed(forwarder, 1);
                        if (!mp.isPlaying()) {
                            play.callOnClick();
                        }
                        // Clicking rewind while it shows back2 flips it back off.
                        if (backward.getBackground() == back2) {
                            backward.callOnClick();
                        }
                    } else {
                        setpic(forward, forw);
                    }
                }
            }
        });
        backwardhandler = new Handler();
        // Each run jumps one second back and repeats every 100 ms while rewind is on.
        backwarder = new Runnable() {
            public void run() {
                // Moves back 1000 ms from wherever the player is now.
                mp.seekTo(mp.getCurrentPosition() - 1000);
                if (backward.getBackground() == back2) {
                    backwardhandler.postDelayed(backwarder,100);
                }else{
                    backwardhandler.removeCallbacks(backwarder);
                }
            }
        };
        // Mirror of fast forward for rewind: starting it also starts playback and turns fast
        // forward off.
        backward.setOnClickListener(new View.OnClickListener() {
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
        // Repeat and shuffle exclude each other: turning repeat on also shows shuffle as off.
        repeat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!check()) {
                    // The player's own looping flag is the repeat state; the button image only
                    // follows it.
                    if (mp.isLooping()) {
                        mp.setLooping(false);
                        setpic(repeat, repoff);
                    } else {
                        // Refreshes the timeline length in seconds, as starting playback does.
                        timeline.setMax(mp.getDuration() / 1000);
                        mp.setLooping(true);
                        setpic(repeat, repon);
                        // Setting the image alone turns shuffle off, since shuffle is read from
                        // the image.
                        setpic(shuffle, shuoff);
                    }
                }
            }
        });
        // Turning shuffle on clears repeat in both the image and the player, since a looping track
        // would never end and shuffle would never pick.
        shuffle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!check()) {
                // Shuffle state is read from the button's image identity.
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

        // Opens the library picker that saves a track into the next favorite slot.
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add_to_favorite_list();
            }
        });
        // Scans storage for .txt files and opens them in a picker; the main view stays hidden
        // meanwhile.
        ladd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!check()) {
                    final View maintheme = findViewById(R.id.maintheme);
                    maintheme.setVisibility(View.GONE);
                    // The scan runs 10 ms later on the main thread, after this click has returned.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            lyscan();
                            lyfinder();
                            maintheme.setVisibility(View.VISIBLE);
                        }
                    };
                    handler.postDelayed(runnable, 10);
                }
            }
        });
        // A second way to open the same favorite picker.
        add2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add.callOnClick();
            }
        });

        // The timer text changes whenever timeline progress changes, so the lyric line follows
        // playback second by second.
        timer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The lyric is looked up by the timeline's whole second.
                lyricson(ly, ""+timeline.getProgress());
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // An audio stream shared from another app is played at once through slot 0.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Only audio types are handled; other shared content is ignored.
            if (type.startsWith("audio/")) {
                Uri uri =  intent.getParcelableExtra(Intent.EXTRA_STREAM);
                try {
                    // Checks that the player can open the shared stream before it is used.
                    MediaPlayer probe=MediaPlayer.create(MainActivity.this,uri);
                    // Only probes the source. MediaPlayer.create gives null for a source it
                    // cannot open, so the getDuration call throws and reaches the rescan below.
                    if(probe.getDuration() !=0) {
                        // The uri text is stored as it is, so share later passes it on unchanged
                        // because it has a scheme.
                        path[0]= uri.toString();
                        list[0].setText(path[0]);
                        // Removes the highlight from the slot that was active, then switches to
                        // slot 0.
                        list[now].setTextColor(Color.argb(187, 221, 211, 255));
                        list[now].setBackgroundColor(Color.argb(0, 221,211,255));
                        // Slot 0 keeps no lyrics for a shared stream.
                        now = 0;
                        lyr[0]="";ly="";
                        // audio_selceted ignores a slot with empty text, so slot 0 is given the
                        // uri text for the click and cleared right after.
                        list[0].callOnClick(); list[0].setText("");
                        // audio_selceted set favorites mode; this switches back so next and prev
                        // walk the library.
                        mListon = true;
                        TextView remove=findViewById(R.id.remove);
                        remove.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // The probe player only tested the stream and is released.
                    probe.release();

                } catch(Exception e){
                    Toaster("File not found!\n   Rescanning...");
                    // forcenext makes the rebuilt library skip to the next track once it is shown.
                    forcenext=true;
                    scan();        }
            }
        }

    }
    /**
     * Current toast; Toaster replaces it so messages do not queue up.
     */
    Toast toast;
    @Override
    protected void onResume() {
        super.onResume();
        pause=false;
        // Re-enables toasts and shake skipping; the accelerometer is registered at normal rate.
        SensorManager mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops toasts and shake handling while another screen is in front.
        pause=true;
        ((SensorManager) this.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorListener);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen runs its own sleep timer, so this one's stops with it.
        shandler.removeCallbacks(srunnable);
    }
    @Override
    public void onBackPressed() {
        // Back ends the whole process instead of only closing this screen.
        finish();System.exit(0);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only one permission was requested, so only the first result is checked.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Same start-up as the pre-API-16 path in onCreate: rescan if nothing is saved,
            // otherwise rebuild the saved list.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            datalist=new StringBuilder(prefs.getString("dat",""));
            fnum=prefs.getInt("fnum",0);
            if (datalist.toString().isEmpty()){
                scan();
            }else{
                findViewById(R.id.mediafinder3).callOnClick();
            }

        } else {
            finish();System.exit(0);
            Toaster("permmision denied!"+" closing... ");
        }
    }
    /**
     * Set when a chosen file cannot be opened and a rescan starts; setplaylist clears it and
     * presses next once the list is rebuilt.
     */
    boolean forcenext=false;
    /**
     * Rebuilds the library from scratch 200 ms later on the main thread: clears datalist and fnum,
     * crawls storage, drops unplayable and short files, shows the main view and rebuilds the list.
     */
    private void scan(){
        final View maintheme=findViewById(R.id.maintheme);
        maintheme.setVisibility(View.GONE);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                fnum=0;
                datalist = new StringBuilder("");
                // Above API 19 it crawls the storage root and then the folder two levels above it;
                // earlier versions crawl only the root's parent.
                File mainroot = Environment.getExternalStorageDirectory();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                filecrawler(mainroot);
                mainroot=mainroot.getParentFile().getParentFile();
                    filecrawler(mainroot);}
                else{
                    mainroot=mainroot.getParentFile();
                    filecrawler(mainroot);
                }
                // Runs after crawling so only playable files longer than ten seconds are kept and
                // saved.
                mediacheck();
                maintheme.setVisibility(View.VISIBLE);
                // The list is rebuilt only after the checked library is in place.
                findViewById(R.id.mediafinder3).callOnClick();
            }
        };
        handler.postDelayed(runnable, 200);
    }
    /**
     * Same roots as scan but looking for .txt files; it runs at once, with no delay and no loading
     * screen.
     */
    private void lyscan(){
        lyfnum=0;
        lydatalist = new StringBuilder("");
        File mainroot = Environment.getExternalStorageDirectory();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            lyfilecrawler(mainroot);
            mainroot=mainroot.getParentFile().getParentFile();
            lyfilecrawler(mainroot);}
        else{
            mainroot=mainroot.getParentFile();
            lyfilecrawler(mainroot);
        }
    }
    /**
     * Plays the slot whose view was clicked, reading its index from the view's tag; an empty text
     * means an empty slot and does nothing. On success the slot is highlighted, its lyrics loaded
     * and favorites mode set; on failure favorites are reloaded and the same view clicked again.
     */
    public void audio_selceted(View view) throws IOException, ClassNotFoundException {
        final TextView t=(TextView)view;
        // Empty slots have empty text, so clicks on them are ignored.
        if (!t.getText().equals("")) {
            list[now].setTextColor(Color.argb(187, 221, 211, 255));
            list[now].setBackgroundColor(Color.argb(0, 221, 211, 255));
            // The slot index is the view's tag as an integer.
            now = Integer.parseInt(view.getTag().toString());
            boolean reloaded = false;
            try {
                // setmusic throws when the file cannot be read, before the current player is
                // released.
                setmusic(path[now]);
                list[now].setTextColor(Color.argb(255, 0, 226, 86));
                setpic(list[now], ContextCompat.getDrawable(getApplicationContext(),R.drawable.selected));
                // lyr[now] may be an empty string, and the check below then shows "No lyrics".
                ly = lyr[now];
                TextView remove=findViewById(R.id.remove);
                remove.setBackgroundColor(Color.WHITE);
                if (ly.isEmpty()){
                    lyrics.setText("No lyrics");
                }
                // Tracks started from a slot are in favorites mode for next and prev.
                mListon = false;
            } catch (Exception e) {
                // The scratch slot has nothing to reload, so a failed library or shared pick just
                // stops here.
                if (now == 0) {
                    return;
                }
                // load drops unplayable favorites and packs the rest down, so the same view may
                // now hold another file, or nothing, when it is clicked again.
                load();
                t.callOnClick();
                reloaded = true;
            }
            // Only a successful play clears the library highlight; with dnow at -1 the index
            // throws and the empty catch skips it.
            if (!reloaded) {
                try {
                    mlist[dnow].setTextColor(Color.argb(187, 221, 211, 255));
                    mlist[dnow].setBackgroundColor(Color.argb(0, 221, 211, 255));
                } catch (Exception e) {
                }
            }
            // No toast is shown for names containing '%'.
            if (!t.getText().toString().isEmpty()&&!t.getText().toString().contains("%")) {
                Toaster("Now playing: " + t.getText());
            }
        }
    }
    /**
     * Fills the details panel and artwork for path[now]. Title, duration and artist fall back to
     * the ringtone title cut after its last '/'.
     */
    private void setdetails(){
        String data="";
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(this, Uri.parse(path[now]));
        // Used only for its title, as the fallback name.
        Ringtone ringtone= RingtoneManager.getRingtone(this,Uri.parse(path[now]));
        String name = ringtone.getTitle(this);
        ringtone.stop();
        // Keeps the part after the last '/', so "/music/a.mp3" becomes "a.mp3".
        if (name.contains("/")) {
            name = name.substring(name.lastIndexOf("/")+1, name.length());
        }
        ScrollView image = findViewById(R.id.image);
        Drawable noart = ContextCompat.getDrawable(MainActivity.this,R.drawable.noart);
        // Embedded cover art bytes, or null when the file has none, in which case the noart image
        // is shown.
        byte[] imagebits = metaRetriver.getEmbeddedPicture();
        if (imagebits!=null) {
            Bitmap images = BitmapFactory.decodeByteArray(imagebits, 0, imagebits.length);
            setpic(image, new BitmapDrawable(getResources(), images));
        }else{
            setpic(image, noart);
        }
        // extractMetadata returns null for a missing field, and null + "*" makes "null*", so this
        // is true only when the field exists.
        if(!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))+"*").equals("null*")){
            data=data+"Title: "+(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))+"\n";
        }else{
            data=data+"Title: "+name+"\n";
        }if(!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))+"*").equals("null*")){
            // Duration arrives as milliseconds in text: "245000" becomes 245 seconds and shows
            // "04:05".
            data=data+"Duration: "+time((Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)))/1000)+"\n";
        }else{
            data=data+"Duration: "+name+"\n";
        }if(!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))+"*").equals("null*")){
            data=data+"Artist: "+(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))+"\n";
        }else{
            data=data+"Artist: "+name+"\n";
        }
        // Errors from releasing the retriever are ignored.
        try {metaRetriver.release();}catch (IOException e){}
        data=data+"More details...";
        details.setText(data);
    }

    /**
     * Opens a dialog with the full tag list, the path and the cover art; it does nothing while the
     * details panel is empty, which is how remove leaves it. Any failure reading the file shows
     * the "File is moved!" toast.
     */
    public void fulldetail(View view){
          // Empty details mean no track has been shown, or it was removed.
          if (!details.getText().toString().isEmpty()) {
              try {
                  String data = "Details:\n\n";
                  MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                  metaRetriver.setDataSource(this, Uri.parse(path[now]));
                  Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(path[now]));
                  String name = ringtone.getTitle(this);
                  if (name.contains("/")) {
                      name = name.substring(name.lastIndexOf("/") + 1, name.length());
                  }
                  ScrollView image = findViewById(R.id.image);
                  // noart2 replaces the missing artwork in this dialog, unlike the small noart
                  // used on the main screen.
                  Drawable noart = ContextCompat.getDrawable(MainActivity.this, R.drawable.noart2);
                  if (!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)) + "*").equals("null*")) {
                      data = data + "Title: " + (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)) + "\n";
                  } else {
                      data = data + "Title: " + name + "\n";
                  }
                  if (!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)) + "*").equals("null*")) {
                      data = data + "Artist: " + (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)) + "\n";
                  } else {
                      data = data + "Artist: " + "Unknown" + "\n";
                  }
                  if (!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)) + "*").equals("null*")) {
                      data = data + "Album: " + (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)) + "\n";
                  } else {
                      data = data + "Album: " + "Unknown" + "\n";
                  }
                  if (!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)) + "*").equals("null*")) {
                      data = data + "Year: " + (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)) + "\n";
                  } else {
                      data = data + "Year: " + "Unknown" + "\n";
                  }
                  if (!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)) + "*").equals("null*")) {
                      data = data + "Genre: " + (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)) + "\n";
                  } else {
                      data = data + "Genre: " + "Unknown" + "\n";
                  }
                  if (!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) + "*").equals("null*")) {
                      data = data + "Duration: " + time((Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))) / 1000) + "\n";
                  } else {
                      data = data + "Duration: " + "Unknown" + "\n";
                  }

                  // The stored path or uri text is shown as it is.
                  data = data + "Path: " + path[now] + "\n";
                  final Dialog detailsdialog = new Dialog(MainActivity.this);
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
                  // Decoded from the embedded bytes each time the dialog opens.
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
    /**
     * Formats seconds as "mm:ss", padding each part to two digits: 65 gives "01:05", 600 gives
     * "10:00", and 3725 gives "62:05", since there is no hours field.
     */
    public String time(int i) {
        // Remainder is the seconds part; the rest divides exactly into minutes.
        int seconds = i % 60;
        int min = (i - seconds) / 60;
                    // The four branches cover each mix of one- and two-digit parts.
                    if (min <= 9 && seconds <= 9) {
                        return ("0" + min + ":0" + seconds);
                    } else if (min > 9 && seconds <= 9) {
                        return ("" + min + ":0" + seconds);
                    } else if (min <= 9 && seconds > 9) {
                        return ("0" + min + ":" +seconds);
                    } else {
                        return ("" + min + ":" + seconds);
                    }
    }
    /**
     * Sets a view's background with the call each API level provides; the stored instance is what
     * the identity checks elsewhere compare against.
     */
    public void setpic(View v, Drawable d){
        // Below API 16 only setBackgroundDrawable exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(d);
        }else{
            v.setBackground(d);
        }
    }
    /**
     * Replaces the player with one for the given source and starts it. Details are read first,
     * then the poll is stopped, the old player and its effects are released, a new player and
     * effects are built, repeat is reapplied, and the play click starts playback.
     */
    public void setmusic(String s) {
        // Runs first so an unreadable file throws before anything is released, leaving the current
        // track as it was for the caller's catch.
        setdetails();
        // Resets the bar; its listener refreshes the timer text and lyric for second 0.
        timeline.setProgress(0);
        setpic(play, pl);
        // Stops the old poll so it cannot act on the released player.
        handler.removeCallbacks(runnable);
        // quietcheck is true when getDuration throws, as it does for a null mp on first use.
        // Only then is there nothing to release.
        if (!quietcheck()) {
        // Pause, effect release and player release run only when a working player exists.
        mp.pause();
        // Effects tied to the old session are released before the player; any failure among them
        // is ignored.
        try {eq.release();bassboost.release();virtualizer.release();}catch (Exception e){}
        mp.release();}
        // A plain path has no scheme and is treated as a file, while a shared content uri keeps
        // its own scheme.
        mp=MediaPlayer.create(MainActivity.this, Uri.parse(s));
        try {
            // Attaches fresh effects to the new session and restores saved levels; any failure is
            // ignored and playback goes on without them.
            eqloader();
        }catch (Exception e){}
        // Repeat survives track changes because the button image is checked here.
        if(repeat.getBackground()==repon){
            mp.setLooping(true);
        }
        // A track change ends any drag state, so progress updates will not seek the new player.
        loopbreak =false;
        // Shows position zero over the timeline's current length; the play click below then sets
        // the new length.
        timer.setText(time(timeline.getProgress())+"/"+time((timeline.getMax())));
        // The new player is not playing, so this click takes the start branch.
        play.callOnClick();
    }

    /**
     * Shows the lyric line whose marker is "[(target)]": the text between the next '#' and the
     * next newline. Markers are matched with their brackets, so "[(1)]" does not hit "[(11)]".
     * When this second has no marker, the catch falls back to the nearest earlier one.
     */
    public void lyricson(String full,String target) {
        try {
            // A missing marker gives -1, and substring(-1) throws, which sends control to the
            // fallback.
            int start = full.indexOf("[(" + target + ")]");
            String sub = full.substring(start);
            // Takes the text after the first '#' up to the first newline; "[(5)]# Hello\n" at
            // second 5 shows " Hello". FtoS ends every line with '\n', so the last line is found
            // too.
            sub=sub.substring(sub.indexOf("#")+1,sub.indexOf('\n'));
            lyrics.setText(sub);
        } catch (Exception e) {
            try{
                // Reads the first time stamp in the text. Before it, the lyric line is blank.
                // After it, the search steps back one second at a time to the closest earlier
                // marker. For example, with markers at 5 and 11, second 8 shows the line of 5.
                // The search goes no lower than the first stamp; with no marker there, the line
                // is blank. Empty or stamp-less text fails the parse and leaves the line unchanged.
                int first=Integer.parseInt(full.substring(full.indexOf("(")+1,full.indexOf(")")));
                // The second being searched for, parsed from the target text.
                int b=Integer.parseInt(target);
                // Before the first stamp the lyric line stays blank.
                if(b<first){
                    lyrics.setText("");
                }else {
                    // fall back to the closest earlier time stamp
                    while (b >= first && !full.contains("[(" + b + ")]")) {
                        b--;
                    }
                    // The recursive call finds the marker at b, or, when b dropped below the first
                    // stamp, blanks the line.
                    lyricson(full,""+b);
                }
            }catch(Exception e2){
            }
        }
    }
    /**
     * Reads a whole text file into ly and the current slot's lyr entry, then saves it under
     * "ly"+now. load reads only keys for slots 1 to 10, so text read for slot 0 is saved but not
     * restored.
     */
    public void FtoS(String filePath) throws IOException
    {
        FileInputStream in = new FileInputStream(filePath);
        // Bytes are decoded with the platform's default charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder("");
        String line;
        // readLine strips the line endings, so "\r\n" and "\n" files both end up with '\n' only.
        while ((line = r.readLine()) != null)
        {
            sb.append(line).append('\n');
        }
        r.close();
        ly=sb.toString();
        // Stored for the slot that is current when the file is picked.
        lyr[now]=ly;
        SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
        saver.putString("ly"+now,lyr[now]);
        saver.apply();

    }
    /**
     * Pushes the timer text and the current slot's name to every placed instance of the Mywidget
     * provider; the timeline listener calls it on each progress change.
     */
    public void widget(){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
        ComponentName thisWidget = new ComponentName(this, Mywidget.class);
        views.setTextViewText(R.id.widgettimer, timer.getText().toString());
        // For library picks slot 0 holds the file name, so that name appears on the widget.
        views.setTextViewText(R.id.title,list[now].getText().toString());
        appWidgetManager.updateAppWidget(thisWidget, views);
    }
    /**
     * getDuration throws when mp is null or not in a state that allows it; then the user is told
     * to pick a track and true is returned so the caller stops.
     */
    private boolean check() {
         try{
        mp.getDuration();
        return false;
     }catch (Exception e){
          Toaster("Please choose an Audio first");
             return true;
     }
    }
    /**
     * Same test as check but without the toast; setmusic and share use it.
     */
    private boolean quietcheck() {
        try{
            mp.getDuration();
            return false;
        }catch (Exception e){return true;}
    }
    /**
     * Cancels the previous toast so a new message replaces it at once; nothing is shown while the
     * screen is paused.
     */
    public void Toaster(String s){
        if (!pause) {
            toast.cancel();
            toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    /**
     * Shows a picker of 18 themes. Each button saves its number under "theme" and sets the
     * background at once, and loadtheme maps the same numbers back at start-up.
     */
    public void settheme(View view) {
        final Dialog themer =new Dialog(MainActivity.this);
        themer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        themer.setContentView(R.layout.themes2);
        themer.setCanceledOnTouchOutside(true);
        themer.show();
        // The view every theme background is applied to.
        final View maintheme=findViewById(R.id.maintheme);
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
        // Closes the picker without changing the theme.
        Button exit = themer.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themer.cancel();
            }
        });
        // Number 1 maps to background2; the number saved here must match the branch in loadtheme.
        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 1);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.background2));
                themer.cancel();
            }
        });

        t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 2);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.theme3));
                themer.cancel();
            }
        });

        t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 3);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.guitar));
                themer.cancel();
            }
        });

        t4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 4);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.theme2));
                themer.cancel();
            }
        });

        t5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 5);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt19));
                themer.cancel();
            }
        });

        t6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 6);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.hellrider));
                themer.cancel();
            }
        });
        t7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 7);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt7));
                themer.cancel();
            }
        });
        t8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 8);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt8));
                themer.cancel();
            }
        });
        t9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 9);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt9));
                themer.cancel();
            }
        });
        t10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 10);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt10));
                themer.cancel();
            }
        });
        t11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 11);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt11));
                themer.cancel();
            }
        });
        t12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 12);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt12));
                themer.cancel();
            }
        });
        t13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 13);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt13));
                themer.cancel();
            }
        });
        t14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 14);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt14));
                themer.cancel();
            }
        });
        t15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 15);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt15));
                themer.cancel();
            }
        });
        t16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 16);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt16));
                themer.cancel();
            }
        });
        t17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 17);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt17));
                themer.cancel();
            }
        });
        t18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                saver.putInt("theme", 18);
                saver.apply();
                setpic(maintheme, ContextCompat.getDrawable(MainActivity.this,R.drawable.tt18));
                themer.cancel();
            }
        });



    }

    /**
     * Rebuilds favorites from preferences, packing entries that the player can open into slots
     * from 1 upward and saving the packed order. With saved A, nothing and B, slot 1 gets A and
     * slot 2 gets B, now ends at 2, count at 3 and rcount at 3.
     */
    private void load() throws IOException, ClassNotFoundException {
        // count is reused as the write position for packing.
        count=1;
       // All slot texts are cleared first; only playable entries are written back.
       for(int i=1;i<=10;i++){
           list[i].setText("");

       }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
        // Reads saved slot i into slot count, which may be lower than i once gaps or dead entries
        // have been skipped.
        for (int i = 1; i <= 10; i++) {
            String val = prefs.getString("i" + i, null);
            String saved = prefs.getString("ly"+i,"");
            // Lyrics move with their track, so slot and lyric stay paired after packing.
            path[count] = val;lyr[count]=saved;
            // Writes the entry back under its packed slot number; a null value removes that key.
            saver.putString("i"+count, path[count]);
            saver.putString("ly"+count, lyr[count]);
            saver.apply();
            // The "null*" test is true only when no entry was saved for this key.
            if (!((val + "*").equals("null*"))) {
                // An empty or unopenable path makes create return null, getDuration throws, and
                // the catch leaves count unchanged, so the next entry overwrites this slot.
                MediaPlayer probe = MediaPlayer.create(MainActivity.this, Uri.parse(path[count]));
                try {
                    probe.getDuration();
                    probe.release();
                    // The slot shows only the file name after the last '/'.
                    list[count].setText(path[count].substring(path[count].lastIndexOf("/")+1));
                    // now ends on the last playable slot loaded.
                    now=count;
                    count = count + 1;
                    rcount = count;
                    // After ten filled slots rcount stays 11 and count wraps to 1, so the next
                    // addition replaces slot 1.
                    if (count == 11) {
                        rcount=11;
                        count = 1;
                    }
                }catch (Exception e){}

            }
        }
        // Slots past the packed end still hold stale copies in memory or in preferences; any slot
        // whose saved key differs from its path is cleared in both.
        for(int i=1;i<=10;i++){
            if (!(prefs.getString("i"+i,"****").equals(path[i]))){
               path[i]=null;lyr[i]="";
                saver.putString("i"+i, path[i]);
                saver.putString("ly"+i, lyr[i]);
                saver.apply();
            }
        }
    }

    /**
     * Applies the saved theme number as the main background. The default is 2, which has no branch
     * here, so the layout's own background stays; settheme does set theme3 for 2 when it is
     * picked.
     */
    private void loadtheme() throws IOException, ClassNotFoundException {
        themer=PreferenceManager.getDefaultSharedPreferences(this).getInt("theme",2);
        View maintheme=findViewById(R.id.maintheme);
        if (themer==1){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.background2));
        }
        else if (themer==3){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.guitar));
        }

        else if (themer==4){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.theme2));
        }
        else if (themer==5){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt19));
        }
        else if (themer==6){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.hellrider));
        }
        else if (themer==7){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt7));
        }
        else if (themer==8){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt8));
        }
        else if (themer==9){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt9));
        }
        else if (themer==10){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt10));
        }
        else if (themer==11){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt11));
        }
        else if (themer==12){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt12));
        }
        else if (themer==13){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt13));
        }
        else if (themer==14){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt14));
        }
        else if (themer==15){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt15));
        }
        else if (themer==16){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt16));
        }
        else if (themer==17){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt17));
        }  else if (themer==18){
            setpic(maintheme,ContextCompat.getDrawable(MainActivity.this,R.drawable.tt18));
        }
    }

    /**
     * Walks the folder tree depth first and appends every file whose path ends in one of the
     * listed extensions to datalist, one per line, adding one to fnum each time.
     */
    public void filecrawler(File dir) {
        File listFile[] = dir.listFiles();
        // listFiles gives null for folders that cannot be read, and those are skipped.
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                // Recurses into each subfolder before moving to the next entry.
                if (listFile[i].isDirectory()) {
                    filecrawler(listFile[i]);
                } else {
                    // The match is case-sensitive: "song.MP3" is not added.
                    if (listFile[i].getAbsolutePath().endsWith(".mp3")||
                            listFile[i].getAbsolutePath().endsWith(".wav")||
                            listFile[i].getAbsolutePath().endsWith(".ogg")||
                            listFile[i].getAbsolutePath().endsWith(".wma")||
                            listFile[i].getAbsolutePath().endsWith(".aac")||
                            listFile[i].getAbsolutePath().endsWith(".ac3")||
                            listFile[i].getAbsolutePath().endsWith(".flac")||
                            listFile[i].getAbsolutePath().endsWith(".mp2")
                   ) {
                        datalist.append(listFile[i].getAbsolutePath() + "\n");
                            fnum++;}}}}}

    /**
     * Same walk as filecrawler, collecting .txt files of at most 350000 bytes into lydatalist with
     * lyfnum as the count.
     */
    public void lyfilecrawler(File dir) {
        File listFile[] = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    lyfilecrawler(listFile[i]);
                } else {
                    if (listFile[i].getAbsolutePath().endsWith(".txt")){
                        // File length in bytes; larger text files are left out of the picker.
                        if (listFile[i].length()<=350000) {
                            lydatalist.append(listFile[i].getAbsolutePath() + "\n");
                            lyfnum++;
                        }}}}}}
    // share
    public void share(View view){
        // Opens a dialog to share the current track, its tag text, its artwork, or artwork and
        // text together. Only tags that exist are included, with the ringtone name as a title
        // fallback, and the artwork actions are hidden when the file has no embedded picture.
        if (quietcheck()){
            // if there is no predefined file it pops up a message
            Toaster("Nothing to share.");
        }
        else{
        // Any failure reading the file ends in the "File is moved!" toast.
        try {
            // start creating new empty string to be filled with data
            String data="";
            // it uses big builtin method to retrieve the embedded art work, artist, duration, title etc
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            // path[now] is read again when each share button is tapped, not copied here.
            metaRetriver.setDataSource(this, Uri.parse(path[now]));
            Ringtone ringtone= RingtoneManager.getRingtone(this,Uri.parse(path[now]));
            // Title from the ringtone, cut after its last '/', used when the file has no title
            // tag.
            String name = ringtone.getTitle(this);
            if (name.contains("/")) {
                name = name.substring(name.lastIndexOf("/")+1, name.length());
            }

            // Same "null*" test as setdetails: only fields that exist are added.
            if(!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))+"*").equals("null*")){
                data=data+"Title: "+(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))+"\n";
            }else{
                data=data+"Title: "+name+"\n";
            }if(!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))+"*").equals("null*")){
                data=data+"Artist: "+(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))+"\n";}
            if(!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))+"*").equals("null*")){
                data=data+"Album: "+(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))+"\n";
            }if(!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))+"*").equals("null*")){
                data=data+"Year: "+(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))+"\n";
            }if(!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))+"*").equals("null*")){
                data=data+"Genre: "+(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))+"\n";
            }if(!((metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))+"*").equals("null*")){
                data=data+"Duration: "+time((Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)))/1000)+"\n";
            }
            // store the embedded artwork
            byte[] imagebits = metaRetriver.getEmbeddedPicture();
            // final copy of the details for use in the listeners
            final String detailstext=data;
            // creating the dialogue
            final Dialog share =new Dialog(this);
            // Plain dialog with no title bar, laid out by the share layout.
            share.requestWindowFeature(Window.FEATURE_NO_TITLE);
            share.setContentView(R.layout.share);
            share.setCanceledOnTouchOutside(true);
            share.show();
            // Four actions: artwork, details, both, and the audio file itself.
            TextView shareart = share.findViewById(R.id.sart);
            TextView sharedetails = share.findViewById(R.id.sdet);
            TextView shareboth = share.findViewById(R.id.sad);
            TextView sharesong = share.findViewById(R.id.song);
            // share song button
            /* how it works:
            1- find the file uri(path)
            2- use the system share option
            3- choose the file format to share (Audio)
            4-stream the file
            5- pop out the dialogue
               */
            sharesong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // create the uri: a library path has no scheme and becomes a file uri, a
                    // received uri stays as it is
                    Uri uri = Uri.parse(path[now]);
                    if (uri.getScheme() == null) uri = Uri.fromFile(new File(path[now]));
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    // run the chooser
                    startActivity(Intent.createChooser(share, "Share your song"));
                }
            });
            // if the image != null ( has embedded art work)
            if (imagebits !=null) {
                // share artwork button
                shareart.setOnClickListener(new View.OnClickListener() {
                    // Sends only the image; the single space tells shareBitmap to send no text.
                    @Override
                    public void onClick(View view) {
                        // Decoded from the bytes captured when the dialog opened.
                        Bitmap images= BitmapFactory.decodeByteArray(imagebits, 0, imagebits.length);
                        shareBitmap(images,"share"," ");
                    }
                });
            }else{
                // without embedded artwork the button is hidden
                // but it still keeps its place in the dialogue
                shareart.setVisibility(View.INVISIBLE);
            }
            // share details button (artist name , album , title)
            sharedetails.setOnClickListener(new View.OnClickListener() {
                // create a transmission intent
                @Override
                public void onClick(View view) {Intent sendIntent = new Intent();
                    // Sends the tag text, prefixed with a fixed line, as plain text.
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "This my favorite song!\n"+detailstext);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share details"));
                }
            });
            // same but for the third button it shares the embedded image together with the details
            if (imagebits !=null) {
                // Sends the image together with the tag text.
                shareboth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bitmap images= BitmapFactory.decodeByteArray(imagebits, 0, imagebits.length);
                        shareBitmap(images,"share",detailstext);
                    }
                });
            }else{
                // As with the artwork button, it keeps its space in the layout.
                shareboth.setVisibility(View.INVISIBLE);
            }
            // shareBitmap writes into this folder, so it is created before any artwork button can
            // be used.
            if (!root.exists()) {
                root.mkdirs(); // this will create folder.
            }}catch (Exception e){
            Toaster("File is moved!\ncannot share");
        }}
    }
    // function to set the playlist
    public void setplaylist(View view){
        // Rebuilds the library list from datalist 10 ms later on the main thread with the main
        // view hidden, then shows it again and, if forcenext is set, presses next once.
        final View maintheme=findViewById(R.id.maintheme);
        // hide the maintheme (the original theme)
        maintheme.setVisibility(View.GONE);
        // to create the loadscreen
        Handler handler = new Handler();
        // The delay lets this method return first; the build runs in a later pass of the message
        // loop.
        Runnable runnable = new Runnable() {
            public void run() {
                // we get the datalist to build the playlist
                String dd=datalist.toString();
                // Drawable for the thin separator lines between entries.
                Drawable space=ContextCompat.getDrawable(MainActivity.this,R.drawable.white);
               // The layout that holds the library entries.
               final LinearLayout result = findViewById(R.id.defaultlist);
                // but before that we remove the previous songs in the playlist before we add more
                result.removeAllViews();
                // One view per counted line; the array is replaced on each rebuild.
                mlist=new TextView[fnum];
                    // An empty library shows a single "No media found" line.
                    if (datalist.toString().isEmpty()) {
                        //if there is no list we will prompt it out
                        TextView nothing = new TextView(MainActivity.this);
                        nothing.setText("No media found");
                        nothing.setTextSize(20);
                        nothing.setGravity(Gravity.CENTER);
                        result.addView(nothing);
                        //fill it with a space
                        TextView lines = new TextView(MainActivity.this);
                        lines.setHeight(PixeltoDP(1));
                        lines.setWidth(result.getWidth());
                        lines.setAlpha(0.2f);
                        setpic(lines, space);
                        result.addView(lines);
                    }
                // we are starting to loop with the fnum (the file amount)
                    for (int i = 0; i < fnum; i++) {
                        // Each entry shows "number- file name"; pathx keeps "number- full path",
                        // and the click later strips the prefix.
                        mlist[i] = new TextView(MainActivity.this);
                        // the path is saved by adding a prefix number to identify every file
                        // this is crucial thing to make it work
                        final String pathx=(i + 1) + "- " +  dd.substring(0, dd.indexOf("\n"));
                        // it starts showing only the song's name without the dir
                        mlist[i].setText((i + 1) + "- " + pathx.substring(pathx.lastIndexOf("/")+1));
                        // Fixed style for every library entry.
                        mlist[i].setTextSize(22);
                        mlist[i].setTextColor(Color.argb(187, 221,221,255));
                        mlist[i].setTypeface(Typeface.DEFAULT_BOLD);
                        // The tag holds the entry's index.
                        mlist[i].setTag(i);
                        // move on to the next line
                        if (dd.indexOf("\n")!=dd.lastIndexOf("\n")) {
                            // The first line is dropped only while more than one remains, so the
                            // last line is never cut down to an empty string.
                            dd=dd.substring(dd.indexOf("\n")+1,dd.length());
                        }
                        // Each entry is followed by a separator line.
                        result.addView(mlist[i]);
                        // we again fill the empty spaces between text views
                        TextView lines = new TextView(MainActivity.this);
                        lines.setHeight(PixeltoDP(1));
                        setpic(lines, space);
                        lines.setWidth(result.getWidth());
                        lines.setAlpha(0.6f);
                        result.addView(lines);
                        // Copied into a final local for the click listener.
                        final int x =i;
                        // A click opens the file, copies its path into slot 0 and plays it there,
                        // highlights this entry and clears the old one; if the file cannot be
                        // opened, the library is rescanned.
                        mlist[i].setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // test if the file exists or just moved
                                    MediaPlayer probe=MediaPlayer.create(MainActivity.this,Uri.parse(pathx.substring((x+1+"- ").length()+1)));
                                    // Only probes the file. If create returned null,
                                    // getDuration throws and the catch rescans.
                                    probe.getDuration();
                                    // Release of the player used only for probing.
                                    probe.release();
                                    // it puts the file path to the store and get it ready for play
                                    path[0]= pathx.substring((x+1+"- ").length()+1);
                                    // The path is cut after the numbered prefix and one more
                                    // character.
                                    list[0].setText(path[0].substring(path[0].lastIndexOf("/")+1));
                                    // Removes the highlight from the slot that was active before
                                    // switching to slot 0.
                                    list[now].setTextColor(Color.argb(187, 221,211,255));
                                    list[now].setBackgroundColor(Color.argb(0, 221,211,255));
                                    // Slot 0 has no lyrics for library picks.
                                    now = 0;

                                    lyr[0]="";ly="";
                                    // Slot 0 already has text, so audio_selceted plays it rather
                                    // than ignoring it.
                                    list[0].callOnClick();
                                    mlist[x].setTextColor(Color.argb(255, 0,226,86 ));
                                    setpic(mlist[x], ContextCompat.getDrawable(getApplicationContext(),R.drawable.selected));
                                    // Scrolls so about five rows stay visible above the chosen
                                    // entry.
                                    plist.smoothScrollTo(0,mlist[x].getTop()-mlist[x].getHeight()*5);
                                    // dnow at -1 throws inside this try and is ignored.
                                    try{
                                        if (x!=dnow) {
                                            mlist[dnow].setTextColor(Color.argb(187, 221, 211, 255));
                                            mlist[dnow].setBackgroundColor(Color.argb(0, 221, 211, 255));
                                        }
                                    }catch(Exception e){
                                    }
                                    // Marks this entry so the next pick clears its highlight and
                                    // next or prev step from it.
                                    dnow = x;
                                    // audio_selceted set favorites mode; this switches back to the
                                    // library.
                                    mListon = true;
                                    TextView remove=findViewById(R.id.remove);
                                    remove.setBackgroundColor(Color.TRANSPARENT);
                                }catch(Exception e){
                                    // A missing file starts a full rescan, and forcenext moves on
                                    // to the next track after the rebuild.
                                    Toaster("File not found!\n   Rescanning...");
                                    forcenext=true;
                                    scan();
                                }
                            }
                        });
                    }
                // Shown again once all entries are in place.
                maintheme.setVisibility(View.VISIBLE);
                // Cleared before pressing next, so the skip happens once per failed pick.
                if (forcenext){
                    forcenext=false;
                    next.callOnClick();
                }
            }
        };
        handler.postDelayed(runnable, 10);
    }
    /**
     * Opens a picker over the whole library. A pick plays through slot 0, is then saved into
     * favorite slot count and played from there, and the scratch slot is emptied. Both add buttons
     * are disabled until the picker closes, so a second picker cannot open on top.
     */
    public void add_to_favorite_list(){
        final View maintheme=findViewById(R.id.maintheme);
        maintheme.setVisibility(View.GONE);
        add.setClickable(false);
        add2.setClickable(false);
        // The picker is built 10 ms later on the main thread, after this method returns.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                // Working copy of the library; its first line is cut off on each pass.
                String dd=datalist.toString();
                final Dialog dmediafinder =new Dialog(MainActivity.this);
                dmediafinder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dmediafinder.setContentView(R.layout.mfinder);
                dmediafinder.setCanceledOnTouchOutside(true);
                dmediafinder.show();
                // One row per library entry, labelled "number- full path".
                final TextView[] t= new TextView[fnum];
                Drawable space=ContextCompat.getDrawable(MainActivity.this,R.drawable.space2);
                LinearLayout result = dmediafinder.findViewById(R.id.result);
                // An empty library shows "No media found".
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
                    // Unlike the main list, the full path is shown.
                    t[i].setText((i + 1) + "- " +  dd.substring(0, dd.indexOf("\n")));
                    t[i].setTextSize(20);
                    // The first line is dropped only while more than one remains.
                    if (dd.indexOf("\n")!=dd.lastIndexOf("\n")) {
                        dd=dd.substring(dd.indexOf("\n")+1,dd.length());
                    }
                    result.addView(t[i]);

                    TextView lines = new TextView(MainActivity.this);
                    lines.setHeight(20);
                    lines.setWidth(result.getWidth());
                    lines.setAlpha(0.2f);
                    result.addView(lines);
                    setpic(lines, space);
                    //set liststrings onclick

                    final int x =i;
                    // The picked row's text, minus its numbered prefix and one more character, is
                    // the path that gets played and saved.
                    t[i].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try{
                                // The probe checks that the file opens; a null player makes
                                // getDuration throw into the catch.
                                MediaPlayer probe=MediaPlayer.create(MainActivity.this,Uri.parse(t[x].getText().toString().substring((x+1+"- ").length()+1)));
                                probe.getDuration();
                                // Same prefix stripping as the probe above.
                                path[0]= t[x].getText().toString().substring((x+1+"- ").length()+1);
                                list[0].setText(path[0].substring(path[0].lastIndexOf("/")+1));
                                list[now].setTextColor(Color.argb(187, 221,211,255));
                                list[now].setBackgroundColor(Color.argb(0, 221,211,255));
                                // Switches to the scratch slot before playing.
                                now = 0;
                                // Plays through slot 0 first; the favorite slot's click below
                                // plays the same file again.
                                list[0].callOnClick();
                                // Re-enabled here; the dismiss listener re-enables them too.
                                add.setClickable(true); add2.setClickable(true);
                                // path[0] is null only when nothing was copied in.
                                if (!(path[0]+"*").equals("null*")) {
                                    // A path without '/' is not saved and only shows the "no /"
                                    // toast.
                                    if (path[0].contains("/")) {
                                        SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                        // The pick is saved as favorite "i"+count, with no lyrics
                                        // yet, and played from that slot. count then advances and
                                        // wraps from 11 to 1, so the eleventh addition replaces
                                        // slot 1. Once rcount reaches 11 it stays there.
                                        saver.putString("i" + count, path[0]);
                                        // A new favorite starts with no lyrics.
                                        saver.putString("ly" + count, "");
                                        saver.apply();
                                        // Keeps memory in line with what was just saved.
                                        path[count] = path[0];lyr[count] = "";
                                        list[count].setText(path[count].substring(path[count].lastIndexOf("/") + 1));
                                        list[count].callOnClick();
                                        // Advances to the slot the next addition will use.
                                        count = count + 1;
                                        // rcount follows count until all ten slots have been
                                        // filled once, then stays 11.
                                        if (rcount != 11) {
                                            rcount = count;
                                        }
                                        if (count == 11) {
                                            rcount = 11;
                                            count = 1;
                                        }
                                        // The scratch slot is emptied so the pick remains only in
                                        // its favorite slot.
                                        path[0]=null;
                                        lyr[0]="";
                                        ly="";
                                        list[0].setText("");
                                    }else{
                                        Toaster("no /");
                                    }
                                }
                                // The picker closes after a pick; its dismiss listener runs then.
                                dmediafinder.cancel();
                                // Release of the player used only for probing.
                                probe.release();
                            }catch(Exception e){
                                // Any failure, from probing through saving, shows this toast and
                                // leaves the picker open.
                                Toaster("File not found!!");
                            }
                        }
                    });
                }
                // Closing the picker any way, by a pick or a touch outside, makes the add buttons
                // usable again.
                dmediafinder.setOnDismissListener(new DialogInterface.OnDismissListener(){

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        add.setClickable(true); add2.setClickable(true);
                    }});
                // The main view comes back once the picker is built.
                maintheme.setVisibility(View.VISIBLE);
            }
        };
        handler.postDelayed(runnable, 10);
    }
    /**
     * Lists the .txt files from lyscan. A pick reads the file into the current slot's lyrics and
     * then requires that the text between its first '(' and ')' is a whole number, or else shows a
     * toast.
     */
    public void lyfinder(){
        final View maintheme=findViewById(R.id.maintheme);
        maintheme.setVisibility(View.GONE);
        // Disabled until the picker is dismissed, so a second one cannot open.
        ladd.setClickable(false);
        // Working copy; its first line is cut off on each pass.
        String dd=lydatalist.toString();
        final Dialog dmediafinder =new Dialog(MainActivity.this);
        dmediafinder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dmediafinder.setContentView(R.layout.mfinder);
        dmediafinder.setCanceledOnTouchOutside(true);
        dmediafinder.show();
        // One row per lyric candidate, labelled "number- full path".
        final TextView[] t= new TextView[lyfnum];
        Drawable space=ContextCompat.getDrawable(MainActivity.this,R.drawable.space2);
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
        // Same row building as the favorite picker, but over lydatalist.
        for (int i = 0; i < lyfnum; i++) {
            t[i] = new TextView(MainActivity.this);
            // Full path with a numbered prefix.
            t[i].setText((i + 1) + "- " +  dd.substring(0, dd.indexOf("\n")));
            t[i].setTextSize(20);
            if (dd.indexOf("\n")!=dd.lastIndexOf("\n")) {
                dd=dd.substring(dd.indexOf("\n")+1,dd.length());
            }
            result.addView(t[i]);

            TextView lines = new TextView(MainActivity.this);
            lines.setHeight(20);
            lines.setWidth(result.getWidth());
            lines.setAlpha(0.2f);
            result.addView(lines);
            setpic(lines, space);
            //set liststrings onclick

            final int x =i;
            // The row text minus its prefix is the file path handed to FtoS.
            t[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{
                        // FtoS has already stored and saved the text before the check below runs,
                        // so a failed check still leaves the text in ly and lyr[now].
                        FtoS(t[x].getText().toString().substring((x+1+"- ").length()+1));
                        // Parses the first stamp; text like "[(5)]# Hello" passes, while text with
                        // no parentheses or a non-number between them throws.
                        Integer.parseInt(ly.substring(ly.indexOf("(")+1,ly.indexOf(")")));
                        // The picker closes only when the file passes the check.
                        dmediafinder.cancel();
                    }catch(Exception e){
                        // Shown when the file cannot be read or fails the stamp check.
                        Toaster("This file does not contain lyrics!!");
                        lyrics.setText("No lyrics");
                    }
                }
            });
        }
        // Any close of the picker re-enables the lyrics button.
        dmediafinder.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface arg0) {
                ladd.setClickable(true);
            }});
        maintheme.setVisibility(View.VISIBLE);
    }
    /**
     * Divides by the screen density, where 160 dpi counts as 1: 40 at 480 dpi gives 13, and
     * results under 1 truncate to 0.
     */
    public int PixeltoDP (float px) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale factor, 3.0 at 480 dpi.
        float dp = px / (metrics.densityDpi / 160f);
        return (int) dp;
    }
    /**
     * Writes the bitmap to share.png under root, overwriting any earlier one, and opens the share
     * chooser. A message of a single space sends only the image; any other message sends the image
     * and the text together.
     */
    private void shareBitmap(Bitmap bitmap,String fileName ,String mes) {
        try {
            // The file name is fixed, so each share replaces the previous image.
            File file = new File(root, fileName + ".png");
            FileOutputStream fsaver = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fsaver);
            fsaver.flush();
            fsaver.close();
            // Readable by everyone so the receiving app can open the file uri.
            file.setReadable(true, false);
            Uri arturi = Uri.fromFile(file);
            // A single space stands for "no text".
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
        }catch (Exception e){
            // Any write or start failure ends in this toast.
            Toaster("Something went wrong");
        }
    }
    /**
     * Prints each favorite slot's path in memory next to its saved value, then count and now, to
     * standard output.
     */
    public void debug(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        for(int i=1;i<=10;i++){
            System.out.println(path[i]+"=path "+i);
            String saved = prefs.getString("i"+i,"");
            System.out.println(saved+"=spath "+i);
        }
        System.out.println("count="+count);
        System.out.println("now="+now);
    }
    /**
     * Creates the equalizer, bass boost and virtualizer on the current player's audio session,
     * enables them, reapplies any set strengths and restores each band level from "band"+index,
     * defaulting to 0 mB. setmusic calls it after creating each new player.
     */
    private void eqloader(){

        // Priority 0 on the new player's session.
        eq = new Equalizer(0,mp.getAudioSessionId());
        eq.setEnabled(true);
        bassboost=new BassBoost(0,mp.getAudioSessionId());
        bassboost.setEnabled(true);
        virtualizer=new Virtualizer(0,mp.getAudioSessionId());
        virtualizer.setEnabled(true);
        // Strength is applied only after a knob has been used.
        if (bstr!=-1000){
            bassboost.setStrength(bstr);
        }
        if (vstr!=-1000){
            virtualizer.setStrength(vstr);
        }
        // Band count comes from the device's equalizer.
        short nbands=eq.getNumberOfBands();
        for(int i =0;i<nbands;i++){
            short b=(short) i;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // Levels saved by the band seek listener, in millibels.
            eq.setBandLevel(b, (short)prefs.getInt("band"+b, 0));
        }
    }

    /**
     * Checks every library line: files the player cannot open, and those of ten seconds or less,
     * are removed from datalist, and the kept list with its new count is saved. With durations of
     * 5 s and 200 s and one unreadable file, only the 200 s file remains and fnum becomes 1.
     */
    private void mediacheck(){
        String dd=datalist.toString();
        // The loop runs over the count from before checking; fnum is replaced only at the end.
        int x=fnum;
        int c=0;
        // Lines are read from a copy, so removing them from datalist does not disturb the loop.
        for(int i =0;i < x;i++){
            String path=dd.substring(0, dd.indexOf("\n"));
            // The first line is dropped only while more than one remains.
            if (dd.indexOf("\n")!=dd.lastIndexOf("\n")) {
                dd=dd.substring(dd.indexOf("\n")+1,dd.length());
            }
            try{
                // A null player from create makes getDuration throw, sending the file to removal.
                MediaPlayer probe =MediaPlayer.create(MainActivity.this,Uri.parse(path));
                int durr=probe.getDuration();
                probe.release();
                // drop files of 10 seconds or less
                if (durr<=10000){
                    // Short files are thrown into the same removal path as unreadable ones.
                    throw new Exception();
                }
                c++;
            }catch(Exception e){
                // replace removes every occurrence of the line, including repeats of the same
                // path.
                datalist=new StringBuilder(datalist.toString().replace(path+"\n",""));
            }
        }
        // Saves the checked list and its count, which onCreate and onRequestPermissionsResult read
        // on the next start.
        SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
        saver.putString("dat",datalist.toString());
        saver.putInt("fnum",c);
        saver.apply();
        // fnum now matches the number of lines left.
        fnum=c;
    }


    /**
     * Shows the favorites panel and list and hides the others; the selected tab gets the "moves"
     * image and the rest "movesoff".
     */
    public void favo(View view){
        findViewById(R.id.favorite).setVisibility(View.VISIBLE);
        findViewById(R.id.vlyric).setVisibility(View.GONE);
        findViewById(R.id.tlyric).setVisibility(View.GONE);
        findViewById(R.id.favoritelist).setVisibility(View.VISIBLE);
        findViewById(R.id.playlist).setVisibility(View.GONE);
        findViewById(R.id.image).setVisibility(View.GONE);
        setpic(findViewById(R.id.vplaylist), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));
        setpic(findViewById(R.id.vfavorite), ContextCompat.getDrawable(MainActivity.this,R.drawable.moves));
        setpic(findViewById(R.id.blyrics), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));
        setpic(findViewById(R.id.bdetails), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));

    }
    /**
     * Shows the library list and hides the other panels, marking the library tab.
     */
    public void pla(View view){
        findViewById(R.id.favorite).setVisibility(View.GONE);
        findViewById(R.id.vlyric).setVisibility(View.GONE);
        findViewById(R.id.tlyric).setVisibility(View.GONE);
        findViewById(R.id.favoritelist).setVisibility(View.GONE);
        findViewById(R.id.playlist).setVisibility(View.VISIBLE);
        findViewById(R.id.image).setVisibility(View.GONE);
        setpic(findViewById(R.id.vplaylist), ContextCompat.getDrawable(MainActivity.this,R.drawable.moves));
        setpic(findViewById(R.id.vfavorite), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));
        setpic(findViewById(R.id.blyrics), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));
        setpic(findViewById(R.id.bdetails), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));
    }
    /**
     * Shows both lyric views and hides the other panels, marking the lyrics tab.
     */
    public void vlyrics(View view){
        findViewById(R.id.favorite).setVisibility(View.GONE);
        findViewById(R.id.vlyric).setVisibility(View.VISIBLE);
        findViewById(R.id.tlyric).setVisibility(View.VISIBLE);
        findViewById(R.id.favoritelist).setVisibility(View.GONE);
        findViewById(R.id.playlist).setVisibility(View.GONE);
        findViewById(R.id.image).setVisibility(View.GONE);
        setpic(findViewById(R.id.vplaylist), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));
        setpic(findViewById(R.id.vfavorite), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));
        setpic(findViewById(R.id.blyrics), ContextCompat.getDrawable(MainActivity.this,R.drawable.moves));
        setpic(findViewById(R.id.bdetails), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));

    }

    /**
     * Shows the artwork and details panel and hides the others, marking the details tab.
     */
    public void vdetails(View view){
        findViewById(R.id.favorite).setVisibility(View.GONE);
        findViewById(R.id.vlyric).setVisibility(View.GONE);
        findViewById(R.id.tlyric).setVisibility(View.GONE);
        findViewById(R.id.favoritelist).setVisibility(View.GONE);
        findViewById(R.id.playlist).setVisibility(View.GONE);
        findViewById(R.id.image).setVisibility(View.VISIBLE);
        setpic(findViewById(R.id.vplaylist), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));
        setpic(findViewById(R.id.vfavorite), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));
        setpic(findViewById(R.id.blyrics), ContextCompat.getDrawable(MainActivity.this,R.drawable.movesoff));
        setpic(findViewById(R.id.bdetails), ContextCompat.getDrawable(MainActivity.this,R.drawable.moves));

    }
    /**
     * Opens the navigation drawer on the sidebar.
     */
    public void menu(View view){
        drawer.openDrawer(sidebar);
    }
    /**
     * Any touch or key press here restarts the idle count, so the sleep timer measures time
     * without interaction.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        sleep=0;
    }
    /**
     * Removes the current favorite when one is playing from slots 1 to 10: clears its view,
     * details and saved key, repacks favorites with load, then clears the slot just past the new
     * end. With A, B and C and B removed, slot 1 keeps A, slot 2 gets C with its lyrics, and slot
     * 3 is cleared.
     */
    public void remove(View view){
            // Only favorites mode with a real slot; slot 0 and library tracks are left alone.
            if(now>=1&&!mListon) {
                SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                list[now].setText("");
                list[now].setBackgroundColor(Color.TRANSPARENT);
                list[now].setTextColor(Color.argb(187, 221, 211, 255));
                // The empty path fails the probe in load and is dropped from the packed list.
                path[now] = "";
                TextView remove = findViewById(R.id.remove);
                remove.setBackgroundColor(Color.TRANSPARENT);
                ScrollView s = findViewById(R.id.image);
                setpic(s, ContextCompat.getDrawable(MainActivity.this, R.drawable.noart));
                details.setText("");
                // Saved as empty so load skips it on this and later starts.
                saver.putString("i" + now, "");
                saver.apply();
            try {
                // Packing leaves rcount one past the new last slot.
                load();
                // That slot still holds a copy of the entry that moved down, in path and in
                // preferences, so it is cleared.
                list[rcount].setText("");
                list[rcount].setBackgroundColor(Color.TRANSPARENT);
                list[rcount].setTextColor(Color.argb(187, 221, 211, 255));
                path[rcount] = "";
                saver.putString("i" + rcount, "");
                saver.apply();
                // Nothing is selected afterwards; the scratch slot is emptied as well.
                now=0;
                path[0]="";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } }
    }

}
