/*
 * Rewrites embedded-video HTML. breakIntoParts splits the input on the no-script notice and on
 * "<div><div>" markers. rebuildJavascript then swaps each odd-positioned part that names the
 * player host for a placeholder div built through VideoParser and Video, and copies the other
 * non-empty parts back with the marker after them. It puts the player script first, appends one
 * ready block that creates every player, and strips all newlines. getSupplier maps a supplier name
 * to its index in buildSuppliers.
 */
package com.ixnovan.app.ui.post.entry;

import android.util.Log;

import java.util.Arrays;

public class VideoHandler {

	public static String[] Suppliers;
	private int Supplier;
	private String VideoID;
	
	public VideoHandler(String VideoID, int Supplier)
	{
		this.VideoID = VideoID;
		this.Supplier = Supplier;
		this.Suppliers = buildSuppliers();
	}
	
	/**
	 * Only the argument is lowercased before the comparison; a name matching the first entry
	 * returns 0, and no match returns -1.
	 */
	public static int getSupplier(String Supplier)
	{
		String[] Suppliers = buildSuppliers();
		for(int i = 0; i < Suppliers.length; i++)
		{
			if(Suppliers[i].equals(Supplier.toLowerCase())) 
			{
				return i;
			}
		}
		return -1;
	}
	
	public String rebuildJavascript(String JavascriptCode)
	{
		String returnString = this.ooyalaSource();
		String[] CodeParts = this.breakIntoParts(JavascriptCode);
		// Filled from the front, so a null first slot means no video was found and the ready block
		// is left out.
		String[] OnReadyCode = new String[CodeParts.length];
		int onReadyCounter = 0;
		for(int i = 0; i < CodeParts.length; i++)
		{
			//check to make sure part is not null
			if(CodeParts[i] != null)
			{
				
				Log.d("My code part is " , CodeParts[i]);
				// Only parts at odd positions are parsed as videos; a mention of the host at an
				// even position is copied as plain text.
				if(i % 2 == 1 && CodeParts[i].contains("player.ooyala.com"))
				{
					Video tempVideo = VideoParser.parse(CodeParts[i]);
					tempVideo.setVideoSource(this.ooyalaSource());
					Log.d("my video id is ", tempVideo.getVideoID());
					OnReadyCode[onReadyCounter] = Video.buildPlayerCreate(tempVideo.getVideoID(), 0);
					onReadyCounter++;
			
					returnString += tempVideo.buildJavascript();
					returnString += "<noscript><div>Please enable Javascript to watch this video</div></noscript>";
				}
				else
				{
					if(CodeParts[i].length() > 0)
					{
						returnString += CodeParts[i] + "<div><div>";
					}
				}
			}
			
		}
		
		//build the onReady String
		if(OnReadyCode.length > 0 && OnReadyCode[0] != null)
		{
			returnString += "<script>";
			returnString += "OO.ready(function() { ";
			for(int i = 0; i < OnReadyCode.length; i++) 
			{
				if(OnReadyCode[i] != null) 
				{
					returnString += OnReadyCode[i];
				}
			}
			
			returnString += " });";
			//complete the onReady String			
			returnString += "</script>";
		}
		
		
		return returnString.replace("\n","");
	}
	
	public static String[] buildSuppliers()
	{
		return new String[] {"ooyala"};
	}
	
	public String[] breakIntoParts(String VideoJavascript)
	{
		// Starts with twice the segment count and doubles whenever it runs out; trailing null
		// slots are skipped by rebuildJavascript. For example, "A<div><div>B" gives one segment,
		// which splits into A and B in an array of length 2.
		String[] tempParts = VideoJavascript.split("<noscript><div>Please enable Javascript to watch this video</div></noscript>");
		String[] ReturnParts = new String[tempParts.length*2];
		int counter = 0;
		for(int i = 0; i < tempParts.length; i++)
		{
			String[] ValueableParts = tempParts[i].split("<div><div>");
			for(int k = 0; k < ValueableParts.length; k++)
			{
				// a segment may hold the marker more than once
				if(counter == ReturnParts.length) ReturnParts = Arrays.copyOf(ReturnParts, counter * 2);
				ReturnParts[counter] = ValueableParts[k];
				counter++;
			}
		}
		
		return ReturnParts;
		
	}
	
	public static String ooyalaSource()
	{
		return "<script src=\"http://player.ooyala.com/v3/YOUR_OOYALA_PLAYER_ID\"></script>";
	}
	
	
	
}
