/*
 * Copies the bytes of one file into another through a 4 KB buffer.
 */
package org.jalvirex.redcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyFunc {

	/**
	 * Copies the bytes of source into target, replacing what target held.
	 */
	public static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		// The nested try blocks close the output first, and close the input even when opening the
		// target fails.
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[4096];
				int len;
				// read returns -1 at end of file, which ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
