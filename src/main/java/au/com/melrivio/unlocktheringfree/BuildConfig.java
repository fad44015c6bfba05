package au.com.melrivio.unlocktheringfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
