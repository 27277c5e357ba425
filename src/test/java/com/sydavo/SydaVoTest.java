/*
 * Checks the mod end to end. It is built once with its own bus, then each test sets hulls and
 * entities in a fresh server level and only ticks the level or posts events, asserting on hull
 * velocities, remaining blocks and stderr log text. Handlers stay on the global NeoForge bus
 * between tests, so each test ends by posting ServerStoppedEvent to clear the mod's per-server
 * state.
 */
package com.sydavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ironsable.core.PhysicsMagic;
import com.sydavo.compat.WindGuard;
import com.sydavo.core.HullWear;
import com.sydavo.core.WindDosage;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.raptorzizi.wind_spellbooks.entity.spells.tornado.TornadoEntity;
import net.raptorzizi.wind_spellbooks.entity.spells.wind_blade.WindBladeProjectile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod as NeoForge loads it, on a stand-in server level. */
class SydaVoTest {

    private static final String TORNADO = "net.raptorzizi.wind_spellbooks.entity.spells.tornado.TornadoEntity";
    private static final BlockState OAK = new BlockState(new Block("oak_planks", 3.0F));
    private static final BlockState GLASS = new BlockState(new Block("glass", 0.3F));
    private static String startLog;
    /**
     * JUnit makes a new instance for each test, so every test gets an empty level with game time
     * 0.
     */
    private final ServerLevel level = new ServerLevel();

    @BeforeAll
    static void loadMod() {
        startLog = logged(() -> new SydaVo(BusBuilder.builder().build()));
    }

    @AfterEach
    void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    @Test
    void startActivatesTheGuardedHandlers() {
        assertTrue(startLog.contains("greffon 'Tornado"), startLog);
        assertTrue(startLog.contains("greffon 'Wind Blade"), startLog);
    }

    /**
     * Public, with a public handler, so the bus can call it; calls counts the ServerStoppedEvent
     * deliveries it received.
     */
    public static class Counter {
        int calls;

        @SubscribeEvent
        public void onStop(ServerStoppedEvent event) { calls++; }
    }

    @Test
    void windGuardKeepsOnlyTheBrokenHandlerOff() {
        Counter noClass = new Counter();
        Counter noMethod = new Counter();
        Counter intact = new Counter();
        // No such class, TornadoEntity without a getSpin method, and TornadoEntity with getRadius:
        // only the last listener must be registered, which the single post then proves.
        WindGuard.registerIfIntact("no.such.Tornado", noClass, "a");
        WindGuard.registerIfIntact(TORNADO, noMethod, "b", "getRadius", "getSpin");
        WindGuard.registerIfIntact(TORNADO, intact, "c", "getRadius");
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        assertEquals(0, noClass.calls);
        assertEquals(0, noMethod.calls);
        assertEquals(1, intact.calls);
    }

    @Test
    void tornadoPullsTowardItsAxisWithCappedLift() {
        ServerSubLevel hull = hull(new Vec3(0, 64, 0), OAK);
        ServerSubLevel outer = hull(new Vec3(0, 64, 7), OAK);
        // The tornado's axis is at x 0.5, z 1.5, inside the hull whose centre is (1.5, 64.5, 1.5).
        // That centre is one block away along +x and none along z, so the pull is toward -x with
        // no z part. The outer hull's centre at z 8.5 is pulled toward -z.
        spawn(new TornadoEntity(level, 4.0F), new Vec3(0.5, 64, 1.5), Vec3.ZERO);
        level.tick();
        assertTrue(outer.velocity.z < 0, outer.velocity.toString());
        assertTrue(hull.velocity.x < 0, hull.velocity.toString());
        assertEquals(0.0, hull.velocity.z, 1e-12);
        assertEquals(0.15, hull.velocity.y, 1e-12);
    }

    @Test
    void tornadoOrbitsAndSpinsAfterCapture() {
        ServerSubLevel hull = hull(new Vec3(0, 64, 0), OAK);
        TornadoEntity tornado = spawn(new TornadoEntity(level, 4.0F), new Vec3(-100, 64, 1.5), Vec3.ZERO);
        // With zero motion the tornado ages sixty ticks far from the hull; then it is placed 3
        // blocks west of the hull's centre for one tick.
        for (int tick = 0; tick < 60; tick++) level.tick();
        tornado.setPos(new Vec3(-1.5, 64, 1.5));
        level.tick();
        assertTrue(Math.abs(hull.velocity.z) > 1e-6, hull.velocity.toString());
        assertTrue(hull.angularVelocity.y != 0.0, hull.angularVelocity.toString());
    }

    @Test
    void tornadoGoneOrWithoutRadiusPushesNothing() {
        ServerSubLevel hull = hull(new Vec3(0, 64, 0), OAK);
        spawn(new TornadoEntity(level, 0.0F), new Vec3(-1.5, 64, 1.5), Vec3.ZERO);
        // Discarded before the tick, so the level drops it before any entity ticks; the other
        // tornado has radius 0.
        spawn(new TornadoEntity(level, 4.0F), new Vec3(-1.5, 64, 1.5), Vec3.ZERO).discard();
        level.tick();
        assertEquals(0.0, hull.velocity.length());
    }

