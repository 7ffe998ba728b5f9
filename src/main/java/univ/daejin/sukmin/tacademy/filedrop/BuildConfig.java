package univ.daejin.sukmin.tacademy.filedrop;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
