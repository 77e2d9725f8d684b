/*
 * Builds the home page header: it inflates a layout with four tab buttons and a banner gallery,
 * and hides the movie button when the app's channel id is in the film-hide list. The caller then
 * fills the tabs and banner from its own lists. showTabButtons picks a layout from the list size
 * and calls setupTab for each slot; setupTab maps a numeric tab type to a click listener, themed
 * background and icon. applyDrawable then places that icon left of the text (three tabs) or above
 * it (four tabs). showGameBanner and showTopicBanner bind the same banner view, so whichever runs
 * last decides its data and click handling, and tabFlag from setTabFlag is read when a movie tab
 * is clicked.
 */
package com.welvavan.ui.game;

import com.welvavan.bbs.R;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.module.home.GameMenuItem;
import com.welvavan.module.home.TabBtnItem;
import com.welvavan.module.home.TabSlideItem;
import com.welvavan.widget.banner.BannerGallery;
import com.welvavan.widget.banner.BannerItem;
import com.welvavan.widget.banner.SimpleImageAdapter;
import com.welvavan.widget.dialog.WishDialog;
import com.simple.colorful.ThemeAware;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GameRecommendTitle extends LinearLayout implements ThemeAware{
	private Activity activity;
	private View movieView;	/**电影按钮*/
	private FrameLayout movieLayout;
	private FrameLayout gameLayout;
	private FrameLayout resourceLayout;
	private FrameLayout digestLayout;
	private TextView movieText;
	private TextView gameText;
	private TextView resourceText;
	private TextView digestText;
	/**
	 * Sent to the video home on every movie or TV tab click; it stays 0 unless setTabFlag changes
	 * it.
	 */
	private int tabFlag=0;
	public GameRecommendTitle(final Activity context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.include_game_page_top_new, this);
		activity = context;
		// initMovieVisibility dereferences movieView, so this lookup must come before that call.
		movieView = findViewById(R.id.btn_movie);
		initMovieVisibility();
		movieLayout = (FrameLayout)findViewById(R.id.btn_movie);
		gameLayout = (FrameLayout)findViewById(R.id.btn_game);
		resourceLayout = (FrameLayout)findViewById(R.id.btn_resource);
		digestLayout = (FrameLayout)findViewById(R.id.btn_digest);
		movieText = (TextView) findViewById(R.id.tv_home_movie);
		gameText = (TextView) findViewById(R.id.tv_home_game);
		resourceText = (TextView) findViewById(R.id.tv_home_Res);
		digestText = (TextView) findViewById(R.id.tv_home_digest);
		
	}
	/**
	 * The button is hidden only when filmHide and the channel id are both non-empty and the id is
	 * found in filmHide; if either is empty it stays visible.
	 */
	private void initMovieVisibility(){
		String marketFlag = HTApplication.getChannelId();
		if(CollectionUtils.isEmpty(HTApplication.filmHide) || CollectionUtils.isEmpty(marketFlag)){
			movieView.setVisibility(View.VISIBLE);
		}else{
			// indexOf yields -1 when the channel id is absent, so this branch means the channel is
			// not listed.
			if(HTApplication.filmHide.indexOf(marketFlag) <= -1){
				movieView.setVisibility(View.VISIBLE);
			}else{
				movieView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * items must not be null, since the loop dereferences it before the emptiness check; each
	 * item's menulogo is copied into url so the banner loads the menu logo.
	 */
	public void showGameBanner(List<GameMenuItem> items){
		for (GameMenuItem ses : items) {
			ses.url = ses.menulogo;
		}
		// Banner width is the screen width minus 4dp on each side, and height is 0.375 of that: a
		// 1080px screen at density 3 gives margin 12, width 1056 and height 396.
		int margin = DisplayUtils.dipToPx(getContext(), 4);
		int screen_width = DisplayUtils.getScreenWidth(getContext());
		int bannider_width = screen_width - 2 * margin;
		List<BannerItem> bannners = new ArrayList<BannerItem>();
		bannners.addAll(items);
		BannerGallery mSingleBannerView = (BannerGallery) findViewById(R.id.live_banner);
		// The existing params object is changed in place; the cast assumes the banner sits in a
		// LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSingleBannerView.getLayoutParams();
		lp.width = bannider_width;
		lp.height = (int) (bannider_width * 0.375);
		mSingleBannerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
				Adapter ada = adapter.getAdapter();
				// The cast holds because the adapter returns the GameMenuItem objects passed in
				// through setData below.
				GameMenuItem item = (GameMenuItem) ada.getItem(index);
				// Types 2 and 4 both open game detail, 3 opens a topic with a fixed title, and any
				// other value does nothing; unlike the topic banner, no click event is tracked
				// here.
				switch (item.opentype) {
				case 2:
					UiHelper.startGameDetail(activity, item.openid);
					break;
				case 3:
					UiHelper.startTopicDetail(activity, item.openid, "专题名称");
					break;
				case 4:
					UiHelper.startGameDetail(activity, item.openid);
					break;
				default:
					break;
				}
			}
		});
		// Each image is center-cropped, and its placeholder follows the day or night mode current
		// at load time.
		mSingleBannerView.getSimpleImageAdapter().setImageLoader(new SimpleImageAdapter.ImageLoader() {
			@Override
			public void loadImage(String url, PaintView view) {
				view.setUri(ImageUrlUtils.parseUrl(url))
						.scaleType(ImageView.ScaleType.CENTER_CROP)
						.placeHolder(
								ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
										: R.drawable.place_holder_night_normal).load();
			}
		});
		mSingleBannerView.setData(bannners);
		// An empty list hides the banner after its data is set; a non-empty one shows it.
		mSingleBannerView.setVisibility(CollectionUtils.isEmpty(items) ? View.GONE : View.VISIBLE);
	}
	/*
	 * Tab图标高度
	 */
	private int getTabHeight(){
		return DisplayUtils.dipToPx(activity, 30);
	}
	private int getTabWidth(){
		return DisplayUtils.dipToPx(activity,39);
	}
	/*
	 * 精选tab_图标高度
	 */
	private int getDigestTabHeight(){
		return DisplayUtils.dipToPx(activity, 20);
	}
	/*
	 * 精选tab_icon宽度
	 */
	private int getDigestTabWidth(){
		return DisplayUtils.dipToPx(activity,26);
	
	}
	/**
	 * Four-tab layouts use the smaller 26x20 dp icon; three-tab layouts use 39x30 dp.
	 */
	private int getDrawableHeight(boolean isDigest){
		if(isDigest){
			return getDigestTabHeight();
		}else{
			return getTabHeight();
		}
		
	}
	private int getDrawableWidth(boolean isDigest){
		if(isDigest){
			return getDigestTabWidth();
		}else{
			return getTabWidth();
		}
	    
	}
	/**
	 * Types 0 to 6 map to wish, movie, game, resource, special, digest and TV; type 6 reuses the
	 * movie listener and art but tags the view 6. An unknown type leaves the tab as it was.
	 */
	private void setupTab(FrameLayout parentLayout, TextView tabTextView,boolean isDigest,int tabType,String tabText){
		
		switch (tabType) {
		case 0:
			parentLayout.setOnClickListener(wishClickListener);
			parentLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity,
					R.attr.backgroundButtonWish));
			tabTextView.setText(tabText);
			Drawable dW = ThemeUtils.getAttrDrawable(activity,
					R.attr.drawableButtonWish);
			
			// setCompoundDrawables draws a drawable at its existing bounds, so the bounds must be
			// set before applyDrawable.
			dW.setBounds(0, 0, getDrawableWidth(isDigest), getDrawableHeight(isDigest));
			applyDrawable(tabTextView,dW,isDigest);
			
			break;
		case 1:
			parentLayout.setOnClickListener(movieClickListener);
			// movieClickListener unboxes this tag as an Integer, so each tab that gets that
			// listener sets its tag first.
			parentLayout.setTag(1);
			parentLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity,
					R.attr.backgroundButtonMovie));
			tabTextView.setText(tabText);
			Drawable dM = ThemeUtils.getAttrDrawable(activity,
					R.attr.drawableButtonMovie);
			dM.setBounds(0, 0, getDrawableWidth(isDigest), getDrawableHeight(isDigest));
			applyDrawable(tabTextView,dM,isDigest);
			break;
		case 2:
			parentLayout.setOnClickListener(gameClickListener);
			parentLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity,
					R.attr.backgroundButtonGame));
			tabTextView.setText(tabText);
			Drawable dG = ThemeUtils.getAttrDrawable(activity,
					R.attr.drawableButtonGame);
			dG.setBounds(0, 0, getDrawableWidth(isDigest), getDrawableHeight(isDigest));
			applyDrawable(tabTextView,dG,isDigest);
			break;
		case 3:
			parentLayout.setOnClickListener(resourceClickListener);
			parentLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity,
					R.attr.backgroundButtonRes));
			tabTextView.setText(tabText);
			Drawable dR = ThemeUtils.getAttrDrawable(activity,
					R.attr.drawableButtonRes);
			dR.setBounds(0, 0, getDrawableWidth(isDigest), getDrawableHeight(isDigest));
			applyDrawable(tabTextView,dR,isDigest);
			break;
		case 4:
			parentLayout.setOnClickListener(specialClickListener);
			parentLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity,
					R.attr.backgroundButtonSpecial));
			tabTextView.setText(tabText);
			Drawable dS = ThemeUtils.getAttrDrawable(activity,
					R.attr.drawableButtonSpecial);
			dS.setBounds(0, 0, getDrawableWidth(isDigest), getDrawableHeight(isDigest));
			applyDrawable(tabTextView,dS,isDigest);
			
			break;
		case 5:
			parentLayout.setOnClickListener(digestClickListener);
			parentLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity,
					R.attr.backgroundButtonDigest));
			tabTextView.setText(tabText);
			Drawable dD = ThemeUtils.getAttrDrawable(activity,	
					R.attr.drawableButtonDigest);
			dD.setBounds(0, 0, getDrawableWidth(isDigest), getDrawableHeight(isDigest));
			applyDrawable(tabTextView,dD,isDigest);
			break;
			/**电视剧*/ 
		case 6:
			parentLayout.setOnClickListener(movieClickListener);
			parentLayout.setTag(6);
			parentLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity,
					R.attr.backgroundButtonMovie));
			tabTextView.setText(tabText);
			Drawable dE = ThemeUtils.getAttrDrawable(activity,
					R.attr.drawableButtonMovie);
			dE.setBounds(0, 0, getDrawableWidth(isDigest), getDrawableHeight(isDigest));
			applyDrawable(tabTextView,dE,isDigest);
			break;
		}
	}
	
	/**
	 * Digest mode puts the icon above the text with no padding at 15sp; otherwise the icon goes
	 * left of the text with 5px padding at 19sp.
	 */
	private void applyDrawable(TextView tabTextView, Drawable drawable,
			boolean isDigest) {
		if(isDigest){
			tabTextView.setCompoundDrawables(null, drawable,null,null);
			tabTextView.setCompoundDrawablePadding(0);
			tabTextView.setTextSize(15.0f);
		}else{
			tabTextView.setCompoundDrawables(drawable, null, null, null);
			tabTextView.setCompoundDrawablePadding(5);
			tabTextView.setTextSize(19.0f);
		}
	}
	/**
	 * A null list changes nothing. Fewer than three items give fixed game, resource and special
	 * tabs; exactly three use each item's tabid and tabname; four or more use the first four in
	 * the compact top-icon style and ignore the rest, so five items fill four slots.
	 */
	public void showTabButtons(List<TabBtnItem> items){
		if(items != null){
			if(items.size() < 3){
				//第一个按钮逻辑
				setupTab(movieLayout, movieText,false,2,"游戏");
				//第二个按钮逻辑
				setupTab(gameLayout, gameText,false,3,"资源");
				//第三个按钮逻辑
				setupTab(resourceLayout, resourceText,false,4,"专题");
				// Both three-tab branches hide the fourth slot; only the four-slot branch makes it
				// visible again.
				digestLayout.setVisibility(View.GONE);
			}else if(items.size() == 3){
				digestLayout.setVisibility(View.GONE);
				for(int i=0;i<items.size();i++){
					TabBtnItem item = items.get(i);
					if(item != null){
						switch (i) {
						case 0://第一个按钮
							setupTab(movieLayout, movieText,false,item.tabid,item.tabname);
							break;
						case 1:
							setupTab(gameLayout, gameText,false,item.tabid,item.tabname);
							break;
						case 2:
							setupTab(resourceLayout, resourceText,false,item.tabid,item.tabname);
							break;
						default:
							break;
						}
					}
				}
			}else{
				// This branch runs only when size is at least 4, so get(i) stays in range for the
				// fixed bound.
				for(int i=0;i<4;i++){
					TabBtnItem item = items.get(i);
					// A null entry skips setupTab, so that slot keeps its previous setup.
					if(item != null){
						switch (i) {
						case 0://第一个按钮
							setupTab(movieLayout, movieText,true,item.tabid,item.tabname);
							break;
						case 1:
							setupTab(gameLayout, gameText,true,item.tabid,item.tabname);
							break;
						case 2:
							setupTab(resourceLayout, resourceText,true,item.tabid,item.tabname);
							break;
						case 3://第四个按钮
							digestLayout.setVisibility(View.VISIBLE);
							setupTab(digestLayout, digestText,true,item.tabid,item.tabname);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * Works like showGameBanner, but copies imgurl into url and handles more open types; items
	 * must not be null for the same reason.
	 */
	public void showTopicBanner(List<TabSlideItem> items){
		for (TabSlideItem ses : items) {
			ses.url = ses.imgurl;
		}
		int margin = DisplayUtils.dipToPx(getContext(), 4);
		int screen_width = DisplayUtils.getScreenWidth(getContext());
		int bannider_width = screen_width - 2 * margin;
		List<BannerItem> bannners = new ArrayList<BannerItem>();
		bannners.addAll(items);
		BannerGallery mSingleBannerView = (BannerGallery) findViewById(R.id.live_banner);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSingleBannerView.getLayoutParams();
		lp.width = bannider_width;
		lp.height = (int) (bannider_width * 0.375);
		mSingleBannerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
				Adapter ada = adapter.getAdapter();
				TabSlideItem item = (TabSlideItem) ada.getItem(index);
				// opentype 0 and 1 open category detail with that number as the first argument. 5
				// opens a game zone, 6 the category list and 7 the wish dialog. Unknown values open
				// nothing.
				switch (item.opentype) {
				case 0:
					UiHelper.startCategoryDetail(activity, 0L, item.openid, "分类详情");
					break;
				case 1:
					UiHelper.startCategoryDetail(activity, 1L, item.openid, "分类详情");
					break;
				case 2:
					UiHelper.startGameDetail(activity, item.openid);
					break;
				case 3:
					UiHelper.startTopicDetail(activity, item.openid, "专题名称");
					break;
				case 4:
					UiHelper.startGameDetail(activity, item.openid);
					break;
				case 5:
					UiHelper.startGameStrategy(activity, item.openid, item.title);
					break;
				case 6:
					UiHelper.startCategoryList(activity);
					break;
				case 7:
					new WishDialog(activity, null).show();
					break;
				default:
					break;
				}
				// The click is tracked with the adapter position for every item, including types
				// that open nothing.
				EventTracker.getInstance().sendBannerClick(index);
			}
		});
		mSingleBannerView.getSimpleImageAdapter().setImageLoader(new SimpleImageAdapter.ImageLoader() {
			@Override
			public void loadImage(String url, PaintView view) {
				view.setUri(ImageUrlUtils.parseUrl(url))
						.scaleType(ImageView.ScaleType.CENTER_CROP)
						.placeHolder(
								ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
										: R.drawable.place_holder_night_normal).load();
			}
		});
		mSingleBannerView.setData(bannners);
		mSingleBannerView.setVisibility(CollectionUtils.isEmpty(items) ? View.GONE : View.VISIBLE);
	}
	/**
	 * Tab type 0 attaches this listener: it logs an event and opens the wish dialog with a null
	 * second argument.
	 */
	private android.view.View.OnClickListener wishClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			EventTracker.getInstance().trackEvent("home_wish_button_click");
			new WishDialog(activity, null).show();  
		}
	};
	private android.view.View.OnClickListener movieClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unboxing fails if the tag is missing, which is why setupTab tags types 1 and 6
			// before attaching this listener.
			int type = (Integer) v.getTag();
			EventTracker.getInstance().trackEvent("home_television_button_click");
			// Two events are sent per click: a plain television event and a properties event built
			// from a separate name.
			Properties data = EventTracker.createProperties("home_news_button_click");
			EventTracker.getInstance().trackProperties(data);
			// Movie and TV tabs both open the video home with 0 and the current tabFlag.
			UiHelper.startVideoHome(v.getContext(), 0, tabFlag);	
		}
	};
	private android.view.View.OnClickListener gameClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EventTracker.getInstance().trackEvent("home_game_button_click");
			UiHelper.startGameHome(v.getContext(), 0);			
		}
	};
	private android.view.View.OnClickListener resourceClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EventTracker.getInstance().trackEvent("home_resource_button_click");
			UiHelper.startResourceHome(v.getContext());
		}
	};
	private android.view.View.OnClickListener digestClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EventTracker.getInstance().trackEvent("home_digest_button_click");
			// The digest click is logged twice, as a plain event and as a properties event under
			// the same name.
			Properties data = EventTracker.createProperties("home_digest_button_click");
			EventTracker.getInstance().trackProperties(data);
			UiHelper.startDigestHome(v.getContext());
		}
	};
	private android.view.View.OnClickListener specialClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EventTracker.getInstance().trackEvent("home_special_button_click");
			// The special tab opens the game home on its topic page (3), where the game tab passes 0.
			UiHelper.startGameHome(v.getContext(), 3);
		}
	};
	/**
	 * The flag is read at click time, so a change affects the next movie or TV tab click.
	 */
	public void setTabFlag(int tabFlag) {
		this.tabFlag = tabFlag;
	}
	@Override
	public ThemeBuilder buildTheme(ThemeBuilder builder) {
		View divider = findViewById(R.id.view_divider);
		builder.setBackgroundColor(divider, R.attr.splitColorDim);
		return builder;
	}
	@Override
	public void applyTheme() {
		findViewById(R.id.view_divider).setBackgroundColor(ThemeUtils.getColor(getContext(), R.attr.splitColorDim));
		findViewById(R.id.block_split_top).setBackgroundColor(ThemeUtils.getColor(getContext(), R.attr.splitColor));
		findViewById(R.id.block_split_bottom).setBackgroundColor(ThemeUtils.getColor(getContext(), R.attr.splitColor));
	}
}
