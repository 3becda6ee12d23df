/*
 * Lets the user reorder, select, move and delete a list of cloud files passed in by the launching
 * screen, and sends each change to the server through DalneTiaApi requests. The list arrives in
 * the intent and sits in files, which the DalneTiaAdapter shows; drags reorder files in place, and
 * checked rows are kept in selectedFiles. Each drag widens a span of touched positions, and the
 * toolbar confirm action splits that span by topsort into up to two sort requests, sent one after
 * the other. Delete splits the selection into items to delete and items to remove from a share,
 * and chains those requests. After a successful removal the handled rows are dropped from files,
 * the selection is cleared and a DalneTiaSelection event is posted on EventBus.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.network.ApiClients;
import app.cloud.upload.DalneTiaAdapter;
import app.cloud.upload.DalneTiaSelection;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.network.converter.ResponseConverter;
import json.JsonParser;
import json.gson.GsonProvider;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * The screen ends in one of three ways: back press returns files with RESULT_CANCELED, a
 * successful sort request finishes without setting a result, and a RESULT_OK from the folder
 * chooser is passed on as RESULT_OK.
 */
public class CloudBatchEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for CloudChooseFolderActivity; onActivityResult acts only when this code comes
     * back together with RESULT_OK.
     */
    public static final int REQUEST_CODE_CHOOSE_FOLDER = 33538;
    /**
     * Working list. onCreate replaces it with the intent's "list" extra, drags reorder it,
     * refreshAfterRemove prunes it, and onBackPressed returns it. The adapter is given this
     * reference, and every change made here is followed by an adapter notify call.
     */
    private List<DalneTiaFile1> files = new ArrayList<>();
    /**
     * Ordinal of CloudFragment.CLOUD_TYPE read from the "yunPanType" extra, defaulting to the
     * personal cloud; isNotUnitCloud compares against it.
     */
    private int cloudType;
    /**
     * Read from the "fid" extra; moveFiles sends it as the target folder.
     */
    private String folderId;
    private DalneTiaAdapter adapter;
    private SwipeRecyclerView recyclerView;
    private CToolbar toolbar;
    private View editToolbar;
    private Button moveButton;
    private Button deleteButton;
    /**
     * Folder whose contents are listed. Null means the root, and the sort requests then send "0"
     * as the parent id. It also decides move permission, shared-folder handling in delete, and the
     * share id used in removeShares.
     */
    private DalneTiaFile1 parentFolder;
    /**
     * Checked rows. isSelected matches them by equals and refreshAfterRemove matches them by
     * resid. The field starts as an ArrayList and is never reassigned, so the ArrayList cast in
     * startMoveToFolder holds.
     */
    private List<DalneTiaFile1> selectedFiles = new ArrayList<>();
    private View loadingView;
    /**
     * Called for each step of a drag. Swapping the two neighbours in files moves the dragged item
     * one slot at a time, so files keeps the order shown on screen. Returning true accepts the
     * step, and a swipe dismiss does nothing.
     */
    private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = viewHolder1.getAdapterPosition();
            Collections.swap(files, fromPos, toPos);
            adapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {

        }
    };
    /**
     * Whether the confirm action in the toolbar's right slot is shown. A drag that ends in a new
     * position sets it, and it is cleared when that drop had to be corrected.
     */
    private boolean rightActionShown;
    /**
     * Inclusive span of positions touched by drags since the screen opened; -1 means no drag has
     * finished yet. sortSelectedRange sends only this slice. Each drag widens the span: drags 5→2
     * and then 7→6 leave rangeStart 2 and rangeEnd 7.
     */
    private int rangeStart = -1;
    private int rangeEnd = -1;
    private OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {
        // Adapter position where the current drag began; it is compared with the landing position
        // when the drag returns to idle.
        private int fromPos;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {

            if (i == ItemTouchHelper.ACTION_STATE_DRAG) {
                fromPos = viewHolder.getAdapterPosition();
            } else if (i == ItemTouchHelper.ACTION_STATE_IDLE) {
                // On release the holder's position is where the item landed. If the item did not
                // move, or either position is -1 (a detached holder), no range or toolbar work is
                // done.
                int toPos = viewHolder.getAdapterPosition();
                if (toPos == fromPos || fromPos < 0 || toPos < 0) return;
                rightActionShown = true;
                // A drop needs correcting only when the moved item's topsort is zero and it sits
                // next to an item with topsort above zero. Moving down, the item checked is the
                // one just above the landing spot; moving up, it is the one just below. Both
                // indexes stay in range: moving down gives toPos of at least 1, and moving up
                // gives toPos below fromPos, so toPos + 1 exists.
                boolean needSwap=false;
                if (toPos > fromPos) {
                    if (files.get(toPos - 1).getTopsort() > 0 && files.get(toPos).getTopsort() == 0) {
                        needSwap = true;
                    }
                } else {
                    if (files.get(toPos + 1).getTopsort() > 0 && files.get(toPos).getTopsort() == 0) {
                        needSwap=true;
                    }
                }

                // needSwap requires the moved item's topsort to be zero, so the else branch below
                // always applies and reinserts the item before the first item whose topsort is
                // zero. For example, topsorts [3,2,0,0] with index 3 dragged to index 1 give
                // [3,0,2,0]. The item below has topsort 2, so the moved item is removed, leaving
                // [3,2,0], and reinserted at index 2 to give [3,2,0,0] with toPos 2. The confirm
                // action is then hidden.
                if (needSwap) {
                    rightActionShown = false;
                    DalneTiaFile1 removeFile = files.remove(toPos);
                    for (int i1 = 0; i1 < files.size(); i1++) {
                        if (removeFile.getTopsort()>1){
                            if (files.get(i1).getTopsort() != removeFile.getTopsort()){
                                files.add(i1, removeFile);
                                toPos=i1;
                                break;
                            }
                        }else {
                            if (files.get(i1).getTopsort() == removeFile.getTopsort()) {
                                files.add(i1, removeFile);
                                toPos=i1;
                                break;
                            }
                        }
                    }
                    // If the scan found no match, toPos still holds the old landing index, which
                    // may now be past the end or point at another item. The item is then appended
                    // and toPos becomes the last index.
                    if (toPos >= files.size() || files.get(toPos) != removeFile) {
                        files.add(removeFile);
                        toPos = files.size() - 1;
                    }
                    adapter.notifyDataSetChanged();
                }
                // The first drag seeds the span with its own ends. The min and max calls below
                // then widen the span with both ends of this drag, whichever direction it went.
                if (rangeStart == -1 || rangeEnd == -1) {
                    rangeStart = fromPos;
                    rangeEnd = toPos;
                }
                rangeStart = Math.min(rangeStart, fromPos);
                rangeStart = Math.min(rangeStart, toPos);
                rangeEnd = Math.max(rangeEnd, fromPos);
                rangeEnd = Math.max(rangeEnd, toPos);

                updateRightAction();

            }
        }
    };

    /**
     * Tapping a row flips its cb_selector checkbox; selectedFiles is not changed here.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int i) {
            CheckBox chkSelector = view.findViewById(R.id.cb_selector);
            chkSelector.setChecked(!chkSelector.isChecked());
        }
    };


    private DalneTiaAdapter.ItemActionListener selectionListener = new DalneTiaAdapter.ItemActionListener() {
        @Override
        public boolean isSelected(DalneTiaFile1 dalneTiaFile1) {
            return selectedFiles.contains(dalneTiaFile1);
        }

        @Override
        public void onSelectChanged(boolean b, DalneTiaFile1 dalneTiaFile1) {
            // add does not check for an existing entry, and remove drops only the first equal one.
            // Either way the select-all label and the move and delete buttons are refreshed
            // afterwards.
            if (b) {
                selectedFiles.add(dalneTiaFile1);
            } else {
                selectedFiles.remove(dalneTiaFile1);
            }
            updateSelectAllButton();
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {
            recyclerView.startDrag(holder);
        }
    };


    private CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar CToolbar, View view) {
            // The left action goes through onBackPressed, so the current order is still returned
            // to the caller.
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getLeftAction2()) {
                // Toggle. When every file is selected the selection is cleared; otherwise the
                // selection is replaced by all files, so a partial selection becomes a full one.
                if (isAllSelected()) {
                    selectedFiles.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    selectedFiles.clear();
                    selectedFiles.addAll(files);
                    adapter.notifyDataSetChanged();
                }
                updateSelectAllButton();
            } else if (view == toolbar.getRightAction()) {
                sortSelectedRange();
            }
        }
    };


    /**
     * Returns early when the span ends past the list, for example after deletes have shrunk files.
     */
    private void sortSelectedRange() {
        if (rangeEnd + 1 > files.size()) {
            return;
        }
        // subList is a view of files covering rangeStart through rangeEnd inclusive.
        List<DalneTiaFile1> sortedFiles = files.subList(rangeStart, rangeEnd + 1);
        List<DalneTiaFile1> topList = new ArrayList<>();
        List<DalneTiaFile1> noTopList = new ArrayList<>();
        for (DalneTiaFile1 file : sortedFiles) {
            // Items with topsort above one go to topList; every other item, including topsort one,
            // goes to noTopList.
            if (file.getTopsort()>1){
                topList.add(file);
            }else {
                noTopList.add(file);
            }
        }
        // A group is sent only when it holds at least two items. For a span with topsorts [2,0,0],
        // topList has one item and noTopList has two, so only updateSort runs. For [2,3,0], only
        // the topsort request runs, and no follow-up is sent because noTopList has a single item.
        // If neither group reaches two, nothing is sent and the screen stays open.
        if (topList.size() > 1 && noTopList.size() > 1) {
            //top and sort update
            updateTopAndSort(topList,noTopList);
        }else if (topList.size()>1){
            //only top
            updateTopSort(topList,noTopList);
        }else if (noTopList.size()>1){
            //only sort
            updateSort(noTopList);
        }
    }

    /**
     * Delegates to updateTopSort, which itself chains updateSort when noTopList has more than one
     * item.
     */
    private void updateTopAndSort(List<DalneTiaFile1> topList, List<DalneTiaFile1> noTopList) {
        updateTopSort(topList,noTopList);
    }

    private void updateSort(List<DalneTiaFile1> noTopList) {
        // Builds two comma-separated strings in current list order, aligned by index: the resids
        // and each item's own sort value. For example, resids "a,b" go with sorts "4,7".
        String resIds = joinResids(noTopList);
        String sorts = joinSorts(noTopList);
        ApiClients.builder()
                  .interceptors(new Interceptor[]{new TokenInterceptor()})
                  .baseUrl("https://dalnetia.example/")
                  .create(DalneTiaApi.class)
                  .sortUserFiles(AccountManager.getInstance().getAccount().getPuid(), parentFolder == null ? "0" : parentFolder.getResid(), resIds, sorts)
                  .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                      @Override
                      public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                          // Loading shows the overlay. Success hides it, and only a true result
                          // shows the server message, posts DalneTiaSelection and finishes. A
                          // false result or an error just hides the overlay and leaves the screen
                          // open, so confirm can be pressed again.
                          if (resource.isLoading()) {
                              loadingView.setVisibility(View.VISIBLE);
                          } else if (resource.isSuccess()) {
                              loadingView.setVisibility(View.GONE);
                              if (resource.data != null && resource.data.getResult()) {
                                  ToastUtils2.showText(CloudBatchEditActivity.this, resource.data.getMsg());
                                  EventBus.getDefault().post(new DalneTiaSelection());
                                  finish();
                              }
                          } else if (resource.isError()) {
                              loadingView.setVisibility(View.GONE);
                          }
                      }
                  });
    }

    /**
     * Same request shape as updateSort, sent through setupTopSort with topList. noTopList is read
     * only after that request succeeds.
     */
    private void updateTopSort(List<DalneTiaFile1> topList, List<DalneTiaFile1> noTopList) {
        String resIds = joinResids(topList);
        String sorts = joinSorts(topList);
        ApiClients.builder()
                  .interceptors(new Interceptor[]{new TokenInterceptor()})
                  .baseUrl("https://dalnetia.example/")
                  .create(DalneTiaApi.class)
                  .setupTopSort(AccountManager.getInstance().getAccount().getPuid(), parentFolder == null ? "0" : parentFolder.getResid(), resIds, sorts)
                  .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                      @Override
                      public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                          if (resource.isLoading()) {
                              loadingView.setVisibility(View.VISIBLE);
                          } else if (resource.isSuccess()) {
                              loadingView.setVisibility(View.GONE);
                              if (resource.data != null && resource.data.getResult()) {
                                  // Chaining here makes the second request wait for the first, and
                                  // a failed first request means the second is never sent.
                                  if (noTopList.size()>1){
                                      //need sort
                                      updateSort(noTopList);
                                  }else {
                                      ToastUtils2.showText(CloudBatchEditActivity.this, resource.data.getMsg());
                                      EventBus.getDefault().post(new DalneTiaSelection());
                                      finish();
                                  }

                              }
                          } else if (resource.isError()) {
                              loadingView.setVisibility(View.GONE);
                          }
                      }
                  });
    }


    /**
     * Extras are read before initViews because the adapter and the select-mode check need files
     * and parentFolder. The "list" extra is required, since every list method works on files.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_batch_edit);
        Intent extra = getIntent();
        if (extra != null) {
            files = extra.getParcelableArrayListExtra("list");
            parentFolder = extra.getParcelableExtra("folder");
            cloudType = extra.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            folderId = extra.getStringExtra("fid");
        }
        initViews();
    }

    /**
     * Views must be found before updateSelectAllButton runs at the end, because it reads the
     * toolbar, the edit toolbar and both buttons.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.common_batch_edit));
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.list_view);
        adapter = new DalneTiaAdapter(this, files);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMoveListener(itemMoveListener);
        recyclerView.setOnItemStateChangedListener(itemStateListener);
        recyclerView.setAdapter(adapter);
        // Select mode is on unless DalneTiaUtils.isMoveDisabled reports that the parent folder
        // blocks moving.
        if (!DalneTiaUtils.isMoveDisabled(parentFolder)) {
            adapter.setSelectMode(true);
        } else {
            adapter.setSelectMode(false);
        }
        adapter.setListener(selectionListener);
        editToolbar = findViewById(R.id.edit_toolbar);
        moveButton = (Button) findViewById(R.id.btn_move);
        moveButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        updateSelectAllButton();
    }


    /**
     * Routes the two bottom buttons: move opens the folder chooser, and delete asks for
     * confirmation first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_move:
                startMoveToFolder();
                break;
            case R.id.btn_delete:
                showDeleteConfirm();
                break;
        }
    }

    /**
     * Cancel only dismisses the dialog; confirm runs deleteSelected.
     */
    private void showDeleteConfirm() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText(getResources().getString(R.string.cloud_delete));
        dialog.setCancelButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        });
        dialog.show();
    }


    /**
     * 删除选中的文件；共享文件夹内或不属于自己的共享文件改为从共享中移除
     */
    private void deleteSelected() {
        // Every selected file ends up in exactly one of the two lists below, so at least one of
        // them is non-empty after this guard.
        if (selectedFiles.isEmpty()) return;
        List<DalneTiaFile1> canDeleteList = new ArrayList<>();
        List<DalneTiaFile1> noPermissionList=new ArrayList<>();
        // Inside a shared folder, every selected item is removed from the share and ownership is
        // not checked.
        if (DalneTiaUtils.isSharedFolder(parentFolder)){
            noPermissionList.addAll(selectedFiles);
        }else {
            for (DalneTiaFile1 selectedFile : selectedFiles) {
                if (selectedFile.getShareInfo() != null) {
                    // A shared item is deleted outright when the current account's puid equals the
                    // share owner; otherwise it is removed from the share. Items without share
                    // info are deleted.
                    if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), selectedFile.getShareInfo().getOwner())) {
                        canDeleteList.add(selectedFile);
                    } else {
                        noPermissionList.add(selectedFile);
                    }
                } else {
                    canDeleteList.add(selectedFile);
                }
            }
        }

        // For the unit cloud the two lists are not used; the whole selection is sent through
        // moveFiles to folderId instead.
        if (isNotUnitCloud()) {
            removeThenSort(canDeleteList,noPermissionList);
        } else {
            moveFiles(selectedFiles);
        }
    }

    /**
     * Compares ordinals, so cloudType must hold a CLOUD_TYPE ordinal.
     */
    private boolean isNotUnitCloud() {
        return cloudType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }

    private void removeThenSort(List<DalneTiaFile1> canDeleteList,List<DalneTiaFile1> noPermissionList) {
        // Delete runs first. Share removal starts only after the delete returns a true result;
        // with nothing to remove from a share, the list is refreshed directly. When nothing can be
        // deleted, the code skips straight to share removal.
        if (!canDeleteList.isEmpty()) {
            ApiClients.builder()
                      .interceptors(new Interceptor[]{new TokenInterceptor()})
                      .converter(new ResponseConverter<CloudBaseResponse>() {
                          @Override
                          public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                              // The body is read as text and parsed into CloudBaseResponse with
                              // JsonParser.
                              String json = responseBody.string();
                              return JsonParser.getInstance()
                                               .fromJson(json, CloudBaseResponse.class);
                          }
                      })
                      .baseUrl("https://dalnetia.example/")
                      .create(DalneTiaApi.class)
                      .deleteFiles(AccountManager.getInstance()
                                       .getAccount()
                                       .getPuid(), joinResidsText(canDeleteList))
                      .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                          @Override
                          public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                              if (resource.isLoading()) {
                                  loadingView.setVisibility(View.VISIBLE);
                              } else if (resource.isSuccess()) {
                                  loadingView.setVisibility(View.GONE);
                                  if (resource.data != null && resource.data.getResult()) {
                                      if (!noPermissionList.isEmpty()){
                                          removeShares(noPermissionList);
                                      }else {
                                          refreshAfterRemove();
                                      }
                                  }
                              } else if (resource.isError()) {
                                  loadingView.setVisibility(View.GONE);
                              }
                          }
                      });
        }else {
            if (!noPermissionList.isEmpty()) removeShares(noPermissionList);
        }

    }

    /**
     * One share id is used for the whole batch, and callers pass only non-empty lists. Any
     * exception while building the request, such as missing share info on both the parent and the
     * first item, is printed, and no request is sent, so the selection is left unchanged.
     */
    private void removeShares(List<DalneTiaFile1> cancelList) {
        try {
            String shareId = "";
            // The share id comes from the current folder's share info, or else from the first
            // item's. All items in cancelList are removed from that one share.
            if (parentFolder != null && parentFolder.getShareInfo() != null) {
                shareId = parentFolder.getShareInfo()
                                      .getRw()
                                      .getShareid();
            } else {
                shareId = cancelList.get(0).getShareInfo()
                                      .getRw()
                                      .getShareid();
            }
            ApiClients.builder()
                      .interceptors(new Interceptor[]{new TokenInterceptor()})
                      .converter(new ResponseConverter<CloudBaseResponse>() {
                          @Override
                          public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                              String json = responseBody.string();
                              return JsonParser.getInstance()
                                               .fromJson(json, CloudBaseResponse.class);
                          }
                      }).baseUrl("https://dalnetia.example/")
                      .create(DalneTiaApi.class)
                      .deleteShareFiles(AccountManager.getInstance()
                                       .getAccount()
                                       .getPuid(), shareId, joinResidsText(cancelList))
                      .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                          @Override
                          public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                              if (resource.isLoading()) {
                                  loadingView.setVisibility(View.VISIBLE);
                              } else if (resource.isSuccess()) {
                                  loadingView.setVisibility(View.GONE);
                                  if (resource.data != null && resource.data.getResult()) {
                                      refreshAfterRemove();
                                  }
                              } else if (resource.isError()) {
                                  loadingView.setVisibility(View.GONE);
                              }
                          }
                      });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the share id of every item, so each item needs share info with its rw part. The
     * overlay stays hidden in every state, and a true result refreshes the list like the other
     * removals.
     */
    private void cancelShares(List<DalneTiaFile1> cancelList) {
        try {
            ApiClients.builder()
                      .interceptors(new Interceptor[]{new TokenInterceptor()})
                      .converter(new ResponseConverter<CloudBaseResponse>() {
                          @Override
                          public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                              String json = responseBody.string();
                              return JsonParser.getInstance()
                                               .fromJson(json, CloudBaseResponse.class);
                          }
                      }).baseUrl("https://dalnetia.example/")
                      .create(DalneTiaApi.class)
                      .cancelShare(AccountManager.getInstance()
                                       .getAccount()
                                       .getPuid(), joinShareIds(cancelList))
                      .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                          @Override
                          public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                              if (resource.isLoading()) {
                                  loadingView.setVisibility(View.GONE);
                              } else if (resource.isSuccess()) {
                                  loadingView.setVisibility(View.GONE);
                                  if (resource.data != null && resource.data.getResult()) {
                                      refreshAfterRemove();
                                  }
                              } else if (resource.isError()) {
                                  loadingView.setVisibility(View.GONE);
                              }
                          }
                      });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field; callers pass the whole selection. Sends the puid, folderId
     * and the comma-joined resids, and a true result prunes those rows.
     */
    private void moveFiles(List<DalneTiaFile1> selectedFiles) {
        ApiClients.builder()
                  .interceptors(new Interceptor[]{new TokenInterceptor()})
                  .converter(new ResponseConverter<CloudBaseResponse>() {
                      @Override
                      public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                          return GsonProvider.fromJson(responseBody.string(), CloudBaseResponse.class);
                      }
                  })
                  .baseUrl("https://dalnetia.example/")
                  .create(DalneTiaApi.class)
                  .moveFiles(AccountManager.getInstance()
                                   .getAccount()
                                   .getPuid(), folderId, joinResidsText(selectedFiles))
                  .observe(this, new Observer<Resource2<CloudListResponse>>() {
                      @Override
                      public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                          if (resource.isLoading()) {
                              loadingView.setVisibility(View.VISIBLE);
                          } else if (resource.isSuccess()) {
                              loadingView.setVisibility(View.GONE);
                              if (resource.data != null && resource.data.getResult()) {
                                  refreshAfterRemove();
                              }
                          } else if (resource.isError()) {
                              loadingView.setVisibility(View.GONE);
                          }
                      }
                  });
    }

    /**
     * Joins resids with commas and no trailing comma: items a, b, c give "a,b,c", and an empty
     * list yields no text.
     */
    private String joinResids(List<DalneTiaFile1> topIds) {
        String residsRes = "";
        for (int i = 0; i < topIds.size(); i++) {
            DalneTiaFile1 dalneTiaFile = topIds.get(i);
            if (i == topIds.size() - 1) {
                residsRes = residsRes + dalneTiaFile.getResid();
            } else {
                residsRes = residsRes + dalneTiaFile.getResid() + ",";
            }
        }
        return residsRes;
    }

    /**
     * Same format as joinResids, but uses each item's getSort value.
     */
    private String joinSorts(List<DalneTiaFile1> topSorts) {
        String sortRes = "";
        for (int i = 0; i < topSorts.size(); i++) {
            DalneTiaFile1 dalneTiaFile = topSorts.get(i);
            if (i == topSorts.size() - 1) {
                sortRes = sortRes + dalneTiaFile.getSort();
            } else {
                sortRes = sortRes + dalneTiaFile.getSort() + ",";
            }
        }
        return sortRes;
    }


    //拼接资源id以逗号分隔
    private String joinResidsText(List<DalneTiaFile1> list) {
        // Produces the same text as joinResids; the + "" turns each resid into a string before it
        // is appended.
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < list.size(); j++) {
            if (j == list.size() - 1) {
                sb.append(list.get(j)
                              .getResid() + "");
            } else {
                sb.append(list.get(j)
                              .getResid() + ",");
            }
        }
        return sb.toString();
    }

    //拼接分享ids以逗号分隔
    private String joinShareIds(List<DalneTiaFile1> list) {
        // Every item must carry share info with an rw part, or the chained calls throw.
        StringBuilder sbShareId = new StringBuilder();
        for (int j = 0; j < list.size(); j++) {
            if (j == list.size() - 1) {
                sbShareId.append(list.get(j)
                                     .getShareInfo()
                                     .getRw()
                                     .getShareid() + "");
            } else {
                sbShareId.append(list.get(j)
                                     .getShareInfo()
                                     .getRw()
                                     .getShareid() + ",");
            }
        }
        return sbShareId.toString();
    }

    /**
     * Runs only after a server success. Rows are matched by resid through StringUtils3.isEqual, so
     * any entry with a selected resid is dropped. Iterator.remove avoids a
     * ConcurrentModificationException during the scan. The selection is cleared only after the
     * loop, because the loop reads it.
     */
    private void refreshAfterRemove() {
        Iterator<DalneTiaFile1> iterator = files.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 file = iterator.next();
            for (DalneTiaFile1 f : selectedFiles) {
                if (StringUtils3.isEqual(file.getResid(), f.getResid())) {
                    iterator.remove();
                    break;
                }
            }
        }
        selectedFiles.clear();
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new DalneTiaSelection());
        updateSelectAllButton();
        EventBus.getDefault().post(new DalneTiaSelection());
    }


    private boolean hasSelection() {
        return selectedFiles.size() > 0;
    }

    /**
     * Compares sizes only, e.g. 3 selected of 3 files. Both lists must be non-empty, so an empty
     * list never counts as all selected.
     */
    private boolean isAllSelected() {
        return !selectedFiles.isEmpty() && !files.isEmpty() && selectedFiles.size() == files.size();
    }

    /**
     * With no files left, the edit toolbar and the select-all toggle are hidden. Otherwise the
     * buttons are refreshed and the toggle reads either cancel-all or select-all, depending on
     * isAllSelected.
     */
    private void updateSelectAllButton() {
        if (files.isEmpty()) {
            editToolbar.setVisibility(View.GONE);
            toolbar.getLeftAction2()
                   .setVisibility(View.GONE);
        } else {
            editToolbar.setVisibility(View.VISIBLE);
            updateActionButtons();
            if (isAllSelected()) {
                toolbar.getLeftAction2()
                       .setText(getString(R.string.public_cancel_select_all));
                toolbar.getLeftAction2()
                       .setTextColor(Color.parseColor("#0099FF"));
                toolbar.getLeftAction2()
                       .setVisibility(View.VISIBLE);
            } else {
                toolbar.getLeftAction2()
                       .setText(getString(R.string.public_select_all));
                toolbar.getLeftAction2()
                       .setTextColor(Color.parseColor("#0099FF"));
                toolbar.getLeftAction2()
                       .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the confirm text in the right slot when rightActionShown is set, and hides the slot
     * otherwise.
     */
    private void updateRightAction() {
        if (rightActionShown) {
            toolbar.getRightAction().setText(getResources().getString(R.string.positive));
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
    }

    private void updateActionButtons() {
        // With no selection both buttons are greyed and not clickable, and move is hidden when the
        // parent folder blocks moving.
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            if (DalneTiaUtils.isMoveDisabled(parentFolder)) {
                moveButton.setVisibility(View.GONE);
            } else {
                moveButton.setVisibility(View.VISIBLE);
            }

            moveButton.setClickable(false);
            deleteButton.setClickable(false);
            moveButton.setTextColor(Color.parseColor("#666666"));
            deleteButton.setTextColor(Color.parseColor("#666666"));
            moveButton.setBackgroundColor(Color.parseColor("#F9F9F9"));
            deleteButton.setBackgroundColor(Color.parseColor("#F9F9F9"));
        } else if (DalneTiaUtils.isMoveDisabled(parentFolder)) {
            moveButton.setClickable(false);
            deleteButton.setClickable(true);
            moveButton.setTextColor(Color.parseColor("#666666"));
            deleteButton.setTextColor(Color.parseColor("#FFFFFF"));
            moveButton.setBackgroundColor(Color.parseColor("#F9F9F9"));
            moveButton.setVisibility(View.GONE);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        } else if (hasSharedFolderSelected()) {
            moveButton.setClickable(false);
            deleteButton.setClickable(true);
            moveButton.setTextColor(Color.parseColor("#666666"));
            deleteButton.setTextColor(Color.parseColor("#FFFFFF"));
            moveButton.setBackgroundColor(Color.parseColor("#F9F9F9"));
            moveButton.setVisibility(View.GONE);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        } else {
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setClickable(true);
            deleteButton.setClickable(true);
            moveButton.setTextColor(Color.parseColor("#FFFFFF"));
            deleteButton.setTextColor(Color.parseColor("#FFFFFF"));
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        }
    }

    /**
     * 判断当前文件夹（若已共享）或选中的文件夹是否为共享读写文件夹
     */
    private boolean hasSharedFolderSelected() {
        // When the parent has share info, only the parent's restype decides the result and the
        // selection is not examined. Otherwise only selected folders (isIsfile false) are compared
        // against the enum constant's name.
        Iterator<DalneTiaFile1> iterator = selectedFiles.iterator();
        if (parentFolder != null && parentFolder.getShareInfo() != null) {
            if (StringUtils3.isEqual(parentFolder.getRestype(), DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name())) {
                return true;
            }
            return false;
        } else {
            while (iterator.hasNext()) {
                DalneTiaFile1 file = iterator.next();
                if (!file.isIsfile()) {
                    if (StringUtils3.isEqual(file.getRestype(), DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing with an empty selection. The chooser receives the selection as "moveList" and
     * the parent as "parentItem"; this screen only waits for its result.
     */
    private void startMoveToFolder() {
        if (selectedFiles.isEmpty())
            return;
        Intent intent = new Intent(this, CloudChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("moveList", (ArrayList<? extends Parcelable>) selectedFiles);
        bundle.putParcelable("parentItem", parentFolder);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_FOLDER);
    }

    /**
     * A RESULT_OK from the chooser is passed up and this screen closes. Any other result keeps the
     * screen open with its current state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_FOLDER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Returns files, reordered and pruned, with RESULT_CANCELED. The result is set before super
     * because super finishes the activity. The cast holds because files comes from
     * getParcelableArrayListExtra, which returns an ArrayList.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) files);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }
}
