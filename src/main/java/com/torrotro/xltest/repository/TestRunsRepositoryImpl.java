/*
 * Turns queries on an EventRepository into whole TestRun objects. A filter map becomes a query
 * string, and the matching events yield run ids. Each id is then fetched again in full, so a run
 * comes back with all its events even when only one of them matched. Runs are limited and ordered
 * by start time; previous and later runs share the given run's specification. The grouping methods
 * compare values by their printed form.
 */
package com.torrotro.xltest.repository;

import com.torrotro.xltest.domain.Event;
import com.torrotro.xltest.domain.TestRun;
import com.torrotro.xltest.service.EventRepository;

import java.util.*;
import java.util.stream.*;

/**
 * Builds test runs from the events of an EventRepository, oldest start first.
 */
public class TestRunsRepositoryImpl implements TestRunsRepository {

    private final EventRepository eventRepository;

    public TestRunsRepositoryImpl(EventRepository eventRepository) {
        this.eventRepository = eventRepository;
    }

    @Override
    public TestRun getTestRun(String testRunId) {
        // When no event has that run id, the result is null, not an empty run.
        return getTestRunFromEvents(eventRepository.query(Event.RUN_ID + ":" + testRunId));
    }

    @Override
    public TestRun getTestRun(UUID testRunId) {
        return getTestRun(testRunId.toString());
    }

    @Override
    public TestRun getTestRunFromEvents(List<Event> testRunEventList) {
        return testRunEventList.isEmpty() ? null : new TestRun(testRunEventList);
    }

    @Override
    public Collection<TestRun> getAllTestRuns() {
        return getTestRuns(Map.of());
    }

