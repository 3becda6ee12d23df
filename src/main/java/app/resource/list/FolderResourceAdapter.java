package app.resource.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.RecommendResource;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.TalentData;

import java.util.ArrayList;
import java.util.List;

import app.course.list.CollectionManager;
import app.course.list.ResourceAdapter2;
import app.flower.petal.PetalBinder;

/**
 * The rows of a collection folder: its resources (folders with their item count), each with the
 * actions top / move / delete / more (edit for folders). In the collection's top list
 * (MyAndFriendsSubDataFragment) the resource marked "CATA_TAG" is the tab row of the lists below
 * it: recommended resources (0), shared data (1) or talents (2), as the LoadTypeListener says.
 */
public class FolderResourceAdapter extends BaseAdapter {

    public static final String TAG_CATAID = "CATA_TAG";

    private static final int TYPE_RESOURCE = 0;
    private static final int TYPE_TABS = 1;
    private static final int TYPE_RECOMMEND = 2;
    private static final int TYPE_SHARED = 3;
    private static final int TYPE_TALENT = 4;

    /** Count of items in a folder (top list). */
    public interface FolderCountProvider {
        int getCount(long folderId);
    }

    /** Count of items in a folder (folder screen). */
    public interface FavoriteCountProvider {
        int getFavoriteCount(long folderId);
    }

    /** Whether the shown folder is the signed-in user's own. */
    public interface SelfChecker {
        boolean isSelf();
    }

    public interface WebOpenListener {
        void onOpen(String resourceId, Object contents, String cataId);
    }

    public interface OnRelativeClickListener {
        void onRelativeClick(String resourceId, Object appOrRss, String cataId);
    }

    public interface OnSharedUserClickListener {
        void onUserClick(SharedData sharedData);
    }

    public interface LoadTypeListener {
        int getLoadType();

        void onLoadTypeChanged(int type);
    }

    /** Row actions of the folder screen and of the collection search; each screen takes those it offers. */
    public interface ResourceActionListener {
        default void onAction1() {
        }

        default void onAction2() {
        }

        default void onAction3() {
        }

        default void onDelete(int position, Resource resource) {
        }

        default void onMove(int position, Resource resource) {
        }

        default void onEdit(int position, Resource resource) {
        }

        default void onInfo(int position, Resource resource) {
        }

        default void onSubscribe(Resource resource) {
        }

        default void onTop(Resource resource) {
        }

        default void onSharedClick() {
        }

        default void onItemLongPress(int position, Resource resource) {
        }

        default void onSwipeClosed(Resource resource) {
        }

        default void onBatchStart() {
        }

        default void onBatchEnd() {
        }
    }

    /** Search results: the folder a found resource sits in, and opening it. */
    public interface ResourceTransformer {
        Resource resolveParent(Resource resource);

        void onOpen(Resource resource);
    }

    /** Row actions of the top list. */
    public interface ResourceCallbacks {
        void onSubscribe(Resource resource);

        void onDelete(int position, Resource resource);

        void onMove(int position, Resource resource);

        void onEdit(int position, Resource resource);

        void onSharedResourceClick();

        void onMore(int position, Resource resource);

        void onSubscriptionCenterClick();

        void onToggleTop(Resource resource);

        void onRefresh();
    }

    /** Actions of the recommended rows. */
    public interface RecommendCallbacks {
        RecommendSubscripData findSubscripData(Resource resource);

        void onSubscribe(Resource resource);

        void onCollect(Resource resource);
    }

    private final Context context;
    private final List<Resource> resources;
    private final List<SharedData> sharedDataList;
    private final List<TalentData> talentList;
    private final List<RecommendResource> recommendResources;

    private FolderCountProvider folderCountProvider;
    private FavoriteCountProvider favoriteCountProvider;
    private SelfChecker selfChecker;
    private WebOpenListener openListener;
    private OnRelativeClickListener relativeClickListener;
    private OnSharedUserClickListener sharedUserClickListener;
    private LoadTypeListener loadTypeListener;
    private ResourceActionListener actionListener;
    private ResourceCallbacks resourceCallbacks;
    private RecommendCallbacks recommendCallbacks;
    private ResourceTransformer transformer;
    private PetalBinder petalBinder;
    private List<Group> groups;
    private boolean hisMode;
    private boolean editable;
    private boolean hisSubscribe;

