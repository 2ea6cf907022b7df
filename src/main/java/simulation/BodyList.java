package simulation;

/** A doubly linked list of bodies, newest first. */
public final class BodyList {
    public Body head;
    public int count;
}
