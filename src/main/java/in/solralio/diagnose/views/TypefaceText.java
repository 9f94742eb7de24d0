/*
 * TextView that picks a bundled font from a typeface index given in XML attributes. The
 * attribute-taking constructors read the typefaceText styleable, init passes the index to
 * setTypefaceByIndex and recycles the TypedArray, and the matching font file is loaded from
 * assets. An unknown index keeps the default typeface, and a failed load raises
 * InvalidFontException naming the file. The Context-only constructor applies no font.
 */
package in.solralio.diagnose.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import in.solralio.diagnose.R;

public class TypefaceText extends TextView {

    /**
     * The typeface attribute's value is compared against these in setTypefaceByIndex.
     */
    static final int ROBOTO_REGULAR = 0;
    static final int ROBOTO_SLAB_LIGHT = 1;
    static final int ROBOTO_SLAB_BOLD = 2;
    static final int ROBOTO_SLAB_THIN = 3;
    static final int CONSTANTIA = 4;

    public TypefaceText(Context context) {
        super(context);
    }

    public TypefaceText(Context context, AttributeSet attrs)
            throws InvalidFontException {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.typefaceText);
        init(a, attrs);
    }

    public TypefaceText(Context context, AttributeSet attrs, int defStyle)
            throws InvalidFontException {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.typefaceText, defStyle, -1);
        init(a, attrs);
    }

    private void init(TypedArray a, AttributeSet attrs)
            throws InvalidFontException {
        // -1 when the attribute is absent; it matches no case, so the default font stays.
        int typefaceIndex = a.getInt(R.styleable.typefaceText_typeface, -1);

        setTypefaceByIndex(typefaceIndex);
        a.recycle();
    }

    private void setTypefaceByIndex(int typefaceIndex)
            throws InvalidFontException {

        // In the layout editor preview no asset is loaded and the default font shows.
        if (!isInEditMode()) {
            Typeface typeface = null;
            String fontFileName = null;
            AssetManager assetManager = getResources().getAssets();

            try {
                switch (typefaceIndex) {
                    case ROBOTO_REGULAR:
                        fontFileName = "Roboto-Regular.ttf";
                        typeface = Typeface
                                .createFromAsset(assetManager, fontFileName);
                        break;

                    case ROBOTO_SLAB_LIGHT:
                        fontFileName = "ROBOTOSLAB-LIGHT.TTF";
                        typeface = Typeface
                                .createFromAsset(assetManager, fontFileName);
                        break;

                    case ROBOTO_SLAB_BOLD:
                        fontFileName = "ROBOTOSLAB-BOLD.TTF";
                        typeface = Typeface
                                .createFromAsset(assetManager, fontFileName);
                        break;

                    case ROBOTO_SLAB_THIN:
                        fontFileName = "ROBOTOSLAB-THIN.TTF";
                        typeface = Typeface
                                .createFromAsset(assetManager, fontFileName);
                        break;
                    case CONSTANTIA:
                        fontFileName = "Constantia.ttf";
                        typeface = Typeface
                                .createFromAsset(assetManager, fontFileName);
                        break;

                    default:
                        typeface = null;
                        break;
                }
            } catch (NullPointerException e) {
                // A NullPointerException is only printed, leaving typeface null; any other failure
                // becomes InvalidFontException with the file name.
                e.printStackTrace();
            } catch (Exception e) {
                throw new InvalidFontException(fontFileName
                        + " file not found in assest folder");
            }

            // Null for an unknown index or a caught exception, so the existing typeface is kept.
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }
}
