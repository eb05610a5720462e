/*
 * Receives formatted time text, and a separate end signal.
 */
package com.syvitra.interfaces;

/**
 * Receives the formatted time of TimeElapseCounter and TimeElapseCounter_Inverted.
 */
public interface TimeElapseListener {
    void onTimeElapse(String time);

    void onCounterEnded();
}
