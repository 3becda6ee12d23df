/*
 * Stores network settings as an immutable value: five final fields, set once from a
 * RequestBuilder. `toBuilder` copies all five into a new builder, so a caller can change one field
 * with a chained setter and build a new instance while the old one stays unchanged. NetworkManager
 * updates its config this way. The static accessors read the same fields from a given instance and
 * are what the builder's copy constructor uses.
 */
package app.network;

import app.network.http.CookieJar2;

public class Request2 {

    public final String baseUrl;
    public final String appKey;
    public final boolean useCookies;
    public final HeaderFactory headerFactory;
    public final CookieJar2 cookieJar;

    /**
     * Copies the builder's fields, so later changes to that builder do not affect this instance.
     */
    public Request2(RequestBuilder builder) {
        this.useCookies = builder.useCookies;
        this.baseUrl = builder.baseUrl;
        this.appKey = builder.appKey;
        this.headerFactory = builder.headerFactory;
        this.cookieJar = builder.cookieJar;
    }

    public boolean isUseCookies() {
        return useCookies;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public HeaderFactory getHeaderFactory() {
        return headerFactory;
    }

    public CookieJar2 getCookieJar() {
        return cookieJar;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * These take the instance as an argument; a null request throws NullPointerException.
     */
    public static boolean isUseCookies(Request2 request) {
        return request.useCookies;
    }

    public static String getBaseUrl(Request2 request) {
        return request.baseUrl;
    }

    public static String getAppKey(Request2 request) {
        return request.appKey;
    }

    public static CookieJar2 getCookieJar(Request2 request) {
        return request.cookieJar;
    }

    public static HeaderFactory getHeaderFactory(Request2 request) {
        return request.headerFactory;
    }

    public RequestBuilder toBuilder() {
        return new RequestBuilder(this);
    }

    public static final class RequestBuilder {

        /**
         * A new builder starts with useCookies false and every reference field null.
         */
        public boolean useCookies;
        public String baseUrl;
        public String appKey;
        public HeaderFactory headerFactory;
        public CookieJar2 cookieJar;

        public RequestBuilder() {
        }

        public RequestBuilder(Request2 request) {
            // A null request leaves the builder empty, just like the no-argument constructor.
            if (request != null) {
                useCookies = Request2.isUseCookies(request);
                baseUrl = Request2.getBaseUrl(request);
                appKey = Request2.getAppKey(request);
                headerFactory = Request2.getHeaderFactory(request);
                cookieJar = Request2.getCookieJar(request);
            }
        }

        public RequestBuilder setUseCookies(boolean useCookies) {
            this.useCookies = useCookies;
            return this;
        }

        public RequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public RequestBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public RequestBuilder setHeaderFactory(HeaderFactory headerFactory) {
            this.headerFactory = headerFactory;
            return this;
        }

        public RequestBuilder setCookieJar(CookieJar2 cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        /**
         * Can be called repeatedly, and each call makes a new Request2 from the builder's current
         * fields. No field is checked, so null values pass straight through.
         */
        public Request2 build() {
            return new Request2(this);
        }
    }
}
