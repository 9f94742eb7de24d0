/*
 * TypefaceText whose three constructors each call the matching parent constructor and then centre
 * the text; only the two taking attributes can throw InvalidFontException.
 */
package in.solralio.diagnose.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

public class TypefaceButton extends TypefaceText {

	public TypefaceButton(Context context, AttributeSet attrs,
			int defStyle)  throws InvalidFontException {
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER);
	}
	
	public TypefaceButton(Context context, AttributeSet attrs)  throws InvalidFontException {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public TypefaceButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}
}
