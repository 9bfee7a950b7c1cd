package com.torrotro.xltest.domain;

import org.junit.Test;

import java.util.Map;
import java.util.UUID;

import static com.torrotro.xltest.domain.Event.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class EventTest {

    @Test
    public void constructorsApplyTheirPrecedenceRules() {
        assertTrue(new Event(props()).hasProperty(Event.TIMESTAMP));
        Event source = new Event(props("timestamp", 5L, "x", 1, "runId", "old"));
        assertEquals("a", new Event("a", props("type", "b")).getType());

        Event derived = new Event(source, props("x", 2));
        assertEquals(props("timestamp", 5L, "x", 2, "runId", "old"), derived.getProperties());

        UUID id = UUID.randomUUID();
        Event rerun = new Event(id, source, props("runId", "new"));
        assertEquals(id.toString(), rerun.get(Event.RUN_ID));
        Event typed = new Event(id, "t", props("type", "u", "runId", "new"));
        assertEquals(id, typed.getTestRunId());
        assertEquals("t", typed.getType());
    }

    @Test
    public void propsKeepsTheLastValueOfADuplicateKey() {
        Map<String, Object> m = props("a", 1, "b", 2, "a", 3);
        assertEquals(3, m.get("a"));
        assertEquals(2, m.size());
    }

    @Test
    public void testRunIdAcceptsUuidOrItsStringAndRejectsGarbage() {
        UUID id = UUID.randomUUID();
        assertEquals(id, new Event(props("runId", id)).getTestRunId());
        assertEquals(id, new Event(props("runId", id.toString())).getTestRunId());
        assertThrows(IllegalArgumentException.class, () -> new Event(props("runId", "nope")).getTestRunId());
    }

    @Test
    public void normalizeNameReplacesEverySeparator() {
        assertEquals("a;b;c", Event.normalizeName("a/b/c", '/'));
        assertEquals("abc", Event.normalizeName("abc", '/'));
    }
}