    @Test
    void windBladesBreakTheBlockOnItsHitsToBreak() {
        ServerSubLevel hull = hull(new Vec3(0, 64, 0), OAK);
        assertEquals(9, HullWear.hitsToBreak(OAK));
        for (int blade = 1; blade <= 9; blade++) {
            assertTrue(hull.blocks.containsKey(new BlockPos(1, 0, 0)), "broken before blade " + blade);
            // Starting at z -3 and moving 1.5 per tick, the blade reaches z 0, the face of block
            // (1,0,0), on its second tick; five ticks and the discard end each flight.
            fly(new Vec3(1.5, 64.5, -3), new Vec3(0, 0, 1.5), 5);
        }
        assertFalse(hull.blocks.containsKey(new BlockPos(1, 0, 0)));
        assertEquals(8.0, PhysicsMagic.massOf(hull));
    }

    @Test
    void windBladeMissKeepsTheHullOpenForALaterTick() {
        ServerSubLevel hull = new ServerSubLevel(new Vec3(0, 64, 0));
        hull.blocks.put(new BlockPos(0, 0, 0), GLASS);
        // The two blocks make the box span x 0 to 3 and z 0 to 6. A blade down x 2.5 enters the
        // box at z 0 but meets no block in plot column x 2 until z 5, while at 1 per tick for 4
        // ticks the blade itself only gets to z 1.
        hull.blocks.put(new BlockPos(2, 0, 5), GLASS);
        level.subLevels.add(hull);
        for (int blade = 0; blade < 3; blade++) {
            fly(new Vec3(2.5, 64.5, -3), new Vec3(0, 0, 1), 4);
        }
        assertFalse(hull.blocks.containsKey(new BlockPos(2, 0, 5)));
    }

    @Test
    void hullWearRules() {
        // The expected counts fit three times the resistance rounded up, never fewer than 3: 6.0
        // gives 18, 1.2 gives 3.6 and so 4, and 0.5 gives 1.5 and so 3. NaN, infinite and negative
        // resistance fall back to 3.
        assertEquals(18, HullWear.hitsToBreak(state(6.0F)));
        assertEquals(4, HullWear.hitsToBreak(state(1.2F)));
        assertEquals(3, HullWear.hitsToBreak(state(0.5F)));
        assertEquals(3, HullWear.hitsToBreak(state(Float.NaN)));
        assertEquals(3, HullWear.hitsToBreak(state(Float.POSITIVE_INFINITY)));
        assertEquals(3, HullWear.hitsToBreak(state(-2.0F)));

        ServerSubLevel first = new ServerSubLevel(Vec3.ZERO);
        ServerSubLevel second = new ServerSubLevel(Vec3.ZERO);
        BlockPos pos = new BlockPos(0, 0, 0);
        // Wear is kept per body: the hits on first do not count for second at the same position.
        assertFalse(HullWear.hit(first, pos, GLASS, 0));
        assertFalse(HullWear.hit(second, pos, GLASS, 0));
        // Glass needs 3 hits; the hits at 0, 600 and 1200 all still count, so the third one breaks
        // it.
        assertFalse(HullWear.hit(first, pos, GLASS, 600));
        assertTrue(HullWear.hit(first, pos, GLASS, 1200));
        // By tick 1801 the hit at tick 0 no longer counts, so the hits at 1801, 1802 and 1803 make
        // a fresh three.
        assertFalse(HullWear.hit(second, pos, GLASS, 1801));
        assertFalse(HullWear.hit(second, pos, GLASS, 1802));
        assertTrue(HullWear.hit(second, pos, GLASS, 1803));
    }

    @Test
    void windDosageCompensatesOnlyTheHorizontal() {
        // The expected values are the y part times the full mass, 16, and the x and z parts times
        // 16^0.75 = 8.
        Vec3 impulse = WindDosage.impulseFor(new Vec3(1, 1, 1), 16.0);
        assertEquals(8.0, impulse.x, 1e-9);
        assertEquals(16.0, impulse.y, 1e-9);
        assertEquals(8.0, impulse.z, 1e-9);
    }

    @Test
    void calibrationReportsATornadoOnceAndEachBladeCut() {
        hull(new Vec3(0, 64, 0), OAK);
        String log = logged(() -> {
            spawn(new TornadoEntity(level, 4.0F), new Vec3(-1.5, 64, 1.5), Vec3.ZERO);
            level.tick();
            level.tick();
            fly(new Vec3(1.5, 64.5, -3), new Vec3(0, 0, 1.5), 5);
        });
        // Splitting with limit -1 keeps trailing pieces, so the number of pieces minus one counts
        // the occurrences: two ticks must give exactly one tornado report.
        assertEquals(1, log.split("\\[calibrage\\] tornado rayon 4.0 — masse 9.0 blocs", -1).length - 1, log);
        assertTrue(log.contains("[calibrage] wind_blade — bloc oak_planks (resistance 3.0), 9 passes"), log);
    }

