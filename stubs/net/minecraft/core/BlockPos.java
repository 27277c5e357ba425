// Stand-in for Minecraft's BlockPos: a block's integer position, equal by value.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {}
