package app.network;

/** The Retrofit factories of ApiClients under the name the live player uses. */
public class RetrofitManager extends ApiClients {
}
