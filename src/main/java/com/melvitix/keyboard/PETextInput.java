/*
 * A keyboard-backed input for ordinary text, whose added work is styling its placeholder from the
 * options map built by PETextInputManager.
 */
package com.melvitix.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;

import com.melvitix.powerenter.PEEditText;
import com.melvitix.powerenter.PEEditTextAttrSet;

import java.util.HashMap;

public class PETextInput extends PEEditText {

    private Context mContext;
    private final String TAG = "PETextInput";

    private boolean mIsJSSettingFocus;

    public PETextInput(Context context) {
        super(context);
        mContext = context;
    }

    public void setValue(PEEditText editText, String value) {
        editText.setText(value);
    }

    public void setOptions(PEEditText editText, PEEditTextAttrSet attrSet) {
        // Unlike the password field, no activity is passed here and the keyboard is not opened.
        editText.initialize(attrSet);
    }

    public void setPEEditTextAttr(PEEditText editText, HashMap<String, Object> peEditTextSet) {
        // Empty when options is null: the current hint stays.
        if (peEditTextSet.isEmpty()) {
            return;
        }
        editText.setHintTextColor(Color.parseColor(peEditTextSet.get("placeholderColor").toString()));
        SpannableString spannableString = new SpannableString(peEditTextSet.get("placeholder").toString());
        // The size arrives as a Double and is truncated to whole units, so 14.7 becomes 14.
        Double size = new Double(String.valueOf(peEditTextSet.get("placeholderSize")));
        // The second argument makes the size density-independent pixels.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size.intValue(), true);
        // The span covers the whole placeholder, so every character takes the same size.
        spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(spannableString));
    }

}
