/*
 * Holds one animoji's name, category and image URL, with getters only; Gson fills the private
 * fields from the content JSON.
 */
package com.velmeren.animojis.phonex.configuration;

public class AnimojiEntity {
    private String name;
    private String category;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
