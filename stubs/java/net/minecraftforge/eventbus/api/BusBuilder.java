// Stand-in for Forge's event bus (not Forge's code): dispatches by event type in priority order,
// honouring cancellation.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public final class BusBuilder {
    private BusBuilder() {}

    public static IEventBus builder() { return new Bus(); }

    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {}

    private static final class Bus implements IEventBus {
        private final List<Listener> listeners = new ArrayList<>();
        private final Set<Object> registered = new HashSet<>();

        @Override
        public void register(Object target) {
            if (!registered.add(target)) return;
            boolean isClass = target instanceof Class<?>;
            Class<?> type = isClass ? (Class<?>) target : target.getClass();
            for (Method m : type.getMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but no single Event parameter");
                }
                Object receiver = isClass ? null : target;
                listeners.add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], event -> {
                    try {
                        m.invoke(receiver, event);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof RuntimeException r) throw r;
                        if (e.getCause() instanceof Error err) throw err;
                        // Checked exceptions come out wrapped in IllegalStateException here;
                        // Forge's bus rethrows the original throwable.
                        throw new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }));
            }
        }

        /** The event type of a lambda is not known here, so a call whose argument cast fails is skipped. */
        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> consumer) {
            // Registered for Event itself, so every post calls this listener; Forge instead
            // resolves the lambda's event type and registers for that type only, throwing when it
            // cannot.
            listeners.add(new Listener(EventPriority.NORMAL, false, Event.class, event -> {
                try {
                    ((Consumer<Event>) consumer).accept(event);
                } catch (ClassCastException e) {
                    // The lambda's own frame is hidden, so a failed argument cast shows this bus on top.
                    StackTraceElement[] trace = e.getStackTrace();
                    if (trace.length == 0 || !trace[0].getClassName().startsWith(BusBuilder.class.getName())) throw e;
                }
            }));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
            listeners.add(new Listener(priority, receiveCanceled, eventType, (Consumer<Event>) consumer));
        }

        @Override
        public boolean post(Event event) {
            List<Listener> matching = new ArrayList<>();
            for (Listener l : listeners) {
                if (l.type().isInstance(event)) matching.add(l);
            }
            matching.sort(Comparator.comparing(Listener::priority));
            for (Listener l : matching) {
                if (event.isCanceled() && !l.receiveCanceled()) continue;
                l.call().accept(event);
            }
            return event.isCanceled();
        }
    }
}
