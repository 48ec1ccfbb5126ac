/*
 * Defines the three custom payloads of the looter feature and wires their network handlers. The
 * client sends SelectShadowPayload with an entry id string, which the server parses as a UUID and
 * hands to LooterManager.beginSummon. The server sends OpenScreenPayload to open the looter screen
 * and ShadowStatePayload to mark an entity id as shadow or not. Each handler defers its work
 * through context.queue instead of running it on arrival. Client-only classes are reached by
 * reflection, so this class names none of them directly.
 */
package com.syvidor.network;

import com.syvidor.util.LooterManager;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.network.api.util.NetworkUtils;

import java.lang.reflect.Constructor;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class LooterPackets {

    private LooterPackets() {}

    public static void registerC2S() {
        // Registers the server-side handler for selections. The lambda hands handleSelect to
        // context.queue instead of calling it inline.
        NetworkUtils.registerC2SPayload(SelectShadowPayload.TYPE, SelectShadowPayload.STREAM_CODEC,
                (payload, context) -> context.queue(() -> handleSelect(payload, context)));
    }

    public static void registerS2C() {
        NetworkUtils.registerS2CPayload(OpenScreenPayload.TYPE, OpenScreenPayload.STREAM_CODEC,
                (payload, context) -> context.queue(() -> openClientScreen(payload)));
        NetworkUtils.registerS2CPayload(ShadowStatePayload.TYPE, ShadowStatePayload.STREAM_CODEC,
                (payload, context) -> context.queue(() -> applyClientShadowState(payload)));
    }

    /**
     * A null id is dropped without sending anything. The UUID travels as its string form and is
     * parsed back on the client in applyClientShadowState.
     */
    public static void sendShadowState(Iterable<ServerPlayer> players, UUID entityId, boolean shadow) {
        if (entityId == null) {
            return;
        }
        NetworkManager.sendToPlayers(players, new ShadowStatePayload(entityId.toString(), shadow));
    }

    private static void handleSelect(SelectShadowPayload payload, NetworkManager.PacketContext context) {
        // Only a ServerPlayer sender is acted on; any other player object is ignored.
        if (context.getPlayer() instanceof ServerPlayer player) {
            try {
                // UUID.fromString throws IllegalArgumentException on malformed text such as "abc".
                // That exception is swallowed, so a bad id from a client does nothing.
                LooterManager.beginSummon(player, UUID.fromString(payload.entryId()));
            } catch (IllegalArgumentException ignored) {
                // Entry id is not a valid UUID.
            }
        }
    }

    private static void openClientScreen(OpenScreenPayload payload) {
        try {
            // Every class and method here is looked up by name. A renamed LooterScreen, a change
            // to its String constructor or a change to setScreen therefore fails into the catch
            // below at run time, not at compile time.
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = minecraftClass.getMethod("getInstance").invoke(null);
            Class<?> screenClass = Class.forName("com.syvidor.client.LooterScreen");
            Constructor<?> constructor = screenClass.getConstructor(String.class);
            // The screen receives the entries string as it arrived, unparsed, so its format is
            // shared only between the sender that builds OpenScreenPayload and LooterScreen.
            Object screen = constructor.newInstance(payload.entries());
            minecraftClass.getMethod("setScreen", Class.forName("net.minecraft.client.gui.screens.Screen"))
                    .invoke(minecraft, screen);
        } catch (ReflectiveOperationException ignored) {
            // Client classes are not available.
        }
    }

    private static void applyClientShadowState(ShadowStatePayload payload) {
        try {
            Class<?> clientEvents = Class.forName("com.syvidor.client.LooterClientEvents");
            // The lookup asks for a UUID and a primitive boolean parameter. A different signature
            // makes getMethod throw NoSuchMethodException, which the catch hides.
            clientEvents.getMethod("setKnownShadow", UUID.class, boolean.class)
                    .invoke(null, UUID.fromString(payload.entityId()), payload.shadow());
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            // Client classes are not available or the entity id is malformed.
        }
    }

    /**
     * Server-to-client payload whose codec writes only the entries string. Its syvidor:looter_open
     * id must be the same on both sides for the payload to reach this handler.
     */
    public record OpenScreenPayload(String entries) implements CustomPacketPayload {
        public static final Type<OpenScreenPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("syvidor", "looter_open"));

        public static final StreamCodec<RegistryFriendlyByteBuf, OpenScreenPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, OpenScreenPayload::entries,
                        OpenScreenPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client-to-server payload. entryId is sent as plain text and only becomes a UUID in
     * handleSelect.
     */
    public record SelectShadowPayload(String entryId) implements CustomPacketPayload {
        public static final Type<SelectShadowPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("syvidor", "looter_select"));

        public static final StreamCodec<RegistryFriendlyByteBuf, SelectShadowPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, SelectShadowPayload::entryId,
                        SelectShadowPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ShadowStatePayload(String entityId, boolean shadow) implements CustomPacketPayload {
        public static final Type<ShadowStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("syvidor", "looter_shadow_state"));

        /**
         * The composite's field order, the id string first and then the boolean, sets the wire
         * order, and encoding and decoding both follow it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ShadowStatePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, ShadowStatePayload::entityId,
                        ByteBufCodecs.BOOL, ShadowStatePayload::shadow,
                        ShadowStatePayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
