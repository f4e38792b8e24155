package com.oblera.pulse.tracker.api;

public final class BuildConfig {
    private BuildConfig() {
    }

    public static final int TRACKER_VERSION_CODE = 100002;
}
