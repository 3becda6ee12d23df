package app.network.api;

import android.arch.lifecycle.LiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cookie2.HttpConfig;
import app.network.HeaderFactory;
import app.network.NetResource;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.network.http.CookieJar2;
import json.gson.GsonProvider;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit of one request: base URL, client settings, and how the body becomes the
 * result. Service methods may return {@code Call<T>}, {@code LiveData<T>} or
 * {@code LiveData<Resource2<T>>}; a LiveData call starts when the LiveData is first observed and
 * a Resource2 goes from loading to success or error. Bodies are read by the given converter, or as
 * text, raw, or JSON with the app's Gson.
 */
public class ApiBuilder {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    private String baseUrl;
    private HttpConfig config = new HttpConfig();
    private final List<Interceptor> interceptors = new ArrayList<>();
    private Converter<ResponseBody, ?> converter;
    private OkHttpClient client;

    public ApiBuilder setUseCookies(boolean useCookies) {
        config.setUseCookies(useCookies);
        return this;
    }

    public ApiBuilder setHeaderFactory(HeaderFactory headerFactory) {
        config.setHeaderFactory(headerFactory);
        return this;
    }

    public ApiBuilder setCookieJar(CookieJar2 cookieJar) {
        config.setCookieJar(cookieJar);
        return this;
    }

    /** Client settings to start from (timeouts); the interceptors and cookies set here stay. */
    public ApiBuilder withConfig(HttpConfig base) {
        config.setConnectTimeout(base.getConnectTimeout())
                .setReadTimeout(base.getReadTimeout())
                .setWriteTimeout(base.getWriteTimeout());
        return this;
    }

    public ApiBuilder addInterceptors(Interceptor... list) {
        Collections.addAll(interceptors, list);
        return this;
    }

    public ApiBuilder interceptors(Interceptor... list) {
        return addInterceptors(list);
    }

    public ApiBuilder setInterceptors(Interceptor... list) {
        return addInterceptors(list);
    }

    public ApiBuilder connectTimeout(long millis) {
        config.setConnectTimeout(millis);
        return this;
    }

    public ApiBuilder readTimeout(long millis) {
        config.setReadTimeout(millis);
        return this;
    }

    public ApiBuilder writeTimeout(long millis) {
        config.setWriteTimeout(millis);
        return this;
    }

    /** One timeout for connecting, reading and writing. */
    public ApiBuilder setTimeout(long millis) {
        config.setConnectTimeout(millis).setReadTimeout(millis).setWriteTimeout(millis);
        return this;
    }

    public ApiBuilder timeout(long millis) {
        return setTimeout(millis);
    }

    public ApiBuilder baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public ApiBuilder setBaseUrl(String baseUrl) {
        return baseUrl(baseUrl);
    }

    public ApiBuilder withBaseUrl(String baseUrl) {
        return baseUrl(baseUrl);
    }

    /** Every response body of these calls is read by this converter. */
    public ApiBuilder converter(ResponseConverter<?> converter) {
        this.converter = converter;
        return this;
    }

    public ApiBuilder responseConverter(ResponseConverter<?> converter) {
        return converter(converter);
    }

    public ApiBuilder setConverter(ResponseConverter<?> converter) {
        return converter(converter);
    }

    public ApiBuilder addConverter(ResponseConverter<?> converter) {
        return converter(converter);
    }

    public ApiBuilder addConverterFactory(ResponseConverter<?> converter) {
        return converter(converter);
    }

    public ApiBuilder withConverter(ResponseConverter<?> converter) {
        return converter(converter);
    }

    public ApiBuilder responseParser(ResponseConverter<?> converter) {
        return converter(converter);
    }

    public ApiBuilder setParser(ResponseConverter<?> converter) {
        return converter(converter);
    }

    /** Uses this client as it is, with the base URL. */
    public ApiBuilder withClient(OkHttpClient client, String baseUrl) {
        this.client = client;
        this.baseUrl = baseUrl;
        return this;
    }

    public <T> T create(Class<T> service) {
        return build(baseUrl).create(service);
    }

    public Retrofit create(OkHttpClient client, String baseUrl) {
        this.client = client;
        return build(baseUrl);
    }

    public Retrofit createRequest(String baseUrl) {
        return build(baseUrl);
    }

