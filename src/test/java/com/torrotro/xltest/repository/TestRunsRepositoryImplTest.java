/*
 * Builds four runs in a shared in-memory store and checks each TestRunsRepositoryImpl query
 * against their known timestamps. Runs a, c and d belong to specification login and start at 100,
 * 200 and 300; b belongs to other and starts at 150. Only runs starting after 150 carry ok true.
 */
package com.torrotro.xltest.repository;

import com.torrotro.xltest.domain.Event;
import com.torrotro.xltest.domain.TestRun;
import com.torrotro.xltest.service.InMemoryEventRepository;
import org.junit.Test;

import java.util.*;

import static com.torrotro.xltest.domain.Event.props;
import static org.junit.Assert.*;

public class TestRunsRepositoryImplTest {

    private final InMemoryEventRepository store = new InMemoryEventRepository();
    private final TestRunsRepositoryImpl repository = new TestRunsRepositoryImpl(store);
    /**
     * d is stored before c, so any ordering by start time can't come from insertion order.
     */
    private final UUID a = run("login", 100), b = run("other", 150), d = run("login", 300), c = run("login", 200);
    private final TestRun last = repository.getTestRun(d);

    // The start comes second, its timestamp an Integer: a run sorts its events.
    private UUID run(String specification, long start) {
        UUID id = UUID.randomUUID();
        // Each run holds a t1 result at start + 5 and a t2 result at start + 6, both Long.
        store.insert(new Event(id, "result", props("timestamp", start + 5, "test", "t1", "ok", start > 150)));
        store.insert(new Event(id, "start", props("timestamp", (int) start, Event.TEST_SPECIFICATION, specification, "ok", start > 150)));
        store.insert(new Event(id, "result", props("timestamp", start + 6, "test", "t2", "ok", start > 150)));
        return id;
    }

    private static List<UUID> ids(Collection<TestRun> runs) {
        return runs.stream().map(TestRun::getTestRunId).toList();
    }

    private static List<Object> times(Collection<Event> events) {
        return events.stream().map(event -> event.get(Event.TIMESTAMP)).toList();
    }

    @Test
    public void looksUpRunsById() {
        // The Integer start timestamp sorts ahead of the Long results.
        assertEquals(List.of(150, 155L, 156L), times(repository.getTestRun(b.toString()).getEvents()));
        assertNull(repository.getTestRun(UUID.randomUUID()));
    }

    @Test
    public void listsRunsByFilterAndStartTime() {
        assertEquals(List.of(a, b, c, d), ids(repository.getAllTestRuns()));
        // The query matches several events of c and d, yet each run is returned once.
        assertEquals(List.of(c, d), ids(repository.getTestRuns(Map.of("ok", true))));
        assertEquals(List.of(b, c), ids(repository.getTestRunsBetween(150, 200)));
    }

    @Test
    public void makesDatesFromMilliseconds() {
        assertEquals(new Date(0), repository.makeStartDateIfProvided(null));
        assertTrue(repository.makeEndDateIfProvided("").getTime() > System.currentTimeMillis() - 1000);
        Exception e = assertThrows(XltRepositoryException.class, () -> repository.makeStartDateIfProvided("x"));
        assertTrue(e.getCause() instanceof NumberFormatException);
    }

    @Test
    public void findsEarlierAndLaterRunsOfTheSameSpecification() {
        // b has another specification, so only c and a precede d, newest first.
        assertEquals(List.of(c, a), ids(repository.getPreviousRuns(last, 5)));
        assertEquals(List.of(d, c), ids(repository.getPreviousRunsIncludingThisOne(last, 1)));
        // Of a's later runs, c and d, the limit of 1 keeps the nearer c.
        assertEquals(List.of(c), ids(repository.getLaterRuns(repository.getTestRun(a), 1)));
    }

    @Test
    public void findsEventsBetweenTimesAndCorrespondingOnesInOlderRuns() {
        assertEquals(List.of(155L, 205L), times(repository.getEventsBetween(155, 205, Map.of("test", "t1"))));
        // Index 1 of d's sorted events is t1 at 305; matching on test and type picks t1 from c,
        // then from a.
        assertEquals(List.of(205L, 105L), times(repository.getCorrespondingEventsFromOlderRuns(last, last.getEvents().get(1), 5, "test", "type")));
    }

    @Test
    public void groupsEventsAcrossRuns() {
        // Runs are d, c, a with ok true required, so a's events are excluded, and the cap of one
        // group leaves out t2.
        var firstTest = repository.getEventsFromRunsAsMapGroupedBy("test", 1, repository.getPreviousRunsIncludingThisOne(last, 2), "ok", "true");
        assertEquals("[t1]", firstTest.keySet().toString());
        assertEquals(List.of(305L, 205L), times(firstTest.get("t1")));
        // The keys are run ids in start order, because getAllTestRuns sorts runs by start.
        var starts = repository.getEventsFromRunsAsMapGroupedBy("start", List.copyOf(repository.getAllTestRuns()));
        assertEquals(List.of(a, b, c, d).toString(), starts.keySet().toString());
        assertEquals(List.of(200), times(starts.get(c + "")));
    }
}
