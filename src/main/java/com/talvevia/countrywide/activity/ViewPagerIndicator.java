/*
 * Keeps three equal title slots in step with a ViewPager. init stores the pager and fills the
 * slots. A raw scroll offset goes through adjustOffset, and its result drives both updatePositions
 * and updateColor, while setText relabels the slots around a page. Every method after the
 * constructor reads the stored pager through getPageWidth or the adapter, so init must run before
 * any of them.
 */
package com.talvevia.countrywide.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevia.countrywide.listener.ViewPagerListener;

/**
 * Page-title indicator above the home ViewPager. It shows the previous, current and next page
 * titles side by side; tapping the previous (view id 1) or next (view id 2) title pages the pager
 * through the ViewPagerListener that init attaches. While the pager scrolls the titles slide by
 * the same fraction of a title slot and the outgoing title fades out as the incoming one fades in.
 */
public class ViewPagerIndicator extends LinearLayout {

	/** Supplies the page titles; the pager's adapter must implement it */
	public interface PageInfoProvider {
		String getTitle(int position);
	}

	/** Alpha of the previous and next titles, the current one is fully opaque */
	private static final float SIDE_ALPHA = 0.5f;

	/** Set by ViewPagerListener on every scroll step, before the titles may be swapped */
	public boolean currentTextChanged;

	private ViewPager viewPager;

	/** Previous, current and next titles, left to right */
	private TextView[] titles = new TextView[3];

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < titles.length; i++) {
			titles[i] = new TextView(context);
			titles[i].setGravity(Gravity.CENTER);
			titles[i].setSingleLine(true);
			// Zero width with weight 1 splits the strip into equal thirds, the slot width that
			// updatePositions takes as getWidth() / 3.
			addView(titles[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The ids ViewPagerListener.onClick switches on: 1 goes back, 2 goes forward.
		titles[0].setId(1);
		titles[2].setId(2);
	}

	/**
	 * Attaches the indicator to the pager: the listener registers itself on the pager and selects
	 * page 1, then the titles around that page are shown.
	 * @param viewPager the pager, whose adapter is a PageInfoProvider
	 */
	public void init(ViewPager viewPager) {
		// Stored before the listener is built and before setText, which reads the pager's adapter.
		this.viewPager = viewPager;
		ViewPagerListener listener = new ViewPagerListener(this, viewPager);
		titles[0].setOnClickListener(listener);
		titles[2].setOnClickListener(listener);
		// setText takes the page left of the current one, so current page 1 fills the slots with
		// pages 0, 1 and 2.
		setText(listener.getCurrentPosition() - 1);
	}

	/**
	 * Turns the pager's scroll offset into the current page's displacement: past half a page the
	 * next page counts as current, so the offset becomes negative, e.g. 300 of a 400 wide page
	 * gives -100.
	 * @param offset positionOffsetPixels from the pager
	 * @return the offset relative to the page nearest to rest
	 */
	public int adjustOffset(int offset) {
		int pageWidth = getPageWidth();
		return offset > pageWidth / 2 ? offset - pageWidth : offset;
	}

	/**
	 * Slides the titles by the same share of a title slot as the pager has moved of a page
	 * @param offset the adjusted offset, see adjustOffset
	 */
	public void updatePositions(int offset) {
		// Example: a 300 wide strip has 100 wide slots, so with a 400 wide page offset 100 shifts
		// by -25. At the half-page jump from +200 to -200 the shift flips from -50 to +50, so
		// relabeling the slots one page on at that moment leaves each title where it was on
		// screen.
		float shift = -offset * (getWidth() / (float) titles.length) / getPageWidth();
		for (TextView title : titles) {
			title.setTranslationX(shift);
		}
	}

	/**
	 * Fades the current title towards the side alpha and the incoming one towards full, reaching
	 * the midpoint at half a page. The titles beyond the first and last page stay hidden.
	 * @param offset the adjusted offset, see adjustOffset
	 * @param position the current page
	 */
	public void updateColor(int offset, int position) {
		// The fade tops out at (1 - 0.5) / 2 = 0.25 once the offset reaches half a page; offset
		// 100 of a 400 page gives 0.5 * 0.25 = 0.125, leaving the current title at 0.875.
		float fade = Math.min(1f, Math.abs(offset) * 2f / getPageWidth()) * (1f - SIDE_ALPHA) / 2;
		// Negative offsets, past the half-page point, brighten the left slot; on page 0 it is
		// fully transparent.
		titles[0].setAlpha(position == 0 ? 0 : SIDE_ALPHA + (offset < 0 ? fade : 0));
		titles[1].setAlpha(1f - fade);
		// Positive offsets brighten the right slot, to 0.5 + 0.125 = 0.625 in the example above;
		// on the last page it is hidden.
		titles[2].setAlpha(position == viewPager.getAdapter().getCount() - 1 ? 0 : SIDE_ALPHA + (offset > 0 ? fade : 0));
	}

	/**
	 * Shows the titles of previousPosition and the two pages after it; missing pages show blank
	 * @param previousPosition the page before the current one
	 */
	public void setText(int previousPosition) {
		PageInfoProvider provider = (PageInfoProvider) viewPager.getAdapter();
		int count = viewPager.getAdapter().getCount();
		for (int i = 0; i < titles.length; i++) {
			int pos = previousPosition + i;
			// Out-of-range slots get an empty string: previousPosition -1 blanks the left slot,
			// and with 3 pages previousPosition 1 blanks the right one.
			titles[i].setText(pos >= 0 && pos < count ? provider.getTitle(pos) : "");
		}
	}

	/** Width of one page including the margin, at least 1 so an unlaid pager divides safely */
	private int getPageWidth() {
		return Math.max(1, viewPager.getWidth() + viewPager.getPageMargin());
	}
}
