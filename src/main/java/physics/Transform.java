/*
 * Holds a 2D position. Its text form always reports a scale of 1.0.
 */
package physics;

public final class Transform {
    public float posX = 0.0F;
    public float posY = 0.0F;

    @Override
    public final String toString() {
        return "Transform{x=" + posX + ", y=" + posY + ", scaleX=1.0, scaleY=1.0}";
    }

}
