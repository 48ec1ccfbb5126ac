package com.syvidor.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Clock-injected registry for one outstanding Seducer contract offer per target. */
public final class SeducerContractOffers {
    /**
     * Offers last 600 ticks. One created at tick 100 can be consumed through tick 699.
     */
    private static final long OFFER_TICKS = 600L;
    private final Map<UUID, Offer> offers = new HashMap<>();

    /** Replaces any expired offer and issues this target an independently unguessable token. */
    public Offer create(UUID target, UUID owner, long now) {
        if (target == null || owner == null || target.equals(owner)
                || now > Long.MAX_VALUE - OFFER_TICKS) {
            return null;
        }
        Offer current = offers.get(target);
        // A live offer blocks a new one; an expired one is overwritten.
        if (current != null && now < current.expiresAt()) {
            return null;
        }
        Offer offer = new Offer(UUID.randomUUID(), owner, now + OFFER_TICKS);
        offers.put(target, offer);
        return offer;
    }

    /** Consumes the offer only if its token matches and it has not expired; an expired offer is dropped. */
    public Offer consume(UUID target, UUID token, long now) {
        if (target == null || token == null) {
            return null;
        }
        Offer offer = offers.get(target);
        if (offer == null) {
            return null;
        }
        // Expiry is checked before the token, so an expired offer is dropped even on a wrong
        // token.
        if (now >= offer.expiresAt()) {
            offers.remove(target);
            return null;
        }
        // A wrong token leaves a live offer in place.
        if (!offer.token().equals(token)) {
            return null;
        }
        offers.remove(target);
        return offer;
    }

    /** Unconditionally removes a target's offer. */
    public void remove(UUID target) {
        offers.remove(target);
    }

    /** Cancels the offer made to this entity and every offer it made as owner. */
    public void cancel(UUID entity) {
        if (entity == null) {
            return;
        }
        // Removes both the offer made to the entity and any offer where it is the owner.
        offers.entrySet().removeIf(entry -> entry.getKey().equals(entity)
                || entry.getValue().owner().equals(entity));
    }

    public void expire(long now) {
        offers.values().removeIf(offer -> now >= offer.expiresAt());
    }

    public void clear() {
        offers.clear();
    }

    public record Offer(UUID token, UUID owner, long expiresAt) {
        public Offer {
            Objects.requireNonNull(token, "token");
            Objects.requireNonNull(owner, "owner");
        }
    }
}
