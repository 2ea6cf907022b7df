/*
 * Holds one simulation body's fixed properties, a mutable tag, and the prev/next links that a
 * BodyList chains through.
 */
package simulation;

import geometry.Vec2;

/** A body of the simulation, linked into its world's BodyList. */
public final class Body {
    public final Vec2 position;
    public final int id;
    public final int category;
    public final float height;
    public final float mass;
    public String tag;
    /**
     * The constructor sets neither link, so both stay null until the body is linked.
     */
    public Body prev;
    public Body next;

    public Body(Vec2 position, int id, int category, float height, float mass) {
        this.position = position;
        this.id = id;
        this.category = category;
        this.height = height;
        this.mass = mass;
    }
}
