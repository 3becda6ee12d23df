// Stand-in for the servers of the app's hosts (*.example, *.elnoren.com): see standin.server.StandinServer.
package standin.server;

/**
 * The endpoints of one part: registers its routes; the handlers read and write the store.
 * List the class in standin.endpoints.Parts so the server loads it.
 */
public interface Endpoints {
    void register(Routes routes, Store store);
}
