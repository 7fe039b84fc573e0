package org.syvitia.zerg.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelp {

	/**
	 * Copies the bytes of strFrom to the path strTo. A failure is only logged.
	 */
	public static void copyFile(String strFrom, String strTo) {
		try {
			InputStream in = new FileInputStream(strFrom);
			OutputStream out = new FileOutputStream(strTo);
			writeStream(in, out);
			in.close();
			out.close();
		} catch (IOException e) {
			Log.e("FileHelp", "copy failed: " + strFrom, e);
		}
	}

	public static void DeleteFile(String strPath) {
		new File(strPath).delete();
	}

	/**
	 * Adds a file as one entry under its name, or each file of a folder. A path that does not exist
	 * adds nothing.
	 */
	public static void ZipFolderToZip(String strPath, ZipOutputStream outZip) throws IOException {
		File file = new File(strPath);
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				ZipFolderToZip(child.getPath(), outZip);
			}
		} else if (file.exists()) {
			outZip.putNextEntry(new ZipEntry(file.getName()));
			InputStream in = new FileInputStream(file);
			writeStream(in, outZip);
			in.close();
			outZip.closeEntry();
		}
	}

	private static void writeStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
