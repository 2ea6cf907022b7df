package app.prinodor;

/** Router configuration; b is the shared instance. */
public final class PrinodorConfig {
    public static final PrinodorConfig b = new PrinodorConfig();
}
