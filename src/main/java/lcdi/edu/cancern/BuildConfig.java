package lcdi.edu.cancern;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