    @Override
    public List<TestRun> getTestRuns(Map filter) {
        return getTestRuns(filter, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    @Override
    public List<TestRun> getTestRunsBetween(long startDate, long endDate) {
        return getTestRuns(Map.of(), startDate, endDate);
    }

    @Override
    public List<TestRun> getTestRuns(Map filter, long startDate, long endDate) {
        // distinct keeps the first-seen order of run ids, but the final sort by start time decides
        // the result. Both bounds are inclusive, so runs at 150 and 200 both pass
        // getTestRunsBetween(150, 200).
        return eventRepository.query(toQuery(filter)).stream().map(Event::getTestRunId).distinct().map(this::getTestRun)
                .filter(run -> run.getStartTime() >= startDate && run.getStartTime() <= endDate)
                .sorted(Comparator.comparingLong(TestRun::getStartTime)).toList();
    }

    @Override
    public Date makeStartDateIfProvided(String startDateAsString) {
        // Missing input means the epoch, 0 ms.
        if (startDateAsString == null || startDateAsString.isEmpty()) return new Date(0);
        try {
            return new Date(Long.parseLong(startDateAsString));
        } catch (NumberFormatException e) {
            throw new XltRepositoryException("Not a date in milliseconds: " + startDateAsString, e);
        }
    }

    @Override
    public Date makeEndDateIfProvided(String endDateAsString) {
        // A missing end means the current time; a given one is parsed like a start date and fails
        // the same way.
        return endDateAsString == null || endDateAsString.isEmpty() ? new Date() : makeStartDateIfProvided(endDateAsString);
    }

    @Override
    public List<TestRun> getPreviousRuns(TestRun testRun, int previousRunsCount) {
        // The bound start - 1 keeps only strictly earlier runs, which are re-sorted newest first
        // before the limit: with runs at 100, 200 and 300, the run at 300 and a count of 1 give
        // the run at 200. The run needs a specification, because Map.of rejects a null value.
        return getTestRuns(Map.of(Event.TEST_SPECIFICATION, testRun.getTestSpecification()), Long.MIN_VALUE, testRun.getStartTime() - 1)
                .stream().sorted(Comparator.comparingLong(TestRun::getStartTime).reversed()).limit(previousRunsCount).toList();
    }

    @Override
    public List<TestRun> getLaterRuns(TestRun testRun, int laterRunsCount) {
        // getTestRuns already sorts oldest first, so the limit keeps the nearest later runs.
        return getTestRuns(Map.of(Event.TEST_SPECIFICATION, testRun.getTestSpecification()), testRun.getStartTime() + 1, Long.MAX_VALUE)
                .stream().limit(laterRunsCount).toList();
    }

    @Override
    public List<Event> getEventsBetween(long startDate, long endDate, Map<String, Object> filter) {
        return eventRepository.query(toQuery(filter)).stream().filter(event -> {
            long timestamp = event.<Number>get(Event.TIMESTAMP).longValue();
            return timestamp >= startDate && timestamp <= endDate;
        }).toList();
    }

    @Override
    public List<Event> getCorrespondingEventsFromOlderRuns(TestRun currentRun, Event event, int runsToGoBack, String... eventKeysNeededForFiltering) {
        return getCorrespondingEventsFromOtherRuns(event, getPreviousRuns(currentRun, runsToGoBack), eventKeysNeededForFiltering);
    }

    @Override
    public List<TestRun> getPreviousRunsIncludingThisOne(TestRun testRun, int runsToGoBack) {
        return Stream.concat(Stream.of(testRun), getPreviousRuns(testRun, runsToGoBack).stream()).toList();
    }

    @Override
    public List<Event> getCorrespondingEventsFromOtherRuns(Event event, List<TestRun> runs, String... eventKeysNeededForFiltering) {
        Map<String, Object> filter = new LinkedHashMap<>();
        // A key the event lacks is stored as null, which prints as "null" and so matches events
        // that also lack it.
        for (String key : eventKeysNeededForFiltering) filter.put(key, event.getProperties().get(key));
        return runs.stream().flatMap(run -> run.getEvents().stream())
                .filter(other -> matches(other, filter)).toList();
    }

    @Override
    public Map<String, List<Event>> getEventsFromRunsAsMapGroupedBy(String eventTypeName, List<TestRun> runs, String... filter) {
        // Appends the type pair to the caller's key/value pairs and groups by run id with no
        // limit, giving one entry per run holding that run's events of the given type.
        String[] filterWithType = Stream.concat(Arrays.stream(filter), Stream.of(Event.TYPE, eventTypeName)).toArray(String[]::new);
        return getEventsFromRunsAsMapGroupedBy(Event.RUN_ID, Integer.MAX_VALUE, runs, filterWithType);
    }

    @Override
    public Map<String, List<Event>> getEventsFromRunsAsMapGroupedBy(String groupingKey, int maxEntries, List<TestRun> runs, String... filter) {
        // filter is read as alternating keys and values.
        Map<String, Object> matching = Event.props((Object[]) filter);
        Map<String, List<Event>> groups = new LinkedHashMap<>();
        for (TestRun run : runs)
            for (Event event : run.getEvents()) {
                String group = String.valueOf(event.getProperties().get(groupingKey));
                // maxEntries caps only the number of groups, and a group already present keeps
                // taking events. With a cap of 1 and runs ordered 300, 200, 100, t1 at 305 opens
                // the only group, t2 at 306 is dropped, and t1 at 205 is still added.
                if (event.hasProperty(groupingKey) && matches(event, matching)
                        && (groups.containsKey(group) || groups.size() < maxEntries))
                    groups.computeIfAbsent(group, g -> new ArrayList<>()).add(event);
            }
        return groups;
    }

    private static boolean matches(Event event, Map<?, ?> filter) {
        // Values are compared as strings, so Boolean true matches the text "true" and Integer 7
        // matches Long 7. An empty filter matches every event.
        return filter.entrySet().stream().allMatch(entry ->
                String.valueOf(entry.getValue()).equals(String.valueOf(event.getProperties().get(entry.getKey()))));
    }

    private static String toQuery(Map<?, ?> filter) {
        // An empty filter yields the empty query, which InMemoryEventRepository treats as
        // match-all.
        return filter.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue())
                .collect(Collectors.joining(" AND "));
    }
}
