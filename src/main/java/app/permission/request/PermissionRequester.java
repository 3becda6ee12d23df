package app.permission.request;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

/**
 * Asks for runtime permissions from an activity or fragment: {@code request} answers once (true
 * when all are granted), {@code requestEach} once per permission, in the order asked.
 */
public class PermissionRequester {

    private final RxPermissions permissions;

    public PermissionRequester(FragmentActivity activity) {
        permissions = new RxPermissions(activity);
    }

    public PermissionRequester(Fragment fragment) {
        permissions = new RxPermissions(fragment);
    }

    public Observable<Boolean> request(String... names) {
        return permissions.request(names);
    }

    public Observable<PermissionResult> requestEach(String... names) {
        return permissions.requestEach(names).map(p -> new PermissionResult(p.name, p.granted));
    }
}
