/*
 * Declares look-ups for test runs and their events: by run id, by a filter map, by a time window
 * given as two longs, relative to a given run (earlier or later runs), and across a list of runs,
 * either as a flat list or grouped into lists under string keys.
 */
package com.torrotro.xltest.repository;

import com.torrotro.xltest.domain.Event;
import com.torrotro.xltest.domain.TestRun;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface TestRunsRepository {

    /**
     * String and UUID overloads both exist; Event stores runId as a string but also reads a UUID
     * value.
     */
    TestRun getTestRun(String testRunId);

    @SuppressWarnings("unused")
    TestRun getTestRun(UUID testRunId);

    @SuppressWarnings("unused")
    TestRun getTestRunFromEvents(List<Event> testRunEventList);

    @SuppressWarnings("unused")
    Collection<TestRun> getAllTestRuns();

    List<TestRun> getTestRuns(Map filter);

    List<TestRun> getTestRunsBetween(long startDate, long endDate);

    List<TestRun> getTestRuns(Map filter, long startDate, long endDate);

    /**
     * Both date helpers turn a string into a Date, for use with the long-bounded queries.
     */
    Date makeStartDateIfProvided(String startDateAsString);

    Date makeEndDateIfProvided(String endDateAsString);

    List<TestRun> getPreviousRuns(TestRun testRun, int previousRunsCount);

    List<TestRun> getLaterRuns(TestRun testRun, int laterRunsCount);

    List<Event> getEventsBetween(long startDate, long endDate, Map<String, Object> filter);

    List<Event> getCorrespondingEventsFromOlderRuns(TestRun currentRun, Event event, int runsToGoBack, String... eventKeysNeededForFiltering);

    List<TestRun> getPreviousRunsIncludingThisOne(TestRun testRun, int runsToGoBack);

    List<Event> getCorrespondingEventsFromOtherRuns(Event event, List<TestRun> runs, String... eventKeysNeededForFiltering);

    Map<String, List<Event>> getEventsFromRunsAsMapGroupedBy(String eventTypeName, List<TestRun> runs, String... filter);

    Map<String, List<Event>> getEventsFromRunsAsMapGroupedBy(String groupingKey, int maxEntries, List<TestRun> runs, String... filter);

}
