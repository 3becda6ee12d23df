/*
 * Abstract source of an ApiService; each subclass decides how `createService` builds it.
 */
package app.network;

public abstract class ApiProvider {

    public abstract ApiService createService();
}
