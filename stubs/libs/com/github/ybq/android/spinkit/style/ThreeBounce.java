// Stand-in for SpinKit (served by no registry here): the members this app calls, written from its calls.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * Three dots in a row that grow and shrink one after another, 1.4 s a cycle.
 */
public class ThreeBounce extends Sprite {
    private static final long CYCLE = 1400;

    @Override
    protected void drawFrame(Canvas canvas, long elapsedMillis) {
        Rect b = getBounds();
        float r = Math.min(b.width() / 6f, b.height() / 2f);
        for (int i = 0; i < 3; i++) {
            // each dot lags the one before by a sixth of the cycle
            double phase = ((elapsedMillis + CYCLE - i * CYCLE / 6) % CYCLE) / (double) CYCLE;
            float scale = (float) Math.max(0, Math.sin(phase * 2 * Math.PI));
            canvas.drawCircle(b.left + r * (2 * i + 1), b.exactCenterY(), r * scale, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return 96;
    }

    @Override
    public int getIntrinsicHeight() {
        return 32;
    }
}
