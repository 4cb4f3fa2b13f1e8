/*
 * Checks the native Mat and image_pool bindings: a new Mat has 0 rows and 0 columns, and an image
 * added to the pool under index 2 comes back as a non-null pointer. Every object is deleted
 * explicitly.
 */
package com.nortavel.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePoolTest {

	@Test
	public void newMatIsEmptyAndThePoolKeepsImagesByIndex() {
		Mat mat = new Mat();
		assertEquals(0, mat.getRows());
		assertEquals(0, mat.getCols());
		mat.delete();

		image_pool pool = new image_pool();
		PtrMat image = pool.getImage(7);
		pool.addImage(2, image);
		PtrMat back = pool.getImage(2);
		assertNotEquals(0, PtrMat.getCPtr(back));
		back.delete();
		image.delete();
		pool.delete();
	}
}
