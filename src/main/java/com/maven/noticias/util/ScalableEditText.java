package com.maven.noticias.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text that follows the font size setting once registered with MavenFlipApp.addTV.
 */
public class ScalableEditText extends AppCompatEditText {
    public ScalableEditText(Context context) {
        super(context);
    }

    public ScalableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
