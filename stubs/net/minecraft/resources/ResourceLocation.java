// Stand-in for Minecraft 1.21.1: a namespaced id under vanilla's character rules.
package net.minecraft.resources;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceLocation {
    private static final StreamCodec<ByteBuf, String> STRING_CODEC = ByteBufCodecs.stringUtf8(32767);
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ResourceLocation decode(ByteBuf buffer) {
            String text = STRING_CODEC.decode(buffer);
            ResourceLocation location = tryParse(text);
            if (location == null) {
                // Vanilla throws ResourceLocationException, not IllegalArgumentException, for an
                // invalid id, both here and in fromNamespaceAndPath.
                throw new IllegalArgumentException("Invalid resource location: " + text);
            }
            return location;
        }

        @Override
        public void encode(ByteBuf buffer, ResourceLocation location) {
            STRING_CODEC.encode(buffer, location.toString());
        }
    };
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!isValidNamespace(namespace) || !isValidPath(path)) {
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    /** "minecraft" when no namespace is given; null for an invalid id. */
    public static ResourceLocation tryParse(String location) {
        int colon = location.indexOf(':');
        String namespace = colon > 0 ? location.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? location.substring(colon + 1) : location;
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    public static boolean isValidPath(String path) {
        for (int index = 0; index < path.length(); index++) {
            char c = path.charAt(index);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidNamespace(String namespace) {
        return isValidPath(namespace) && namespace.indexOf('/') < 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && this.namespace.equals(location.namespace) && this.path.equals(location.path);
    }

    @Override
    public int hashCode() {
        return 31 * this.namespace.hashCode() + this.path.hashCode();
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
