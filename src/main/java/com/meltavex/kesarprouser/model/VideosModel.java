/*
 * Holds one video's id, title and url as strings; only the title and url can be read back.
 */
package com.meltavex.kesarprouser.model;

public class VideosModel {

    String id;
    String title;
    String url;

    public VideosModel(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
