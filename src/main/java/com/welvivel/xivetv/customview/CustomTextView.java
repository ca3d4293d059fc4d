/*
 * A TextView whose typeface is set through FontUtils. Created from code it always uses "REGULAR";
 * inflated from XML it uses the TypefacedText font attribute when one is set.
 */
package com.welvivel.xivetv.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvivel.xivetv.R;
import com.welvivel.xivetv.utils.FontUtils;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        FontUtils.setFontFace(context, this, "REGULAR");
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedText, 0, 0);
        // The string is read before recycle(), and it stays usable afterwards. A null here means
        // no font was given in the layout.
        String customFont = a.getString(0);

        a.recycle();

		if (customFont != null) {
			FontUtils.setFontFace(context, this, customFont);
		} else {
			FontUtils.setFontFace(context, this, "REGULAR");
		}
    }
}
