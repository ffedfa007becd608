package com.welrirel.SmartRemote;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