    @Test
    void almightyPushSendsBodiesAwayWeakerFartherOut() {
        ServerSubLevel near = hull(new Vec3(1, 0, -1), OAK);
        // Caster at the origin, level 0: range 6, push 0.4. The centres (2.5, 0.5, 0.5) and (-4.5,
        // 0.5, 0.5) are about 2.60 and 4.56 away, giving Δv of about 0.23 and 0.10. The hull at x
        // 40 is out of range.
        ServerSubLevel far = hull(new Vec3(-6, 0, -1), OAK);
        ServerSubLevel outside = hull(new Vec3(40, 0, -1), OAK);
        cast(new Player(level), "wind_spellbooks:almighty_push");
        assertTrue(near.velocity.x > 0 && far.velocity.x < 0, near.velocity + " " + far.velocity);
        assertTrue(near.velocity.length() > far.velocity.length());
        assertEquals(0.0, outside.velocity.length());
    }

    @Test
    void aeropicThrustsOnlyTheAimedBodyAlongTheAim() {
        ServerSubLevel aimed = hull(new Vec3(6, 1, -1), OAK);
        ServerSubLevel aside = hull(new Vec3(-1, 1, 6), OAK);
        Player caster = new Player(level);
        // The aim has no y part, so the thrust has none; the aside hull lies along +z, off the
        // ray.
        caster.setLookAngle(new Vec3(1, 0, 0));
        cast(caster, "wind_spellbooks:aeropic");
        assertTrue(aimed.velocity.x > 0, aimed.velocity.toString());
        assertEquals(0.0, aimed.velocity.y, 1e-12);
        assertEquals(0.0, aside.velocity.length());
    }

    @Test
    void spellsIgnoreOtherIdsAndClientCasters() {
        ServerSubLevel hull = hull(new Vec3(2, 0, -1), OAK);
        cast(new Player(level), "wind_spellbooks:tornado");
        // A plain Level is not a ServerLevel, so both handlers return early; the tornado id
        // matches neither spell.
        cast(new Player(new Level()), "wind_spellbooks:almighty_push");
        assertEquals(0.0, hull.velocity.length());
    }

    @Test
    void serverStopForgetsTornadoesBladesAndWear() {
        ServerSubLevel hull = hull(new Vec3(0, 64, 0), GLASS);
        spawn(new TornadoEntity(level, 4.0F), new Vec3(-1.5, 64, 1.5), Vec3.ZERO);
        WindBladeProjectile blade = spawn(new WindBladeProjectile(level), new Vec3(1.5, 64.5, -3), new Vec3(0, 0, 1.5));
        BlockPos pos = new BlockPos(1, 0, 0);
        // These are two of the three hits glass needs, so a kept count would break the block on
        // the hit below.
        HullWear.hit(hull, pos, GLASS, 0);
        HullWear.hit(hull, pos, GLASS, 0);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        String log = logged(() -> {
            for (int tick = 0; tick < 4; tick++) level.tick();
        });
        assertFalse(log.contains("[calibrage]"), log);
        assertEquals(0.0, hull.velocity.length());
        assertFalse(HullWear.hit(hull, pos, GLASS, 0));
    }

    /** A 3x1x3 hull of one block, in the level. */
    private ServerSubLevel hull(Vec3 origin, BlockState state) {
        ServerSubLevel body = new ServerSubLevel(origin);
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) body.blocks.put(new BlockPos(x, 0, z), state);
        }
        level.subLevels.add(body);
        return body;
    }

    /**
     * Position and motion are set before addFreshEntity, which posts EntityJoinLevelEvent, so
     * listeners see them.
     */
    private <T extends Entity> T spawn(T entity, Vec3 position, Vec3 motion) {
        entity.setPos(position);
        entity.setDeltaMovement(motion);
        level.addFreshEntity(entity);
        return entity;
    }

    /** One blade flown for some ticks, then discarded at its impact. */
    private void fly(Vec3 from, Vec3 motion, int ticks) {
        WindBladeProjectile blade = spawn(new WindBladeProjectile(level), from, motion);
        for (int tick = 0; tick < ticks; tick++) level.tick();
        blade.discard();
        level.tick();
    }

    private static void cast(Player caster, String spellId) {
        NeoForge.EVENT_BUS.post(new SpellOnCastEvent(caster, spellId, 0));
    }

    private static BlockState state(float resistance) {
        return new BlockState(new Block("test", resistance));
    }

    private static String logged(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures everything written to stderr, where the log lines appear, during the action
        // only; finally restores the stream even if the action throws.
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }
}
