/*
 * When the user swipes to another page, this stores the display time of the page being left on its
 * ad and moves currentIndex. An empty slot is loaded through the popup task. A filled slot is
 * drawn and timed with its own duration. The matching indicator dot is then selected.
 */
package com.selmetia.sdk.other;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ui.OnViewChangeListener;

class PopupPageChangeListener implements OnViewChangeListener {

	final PopupPagerLayout pager;

	PopupPageChangeListener(PopupPagerLayout pager) {
		this.pager = pager;
	}

	@Override
	public void onViewChange(int index) {
		if (pager.popup.currentIndex != index) {
			AdCocoaDetail ad = pager.popup.ads.get(pager.popup.currentIndex);
			if (ad != null) {
				// For example, 3000 ms shown now plus 1000 ms banked stores 4000.
				// onDetachedFromWindow later reports it.
				ad.displayDuration = System.currentTimeMillis()
						- pager.popup.displayStartTime + pager.popup.elapsedTime;
			}
			pager.popup.elapsedTime = 0;
			pager.popup.currentIndex = index;
			ad = pager.popup.ads.get(index);
			pager.popup.taskHandler.cancelTasks(PopupTaskHandler.TASK_POPUP);
			if (ad == null) {
				pager.popup.taskHandler.runTask(PopupTaskHandler.TASK_POPUP,
						Integer.valueOf(index));
			} else {
				pager.popup.displayStartTime = System.currentTimeMillis();
				pager.updatePage(index);
				pager.popup.setDisplayDuration(1000 * ad.effectiveAdDuration.intValue());
				pager.popup.restartTimer();
			}
			pager.selectIndicator(index);
		}
	}
}
