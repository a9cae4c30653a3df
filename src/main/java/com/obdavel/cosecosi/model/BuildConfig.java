package com.obdavel.cosecosi.model;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
