/*
 * Storage contract for events: insert one, or get a list back from a query string.
 */
package com.torrotro.xltest.service;

import com.torrotro.xltest.domain.Event;

import java.util.List;

public interface EventRepository {
    void insert(Event event);

    List<Event> query(String query);
}
