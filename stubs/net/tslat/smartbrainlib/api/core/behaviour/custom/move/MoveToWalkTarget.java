// Stand-in for SmartBrainLib's behaviour that paths a mob to its walk target memory (conditions test a tamable mob).
package net.tslat.smartbrainlib.api.core.behaviour.custom.move;

import net.minecraft.world.entity.TamableAnimal;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class MoveToWalkTarget extends ExtendedBehaviour<TamableAnimal> {
}
