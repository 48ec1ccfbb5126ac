// Stand-in for Minecraft's world-opening flow: hands the save id to the client's world loader.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) { this.minecraft = minecraft; }

    public void openWorld(String levelId, Runnable onCancel) {
        if (minecraft.worldLoader == null) onCancel.run();
        else minecraft.worldLoader.accept(levelId, onCancel);
    }
}
