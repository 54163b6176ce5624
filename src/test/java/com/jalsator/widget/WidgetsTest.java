package com.jalsator.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;

import com.ixnovan.app.R;
import com.jalsator.text.FontRegistry;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The framework's views and pager adapter on the input the app's screens give them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The image of a slide, which adjusts its bounds, showing a picture of the given size. */
    private UIImage image(int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);
        UIImage image = (UIImage) LayoutInflater.from(app).inflate(R.layout.post_entry_slideitem, null).findViewById(R.id.image);
        image.setImageDrawable(drawable);
        return image;
    }

    @Test
    public void imageKeepsWithinItsParentsLimitAndTakesNoURL() {
        // a wide image in a 100x100 box keeps the box's width and gets the height for its aspect
        UIImage wide = image(200, 100);
        wide.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        assertEquals(100, wide.getMeasuredWidth());
        assertEquals(50, wide.getMeasuredHeight());

        // a fixed width asking for more height than the parent gives stays at the parent's limit
        UIImage square = image(100, 100);
        square.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        assertEquals(100, square.getMeasuredHeight());

        // an item with no image
        square.setURL(null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void maskedImageIsTransparentWhereTheMaskIs() {
        UIImage image = new UIImage(app);
        image.setImageDrawable(new ColorDrawable(Color.RED));
        // a mask opaque on its right half only
        image.mask((p_context, p_width, p_height) -> {
            Bitmap mask = Bitmap.createBitmap(p_width, p_height, Bitmap.Config.ARGB_8888);
            new Canvas(mask).drawRect(p_width / 2, 0, p_width, p_height, new Paint());
            return mask;
        });
        image.layout(0, 0, 10, 10);
        Bitmap screen = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(screen));

        assertEquals(Arrays.asList(Color.TRANSPARENT, Color.RED), Arrays.asList(screen.getPixel(2, 5), screen.getPixel(7, 5)));
    }

    @Test
    public void textSizeButtonStyleAndMarkersAtZeroMax() {
        UIText text = new UIText(app);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        assertEquals(40f, text.getTextSize(), 0f);
        text.setTextSize(20);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app.getResources().getDisplayMetrics()), text.getTextSize(), 0f);

        // inflated from a layout, a button takes its fontFace and the platform button style
        UIButton inflated = new UIButton(app, Robolectric.buildAttributeSet().addAttribute(R.attr.fontFace, "faktconpro_semibold.ttf").build());
        assertSame(FontRegistry.get("faktconpro_semibold.ttf", app), inflated.getTypeface());
        assertTrue(inflated.isClickable());
        // made in code, it has that style too
        assertTrue(new UIButton(app).isClickable());

        // markers set before the length is known
        UISeekBar bar = new UISeekBar(app);
        bar.setMax(0);
        bar.setMarkers(new ArrayList<Integer>(Arrays.asList(5)));
        bar.layout(0, 0, 300, 30);
        bar.draw(new Canvas(Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void pagerAdapterMadeWithAContextKeepsItsItems() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayListFragmentStatePagerAdapter<String> adapter = new ArrayListFragmentStatePagerAdapter<String>(activity.getSupportFragmentManager(), activity) {
            @Override
            public Fragment getItem(int p_position) {
                return new Fragment();
            }
        };
        adapter.add("a");
        adapter.add("b");
        adapter.setData(adapter.getItems());
        assertEquals(Arrays.asList("a", "b"), adapter.getItems());
    }
}
