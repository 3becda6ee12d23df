package app.base.reader.bookpage.util;

import android.app.Application;

import java.io.File;

import app.base.AppContext;
import app.device.UniqueIdStore;
import app.misavio.AppConstants;

/**
 * The identity and folder the page reader works with when its opener names none: the number
 * that stays the same for this installation (UniqueIdStore's), and the app's book folder.
 */
public class ReaderUtils {

    public static int getUniqueId() {
        return UniqueIdStore.getInstance((Application) AppContext.getContext().getApplicationContext()).getUniqueInteger();
    }

    public static File getHomeFolder() {
        return AppConstants.baseDir;
    }
}
