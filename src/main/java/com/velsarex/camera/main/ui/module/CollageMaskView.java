/*
 * Splits the view into an evenly spaced grid of rows and columns chosen by a collage flag, drawing
 * only the inner dividing lines and no outer border.
 */
package com.velsarex.camera.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the collage cells over the preview. Flags: 1 = 1x2, 2 = 2x1, 3 = 2x2, 4 = 1x3, 5 = 3x1,
 * 6 = 3x3 (rows x columns); 0 draws nothing.
 */
public class CollageMaskView extends View {
    /**
     * Indexed by collage flag, each entry as rows then columns; entry 0 is never drawn because
     * flag 0 returns early.
     */
    private static final int[][] CELLS = {{1, 1}, {1, 2}, {2, 1}, {2, 2}, {1, 3}, {3, 1}, {3, 3}};
    /**
     * Package-visible so subclasses draw with the same colour and 2 dp width.
     */
    final Paint paint = new Paint();
    private int collageFlag;

    public CollageMaskView(Context context) {
        this(context, null);
    }

    public CollageMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCollageFlag(int collageFlag) {
        this.collageFlag = collageFlag;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any flag outside 1..6 draws nothing, which also keeps the CELLS lookup in range.
        if (collageFlag <= 0 || collageFlag >= CELLS.length) return;
        int rows = CELLS[collageFlag][0], columns = CELLS[collageFlag][1];
        for (int r = 1; r < rows; r++) {
            // Lines fall at equal fractions of the height: 3 rows on a 900-pixel view put lines at
            // 300 and 600.
            float y = getHeight() * r / (float) rows;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (int c = 1; c < columns; c++) {
            float x = getWidth() * c / (float) columns;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
    }
}
