/*
 * Loads images into this ImageView through Glide, from a URL string or a File, and fades each one
 * in with a cross-fade. Each loadImage overload first checks the view's context with
 * isValidContextForGlide and does nothing if that check fails. Overloads that take ImageOptions
 * turn them into Glide RequestOptions through buildRequestOption. Overloads that take
 * ImageLoaderCallbacks forward Glide's success or failure to them. roundedRadius is read only when
 * the CENTER_CROP_ROUNDED transform is built, so it must be set before the load it should affect.
 */
package com.torritra.customLayouts.image

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import core2.maz.com.core2.utills.customviews.image.BlurTransformation

import java.io.File

open class MazImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * Starting value for roundedRadius, in the pixel units that Glide's RoundedCorners takes.
     */
    private val DAFAULT_RADIUS: Int = 20
    var roundedRadius: Int = DAFAULT_RADIUS

    /**
     * Cancels any Glide request aimed at this view and releases its resource; the request manager
     * here is keyed on the view itself.
     */
    fun clear() {
        Glide.with(this).clear(this)
    }
    /**
     * Plain URL load with Glide's defaults; a null URL or a rejected context leaves the current
     * image untouched.
     */
    fun loadImage(url: String?) {

        if (url != null && isValidContextForGlide(context)) {
            Glide.with(context)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(this)

        }
    }

    /**
     * Same as the plain load, but first applies the placeholders, transform, size and caching from
     * imageOptions.
     */
    fun loadImage(url: String?, imageOptions: ImageOptions) {

        if (url != null && isValidContextForGlide(context)) {
            val builder = Glide.with(context)
                .load(url)
            builder.apply(buildRequestOption(imageOptions))
            builder.transition(DrawableTransitionOptions.withCrossFade())
            builder.into(this)
        }
    }

    /**
     * There is no null check because the File parameter is non-null, so only the context check can
     * skip this load.
     */
    fun loadImage(file: File, imageOptions: ImageOptions) {

        if (isValidContextForGlide(context)) {
            val builder = Glide.with(context)
                .load(file)
            builder.apply(buildRequestOption(imageOptions))
            builder.transition(DrawableTransitionOptions.withCrossFade())
            builder.into(this)
        }
    }



    /**
     * URL load without options that reports its outcome to imageLoaderCallbacks; on failure it
     * passes Glide's exception, which may be null.
     */
    fun loadImage(url: String, imageLoaderCallbacks: ImageLoaderCallbacks) {

        if (isValidContextForGlide(context)) {
            Glide.with(context).load(url).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    imageLoaderCallbacks.onFailed(e)
                    // Returning false from both listener methods lets Glide go on to set the
                    // image, or the error drawable, on this view after the callback runs.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {

                    imageLoaderCallbacks.onSuccess(resource)
                    return false
                }
            })
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(this)
        }
    }

    /**
     * Combines the two previous overloads: the options are applied before the listener is
     * attached.
     */
    fun loadImage(
        url: String,
        imageOptions: ImageOptions,
        imageLoaderCallbacks: ImageLoaderCallbacks,
    ) {

        if (isValidContextForGlide(context)) {
            val builder = Glide.with(context).load(url)
            builder.apply(buildRequestOption(imageOptions))
            builder.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    imageLoaderCallbacks.onFailed(e)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {

                    imageLoaderCallbacks.onSuccess(resource)
                    return false
                }
            })
            builder.transition(DrawableTransitionOptions.withCrossFade())
            builder.into(this)
        }

    }



    /**
     * Only null or an Activity context can be rejected: an Activity that is finishing or destroyed
     * fails, so no load starts for a screen that is going away, while any non-Activity context
     * passes.
     */
    fun isValidContextForGlide(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing) {
                return false
            }
        }
        return true
    }


    /**
     * Builds a fresh RequestOptions on every call and copies only the fields of imageOptions that
     * are set, so unset fields keep Glide's defaults.
     */
    fun buildRequestOption(imageOptions: ImageOptions): RequestOptions {
        val options = RequestOptions()
        if (imageOptions.placeHolder != null) {
            options.placeholder(imageOptions.placeHolder)
        }
        if (imageOptions.errorPlaceHolder != null) {
            options.error(imageOptions.errorPlaceHolder)
        }
        // Applied after placeHolder, so when both a drawable and a resource id are given, the id
        // is the last placeholder set.
        val placeHolderId = imageOptions.placeHolderInt
        if (placeHolderId != null) {
            options.placeholder(placeHolderId)
        }
        if (options.priority != null) {
            options.priority(options.priority)
        }

        // Only SOURCE maps to a disk strategy, DiskCacheStrategy.DATA, which caches the fetched
        // data before decoding; any other value keeps Glide's default.
        imageOptions.diskStrategy?.let {
            when (it) {
                CacheStrategy.SOURCE -> {
                    options.diskCacheStrategy(DiskCacheStrategy.DATA)
                }
            }
        }


        // Each check compares against a different constant, so at most one transform is added, and
        // a value matching none adds none. For example, CENTER_CROP_ROUNDED with roundedRadius 20
        // crops to the view's shape and then rounds the corners by 20 px.
        if (imageOptions.transform == TransformImage.CENTER_CROP)
            options.centerCrop()
        if (imageOptions.transform == TransformImage.CENTER_CROP_ROUNDED)
            options.transforms(CenterCrop(), RoundedCorners(roundedRadius))
        if (imageOptions.transform == TransformImage.OPTIONAL_FIT_CENTER)
            options.optionalFitCenter()
        if (imageOptions.transform == TransformImage.BLUR)
            // Passes the fixed arguments shown to BlurTransformation; they are not taken from
            // imageOptions.
            options.transform(BlurTransformation(5, 2));

        if (imageOptions.transform == TransformImage.CENTER_INSIDE)
            options.centerInside()
        if (imageOptions.transform == TransformImage.FIT_CENTER)
            options.fitCenter()

        // When dimensions are given, Glide decodes to that width and height instead of the view's
        // measured size.
        imageOptions.dimensions?.let {
            options.override(it.width, it.height)
        }

        // Set last, so an error resource id takes the place of any errorPlaceHolder drawable set
        // above.
        imageOptions.errorPlaceHolderInt?.let {
            options.error(it)
        }
        return options
    }


}
