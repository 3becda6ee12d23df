package transport;

/**
 * One response as an interceptor's handlers see it: the OkHttp response and its body text.
 */
public class ResponseChain {

    private final Response response;

    public ResponseChain(okhttp3.Response raw, String body) {
        response = new Response(raw, body);
    }

    public Response response() {
        return response;
    }

    public static class Response {
        public final okhttp3.Response raw;
        private final String body;

        public Response(okhttp3.Response raw, String body) {
            this.raw = raw;
            this.body = body;
        }

        public String bodyString() {
            return body;
        }
    }
}
