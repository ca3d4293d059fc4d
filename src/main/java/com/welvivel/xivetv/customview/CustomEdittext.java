/*
 * An EditText that applies the font named by the first TypefacedText attribute through FontUtils,
 * or "REGULAR" when that attribute is not set.
 */
package com.welvivel.xivetv.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welvivel.xivetv.R;
import com.welvivel.xivetv.utils.FontUtils;

public class CustomEdittext extends EditText {

	public CustomEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedText, 0, 0);
		// getString returns null when the layout omits the attribute, which selects the fallback
		// font.
		String customFont = a.getString(0);

		a.recycle();

		if (customFont != null) {
			FontUtils.setFontFace(context, this, customFont);
		} else {
			FontUtils.setFontFace(context, this, "REGULAR");
		}
	}
}
