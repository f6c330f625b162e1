/*
 * A Drawable that paints its text centred on a rounded rectangle in the badge colour, and reports
 * a size derived from that text so a view can size it. All measurements come from the system
 * display density at build time. Builder collects the colour and text, and build() creates the
 * badge.
 */
package com.drarifen.universal.dev2018.controls.picasso;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * A small label badge: white text on a rounded rectangle of the badge colour, sized to its text.
 * Build with {@link Builder}; type 2 is the single-text badge, the only kind in use.
 */
public class SabianBadger extends Drawable {
    public static final int TYPE_ONLY_ONE_TEXT = 2;

    private final String text;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float corner;

    private SabianBadger(Builder builder) {
        // Uses the system display metrics rather than a Context: at density 2, the text is 24 px,
        // the padding 8 px and the corner radius 6 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // A null text is stored as empty, so measuring and drawing always have a string.
        text = builder.text1 == null ? "" : builder.text1;
        background.setColor(builder.badgeColor);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        padding = 4 * density;
        corner = 3 * density;
    }

    @Override
    public int getIntrinsicWidth() {
        // Text width plus padding on both sides, rounded up: text measuring 30 px with padding 8
        // gives 46.
        return (int) Math.ceil(textPaint.measureText(text) + 2 * padding);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(textPaint.getFontSpacing() + 2 * padding);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        canvas.drawRoundRect(bounds, corner, corner, background);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline from the vertical centre by half of ascent plus descent, which
        // centres the glyphs: an ascent of −22 and a descent of 6 place it 8 px below the centre.
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave see-through pixels.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int type = TYPE_ONLY_ONE_TEXT;
        private int badgeColor = 0xFF757575;
        private String text1;

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder badgeColor(@ColorInt int badgeColor) {
            this.badgeColor = badgeColor;
            return this;
        }

        public Builder text1(String text1) {
            this.text1 = text1;
            return this;
        }

        public SabianBadger build() {
            return new SabianBadger(this);
        }
    }
}
