package physics;

/** A part of a body that acts on its transform when the body is updated. */
public interface Fixture {
    void applyTo(Transform transform);
}
