/*
 * Serializes objects to JSON with one shared Jackson ObjectMapper and turns the checked
 * JsonProcessingException into an unchecked IllegalArgumentException.
 */
package com.obdetro.react.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonSerializer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
