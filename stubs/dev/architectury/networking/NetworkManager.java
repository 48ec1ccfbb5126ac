// Stand-in for Architectury's networking: payloads are encoded with their codec and delivered to the receiver in the same JVM.
package dev.architectury.networking;

import io.netty.buffer.Unpooled;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    public enum Side { S2C, C2S }
    public enum Env { CLIENT, SERVER }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();
        void queue(Runnable runnable);
        Env getEnvironment();
    }

    private record Receiver<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {}

    private record Context(Player player, Env env) implements PacketContext {
        @Override public Player getPlayer() { return player; }
        /**
         * Runs the task at once on the caller's thread; Architectury schedules it on the client or
         * server main thread.
         */
        @Override public void queue(Runnable runnable) { runnable.run(); }
        @Override public Env getEnvironment() { return env; }
    }

    private static final Map<Side, Map<ResourceLocation, Receiver<?>>> RECEIVERS = new EnumMap<>(Side.class);

    private NetworkManager() {}

    public static Side s2c() { return Side.S2C; }
    public static Side c2s() { return Side.C2S; }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        Map<ResourceLocation, Receiver<?>> bySide = RECEIVERS.computeIfAbsent(side, s -> new HashMap<>());
        if (bySide.putIfAbsent(type.id(), new Receiver<>(codec, receiver)) != null) throw new IllegalArgumentException("Duplicate " + side + " receiver " + type.id());
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player clientPlayer = Minecraft.getInstance().player;
        // Only the local client is connected in this JVM; a packet for another player has nobody to reach.
        if (clientPlayer == null || !clientPlayer.getUUID().equals(player.getUUID())) return;
        // Calls the client receiver directly on the calling thread; Architectury sends it over
        // that player's connection.
        deliver(Side.S2C, payload, player.level().registryAccess(), new Context(clientPlayer, Env.CLIENT));
    }

    public static void sendToPlayers(Iterable<ServerPlayer> players, CustomPacketPayload payload) {
        for (ServerPlayer player : players) sendToPlayer(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.getSingleplayerServer();
        // Only a singleplayer server is reached here, and other cases drop the payload;
        // Architectury sends to any connected server.
        if (minecraft.player == null || server == null) return;
        ServerPlayer sender = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (sender == null) return;
        deliver(Side.C2S, payload, sender.level().registryAccess(), new Context(sender, Env.SERVER));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Side side, CustomPacketPayload payload, RegistryAccess access, PacketContext context) {
        Receiver<T> receiver = (Receiver<T>) RECEIVERS.getOrDefault(side, Map.of()).get(payload.type().id());
        if (receiver == null) throw new IllegalStateException("No " + side + " receiver for " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        try {
            receiver.codec().encode(buf, (T) payload);
            T decoded = receiver.codec().decode(buf);
            receiver.receiver().receive(decoded, context);
        } finally {
            buf.release();
        }
    }
}
