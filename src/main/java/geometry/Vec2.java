/*
 * A mutable 2D float vector whose add, scale and set change the receiver in place.
 */
package geometry;

public final class Vec2 {
    public float x, y;

    public Vec2(
        float x,
        float y
    ) {
        this.x = x;
        this.y = y;
    }

    public void add(Vec2 v) {
        this.x += v.x;
        this.y += v.y;
    }
    /**
     * Multiplies both components by one factor, so (2,3) scaled by 0.5 becomes (1,1.5).
     */
    public void scale(float scale) {
        this.x *= scale;
        this.y *= scale;
    }
    /**
     * Copies the components rather than the reference, so later changes to v leave this vector
     * alone.
     */
    public void set(Vec2 v) {
        this.x = v.x;
        this.y = v.y;
    }

    @Override
    public String toString() {
        return "(" + this.x + "," + this.y + ")";
    }
}
