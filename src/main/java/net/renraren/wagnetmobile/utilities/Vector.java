package net.renraren.wagnetmobile.utilities;

/**
 * A geometric vector (feet or pixels) in the plane; z is non-zero only for the result of
 * {@link #cross(Vector)}, which points out of the plane.
 */
public class Vector {

    public double x;
    public double y;
    public double z;

    public Vector(double x, double y) {
        this(x, y, 0.0);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector add(Vector other) {
        return new Vector(x + other.x, y + other.y, z + other.z);
    }

    public Vector subtract(Vector other) {
        return new Vector(x - other.x, y - other.y, z - other.z);
    }

    public Vector scale(double factor) {
        return new Vector(x * factor, y * factor, z * factor);
    }

    public double magnitude() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** This vector scaled to length 1; a zero vector stays zero. */
    public Vector normalize() {
        double length = magnitude();
        if (length == 0.0) {
            return new Vector(0.0, 0.0, 0.0);
        }
        return scale(1.0 / length);
    }

    /** The in-plane normal of the same length: turned clockwise when rightSide, else anticlockwise. */
    public Vector get2DNormal(boolean rightSide) {
        if (rightSide) {
            return new Vector(y, -x);
        }
        return new Vector(-y, x);
    }

    /** Cross product; for two plane vectors its magnitude is |x1*y2 - y1*x2|. */
    public Vector cross(Vector other) {
        return new Vector(y * other.z - z * other.y,
                z * other.x - x * other.z,
                x * other.y - y * other.x);
    }
}
