/*
 * Loads one person's profile through UserViewModel and replaces a loading message with a child
 * UserHisActivesFragment once it arrives. onCreate gets the view model, onCreateView shows the
 * loading text, and onViewCreated starts observing and then asks for the load. The observer either
 * shows the profile or writes the error into the same message view, and the last profile received
 * is kept for buildResultIntent.
 */
package app.user.detail;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.viewmodel.UserViewModel;
import com.fanzhou.to.TMsg;

import app.user.hisactives.UserHisActivesFragment;
import app.util2.CommonUtils2;

/**
 * A person's page: loads their profile (arguments uid or puid, and fid) and shows it with their
 * activities (UserHisActivesFragment); when it can't be loaded, the reason.
 */
public class UserDetailFragment extends Fragment {

    public UserViewModel viewModel;
    public TextView messageView;
    public UserProfile userProfile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(UserViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_detail, container, false);
        messageView = view.findViewById(R.id.tvLoading);
        messageView.setText(R.string.user_detail_loading);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // puid wins when it is not blank, otherwise uid is used, which is null when neither
        // argument was given. Example: puid "" and uid "42" loads "42".
        String id = CommonUtils2.isNotBlank(args.getString("puid")) ? args.getString("puid") : args.getString("uid");
        viewModel.getUserProfileLiveData().observe(this, new Observer<TMsg<UserProfile>>() {
            @Override
            public void onChanged(@Nullable TMsg<UserProfile> result) {
                // A result holding a profile shows it; a null result, or one without a profile,
                // shows its error message, or the generic error text when that message is blank.
                if (result != null && result.getMsg() != null) {
                    showProfile(result.getMsg());
                } else {
                    messageView.setText(result == null || CommonUtils2.isBlank(result.getErrorMsg())
                            ? getString(R.string.user_detail_error) : result.getErrorMsg());
                }
            }
        });
        // fid is passed on as given, null when the argument is absent.
        viewModel.loadUserProfile(id, args.getString("fid"));
    }

    private void showProfile(UserProfile profile) {
        userProfile = profile;
        // The child fragment is added only once; later results just replace the stored profile, so
        // the activities list keeps the first profile it was given.
        if (getChildFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        messageView.setVisibility(View.GONE);
        Bundle args = new Bundle();
        args.putSerializable(UserHisActivesFragment.USER, profile);
        UserHisActivesFragment fragment = new UserHisActivesFragment();
        fragment.setArguments(args);
        // commitAllowingStateLoss does not throw when the result arrives after the fragment's
        // state was saved.
        getChildFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
    }

    /** What the caller gets back: the profile as it is now ("args"/"userProfile"), once loaded. */
    public Intent buildResultIntent() {
        // Until a profile has arrived there is nothing to return, and the caller gets null.
        if (userProfile == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("userProfile", userProfile);
        Intent intent = new Intent();
        intent.putExtra("args", bundle);
        return intent;
    }
}
