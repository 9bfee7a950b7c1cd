package com.torrotro.xltest.service;

import com.torrotro.xltest.domain.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * The plainest working event store: events kept in memory, in insertion order. A query is one or
 * more terms key:value joined by " AND "; an event matches when, for every term, String.valueOf of
 * its property key equals value (everything after the term's first ':'). The empty query matches all.
 */
public class InMemoryEventRepository implements EventRepository {

    private final List<Event> events = new ArrayList<>();

    @Override
    public void insert(Event event) {
        events.add(event);
    }

    @Override
    public List<Event> query(String query) {
        List<String[]> terms = new ArrayList<>();
        if (!query.isEmpty()) {
            for (String term : query.split(" AND ")) {
                int colon = term.indexOf(':');
                if (colon < 0) throw new IllegalArgumentException("Malformed query term, no ':' in: " + term);
                terms.add(new String[]{term.substring(0, colon), term.substring(colon + 1)});
            }
        }
        List<Event> result = new ArrayList<>();
        for (Event event : events)
            if (terms.stream().allMatch(t -> t[1].equals(String.valueOf(event.getProperties().get(t[0])))))
                result.add(event);
        return result;
    }
}
