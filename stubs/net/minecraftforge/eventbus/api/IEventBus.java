// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A small event bus: listeners by event class, called in the order they were added. */
public class IEventBus {
    private record Listener(Class<?> type, Consumer<Object> action) {}
    private final List<Listener> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, e -> listener.accept((T) e)));
    }
    /** Every @SubscribeEvent method of the object (or, for a class, its static ones). */
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || m.getParameterCount() != 1 || Modifier.isStatic(m.getModifiers()) != statics) continue;
            listeners.add(new Listener(m.getParameterTypes()[0], e -> {
                try { m.invoke(statics ? null : target, e); }
                catch (java.lang.reflect.InvocationTargetException ex) { throw ex.getCause() instanceof RuntimeException r ? r : new RuntimeException(ex.getCause()); }
                catch (IllegalAccessException ex) { throw new RuntimeException(ex); }
            }));
        }
    }
    public boolean post(Event event) {
        for (Listener l : new ArrayList<>(listeners)) if (l.type().isInstance(event)) l.action().accept(event);
        return false;
    }
}
