/*
 * A mutable pair of a category's name and image URL; CategoriesAdapter shows the name and loads
 * the image.
 */
package com.velmeren.animojis.phonex.configuration;

public class CategoryEntity {
    private String name;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
