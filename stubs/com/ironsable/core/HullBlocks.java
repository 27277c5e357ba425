// Replaces the Ironsable core's HullBlocks here: reading and removing blocks of a ship body.
package com.ironsable.core;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class HullBlocks {
    private static final double STEP = 0.1;

    private HullBlocks() {}

    /** Walks the world ray in short steps; the plot position of the first non-air block, or null. */
    public static BlockPos firstSolidBlockAlongRay(ServerSubLevel body, Vec3 origin, Vec3 direction, double distance) {
        int steps = Math.max(1, (int) Math.ceil(distance / STEP));
        for (int i = 0; i <= steps; i++) {
            Vec3 local = origin.add(direction.scale(distance * i / steps)).subtract(body.origin);
            BlockPos pos = new BlockPos((int) Math.floor(local.x), (int) Math.floor(local.y), (int) Math.floor(local.z));
            BlockState state = stateAt(body, pos);
            if (state != null && !state.isAir()) {
                return pos;
            }
        }
        return null;
    }

    public static BlockState stateAt(ServerSubLevel body, BlockPos pos) {
        return body.blocks.get(pos);
    }

    /** Removes the block when the body is in this level; dropped items are not modelled. */
    public static void destroyIfLoaded(ServerLevel level, ServerSubLevel body, BlockPos pos, boolean drop) {
        if (level.subLevels.contains(body)) {
            body.blocks.remove(pos);
        }
    }
}
