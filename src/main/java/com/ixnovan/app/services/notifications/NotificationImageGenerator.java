package com.ixnovan.app.services.notifications;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixnovan.data.Post;
import com.jalsator.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Loads the first IMAGE_COUNT post images (all of them when there are fewer) and gives the Handler
 * a square small image (null when every load failed) and a combined wide image once every load has
 * finished.
 */
public class NotificationImageGenerator implements ImageLoadingListener
{
    //  PROTECTED CONSTS
    //
    protected static final int SMALL_IMAGE_WIDTH  = 192;
    protected static final int SMALL_IMAGE_HEIGHT = 192;
    protected static final int BIG_IMAGE_WIDTH    = 400;
    protected static final int BIG_IMAGE_HEIGHT   = 200;
    /**
     * Three tiles of 130 plus two 5-pixel gaps fill BIG_IMAGE_WIDTH exactly: 3 × 130 + 2 × 5 =
     * 400.
     */
    protected static final int BIG_IMAGE_SPACING  = 5;
    protected static final int IMAGE_COUNT        = 3;
    
    //  PROTECTED MEMBER VARS
    //
    protected ArrayList<Bitmap> m_images;
    protected Handler m_handler; 
    protected int m_imagesLoaded;
    protected int m_imageCount;
    protected int m_imageWidth;
    
    //  CONSTRUCTOR
    //
    public NotificationImageGenerator()
    {
        m_images = new ArrayList<Bitmap>();
    }
    
    //  PUBLIC METHODS
    //
    public void create( ArrayList<Post> p_posts, Handler p_handler )
    {
        //  Set up the options we want to use (no disk or memory caching).
        //
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisc( false )
                        .cacheInMemory( false )
                        .imageScaleType( ImageScaleType.EXACTLY )
                        .build();
        
        //  Initialize member vars.
        //
        m_handler      = p_handler;
        // Resetting the counter and images lets the generator be reused for a later run.
        m_imagesLoaded = 0;
        m_imageCount   = Math.min( IMAGE_COUNT, p_posts.size() );
        m_images.clear();
        
        //  Width of each loaded image; the images are cropped to this size
        //  and laid side by side to build the big image.
        //
        m_imageWidth = 130;
       
 
        //  Load the images.
        //
        for ( int i = 0; i < m_imageCount; i++ )
        {
            // A post without a medium image counts as a failed load.
            if ( p_posts.get( i ).image == null || p_posts.get( i ).image.medium == null )
            {
                combineImages();
                continue;
            }
            ImageLoader.getInstance().loadImage( p_posts.get( i ).image.medium.src,
                                                 new ImageSize( m_imageWidth, BIG_IMAGE_HEIGHT ),
                                                 options,
                                                 this );
        }
    }
    
    /**
     * Called once per finished load, success or failure, so the handler fires once after
     * m_imageCount callbacks.
     */
    protected void combineImages()
    {
        //  If all images are loaded then generate our two standard sizes
        //  and tell our handler.
        //
        if ( ++m_imagesLoaded == m_imageCount )
        {
            // The small image comes from whichever load finished first, not necessarily the first
            // post; with every load failed there is none.
            m_handler.onImageGenerated( m_images.isEmpty() ? null : BitmapUtil.crop( m_images.get( 0 ), SMALL_IMAGE_WIDTH, SMALL_IMAGE_HEIGHT ), getBigImage() );
        }
    }
    
    protected Bitmap getBigImage()
    {
        Bitmap    bitmap = Bitmap.createBitmap( BIG_IMAGE_WIDTH, BIG_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888 );
        Canvas  comboImage = new Canvas( bitmap );
        float xPos   = 0;
        
        // Tiles are drawn left to right in completion order, starting at x = 0, 135 and 270.
        for ( Bitmap currBitmap : m_images )
        {
            comboImage.drawBitmap( currBitmap, xPos, 0, null );
            xPos += currBitmap.getWidth() + BIG_IMAGE_SPACING;
        }
        
        return bitmap;
    }

    //  ImageLoadingListener IMPLEMENTATION
    //
    @Override
    public void onLoadingStarted( String imageUri, View view ) {}

    @Override
    public void onLoadingFailed( String imageUri, View view, FailReason failReason ) 
    { 
        // A failed load still counts toward m_imageCount but adds no tile, leaving blank space at
        // the right.
        combineImages();
    }

    @Override
    public void onLoadingComplete( String imageUri, View view, Bitmap p_bitmap ) 
    { 
        //TODO memory release and cache corner cases.
        //
        m_images.add( BitmapUtil.crop( p_bitmap, m_imageWidth, BIG_IMAGE_HEIGHT ) );
        combineImages();
    }

    @Override
    public void onLoadingCancelled( String imageUri, View view )
    {
        // The loader cancels a load whose URL another load has just shown (posts sharing one
        // image), so a cancelled load counts as a failed one and the run still ends.
        combineImages();
    }
    
    //  HANDLER INTERFACE
    //
    public interface Handler
    {
        public void onImageGenerated( Bitmap p_smallBitmap, Bitmap p_largeBitmap );
    }
}
