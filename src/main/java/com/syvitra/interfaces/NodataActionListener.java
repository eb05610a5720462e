/*
 * A single tap callback with no arguments.
 */
package com.syvitra.interfaces;

/**
 * Called when the button of a no-data or coming-soon dialog is tapped.
 */
public interface NodataActionListener {
    void onClick();
}
