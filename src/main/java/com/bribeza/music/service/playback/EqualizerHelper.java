/*
 * Drives the platform Equalizer attached to a MediaPlayer session by mapping integer mode ids to
 * five-band gain tables. One static table maps ids 0 to 10 to presets. Another maps earphone types
 * to presets for sound-enhance mode 2048. A static list of EqualizerMode entries lists the
 * selectable modes. attach must run first; setMode then applies a table, and in random mode 1024
 * onTrackAdvanced swaps in a random preset every second track.
 */
package com.bribeza.music.service.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.util.SparseArray;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.EarphoneModel;
import com.bribeza.music.model.EarphoneType;

import java.util.ArrayList;
import java.util.Random;

/**
 * A helper class that controls the platform equalizer. Includes functions to set/select presets.
 */
public final class EqualizerHelper {
    /**
     * Each preset holds one value per band for a five-band equalizer, in steps that applyBands
     * scales against the device's maximum band level; setMode does nothing unless the device
     * reports exactly five bands.
     */
    private static final short[] normalPreset = {
        0, 0, 0, 0, 0
    };

    private static final short[] bassPreset = {
        8, 3, -1, 1, -2
    };

    private static final short[] voicePreset = {
        -5, 2, 9, 1, -3
    };

    private static final short[] livePreset = {
        -3, 5, 5, 3, 0
    };

    private static final short[] popPreset = {
        6, 0, 0, 0, 4,
    };

    private static final short[] rockPreset = {
        1, 2, 2, 5, 5
    };

    private static final short[] folkPreset = {
        -4, 4, 3, -2, -5
    };

    private static final short[] electronicPreset = {
        6, 0, 4, 3, 0
    };

    private static final short[] bluePreset = {
        6, -3, 3, -1, 3
    };

    private static final short[] classicPreset = {
        4, 1, 0, 3, 3
    };

    private static final short[] metalPreset = {
        2, -4, -3, 4, 2
    };

    /**
     * These reuse the same array objects as the named presets, so sound enhance for an in-ear
     * output applies the rock gains, half-in-ear the pop gains, and so on.
     */
    private static final short[] inEarPreset = rockPreset;
    private static final short[] halfInEarPreset = popPreset;
    private static final short[] overEarPreset = classicPreset;
    private static final short[] loudspeakerPreset = metalPreset;

    /**
     * Keys 0 to 10 are contiguous, so onTrackAdvanced can pick a random index below size() and
     * always hit an entry; ids 1024 and 2048 have no entry here, so applyPreset ignores them.
     */
    private static SparseArray presetBands = new SparseArray();
    private static SparseArray presetsByOutput;
    private static ArrayList modes;

