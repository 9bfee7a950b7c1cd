/*
 * Holds one event as a map from property names to values and offers helpers for building and
 * reading such maps. Each constructor copies the caller's map into a private TreeMap, adds a
 * timestamp only when none is present, then writes type or run id over whatever the map held.
 * Outside code sees the map only through a read-only view, and equality, hash code and text form
 * all come from that map alone.
 */
package com.torrotro.xltest.domain;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Event implements Serializable {

    public static final String RUN_ID = "runId";
    public static final String TIMESTAMP = "timestamp";
    public static final String TYPE = "type";
    public static final String TEST_SPECIFICATION = "testSpecification";
    public static final String LAST_MODIFIED = "lastModified";
    public static final String EXECUTION_STARTED = "executionStarted";
    public static final String EXECUTION_FINISHED = "executionFinished";
    public static final String IMPORT_STARTED = "importStarted";
    public static final String IMPORT_FINISHED = "importFinished";
    public static final String IMPORT_FINISHED_RESULT = "result";
    public static final String IMPORT_SLAVE = "slave";
    public static final String FUNCTIONAL_RESULT = "functionalResult";
    public static final String PERFORMANCE_RESULT = "performanceResult";
    public static final String QUALIFICATION_COMPUTED = "qualificationComputed";
    public static final String UNKNOWN_EVENT_TYPE = "UNKNOWN";

    private static final Logger LOG = LoggerFactory.getLogger(Event.class);

    public static final String QUALIFICATION = "qualification";
    public static final String FAILURE_REASON = "failureReason";
    public static final String CHILD_RUN_ID = "childRunId";
    public static final String CHILD_FINISHED = "childFinished";
    public static final String CHILD_STARTED = "childStarted";

    /**
     * TreeMap keeps keys sorted, so toString and iteration list properties in name order.
     */
    private final Map<String, Object> properties;

    // region constructors
    public Event(Map<String, Object> properties) {
        // Copying means later changes to the caller's map don't reach this event; an existing
        // timestamp is kept, so a rebuilt event keeps its first time.
        this.properties = new TreeMap<String, Object>(properties);
        if (!this.properties.containsKey(TIMESTAMP))
            update(TIMESTAMP, System.currentTimeMillis());
    }

    public Event(String type, Map<String, Object> properties) {
        this(properties);
        update(TYPE, type);
    }

    /**
     * Chaining through the other event's properties keeps its timestamp; the new map's entries
     * then win on any shared key.
     */
    public Event(Event event, Map<String, Object> properties) {
        this(event.getProperties());
        this.properties.putAll(properties);
    }

    public Event(UUID testRunId, Event event, Map<String, Object> properties) {
        this(event.getProperties());
        this.properties.putAll(properties);
        // Put last, so this run id beats any runId in either map; it is stored as a string.
        this.properties.put(RUN_ID, testRunId.toString());
    }

    public Event(UUID testRunId, String type, Map<String, Object> properties) {
        // Type and run id are written after the copy, so they replace any values the map already
        // had under those keys.
        this(properties);
        update(RUN_ID, testRunId.toString());
        update(TYPE, type);
    }
    // endregion

    public String getType() {
        return (String) properties.get(TYPE);
    }

    private Event update(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // A missing key and a key mapped to null both log a warning and return null; the cast is
        // unchecked, so a wrong T only fails at the caller's assignment.
        Object value = properties.get(key);
        if (value == null) {
            LOG.warn(key + " not found in event " + this);
        }
        return (T) value;
    }

    public boolean hasProperty(String key) {
        return properties.get(key) != null;
    }

    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // Equal content means equal events, and this includes the timestamp.
        if (!properties.equals(event.properties)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    @Override
    public String toString() {
        return "Event" + properties;
    }

    public static Map<String, Object> props(Object... keyValues){
        assert keyValues.length % 2 == 0;
        Map<String, Object> m = new TreeMap<>();
        // Stopping at length - 1 drops an unpaired last key when assertions are off: props("a", 1,
        // "b") gives {a=1}.
        for (int i = 0; i < keyValues.length - 1; i += 2)
            m.put(keyValues[i].toString(), keyValues[i + 1]);
        return m;
    }

    public UUID getTestRunId() {
        Object testRunId = get(RUN_ID);
        // Accepts either a UUID or its string form; if runId is absent, toString throws
        // NullPointerException before the catch is reached.
        if (testRunId instanceof UUID) return (UUID) testRunId;
        try {
            return UUID.fromString(testRunId.toString());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Event malformed, no valid runId: " + this);
        }
    }

    public static String normalizeName(String pageName, Character separator) {
        // Replaces every occurrence: "a.b.c" with '.' gives "a;b;c".
        if (pageName.indexOf(separator) > -1) {
            return pageName.replace(separator, ';');
        }
        return pageName;
    }
}
