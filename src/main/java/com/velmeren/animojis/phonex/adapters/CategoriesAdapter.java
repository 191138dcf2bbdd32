/*
 * Backs the category ListView. getView reuses a recycled row or inflates item_category, then
 * writes the CategoryEntity's name and has Picasso load its image into that row.
 */
package com.velmeren.animojis.phonex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmeren.animojis.phonex.R;
import com.velmeren.animojis.phonex.configuration.CategoryEntity;
import com.squareup.picasso.Picasso;

import java.util.List;

/** Category list rows: the category's image and name. */
public class CategoriesAdapter extends ArrayAdapter<CategoryEntity> {
    public CategoriesAdapter(Context context, List<CategoryEntity> categories) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null only when there is no row to recycle; a reused row keeps the
        // previous item's views, so every field must be set again for each item.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category, parent, false);
        }
        CategoryEntity category = getItem(position);
        ((TextView) convertView.findViewById(R.id.itemNameCategory)).setText(category.getName());
        Picasso.with(getContext())
            .load(category.getImageUrl())
            .into((ImageView) convertView.findViewById(R.id.itemImageCategory));
        return convertView;
    }
}
