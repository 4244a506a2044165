/*
 * Holds a width-by-height array of 0xRRGGBB ints that all drawing writes into, and after
 * createImage() shows that array as an animated image that newPixels() refreshes. Every draw and
 * fill goes through blit(), which clips the rectangle to both sprites, skips the source's
 * transparent colour and mixes each channel in blend(). Copies and mirrors take over the
 * transparent colour, so they draw the same way. createImage() has to run before newPixels(), and
 * before getImage() returns anything but null.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Arrays;

// RGB pixel buffer drawn by hand and shown as one AWT image
public class PixelSprite {

	private Component component;
	private int width, height;
	private int[] pixels;          // 0xRRGGBB
	private boolean trans;         // transColor is skipped when drawn
	private int transColor;
	private MemoryImageSource source;
	private Image image;

	// name only labels the buffer
	public PixelSprite(Component comp, String name, int w, int h) {
		this(comp, w, h);
	}
	public PixelSprite(Component comp, int w, int h) {
		component = comp;
		width = w;
		height = h;
		pixels = new int[w*h];
	}

	// 表示用イメージ
	public void createImage() {
		// MemoryImageSource reads the pixels array itself, so drawing into the array and then
		// calling newPixels() updates the shown image.
		source = new MemoryImageSource(width, height,
			new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff), pixels, 0, width);
		source.setAnimated(true);
		image = component.createImage(source);
	}
	public Image getImage() {
		return image;
	}
	public void newPixels() {
		source.newPixels();
	}

	// AWT イメージを取り込む
	public void drawImage(Image img, int x, int y) {
		PixelSprite sp = new PixelSprite(null, img.getWidth(null), img.getHeight(null));
		PixelGrabber pg = new PixelGrabber(img, 0, 0, sp.width, sp.height, sp.pixels, 0, sp.width);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {}
		// Masking off alpha makes grabbed pixels plain 24-bit values, so they compare equal to
		// transparent colours and fills; for example 0xff008000 becomes 0x8000.
		for (int i = 0; i < sp.pixels.length; i++) sp.pixels[i] &= 0xffffff;
		draw(sp, x, y);
	}

	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public int getPixel(int x, int y) {
		return pixels[y*width + x];
	}
	public void setTransColor(int rgb) {
		trans = true;
		transColor = rgb;
	}

	// 切り出し・反転（透過色を引き継ぐ）
	public PixelSprite createCopy(int x, int y, int w, int h) {
		PixelSprite sp = new PixelSprite(component, w, h);
		sp.trans = trans;
		sp.transColor = transColor;
		// skipped transparent pixels stay transparent in the copy
		Arrays.fill(sp.pixels, transColor);
		// Where the region reaches outside this sprite, blit clips it, and those pixels also keep
		// transColor.
		sp.draw(this, 0, 0, w, h, x, y);
		return sp;
	}
	public PixelSprite createMirror(boolean horizontal, boolean vertical) {
		PixelSprite sp = new PixelSprite(component, width, height);
		sp.trans = trans;
		sp.transColor = transColor;
		for (int j = 0; j < height; j++)
			for (int i = 0; i < width; i++)
				sp.pixels[j*width + i] = pixels[(vertical ? height-1-j : j)*width + (horizontal ? width-1-i : i)];
		return sp;
	}

	// 描画
	public void draw(PixelSprite src, int x, int y) {
		blit(src, 0, x, y, src.width, src.height, 0, 0, 255);
	}
	public void draw(PixelSprite src, int x, int y, int w, int h, int sx, int sy) {
		blit(src, 0, x, y, w, h, sx, sy, 255);
	}
	public void drawHalf(PixelSprite src, int x, int y, int w, int h, int sx, int sy, int mode) {
		blit(src, 0, x, y, w, h, sx, sy, mode);
	}
	public void drawHalf(PixelSprite src, int x, int y, int mode) {
		blit(src, 0, x, y, src.width, src.height, 0, 0, mode);
	}
	public void drawDest(PixelSprite src, int x, int y, int rate) {
		blit(src, 0, x, y, src.width, src.height, 0, 0, rate);
	}
	public void fillRect(int x, int y, int w, int h, int rgb) {
		blit(null, rgb, x, y, w, h, 0, 0, 255);
	}
	public void fillRectHalf(int x, int y, int w, int h, int rgb, int mode) {
		blit(null, rgb, x, y, w, h, 0, 0, mode);
	}
	public void drawRect(int x, int y, int w, int h, int rgb) {
		fillRect(x, y, w, 1, rgb);
		fillRect(x, y+h-1, w, 1, rgb);
		fillRect(x, y, 1, h, rgb);
		fillRect(x+w-1, y, 1, h, rgb);
	}
	public void fillOvalHalf(int x, int y, int w, int h, int rgb, int mode) {
		for (int j = 0; j < h; j++) {
			// dy places the centre of row j between -1 and 1, and half is the half-width of the
			// oval on that row. Example for a 1x1 oval: dy is 0 and half rounds to 1, so the row
			// runs from x-1 with width 2 and is clipped to the one pixel.
			double dy = (j + 0.5) * 2 / h - 1;
			int half = (int)Math.round(w / 2.0 * Math.sqrt(1 - dy*dy));
			fillRectHalf(x + w/2 - half, y + j, half*2, 1, rgb, mode);
		}
	}

	// src (or rgb when src is null) is laid over this, clipped to both;
	// mode -1 half, -2 three quarters, -3 additive, 0..255 opacity
	private void blit(PixelSprite src, int rgb, int x, int y, int w, int h, int sx, int sy, int mode) {
		// The source is clipped first and the destination second, and each moves the other's
		// origin. Example: a 4x4 source drawn onto a 6x6 sprite at 1,1 with size 5,5 from source
		// point -1,2 becomes x=2, w=4, sx=0, then h=min(5, 4-2)=2. It covers x 2..5 and y 1..2. A
		// width or height of zero or less draws nothing.
		if (src != null) {
			if (sx < 0) { x -= sx; w += sx; sx = 0; }
			if (sy < 0) { y -= sy; h += sy; sy = 0; }
			w = Math.min(w, src.width - sx);
			h = Math.min(h, src.height - sy);
		}
		if (x < 0) { sx -= x; w += x; x = 0; }
		if (y < 0) { sy -= y; h += y; y = 0; }
		w = Math.min(w, width - x);
		h = Math.min(h, height - y);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int c = rgb;
				if (src != null) {
					c = src.pixels[(sy+j)*src.width + sx+i];
					// The transparent colour is skipped before blending, so blended draws also
					// leave those pixels alone.
					if (src.trans && c == src.transColor) continue;
				}
				int d = (y+j)*width + x+i;
				pixels[d] = blend(c, pixels[d], mode);
			}
		}
	}

	private static int blend(int s, int d, int mode) {
		if (mode == 255) return s;
		int ret = 0;
		for (int shift = 0; shift < 24; shift += 8) {
			int a = s >> shift & 0xff;
			int b = d >> shift & 0xff;
			int c;
			if (mode == -1) c = (a + b) / 2;
			else if (mode == -2) c = (a*3 + b) / 4;
			else if (mode == -3) c = Math.min(a + b, 255);
			else c = (a*mode + b*(255 - mode)) / 255;
			ret |= c << shift;
		}
		return ret;
	}
}
