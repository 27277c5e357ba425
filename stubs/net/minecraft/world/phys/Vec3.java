// Stand-in for Minecraft's Vec3: an immutable vector of doubles.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(Vec3 other) { return new Vec3(x + other.x, y + other.y, z + other.z); }

    public Vec3 subtract(Vec3 other) { return new Vec3(x - other.x, y - other.y, z - other.z); }

    public Vec3 scale(double factor) { return new Vec3(x * factor, y * factor, z * factor); }

    public Vec3 cross(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }

    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    /**
     * Rounds each component to three decimals, unlike Minecraft's Vec3, which prints full doubles.
     */
    @Override
    public String toString() { return String.format("(%.3f, %.3f, %.3f)", x, y, z); }
}
