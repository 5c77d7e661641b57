package org.dalravik;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
