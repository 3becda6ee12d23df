package app.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Turns the body of a response into the value an API call delivers; a request builder installs it
 * as the Retrofit converter of the calls it creates.
 */
public abstract class ResponseConverter<T> implements Converter<ResponseBody, T> {
    @Override
    public abstract T convert(ResponseBody body) throws IOException;
}
