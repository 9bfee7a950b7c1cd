/*
 * Stores three runs of one specification, starting at 1000, 2000 and 3000, each with a start event
 * and two functional results. It then reads them back through TestRunsRepositoryImpl, printing the
 * runs that started before the newest and grouping the results of the newest run and its
 * predecessors by test name.
 */
import com.torrotro.xltest.domain.Event;
import com.torrotro.xltest.domain.TestRun;
import com.torrotro.xltest.repository.TestRunsRepositoryImpl;
import com.torrotro.xltest.service.InMemoryEventRepository;

import java.util.List;
import java.util.UUID;

import static com.torrotro.xltest.domain.Event.props;

// Stores three runs of one test specification and prints the latest one's history.
public class Example {
    public static void main(String[] args) {
        var store = new InMemoryEventRepository();
        var repository = new TestRunsRepositoryImpl(store);
        // After the loop this holds the id of the last run stored, the one starting at 3000.
        UUID id = null;
        for (long start = 1000; start <= 3000; start += 1000) {
            id = UUID.randomUUID();
            store.insert(new Event(id, Event.EXECUTION_STARTED, props("timestamp", start, "testSpecification", "shop")));
            // Only the run at 2000 has a failure, and only in its pay test.
            for (String test : List.of("login", "pay"))
                store.insert(new Event(id, Event.FUNCTIONAL_RESULT, props("testName", test, "passed", start != 2000 || test.equals("login"))));
        }
        TestRun latest = repository.getTestRun(id);
        for (TestRun previous : repository.getPreviousRuns(latest, 5))
            System.out.println("previous run " + previous.getTestRunId() + " at " + previous.getStartTime());
        // Runs come newest first and start events lack testName, so each list reads 3000, 2000,
        // 1000: login [true, true, true], pay [true, false, true].
        repository.getEventsFromRunsAsMapGroupedBy("testName", 10, repository.getPreviousRunsIncludingThisOne(latest, 5))
                .forEach((test, results) -> System.out.println(test + " passed: " + results.stream().map(e -> e.get("passed")).toList()));
    }
}
