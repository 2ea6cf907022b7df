package physics;

/** Finds contacts between bodies and reports them to its listener. */
public final class ContactManager {
    /** Told about contacts; the world is one. */
    public interface Listener {
    }

    public Listener listener;
}
