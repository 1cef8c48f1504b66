package com.maven.noticias.model;

import java.util.ArrayList;

/**
 * Search suggestions: the articles whose text matches what was typed.
 */
public class PredictionResponse {
    private ArrayList<News> news;

    public ArrayList<News> getNews() {
        return news;
    }
}
