/*
 * A text view that, when the theme's line-height flag allows it, takes its line height from its
 * text appearance unless the view's own attributes set one. Every constructor funnels into
 * applyStyleAttributes, which first checks the theme flag. It then checks for a direct lineHeight
 * attribute, looks up the textAppearance resource and finally calls applyLineHeight.
 * setTextAppearance repeats the last step for appearances applied at runtime. The static helpers
 * each open a TypedArray and recycle it before returning.
 */
package ui.text;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;

public class StyledTextView extends AppCompatTextView {

    public StyledTextView(@NonNull Context context) {
        // Passes the platform textViewStyle as the default style attribute, the same as the
        // two-argument constructor.
        this(context, null);
    }

    public StyledTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StyledTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped before super runs, so the view and its attribute reads see any
        // Material theme overlay.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyStyleAttributes(attrs, defStyleAttr, 0);
    }

    @Deprecated
    public StyledTextView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        // defStyleRes reaches the overlay and the attribute reads, but the superclass constructor
        // is given only defStyleAttr.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
        applyStyleAttributes(attrs, defStyleAttr, defStyleRes);
    }

    public static boolean isThemeEnabled(Context context) {
        // Defaults to true when the theme does not define the attribute, so line heights are
        // applied unless a theme turns them off.
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    public static int getLineHeightStyleRes(Resources.Theme theme, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        TypedArray viewAttributes = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView,
                defStyleAttr, defStyleRes);
        int lineHeightStyleRes =
                viewAttributes.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        viewAttributes.recycle();
        return lineHeightStyleRes;
    }

    public static int getFirstDimensionPixelSize(Context context,
            TypedArray attributes, int... attrIds) {
        int dimensionPixelSize = -1;
        // Tries the ids in order and stops at the first non-negative size. Example:
        // android:lineHeight missing and app lineHeight at 20px gives 20, and -1 is returned when
        // neither is set or no ids are passed.
        for (int i = 0; i < attrIds.length && dimensionPixelSize < 0; i++) {
            dimensionPixelSize =
                    MaterialResources.getDimensionPixelSize(context, attributes, attrIds[i], -1);
        }
        return dimensionPixelSize;
    }

    public static boolean hasLineHeightAttribute(Context context, Resources.Theme theme,
            AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray viewAttributes = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView,
                defStyleAttr, defStyleRes);
        int lineHeightAttr =
                getFirstDimensionPixelSize(
                        context, viewAttributes, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
        viewAttributes.recycle();
        return lineHeightAttr != -1;
    }

    public final void applyLineHeight(Resources.Theme theme, int lineHeightStyleRes) {
        TypedArray textAppearanceAttrs = theme.obtainStyledAttributes(
                lineHeightStyleRes, R.styleable.MaterialTextAppearance);
        int lineHeight =
                getFirstDimensionPixelSize(
                        getContext(),
                        textAppearanceAttrs,
                        R.styleable.MaterialTextAppearance_android_lineHeight,
                        R.styleable.MaterialTextAppearance_lineHeight);
        textAppearanceAttrs.recycle();
        // -1 means neither attribute was found, so the view keeps its current line height; a size
        // of 0 is still applied.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    public final void applyStyleAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isThemeEnabled(context)) {
            return;
        }

        Resources.Theme theme = context.getTheme();
        // Checked before the text appearance is read, so a line height set directly on the view
        // takes precedence over the appearance.
        if (hasLineHeightAttribute(context, theme, attrs, defStyleAttr, defStyleRes)) {
            // If lineHeight has been set in the view's attributes, then we don't need to
            // apply a line height from the text appearance.
            return;
        }

        int lineHeightStyleRes =
                getLineHeightStyleRes(theme, attrs, defStyleAttr, defStyleRes);

        if (lineHeightStyleRes != -1) {
            applyLineHeight(theme, lineHeightStyleRes);
        }
    }

    @Override
    public void setTextAppearance(@NonNull Context context, int resId) {
        // The base appearance is applied first and the appearance's line height afterwards, so the
        // line height comes from the same resId.
        super.setTextAppearance(context, resId);
        if (isThemeEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }
}
