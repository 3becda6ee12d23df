package app.core.mobile.list;

/**
 * Resource collection checks of the forward screen.
 */
public class ResourceManager2 {

    /** Answer of the check whether a resource is already in the user's collection. */
    public interface CollectionCheckListener {
        void onCollectionChecked(String cataName, String code, boolean isExist);
    }
}
