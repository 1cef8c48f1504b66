package com.maven.noticias.util;

/**
 * Only the type of a NewsActivity field; the trackers live in MavenFlipApp.
 */
public class AnalyticsApplication {
}
