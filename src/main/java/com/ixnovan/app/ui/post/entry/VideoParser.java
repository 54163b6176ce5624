package com.ixnovan.app.ui.post.entry;

public class VideoParser {

	public static Video parse(String JavascriptCode)
	{
		String[] VideoParts = JavascriptCode.split("</div>");
		String Style = getStyle(VideoParts[0]);
		String VideoID = getVideoID(VideoParts[1]);
		Video VidObject = new Video(Style, VideoID, "", "");
		return VidObject;
	}
	
	public static String getStyle(String JavascriptCode)
	{
		String tempString = JavascriptCode.split("style=\"")[1].replace("\">", "").replace(" ", "");
		return tempString;
	}
	
	public static String getVideoID(String JavascriptCode)
	{
		String[] tempString = JavascriptCode.split("', '")[1].split("',")[0].replace(" ","").split("'");
		return tempString[0];
	}
	
}
