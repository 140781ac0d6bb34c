package com.ixrania.TheNoiseBlocker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
