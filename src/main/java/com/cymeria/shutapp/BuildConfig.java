package com.cymeria.shutapp;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
