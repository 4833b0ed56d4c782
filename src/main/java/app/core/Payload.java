package app.core;

/**
 * A payload consumes the request and response it is handed (see PayloadProvider).
 */
public interface Payload extends Consumer2 {
}
