package app.network.request;

import app.network.api.ApiBuilder;
import app.network.converter.ResponseConverter;
import okhttp3.OkHttpClient;

/**
 * Builds the API of one request: the converter that reads its response bodies (as a {@code T}),
 * the client and the base URL; {@code create} then gives the Retrofit service.
 */
public class RequestBuilder<T> extends ApiBuilder {

    @Override
    public RequestBuilder<T> converter(ResponseConverter<?> converter) {
        super.converter(converter);
        return this;
    }

    @Override
    public RequestBuilder<T> setConverter(ResponseConverter<?> converter) {
        return converter(converter);
    }

    @Override
    public RequestBuilder<T> withConverter(ResponseConverter<?> converter) {
        return converter(converter);
    }

    @Override
    public RequestBuilder<T> setParser(ResponseConverter<?> converter) {
        return converter(converter);
    }

    public RequestBuilder<T> parser(ResponseConverter<?> converter) {
        return converter(converter);
    }

    public RequestBuilder<T> withParser(ResponseConverter<?> converter) {
        return converter(converter);
    }

    public RequestBuilder<T> setBodyParser(ResponseConverter<?> converter) {
        return converter(converter);
    }

    /** Uses this client as it is, with the base URL. */
    public RequestBuilder<T> client(OkHttpClient client, String baseUrl) {
        super.withClient(client, baseUrl);
        return this;
    }

    @Override
    public RequestBuilder<T> withClient(OkHttpClient client, String baseUrl) {
        return client(client, baseUrl);
    }

    public RequestBuilder<T> setClient(OkHttpClient client, String baseUrl) {
        return client(client, baseUrl);
    }

    public RequestBuilder<T> baseUrl(OkHttpClient client, String baseUrl) {
        return client(client, baseUrl);
    }

    public RequestBuilder<T> build(OkHttpClient client, String baseUrl) {
        return client(client, baseUrl);
    }

    public <S> S createService(Class<S> service) {
        return create(service);
    }
}
