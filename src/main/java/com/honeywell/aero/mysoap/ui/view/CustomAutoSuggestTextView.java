/*
 * Extends the auto-complete text field so XML attributes can give it a custom font, and optionally
 * a pattern check that shows an error message. Each constructor first lets the superclass apply
 * the XML, then replaces the typeface. If the pattern, the message and a maximum length are all
 * present, the view also registers itself as its own text watcher and installs a length filter.
 * Both the filter and afterTextChanged test text against the stored regex and report failures
 * through setError. The attributes come from the same CustomEditText styleable that CustomEditText
 * reads.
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
import android.widget.AutoCompleteTextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.logging.TypefaceLoader;

@SuppressLint("AppCompatCustomView")
public class CustomAutoSuggestTextView extends AutoCompleteTextView implements TextWatcher {
    /**
     * Pattern the whole text must match; getString leaves it null when the tag does not set it.
     */
    private String regex;
    private String errorMessage;

    /**
     * The superclass runs first, so the XML typeface is already in place when createTypeface falls
     * back to getTypeface().
     */
    public CustomAutoSuggestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTypeface(context, attrs);
        setupValidation(context, attrs);
    }

    public CustomAutoSuggestTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyTypeface(context, attrs);
        setupValidation(context, attrs);
    }

    /**
     * Only file names containing "HoneywellSansTT" are loaded, in the XML text style. Any other
     * name, or an empty one, keeps the typeface that the XML set.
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
        // The style comes straight from the tag's android:textStyle, or NORMAL when the tag omits
        // it, so a bold tag stays bold with the loaded font.
        setTypeface(
                    createTypeface(
                            context,
                            styledAttrs.getString(R.styleable.CustomEditText_customFont),
                            attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)
                    )
        );
        // Recycled only after the font name has been read, because a recycled TypedArray must not
        // be used again.
        styledAttrs.recycle();
    }

    // Validation is enabled only when regex, error message and max length are all set
    private void setupValidation(final Context context, AttributeSet attrs){
        TypedArray validationAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        regex = validationAttrs.getString(R.styleable.CustomEditText_customRegex);
        errorMessage= validationAttrs.getString(R.styleable.CustomEditText_customErrorMessage);
        // -1 marks a missing maximum length, and the check below then leaves validation off.
        int maxLength = validationAttrs.getInteger(R.styleable.CustomEditText_customMaxLength,-1);
        validationAttrs.recycle();
        if(!TextUtils.isEmpty(regex)&&!TextUtils.isEmpty(errorMessage)&&maxLength!=-1) {
            // Any edit now reaches afterTextChanged in this same view.
            addTextChangedListener(this);
            // setFilters replaces every filter the view had, so this limit supersedes an
            // android:maxLength on the tag.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // LengthFilter returns null when the edit fits whole, so the pattern check
                    // runs only when an edit would overflow the limit; with a limit of 5, adding
                    // "f" to "abcde" returns "" and "abcdef" is the text tested.
                    CharSequence filterText = super.filter(source, start, end, dest, dstart, dend);
                    if (filterText != null) {
                        // The text as it would be with this edit, before the limit trims it.
                        String input = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
                        if (!input.matches(regex)) {
                            setError(errorMessage);
                        }
                    }
                    // The length limit is applied whether or not the pattern matched.
                    return filterText;
                }
            }});
        }
    }

    /**
     * String.matches needs the entire input to match, so with [0-9]* the text "123" passes and
     * "12a" fails; the regex has to be set first.
     */
    public boolean isValid(String input){
        if(!input.matches(regex)){
            return false;
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit once registered and tests the complete current text; a match calls
        // nothing.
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

    /**
     * Returns the message read from XML, or null when the tag gave none.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRegex() {
        return regex;
    }
}
