// Part of the backend stand-in (see Backend): the files it hands out. Pictures are plain placeholders, one solid
// colour each, drawn from their names; pages are plain HTML with their name as the title.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Files {

	static byte[] get(String name) throws IOException, Backend.NotFound {
		if (name.endsWith(".png")) {
			return png(name.hashCode() & 0xffffff, 64, 64);
		}
		if (name.endsWith(".html")) {
			String title = name.substring(0, name.length() - 5);
			return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
					+ "</h1></body></html>").getBytes("UTF-8");
		}
		if (name.endsWith(".apk")) {
			return Apk.update();
		}
		throw new Backend.NotFound();
	}

	static String type(String name) {
		if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
	}

	static byte[] png(int rgb, int width, int height) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
		for (int y = 0; y < height; y++) {
			deflate.write(0);
			for (int x = 0; x < width; x++) {
				deflate.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
			}
		}
		deflate.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