    public Retrofit build(String baseUrl) {
        OkHttpClient http = client != null ? client : config.build();
        if (!interceptors.isEmpty()) {
            OkHttpClient.Builder builder = http.newBuilder();
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            http = builder.build();
        }
        return new Retrofit.Builder()
                .baseUrl(withSlash(baseUrl))
                .client(http)
                .addConverterFactory(new BodyConverterFactory(converter))
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build();
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /** Response bodies: the given converter, else text, raw, or JSON; request bodies as JSON. */
    static class BodyConverterFactory extends Converter.Factory {
        private final Converter<ResponseBody, ?> converter;

        BodyConverterFactory(Converter<ResponseBody, ?> converter) {
            this.converter = converter;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (converter != null) {
                return converter;
            }
            if (type == ResponseBody.class) {
                return body -> body;
            }
            if (type == String.class) {
                return ResponseBody::string;
            }
            final Gson gson = GsonProvider.getGson();
            final TypeToken<?> token = TypeToken.get(type);
            return body -> {
                try {
                    return gson.fromJson(body.string(), token.getType());
                } finally {
                    body.close();
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type == RequestBody.class) {
                return null;
            }
            return value -> value instanceof String
                    ? RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), (String) value)
                    : RequestBody.create(JSON, GsonProvider.getGson().toJson(value));
        }
    }

    /** LiveData results: the call runs when the LiveData becomes active for the first time. */
    static class LiveDataCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != LiveData.class || !(returnType instanceof ParameterizedType)) {
                return null;
            }
            Type inner = getParameterUpperBound(0, (ParameterizedType) returnType);
            if ((getRawType(inner) == Resource2.class || getRawType(inner) == NetResource.class)
                    && inner instanceof ParameterizedType) {
                return new ResourceAdapter<>(getParameterUpperBound(0, (ParameterizedType) inner),
                        getRawType(inner) == NetResource.class);
            }
            return new PlainAdapter<>(inner);
        }
    }

    static class ResourceAdapter<R> implements CallAdapter<R, LiveData<Resource2<R>>> {
        private final Type responseType;
        /** Results as NetResource (a Resource2) rather than Resource2. */
        private final boolean net;

        ResourceAdapter(Type responseType) {
            this(responseType, false);
        }

        ResourceAdapter(Type responseType, boolean net) {
            this.responseType = responseType;
            this.net = net;
        }

        private Resource2<R> wrap(Resource2<R> r) {
            return net ? NetResource.of(r) : r;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public LiveData<Resource2<R>> adapt(final Call<R> call) {
            return new LiveData<Resource2<R>>() {
                private final AtomicBoolean started = new AtomicBoolean(false);

                @Override
                protected void onActive() {
                    if (!started.compareAndSet(false, true)) {
                        return;
                    }
                    // observed from a background thread (a contacts search loading the friends): posted
                    if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                        setValue(wrap(Resource2.<R>loading(null)));
                    } else {
                        postValue(wrap(Resource2.<R>loading(null)));
                    }
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(Call<R> c, Response<R> response) {
                            if (response.isSuccessful()) {
                                postValue(wrap(Resource2.success(response.code(), response.body())));
                            } else {
                                postValue(wrap(Resource2.<R>error(response.code(),
                                        new IOException("HTTP " + response.code() + " " + response.message()), null)));
                            }
                        }

                        @Override
                        public void onFailure(Call<R> c, Throwable t) {
                            postValue(wrap(Resource2.<R>error(t, null)));
                        }
                    });
                }
            };
        }
    }

    static class PlainAdapter<R> implements CallAdapter<R, LiveData<R>> {
        private final Type responseType;

        PlainAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public LiveData<R> adapt(final Call<R> call) {
            return new LiveData<R>() {
                private final AtomicBoolean started = new AtomicBoolean(false);

                @Override
                protected void onActive() {
                    if (!started.compareAndSet(false, true)) {
                        return;
                    }
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(Call<R> c, Response<R> response) {
                            postValue(response.isSuccessful() ? response.body() : null);
                        }

                        @Override
                        public void onFailure(Call<R> c, Throwable t) {
                            postValue(null);
                        }
                    });
                }
            };
        }
    }
}
