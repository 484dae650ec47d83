package cc.xiaoxi.voicereader.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import cc.xiaoxi.voicereader.slidingmenu.SlidingMenu;

/**
 * Operations an activity offers to manage its sliding menu: the behind view, opening and closing.
 */
public interface SlidingActivityBase {

	/**
	 * Sets the behind view content.
	 * 
	 * @param aContentId the behind view content id
	 */
	abstract public void setBehindContentView(int aContentId);
	
	/**
	 * Sets the behind view content.
	 * 
	 * @param aContent the behind view's content
	 */
	abstract public void setBehindContentView(View aContent);

	/**
	 * Sets the behind view content.
	 * 
	 * @param aContent The desired content to display.
	 * @param aLayoutParams Layout parameters for the view.
	 */
	abstract public void setBehindContentView(View aContent, ViewGroup.LayoutParams aLayoutParams);
	
	/**
	 * Gets the slide mSlidingMenu attached to this activity.
	 * 
	 * @return mSlidingMenu the sliding mSlidingMenu
	 */
	abstract public SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	abstract public void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 */
	abstract public void showContent();

	/**
	 * Open the SlidingMenu and show the mSlidingMenu view.
	 */
	abstract public void showMenu();

	/**
	 * Open the SlidingMenu and show the secondary mSlidingMenu view. Will default to the regular
	 * mSlidingMenu if there is only one.
	 */
	abstract public void showSecondaryMenu();

	/**
	 * Switches whether the action bar slides along with the content.
	 */
	abstract public void setSlidingActionBarEnabled(boolean b);

}
