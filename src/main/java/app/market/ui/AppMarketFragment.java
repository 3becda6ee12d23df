/*
 * Shows a list of resources fetched from the URL passed in the fragment arguments. onCreateView
 * builds the views, list and adapter in initView, then calls loadData. loadData starts a
 * ResourceLoadTask whose callback refills the same list and refreshes the adapter, showing and
 * hiding the spinner around the request. A tapped row is passed to a ResourcePresenter.
 */
package app.market.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.to.TData;
import com.fanzhou.to.TList;

import app.async.DefaultTaskCallback;
import app.base.StackFragment;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class AppMarketFragment extends StackFragment implements View.OnClickListener, AdapterView.OnItemClickListener
		, ResourceAdapter2.ResourceClickListener {
    
    public TextView titleView;
    public TextView tvStatus;
    public Button backButton;
    
    public ListView listView;
    public View progressView;
    
    public List<Resource> resources;
    public ResourceAdapter2 adapter;
    
    public ResourcePresenter presenter;
    
    public AppMarketFragment(){
    }
    
    /**
     * The keys "url" and "title" are the ones read later by loadData and initView; changing them
     * here requires changing them there too.
     */
    public static AppMarketFragment newInstance(String url, String title){
        AppMarketFragment fragment = new AppMarketFragment();
        
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        
        return fragment;
    }

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onClick(View v) {
        if(v == backButton){
            getActivity().onBackPressed();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_market, null);
        // initView must run first, because the task callback writes into resources, adapter and
        // progressView, which initView creates.
        initView(view);
        loadData();
        return view;
    }
    
    private void loadData(){
        ResourceLoadTask task = new ResourceLoadTask(getActivity());
        DefaultTaskCallback callback = new DefaultTaskCallback(){

            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override
            public void onPostExecute(Object obj) {
                // ResourceLoadTask sets result 1 when the response text was non-empty and 0
                // otherwise. That code decides between showing data and showing the error message.
                TData<TList> result = (TData<TList>)obj;
                if(result.getResult() == 1){
                    if(result.getData() != null){
                        List<Resource> list = (List<Resource>) result.getData().getList();
                        // Clearing and refilling in place keeps the adapter bound to the same list
                        // object. Replacing the field with a new list would leave the adapter
                        // showing old rows.
                        resources.clear();
                        resources.addAll(list);
                        adapter.notifyDataSetChanged();
                    }else {
                        ToastUtils2.show(getActivity(), "目前还没有数据噢");
                    }
                }else {
                    String msg = result.getErrorMsg();
                    // An empty error message produces no toast, so a failure can pass silently
                    // apart from the spinner disappearing.
                    if (!StringUtils3.isEmpty(msg)) {
                        ToastUtils2.show(getActivity(), msg);
                    }
                }
                // The spinner is hidden on every outcome, success or failure.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }
            
        };
        task.setCallback(callback);
        String url = "";
        if(getArguments() != null){
            url = getArguments().getString("url");
        }
        // With no arguments or an empty URL the task never runs. No spinner, toast or data
        // appears.
        if(!StringUtils3.isEmpty(url)){
            task.execute(url);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    private void initView(View view){
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        backButton = (Button) view.findViewById(R.id.btnBack);
        listView = (ListView) view.findViewById(R.id.lvContent);
        progressView = view.findViewById(R.id.pbContentWait);
        view.findViewById(R.id.btnDone).setVisibility(View.GONE);
        
        // This list is the single instance shared by the adapter, the load callback and
        // onItemClick.
        resources = new ArrayList<Resource>();
        adapter = new ResourceAdapter2(getActivity(), resources);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // A non-empty title argument wins; otherwise the app_market_title string is shown.
        if(getArguments() != null && !StringUtils3.isEmpty(getArguments().getString("title"))){
            titleView.setText(getArguments().getString("title"));
        }else {
            titleView.setText(R.string.app_market_title);
        }
        
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        
        presenter = new ResourcePresenter(getActivity(), tvStatus);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if(presenter != null){
            // The row position indexes resources directly, which matches the adapter because both
            // use the same list.
            presenter.selectResource(resources.get(position));
        }
    }

    @Override
    public void onResourceSelected(String resourceType,
            IResourceInfo resourceInfo) {
        
    }

    @Override
    public void onResourceSelectedWithTime(String resourceType,
            IResourceInfo resourceInfo, long time) {
        
    }
    
}
