package com.ralbefen.common.InetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class implement a QP decoder as specified in RFC 2045, section 6.7.
 *
 */

public class QPDecoder extends CharacterDecoder {
	/**
	 * Returns 0 to 15 for a hex digit of either case, and -1 otherwise.
	 */
	public final static int hexchar(int c) {
		c = toUpperCase(c);
		for (int i = 0; i < 16; i++)
			if (QPEncoder.basis_hex[i] == c)
				return i;
		return -1;
	}

	public final static int toUpperCase(int c) {
		if (c >= 'a' && c <= 'z')
			return c - ('a' - 'A');
		else
			return c;
	}

	@Override
	public void decodeBuffer(InputStream in, OutputStream out)
			throws IOException {
		// read a line for each call to decodeBuffer().
		String s;
		while ((s = ByteArray.readLine(in)) != null) {
			int linelen = s.length();
			byte[] line = s.getBytes();
			for (int i = 0; i < linelen; i++) {
				// "=XY" becomes one byte, e.g. "=3D" gives 0x3D.
				if (line[i] == '=') {
					i++;
					if (i >= linelen)
						break;
					if (line[i] != 0x0a) {
						int c1 = hexchar(line[i]);
						i++;
						if (i >= linelen)
							break;
						int c2 = hexchar(line[i]);
						out.write((c1 << 4) | c2);
					}
				} else
					out.write(line[i]);
			}

			// A trailing '=' is a soft line break, so no CRLF is added. Empty lines add a CRLF.
			if (linelen == 0 || line[linelen - 1] != '=')
				out.write(new byte[] { 13, 10 });
		}
	}

}
