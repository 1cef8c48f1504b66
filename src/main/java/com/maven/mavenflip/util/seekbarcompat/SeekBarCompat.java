/*
 * An AppCompatSeekBar with only the (Context, AttributeSet) constructor, so it is meant to be
 * inflated from XML.
 */
package com.maven.mavenflip.util.seekbarcompat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBarCompat extends AppCompatSeekBar {
    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
