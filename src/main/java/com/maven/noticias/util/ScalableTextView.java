package com.maven.noticias.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that follows the font size setting once registered with MavenFlipApp.addTV.
 */
public class ScalableTextView extends AppCompatTextView {
    public ScalableTextView(Context context) {
        super(context);
    }

    public ScalableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
