package com.s.data;

import com.s.tlv.Response;

import java.util.HashMap;
import java.util.Map;

/** The responses held, by tag. */
public final class TagStore {

    private final Map<Integer, Response> responses = new HashMap<>();

    public Response get(Integer tag) {
        return responses.get(tag);
    }

    public void put(Response response) {
        responses.put(response.getTag(), response);
    }

    /** Replaces the response only when its tag is already held. */
    public void update(Response response) {
        responses.replace(response.getTag(), response);
    }
}
