package physics;

/** The state the world keeps for one object. */
public final class BodyState {
}
