/*
 * A single HttpClient is created when the class loads, and getClient always returns that same
 * instance.
 */
package http;

/**
 * Hands out the one HttpClient the app sends its requests with.
 */
public class HttpClientProvider {

    private static HttpClient client = new HttpClient();

    public static HttpClient getClient() {
        return client;
    }
}
