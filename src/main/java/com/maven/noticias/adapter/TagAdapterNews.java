package com.maven.noticias.adapter;

/**
 * The newspaper tag bar's adapter: the same rows as TagAdapter.
 */
public class TagAdapterNews extends TagAdapter {
}
