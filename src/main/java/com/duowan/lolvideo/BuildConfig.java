package com.duowan.lolvideo;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
