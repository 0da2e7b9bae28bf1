/*
 * Tests AsyncImageLoader's memory cache, disk cache, de-duplication of downloads and thumbnail
 * cropping. setUp builds the demo MainActivity because it sets the cache directory the loader
 * writes to. served() counts the GET requests for an image in RoboHost's request log, so tests can
 * assert how many downloads actually happened.
 */
package com.company.commlib.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.company.commlib.MainActivity;
import com.company.commlib.file.FileUtil;
import com.duowan.lolvideo.RoboHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {

	private static final String IMG = "http://ww1.sinaimg.cn/bmiddle/";
	private final List<Bitmap> got = new ArrayList<Bitmap>();
	private final AsyncImageLoader loader = AsyncImageLoader.getInstance();

	@Before
	public void setUp() {
		RoboHost.prepare();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the demo screen sets the cache directory
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static int served(String name) {
		// Counts the matching "GET host path" entries in RoboHost's request log since its start.
		return Collections.frequency(RoboHost.requestsSince(0), "GET ww1.sinaimg.cn /bmiddle/" + name);
	}

	@Test
	public void loadsScalesAndCachesAnImage() {
		// The first load returns null; the bitmap, scaled to 60x40, arrives later through the
		// callback.
		assertNull(loader.loadImage(IMG + "load.jpg", new ImgParameters(60, 40), (bitmap, url) -> got.add(bitmap)));
		assertTrue(RoboHost.waitFor(() -> !got.isEmpty(), 20000));
		assertEquals(60, got.get(0).getWidth());
		assertEquals(40, got.get(0).getHeight());
		// A repeat with the same size returns the very same Bitmap from memory, with no callback.
		assertSame(got.get(0), loader.loadImage(IMG + "load.jpg", new ImgParameters(60, 40), null));

		// The disk cache file is named by the MD5 of the full URL.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "comm/cache/" + FileUtil.getMD5Str(IMG + "load.jpg")).exists());
		// A new memory cache forces the next load to read the disk file. The 30x20 result and a
		// single served request show it was rescaled from disk, not downloaded again.
		ImageUtils.mImageMemoryCache = new ImageMemoryCache();
		Bitmap fromDisk = loader.loadImage(IMG + "load.jpg", new ImgParameters(30, 20), null);
		assertEquals(30, fromDisk.getWidth());
		assertEquals(1, served("load.jpg"));
	}

	@Test
	public void aSecondRequestForAnImageOnItsWayStartsNoSecondDownload() {
		loader.loadImage(IMG + "twice.jpg", null, (bitmap, url) -> got.add(bitmap));
		loader.loadImage(IMG + "twice.jpg", null, (bitmap, url) -> got.add(bitmap));
		loader.loadImage(IMG + "after.jpg", null, (bitmap, url) -> got.add(bitmap));
		// after.jpg being served shows the loader has moved past both requests for twice.jpg. The
		// test waits for at least two callbacks before checking the count.
		assertTrue(RoboHost.waitFor(() -> served("after.jpg") == 1 && got.size() >= 2, 20000));
		assertEquals(1, served("twice.jpg"));
	}

	/** A 2:1 picture whose outer quarters of the width are blue: the 3:2 thumbnail keeps its red middle, unstretched. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aWidePictureIsCutToItsMiddle() {
		// Builds a 400x200 image, blue with a red band from x 50 to 350. Cutting its middle at 3:2
		// takes a 300x200 region, x 50 to 350, which is exactly the red band.
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(wide).drawRect(50, 0, 350, 200, red);
		Bitmap thumb = loader.clipPartBitmap(wide);
		// That region scaled by 0.4 gives the 120x80 thumbnail. Sampling x 5, 60 and 114 covers
		// both edges and the middle; a stretched whole picture would show blue near x 5.
		assertEquals(120, thumb.getWidth());
		assertEquals(80, thumb.getHeight());
		for (int x : new int[] {5, 60, 114}) {
			assertEquals("x " + x, Color.RED, thumb.getPixel(x, 40));
		}
	}
}
