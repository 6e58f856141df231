/*
 * Decodes quoted-printable text. Each input line is read through ByteArray.readLine and its
 * ordinary bytes are copied as they are. Each '=' with two hex digits becomes one byte, found by
 * hexchar through QPEncoder.basis_hex. A line that does not end in a soft-break '=' gets its CRLF
 * back. main loads a file into memory and decodes either args[0] or that file's contents to
 * standard output.
 */
package com.ralbefen.common.InetUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class QPDecoder extends CharacterDecoder {
	/**
	 * Maps a hex digit to 0..15 by upper-casing it and scanning basis_hex. For example, 'b'
	 * becomes 'B', which is found at index 11; any other character gives -1.
	 */
	public static final int hexchar(int c) {
		c = toUpperCase(c);
		for (int i=0;i<16;i++) if (QPEncoder.basis_hex[i]==c) return i;
		return -1;
	}

	/**
	 * Only ASCII is folded: 97..122 are 'a'..'z', and each is moved down by 32 to its capital.
	 */
	public static final int toUpperCase(int c) {
		return (c>=97&&c<=122) ? c-32 : c;
	}

	public void decodeBuffer(InputStream ins, OutputStream outs) throws IOException {
		String s;
		PrintWriter p = new PrintWriter(new OutputStreamWriter(outs));
		while ((s=ByteArray.readLine(ins))!=null) {
			int linelen = s.length();
			// getBytes uses the platform default charset, so the decoded bytes come from that
			// encoding of the line.
			byte[] line = s.getBytes();
			for (int i=0;i<linelen;i++) {
				if (line[i]==(byte)'=') {
					// An '=' that ends the line is a soft break: the loop stops and no byte is
					// written for it.
					if (++i>=linelen) break;
					if (line[i]==(byte)0x0a) continue;
					int c1 = hexchar(line[i]);
					if (++i>=linelen) break;
					int c2 = hexchar(line[i]);
					// For example, "=3D" gives c1=3 and c2=13, so (3<<4)|13 = 61 is written.
					outs.write((c1<<4)|c2);
				} else {
					outs.write(line[i]);
				}
			}
			// A line ending in '=' joins the next line; any other line, an empty one too, gets its
			// CRLF back.
			if (linelen==0||line[linelen-1]!=(byte)'=') outs.write(new byte[] { '\r', '\n' } );
		}
	}

	public static void main(final String args[]) throws IOException {
		BufferedInputStream bi = new BufferedInputStream(new FileInputStream("d:\\temp\\qp1.txt"));
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int n;
		byte[] b = new byte[1024];
		// Copies the whole file into memory in chunks of up to 1024 bytes.
		while ((n=bi.read(b,0,1024))!=-1) {
			bo.write(b,0,n);
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(bo.toByteArray());
		QPDecoder dec = new QPDecoder();
		if (args.length>0) System.out.println(new String(dec.decodeBuffer(args[0])));
		else dec.decodeBuffer(bis,System.out);
		System.out.flush();
	}

}
