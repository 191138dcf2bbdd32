package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** Stand-in for the StartApp ad SDK's banner, which can't be had here: a plain placeholder view. */
public class Banner extends TextView {
    public Banner(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setText("Ad");
        setGravity(Gravity.CENTER);
        setPadding(0, 16, 0, 16);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }
}
