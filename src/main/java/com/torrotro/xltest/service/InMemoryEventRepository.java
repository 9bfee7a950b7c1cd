/*
 * Holds events in a list and answers conjunctive key:value queries by filtering a copy, so callers
 * get a fresh list in insertion order.
 */
package com.torrotro.xltest.service;

import com.torrotro.xltest.domain.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Events kept in memory, in insertion order. A query is terms key:value joined by " AND " (value:
 * all after the first ':'); an event matches when each String.valueOf(property key) equals value.
 * The empty query matches all.
 */
public class InMemoryEventRepository implements EventRepository {

    private final List<Event> events = new ArrayList<>();

    @Override
    public void insert(Event event) {
        events.add(event);
    }

    @Override
    public List<Event> query(String query) {
        List<Event> result = new ArrayList<>(events);
        if (query.isEmpty()) return result;
        // Each term narrows what the earlier terms left. The split is at the first ':', so a value
        // may itself contain colons. A term with no colon throws even when earlier terms have
        // already left nothing.
        for (String term : query.split(" AND ")) {
            int colon = term.indexOf(':');
            if (colon < 0) throw new IllegalArgumentException("Malformed query term, no ':' in: " + term);
            result.removeIf(event -> !term.substring(colon + 1).equals(String.valueOf(event.getProperties().get(term.substring(0, colon)))));
        }
        return result;
    }
}
