/*
 * Contract for a source of class lists: fetch them for a context, reset, and refresh with or
 * without a load listener.
 */
package app.course.source;

import android.content.Context;

import com.elnoren.misavio.common.model.Clazz;

import java.util.List;

public interface ClazzProvider {
    List<Clazz> getClazzes(Context context);

    void reset();

    void refresh(Context context);

    void refreshWithCallback(Context context, ResourceLoadListener callback);
}
