// Stand-in for Minecraft's DeltaTracker: the frame's timing, which the mod never reads.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {};
}
