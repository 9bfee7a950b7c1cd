/*
 * Checks that a query keeps only events matching every term by printed value, that the empty query
 * returns everything, and that a term without a colon is rejected.
 */
package com.torrotro.xltest.service;

import com.torrotro.xltest.domain.Event;
import org.junit.Test;

import java.util.List;
import java.util.UUID;

import static com.torrotro.xltest.domain.Event.props;
import static org.junit.Assert.*;

public class InMemoryEventRepositoryTest {

    @Test
    public void queriesMatchEveryTermOnThePrintedValue() {
        var store = new InMemoryEventRepository();
        UUID id = UUID.randomUUID();
        List<Event> events = List.of(new Event(id, "start", props()), new Event(id, "result", props("timestamp", 7L)),
                new Event(UUID.randomUUID(), "result", props()));
        events.forEach(store::insert);

        // Long 7 prints as "7", so only the second event satisfies both terms.
        assertEquals(events.subList(1, 2), store.query("runId:" + id + " AND timestamp:7"));
        assertEquals(events, store.query(""));
        assertEquals(List.of(), store.query("type:none"));
        // The bad term throws even though type:x has already matched nothing.
        Exception e = assertThrows(IllegalArgumentException.class, () -> store.query("type:x AND broken"));
        assertTrue(e.getMessage().contains("broken"));
    }
}
