package com.sydavex.ui;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
