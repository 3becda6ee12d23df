/*
 * Handles row actions in the group resource list for GroupResourceFragment, reaching its context,
 * group and launcher through that class's static accessors. Folder rows open another resource list
 * screen, cloud-file rows go to the download service and other rows launch through
 * ResourceLauncher. The option action shows a confirm dialog whose wording and delete mode depend
 * on authorship.
 */
package topic.body;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.branch.ResourceAdapter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;

import app.cloud.upload.DalneTiaUtils;
import app.course.list.ResourceCollector;
import app.group.select.GroupNavigator;
import app.net.http2.StringUtils3;
import com.alibaba.android.arouter.launcher.ARouter;

public class ResourceItemActionListener implements ResourceAdapter.OnResourceActionListener {

    public final GroupResourceFragment fragment;

    public ResourceItemActionListener(GroupResourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(Resource resource) {
        // Lets the user pick a folder and collect the resource into it; ResourceOperationCallback
        // receives the outcome.
        ResourceCollector.pickFolderAndCollect(GroupResourceFragment.getHostContext(fragment), resource, new ResourceOperationCallback(this));
    }

    @Override
    public void onResourceOption(Resource resource) {

        final CustomerDialog dialog = new CustomerDialog(GroupResourceFragment.getHostContext(fragment));
        final boolean deleteMode;
        // Delete mode applies only to cataid "100000001" items whose parsed author puid equals the
        // current account's puid. All other items get the removal wording and deleteMode false.
        if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
            if(ResourceClassBridge.parseAuthorPuid(resource.getContent())!=null
                    &&ResourceClassBridge.parseAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getCurrentAccount().getPuid())){
                deleteMode = true;
                dialog.setMessageText(fragment.getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)"));
            }else {
                deleteMode = false;
                dialog.setMessageText(fragment.getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)"));
            }
        } else{
            deleteMode = false;
            dialog.setMessageText(fragment.getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)"));
        }
        dialog.setCancelButton(fragment.getString(R.string.something_xuexitong_cancle), new CancelClickListener(this,dialog));
        // The confirm listener receives deleteMode, so the action it takes follows the same
        // authorship check as the message.
        dialog.setConfirmButton(fragment.getString(R.string.something_xuexitong_ok), new ConfirmClickListener(this,resource,deleteMode));
        dialog.show();
    }

    @Override
    public void onItemClick(Resource resource) {
        // Folder rows open a new resource list screen for the group with the arguments 0 and
        // 64172, rather than navigating inside the current fragment.
        if (StringUtils3.isEqual("100000017", resource.getCataid())) {
            GroupNavigator.openResourceList(
                    fragment.getActivity(),
                    GroupResourceFragment.getGroup(fragment),
                    resource,
                    0,
                    64172);
        } else if(resource.getContents() instanceof YunPan) {
            openCloudFile(resource, (YunPan) resource.getContents());
        } else {
            GroupResourceFragment.getResourceOpener(fragment)
                    .launchWithLogin(fragment.getContext(), fragment, resource);
        }
    }

    /**
     * The YunPan content is converted to a file, renamed to the YunPan name, and sent with the
     * resource's forbidDownload flag and an analysis object with bookFrom 2.
     */
    private void openCloudFile(Resource resource, YunPan yunPan) {
        DalneTiaFile1 file = DalneTiaUtils.convertToDalneTiaFile(yunPan);
        file.setName(yunPan.getName());
        CloudParams params = new CloudParams();
        params.setDalneTiaFile(file);
        params.setForbidDownload(resource.getForbidDownload());
        YunPanAnalysis analysis = new YunPanAnalysis();
        analysis.setBookFrom(2);
        params.setAnalysisObject(analysis);
        ARouter.getInstance()
                .navigation(IDalneTiaService.class)
                .startDownload(fragment.getContext(), params);
    }

}
