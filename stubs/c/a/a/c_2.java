// Stand-in for the TextDrawable library (not served by any registry), under the name the callers
// use: a drawable that paints a text (one letter) in the middle of a solid colour shape.
// Builder chain as called: c_2.a().f().a(border).c().a().e().c(text, colour)
// (a(): new builder, f(): begin config, a(int): border width in px, c(): upper-case text,
// a(): end config, e(): round shape, c(String, int): build).
package c.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

public class c_2 extends ShapeDrawable {

    private final String text;
    private final int border;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private c_2(Builder b, String text, int color) {
        super(b.round ? new OvalShape() : new RectShape());
        this.text = text == null ? "" : (b.upperCase ? text.toUpperCase() : text);
        this.border = b.border;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        // The text is always drawn fake-bold here, while the library draws it regular unless its
        // builder's bold() is called.
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Each border channel is the fill channel times 0.8, so a red of 200 becomes 160; the
        // library multiplies by 0.9, so borders here come out darker.
        borderPaint.setStrokeWidth(border);
        // the border is the fill colour darkened
        borderPaint.setColor(Color.rgb((int) (Color.red(color) * 0.8f),
                (int) (Color.green(color) * 0.8f), (int) (Color.blue(color) * 0.8f)));
    }

    public static Builder a() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        if (border > 0) {
            float half = border / 2f;
            if (getShape() instanceof OvalShape) {
                canvas.drawOval(r.left + half, r.top + half, r.right - half, r.bottom - half, borderPaint);
            } else {
                canvas.drawRect(r.left + half, r.top + half, r.right - half, r.bottom - half, borderPaint);
            }
        }
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    public String getText() {
        return text;
    }

    public static class Builder {
        private int border;
        private boolean upperCase;
        private boolean round;

        /** begins the configuration */
        public Builder f() {
            return this;
        }

        /** border width in pixels */
        public Builder a(int width) {
            border = width;
            return this;
        }

        /** shows the text in upper case */
        public Builder c() {
            upperCase = true;
            return this;
        }

        /** ends the configuration */
        public Builder a() {
            return this;
        }

        /** makes the shape round */
        public Builder e() {
            round = true;
            return this;
        }

        /** builds the drawable with the text on the colour */
        public c_2 c(String text, int color) {
            return new c_2(this, text, color);
        }
    }
}
