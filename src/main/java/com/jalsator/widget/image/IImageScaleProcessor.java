package com.jalsator.widget.image;

import com.jalsator.widget.UIImage;

/**
 * Sets the image matrix of a UIImage whose scale type is MATRIX, each time its frame changes.
 */
public interface IImageScaleProcessor
{
	public void process(UIImage p_image);
}
