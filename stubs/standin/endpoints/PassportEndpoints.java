package standin.endpoints;

import standin.server.Endpoints;
import standin.server.Routes;
import standin.server.Store;

public final class PassportEndpoints implements Endpoints {
    @Override
    public void register(Routes r, Store store) {
    }
}