    static {
        presetBands.put(
                0,
                normalPreset);
        presetBands.put(
                1,
                bassPreset);
        presetBands.put(
                2,
                voicePreset);
        presetBands.put(
                3,
                livePreset);
        presetBands.put(
                4,
                popPreset);
        presetBands.put(
                5,
                rockPreset);
        presetBands.put(
                6,
                folkPreset);
        presetBands.put(
                7,
                electronicPreset);
        presetBands.put(
                8,
                bluePreset);
        presetBands.put(
                9,
                classicPreset);
        presetBands.put(
                10,
                metalPreset);

        // Keyed by EarphoneType ordinal; NONE has no entry, which is why setMode substitutes
        // LOADSPEAKER before the lookup.
        presetsByOutput = new SparseArray();
        presetsByOutput.put(EarphoneType.IN_EAR.ordinal(), inEarPreset);
        presetsByOutput.put(EarphoneType.HALF_IN_EAR.ordinal(), halfInEarPreset);
        presetsByOutput.put(EarphoneType.OVER_EAR.ordinal(), overEarPreset);
        presetsByOutput.put(EarphoneType.LOADSPEAKER.ordinal(), loudspeakerPreset);

        // Mode 2048 is sound enhance, 1024 is random; the others are indexes into presetBands.
        modes = new ArrayList();
        // EqualizerMode resolves its strings through AppContext resources in its constructor, so
        // loading this class requires those resources to be available. List order is sound
        // enhance, normal, random, then presets 1 to 10.
        modes.add(new EqualizerMode(
                2048,
                R.string.equalizer_mode_sound_enhance,
                R.string.equalizer_mode_sound_enhance_sub));
        modes.add(new EqualizerMode(
                0,
                R.string.equalizer_mode_normal,
                R.string.equalizer_mode_normal_sub));
        modes.add(new EqualizerMode(
                1024,
                R.string.equalizer_mode_random,
                R.string.equalizer_mode_random_sub));
        modes.add(new EqualizerMode(
                1,
                R.string.equalizer_mode_bass,
                R.string.equalizer_mode_bass_sub));
        modes.add(new EqualizerMode(
                2,
                R.string.equalizer_mode_voice,
                R.string.equalizer_mode_voice_sub));
        modes.add(new EqualizerMode(
                3,
                R.string.equalizer_mode_live,
                R.string.equalizer_mode_live_sub));
        modes.add(new EqualizerMode(
                4,
                R.string.equalizer_mode_pop,
                R.string.equalizer_mode_pop_sub));
        modes.add(new EqualizerMode(
                5,
                R.string.equalizer_mode_rock,
                R.string.equalizer_mode_rock_sub));
        modes.add(new EqualizerMode(
                6,
                R.string.equalizer_mode_folk,
                R.string.equalizer_mode_folk_sub));
        modes.add(new EqualizerMode(
                7,
                R.string.equalizer_mode_electronic,
                R.string.equalizer_mode_electronic_sub));
        modes.add(new EqualizerMode(
                8,
                R.string.equalizer_mode_blue,
                R.string.equalizer_mode_blue_sub));
        modes.add(new EqualizerMode(
                9,
                R.string.equalizer_mode_classic,
                R.string.equalizer_mode_classic_sub));
        modes.add(new EqualizerMode(
                10,
                R.string.equalizer_mode_metal,
                R.string.equalizer_mode_metal_sub));
    }

    private Equalizer equalizer;
    /**
     * -1 matches no mode id, so the first setMode call never takes the same-mode early return.
     */
    private int mode = -1;
    private short maxBandLevel;
    private short minBandLevel;
    /**
     * Stays false when no equalizer is attached, which turns setMode and onTrackAdvanced into
     * no-ops.
     */
    private boolean fiveBands = false;
    private EarphoneType outputType = EarphoneType.NONE;
    /**
     * Counts down once per track in random mode; starting at 2, the preset changes on every second
     * track.
     */
    private int randomCountdown = 2;

    /**
     * Returns the shared static list itself, so a caller that modifies it changes the modes every
     * other caller sees.
     */
    public static ArrayList getModes() {
        return modes;
    }

    public EqualizerHelper() {
    }

    /**
     * Attach to the player's audio session. If the equalizer is not supported, creating it fails;
     * the error is reported and the equalizer stays unset.
     */
    public final void attach(MediaPlayer player) {
        // A null player leaves any previous equalizer and band data as they were.
        if (player != null) {
            try {
                // Priority 0 and the player's session id bind the effect to that player's output;
                // a device without equalizer support throws here.
                equalizer = new Equalizer(0, player.getAudioSessionId());
                equalizer.setEnabled(true);

                fiveBands = 5 == equalizer.getNumberOfBands();
                minBandLevel = equalizer.getBandLevelRange()[0];
                // Only the upper bound is used, by applyBands for scaling.
                maxBandLevel = equalizer.getBandLevelRange()[1];

            } catch (Throwable error) {
                equalizer = null;
                StatsReporter.reportPlayerEvent("eq_err");
            }
        }
    }

