/*
 * Draws one text page on a canvas and supplies the static measures that paging depends on.
 * textWidth and linesPerPage are computed from the same margin, band and line height that
 * drawstring uses to place text, so lines split by them fill the drawn page exactly. Every size is
 * read from ZLlibrary's text size and display metrics on each call, so a changed setting takes
 * effect at the next measure or paint.
 */
package com.zalneren.freebook.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.zalneren.freebook.R;
import com.zalneren.freebook.core.ZLPaintContext;
import com.zalneren.freebook.core.ZLTextView;
import com.zalneren.freebook.library.ZLlibrary;

import java.util.List;

/**
 * Paints a page on a canvas: the chapter title above, the lines, the page number below and a sign
 * on a marked page, in traditional characters when the text type is 繁体. Its static measures are
 * the ones that the pages are laid out with.
 */
public class ZLAndroidPaintContext extends ZLPaintContext {
    private final Canvas canvas;
    private final int width, height;

    public ZLAndroidPaintContext(Canvas canvas, int width, int height) {
        this.canvas = canvas;
        this.width = width;
        this.height = height;
    }

    @Override
    public void setbackGround(int color) {
        canvas.drawColor(color);
    }

    public void drawstring(List<String> lines, ZLTextView view, int position, int pages,
                           String chapter, boolean marked) {
        ZLlibrary library = ZLlibrary.getInstance();
        // Night mode is chosen by comparing the stored setting with the night string resource; any
        // other value gets the dark gray day color.
        int color = library.getDayorNight().equals(library.getContext().getString(R.string.night))
                ? Color.rgb(0xB8, 0xB8, 0xB8) : Color.rgb(0x33, 0x33, 0x33);
        Paint small = smallPaint();
        small.setColor(color);
        Paint text = textPaint();
        text.setColor(color);
        float margin = margin();
        // drawText places the baseline, so putting it one small-text height below the top margin
        // makes the title's glyphs start at the margin.
        canvas.drawText(convert(chapter), margin, margin + small.getTextSize(), small);
        float y = band();
        // y is advanced before each draw, so the first baseline sits one line height below the
        // title band; with 36 px text the lines are 54 px apart.
        for (String line : lines) {
            y += lineHeight();
            canvas.drawText(convert(line), margin, y, text);
        }
        // position is zero-based, so the first of 12 pages shows as 1/12.
        String number = (position + 1) + "/" + pages;
        // measureText gives the number's width, so its right edge sits one margin from the right
        // side, with its baseline one margin above the bottom.
        canvas.drawText(number, width - margin - small.measureText(number), height - margin, small);
        if (marked) {
            Paint sign = new Paint();
            sign.setColor(Color.rgb(0xD0, 0x30, 0x30));
            // A bar one margin wide and two margins tall, hanging from the top edge one margin in
            // from the right side.
            canvas.drawRect(width - margin * 2, 0, width - margin, margin * 2, sign);
        }
    }

    private static String convert(String text) {
        ZLlibrary library = ZLlibrary.getInstance();
        // Conversion happens only when the text type equals the fanti resource; null becomes an
        // empty string so drawText always receives text.
        if (text != null && library.getTextType().equals(library.getContext().getString(R.string.fanti))) {
            return ZhConverterUtil.toTraditional(text);
        }
        return text == null ? "" : text;
    }

    public static Paint textPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stored size is multiplied by scaledDensity, so it acts as sp: 18 at a scaledDensity
        // of 2 gives 36 px.
        paint.setTextSize(ZLlibrary.getInstance().getTextSize()
                * ZLlibrary.getInstance().getDisplayMetrics().scaledDensity);
        return paint;
    }

    private static Paint smallPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12 * ZLlibrary.getInstance().getDisplayMetrics().scaledDensity);
        return paint;
    }

    private static float margin() {
        return 16 * ZLlibrary.getInstance().getDisplayMetrics().density;
    }

    /** The height of the title band above the lines, and of the page number's below them. */
    private static float band() {
        // At density and scaledDensity 2 the margin is 32 px and the small text 24 px, so the band
        // is 48 + 24 = 72 px.
        return margin() * 1.5f + smallPaint().getTextSize();
    }

    private static float lineHeight() {
        return textPaint().getTextSize() * 1.5f;
    }

    public static float textWidth() {
        // Screen width less one margin on each side, e.g. 720 - 64 = 656 px at density 2.
        return ZLlibrary.getInstance().getWidth() - 2 * margin();
    }

    public static int linesPerPage() {
        // With a 1280 px screen, 72 px bands and 54 px lines this is (1280 - 144) / 54 = 21.03,
        // truncated to 21; the floor of 1 keeps at least one line per page on a tiny screen or
        // with huge text.
        return Math.max(1, (int) ((ZLlibrary.getInstance().getHeight() - 2 * band()) / lineHeight()));
    }
}
