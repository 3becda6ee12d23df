/*
 * A DeviceInfo2 subclass whose constructors install a VerifyInterceptor, so responses handled
 * through it can start verification. The activity form passes the activity as both context and
 * lifecycle owner, and the fragment form passes the fragment's context with the fragment as owner.
 * The CloudConfig form only forwards to the superclass and adds no interceptor.
 */
package app.verify;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.network.interceptor.handler.CloudConfig;
import app.network.interceptor.handler.DeviceInfo2;

public class VerifyInterceptorProvider extends DeviceInfo2 {

    public VerifyInterceptorProvider(AppCompatActivity activity, VerifyCallback callback){
        this(activity, activity, callback);
    }

    public VerifyInterceptorProvider(Fragment fragment, VerifyCallback callback){
        this(fragment.getContext(), fragment, callback);
    }

    @SuppressLint("RestrictedApi")
    public VerifyInterceptorProvider(@NonNull Context context
            , @Nullable LifecycleOwner owner
            , @Nullable VerifyCallback callback){
        // The interceptor receives the application context and registers the callback with
        // VerificationHelper as soon as it is built.
        addInterceptor(new VerifyInterceptor(context.getApplicationContext(), owner, callback));
    }

    public VerifyInterceptorProvider(CloudConfig config) {
        super(config);
    }
}
