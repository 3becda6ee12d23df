/*
 * A full-screen dialog where the user types an optional note and sends a request to join the group
 * passed in its arguments. The positive layout and the positive button both call
 * submitJoinRequest. That method disables them, shows a progress bar, builds the join URL and
 * starts a DepDataLoader through the LoaderManager, with the note in a fields map.
 * JoinRequestLoaderCallbacks re-enables the controls when the loader finishes, dismisses the
 * dialog on result 1 and reports outcomes to the optional JoinListener. readArguments must have
 * set group before a request is sent, because the URL is built from it.
 */
package app.group;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import java.util.HashMap;

import app.api.ApiUrls2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

public class JoinGroupDialog extends DialogFragment {
    /**
     * Argument keys read by readArguments; build the Bundle with these and pass it to newInstance.
     */
    public static final String ARG_GROUP = "group";
    public static final String ARG_FOLDER_ID = "folderid";
    /**
     * The same id is reused for every submit, and the old loader is destroyed before initLoader,
     * so each submit gets a new loader instead of reusing the existing one and its data.
     */
    public static final int LOADER_ID = 240;

    public LoaderManager loaderManager;

    public Group group;
    public String folderId;

    public RelativeLayout positiveLayout;
    public Button positiveButton;
    public ProgressBar loadingBar;

    public EditText contentEdit;
    public JoinListener listener;

    private void initLoaderManager() {
        loaderManager = getLoaderManager();
    }

    /**
     * Returns false when there are no arguments or no group; a missing folder id defaults to "0".
     */
    private boolean readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        group = arguments.getParcelable(ARG_GROUP);
        folderId = arguments.getString(ARG_FOLDER_ID, "0");
        return group != null;
    }

    private void initView(View rootView) {
        contentEdit = (EditText) rootView.findViewById(R.id.etContent);

        // Cancel hides the keyboard before dismissing, then notifies the listener.
        Button btnNegative = (Button) rootView.findViewById(com.elnoren.mobile.R.id.btnNegative);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(contentEdit);
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // The positive layout and the positive button both submit the trimmed text; both are
        // disabled while a request is pending.
        positiveLayout = (RelativeLayout) rootView.findViewById(com.elnoren.mobile.R.id.rlPositive);
        positiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString().trim();
                submitJoinRequest(content);
            }
        });

        loadingBar = (ProgressBar) rootView.findViewById(com.elnoren.mobile.R.id.pbLoading);
        positiveButton = (Button) rootView.findViewById(com.elnoren.mobile.R.id.btnPositive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString().trim();
                submitJoinRequest(content);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, which is why it is called
        // here; the window is then given a transparent background and full size.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(com.elnoren.mobile.R.layout.pw_join_group_request, null);
        // When the arguments are invalid the dialog is dismissed, but the view is still set up and
        // returned so onCreateView completes normally.
        if (!readArguments()) {
            dismissAllowingStateLoss();
        }
        initView(view);
        initLoaderManager();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Drops any earlier loader, locks the positive controls, shows progress and notifies the
     * listener. It then builds the URL from the current account uid, the group id, a fixed 1,
     * folderId and the bbsid (empty when missing). The note goes in as "joinDesc" only when it is
     * non-empty; the map is handed to the callbacks, which put it into the args in onCreateLoader.
     */
    public void submitJoinRequest(String content) {
        loaderManager.destroyLoader(LOADER_ID);
        loadingBar.setVisibility(View.VISIBLE);
        positiveLayout.setEnabled(false);
        positiveButton.setEnabled(false);
        positiveButton.setTextColor(Color.parseColor("#FF666666"));
        if (listener != null) {
            listener.onRequestStart();
        }

        Bundle args = new Bundle();
        String url = ApiUrls2.joinCircleUrl(
                AccountManager.getInstance().getAccount().getUid(),
                group.getId(),
                1,
                folderId,
                group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "");
        HashMap<String, String> fieldsMap = new HashMap<>();
        try {
            if (!StringUtils3.isEmpty(content)) {
                fieldsMap.put("joinDesc", content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        args.putString("url", url);
        // Repeated taps are blocked by the disabled state until onLoadFinished re-enables the
        // controls.
        loaderManager.initLoader(LOADER_ID, args, new JoinRequestLoaderCallbacks(fieldsMap));
    }

    /**
     * getActivity must be non-null, so this may only be called while the dialog is attached.
     */
    private void hideSoftInput(View from) {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(from.getWindowToken(), 0);
    }

    /**
     * The arguments must contain ARG_GROUP; otherwise the dialog dismisses itself on creation.
     */
    public static JoinGroupDialog newInstance(Bundle args) {
        JoinGroupDialog dialog = new JoinGroupDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(JoinListener listener) {
        this.listener = listener;
    }

    /**
     * onCancel fires after the cancel button and onRequestStart when a submit begins. Each
     * finished request then calls either onJoinSuccess (result 1, after dismissal) or onJoinError,
     * followed in both cases by onResponse.
     */
    public interface JoinListener {
        void onCancel();

        void onRequestStart();

        void onResponse(TData<String> response);

        void onJoinError(String result);

        void onJoinSuccess(Group gp, String resultInfo);
    }

    /**
     * Holds the form fields for one request and creates a loader only for LOADER_ID; any other id
     * gets null.
     */
    public class JoinRequestLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        public HashMap<String, String> fieldsMap;

        public JoinRequestLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_ID:
                    // The fields map is put into the same Bundle that carries the url, so the
                    // loader receives both through args.
                    args.putSerializable("fieldsMap", fieldsMap);
                    return new DepDataLoader<String>(JoinGroupDialog.this.getActivity(), args, String.class);
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // The loader is destroyed first so the next submit creates a new one; the controls
            // then get back their enabled state and text colour.
            loaderManager.destroyLoader(LOADER_ID);
            loadingBar.setVisibility(View.INVISIBLE);
            positiveLayout.setEnabled(true);
            positiveButton.setEnabled(true);
            positiveButton.setTextColor(Color.parseColor("#FF0099FF"));

            // Only result 1 counts as success, and the toast and dismissal happen before the
            // listener gets the response msg. Any other result keeps the dialog open so the user
            // can send again, and passes errorMsg to the listener.
            if (data.getResult() == 1) {
                ToastUtils2.showToast(getContext(), com.elnoren.mobile.R.string.send_success);
                hideSoftInput(contentEdit);
                dismissAllowingStateLoss();

                if (listener != null) {
                    listener.onJoinSuccess(group, data.getMsg());
                }
            } else {
                if (listener != null) {
                    listener.onJoinError(data.getErrorMsg());
                }
            }
            if (listener != null) {
                listener.onResponse(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }
}