    /**
     * @param newMode preset index, 1024 for random or 2048 for sound enhance
     */
    public final void setMode(int newMode) {
        // Re-selecting sound enhance is let through so it can re-read the current earphone type;
        // any other repeated mode is skipped.
        if (mode == newMode && mode != 2048
                || !fiveBands) {
            return;
        }

        // Leaving sound enhance that was last set for a loudspeaker lowers the music volume by a
        // fifth of its maximum, in integer division: a maximum of 15 gives a delta of 2*15/10 = 3,
        // so volume 10 drops to 7, and volume 2 stops at 0.
        if (mode == 2048
                && outputType == EarphoneType.LOADSPEAKER
                && newMode != 2048) {
            AudioManager audioManager =
                    (AudioManager) AppContext.appContext.getSystemService(Context.AUDIO_SERVICE);

            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int delta = 2 * maxVolume / 10;

            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int targetValue = Math.max(0, current - delta);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetValue, 0);
            String msg = "EqualizerHelper: decrease volume to : " + targetValue;
        }

        // Entering sound enhance on a loudspeaker raises the music volume by the same delta,
        // capped at the maximum: with maximum 15 and volume 14, the target is min(15, 17) = 15.
        if (mode != 2048
                && newMode == 2048) {

            EarphoneModel model = EarphoneModel.getInstance();
            if (model.getType() == EarphoneType.LOADSPEAKER) {

                AudioManager audioManager =
                        (AudioManager) AppContext.appContext.getSystemService(Context.AUDIO_SERVICE);

                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int delta = 2 * maxVolume / 10;

                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int targetValue = Math.min(maxVolume, current + delta);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetValue, 0);
                String msg = "EqualizerHelper: increase volume to : " + targetValue;
            }
        }

        // The mode is recorded before bands are applied; for random mode 1024, applyPreset finds
        // no table, so the bands stay as they were until onTrackAdvanced picks one.
        mode = newMode;
        if (mode == 2048) {
            EarphoneModel earphoneModel = EarphoneModel.getInstance();
            EarphoneType type = earphoneModel.getType();
            // With no detected earphone the output is treated as a loudspeaker, and that type is
            // kept in outputType for the volume decrease when leaving this mode.
            if (type == EarphoneType.NONE) {
                type = EarphoneType.LOADSPEAKER;
            }
            outputType = type;
            short[] bands = (short[]) presetsByOutput.get(type.ordinal());
            if (bands != null) {
                String msg = "EqulizerHelper: set sound enhance: " + type;
                applyBands(bands);
            }
        } else {
            outputType = EarphoneType.NONE;
            applyPreset(newMode);
        }
    }

    public final void onTrackAdvanced() {
        if (mode == 1024 && fiveBands) {
            randomCountdown -= 1;
            if (randomCountdown == 0) {
                // A fresh Random seeded from nanoTime picks an index from 0 to size()-1, i.e. 0 to
                // 10, which may be the normal preset or the one already applied.
                int index = new Random(System.nanoTime()).nextInt(presetBands.size());
                applyPreset(index);
                randomCountdown = 2;
            }
        }
    }

    private void applyPreset(int preset) {
        if (equalizer != null) {
            short[] bands = (short[]) presetBands.get(preset);
            if (bands != null) {
                applyBands(bands);
            }
        }
    }

    /**
     * Band i takes bands[i] * maxBandLevel / 12 in int arithmetic truncated toward zero, then cast
     * to short: with a maximum of 1500, a step of 8 gives 1000 and -1 gives -125. Unlike
     * applyPreset, this does not check for an attached equalizer.
     */
    private void applyBands(short[] bands) {
        for (short i = 0; i < bands.length; i++) {
            short level = (short) (bands[i] * maxBandLevel / 12);
            equalizer.setBandLevel(i, level);
        }
    }

    /**
     * Releases the equalizer, if one was attached.
     */
    public final void release() {
        // The field is not cleared here, so the released equalizer stays referenced until the next
        // successful attach.
        if (equalizer != null) {
            equalizer.release();
        }
    }

}
