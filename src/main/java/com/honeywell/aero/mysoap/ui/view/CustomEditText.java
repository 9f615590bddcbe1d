/*
 * Extends the plain editable text field with an optional custom font and an optional pattern check
 * with an error message, both set in XML. After the superclass applies the tag, applyTypeface
 * swaps the typeface, and setupValidation stores the pattern and message. Only when a maximum
 * length is also given does setupValidation hook up the length filter and register the view as its
 * own text watcher. The filter and afterTextChanged share the regex and errorMessage fields and
 * report a mismatch through setError.
 */
package com.honeywell.aero.mysoap.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.logging.TypefaceLoader;

/* This class used  CustomEditText Views in xml  */
@SuppressLint("AppCompatCustomView")

public class CustomEditText extends EditText implements TextWatcher{
    /**
     * Pattern for the whole text; it stays null when the attribute is absent.
     */
    private String regex;
    private String errorMessage;

    /**
     * The superclass call comes first so the XML typeface exists as the fallback in
     * createTypeface.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTypeface(context, attrs);
        setupValidation(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyTypeface(context, attrs);
        setupValidation(context, attrs);
    }

    /**
     * Only names containing "HoneywellSansTT" go to TypefaceLoader, and get the XML text style.
     * Other or empty names keep the typeface that the XML set.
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
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        // The text style is taken from the raw android:textStyle on the tag, with NORMAL as the
        // default, and is applied to the loaded font.
        setTypeface(
                    createTypeface(
                            context,
                            styledAttrs.getString(R.styleable.CustomEditText_customFont),
                            attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)
                    )
        );
        // Recycling must follow the last read from styledAttrs.
        styledAttrs.recycle();
    }

    // Validation is enabled only when regex, error message and max length are all set
    private void setupValidation(final Context context, AttributeSet attrs){
        TypedArray validationAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        regex = validationAttrs.getString(R.styleable.CustomEditText_customRegex);
        errorMessage= validationAttrs.getString(R.styleable.CustomEditText_customErrorMessage);
        // A value of -1 means the tag set no maximum length, which keeps validation off.
        int maxLength = validationAttrs.getInteger(R.styleable.CustomEditText_customMaxLength,-1);
        validationAttrs.recycle();
        if(!TextUtils.isEmpty(regex)&&!TextUtils.isEmpty(errorMessage)&&maxLength!=-1) {
            // The view listens to its own edits, which routes every change to afterTextChanged.
            addTextChangedListener(this);
            // This becomes the only filter, so any android:maxLength filter from the tag is
            // replaced.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // A null result means the edit fits and is kept as is, so the pattern is
                    // tested only on overflow; with limit 3, dest "abc" and source "d", the result
                    // is "" and "abcd" is tested.
                    CharSequence filterText = super.filter(source, start, end, dest, dstart, dend);
                    if (filterText != null) {
                        // The text as it would be with this edit, before the limit trims it.
                        String input = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
                        if (!input.matches(regex)) {
                            setError(errorMessage);
                        }
                    }
                    // The trimmed or null result from LengthFilter is returned regardless of the
                    // pattern outcome.
                    return filterText;
                }
            }});
        }
    }

    /**
     * The match must cover the whole input: with ^[A-Z]+$ the text "ABC" is valid and "AB1" is
     * not; regex must not be null here.
     */
    public boolean isValid(String input){
        if(!input.matches(regex)){
            return false;
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Tests the full current text after each edit; when it matches, nothing is called.
        if(!TextUtils.isEmpty(regex)&&!TextUtils.isEmpty(errorMessage)) {
            String input = editable.toString();
            if(!isValid(input)){
                setError(errorMessage);
            }
        }
    }
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {}

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the pattern read from XML, or null if absent.
     */
    public String getRegex() {
        return regex;
    }
}
