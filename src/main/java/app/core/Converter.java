/*
 * One implementation for each web API call keeps the building of its request body and the parsing
 * of its answer together.
 */
package app.core;

/**
 * One web API call's body and answer: createRequest gives the object sent as JSON (null sends no
 * body), parse turns the response body into the answer object (null when it can't).
 */
public interface Converter {
    Object createRequest();

    Object parse(String response);
}
