package privelio.soft;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
