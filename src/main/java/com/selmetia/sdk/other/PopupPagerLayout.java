/*
 * Builds the popup's square content: a ScrollLayout holding three ViewSwitcher pages, and a bottom
 * row of three indicator dots. selectedIndicator tracks which dot is highlighted. updatePage asks
 * the popup for a view of the right kind for a slot's ad, fills it, flips the switcher to it and
 * scrolls there if needed. Page swipes go to PopupPageChangeListener, which calls back into
 * updatePage and selectIndicator. Page i, dot i and slot i of popup.ads match by position, so all
 * three need the same count.
 */
package com.selmetia.sdk.other;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ui.OnViewChangeListener;
import com.selmetia.sdk.ui.ScrollLayout;

class PopupPagerLayout extends RelativeLayout {

	private ScrollLayout scrollLayout;
	private LinearLayout indicatorLayout;
	private ImageView selectedIndicator;
	final PopupAdView popup;
	private OnViewChangeListener pageListener = new PopupPageChangeListener(
			this);

	PopupPagerLayout(PopupAdView popup, Context context) {
		super(context);
		this.popup = popup;
		initView();
	}

	void updatePage(int index) {
		AdCocoaDetail ad = popup.ads.get(index);
		// Nothing is drawn while this layout is hidden or while the slot is empty.
		if (getVisibility() == View.VISIBLE && ad != null) {
			ViewSwitcher adSwitcher = (ViewSwitcher) scrollLayout
					.getChildAt(index);
			// An installed app gets the icon and name view. Any other ad gets its square picture.
			if (popup.isAppInstalled(ad)) {
				View loadedView = popup.obtainTaggedView(adSwitcher,
						"tag_loaded_ad");
				ImageView image = (ImageView) loadedView.findViewById(116);
				if (ad.iconBitmap != null) {
					// The icon is drawn with rounded corners, or the bundled default icon is used
					// when the icon did not load.
					image.setImageBitmap(BitmapUtils.roundCorners(ad.iconBitmap, BitmapUtils.ROUND_RADIUS));
				} else {
					image.setImageDrawable(AssetDrawableLoader.load(getContext(),
							"selmetia_icon_default.png"));
				}
				TextView appName = (TextView) loadedView.findViewById(118);
				if (!TextUtils.isEmpty(ad.appName)) {
					appName.setText(ad.appName);
				} else {
					appName.setText("");
				}
			} else {
				ImageView image = (ImageView) popup.obtainTaggedView(
						adSwitcher, "tag_server_ad");
				// Every ads.set in these classes requires a loaded adBitmap, so the picture is
				// present here.
				image.setImageBitmap(BitmapUtils.roundCorners(ad.adBitmap, BitmapUtils.ROUND_RADIUS));
			}
			// showNext brings in the child that obtainTaggedView just prepared.
			adSwitcher.showNext();
			// Updates started by a timer or a load scroll to the page and move the dot. When the
			// user has already swiped there, nothing more is needed here.
			if (scrollLayout.getCurrentScreen() != index) {
				scrollLayout.setToScreen(index);
				selectIndicator(index);
			}
		}
	}

	final void selectIndicator(int index) {
		// An index beyond the dots leaves the selection unchanged.
		View selectedIndicatorView = indicatorLayout.getChildAt(index);
		if (selectedIndicatorView != null) {
			// The old dot goes back to normal before the new one is highlighted.
			selectedIndicator.setImageDrawable(AssetDrawableLoader.load(
					this.getContext(), "selmetia_indicator_normal.png"));
			selectedIndicator = (ImageView) selectedIndicatorView;
			selectedIndicator.setImageDrawable(AssetDrawableLoader.load(
					this.getContext(), "selmetia_indicator_selected.png"));
		}
	}

	private void initView() {
		setId(100);
		setLayoutParams(new RelativeLayout.LayoutParams(PopupAdView.adSize,
				PopupAdView.adSize));
		setBackgroundDrawable(AssetDrawableLoader.load(this.getContext(),
				"selmetia_main_bg.png"));
		int padding = DensityUtils.dipToPx(this.getContext(), 2.0f);
		setPadding(padding, padding, padding, padding);
		View contentLayout = createContentLayout();
		addView(contentLayout);
		// This needs indicatorLayout, so it must run after createContentLayout. The dot for
		// currentIndex, which is 0 during construction, starts selected.
		selectedIndicator = ((ImageView) indicatorLayout
				.getChildAt(popup.currentIndex));
		selectedIndicator.setImageDrawable(AssetDrawableLoader.load(this.getContext(),
				"selmetia_indicator_selected.png"));
	}

	private ViewSwitcher createPage() {
		ViewSwitcher adSwitcher = popup.createAdSwitcher();
		// All three pages share id 107, and the popup acts as their listener, so clicks reach
		// PopupAdView.onClick.
		adSwitcher.setId(107);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		adSwitcher.setLayoutParams(layoutParams);
		adSwitcher.setOnClickListener(popup);
		return adSwitcher;
	}

	private ScrollLayout createScrollLayout() {
		ScrollLayout scrollLayout = new ScrollLayout(this.getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollLayout.setLayoutParams(layoutParams);
		return scrollLayout;
	}

	private View createContentLayout() {
		RelativeLayout contentLayout = new RelativeLayout(popup.activity);
		contentLayout.setId(114);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(ABOVE, 102);
		contentLayout.setLayoutParams(layoutParams);
		scrollLayout = createScrollLayout();
		// Three pages, matching the three slots made by initAdSlots.
		ViewSwitcher page1 = createPage();
		scrollLayout.addView(page1);
		ViewSwitcher page2 = createPage();
		scrollLayout.addView(page2);
		ViewSwitcher page3 = createPage();
		scrollLayout.addView(page3);
		scrollLayout.setOnViewChangeListener(pageListener);
		contentLayout.addView(scrollLayout);
		View indicator = createIndicators();
		contentLayout.addView(indicator);
		return contentLayout;
	}

	private View createIndicators() {
		indicatorLayout = new LinearLayout(popup.activity);
		int indicatorHeight = DensityUtils.dipToPx(this.getContext(), 12.0F);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight);
		// The 12 dp dot row sits at the bottom.
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		indicatorLayout.setGravity(Gravity.CENTER);
		indicatorLayout.setLayoutParams(layoutParams);
		indicatorLayout.setBackgroundDrawable(AssetDrawableLoader.load(
				this.getContext(), "selmetia_indicator_bg.png"));
		ImageView indicator1 = createIndicatorDot();
		indicatorLayout.addView(indicator1);
		ImageView indicator2 = createIndicatorDot();
		indicatorLayout.addView(indicator2);
		ImageView indicator3 = createIndicatorDot();
		indicatorLayout.addView(indicator3);
		return indicatorLayout;
	}

	private ImageView createIndicatorDot() {
		ImageView indicator = new ImageView(popup.activity);
		indicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Each dot is 6 dp square with an 8 dp left margin.
		int dotSize = DensityUtils.dipToPx(this.getContext(), 6.0F);
		int leftMargin = DensityUtils.dipToPx(this.getContext(), 8.0F);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize,
				dotSize);
		lp.leftMargin = leftMargin;
		indicator.setLayoutParams(lp);
		indicator.setImageDrawable(AssetDrawableLoader.load(getContext(),
				"selmetia_indicator_normal.png"));
		return indicator;
	}

}
