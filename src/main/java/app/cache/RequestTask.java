/*
 * Base for tasks that receive a JSON string and are tagged at construction with a random UUID
 * request id.
 */
package app.cache;

import java.util.UUID;

public abstract class RequestTask {

    public String requestId;

    public RequestTask() {
        requestId = UUID.randomUUID().toString();
    }

    public String getRequestId() {
        return requestId;
    }

    public abstract void run(String json);

    /**
     * By default this does nothing, and isActive reports false unless a subclass overrides it.
     */
    public void runWith(String... args) { }

    public boolean isActive() {
        return false;
    }
}
