package app.core.account.login;

import com.elnoren.study.account.LoginResult;
import com.elnoren.study.account.PassportResult;
import com.elnoren.study.account.RequestCodeResult;

import java.util.HashMap;
import java.util.Map;

import app.account.login.SafetyInterceptor;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.callback.ApiCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Sends the requests of the sign-in flow: logins and SMS codes to the passport, which answers
 * with a PassportResult (its url then loads the account), and the account itself from the SSO
 * service (LoginResult). Cookies go to the app's cookie store; answers arrive on the main thread.
 */
public class LoginExecutor {

    /** The account of the session (SSO). */
    public static final String ACCOUNT_URL = "https://sso.example/apis/login/userLogin4Uname.do";

    interface LoginApi {
        @FormUrlEncoded
        @POST
        Call<PassportResult> login(@Url String url, @FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST
        Call<RequestCodeResult> sendCode(@Url String url, @FieldMap Map<String, String> fields);

        @GET
        Call<LoginResult> account(@Url String url);

        @GET
        Call<LoginResult> account(@Url String url, @Query("uname") String uname);
    }

    private LoginApi api;

    private synchronized LoginApi api() {
        if (api == null) {
            api = ApiClients.builder()
                    .setUseCookies(true)
                    .addInterceptors(new SafetyInterceptor())
                    .build(ServerUrls.passportUrl)
                    .create(LoginApi.class);
        }
        return api;
    }

    /** Loads the account of the current session again. */
    public void execute(ApiCallback<LoginResult> callback) {
        enqueue(api().account(ACCOUNT_URL), callback);
    }

    /** Loads the account with that login name (another account of the same person). */
    public void switchLogin(String username, ApiCallback<LoginResult> callback) {
        enqueue(api().account(ACCOUNT_URL, username), callback);
    }

    /** Signs in with a name and password; type is the account kind (AccountManager.TYPE_*). */
    public void login(String username, String password, String captcha, int type,
                      ApiCallback<PassportResult> callback) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uname", username);
        fields.put("password", password);
        if (captcha != null) {
            fields.put("numcode", captcha);
        }
        fields.put("loginType", String.valueOf(type));
        enqueue(api().login(ServerUrls.passportUrl + "v6/login", fields), callback);
    }

    /** Asks for an SMS code sent to the phone number (country code, 86 without one). */
    public void login(String phone, String countryCode, ApiCallback<RequestCodeResult> callback) {
        Map<String, String> fields = new HashMap<>();
        fields.put("to", phone);
        fields.put("countrycode", countryCode == null ? "86" : countryCode);
        enqueue(api().sendCode(ServerUrls.passportUrl + "api/sendcaptcha", fields), callback);
    }

    /** Signs in with the given fields (phone and SMS code, a login link's token, ...). */
    public void login(Map<String, String> params, ApiCallback<PassportResult> callback) {
        enqueue(api().login(ServerUrls.passportUrl + "v11/loginregister", params), callback);
    }

    /** Signs in at that passport address with the given fields. */
    public void login(String url, Map<String, String> params, ApiCallback<PassportResult> callback) {
        enqueue(api().login(url, params), callback);
    }

    /** Loads the account from the address that the passport answered with. */
    public void redirect(String url, ApiCallback<LoginResult> callback) {
        enqueue(api().account(url), callback);
    }

    private static <T> void enqueue(Call<T> call, final ApiCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T body = response.body();
                if (body != null) {
                    callback.onResponse(body);
                } else {
                    callback.onFailure(new IllegalStateException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }
}
