package com.talvevia.countrywide.listener;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.talvevia.countrywide.activity.ViewPagerIndicator;
import com.talvevia.countrywide.adapter.HomeScreensAdapter;

/** The swipe listener for the view pager */
public class ViewPagerListener implements ViewPager.OnPageChangeListener, View.OnClickListener 
{
	/**The view pager*/
	private ViewPager viewPager;
	
	/**The view pager indicator*/
	private ViewPagerIndicator viewPagerIndicator;
	
	/**Denotes the currently selected position*/
	private int currentPosition = 1;
	
	/**
	 * Constructor for ViewPagerListener
	 * @param viewPagerIndicator the viewPagerIndicator to control
	 * @param viewPager the viewPager to attach the listener to
	 */
	public ViewPagerListener(ViewPagerIndicator viewPagerIndicator, ViewPager viewPager)
	{
		this.viewPagerIndicator = viewPagerIndicator;
		this.viewPager = viewPager;
		// Starts on page 1, not 0.
		setUp(1);
	}
	
	/**
	 * Set up the swipe listener, attach to pager, init current item
	 * and update the indicator colour
	 * @param pos the currently selected position
	 */
	public void setUp(int pos)
	{
		// Registers this listener again on every setUp call, replacing any listener set before.
		viewPager.setOnPageChangeListener(this);
		// Assigned directly rather than through updateCurrentPositionIfChanged, so onPaging and
		// setText are not called here.
		currentPosition = pos;
		viewPager.setCurrentItem(pos);
		viewPagerIndicator.updateColor(0, currentPosition);
	}		

	@Override
	public void onPageScrollStateChanged(int state) {
		
		// Once scrolling settles, the position is synced to the pager's real item. This corrects
		// any position derived during the drag.
		if(state == ViewPager.SCROLL_STATE_IDLE)
		{
			updateCurrentPositionIfChanged(viewPager.getCurrentItem());
			// Zero offset is used because the page is at rest.
			viewPagerIndicator.updateColor(0, currentPosition);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		// Adjust offset via the indicator
		int adjustOffset = viewPagerIndicator.adjustOffset(positionOffsetPixels);
		
		// Derive the position from the scroll direction
		int updatePosition = updatePosition(position, adjustOffset);
		
		viewPagerIndicator.currentTextChanged = true;
		
		updateCurrentPositionIfChanged(updatePosition);		
		
		// Update indicator images
		viewPagerIndicator.updatePositions(adjustOffset);
		viewPagerIndicator.updateColor(adjustOffset, currentPosition);
	}

	@Override
	public void onPageSelected(int position) {
	}
	
	/**
	 * Updates the currentPosition if it has changed
	 * as well as updating the text of the viewPagerIndicator
	 * @param pos the new position to set
	 */
	private void updateCurrentPositionIfChanged(int pos)
	{
		// onPageScrolled fires repeatedly, so this guard limits onPaging and setText to one call
		// per actual change.
		if(currentPosition != pos)
		{
			// The pager's adapter must be a HomeScreensAdapter, or this cast throws.
			HomeScreensAdapter adapter = ((HomeScreensAdapter)viewPager.getAdapter());
			adapter.onPaging(pos);
			// Indicator text is indexed one below the page position, e.g. page 1 shows text 0.
			viewPagerIndicator.setText(pos-1);
			currentPosition = pos;
		}
	}
	
	/**
	 * Getter for current position
	 * @return current position
	 */
	public int getCurrentPosition()
	{
		return currentPosition;
	}

	/**
	 * Updates position according to the scroll direction
	 * @param pos position
	 * @param offset - used for determining direction
	 * swiped, a negative offset moves to the next position
	 * @return updated position
	 */
	private int updatePosition(int pos, int offset)
	{
		// A negative offset means the next page is already in view. For example, position 2 with
		// offset -30 gives 3, while an offset of 0 or more keeps 2.
		int newPos = pos;
		
		// Right, offset is -ve
		if(offset < 0)
		{
			// Already on the next item
			newPos = pos + 1;
		}
		
		return newPos;
	}

	@Override
	public void onClick(View v) {
		// Move back (not below the first item) or forward (not past the last item)
		int pos = currentPosition;
		
		switch(v.getId())
		{
			// View ids 1 and 2 act as back and forward; any other id leaves pos unchanged.
			case 1:
				pos = Math.max(0, currentPosition - 1);
				break;
			case 2:
				// Clamped to the last index, e.g. with a count of 5, position 4 stays 4.
				pos = Math.min(viewPager.getAdapter().getCount() - 1, currentPosition + 1);
				break;
		}
		
		viewPager.setCurrentItem(pos);	
	}
}
