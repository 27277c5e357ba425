/*
 * Runs a scripted demo of the mod on a server level holding two 3x3 hulls, one oak and one stone.
 * It builds the mod with its bus, then drives three scenes only by ticking the level and posting
 * events, printing what changed: a tornado drifting onto the oak hull, wind blades fired at one
 * stone block until it is gone, and two spells cast between the hulls. Posting ServerStoppedEvent
 * at the end lets the mod drop what it kept for this server.
 */
import com.ironsable.core.PhysicsMagic;
import com.sydavo.SydaVo;
import com.sydavo.core.HullWear;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.raptorzizi.wind_spellbooks.entity.spells.tornado.TornadoEntity;
import net.raptorzizi.wind_spellbooks.entity.spells.wind_blade.WindBladeProjectile;

/** The start: plays NeoForge's and the server's part around the mod, on the stand-ins. */
public class Example {

    public static void main(String[] args) {
        // Calibration reports on: logger ironsable_wind at debug.
        System.setProperty("org.slf4j.simpleLogger.log.ironsable_wind", "debug");
        ServerLevel level = new ServerLevel();
        // Each hull has 9 blocks, so massOf gives 9; the stone hull starts at world z 10, so its
        // near row spans z 10 to 11.
        ServerSubLevel oak = hull(level, new Vec3(0, 64, 0), new Block("block.minecraft.oak_planks", 3.0F));
        ServerSubLevel stone = hull(level, new Vec3(0, 64, 10), new Block("block.minecraft.stone", 6.0F));

        // NeoForge builds the @Mod class with the mod's own bus.
        new SydaVo(BusBuilder.builder().build());

        System.out.println("== Tornado of radius 4 drifting onto the oak hull");
        TornadoEntity tornado = new TornadoEntity(level, 4.0F);
        tornado.setPos(new Vec3(-18.5, 64, 1.5));
        tornado.setDeltaMovement(new Vec3(0.3, 0, 0));
        level.addFreshEntity(tornado);
        for (int tick = 1; tick <= 100; tick++) {
            level.tick();
            if (tick == 40 || tick == 55 || tick == 59 || tick == 61 || tick == 65 || tick == 70) {
                System.out.printf("tick %3d: centre %s, speed %.3f, angular speed %.3f%n", tick,
                        PhysicsMagic.worldCenterOf(oak), PhysicsMagic.linearSpeedOf(oak), oak.angularVelocity.length());
            }
        }
        // Discarding only marks the tornado; the next tick drops it from the level's entities
        // before any entity ticks.
        tornado.discard();
        level.tick();

        System.out.println("== Wind Blades through the stone hull");
        // Plot (1,0,0) is the middle of the row nearest the blades: world x 1 to 2, y 64 to 65, z
        // 10 to 11.
        BlockState target = stone.blocks.get(new BlockPos(1, 0, 0));
        System.out.printf("hits needed: %d, stone hull blocks before: %.0f%n",
                HullWear.hitsToBreak(target), PhysicsMagic.massOf(stone));
        int blades = 0;
        // Each pass fires one blade and counts it until the block is removed; by the rule the
        // tests check, resistance 6.0 needs 18 hits.
        while (stone.blocks.containsKey(new BlockPos(1, 0, 0))) {
            WindBladeProjectile blade = new WindBladeProjectile(level);
            // Starting at z 7 and moving 1.5 per tick, the blade is at z 10, the block's face,
            // after the two ticks below.
            blade.setPos(new Vec3(1.5, 64.5, 7));
            blade.setDeltaMovement(new Vec3(0, 0, 1.5));
            level.addFreshEntity(blade);
            level.tick();
            level.tick();
            blade.discard();
            level.tick();
            blades++;
        }
        System.out.printf("block broken by blade %d, stone hull blocks after: %.0f%n", blades, PhysicsMagic.massOf(stone));

        System.out.println("== Almighty Push, then Aeropic aimed at the stone hull, cast beside it");
        Player caster = new Player(level);
        caster.setPos(new Vec3(1.5, 64, 6));
        cast(caster, "wind_spellbooks:almighty_push", oak, stone);
        Vec3 aim = PhysicsMagic.worldCenterOf(stone).subtract(caster.getEyePosition());
        // Normalised because raycastBodies expects a unit direction and Aeropic scales its thrust
        // directly from the look vector.
        caster.setLookAngle(aim.scale(1.0 / aim.length()));
        cast(caster, "wind_spellbooks:aeropic", oak, stone);

        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        System.out.println("== Server stopped");
    }

    /** A 3x1x3 ship body of one block, added to the level. */
    private static ServerSubLevel hull(ServerLevel level, Vec3 origin, Block block) {
        ServerSubLevel body = new ServerSubLevel(origin);
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                body.blocks.put(new BlockPos(x, 0, z), new BlockState(block));
            }
        }
        // A body must be in subLevels to be found by the physics queries and to have its blocks
        // removed.
        level.subLevels.add(body);
        return body;
    }

    private static void cast(Player caster, String spellId, ServerSubLevel oak, ServerSubLevel stone) {
        // Kept before posting: impulseOnBody assigns a new velocity vector, so these still hold
        // the old values for the print.
        Vec3 oakBefore = oak.velocity;
        Vec3 stoneBefore = stone.velocity;
        // At level 3, Almighty Push reaches 9 blocks with 0.7 of push at contact, and Aeropic
        // reaches 28 blocks with 0.6 of thrust.
        NeoForge.EVENT_BUS.post(new SpellOnCastEvent(caster, spellId, 3));
        System.out.printf("%s: oak velocity %s -> %s, stone velocity %s -> %s%n",
                spellId, oakBefore, oak.velocity, stoneBefore, stone.velocity);
    }
}
