/*
 * Keeps its own copy of one run's events, sorted by timestamp, and reads the run's id, start time
 * and specification from that order.
 */
package com.torrotro.xltest.domain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A test run is the events recorded under one runId, oldest first by their timestamp.
 */
public class TestRun {

    private final List<Event> events;

    public TestRun(List<Event> events) {
        this.events = new ArrayList<>(events);
        // Every event needs a Number timestamp; Integer and Long values sort together through
        // longValue, and List.sort is stable, so equal timestamps keep their given order.
        this.events.sort(Comparator.comparingLong(e -> e.<Number>get(Event.TIMESTAMP).longValue()));
    }

    public UUID getTestRunId() {
        // An empty list would make this throw; TestRunsRepositoryImpl returns null rather than
        // building such a run.
        return events.get(0).getTestRunId();
    }

    public List<Event> getEvents() {
        return events;
    }

    public long getStartTime() {
        return events.get(0).<Number>get(Event.TIMESTAMP).longValue();
    }

    public String getTestSpecification() {
        for (Event event : events)
            if (event.hasProperty(Event.TEST_SPECIFICATION)) return event.get(Event.TEST_SPECIFICATION);
        return null;
    }
}
