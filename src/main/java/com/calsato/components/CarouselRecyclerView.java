/*
 * Recycler view that changes the horizontal fling speed before the fling runs. It also shows a
 * toast for each drag event.
 */
package com.calsato.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.DragEvent;

import com.calsato.tools.Util;

/**
 * A recycler view that damps horizontal flings
 */
public class CarouselRecyclerView extends RecyclerView {

	public CarouselRecyclerView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	@Override
	public boolean onDragEvent( DragEvent event ) {
		// The toast shows the drag's vertical position.
		Util.toast( "Drag event occurred: " + event.getY() );
		return super.onDragEvent( event );
	}

	@Override
	public boolean fling( int velocityX, int velocityY ) {
		// A downward fling of velocityY 1200 gets velocityX 0. A velocityY of 0 or less halves
		// velocityX, so 3000 becomes 1500.
		velocityX = velocityY > 0 ? 0 : (int)( velocityX * 0.5 );
		return super.fling( velocityX, velocityY );
	}
}
