package com.weltenia.smarthome.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.PagerChangeAdapter;
import com.weltenia.smarthome.widget.ChangePageTransformer;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class PagerChangeFragment extends Fragment {
	private ViewPager mViewpager;
	private List<View> mViews;
	private List<String> titles;
	private List mImages;
	private List<ImageView> mDots;
	private LinearLayout mLinearLayout;
    private ChangePageTransformer mPageTransformer;
	private PagerChangeAdapter myPagerAdapter;



    public PagerChangeFragment(){
	}

	public static PagerChangeFragment newInstance(){
		return new PagerChangeFragment();
	}
	public void setTitles(List<String> titles) {
		this.titles = titles;
	}

	public void setTitles(List<String> title, List image) {
		this.titles = title;
		mImages = image;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pagerchange,container,false);
		mViewpager = (ViewPager) view.findViewById(R.id.viewpager);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_dot);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		mViews = new ArrayList<>();
		if (titles == null) { // made again by the system, or never given its steps: no pages
			titles = new ArrayList<>();
		}
		for (int i = 0; i <= titles.size()-1; i++) {
			TextView textView = new TextView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			int px = Dp2Px(getActivity(), 30);
			params.setMargins(0,px,0,0);

			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(params);
			if (mImages != null) {
				GifImageView gif = new GifImageView(getActivity());
				int gifwidth = dm.widthPixels * 2/3;
				int gifheight = dm.widthPixels * 2/3;
				LinearLayout.LayoutParams gifParams = new LinearLayout.LayoutParams(params);
				gifParams.height = gifheight;
				gifParams.width = gifwidth;
				gif.setLayoutParams(gifParams);
				gif.setImageResource((int) mImages.get(i));
				layout.addView(gif);
			}
			int twidth = dm.widthPixels *5/6;
			params.width = twidth;
			textView.setLayoutParams(params);
			textView.setText(titles.get(i));
			layout.addView(textView);
			mViews.add(layout);
		}
		mDots = new ArrayList<>();
		for(int i = 0; i <mViews.size(); i++) {
			ImageView  imageView = new ImageView(getActivity());
			int width = Dp2Px(getActivity(), 10);
			int heigth = Dp2Px(getActivity(), 10);
			int margin = Dp2Px(getActivity(), 10);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, heigth);
			params.setMargins(margin, margin, margin, margin);
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.ic_dot_normal);
			mLinearLayout.addView(imageView);
			mDots.add(imageView);
		}
		if (mViews.size()>1)
		mDots.get(0).setImageResource(R.drawable.ic_dot_focused);
		myPagerAdapter = new PagerChangeAdapter(mViews);
		mViewpager.setAdapter(myPagerAdapter);
		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
                for (ImageView view :mDots){
                    view.setImageResource(R.drawable.ic_dot_normal);
                }
                mDots.get(position).setImageResource(R.drawable.ic_dot_focused);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		return view;
	}
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int Dp2Px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
