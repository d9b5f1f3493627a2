// Stand-in for NeoForge's EntityTeleportEvent, which no registry here serves: posted before the
// server itself moves an entity.
package net.neoforged.neoforge.event.entity;

import net.neoforged.bus.api.Event;

public class EntityTeleportEvent extends Event {
    private final Object entity;

    public EntityTeleportEvent(Object entity) {
        this.entity = entity;
    }

    public Object getEntity() {
        return entity;
    }
}
