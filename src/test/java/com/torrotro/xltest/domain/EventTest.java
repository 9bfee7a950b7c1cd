/*
 * Checks how the Event constructors merge their arguments, how a run id is read, and two static
 * helpers.
 */
package com.torrotro.xltest.domain;

import org.junit.Test;

import java.util.Map;
import java.util.UUID;

import static com.torrotro.xltest.domain.Event.props;
import static org.junit.Assert.*;

public class EventTest {

    private final UUID id = UUID.randomUUID();

    @Test
    public void constructorsApplyTheirPrecedenceRules() {
        Event source = new Event(props("timestamp", 5L, "x", 1, "runId", "old"));
        // Even empty properties get a timestamp.
        assertTrue(new Event(props()).hasProperty(Event.TIMESTAMP));
        assertEquals("a", new Event("a", props("type", "b")).getType());
        // The extra properties override the source's values, while the source's timestamp and
        // runId are kept.
        assertEquals(props("timestamp", 5L, "x", 2, "runId", "old"), new Event(source, props("x", 2)).getProperties());
        // The explicit id beats runId in both the source and the extras, and is stored as its
        // string.
        assertEquals(props("timestamp", 5L, "x", 1, "runId", id + ""), new Event(id, source, props("runId", "new")).getProperties());
    }

    @Test
    public void testRunIdAcceptsUuidOrItsString() {
        assertEquals(id, new Event(props("runId", id)).getTestRunId());
        assertEquals(id, new Event(props("runId", id + "")).getTestRunId());
        // A runId that is not a UUID string fails with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new Event(props("runId", "nope")).getTestRunId());
    }

    @Test
    public void propsKeepsTheLastValueAndNormalizeNameReplacesSeparators() {
        assertEquals(Map.of("a", 3, "b", 2), props("a", 1, "b", 2, "a", 3));
        assertEquals("a;b;c", Event.normalizeName("a/b/c", '/'));
    }
}
