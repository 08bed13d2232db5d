package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for ACProgressLite's cc.cloudist.acplibrary.ACProgressFlower (its Builder with
 * direction, themeColor, text, fadeColor and build): the library is not served. A plain progress
 * dialog: a ProgressBar on a dark square, with the text, in the theme colour, below it when one is
 * given. Direction and fade colour only shaped the original's petals, so they are not kept.
 */
public class ACProgressFlower extends Dialog {

    private ACProgressFlower(Builder builder) {
        super(builder.mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(builder.mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(32, 32, 32, 32);
        content.setBackgroundColor(Color.DKGRAY);
        content.addView(new ProgressBar(builder.mContext));
        if (builder.mText != null) {
            TextView text = new TextView(builder.mContext);
            text.setText(builder.mText);
            text.setTextColor(builder.mThemeColor);
            content.addView(text);
        }
        setContentView(content);
    }

    public static class Builder {
        private final Context mContext;
        private int mThemeColor = Color.WHITE;
        private String mText;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder direction(int direction) {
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
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
