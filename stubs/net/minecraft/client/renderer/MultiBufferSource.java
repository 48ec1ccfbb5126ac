// Stand-in for Minecraft's buffer source: hands out a vertex sink per render type (nothing is drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(buffer); }

    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        private final Map<RenderType, VertexConsumer> startedBuffers = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder sharedBuffer) { this.sharedBuffer = sharedBuffer; }

        /**
         * Returns one do-nothing consumer per type until endBatch; vertices are not stored or
         * drawn, unlike Minecraft's.
         */
        @Override public VertexConsumer getBuffer(RenderType renderType) { return startedBuffers.computeIfAbsent(renderType, type -> new VertexConsumer() {}); }

        public boolean hasPending(RenderType renderType) { return startedBuffers.containsKey(renderType); }
        public void endBatch() { startedBuffers.clear(); }
        public void endBatch(RenderType renderType) { startedBuffers.remove(renderType); }
        public void endLastBatch() {}
    }
}
