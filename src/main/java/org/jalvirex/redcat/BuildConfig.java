package org.jalvirex.redcat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
