/*
 * Container that shows one view at a time from an ordered list, swapping views with push or pop
 * animations as the index moves. Views are added with add and shown with to, next or prev; to
 * picks the transition, animates the old view out and detaches it, then attaches and animates in
 * the new one. m_index and m_selectedView track the shown view between calls.
 */
package com.jalsator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class UIViewStack extends UIComponent {
	
	protected ViewTransition m_defaultPopTransition;
	protected ViewTransition m_defaultPushTransition;
	
	/**
	 * -1 before any view is shown, so the first to call always uses the push transition.
	 */
	protected int m_index = -1;
	/**
	 * Created in init, so length and add need init to have run.
	 */
	protected ArrayList<View> m_views;
	protected View m_selectedView;
	
	public UIViewStack(Context p_context, AttributeSet p_attrs, int p_defStyle) {
		super(p_context, p_attrs, p_defStyle);
	}
	
	public UIViewStack(Context p_context, AttributeSet p_attrs) {
		this(p_context, p_attrs, 0);
	}
	
	public UIViewStack(Context p_context) {
		this(p_context, null, 0);
	}
	
	// PROPERTIES
	
	public ViewTransition defaultPopTransition() {
		return m_defaultPopTransition;
	}
	public UIViewStack defaultPopTransition(ViewTransition p_value) {
		m_defaultPopTransition = p_value;
		return this;
	}
	
	public ViewTransition defaultPushTransition() {
		return m_defaultPushTransition;
	}
	public UIViewStack defaultPushTransition(ViewTransition p_value) {
		m_defaultPushTransition = p_value;
		return this;
	}
	
	public int index() {
		return m_index;
	}
	
	public int length() {
		return m_views.size();
	}
	
	// PUBLIC METHODS
	
	public void add(View p_view) {
		m_views.add(p_view);
	}
	
	public UIViewStack next() {
		return next(null);
	}
	public UIViewStack next(ViewTransition p_transition) {
		
		// Does nothing at the last index.
		if(m_index < length()-1) {
			this.to(m_index+1, p_transition);
		}
		
		return this;
		
	}
	
	public UIViewStack prev() {
		return prev(null);
	}
	public UIViewStack prev(ViewTransition p_transition) {
		
		if(m_index > 0) {
			this.to(m_index-1, p_transition);
		}
		
		return this;
		
	}
	
	public void to(int p_index) {
		to(p_index, null);
	}
	public void to(int p_index, ViewTransition p_transition) {
		
		// Clamps into range: with 5 views, to(9) shows index 4 and to(-3) index 0; the list must
		// hold at least one view.
		int index = Math.max(0, Math.min(p_index, m_views.size() - 1));
		View newView = m_views.get(index);
		
		if(newView != m_selectedView) {
			
			ViewTransition popTrans = (m_defaultPopTransition == null) ? ViewStackDefaults.defaultPopTransition : m_defaultPopTransition;
			ViewTransition pushTrans = (m_defaultPushTransition == null) ? ViewStackDefaults.defaultPushTransition : m_defaultPushTransition;
			// Moving to a lower index pops, anything else pushes; an explicit transition overrides
			// both.
			ViewTransition transition = (index < m_index) ? popTrans : pushTrans;
			
			if(p_transition != null) {
				transition = p_transition;
			}
			
			// Skipped when the old view was already moved to another parent.
			if(m_selectedView != null && m_selectedView.getParent() == this) {
				this.transitionOutView(m_selectedView, transition.out);
			}
			
			m_selectedView = newView;
			
			if(m_selectedView != null) {
				this.transitionInView(m_selectedView, transition.in);
			}
			
		}
		
		// Stores the clamped index, even when the view did not change.
		m_index = index;
		
	}
	
	// PROTECTED METHODS
	
	@Override
	protected void init() {
		super.init();
		m_views = new ArrayList<View>();
	}
	
	protected void removeViewSafely(View p_view) {
		
		if(p_view.getParent() != null) {
			((ViewGroup)p_view.getParent()).removeView(p_view);
		}
		
	}
	
	protected void transitionOutView(View p_view, int p_transition) {
		
		// -1 means no animation, so the view is removed at once.
		if(p_transition == -1) {
			
			this.removeViewSafely(p_view);
			
		} else {
			
			try {
				
				Animation anim = AnimationUtils.loadAnimation(getContext(), p_transition);
				
				Animation.AnimationListener listener = new Animation.AnimationListener() {
	
					@Override
					public void onAnimationStart(Animation p_animation) {
						// nothing
					}
	
					@Override
					public void onAnimationEnd(Animation p_animation) {
						
						// Posted so the removal runs after the animation callback returns.
						UIViewStack.this.post(new Runnable() {
							
							@Override
							public void run() {
								UIViewStack.this.removeViewSafely(p_view);
							}
							
						});
						
					}
	
					@Override
					public void onAnimationRepeat(Animation p_animation) {
						// nothing
						
					}
					
				};
				
				anim.setAnimationListener(listener);
				p_view.startAnimation(anim);
				
			} catch(Exception e) {
				// If the animation cannot be loaded or started, all child views are cleared.
				this.removeAllViews();
			}
			
		}
		
	}
	
	protected void transitionInView(View p_view, int p_transition) {
		
		// Detaches the view from any parent first, since a view can have only one parent.
		this.removeViewSafely(p_view);
		this.addView(p_view);
		
		if(p_transition != -1) {
			
			try {
				// A failed load is ignored and the view stays shown without animation.
				p_view.startAnimation(AnimationUtils.loadAnimation(getContext(), p_transition));
			} catch(Exception e) {
			}
			
		}
		
	}
	
}
