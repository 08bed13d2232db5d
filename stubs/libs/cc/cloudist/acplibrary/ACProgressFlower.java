package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for ACProgressLite's cc.cloudist.acplibrary.ACProgressFlower (its Builder with
 * direction, themeColor, text, fadeColor and build): the library is not served. Like the original
 * it is a Dialog showing a spinning flower of petals, the newest in the theme colour fading to the
 * fade colour, on a dark rounded square, with the text below when one is given.
 */
public class ACProgressFlower extends Dialog {

    private static final int PETAL_COUNT = 12;
    private static final int SPEED = 9;

    private ACProgressFlower(Builder builder) {
        super(builder.mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Context context = builder.mContext;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = dp(context, 16);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(128, 0, 0, 0));
        background.setCornerRadius(dp(context, 8));
        content.setBackground(background);

        int size = dp(context, 56);
        content.addView(new FlowerView(context, builder), new LinearLayout.LayoutParams(size, size));
        if (builder.mText != null) {
            TextView text = new TextView(context);
            text.setText(builder.mText);
            text.setTextColor(builder.mThemeColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(context, 8);
            content.addView(text, params);
        }
        setContentView(content);
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context mContext;
        private int mDirection = ACProgressConstant.DIRECT_CLOCKWISE;
        private int mThemeColor = Color.WHITE;
        private int mFadeColor = Color.DKGRAY;
        private String mText;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder direction(int direction) {
            mDirection = direction;
            return this;
        }

        public Builder themeColor(int themeColor) {
            mThemeColor = themeColor;
            return this;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            mFadeColor = fadeColor;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }

    private static class FlowerView extends View {

        private final Builder mBuilder;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mCurrent = 0;

        private final Runnable mStep = new Runnable() {
            @Override
            public void run() {
                int step = mBuilder.mDirection == ACProgressConstant.DIRECT_CLOCKWISE ? 1 : -1;
                mCurrent = (mCurrent + step + PETAL_COUNT) % PETAL_COUNT;
                invalidate();
                postDelayed(this, 1000 / SPEED);
            }
        };

        FlowerView(Context context, Builder builder) {
            super(context);
            mBuilder = builder;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            postDelayed(mStep, 1000 / SPEED);
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(mStep);
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float outer = Math.min(cx, cy) * 0.9f;
            float inner = outer * 0.45f;
            mPaint.setStrokeWidth(outer * 0.18f);
            boolean clockwise = mBuilder.mDirection == ACProgressConstant.DIRECT_CLOCKWISE;
            for (int i = 0; i < PETAL_COUNT; i++) {
                // Petals behind the current one, in the spinning direction, fade step by step.
                int age = clockwise ? mCurrent - i : i - mCurrent;
                age = (age + PETAL_COUNT) % PETAL_COUNT;
                mPaint.setColor(blend(mBuilder.mThemeColor, mBuilder.mFadeColor, age / (float) (PETAL_COUNT - 1)));
                double angle = 2 * Math.PI * i / PETAL_COUNT - Math.PI / 2;
                float dx = (float) Math.cos(angle);
                float dy = (float) Math.sin(angle);
                canvas.drawLine(cx + dx * inner, cy + dy * inner, cx + dx * outer, cy + dy * outer, mPaint);
            }
        }

        private static int blend(int from, int to, float ratio) {
            return Color.argb(
                    (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio),
                    (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio),
                    (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio),
                    (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio));
        }
    }
}
