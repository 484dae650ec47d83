/*
 * Builds a menu screen whose rows each open another activity on click, plus a home button that
 * sends the "ACTION_SLIDINGMENU_TOGGLE" broadcast. initFragment binds the views from mView and
 * wires every listener once. onStart re-reads the signed-in user from MyApplication each time the
 * fragment starts, so the name, logo and login check reflect the state at the last start. The
 * user-info row is hidden when CheckUtil.isOurMac() is true, and in that case a click on it would
 * go straight to UserinfoActivity.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xiaoxi.voicereader.MyApplication;
import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.UserInfo;
import cc.xiaoxi.voicereader.utils.CheckUtil;
import cc.xiaoxi.voicereader.view.base.SimpleFragment;

import com.facebook.drawee.view.SimpleDraweeView;

public class CustomBookFragment extends SimpleFragment {
    /**
     * Copy of MyApplication.getUserInfo() taken in setUserInfo; null means no user was stored at
     * the last onStart.
     */
    private UserInfo userInfo;
    private SimpleDraweeView logoView;
    private TextView nameText;
    private RelativeLayout createBookLayout;
    private LinearLayout userInfoLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout miraffeLayout;
    private RelativeLayout helpLayout;
    private Button homeBtn;

    @Override
    public int getContentViewResId() {
        return R.layout.fragment_custombook;
    }

    @Override
    public void initFragment() {
        aboutLayout = (RelativeLayout) mView.findViewById(R.id.custombook_about_layout);
        helpLayout = (RelativeLayout) mView.findViewById(R.id.custombook_help_layout);
        miraffeLayout = (RelativeLayout) mView.findViewById(R.id.custombook_miraffe_layout);
        nameText = (TextView) mView.findViewById(R.id.custombook_userinfo_name_text);
        logoView = (SimpleDraweeView) mView.findViewById(R.id.custombook_userinfo_logo_image);
        createBookLayout = (RelativeLayout) mView.findViewById(R.id.custombook_creatbook_layout);
        userInfoLayout = (LinearLayout) mView.findViewById(R.id.custombook_userinfo_layout);
        homeBtn = (Button) mView.findViewById(R.id.custombook_home_btn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a broadcast is sent here, so the action string has to match the receiving
                // filter exactly for the toggle to reach anyone.
                getActivity().sendBroadcast(new Intent("ACTION_SLIDINGMENU_TOGGLE"));
            }
        });
        createBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), CustomBookDetailActivity2.class));
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });
        miraffeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), XiaoXiMiraffeActivity.class));
            }
        });
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), HelpActivity.class));
            }
        });
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is offered only when no user is stored and isOurMac() is false; in every
                // other case, including a stored user, UserinfoActivity opens. LoginActivity
                // receives false under "isGotoMainActivity".
                if (userInfo == null && !CheckUtil.isOurMac()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("isGotoMainActivity", false);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), UserinfoActivity.class));
                }
            }
        });

        if (CheckUtil.isOurMac()) {
            userInfoLayout.setVisibility(View.GONE);
        } else {
            userInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves touch events unconsumed, so they pass on to other handlers.
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so coming back from another activity that
        // changed the stored user refreshes the header and the login check.
        setUserInfo();
    }

    private void setUserInfo() {
        userInfo = MyApplication.getUserInfo();
        // When no user is stored the name and logo views are left as they were; nothing is
        // cleared.
        if (userInfo != null) {
            nameText.setText(userInfo.getName());
            logoView.setImageURI(Uri.parse(userInfo.getLogo()));
        }
    }
}
