/*
 * Extends ListView with paging. A footer container is added once in init and holds a load item,
 * which setLoadMoreState shows or removes. A scroll listener asks the registered
 * ScrollStateChangeHandler for more items once the end of the list is on screen and the state is
 * NEEDED. Callers move the state to LOADING while fetching, which keeps the footer but stops
 * repeat requests from further scroll events, then to NEEDED or NOT_NEEDED when the page arrives.
 * Dependencies are injected through the application in init, and visible ad views are paused and
 * destroyed when the list leaves the window.
 */
package com.ixnovan.app.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalsator.app.BaseApplication;
import com.jalsator.commands.PageScrollEvent;
import com.jalsator.widget.UIComponent;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class UIPagedVList extends ListView {

	/********************************************************************************
	*	Constants
	********************************************************************************/

	public static enum MoreState {
		/**
		 * Footer shown; scrolling to the end does not request another page.
		 */
		LOADING,
		/**
		 * Footer shown; reaching the end calls onScrollMaxReached.
		 */
		NEEDED,
		/**
		 * Footer removed; also the starting state.
		 */
		NOT_NEEDED
	}

	/********************************************************************************
	*	Interfaces
	********************************************************************************/

	public interface ScrollStateChangeHandler {

		void onScrollMaxReached();
	}

	/********************************************************************************
	*	Variables
	********************************************************************************/

	//--------------------------/
	//	Visual components
	//--------------------------/

	protected UIComponent		m_uiFooterContainer;

	protected UILoadItem		m_uiLoadFooter;

	//--------------------------/
	//	Dependencies
	//--------------------------/

	@Inject
	protected Bus				m_dispatcher;

	//--------------------------/
	//	Data
	//--------------------------/

	protected MoreState			m_moreState;
	protected ScrollStateChangeHandler	m_scrollStateHandler;

	/**
	 * The adapter exactly as passed to setAdapter; with a footer present, ListView.getAdapter
	 * returns a HeaderViewListAdapter around it instead, so getWrappedAdapter is how callers reach
	 * their own.
	 */
	ListAdapter m_adapter;

	/********************************************************************************
	*	Constructors
	********************************************************************************/

	//--------------------------/
	//	Constructors
	//--------------------------/

	public UIPagedVList(Context p_context) {

		// Each constructor runs init after the ListView constructor, so the footer is in place
		// before a caller can set an adapter.
		super(p_context,null,0);

		init();
	}

	public UIPagedVList(Context p_context, AttributeSet p_attrs) {

		super(p_context,p_attrs,0);

		init();
	}

	public UIPagedVList(Context p_context, AttributeSet p_attrs, int p_defStyle) {

		super(p_context,p_attrs,p_defStyle);

		init();
	}


	/********************************************************************************
	*	ListView implementation
	********************************************************************************/

	public ListAdapter getWrappedAdapter() {

		return m_adapter;
	}

	@Override
	public void setAdapter(ListAdapter p_value) {

		m_adapter = p_value;

		super.setAdapter(p_value);
	}

	/********************************************************************************
	*	API methods
	********************************************************************************/

	//--------------------------/
	//	Getters
	//--------------------------/

	public MoreState getLoadMoreState() {

		return m_moreState;
	}

	//--------------------------/
	//	Setters
	//--------------------------/

	public void setLoadMoreState(MoreState p_value) {

		if (p_value != m_moreState) {

			switch (p_value){

				case NEEDED:
				case LOADING:
					// Going from NEEDED to LOADING keeps the footer; the parent check stops a
					// second addView, which Android rejects for a view that already has a parent.
					if (m_uiLoadFooter.getParent() == null) {
						m_uiFooterContainer.addView(m_uiLoadFooter);
					}
					break;
				case NOT_NEEDED:
					m_uiLoadFooter.remove();
					break;
			}

			m_moreState = p_value;
		}
	}

	public void setScrollStateHandler(ScrollStateChangeHandler p_value) {

		m_scrollStateHandler = p_value;
	}

	//--------------------------/
	//	VList components manipulation
	//--------------------------/

	public void addTo(ViewGroup p_container) {

		// Detaching first lets the list move between containers, since addView fails for a child
		// that still has a parent.
		remove();

		p_container.addView(this);
	}

	public void remove() {

		if (getParent() != null) {
			((ViewGroup)getParent()).removeView(this);
		}
	}

	/********************************************************************************
	*	Internals
	********************************************************************************/

	protected void init() {

		// In layout-editor preview none of the setup runs and the fields stay null.
		if (!isInEditMode()) {

			//***************************/
			// Dependencies setup
			//***************************/
			((BaseApplication)getContext().getApplicationContext()).setupDependencies(this);

			//***************************/
			// Setup values
			//***************************/
			Context ctx = getContext();
			m_moreState = MoreState.NOT_NEEDED;

			//***************************/
			// Create visual components
			//***************************/
			m_uiFooterContainer = new UIComponent(ctx);
			m_uiLoadFooter = new UILoadItem(ctx);
			// The container is the only footer and is not selectable; the load item is added to
			// and removed from it, so the list's footer set never changes after init.
			addFooterView(m_uiFooterContainer,null,false);

			//***************************/
			// Event listeners
			//***************************/

			setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView p_view, int p_scrollState) {

					//Ignore
				}

				@Override
				public void onScroll(AbsListView p_view, int p_firstVisibleItem, int p_visibleItemCount, int p_totalItemCount) {

					// Trace: with 19 data rows plus the footer row, totalItemCount is 20; at first
					// visible 15 and 5 visible, 15+5 >= 20 fires. onScroll repeats while the end
					// stays visible, so this relies on the state leaving NEEDED.
					if (p_firstVisibleItem+p_visibleItemCount >= p_totalItemCount && m_moreState == MoreState.NEEDED && m_scrollStateHandler != null) {
						m_scrollStateHandler.onScrollMaxReached();
					}
				}
			});

		}
	}

	/********************************************************************************
	*	Disposal
	********************************************************************************/

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		//***************************/
		// Cleanup ads
		//***************************/

		for (int index = 0; index < getChildCount(); index++) {
			// Only children currently attached, the rows on screen, are checked; each ad view
			// found is paused and then destroyed.
			if (getChildAt(index) instanceof PublisherAdView) {
				((PublisherAdView)getChildAt(index)).pause();
				((PublisherAdView)getChildAt(index)).destroy();
			}
		}
	}

	/********************************************************************************
	*	Bus subscribers
	********************************************************************************/

	@Subscribe
	public void onPageScrolled(PageScrollEvent p_event) {
	
	}
}
