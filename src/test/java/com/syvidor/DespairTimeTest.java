/*
 * Checks the Despair Time mob effect, which blocks magic. Under it, a held magic skill (Alignment
 * Field) is dropped on the next server tick, while a held unique skill (Reverser) stays held. Milk
 * clears other effects but not this one. The second test gets the class built from
 * DespairTimeMagicMixin and TensuraSkillInstance, builds instances from it by reflection, and
 * calls the five hook handlers directly with fresh callback objects to count which ones cancel.
 * Each test owns a server in a temporary directory and stops it in a finally block.
 */
package com.syvidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.mixin.DespairTimeMagicMixin;
import com.syvidor.registry.ExtrasMobEffects;
import com.syvidor.registry.ExtrasSkills;
import com.syvidor.start.Start;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class DespairTimeTest {
    @TempDir
    Path game;

    @Test
    void heldMagicIsDroppedEachTickWhileOtherSkillsStayAndMilkDoesNotCureIt() {
        MinecraftServer server = AlignmentFieldTest.start(game);
        try {
            ServerPlayer player = AlignmentFieldTest.caster(server, "Despairing", 20_000);
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            ManasSkillInstance magic = ExtrasSkills.ALIGNMENT_FIELD.get().createDefaultInstance();
            ManasSkillInstance skill = UniqueSkills.REVERSER.get().createDefaultInstance();
            skills.learnSkill(magic, null);
            skills.learnSkill(skill, null);
            // Both skills are held before the effect is added, so the tick that follows must
            // remove only the magic one.
            skills.startHoldSkill(magic, 0, 0);
            skills.startHoldSkill(skill, 1, 0);
            // 2400 ticks far outlasts the 34 ticks this test runs, so expiry cannot explain
            // anything the test observes.
            player.addEffect(new MobEffectInstance(ExtrasMobEffects.DESPAIR_TIME, 2400));
            Start.tick(server, 1);
            assertEquals(1, skills.getHeldSkills().size());
            assertEquals(skill.getSkill(), skills.getHeldSkills().getFirst().getSkill());
            // Holding the magic again under the effect fails once more after a tick, so the drop
            // repeats every tick and is not a one-time purge.
            skills.startHoldSkill(magic, 0, 0);
            Start.tick(server, 1);
            assertTrue(skills.getHeldSkills().stream().map(TickingSkill::getSkill).noneMatch(magic.getSkill()::equals));

            // Anti-Magic is a control: its removal proves the milk really cleared effects, while
            // Despair Time survives.
            player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_MAGIC), 2400));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MILK_BUCKET));
            // Drinking milk takes 32 ticks; after that the hand holds an empty bucket and the
            // effects have been cleared.
            Items.MILK_BUCKET.use(player.level(), player, InteractionHand.MAIN_HAND);
            Start.tick(server, 32);
            assertEquals(Items.BUCKET, player.getMainHandItem().getItem());
            assertFalse(player.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_MAGIC)));
            assertTrue(player.hasEffect(ExtrasMobEffects.DESPAIR_TIME));
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void theMixinRefusesEveryUseOfMagicUnderDespairButNotOtherSkillsOrMagicWithoutIt() throws Exception {
        MinecraftServer server = AlignmentFieldTest.start(game);
        try {
            ServerPlayer despairing = Start.join(server, UUID.randomUUID(), "Despairing");
            despairing.addEffect(new MobEffectInstance(ExtrasMobEffects.DESPAIR_TIME, 2400));
            ServerPlayer hopeful = Start.join(server, UUID.randomUUID(), "Hopeful");
            // The returned class has a constructor taking a ManasSkill, and its handler methods
            // are looked up by name further down.
            Class<?> mixed = AlignmentFieldTest.mixedInto(DespairTimeMagicMixin.class, TensuraSkillInstance.class);
            ManasSkillInstance magic = instance(mixed, ExtrasSkills.ALIGNMENT_FIELD.get());
            ManasSkillInstance skill = instance(mixed, UniqueSkills.REVERSER.get());

            // Magic under despair is refused by all five handlers, and the toggle that refusals
            // switched on ends up off.
            assertEquals(5, refusals(mixed, magic, despairing));
            assertFalse(magic.isToggled());
            // Reverser is not magic, so none of its handlers cancel and its toggle stays on.
            assertEquals(0, refusals(mixed, skill, despairing));
            assertTrue(skill.isToggled());
            // Without the effect, magic is not refused either, so the refusal depends on both
            // conditions.
            assertEquals(0, refusals(mixed, magic, hopeful));
        } finally {
            Start.stop(server);
        }
    }

    /**
     * A missing or failing constructor surfaces as a ReflectiveOperationException, which fails the
     * test.
     */
    static ManasSkillInstance instance(Class<?> mixed, ManasSkill skill) throws ReflectiveOperationException {
        return (ManasSkillInstance) mixed.getConstructor(ManasSkill.class).newInstance(skill);
    }

    /** Runs the five handlers on a toggled instance, as the hooks would at their head, and counts those that refuse. */
    static int refusals(Class<?> mixed, ManasSkillInstance instance, LivingEntity entity) throws ReflectiveOperationException {
        // Toggling on first makes the handlers' toggle-off visible to the caller through
        // isToggled.
        instance.setToggled(true);
        // Each callback is created cancellable, so a handler is able to cancel it; the names serve
        // only as labels.
        CallbackInfoReturnable<Boolean> interact = new CallbackInfoReturnable<>("canInteractSkill", true);
        CallbackInfoReturnable<Boolean> hold = new CallbackInfoReturnable<>("onHeld", true);
        CallbackInfo toggle = new CallbackInfo("onToggleOn", true), press = new CallbackInfo("onPressed", true), release = new CallbackInfo("onRelease", true);
        // The numeric arguments to the press, hold and release handlers are fixed values, and the
        // same values are passed for every instance.
        AlignmentFieldTest.handler(mixed, "extras$blockMagicInteraction").invoke(instance, entity, interact);
        AlignmentFieldTest.handler(mixed, "extras$blockMagicToggle").invoke(instance, entity, toggle);
        AlignmentFieldTest.handler(mixed, "extras$blockMagicPress").invoke(instance, entity, 0, 0, press);
        AlignmentFieldTest.handler(mixed, "extras$blockMagicHold").invoke(instance, entity, 5, 0, hold);
        AlignmentFieldTest.handler(mixed, "extras$blockMagicRelease").invoke(instance, entity, 5, 0, 0, release);
        // This passes when a handler sets false or sets no return value, and fails only if one
        // sets true.
        assertTrue(interact.getReturnValue() != Boolean.TRUE && hold.getReturnValue() != Boolean.TRUE);
        // The result is 0 to 5, one for each cancelled callback.
        return Stream.of(interact, toggle, press, hold, release).mapToInt(ci -> ci.isCancelled() ? 1 : 0).sum();
    }
}
