/*
 * Robolectric checks of the equalizer dialog, with Equalizer shadowed by DeviceEqualizer so that
 * the level range, the preset count, the preset names and the band levels a preset sets come from
 * here. One test expects a toast when no track is chosen. The other plays a track and opens the
 * dialog from the sidebar. It then moves a band bar, applies a preset and taps the two knobs, and
 * checks the effects and the saved preferences, including that they carry to the next track.
 */
package com.quaranix.xxmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowToast;

/** The equalizer dialog, on an effect that behaves as a phone's does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {
    /**
     * The test's part of the host: a phone's equalizer, with levels from -15 to +15 dB and two
     * presets, each of which sets every band's level (Flat to 0, Bass to 600 mB less 300 a band).
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        private static final String[] PRESETS = {"Flat", "Bass"};

        /**
         * Native byte order matches the way keys and values are read back below.
         */
        private static ByteBuffer buffer(int bytes) {
            return ByteBuffer.allocate(bytes).order(ByteOrder.nativeOrder());
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The first int of a parameter buffer is its key.
            int key = parameter.order(ByteOrder.nativeOrder()).getInt(0);
            if (key == Equalizer.PARAM_LEVEL_RANGE) {
                // -1500 to 1500 millibels, which the dialog labels -15 dB and 15 dB. flip() limits
                // the buffer to the four bytes written so they can be read from the start.
                return Optional.of((ByteBuffer) buffer(4).putShort((short) -1500).putShort((short) 1500).flip());
            } else if (key == Equalizer.PARAM_GET_NUM_OF_PRESETS) {
                return Optional.of((ByteBuffer) buffer(2).putShort((short) PRESETS.length).flip());
            } else if (key == Equalizer.PARAM_GET_PRESET_NAME) {
                // The int after the key is the preset index, and the name comes back as its raw
                // bytes. An index outside PRESETS throws.
                return Optional.of(ByteBuffer.wrap(PRESETS[parameter.getInt(4)].getBytes()));
            }
            // Any other key falls back to ShadowEqualizer's defaults.
            return super.getDefaultParameter(parameter);
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            ByteBuffer key = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
            // Choosing a preset first writes every band's level, then stores the preset itself
            // below.
            if (key.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
                short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
                for (int band = 0; band < 5; band++) {
                    // Bass (index 1) gives band 0 600, band 1 300, and band 2 0; bands 3 and 4
                    // clamp their negative results to 0. Flat (index 0) gives 0 for all five.
                    short level = (short) (preset == 0 ? 0 : Math.max(0, 600 - 300 * band));
                    // An 8-byte key (PARAM_BAND_LEVEL, then the band) and a 2-byte level go to
                    // ShadowEqualizer, which stores them where getBandLevel reads.
                    super.native_setParameter(8, buffer(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array(),
                            2, buffer(2).putShort(level).array());
                }
            }
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    @Rule
    public final Host host = new Host();

    /**
     * Sends one down and one up event, with the same timestamp and no moves, at (dx, dy) from the
     * knob's visible centre; the knob reads the tap's place relative to that centre.
     */
    private static void touch(View knob, int dx, int dy) {
        Rect rect = new Rect();
        knob.getGlobalVisibleRect(rect);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX() + dx, rect.centerY() + dy, 0);
        knob.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.centerX() + dx, rect.centerY() + dy, 0);
        knob.dispatchTouchEvent(up);
    }

    @Test
    public void theEqualizerNeedsATrack() {
        MainActivity activity = host.start();

        activity.findViewById(R.id.equalizer).performClick();

        assertEquals("Please choose an Audio first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barsPresetsAndKnobsSetTheEffectsAndCarryToTheNextTrack() throws Exception {
        host.audio("a.mp3", 20000);
        host.audio("b.mp3", 20000);
        MainActivity activity = host.start();
        Host.row(activity, "a.mp3").performClick();

        // Sidebar row 0 is the equalizer.
        Host.sidebar(activity, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();

        ViewGroup bands = dialog.findViewById(R.id.equler);
        // Each of the five bands has three children: level text, centre frequency, bar. So band
        // b's bar sits at 3b+2; band 1's level is child 3 and its bar child 5.
        assertEquals(15, bands.getChildCount());
        assertEquals("-15 dB", ((Button) dialog.findViewById(R.id.low)).getText().toString());
        assertEquals("15 dB", ((Button) dialog.findViewById(R.id.high)).getText().toString());
        // getCenterFreq returns milliHertz; dividing by 1000 gives the Hz the label shows.
        assertEquals(activity.eq.getCenterFreq((short) 1) / 1000 + " Hz", ((TextView) bands.getChildAt(4)).getText().toString());
        SeekBar second = (SeekBar) bands.getChildAt(5);
        // The bar spans the whole range: 1500 - (-1500) = 3000.
        assertEquals(3000, second.getMax());

        // Progress 2100 maps to 2100 - 1500 = 600 mB, shown as "6dB". Moving a bar saves it and
        // relabels the preset "Customized".
        second.setProgress(2100);

        assertEquals(600, activity.eq.getBandLevel((short) 1));
        assertEquals("6dB", ((TextView) bands.getChildAt(3)).getText().toString());
        assertEquals(600, Host.prefs().getInt("band1", 0));
        assertEquals(2100, Host.prefs().getInt("prog1", 0));
        assertEquals("6dB", Host.prefs().getString("cur1", ""));
        assertEquals("Customized", ((Button) dialog.findViewById(R.id.button3)).getText().toString());
        assertEquals("Customized", Host.prefs().getString("preset", ""));

        dialog.findViewById(R.id.button3).performClick();
        Dialog presets = ShadowDialog.getLatestDialog();
        ViewGroup names = presets.findViewById(R.id.equler2);
        assertEquals(2, names.getChildCount());
        assertEquals("Flat", ((Button) names.getChildAt(0)).getText().toString());
        // Picking Bass closes the preset list. The levels then follow DeviceEqualizer's formula:
        // band 0 600, band 1 300, and the saved band1 follows.
        names.getChildAt(1).performClick();

        assertFalse(presets.isShowing());
        assertEquals("Bass", Host.prefs().getString("preset", ""));
        assertEquals("Bass", ((Button) dialog.findViewById(R.id.button3)).getText().toString());
        assertEquals(600, activity.eq.getBandLevel((short) 0));
        assertEquals(300, activity.eq.getBandLevel((short) 1));
        assertEquals(300, Host.prefs().getInt("band1", 0));

        // A tap 100 px right of the bass knob's centre and 100 px left of the virtualizer's yields
        // the rounded strengths 875 and 125 out of 1000.
        touch(dialog.findViewById(R.id.bass), 100, 0);
        touch(dialog.findViewById(R.id.virt), -100, 0);
        assertEquals(875, activity.bassboost.getRoundedStrength());
        assertEquals(125, activity.virtualizer.getRoundedStrength());

        // Moving to the next track must keep the band level and both strengths.
        activity.findViewById(R.id.next).performClick();

        assertTrue(activity.details.getText().toString().startsWith("Title: b.mp3"));
        assertEquals(300, activity.eq.getBandLevel((short) 1));
        assertEquals(875, activity.bassboost.getRoundedStrength());
        assertEquals(125, activity.virtualizer.getRoundedStrength());
    }
}
