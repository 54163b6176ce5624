/*
 * Lets the user choose which vertical a widget shows. onCreate reads the widget ID and the current
 * vertical label from the launching intent and opens a single-choice list. Picking an item
 * broadcasts a SET_VERTICAL action with the new label to the widget provider and closes the
 * activity, while Cancel just closes it.
 */
package com.ixnovan.app.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ixnovan.app.widget.constants.VerticalType;
import com.jalsator.app.BaseActivity;

public class AppWidgetConfigActivity extends BaseActivity
{
	protected int m_widgetID;
	
	protected void setupWidget(VerticalType p_vertical)
	{
		Intent intent = new Intent(this, AppWidgetProvider.class);
		Bundle extras = new Bundle();
		
		// The widget ID goes straight onto the intent, and the action and label go into a bundle.
		// putExtras merges both into the same extras the widget reads.
		intent.putExtra("extraBaseAppWidgetID", m_widgetID);
		extras.putInt("extraBaseAppWidgetIntentType", AppWidget.IntentType.SET_VERTICAL.ordinal());
		extras.putString(AppWidget.EXTRA_APPWIDGET_VERTICAL, p_vertical.label());
		
		intent.putExtras(extras);
		
		sendBroadcast(intent);
    	
		finish();
	}
	
	public void showVerticalSelector(VerticalType p_vertical)
	{
		final CharSequence[] verts =
			{ 
			VerticalType.BI.label(),
			VerticalType.TECH.label(), 
			VerticalType.ENTERPRISE.label(), 
			VerticalType.SCIENCE.label(), 
			VerticalType.FINANCE.label(), 
			VerticalType.MARKETS.label(), 
			VerticalType.YOUR_MONEY.label(), 
			VerticalType.WEALTH_ADVISOR.label(), 
			VerticalType.POLITICS.label(), 
			VerticalType.DEFENSE.label(), 
			VerticalType.LAW_ORDER.label(), 
			VerticalType.STRATEGY.label(), 
			VerticalType.CAREERS.label(), 
			VerticalType.ADVERTISING.label(), 
			VerticalType.RETAIL.label(), 
			VerticalType.SMALL_BUSINESS.label(), 
			VerticalType.LIFE.label(), 
			VerticalType.EDUCATION.label(), 
			VerticalType.TRANSPORTATION.label(), 
			VerticalType.ENTERTAINMENT.label(), 
			VerticalType.SPORTS.label()
			};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
		builder.setCancelable(true);
		builder.setTitle("Widget Vertical Default");    
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			    finish();
			    dialog.dismiss();
			}
		});
		
		// The preselected row is the vertical's ordinal, so the label array must list verticals in
		// the enum's declaration order.
		builder.setSingleChoiceItems(verts, p_vertical.ordinal(), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The tapped label is mapped back to a VerticalType before broadcasting.
				setupWidget(VerticalType.fromLabel(verts[which].toString()));
				
				dialog.dismiss();
			}
		});

		builder.show();
	}
	
	@Override
	public void onCreate(Bundle p_state)
	{
		super.onCreate(p_state);		
	
		String vertical = getIntent().getStringExtra(AppWidget.EXTRA_APPWIDGET_VERTICAL);
		
		// A missing widget ID defaults to 0.
		m_widgetID = getIntent().getIntExtra("extraBaseAppWidgetID", 0);
		
		showVerticalSelector(VerticalType.fromLabel(vertical));
	}
}
