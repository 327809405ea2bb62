/*
 * Stand-in for the camera scanning library (not served at the API the app calls), members the app
 * calls only. The camera itself is not rebuilt: the frames a camera would deliver come as bitmaps
 * handed to CameraScan.onFrame.
 */
package com.king.mlkit.vision.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
