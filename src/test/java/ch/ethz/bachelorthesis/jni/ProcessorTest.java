/*
 * Calls the native Processor with the arguments MainActivity uses, on small JPEGs from Device.jpeg
 * in a temporary folder. processPreview turns the 160x120 picture into four previews, prev_0.jpg
 * to prev_3.jpg, and a prev_angles.txt of four colon-separated lines. processMainImage then writes
 * the -perfectShot file for the chosen index. Each test checks sizes, where the dark square ends
 * up, or values in the angles file.
 */
package ch.ethz.bachelorthesis.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.ethz.bachelorthesis.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** Processor as MainActivity calls it. */
@RunWith(RobolectricTestRunner.class)
public class ProcessorTest {

	private static final double[] INTRINSICS = { 0.96, 0.96, 0, 0.5, 0.5 };
	private static final float LEVEL = (float) -Math.PI / 2;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Processor processor = new Processor();

	/** Writes the picture and makes its previews at 80x60; returns the preview prefix. */
	private String previews(int mark, float pitch, float roll, int mode) throws Exception {
		Files.write(new File(tmp.getRoot(), "IMG.jpg").toPath(), Device.jpeg(160, 120, mark));
		String prefix = tmp.getRoot() + "/prev_";
		assertEquals(4, processor.processPreview(pitch, roll, 6, tmp.getRoot() + "/IMG.jpg", prefix,
				80, 60, INTRINSICS, mode));
		return prefix;
	}

	private static String[] angles(String prefix, int line) throws Exception {
		List<String> lines = Files.readAllLines(new File(prefix + "angles.txt").toPath());
		assertEquals(4, lines.size());
		return lines.get(line).split(":");
	}

	@Test
	public void fourPreviewsWithTheirAnglesAndTheMainImage() throws Exception {
		String prefix = previews(20, 0.3f, -1.9f, 0);
		for (int i = 0; i < 4; i++) {
			BufferedImage preview = ImageIO.read(new File(prefix + i + ".jpg"));
			assertEquals(80, preview.getWidth());
		}
		assertArrayEquals(new String[] { "0", "0", "0", "0", "6" }, angles(prefix, 0));
		String[] both = angles(prefix, 1);
		assertEquals(0.3f, Float.parseFloat(both[1]), 1e-5);
		// For example, -1.9 + π/2 ≈ -0.329.
		assertEquals(-1.9 + Math.PI / 2, Float.parseFloat(both[2]), 1e-5);
		assertEquals("1", both[3]);
		assertEquals("1", both[4]);
		assertArrayEquals(new String[] { "2", "0.3", "0", "2", "1" }, angles(prefix, 2));
		assertEquals("6", angles(prefix, 3)[4]);

		String src = tmp.getRoot() + "/IMG";
		File result = new File(src + "-perfectShot.jpg");
		assertEquals(0, processor.processMainImage(src, 0, 160, 120));
		assertEquals(0, processor.processMainImage(src, 4, 160, 120));
		assertFalse(result.exists());
		// Indexes 0 and 4 give 0 and write nothing, while index 3 is returned and gives a full
		// 160x120 file.
		assertEquals(3, processor.processMainImage(src, 3, 160, 120));
		assertEquals(160, ImageIO.read(result).getWidth());
		assertEquals(120, ImageIO.read(result).getHeight());
	}

	@Test
	public void levelPictureStaysUnchanged() throws Exception {
		String prefix = previews(20, 0, LEVEL, 0);
		BufferedImage shot = ImageIO.read(new File(prefix + "0.jpg"));
		BufferedImage both = ImageIO.read(new File(prefix + "1.jpg"));
		for (int y = 0; y < 60; y++)
			for (int x = 0; x < 80; x++)
				assertEquals(shot.getRGB(x, y) & 0xff, both.getRGB(x, y) & 0xff, 48);
	}

	@Test
	public void quarterTurnSwapsTheSizeAndMovesTopLeftToBottomLeft() throws Exception {
		String prefix = previews(20, (float) Math.PI / 2, LEVEL, 0);
		File turned = new File(prefix + "2.jpg");
		// A quarter turn makes 80x60 into 60x80, and the square at the top left, 10 pixels wide at
		// this scale, ends up at the bottom left.
		assertEquals(60, ImageIO.read(turned).getWidth());
		assertEquals(80, ImageIO.read(turned).getHeight());
		assertTrue(Device.dark(turned, 3, 76));
		assertFalse(Device.dark(turned, 3, 3));
	}

	@Test
	public void lookingUpSpreadsTheTopRowWiderThanTheBottom() throws Exception {
		// A mark of 0 makes the picture all white, so the dark bottom corners can only be area
		// that the warped picture leaves uncovered.
		String prefix = previews(0, 0, LEVEL - 0.3f, 0);
		File tilted = new File(prefix + "3.jpg");
		assertFalse(Device.dark(tilted, 1, 1));
		assertFalse(Device.dark(tilted, 78, 1));
		assertTrue(Device.dark(tilted, 1, 58));
		assertTrue(Device.dark(tilted, 78, 58));
	}

	@Test
	public void documentModeRemovesTheRollItself() throws Exception {
		assertEquals(-0.3f, Float.parseFloat(angles(previews(0, 0, -0.3f, 1), 3)[2]), 1e-6);
	}

	@Test
	public void unreadablePictureGivesNoPreviews() throws Exception {
		File bad = tmp.newFile("IMG.jpg");
		Files.write(bad.toPath(), "no picture".getBytes());
		assertEquals(0, processor.processPreview(0, LEVEL, 1, bad.getPath(), tmp.getRoot() + "/prev_",
				80, 60, INTRINSICS, 0));
		// The temporary folder still holds only the unreadable picture, so no preview or angles
		// file was written.
		assertEquals(1, tmp.getRoot().list().length);
	}
}
