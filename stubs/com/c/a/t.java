package com.c.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for the image loader behind com.c.a.t, which can't be had here: t.a(context).a(url)
 * .a(imageView) loads the image at the URL into the view, handing on to Picasso.
 */
public class t {
    private final Picasso picasso;
    private String url;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public t a(String url) {
        this.url = url;
        return this;
    }

    public void a(ImageView view) {
        picasso.load(url).into(view);
    }
}
