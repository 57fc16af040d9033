package dalvevo.wallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
