/*
 * Holds the style and ID parsed from one video embed. buildJavascript yields an empty div carrying
 * that style, whose id is the one that the statement from buildPlayerCreate targets.
 */
package com.ixnovan.app.ui.post.entry;

public class Video {
	
	private String DivStyle;
	private String VideoID;
	private String Source;
	
	public Video(String DivStyle, String VideoID, String Source, String RunWhenReady)
	{
		this.DivStyle = DivStyle;
		this.VideoID = VideoID;
		this.Source = Source;
	}

	public String buildJavascript()
	{
		String retString = "";
		retString += "<div id='ooyalaplayer_" + VideoID + "' style='" + DivStyle +"'>";
		retString += "</div>";
		return retString;
	}
	
	public String getVideoID()
	{
		return VideoID;
	}
	
	public String getDivStyle()
	{
		return DivStyle;
	}
	
	public void setVideoSource(String Source)
	{
		this.Source = Source;
	}

	/**
	 * Only supplier 0 yields a statement; any other value returns "". Hyphens are stripped for the
	 * variable name, so the ID "ab-cd" gives the variable abcd.
	 */
	public static String buildPlayerCreate(String VideoID, int Supplier) {
		String retString = "";
		if(Supplier == 0) 
		{
			
			retString += "var " + VideoID.replace("-", "") + " = OO.Player.create('ooyalaplayer_" + VideoID +"', '"+ VideoID + "');";
		}
		return retString;
	}
	
}
