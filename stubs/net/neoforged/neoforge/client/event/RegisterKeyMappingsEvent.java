// Stand-in for NeoForge 21.1: posted on the mod bus for the client's key mappings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    /** The KeyMapping constructor already binds the key; the real event also lists it in the options, which the stand-in hasn't. */
    public void register(KeyMapping key) {
    }
}
