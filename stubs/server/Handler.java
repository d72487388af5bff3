package server;

/**
 * One endpoint of the backend stand-in. BackendServer registers it under the path segment (the
 * AppConfig field name) it answers.
 */
public interface Handler {
	Reply handle(Request request, Store store);
}
