package app.network;

/** The Retrofit factories of ApiClients under the name some repositories use. */
public class NetClient2 extends ApiClients {
}