    public FolderResourceAdapter(Context context, List<Resource> resources) {
        this(context, resources, new ArrayList<SharedData>(), new ArrayList<TalentData>(),
                new ArrayList<RecommendResource>());
    }

    public FolderResourceAdapter(Context context, List<Resource> resources, List<SharedData> sharedDataList,
                                 List<TalentData> talentList, List<RecommendResource> recommendResources) {
        this.context = context;
        this.resources = resources;
        this.sharedDataList = sharedDataList;
        this.talentList = talentList;
        this.recommendResources = recommendResources;
    }

    private int loadType() {
        return loadTypeListener == null ? 0 : loadTypeListener.getLoadType();
    }

    private boolean hasTabs() {
        for (Resource r : resources) {
            if (TAG_CATAID.equals(r.getCataid())) {
                return true;
            }
        }
        return false;
    }

    private List<?> lower() {
        if (!hasTabs()) {
            return new ArrayList<>();
        }
        int type = loadType();
        return type == 0 ? recommendResources : type == 1 ? sharedDataList : talentList;
    }

    @Override
    public int getCount() {
        return resources.size() + lower().size();
    }

    @Override
    public Object getItem(int position) {
        if (position < resources.size()) {
            return resources.get(position);
        }
        return lower().get(position - resources.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof Resource) {
            return TAG_CATAID.equals(((Resource) item).getCataid()) ? TYPE_TABS : TYPE_RESOURCE;
        }
        if (item instanceof RecommendResource) {
            return TYPE_RECOMMEND;
        }
        return item instanceof SharedData ? TYPE_SHARED : TYPE_TALENT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    type == TYPE_TABS ? R.layout.item_folder_resource_tabs : R.layout.item_folder_resource, parent, false);
        }
        if (type == TYPE_TABS) {
            bindTabs(view);
            return view;
        }
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        View actions = view.findViewById(R.id.llActions);
        actions.setVisibility(View.GONE);
        tvInfo.setOnClickListener(null);
        tvInfo.setClickable(false);
        Object item = getItem(position);
        if (type == TYPE_RESOURCE) {
            bindResource(view, position, (Resource) item, tvName, tvInfo, actions);
        } else if (type == TYPE_RECOMMEND) {
            final Resource resource = ((RecommendResource) item).getResource();
            tvName.setText(ResourceAdapter2.nameOf(resource));
            RecommendSubscripData data = recommendCallbacks == null || resource == null ? null
                    : recommendCallbacks.findSubscripData(resource);
            tvInfo.setText(data != null ? R.string.folder_action_subscribe : R.string.folder_action_collect);
            tvInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendCallbacks == null || resource == null) {
                        return;
                    }
                    if (recommendCallbacks.findSubscripData(resource) != null) {
                        recommendCallbacks.onSubscribe(resource);
                    } else {
                        recommendCallbacks.onCollect(resource);
                    }
                }
            });
        } else if (type == TYPE_SHARED) {
            final SharedData data = (SharedData) item;
            tvName.setText(data.getTitle());
            tvInfo.setText(data.getUname());
            tvInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharedUserClickListener != null) {
                        sharedUserClickListener.onUserClick(data);
                    }
                }
            });
        } else {
            TalentData talent = (TalentData) item;
            tvName.setText(talent.getName());
            tvInfo.setText(String.valueOf(talent.getSubCnt()));
        }
        return view;
    }

    private void bindTabs(View view) {
        int[] ids = {R.id.tabRecommend, R.id.tabShared, R.id.tabTalent};
        int current = loadType();
        for (int i = 0; i < ids.length; i++) {
            final int type = i;
            View tab = view.findViewById(ids[i]);
            tab.setSelected(current == i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadTypeListener != null && loadTypeListener.getLoadType() != type) {
                        loadTypeListener.onLoadTypeChanged(type);
                    } else if (resourceCallbacks != null) {
                        resourceCallbacks.onRefresh();
                    }
                    if (type == 1 && resourceCallbacks != null) {
                        resourceCallbacks.onSharedResourceClick();
                    }
                }
            });
        }
        view.findViewById(R.id.tvSubscriptionCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resourceCallbacks != null) {
                    resourceCallbacks.onSubscriptionCenterClick();
                }
            }
        });
    }

    private void bindResource(View view, final int position, final Resource resource, TextView tvName,
                              TextView tvInfo, View actions) {
        tvName.setText(ResourceAdapter2.nameOf(resource));
        final boolean folder = CollectionManager.FOLDER_CATAID.equals(resource.getCataid());
        if (folder) {
            long folderId = resource.getKey() == null ? -1L : parseId(resource.getKey());
            int count = favoriteCountProvider != null ? favoriteCountProvider.getFavoriteCount(folderId)
                    : folderCountProvider != null ? folderCountProvider.getCount(folderId) : 0;
            tvInfo.setText(String.valueOf(count));
        } else if (transformer != null) {
            Resource parentFolder = transformer.resolveParent(resource);
            tvInfo.setText(parentFolder == null ? "" : ResourceAdapter2.nameOf(parentFolder));
        } else {
            tvInfo.setText(resource.getCataName());
            // the catalog name leads to the resources related to this one
            tvInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (relativeClickListener != null) {
                        relativeClickListener.onRelativeClick(resource.getKey(), resource.getContents(), resource.getCataid());
                    } else if (openListener != null) {
                        openListener.onOpen(resource.getKey(), resource.getContents(), resource.getCataid());
                    }
                }
            });
        }
        if (transformer != null) {
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transformer.onOpen(resource);
                }
            });
        } else {
            tvName.setOnClickListener(null);
            tvName.setClickable(false);
        }
        boolean own = selfChecker == null || selfChecker.isSelf();
        boolean withActions = actionListener != null ? (editable && own && !hisMode) : resourceCallbacks != null;
        if (!withActions) {
            if (actionListener != null && hisSubscribe) {
                tvInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onSubscribe(resource);
                    }
                });
            }
            return;
        }
        actions.setVisibility(View.VISIBLE);
        TextView top = (TextView) view.findViewById(R.id.btnTop);
        top.setText(resource.getTopsign() == 1 ? R.string.folder_action_untop : R.string.folder_action_top);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTop(resource);
                } else {
                    resourceCallbacks.onToggleTop(resource);
                }
            }
        });
        view.findViewById(R.id.btnMove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onMove(position, resource);
                } else {
                    resourceCallbacks.onMove(position, resource);
                }
            }
        });
        view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDelete(position, resource);
                } else {
                    resourceCallbacks.onDelete(position, resource);
                }
            }
        });
        TextView more = (TextView) view.findViewById(R.id.btnMore);
        more.setText(folder ? R.string.folder_action_edit : R.string.folder_action_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folder) {
                    if (actionListener != null) {
                        actionListener.onEdit(position, resource);
                    } else {
                        resourceCallbacks.onEdit(position, resource);
                    }
                } else if (actionListener != null) {
                    actionListener.onInfo(position, resource);
                } else {
                    resourceCallbacks.onMore(position, resource);
                }
            }
        });
    }

    private static long parseId(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public void setFolderCountProvider(FolderCountProvider folderCountProvider) {
        this.folderCountProvider = folderCountProvider;
    }

    public void setFavoriteCountProvider(FavoriteCountProvider favoriteCountProvider) {
        this.favoriteCountProvider = favoriteCountProvider;
    }

    public void setSelfChecker(SelfChecker selfChecker) {
        this.selfChecker = selfChecker;
    }

    public void setOpenListener(WebOpenListener openListener) {
        this.openListener = openListener;
    }

    public void setOnRelativeClickListener(OnRelativeClickListener relativeClickListener) {
        this.relativeClickListener = relativeClickListener;
    }

    public void setOnSharedUserClickListener(OnSharedUserClickListener sharedUserClickListener) {
        this.sharedUserClickListener = sharedUserClickListener;
    }

    public void setLoadTypeListener(LoadTypeListener loadTypeListener) {
        this.loadTypeListener = loadTypeListener;
    }

    public void setActionListener(ResourceActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setResourceCallbacks(ResourceCallbacks resourceCallbacks) {
        this.resourceCallbacks = resourceCallbacks;
    }

    public void setRecommendCallbacks(RecommendCallbacks recommendCallbacks) {
        this.recommendCallbacks = recommendCallbacks;
    }

    public void setTransformer(ResourceTransformer transformer) {
        this.transformer = transformer;
    }

    public void setPetalBinder(PetalBinder petalBinder) {
        this.petalBinder = petalBinder;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public void setHisMode(boolean hisMode) {
        this.hisMode = hisMode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHisSubscribeFlag(boolean hisSubscribe) {
        this.hisSubscribe = hisSubscribe;
    }
}
