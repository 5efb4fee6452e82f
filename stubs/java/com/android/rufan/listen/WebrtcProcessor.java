/*
 * Stand-in for the app's native WebRTC noise suppressor (a JNI library that can't be had):
 * it takes the same calls and leaves the recorded samples as they are.
 */
package com.android.rufan.listen;

public class WebrtcProcessor {

    private int sampleRate;

    /** Prepares the suppressor for 16-bit mono PCM at the given rate. */
    public void init(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** Suppresses noise in the buffer in place; this stand-in keeps every sample unchanged. */
    public void processNoise(byte[] data) {
    }

    public void release() {
        sampleRate = 0;
    }
}
