package app.prinodor;

/** Router configuration; INSTANCE is the shared instance. */
public final class PrinodorConfig {
    public static final PrinodorConfig INSTANCE = new PrinodorConfig();
}
