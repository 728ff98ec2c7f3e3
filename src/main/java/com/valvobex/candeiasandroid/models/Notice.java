/*
 * Notice record: title and content have setters so they can be replaced after loading, while link
 * and link_title have only getters.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * A notice with a title, HTML content and an optional link with its label.
 */
public class Notice extends SerializableEntity<Notice> implements Serializable {
    private String title;
    private String content;
    /**
     * link and link_title are separate fields, so one can be present without the other.
     */
    private String link;
    private String link_title;

    public Notice() {
        super(Notice.class);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public String getLink_title() {
        return link_title;
    }
}
