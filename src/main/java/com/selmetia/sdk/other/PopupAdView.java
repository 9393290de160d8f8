/*
 * Shows up to three ads as pages of a swipeable square popup and moves on to new ads on a timer.
 * The constructor creates three empty slots in ads and runs the popup task for page 0 at once.
 * PopupTaskHandler then fills the slot from a cache or a request, and the timer methods schedule
 * the next run after displayDuration. Display time is displayStartTime to now plus the banked
 * elapsedTime: pauseTimer adds to the bank, while onAdDisplayed and page changes clear it. Window
 * visibility, screen broadcasts and detaching pause, resume or cancel the schedule, and detaching
 * reports display-end and screen-closed events.
 */
package com.selmetia.sdk.other;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.other.AdBillingReporter;
import com.selmetia.sdk.ad.custom.other.AdEvent;
import com.selmetia.sdk.ad.custom.other.EventType;
import com.selmetia.sdk.OnAdClickListener;
import com.selmetia.sdk.ui.AnimationFactory;

import java.util.ArrayList;

public class PopupAdView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Side of the square pager in pixels. initLayout overwrites it before PopupPagerLayout reads
	 * it, and being static, the latest popup's value is what every later reader sees.
	 */
	static int adSize = 320;

	private Handler handler;
	private RelativeLayout adContainer;

	/**
	 * One slot per pager page, kept at index 0 to 2. A null slot means no ad has been placed there
	 * yet.
	 */
	ArrayList<AdCocoaDetail> ads;
	PopupPagerLayout pagerLayout;
	PopupTaskHandler taskHandler;
	ImageView closeButton;
	Activity activity;
	/**
	 * When false, the close button appears only after a 3 second delay, and the close broadcast
	 * finishes the activity.
	 */
	boolean closeImmediate;
	/**
	 * Set on detach so that a close-button message arriving late adds nothing.
	 */
	boolean detached;
	/**
	 * Set by scheduleLoad and cleared in the task's onPreExecute. While it is set, resumeTimer
	 * retries after one second instead of using the remaining display time.
	 */
	boolean refreshPending;
	/**
	 * Start of the current uncounted display stretch, in wall-clock ms.
	 */
	long displayStartTime;
	/**
	 * Display time in ms, banked across pauses for the current page.
	 */
	int elapsedTime;
	int currentIndex = 0;
	/**
	 * Milliseconds the current page stays before the popup task runs again.
	 */
	private int displayDuration = 15000;
	private long screenOpenTime;
	private BroadcastReceiver screenReceiver;
	/**
	 * Starts at 0, which equals View.VISIBLE, so the window counts as shown until the first
	 * visibility callback.
	 */
	private int windowVisibility;

	public PopupAdView(Activity activity, boolean closeImmediate) {
		super(activity);
		ads = new ArrayList<AdCocoaDetail>();
		handler = new Handler(new PopupMessageCallback(this));
		this.activity = activity;
		this.closeImmediate = closeImmediate;
		taskHandler = new PopupTaskHandler(this);
		initLayout();
		// Slots must exist before the first task runs, because its result reads ads.get(index).
		initAdSlots();
		taskHandler.runTask(PopupTaskHandler.TASK_POPUP,
				Integer.valueOf(currentIndex));
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		int previousVisibility = windowVisibility;
		windowVisibility = visibility;
		// Pauses only on a change away from VISIBLE, so hidden time is not banked again by
		// repeated non-visible callbacks.
		if (visibility == View.VISIBLE) {
			resumeTimer();
		} else if (previousVisibility == View.VISIBLE) {
			pauseTimer();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerScreenReceiver();
		AdEvent event = new AdEvent(EventType.AD_SCREEN_OPEN.value);
		AdBillingReporter.reportEvent(getContext(), event, 0);
		// Start point for the screen-closed duration reported on detach.
		screenOpenTime = System.currentTimeMillis();
		playEntryAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		detached = true;
		taskHandler.cancelTasks(PopupTaskHandler.TASK_POPUP);
		handler.removeMessages(PopupMessageCallback.MSG_SHOW_CLOSE_BTN);
		unregisterScreenReceiver();
		AdEvent event;
		// The current page is reported with live time. The other pages use the displayDuration
		// stored on their ad when the user paged away from them.
		AdCocoaDetail ad = ads.get(currentIndex);
		if (ad != null) {
			// For example, a stretch that started 4000 ms ago plus 2500 ms banked gives 6500. A
			// negative result is sent as 0.
			long duration = System.currentTimeMillis() - displayStartTime
					+ elapsedTime;
			elapsedTime = 0;
			event = new AdEvent(EventType.AD_DISPLAY_END.value, ad.adToken);
			event.putExtra("duration", Long.valueOf(duration < 0L ? 0L : duration));
			AdBillingReporter.reportEvent(getContext(), event, ad.adBillingMode.intValue());
		}
		for (int i = 0; i < ads.size(); i++) {
			ad = ads.get(i);
			if (ad != null && i != currentIndex) {
				event = new AdEvent(EventType.AD_DISPLAY_END.value, ad.adToken);
				event.putExtra("duration", Long
						.valueOf(ad.displayDuration < 0L ? 0L
								: ad.displayDuration));
				AdBillingReporter.reportEvent(getContext(), event, ad.adBillingMode.intValue());
			}
		}
		// Screen open time is cast to int and clamped at 0 before it is reported.
		int duration = (int) (System.currentTimeMillis() - screenOpenTime);
		event = new AdEvent(EventType.AD_SCREEN_CLOSED.value);
		event.putExtra("duration", Integer.valueOf(duration < 0 ? 0 : duration));
		AdBillingReporter.reportEvent(getContext(), event, 0);
		super.onDetachedFromWindow();
	}

	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Reacts only when this view itself changes, not when an ancestor does.
		if (changedView == this) {
			if (visibility == View.VISIBLE) {
				resumeTimer();
			} else {
				pauseTimer();
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void pauseTimer() {
		// Banks the time shown so far and moves the start forward, so the same span is not counted
		// twice. It then cancels the pending task so the page does not advance while hidden.
		elapsedTime += System.currentTimeMillis() - displayStartTime;
		displayStartTime = System.currentTimeMillis();
		taskHandler.cancelTasks(PopupTaskHandler.TASK_POPUP);
	}

	public void resumeTimer() {
		if (refreshPending) {
			// A click-triggered reload is pending, so it is rerun one second later instead of
			// waiting out the page.
			scheduleTask(1000);
		} else {
			displayStartTime = System.currentTimeMillis();
			// For example, a 15000 ms duration with 9000 ms banked schedules the task in 6000 ms.
			// An overrun becomes 0 and the task runs at once.
			int deltaTime = displayDuration - elapsedTime;
			if (deltaTime <= 0) {
				deltaTime = 0;
			}
			scheduleTask(deltaTime);
		}
	}

	public void onClick(View view) {
		AdCocoaDetail ad = ads.get(currentIndex);
		switch (view.getId()) {
		// Id 107 is the ViewSwitcher of every pager page. A click on an empty slot does nothing.
		case 107:
			if (ad != null) {
				OnAdClickListener listener = AdManager.getInstance().getAdClickListener();
				if (listener != null) {
					listener.onClick();
				}
				handleAdClick(ad);
			}
			break;
		// Id 113 is the close button from createCloseButton.
		case 113:
			if (activity != null) {
				activity.finish();
			}
			break;
		default:
			break;
		}
	}

	private void scheduleLoad(int delay) {
		refreshPending = true;
		taskHandler.cancelTasks(PopupTaskHandler.TASK_POPUP);
		// This call does not go through scheduleTask, so it is queued without the visibility
		// check.
		taskHandler.runTaskDelayed(delay, PopupTaskHandler.TASK_POPUP,
				Integer.valueOf(currentIndex));
	}

	private void registerScreenReceiver() {
		try {
			screenReceiver = new PopupScreenReceiver(this);
			IntentFilter intentFilter = new IntentFilter(
					"com.selmetia.popup.action.close");
			intentFilter.addAction("android.intent.action.SCREEN_OFF");
			intentFilter.addAction("android.intent.action.USER_PRESENT");
			// Paired with unregisterScreenReceiver in onDetachedFromWindow. A failure here is only
			// printed, and the popup runs without the broadcasts.
			getContext().registerReceiver(screenReceiver, intentFilter);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void unregisterScreenReceiver() {
		try {
			if (screenReceiver != null) {
				getContext().unregisterReceiver(screenReceiver);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void handleAdClick(AdCocoaDetail ad) {
		AdClickHandler.getInstance().handleClick(getContext(), ad);
		// After the click is handled, the current slot is reloaded in one second.
		scheduleLoad(1000);
	}

	private void playEntryAnimation() {
		startAnimation(AnimationFactory.createEntryAnimation());
	}

	final void restartTimer() {
		// Waits a full displayDuration and ignores any banked elapsedTime, unlike resumeTimer.
		scheduleTask(displayDuration);
	}

	// Only schedules the next task while the view is actually shown
	private void scheduleTask(int delay) {
		taskHandler.cancelTasks(PopupTaskHandler.TASK_POPUP);
		// Both the window and this view must be shown. Otherwise resumeTimer reschedules later.
		if (windowVisibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
			taskHandler.runTaskDelayed(delay, PopupTaskHandler.TASK_POPUP,
					Integer.valueOf(currentIndex));
		}
	}

	/**
	 * Reports display start, resets the clock to now with nothing banked, and draws the slot's ad
	 * on its page.
	 */
	final void onAdDisplayed(int index) {
		AdCocoaDetail ad = ads.get(index);
		if (ad != null) {
			AdEvent event = new AdEvent(EventType.AD_DISPLAY_START.value, ad.adToken);
			AdBillingReporter.reportEvent(getContext(), event, ad.adBillingMode.intValue());
		}
		displayStartTime = System.currentTimeMillis();
		elapsedTime = 0;
		pagerLayout.updatePage(index);
	}

	final void setDisplayDuration(int duration) {
		// Negative durations fall back to the 15 second default. Zero is kept and makes the next
		// scheduled run immediate.
		if (duration < 0) {
			duration = 15000;
		}
		displayDuration = duration;
	}

	private void initLayout() {
		// A 1080 px wide screen gives 972 px, because integer math multiplies by 9 and then
		// divides by 10.
		adSize = ScreenUtils.getScreenWidth(getContext()) * 9 / 10;
		adContainer = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adContainer.setGravity(Gravity.CENTER);
		adContainer.setLayoutParams(layoutParams);
		addView(adContainer);
		pagerLayout = new PopupPagerLayout(this, getContext());
		Message msg;
		// The close button is added after a delay
		if (!closeImmediate) {
			msg = handler
					.obtainMessage(PopupMessageCallback.MSG_SHOW_CLOSE_BTN);
			// The close button is added 3000 ms later by PopupMessageCallback.
			handler.sendMessageDelayed(msg, 3000L);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				adSize, adSize);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		adContainer.addView(pagerLayout, params);
	}

	// One slot per page, empty until an ad has been loaded
	private void initAdSlots() {
		this.ads.add(null);
		this.ads.add(null);
		this.ads.add(null);
	}

	/**
	 * An ad counts as installed when LocalAdStore has an entry for its package name. Such ads get
	 * the loaded view instead of their picture.
	 */
	boolean isAppInstalled(AdCocoaDetail ad) {
		return LocalAdStore.getInstance().findByPackageName(ad.appPackageName) != null;
	}

	/**
	 * A 16 dp button in the top-right corner. Its id 113 makes onClick finish the activity.
	 */
	final ImageView createCloseButton() {
		ImageView closeBtn = new ImageView(this.getContext());
		closeBtn.setId(113);
		closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		closeBtn.setImageDrawable(SelectorDrawableLoader.load(this.getContext(),
				"selmetia_close_pressed.png", "selmetia_close_normal.png"));
		int btnSize = DensityUtils.dipToPx(this.getContext(), 16.0f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				btnSize, btnSize);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(ALIGN_PARENT_TOP);
		closeBtn.setLayoutParams(params);
		closeBtn.setOnClickListener(this);
		return closeBtn;
	}

	private LayoutParams createLayoutParams(int widthDP, int heightDP) {
		// Width and height are given in dp and converted to pixels.
		int width = DensityUtils.dipToPx(getContext(), widthDP);
		int height = DensityUtils.dipToPx(getContext(), heightDP);
		return new LayoutParams(width, height);
	}

	/**
	 * Each page's switcher starts with a loading view and a server-ad image. obtainTaggedView
	 * later swaps its hidden child as needed.
	 */
	final ViewSwitcher createAdSwitcher() {
		ViewSwitcher adSwitcher = new ViewSwitcher(this.getContext());
		adSwitcher.setInAnimation(AnimationFactory.createInAnimation(this.getContext()));
		adSwitcher.setOutAnimation(AnimationFactory.createOutAnimation(this.getContext()));
		View loadingView = createLoadingView();
		adSwitcher.addView(loadingView);
		View serverAdView = createServerAdView();
		adSwitcher.addView(serverAdView);
		return adSwitcher;
	}

	private View createServerAdView() {
		ImageView view = new ImageView(getContext());
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		// Tag strings let obtainTaggedView recognize which kind of view a child is.
		view.setTag("tag_server_ad");
		return view;
	}

	private View createLoadingView() {
		RelativeLayout layout = new RelativeLayout(this.getContext());
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A spinner that turns about its own center every 1.5 s and repeats until the view is
		// replaced.
		RotateAnimation animation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1500L);
		animation.setRepeatCount(Animation.INFINITE);
		ImageView imageView = new ImageView(this.getContext());
		imageView.setId(115);
		imageView.setImageDrawable(AssetDrawableLoader.load(this.getContext(),
				"selmetia_loading.png"));
		layout.addView(imageView);
		imageView.startAnimation(animation);
		layout.setTag("tag_loading_ad");
		return layout;
	}

	/**
	 * View for an installed app: a corner image, with the icon (id 116) at the center and the
	 * fixed text (id 117) and the app name (id 118) to its right. updatePage fills the icon and
	 * the name.
	 */
	private View createLoadedView() {
		RelativeLayout layout = new RelativeLayout(this.getContext());
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ImageView imageView = new ImageView(this.getContext());
		imageView.setImageDrawable(AssetDrawableLoader.load(this.getContext(),
				"selmetia_reminding.png"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_TOP);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		imageView.setLayoutParams(layoutParams);
		layout.addView(imageView);
		RelativeLayout appLayout = new RelativeLayout(this.getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		appLayout.setLayoutParams(params);
		ImageView iconView = new ImageView(this.getContext());
		iconView.setId(116);
		RelativeLayout.LayoutParams iconParams = createLayoutParams(80,
				80);
		iconParams.addRule(CENTER_VERTICAL);
		iconParams.rightMargin = DensityUtils.dipToPx(this.getContext(), 8.0f);
		iconView.setLayoutParams(iconParams);
		appLayout.addView(iconView);
		TextView downloadedText = new TextView(this.getContext());
		downloadedText.setId(117);
		downloadedText.setText("你已下载");
		downloadedText.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Large);
		downloadedText.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams downloadedParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downloadedParams.addRule(RIGHT_OF, 116);
		downloadedText.setLayoutParams(downloadedParams);
		appLayout.addView(downloadedText);
		TextView appNameText = new TextView(this.getContext());
		appNameText.setId(118);
		appNameText.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Large);
		appNameText.setTextColor(-35840);
		RelativeLayout.LayoutParams appNameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		appNameParams.addRule(RIGHT_OF, 116);
		appNameParams.addRule(BELOW, 117);
		appNameText.setLayoutParams(appNameParams);
		appLayout.addView(appNameText);
		layout.addView(appLayout);
		layout.setTag("tag_loaded_ad");
		return layout;
	}

	// Replaces the switcher's next view when it is not of the requested kind
	View obtainTaggedView(ViewSwitcher switcher, String tag) {
		// getNextView is the hidden child that showNext will bring in, so the shown child is never
		// swapped. Each child made in this class carries one of the three tags this comparison
		// reads.
		View childView = switcher.getNextView();
		if (!childView.getTag().toString().equals(tag)) {
			switcher.removeView(childView);
			if ("tag_server_ad".equals(tag)) {
				childView = createServerAdView();
			} else if ("tag_loaded_ad".equals(tag)) {
				childView = createLoadedView();
			} else if ("tag_loading_ad".equals(tag)) {
				childView = createLoadingView();
			}
			switcher.addView(childView);
		}
		return childView;
	}
}
