/*
 * Holds one constant, the base address for MOOC requests.
 */
package app.api;

public class UrlConfig {

    public static final String MOOC_BASE_URL = "http://gray.example/";

}
