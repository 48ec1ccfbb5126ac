/*
 * Checks SeducerContractOffers, which keeps one live offer per subject, each with a token that can
 * be consumed once. Times are given in ticks. An offer is still live 599 ticks after creation and
 * has expired at 600, as the 100/699/700 and 700/1300 pairs show. A subject cannot make an offer
 * to themselves.
 */
package com.syvidor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class SeducerContractOffersTest {
    private final UUID target = UUID.randomUUID();
    private final UUID owner = UUID.randomUUID();
    private final SeducerContractOffers offers = new SeducerContractOffers();

    @Test
    void oneLiveOfferPerSubjectUntilItExpires() {
        assertNotNull(offers.create(target, owner, 100));
        // Another owner's offer at 699 is refused because the first offer, made at 100, is still
        // live after 599 ticks.
        assertNull(offers.create(target, UUID.randomUUID(), 699));
        assertNull(offers.create(owner, owner, 100));
        SeducerContractOffers.Offer renewed = offers.create(target, owner, 700);
        assertNotNull(renewed);
        // Consuming at 1300 fails because 600 ticks have passed since 700, and the expired offer
        // makes room for a new one.
        assertNull(offers.consume(target, renewed.token(), 1300));
        assertNotNull(offers.create(target, owner, 1300));
    }

    @Test
    void aTokenIsConsumedOnce() {
        SeducerContractOffers.Offer offer = offers.create(target, owner, 0);
        assertNull(offers.consume(target, UUID.randomUUID(), 10));
        assertEquals(offer, offers.consume(target, offer.token(), 599));
        // The token worked once at 599 and then stops working, even though the offer would
        // otherwise still be live.
        assertNull(offers.consume(target, offer.token(), 599));
    }
}
