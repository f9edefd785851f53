package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

/**
 * Stand-in for Fabric API's event: the listeners registered to it, which the game calls back.
 */
public final class Event<T> {
    private final String name;
    private final List<T> listeners = new ArrayList<>();

    public Event(String name) {
        this.name = name;
    }

    public void register(T listener) {
        listeners.add(listener);
        class_310.method_1551().out.println("registered " + name + " listener");
    }

    public List<T> listeners() {
        return listeners;
    }
}
