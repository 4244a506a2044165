/*
 * Builds small sprites with fillRect and checks single pixels after copying, mirroring, clipped
 * drawing, blend modes and grabbing an AWT image.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

public class PixelSpriteTest {

	private static PixelSprite filled(int w, int h, int rgb) {
		PixelSprite sp = new PixelSprite(null, w, h);
		sp.fillRect(0, 0, w, h, rgb);
		return sp;
	}

	@Test
	public void copiesAndMirrorsKeepTheTransparentColour() {
		// a 4x2 sheet: transparent on the left half, red and blue on the right
		PixelSprite sheet = filled(4, 2, 0x8000);
		sheet.fillRect(2, 0, 1, 2, 0xff0000);
		sheet.fillRect(3, 0, 1, 1, 0x0000ff);
		sheet.setTransColor(0x8000);

		// The copy takes columns 1..3. Column 0 is transparent, column 1 red, and column 2 blue on
		// top and transparent below. Mirroring both ways moves the blue to 0,1 and the red at 1,1
		// to 1,0.
		PixelSprite copy = sheet.createCopy(1, 0, 3, 2);
		PixelSprite mirror = copy.createMirror(true, true);
		PixelSprite dst = filled(3, 2, 0x111111);
		dst.draw(copy, 0, 0);
		assertEquals(0x111111, dst.getPixel(0, 0));
		assertEquals(0xff0000, dst.getPixel(1, 1));
		assertEquals(0x0000ff, dst.getPixel(2, 0));
		assertEquals(0x111111, dst.getPixel(2, 1));

		dst = filled(3, 2, 0x111111);
		dst.draw(mirror, 0, 0);
		assertEquals(0x0000ff, dst.getPixel(0, 1));
		assertEquals(0xff0000, dst.getPixel(1, 0));
		assertEquals(0x111111, dst.getPixel(2, 1));
		assertEquals(0x111111, dst.getPixel(0, 0));

		// a sprite without a transparent colour draws opaque
		dst.draw(filled(3, 2, 0x8000), 0, 0);
		assertEquals(0x8000, dst.getPixel(2, 1));
	}

	@Test
	public void drawingIsClippedToDestinationAndSource() {
		PixelSprite src = filled(4, 4, 0x00ff00);
		PixelSprite dst = filled(6, 6, 0);
		dst.draw(src, -2, -2);
		dst.draw(src, 4, 4);
		// This sprite lies wholly outside, so clipping leaves a negative width and height and
		// nothing is drawn.
		dst.draw(src, 10, -10);
		assertEquals(0x00ff00, dst.getPixel(1, 1));
		assertEquals(0, dst.getPixel(2, 2));
		assertEquals(0, dst.getPixel(3, 3));
		assertEquals(0x00ff00, dst.getPixel(4, 4));
		assertEquals(0x00ff00, dst.getPixel(5, 5));

		// a source region reaching past the source only copies what is inside it
		dst = filled(6, 6, 0);
		dst.draw(src, 1, 1, 5, 5, -1, 2);
		assertEquals(0, dst.getPixel(1, 1));
		assertEquals(0x00ff00, dst.getPixel(2, 1));
		assertEquals(0x00ff00, dst.getPixel(5, 2));
		assertEquals(0, dst.getPixel(2, 3));

		dst = filled(6, 6, 0);
		dst.fillRectHalf(-3, 4, 100, 100, 0xffffff, -1);
		// The oval reaches row 0 from x -18 to 3, but on row 3 it reaches only to x 0, so 3,3
		// stays black. Every edge of the 8x8 rectangle lies outside the 6x6 sprite and is clipped
		// away.
		dst.fillOvalHalf(-20, -20, 26, 26, 0x0000ff, -3);
		dst.drawRect(-1, -1, 8, 8, 0xff0000);
		assertEquals(0x7f7f7f, dst.getPixel(3, 4));
		assertEquals(0, dst.getPixel(3, 3));
		assertEquals(0x0000ff, dst.getPixel(0, 0));
	}

	@Test
	public void blendModesMixEachChannel() {
		int src = 0xc86432, dst = 0x204080;
		int[][] cases = {
			{-1, 0x745259}, {-2, 0x9e5b45}, {-3, 0xe8a4b2}, {0, dst}, {255, src}, {51, 0x414770}
		};
		for (int[] c : cases) {
			PixelSprite fill = filled(1, 1, dst);
			fill.fillRectHalf(0, 0, 1, 1, src, c[0]);
			PixelSprite half = filled(1, 1, dst);
			half.drawHalf(filled(1, 1, src), 0, 0, c[0]);
			assertEquals("mode " + c[0], c[1], fill.getPixel(0, 0));
			assertEquals("mode " + c[0], c[1], half.getPixel(0, 0));
		}
		PixelSprite dest = filled(1, 1, dst);
		dest.drawDest(filled(1, 1, src), 0, 0, 51);
		assertEquals(0x414770, dest.getPixel(0, 0));

		// additive light caps each channel at 255
		PixelSprite light = filled(1, 1, 0xf0f0f0);
		light.fillOvalHalf(0, 0, 1, 1, 0x202020, -3);
		assertEquals(0xffffff, light.getPixel(0, 0));

		// blended sprites still skip their transparent colour
		PixelSprite sprite = filled(1, 1, src);
		sprite.setTransColor(src);
		// The sprite's only pixel is its transparent colour, so dest keeps the value from the
		// drawDest check.
		dest.drawHalf(sprite, 0, 0, 1, 1, 0, 0, -1);
		assertEquals(0x414770, dest.getPixel(0, 0));
	}

	@Test
	public void decodedImagesArePlainRgb() {
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(1, 0, 0xff008000);
		PixelSprite sp = new PixelSprite(null, 3, 1);
		sp.drawImage(img, 1, 0);
		assertEquals(0x8000, sp.getPixel(2, 0));
	}
}
