// Stand-in for NeoForge 21.1: the loader, as the host's part and the tests use it.
package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {
    private static IEventBus modBus;

    private ModLoader() {
    }

    /**
     * Finds the @Mod and @EventBusSubscriber classes among the classes beside this one, constructs each mod with
     * its bus, registers each subscriber method on the mod bus when its event is an IModBusEvent (else on
     * NeoForge.EVENT_BUS), then posts the registration events. Once a process, as the game loads its mods once.
     */
    public static synchronized IEventBus load(Dist dist) {
        if (modBus != null) {
            return modBus;
        }
        // One mod bus is shared by all mods here, where NeoForge gives each mod container its own.
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        List<Class<?>> classes = findClasses();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                Language.getInstance().loadModLanguage(mod.value());
                construct(type);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) {
                for (Method method : type.getDeclaredMethods()) {
                    // Instance methods are skipped silently, whereas NeoForge's bus throws when a
                    // class registration finds a non-static listener.
                    if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                        Class<?> eventType = method.getParameterTypes()[0];
                        addListener(IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS,
                            eventType.asSubclass(Event.class), method);
                    }
                }
            }
        }
        // Only these two registration events are posted; NeoForge also posts setup events such as
        // FMLCommonSetupEvent and FMLClientSetupEvent while loading.
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            modBus.post(new RegisterKeyMappingsEvent());
        }
        return modBus;
    }

    private static List<Class<?>> findClasses() {
        try {
            Path root = Path.of(ModLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            List<String> names;
            try (Stream<Path> files = Files.walk(root)) {
                names = files.map(file -> root.relativize(file).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace(File.separatorChar, '.'))
                    .sorted()
                    .toList();
            }
            List<Class<?>> classes = new ArrayList<>();
            for (String name : names) {
                classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
            }
            return classes;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException | ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static void construct(Class<?> modClass) {
        try {
            try {
                // Only a bus-only or no-argument constructor works here; NeoForge also accepts
                // constructors taking a ModContainer or Dist.
                modClass.getDeclaredConstructor(IEventBus.class).newInstance(modBus);
            } catch (NoSuchMethodException noBusConstructor) {
                modClass.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to construct mod " + modClass.getName(), exception);
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, Class<T> eventType, Method method) {
        SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException exception) {
                if (exception.getCause() instanceof RuntimeException cause) {
                    throw cause;
                }
                throw new IllegalStateException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        });
    }
}
