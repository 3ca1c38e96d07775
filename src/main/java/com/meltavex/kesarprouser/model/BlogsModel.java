/*
 * Holds one blog post's title, image path, description and date as received. BlogsActivity fills
 * it from each "blogs" element, and nothing here changes the values.
 */
package com.meltavex.kesarprouser.model;

public class BlogsModel {

    String title;
    String image;
    String description;
    String date;

    public BlogsModel(String title, String image, String description, String date) {
        this.title = title;
        this.image = image;
        this.description = description;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }
}
