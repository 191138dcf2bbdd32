package com.b.a;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the drawable loader behind com.b.a.c_2, which can't be had here:
 * c_2.a(context).a(drawableId).a(imageView) puts that drawable into the view.
 */
public class c_2 {
    private int drawableId;

    public static c_2 a(Context context) {
        return new c_2();
    }

    public c_2 a(int drawableId) {
        this.drawableId = drawableId;
        return this;
    }

    public void a(ImageView view) {
        view.setImageResource(drawableId);
    }
}
