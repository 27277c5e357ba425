// Stand-in for Minecraft's ServerLevel, and the host's server loop: it holds the entities and the
// Sable ship bodies, and tick() runs one server tick.
package net.minecraft.server.level;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class ServerLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();
    public final List<ServerSubLevel> subLevels = new ArrayList<>();
    private long gameTime;

    @Override
    public boolean isClientSide() { return false; }

    public long getGameTime() { return gameTime; }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    /**
     * Unlike Minecraft, this tick also moves each ship body by its velocity and posts
     * ServerTickEvent.Post itself.
     */
    public void tick() {
        gameTime++;
        entities.removeIf(Entity::isRemoved);
        for (Entity entity : entities) {
            entity.tick();
        }
        for (ServerSubLevel body : subLevels) {
            body.origin = body.origin.add(body.velocity);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }
}
