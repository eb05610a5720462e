/*
 * A signal with no arguments that an OTP box changed.
 */
package com.syvitra.interfaces;

/**
 * Called by OtpKeyListener when the text of an OTP box changes.
 */
public interface onOtpPunchListener {
    void onPunch();
}
