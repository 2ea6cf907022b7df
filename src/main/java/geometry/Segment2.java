/*
 * Holds a segment as two mutable endpoints, both starting at the origin.
 */
package geometry;

public final class Segment2 {
    public final Vec2 start = new Vec2(0, 0);
    public final Vec2 end   = new Vec2(0, 0);
}
