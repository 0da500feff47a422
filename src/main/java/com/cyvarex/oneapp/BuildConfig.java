package com.cyvarex.oneapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
