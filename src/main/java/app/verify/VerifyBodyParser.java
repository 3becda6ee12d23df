/*
 * A ResponseConverter that reads each response body once as text and gives it to a
 * VerifyDispatcher, which starts a verification screen when the JSON carries an error. It then
 * hands the same text to the subclass's parseText for typed parsing. The convenience constructors
 * choose the context: an activity serves as both context and owner, a fragment supplies its
 * context, and the owner-only form uses the application from AppManager.
 */
package app.verify;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.lifecycle.AppManager;
import app.network.converter.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class VerifyBodyParser<T> extends ResponseConverter<T> {

    public VerifyDispatcher dispatcher;

    public VerifyBodyParser(AppCompatActivity activity, VerifyCallback callback){
        this(activity, activity, callback);
    }

    public VerifyBodyParser(Fragment fragment, VerifyCallback callback){
        this(fragment.getContext(), fragment, callback);

    }

    public VerifyBodyParser(@Nullable LifecycleOwner owner, @Nullable VerifyCallback callback) {
        this(AppManager.getInstance().getApp(), owner, callback);
    }

    public VerifyBodyParser(@NonNull Context context
            , @Nullable LifecycleOwner owner
            , @Nullable VerifyCallback callback) {
        // The dispatcher is created per parser, and it registers a non-null callback with
        // VerificationHelper right away.
        dispatcher = new VerifyDispatcher(context.getApplicationContext(), owner, callback);
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        // body.string() drains the stream, so the text is kept and reused for both the dispatcher
        // and parseText.
        String responseText = body.string();
        // Any exception from the dispatcher is caught and logged, so a verification failure never
        // prevents parseText from running.
        try{
            dispatcher.handleResult(responseText);
        }catch (Exception e){
            e.printStackTrace();
        }

        return parseText(responseText);
    }

    public abstract T parseText(String responseText) throws IOException;

}
