// Stand-in for Minecraft's Entity: position, motion, age and removal in a level.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Vec3 lookAngle = new Vec3(0, 0, 1);
    private boolean removed;
    public double xo;
    public double yo;
    public double zo;
    public int tickCount;

    public Entity(Level level) { this.level = level; }

    public Level level() { return level; }

    public Vec3 position() { return position; }

    /** Also sets the previous position, as a freshly placed entity has not moved yet. */
    public void setPos(Vec3 position) {
        this.position = position;
        xo = position.x;
        yo = position.y;
        zo = position.z;
    }

    /** One tick of movement: the previous position is saved, then the motion is applied. */
    public void tick() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        position = position.add(deltaMovement);
        tickCount++;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 deltaMovement) { this.deltaMovement = deltaMovement; }

    public float getEyeHeight() { return 0; }

    public Vec3 getEyePosition() { return position.add(new Vec3(0, getEyeHeight(), 0)); }

    public Vec3 getLookAngle() { return lookAngle; }

    public void setLookAngle(Vec3 lookAngle) { this.lookAngle = lookAngle; }

    public boolean isRemoved() { return removed; }

    public void discard() { removed = true; }
}
