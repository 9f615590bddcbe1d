/*
 * A text view whose font can be named in the customFont attribute of the CustomFontTextView
 * styleable. Once the superclass has applied the XML, applyTypeface reads that name and the tag's
 * android:textStyle. createTypeface then picks either a TypefaceLoader font in that style or the
 * typeface the XML already set.
 */
package com.honeywell.aero.mysoap.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.logging.TypefaceLoader;

/* This class used  CustomFontText Views in xml  */
@SuppressLint("AppCompatCustomView")
public class CustomFontTextView extends TextView {

    /**
     * The superclass call comes first, so the fallback from getTypeface() is the XML typeface.
     */
    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTypeface(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyTypeface(context, attrs);
    }

    /**
     * A font is loaded, in the XML text style, only when the name contains "HoneywellSansTT".
     * Otherwise the typeface that the XML set is kept.
     */
    private Typeface createTypeface(Context context, String fileName, int fontStyle) {
        if (context != null && !TextUtils.isEmpty(fileName) && fileName.contains("HoneywellSansTT")) {
            return Typeface.create(TypefaceLoader.loadTypeface(fileName, context), fontStyle);

        }

        else {
            return getTypeface();

        }

    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);

        // android:textStyle is read directly from the tag and is NORMAL when absent.
        setTypeface(

                createTypeface(

                        context,

                        styledAttrs.getString(R.styleable.CustomFontTextView_customFont),

                        attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)
                )
        );

        // Recycling comes only after the last read from styledAttrs.
        styledAttrs.recycle();
    }
}
