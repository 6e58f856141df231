/*
 * Quoted-printable encodes a byte stream. A byte is written as '=' plus two upper-case hex digits
 * when it is a control character other than LF or TAB, when it is '=', when it is 127 or above, or
 * when it is a '.' at the start of a line. All other bytes pass through. ct counts the output
 * characters on the current line; past 72 a soft break "=\n" is inserted. prevc remembers the last
 * written character so that a LF after a blank can be handled.
 */
package com.ralbefen.common.InetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QPEncoder extends CharacterEncoder {
	/**
	 * Hex digit characters indexed by nibble value. QPDecoder.hexchar reads this table too.
	 */
	public final static int[] basis_hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	public final static int[] index_hex = new int[] {
	/* 0 - 9 */
	-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
	/* 10 - 19 */
	-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
	/* 20 - 29 */
	-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
	/* 30 - 39 */
	-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
	/* 40 - 49 */
	-1, -1, -1, -1, -1, -1, -1, -1, 0, 1,
	/* 50 - 59 */
	2, 3, 4, 5, 6, 7, 8, 9, -1, -1, 
	/* 60 - 69 */
	-1, -1, -1, -1, -1, 10, 11, 12, 13, 14,
	/* 70 - 79 */
	15, -1, -1, -1, -1, -1, -1, -1, -1, -1,
	/* 80 - 89 */
	-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
	/* 90 - 99 */
	-1, -1, -1, -1, -1, -1, -1, 10, 11, 12,
	/* 100 - 109 */
	13, 14, 15, -1, -1, -1, -1, -1, -1, -1,
	/* 110 - 119 */
	-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
	/* 120 - 127 */
	-1, -1, -1, -1, -1, -1, -1, -1 };

	public final void encodeBuffer(InputStream ins, OutputStream outs) throws IOException {
		int c, ct=0;
		// Starts at 0xff, so the first byte is never taken as following a space or tab.
		int prevc=0xff;
		while ((c=ins.read())>-1) {
			if ((c<' '&&c!=0x0a&&c!=0x09)
				|| (c=='=')
				|| (c>=127)
				|| (ct==0&&c=='.')) {
				outs.write('=');
				// For example, '=' is 61, or 0x3D: 61>>4=3 gives '3' and 61&0xf=13 gives 'D', so
				// "=3D" is written.
				outs.write(basis_hex[(c>>4)]);
				outs.write(basis_hex[(c&0xf)]);
				ct = ct + 3;
				// An escape ends in a hex digit, so prevc is set to a non-blank character and a
				// following LF needs no extra break.
				prevc = 'A';
			} else {
				if (c==0x0a) {
					// When the line ends in a space or tab, '=' and LF are written before the real
					// LF, so the blank is no longer last on its line.
					if (prevc==' '||prevc==0x09) {
						outs.write('=');
						outs.write(c);
					}
					outs.write(c);
					ct = 0;
					prevc = c;
				} else {
					outs.write(c);
					ct++;
					prevc = c;
				}
			}
			// The test comes after the write, so with a three-character escape at ct=72 a line
			// reaches 75 characters before the '='.
			if (ct>72) {
				outs.write('=');
				outs.write(0x0a);
				ct = 0;
				prevc = 0x0a;
			}
		}
		// ct of 0 means the last output was a LF; otherwise the last line is closed with a soft
		// break.
		if (ct!=0) {
			outs.write('=');
			outs.write(0x0a);
		}
	}

	public static void main(final String args[]) throws IOException {
		QPEncoder enc = new QPEncoder();
		if (args.length > 0)
			System.out.println(enc.encodeBuffer(args[0].getBytes()));
		else
			enc.encodeBuffer(System.in, System.out);
		System.out.flush();
	}

}
