/*
 * Groups images into featured and commons lists; each getter returns the stored list itself.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

public class Images implements Serializable {
    private List<Image> featured;
    private List<Image> commons;

    public List<Image> getFeatured() {
        return featured;
    }

    public List<Image> getCommons() {
        return commons;
    }
}
