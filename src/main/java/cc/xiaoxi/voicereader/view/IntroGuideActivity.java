/*
 * Pages through a fixed list of guide images with a ViewPager and a row of dot indicators.
 * initActivity attaches the inner adapter, which inflates one page per entry of datas.
 * initPointGroup then builds one dot per entry and installs a page listener that moves the
 * highlighted dot and shows the back button only on the last page. The drawable array is the
 * single source for the page count, the dot count and the last-page test, so adding or removing an
 * entry keeps all three in step.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.view.base.SimpleActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class IntroGuideActivity extends SimpleActivity {
    private ViewPager pagerView;
    private Button backBtn;
    /**
     * Array order is page order; index 0 is the page shown first and the dot highlighted first.
     */
    private int[] datas = {R.drawable.intro_guide_1, R.drawable.intro_guide_2, R.drawable.intro_guide_3, R.drawable.intro_guide_4, R.drawable.intro_guide_5};
    private IntroGuideAdapter adapter;
    private LayoutInflater inflater;
    private LinearLayout pointGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set for anything that call runs;
        // instantiateItem relies on it.
        inflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_introguide;
    }

    @Override
    public void initActivity() {
        pointGroup = (LinearLayout) findViewById(R.id.introguide_activity_pointgroup_layout);
        pagerView = (ViewPager) findViewById(R.id.introguide_activity_pagerview);
        backBtn = (Button) findViewById(R.id.introguide_activity_back_btn);
        adapter = new IntroGuideAdapter(this);
        pagerView.setAdapter(adapter);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initPointGroup();
    }

    private void initPointGroup() {
        // Clears any earlier dots so a repeated call does not double the row.
        pointGroup.removeAllViews();
        for (int i = 0; i < datas.length; i++) {
            View point = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 10.0F), DensityUtils.dp2px(this, 10.0F));
            // Every dot after the first gets a 10dp left gap, giving 10dp squares spaced 10dp
            // apart; only dot 0 starts highlighted, matching the first page.
            if (i != 0) {
                params.leftMargin = DensityUtils.dp2px(this, 10.0F);
                point.setBackgroundResource(R.drawable.icon_app_main_point_choose_not_choosen);
            } else {
                point.setBackgroundResource(R.drawable.icon_app_main_point_choose);
            }
            point.setLayoutParams(params);
            pointGroup.addView(point);
        }
        pagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pointGroup.getChildCount(); i++) {
                    if (i == position) {
                        pointGroup.getChildAt(i).setBackgroundResource(R.drawable.icon_app_main_point_choose);
                    } else {
                        pointGroup.getChildAt(i).setBackgroundResource(R.drawable.icon_app_main_point_choose_not_choosen);
                    }
                }
                // With five drawables, only position 4 satisfies 4 + 1 >= 5, so the back button
                // appears on the last page and hides again if the user swipes back.
                if (position + 1 >= datas.length) {
                    backBtn.setVisibility(View.VISIBLE);
                } else {
                    backBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Left empty, so backBtn's finish() is this class's only way to close itself.
     */
    @Override
    public void onBack(View v) {

    }

    class IntroGuideAdapter extends PagerAdapter {
        ArrayList<View> views = new ArrayList<>();

        public IntroGuideAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return datas.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed whenever the adapter
            // reports a data change, so pages are destroyed and re-created through
            // instantiateItem.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // views mirrors the pages currently attached: added in instantiateItem and removed
            // here.
            views.remove(object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.introguide_item, container, false);
            SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.introguide_item_image);
            // The image is set as the view's background resource rather than as its drawee image;
            // position stays within 0 to datas.length - 1 because getCount returns that length.
            draweeView.setBackgroundResource(datas[position]);
            container.addView(view);
            views.add(view);
            return view;
        }
    }
}
