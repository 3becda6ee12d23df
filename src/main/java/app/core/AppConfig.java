package app.core;

import app.network.ApiProvider;
import app.network.ApiService;

/**
 * Supplies the network service keys used by the API provider.
 */
public class AppConfig extends ApiProvider {
    @Override
    public ApiService createService() {
        return new ApiService("YOUR_APP_KEY", "YOUR_APP_SECRET");
    }
}
