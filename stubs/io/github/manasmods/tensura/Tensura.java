// Stand-in for Tensura and ManasCore's mod setup (host's part): registries, player energy attributes, and the game-event hooks
// that tick skill storages, pass incoming damage through skills, and keep storages across player clones.
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.registry.skill.TensuraSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class Tensura {
    private static boolean initialized;

    private Tensura() {}

    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        TensuraSkills.init();
        TensuraMobEffects.getReference(TensuraMobEffects.FEAR);
        TensuraSoundEvents.GENERIC_CAST.get();
        TensuraEntityTypes.MAGIC_CIRCLE.get();
        MonsterEntityTypes.ARCH_DAEMON.get();
        DefaultAttributes.put(EntityType.PLAYER, Player.createAttributes()
                .add(TensuraAttributes.MAX_MAGICULE).add(TensuraAttributes.MAX_AURA)
                .add(TensuraAttributes.MAX_SPIRITUAL_HEALTH).add(TensuraAttributes.MULTILAYER_BARRIER).build());
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, Tensura::onEntityTick);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, LivingIncomingDamageEvent.class, Tensura::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.Clone.class, Tensura::onClone);
    }

    private static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof LivingEntity living && !living.level().isClientSide()) SkillAPI.getSkillsFrom(living).tick();
    }

    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.isCanceled()) return;
        Changeable<Float> amount = Changeable.of(event.getAmount());
        if (!SkillStorage.handleDamage(event.getEntity(), event.getSource(), amount)) event.setCanceled(true);
        else event.setAmount(amount.get());
    }

    private static void onClone(PlayerEvent.Clone event) {
        SkillAPI.getSkillsFrom(event.getEntity()).copyFrom(SkillAPI.getSkillsFrom(event.getOriginal()));
        TensuraStorages.copy(event.getOriginal(), event.getEntity());
    }
}
