/*
 * Hook that lets other code add settings to the builder GsonProvider uses.
 */
package json.gson;

import com.google.gson.GsonBuilder;

public interface GsonConfigurator {
    void configure(GsonBuilder builder);
}
