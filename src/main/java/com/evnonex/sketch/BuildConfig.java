package com.evnonex.sketch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
