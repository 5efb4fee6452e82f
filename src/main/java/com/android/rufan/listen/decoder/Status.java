/*
 * Names five decoding states, from not ready through stopped.
 */
package com.android.rufan.listen.decoder;

/**
 * 音频解码状态管理
 */

enum Status {
    STATUS_NO_READY,
    STATUS_READY,
    STATUS_START,
    STATUS_PAUSE,
    STATUS_STOP,
}
