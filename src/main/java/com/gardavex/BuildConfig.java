package com.gardavex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
