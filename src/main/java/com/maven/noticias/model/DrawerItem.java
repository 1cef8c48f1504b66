package com.maven.noticias.model;

import java.io.Serializable;

/**
 * A menu entry. Fixed entries (home, favorites, edition) have ids 0, -2 and -1; the others come
 * from the webservice, which also sends pageUrl, type and appVertical.
 */
public class DrawerItem implements Serializable {
    private int id;
    private String name;
    private String pageUrl;
    private String type;
    private String appVertical;

    public DrawerItem(int id, String name) {
        this.id = id;
        this.name = name;
        this.type = "";
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getType() {
        return type;
    }

    public String getAppVertical() {
        return appVertical;
    }
}
