// Part of the backend stand-in (see Backend): the app's update package, the file android_version.apkurl names. A real
// apk (unsigned: the stand-in holds no signing key), whose binary AndroidManifest.xml names the app's package and
// the version index/get_configs announces.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;

public class Apk {

	static byte[] update() throws IOException {
		String version;
		try {
			version = State.seed("index").getJSONObject("configs").getJSONObject("android_version").getString("version");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write(manifest("com.kg.kgj", version));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	// <manifest xmlns:android="..." android:versionName="VERSION" package="PACKAGE"/> as Android's binary XML
	private static byte[] manifest(String packageName, String version) throws IOException {
		String[] strings = { "versionName", "android", "http://schemas.android.com/apk/res/android", "package",
				"manifest", packageName, version };
		Chunks pool = new Chunks();
		for (String s : strings) {
			pool.i16(s.length());
			for (char c : s.toCharArray()) {
				pool.i16(c);
			}
			pool.i16(0);
		}
		while (pool.size() % 4 != 0) {
			pool.write(0);
		}
		Chunks body = new Chunks();
		// string pool (UTF-16)
		body.i16(0x0001).i16(28).i32(28 + 4 * strings.length + pool.size()).i32(strings.length).i32(0).i32(0)
				.i32(28 + 4 * strings.length).i32(0);
		int offset = 0;
		for (String s : strings) {
			body.i32(offset);
			offset += 2 * s.length() + 4;
		}
		body.write(pool.toByteArray());
		// resource ids of the attribute names: android:versionName
		body.i16(0x0180).i16(8).i32(12).i32(0x0101021c);
		// namespace, <manifest> with its two attributes, </manifest>, end of namespace
		body.i16(0x0100).i16(16).i32(24).i32(1).i32(-1).i32(1).i32(2);
		body.i16(0x0102).i16(16).i32(76).i32(1).i32(-1).i32(-1).i32(4).i16(20).i16(20).i16(2).i16(0).i16(0).i16(0);
		body.i32(2).i32(0).i32(6).i16(8).i16(0x0300).i32(6);
		body.i32(-1).i32(3).i32(5).i16(8).i16(0x0300).i32(5);
		body.i16(0x0103).i16(16).i32(24).i32(1).i32(-1).i32(-1).i32(4);
		body.i16(0x0101).i16(16).i32(24).i32(1).i32(-1).i32(1).i32(2);
		Chunks xml = new Chunks();
		xml.i16(0x0003).i16(8).i32(8 + body.size());
		xml.write(body.toByteArray());
		return xml.toByteArray();
	}

	// little-endian writer
	private static class Chunks extends ByteArrayOutputStream {
		Chunks i16(int v) {
			write(v & 0xff);
			write((v >> 8) & 0xff);
			return this;
		}

		Chunks i32(int v) {
			return i16(v & 0xffff).i16(v >>> 16);
		}
	}
}
