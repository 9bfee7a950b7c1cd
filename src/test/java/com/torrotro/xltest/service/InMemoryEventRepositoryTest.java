package com.torrotro.xltest.service;

import com.torrotro.xltest.domain.Event;
import org.junit.Test;

import java.util.List;
import java.util.UUID;

import static com.torrotro.xltest.domain.Event.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class InMemoryEventRepositoryTest {

    @Test
    public void queriesMatchEveryTermOnThePrintedValue() {
        InMemoryEventRepository repository = new InMemoryEventRepository();
        UUID one = UUID.randomUUID();
        Event started = new Event(one, Event.EXECUTION_STARTED, props());
        Event result = new Event(one, Event.FUNCTIONAL_RESULT, props("timestamp", 7L));
        Event other = new Event(UUID.randomUUID(), Event.FUNCTIONAL_RESULT, props());
        repository.insert(started);
        repository.insert(result);
        repository.insert(other);

        assertEquals(List.of(result), repository.query("runId:" + one + " AND timestamp:7"));
        assertEquals(List.of(started, result, other), repository.query(""));
        assertTrue(repository.query("type:importStarted").isEmpty());
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> repository.query("type:x AND broken"));
        assertTrue(e.getMessage().contains("broken"));
    }
}
