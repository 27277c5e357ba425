// Stand-in for Minecraft's Player: an entity with a player's eye height.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    public Player(Level level) { super(level); }

    @Override
    public float getEyeHeight() { return 1.62F; }
}
