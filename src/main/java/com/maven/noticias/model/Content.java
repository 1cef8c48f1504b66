package com.maven.noticias.model;

import java.util.List;

/**
 * A page of articles: a feed page, a search result or the region feed.
 */
public class Content {
    private List<News> news;

    public List<News> getNews() {
        return news;
    }
}
