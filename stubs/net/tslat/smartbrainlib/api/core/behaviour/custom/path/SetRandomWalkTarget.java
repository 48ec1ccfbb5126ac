// Stand-in for SmartBrainLib's behaviour that picks a random walk target within a radius.
package net.tslat.smartbrainlib.api.core.behaviour.custom.path;

import net.minecraft.world.entity.PathfinderMob;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class SetRandomWalkTarget extends ExtendedBehaviour<PathfinderMob> {
    private double radius = 10;

    public SetRandomWalkTarget setRadius(double radius) { this.radius = radius; return this; }
    public double getRadius() { return radius; }
}
