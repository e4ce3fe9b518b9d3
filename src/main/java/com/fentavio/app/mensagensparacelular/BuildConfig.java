package com.fentavio.app.mensagensparacelular;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
