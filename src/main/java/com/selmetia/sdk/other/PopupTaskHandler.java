/*
 * Runs the popup's page task. doInBackground only turns the passed slot index back into an int.
 * onPostExecute ends the current ad's display, then fills the slot from AdManager's cache. If no
 * cached ad with a loaded picture is available, it starts a network request answered by
 * PopupAdCallback.
 */
package com.selmetia.sdk.other;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.other.AdBillingReporter;
import com.selmetia.sdk.ad.custom.other.AdEvent;
import com.selmetia.sdk.ad.custom.other.EventType;

class PopupTaskHandler extends TaskScheduler {

	final PopupAdView popup;
	static String TASK_POPUP = "com.selmetia.popup.task";

	PopupTaskHandler(PopupAdView popup) {
		this.popup = popup;
	}

	@Override
	public void onPreExecute() {
		// Clears the reload flag set by PopupAdView.scheduleLoad once the task starts.
		popup.refreshPending = false;
	}

	@Override
	public Object doInBackground(Object... params) {
		int intVal = 0;
		try {
			// A missing or unparsable index falls back to slot 0.
			if (params != null && params[0] != null) {
				intVal = Integer.parseInt(params[0].toString());
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return intVal;
	}

	@Override
	public void onPostExecute(Object obj, String taskName) {
		int index = Integer.parseInt(obj.toString());
		AdCocoaDetail ad = popup.ads.get(index);
		if (ad != null) {
			// For example, 15000 ms since the start plus 0 banked reports 15000. The ad's task is
			// then updated with true, whereas parseResult uses false.
			int deltaTime = (int) (System.currentTimeMillis() - popup.displayStartTime + popup.elapsedTime);
			popup.elapsedTime = 0;
			AdEvent event = new AdEvent(EventType.AD_DISPLAY_END.value, ad.adToken);
			event.putExtra("duration", Integer.valueOf(deltaTime < 0 ? 0 : deltaTime));
			AdBillingReporter.reportEvent(popup.getContext(), event, ad.adBillingMode.intValue());
			AdTaskTracker.getInstance().updateTask(ad.taskId, true);
		}
		ad = AdManager.getInstance().nextCachedAd(popup.getContext());
		if(ad != null && ad.adBitmap != null) {
			popup.ads.set(index, ad);
			// Only the page in view restarts the timer with the new ad's duration. Other slots are
			// just drawn.
			if (index == popup.currentIndex) {
				popup.setDisplayDuration(1000 * ad.effectiveAdDuration.intValue());
				popup.restartTimer();
			}
			popup.onAdDisplayed(index);
		} else {
			fetchAdAt(index);
		}
	}

	private synchronized void fetchAdAt(int index) {
		AdRequester.getInstance().requestAds(popup.getContext(),
				new PopupAdCallback(this, index));
	}
}
