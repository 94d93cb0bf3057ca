/*
 * Checks that the picture viewer, started with parallel arrays of picture addresses and captions
 * plus a start index, shows one page per address and opens on the given index. It also checks that
 * the caption and the counter follow the current page, and that the pages around it fetch their
 * pictures from the server without a failure toast.
 */
package com.galdeto.directorclient.imagepager;

import static com.galdeto.directorclient.AppTestSupport.login;
import static com.galdeto.directorclient.AppTestSupport.open;
import static com.galdeto.directorclient.AppTestSupport.text;
import static com.galdeto.directorclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.URLList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {

	@Test
	public void onePagePerPictureFromTheServerCaptionedAndCounted() throws Exception {
		login("wangyz", "123456");
		// Picture addresses come from URL_ROOT with its "/jk/" segment swapped for "/pic/", and
		// the file name is appended to that.
		String pictures = URLList.URL_ROOT.replace("/jk/", "/pic/");
		// The three extras are read by position: image_index 1 selects b.jpg, whose caption in
		// "descrs" is null.
		Activity viewer = open(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
				ImagePagerActivity.class))
				.putExtra("images", new String[] {pictures + "a.jpg", pictures + "b.jpg", pictures + "c.jpg"})
				.putExtra("descrs", new String[] {"第一张", null, "第三张"})
				.putExtra("image_index", 1));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The null caption of the current page shows as an empty text, not as "null".
		assertEquals("", text(viewer, R.id.tvContent));
		// The counter is one-based, so index 1 of three pictures reads "2 / 3".
		assertEquals("2 / 3", text(viewer, R.id.textHint));

		// the shown page and its neighbours load their pictures from the server
		waitUntil(() -> {
			// A page is ready once its loading view is GONE. With page 1 current, pages 0 and 2
			// are its neighbours, so all three must be held before the wait ends.
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				if (page.findViewById(R.id.loading).getVisibility() != View.GONE) {
					return false;
				}
			}
			return pager.getChildCount() == 3;
		});
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.image);
			// Each page must end up with a decoded bitmap, not a placeholder drawable, and its
			// width is checked to be 48.
			assertTrue(image.getDrawable() instanceof BitmapDrawable);
			assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		}
		assertFalse(ShadowToast.showedToast("图片加载失败"));

		// Moving to the first page must update both the caption and the counter.
		pager.setCurrentItem(0);
		assertEquals("第一张", text(viewer, R.id.tvContent));
		assertEquals("1 / 3", text(viewer, R.id.textHint));
	}
}
