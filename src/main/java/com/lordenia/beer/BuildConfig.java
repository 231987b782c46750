package com.lordenia.beer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
