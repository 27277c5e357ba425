// Stand-in for Sable's ServerSubLevel: a ship body of blocks held by plot position, its plot
// origin in the world, and its linear and angular velocity. Its geometry is never rotated.
package dev.ryanhcode.sable.sublevel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ServerSubLevel {
    private final UUID uniqueId = UUID.randomUUID();
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public Vec3 origin;
    public Vec3 velocity = Vec3.ZERO;
    public Vec3 angularVelocity = Vec3.ZERO;

    public ServerSubLevel(Vec3 origin) { this.origin = origin; }

    public UUID getUniqueId() { return uniqueId; }
}
