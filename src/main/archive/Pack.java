// Writes archive.dir: a table of 4-byte little-endian offsets, one per entry and one more after
// the last, followed by the entries. Each line of the list is "entry width height rrggbb", a
// blank placeholder image of one colour, or "entry file", a file stored as it is.
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.imageio.ImageIO;

public class Pack {
	public static void main(String[] args) throws IOException {
		Path list = Path.of(args[0]);
		// Entry numbers must be 0..99, or the index throws. Every slot starts as one shared empty
		// array, so an unlisted entry has length 0 and its offset equals the next one.
		byte[][] entries = new byte[100][];
		Arrays.fill(entries, new byte[0]);
		for (String line : Files.readAllLines(list)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#")) continue;
			int n = Integer.parseInt(f[0]);
			if (f.length == 2) {
				// A later line with the same number replaces the earlier entry. The file name
				// resolves beside the list file.
				entries[n] = Files.readAllBytes(list.resolveSibling(f[1]));
				continue;
			}
			BufferedImage img = new BufferedImage(Integer.parseInt(f[1]), Integer.parseInt(f[2]), BufferedImage.TYPE_INT_RGB);
			int[] rgb = new int[img.getWidth() * img.getHeight()];
			Arrays.fill(rgb, Integer.parseInt(f[3], 16));
			img.setRGB(0, 0, img.getWidth(), img.getHeight(), rgb, 0, img.getWidth());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			entries[n] = png.toByteArray();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The table holds 101 offsets, so the first entry starts at byte 404.
		int offset = (entries.length + 1) * 4;
		for (int n = 0; n <= entries.length; n++) {
			// write(int) keeps only the low 8 bits, so shifts of 0, 8, 16 and 24 give
			// little-endian order.
			for (int b = 0; b < 4; b++) out.write(offset >> (b * 8));
			if (n < entries.length) offset += entries[n].length;
		}
		for (byte[] e : entries) out.write(e);
		Path dir = Path.of(args[1]);
		Files.createDirectories(dir.getParent());
		Files.write(dir, out.toByteArray());
	}
}
