// Replaces the Ironsable core's PhysicsMagic here: queries and pushes on Sable ship bodies, each
// solid block weighing one.
package com.ironsable.core;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class PhysicsMagic {
    /** Spin inertia of one block about its own vertical axis. */
    private static final double BLOCK_SPIN_INERTIA = 1.0 / 6.0;

    public record RayHit(ServerSubLevel body, double distance) {}

    private PhysicsMagic() {}

    /** Bodies whose world box comes within {@code radius} of the point. */
    public static List<ServerSubLevel> bodiesNear(ServerLevel level, Vec3 point, double radius) {
        List<ServerSubLevel> near = new ArrayList<>();
        for (ServerSubLevel body : level.subLevels) {
            double[] box = boxOf(body);
            double dx = gap(point.x, box[0], box[3]);
            double dy = gap(point.y, box[1], box[4]);
            double dz = gap(point.z, box[2], box[5]);
            if (dx * dx + dy * dy + dz * dz <= radius * radius) {
                near.add(body);
            }
        }
        return near;
    }

    /** Bodies whose world box the segment crosses, nearest first; {@code direction} is a unit vector. */
    public static List<RayHit> raycastBodies(ServerLevel level, Vec3 start, Vec3 direction, double distance) {
        double[] from = {start.x, start.y, start.z};
        double[] dir = {direction.x, direction.y, direction.z};
        List<RayHit> hits = new ArrayList<>();
        for (ServerSubLevel body : level.subLevels) {
            double[] box = boxOf(body);
            double enter = 0.0;
            double exit = distance;
            for (int axis = 0; axis < 3; axis++) {
                if (Math.abs(dir[axis]) < 1.0E-9) {
                    if (from[axis] < box[axis] || from[axis] > box[axis + 3]) exit = -1.0;
                    continue;
                }
                double t1 = (box[axis] - from[axis]) / dir[axis];
                double t2 = (box[axis + 3] - from[axis]) / dir[axis];
                enter = Math.max(enter, Math.min(t1, t2));
                exit = Math.min(exit, Math.max(t1, t2));
            }
            if (enter <= exit) {
                hits.add(new RayHit(body, enter));
            }
        }
        hits.sort(Comparator.comparingDouble(RayHit::distance));
        return hits;
    }

    /** Plot origin plus the mean of the solid blocks' centres. */
    public static Vec3 worldCenterOf(ServerSubLevel body) {
        return body.origin.add(plotCenterOf(body));
    }

    public static double massOf(ServerSubLevel body) {
        return solidCells(body).size();
    }

    /** Velocity gains impulse / mass; spin gains (point - centre) x impulse / spin inertia. */
    public static void impulseOnBody(ServerLevel level, ServerSubLevel body, Vec3 point, Vec3 impulse) {
        body.velocity = body.velocity.add(impulse.scale(1.0 / massOf(body)));
        Vec3 torque = point.subtract(worldCenterOf(body)).cross(impulse);
        body.angularVelocity = body.angularVelocity.add(torque.scale(1.0 / spinInertiaOf(body)));
    }

    /** Sum over the blocks of the horizontal squared distance to the centre, plus a block's own. */
    public static double spinInertiaOf(ServerSubLevel body) {
        Vec3 centre = plotCenterOf(body);
        double inertia = 0.0;
        for (BlockPos pos : solidCells(body)) {
            double dx = pos.x() + 0.5 - centre.x;
            double dz = pos.z() + 0.5 - centre.z;
            inertia += dx * dx + dz * dz + BLOCK_SPIN_INERTIA;
        }
        return inertia;
    }

    public static void spinBody(ServerLevel level, ServerSubLevel body, Vec3 axis, double spin) {
        body.angularVelocity = body.angularVelocity.add(axis.scale(spin / spinInertiaOf(body)));
    }

    public static double linearSpeedOf(ServerSubLevel body) {
        return body.velocity.length();
    }

    public static void dampBody(ServerLevel level, ServerSubLevel body, double linearRatio, double angularDrag) {
        body.velocity = body.velocity.scale(1.0 - linearRatio);
        body.angularVelocity = body.angularVelocity.scale(1.0 - angularDrag);
    }

    private static List<BlockPos> solidCells(ServerSubLevel body) {
        List<BlockPos> cells = new ArrayList<>();
        body.blocks.forEach((pos, state) -> {
            if (!state.isAir()) cells.add(pos);
        });
        return cells;
    }

    private static Vec3 plotCenterOf(ServerSubLevel body) {
        List<BlockPos> cells = solidCells(body);
        Vec3 sum = Vec3.ZERO;
        for (BlockPos pos : cells) {
            sum = sum.add(new Vec3(pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5));
        }
        return sum.scale(1.0 / cells.size());
    }

    /** World box of the solid blocks: min x y z, then max x y z. */
    private static double[] boxOf(ServerSubLevel body) {
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        double[] origin = {body.origin.x, body.origin.y, body.origin.z};
        for (BlockPos pos : solidCells(body)) {
            int[] cell = {pos.x(), pos.y(), pos.z()};
            for (int axis = 0; axis < 3; axis++) {
                box[axis] = Math.min(box[axis], origin[axis] + cell[axis]);
                box[axis + 3] = Math.max(box[axis + 3], origin[axis] + cell[axis] + 1);
            }
        }
        return box;
    }

    private static double gap(double value, double min, double max) {
        return Math.max(0.0, Math.max(min - value, value - max));
    }
}
