package physics;

import java.util.HashMap;

/** A thing in the world: its position and the fixtures that move it, by name. */
public final class PhysicalObject {
    public final HashMap<String, Fixture> fixtures = new HashMap<>();
    public final Transform transform = new Transform();
}
