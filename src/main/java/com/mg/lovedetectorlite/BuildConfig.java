package com.mg.lovedetectorlite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
