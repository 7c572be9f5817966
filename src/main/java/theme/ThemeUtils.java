/*
 * Static helpers that turn theme attributes into colors through AttributeResolver and blend colors
 * with ColorUtils. All attribute lookups go through resolveTypedValueColor: if the value
 * references a resource, the color is loaded through ContextCompat; otherwise the raw data is used
 * as the color. The variants differ in how they handle a missing attribute. resolveColorOrNull and
 * resolveColorStateList return null, and resolveColorOr substitutes a fallback. resolveColorByName
 * and resolveViewColor leave that handling to the AttributeResolver methods they call.
 */
package theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import attributes.AttributeResolver;

/**
 * Framework-facing utilities for reading theme values, colors, and alpha blending.
 */
public abstract class ThemeUtils
{

    public static int withAlpha(int color, int alpha)
    {
        int baseAlpha = Color.alpha(color);
        // Scales the existing alpha instead of replacing it, using integer division. Example: a
        // color alpha of 128 with alpha 0xff stays 128; with alpha 128 it becomes 128*128/255 =
        // 64.
        int adjustedAlpha = baseAlpha * alpha / 0xff;
        return ColorUtils.setAlphaComponent(color, adjustedAlpha);
    }

    public static int resolveColorOr(Context context, int attr, int fallback)
    {
        Integer color = resolveColorOrNull(context, attr);
        if (color != null)
        {
            return color;
        }
        else
        {
            return fallback;
        }
    }

    public static int resolveColorByName(Context context, int attr, String name)
    {
        TypedValue typedValue = AttributeResolver.resolveOrThrow(context, attr, name);
        return resolveTypedValueColor(context, typedValue);
    }

    public static int resolveViewColor(View view, int attr)
    {
        TypedValue typedValue = AttributeResolver.resolveForView(view, attr);
        return resolveTypedValueColor(view.getContext(), typedValue);
    }

    public static int resolveViewColorOr(View view, int attr, int fallback)
    {
        // Unlike resolveViewColor, this resolves against the view's context through
        // resolveColorOr, so a missing attribute yields the fallback.
        Context context = view.getContext();
        return resolveColorOr(context, attr, fallback);
    }

    public static Integer resolveColorOrNull(Context context, int attr)
    {
        TypedValue typedValue = AttributeResolver.resolve(context, attr);
        if (typedValue != null)
        {
            return resolveTypedValueColor(context, typedValue);
        }

        return null;
    }

    /**
     * Resolves a color or color-state-list declared as a theme attribute.
     */
    public static ColorStateList resolveColorStateList(Context context, int attr)
    {
        TypedValue typedValue = AttributeResolver.resolve(context, attr);
        if (typedValue == null) return null;
        // A resource reference is preferred so that a stateful list keeps its states. A non-zero
        // direct color becomes a single-state list. A data value of 0 is treated as absent, so a
        // fully transparent black color yields null.
        if (typedValue.resourceId != 0)
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        if (typedValue.data != 0)
            return ColorStateList.valueOf(typedValue.data);
        return null;
    }

    /** Returns true if the color is non-zero and its luminance is above 0.5. */
    public static boolean isLightColor(int color) {
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5;
    }

    /** Composite colorToLayer over baseColor. colorToLayer's alpha determines the blend amount. */
    public static int compositeOver(int baseColor, int colorToLayer) {
        // ColorUtils takes the foreground color first, so the arguments are swapped relative to
        // this method's order.
        return ColorUtils.compositeColors(colorToLayer, baseColor);
    }

    /** Composite color over baseColor at the given opacity (0.0 = transparent, 1.0 = opaque). */
    public static int compositeWithAlpha(int baseColor, int color, float opacity) {
        // The opacity multiplies the color's existing alpha. Example: alpha 200 at opacity 0.5
        // gives round(100.0) = 100.
        int alpha = Math.round(Color.alpha(color) * opacity);
        return compositeOver(baseColor, ColorUtils.setAlphaComponent(color, alpha));
    }

    /** Blend two theme colors: compositeWithAlpha(resolveViewColor(view, baseAttr), resolveViewColor(view, colorAttr), alpha). */
    public static int blendViewColors(View view, int baseColorAttr, int colorAttr, float opacity) {
        int baseColor = resolveViewColor(view, baseColorAttr);
        int overlay = resolveViewColor(view, colorAttr);
        return compositeWithAlpha(baseColor, overlay, opacity);
    }

    private static int resolveTypedValueColor(Context context, TypedValue typedValue)
    {
        // A resourceId of 0 means the attribute holds an inline value rather than a resource
        // reference.
        return typedValue.resourceId != 0
                ? ContextCompat.getColor(context, typedValue.resourceId)
                : typedValue.data;
    }
}
