package com.dravoro.metromanlives.retire;

import net.minecraft.util.RandomSource;

/**
 * Note-block riffs for Music Man's strum. {@link #pick} returns one of them
 * at random. Each riff is a list of steps.
 */
final class Riffs {
    private Riffs() {
    }

    /** A riff step: {wait, note...}. */
    private static int[] step(int wait, int... notes) {
        // Slot 0 holds the wait and the notes follow, giving the {wait, note...} layout that strum
        // reads.
        int[] s = new int[notes.length + 1];
        s[0] = wait;
        System.arraycopy(notes, 0, s, 1, notes.length);
        return s;
    }

    // Chord voicings as note-block notes; a chord's notes play one tick apart.
    private static final int[] G = {1, 5, 8, 13};   // G major
    private static final int[] C = {6, 10, 13, 18};  // C major
    private static final int[] D = {8, 12, 15, 20};   // D major
    private static final int[] EM = {10, 13, 17, 22};  // E minor
    private static final int[] AM = {3, 10, 15, 18};   // A minor

    /**
     * Each riff's first step has wait 0, so it starts on the tick it is strummed.
     */
    private static final int[][][] RIFFS = {
            // 1. Chords: G G C C D D G.
            {step(0, G), step(9, G), step(9, C), step(9, C), step(9, D), step(9, D),
                    step(10, G)},
            // 2. A single-note run ending on a G chord.
            {step(0, 13), step(3, 15), step(3, 17), step(3, 20),
                    step(5, 17), step(3, 15), step(3, 13), step(6, 10), step(6, G)},
            // 3. Slow chords: Em Em C G D Em.
            {step(0, EM), step(12, EM), step(12, C), step(12, G), step(12, D),
                    step(14, EM)},
            // 4. A single-note run ending on an A minor chord.
            {step(0, 6), step(3, 9), step(3, 11), step(3, 12), step(3, 13),
                    step(5, 16), step(3, 13), step(3, 11), step(6, AM)},
    };

    static int[][] pick(RandomSource random) {
        // Uniform pick among the riffs; the caller uses the shared array, so it must not change
        // it.
        return RIFFS[random.m_188503_(RIFFS.length)];
    }
}
