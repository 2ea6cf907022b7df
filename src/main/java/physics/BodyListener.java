package physics;

/** Watches one object of the world. */
public interface BodyListener {
}
