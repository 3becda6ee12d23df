package com.elnoren.mobile;

import android.os.Parcelable;

/**
 * A resource the content centre lists and subscribes to (an app, a channel, ...).
 */
public interface IResourceInfo extends Parcelable {

    /** Whether the user may cancel the subscription (a forced one can't be). */
    boolean canCancelSub();

    int myResourceType();

    String mySiteId();
}
