package com.zaldetor.shenrioa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
