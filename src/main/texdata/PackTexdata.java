import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Makes res/raw/texdata, the packed art that ResMgr reads, from plain placeholder images: a
 * 4-byte little-endian count, then 88-byte entries (16-byte folder, 64-byte name, size, offset
 * from the start of the file), then the data. Run from the project folder:
 * java src/main/texdata/PackTexdata.java
 */
public class PackTexdata {
	static List<String[]> names = new ArrayList<>();
	static List<byte[]> datas = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		// Pen texture: a flat mid grey.
		add("textures", "pen_tex4.jpg", "jpg", solid(128, 128, new Color(0x80, 0x80, 0x80)));
		// Effect icons: one colour each, in effect id order.
		for (int i = 0; i <= 10; i++)
			add("effects", "e" + i + ".png", "png", solid(64, 64, Color.getHSBColor(i / 11f, 0.7f, 0.9f)));
		// Frames: the first is the "no frame" entry, which the editor never loads.
		add("frames", "frame_00.png", "png", solid(8, 8, Color.WHITE));
		add("frames", "frame_01.png", "png", frame(480, 480, 24, new Color(0x8B, 0x5A, 0x2B)));
		add("frames", "frame_02.png", "png", frame(480, 480, 12, new Color(0x1E, 0x90, 0xFF)));

		int offset = 4 + 88 * names.size();
		ByteBuffer header = ByteBuffer.allocate(offset).order(ByteOrder.LITTLE_ENDIAN);
		header.putInt(names.size());
		for (int i = 0; i < names.size(); i++) {
			header.put(fixed(names.get(i)[0], 16)).put(fixed(names.get(i)[1], 64));
			header.putInt(datas.get(i).length).putInt(offset);
			offset += datas.get(i).length;
		}
		try (FileOutputStream out = new FileOutputStream("src/main/res/raw/texdata")) {
			out.write(header.array());
			for (byte[] data : datas) out.write(data);
		}
	}

	static BufferedImage solid(int w, int h, Color color) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		return image;
	}

	/** A solid border of the given width around a transparent middle. */
	static BufferedImage frame(int w, int h, int border, Color color) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, border);
		g.fillRect(0, h - border, w, border);
		g.fillRect(0, 0, border, h);
		g.fillRect(w - border, 0, border, h);
		return image;
	}

	static void add(String folder, String name, String format, BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		names.add(new String[] { folder, name });
		datas.add(out.toByteArray());
	}

	static byte[] fixed(String text, int width) {
		byte[] field = new byte[width];
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, field, 0, bytes.length);
		return field;
	}
}
