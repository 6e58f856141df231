package com.ralbefen.common.InetUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements a BASE64 Character encoder as specified in RFC1521. This RFC is part of the MIME specification as published by the Internet Engineering Task Force (IETF). Unlike some other encoding schemes there is nothing in this encoding that indicates where a buffer starts or ends.
 *
 * This means that the encoded text will simply start with the first line of encoded text or the 76 characters and end with the last line of encoded text was padded. For this reason, the encodeBuffer() and decodeBuffer() methods are ideal for operating on encoding entire blocks of data.
 *
 */
public class BASE64Encoder extends CharacterEncoder {
    private static final Logger logger = LoggerFactory.getLogger(BASE64Encoder.class);
	/**
	 * Indexed by 6-bit values 0 to 63. The letters are ASCII, so the default charset gives one
	 * byte per character.
	 */
	private static byte[] alphabet = getBytes("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
	private static byte[] CRLF = new byte[]{0x0D, 0x0A};

	public final void encodeBuffer(byte[] bIn, PrintWriter out) 
		throws IOException 
	{
		InputStream in = new ByteArrayInputStream(bIn);
		encodeBuffer(in, out);
	}

	/**
	 * Encodes the entire contents of an InputStream to an OutputStream.
	 * 
	 * @param in
	 *            An InputStream whose contents will be encoded.
	 * @param out
	 *            An OutputStream to receive the binary data once encoded.
	 */
	@Override
	public final void encodeBuffer(InputStream in, OutputStream out)
			throws IOException {
		BufferedInputStream bin = new BufferedInputStream(in);
		int b1, b2, b3;

		// Each pass reads up to 3 bytes and writes 4 characters. n counts characters on the
		// current line, and 76 equals 19 groups. The break comes before the next group, so no CRLF
		// follows the last line.
		for (int n = 0; (b1 = bin.read()) != -1;) {
			if (n >= 76) {
			    // With the separator off, as EnDec uses for headers, the output is one unbroken
			    // line.
			    if(lineSeprator) out.write(CRLF);
				n = 0;
			}
			b2 = bin.read();
			// One byte left gives two '=' and two bytes give one, e.g. "M" becomes "TQ==" and "Ma"
			// becomes "TWE=".
			if (b2 == -1) writeChars(b1, 0, 0, 2, out);
			else {
				b3 = bin.read();
				if (b3 == -1) writeChars(b1, b2, 0, 1, out);
				else writeChars(b1, b2, b3, 0, out);
			}
			n += 4;
		}
	}

	/**
	 * Encodes the entire contents of an InputStream to an PrintWriter.
	 *
	 * @param in
	 *            An InputStream whose contents will be encoded.
	 * @param out
	 *            An PrintWriter to receive the encoded data.
	 */
	public final void encodeBuffer(InputStream in, PrintWriter out)
			throws IOException {
		BufferedInputStream bin = new BufferedInputStream(in);
		int i, b2;
		int n = 0;

		// Unlike the OutputStream variant, CRLF is written right after each full 76-character
		// line. A bare '\n' ends a partial last line. So input of a multiple of 57 bytes ends in
		// CRLF, and other input ends in LF.
		while ((i = bin.read()) != -1) {
			b2 = bin.read();
			if (b2 == -1) writeChars(i, 0, 0, 2, out);
			else {
				int b3 = bin.read();
				if (b3 == -1) writeChars(i, b2, 0, 1, out);
				else writeChars(i, b2, b3, 0, out);
			}
			n += 4;
			if (n == 76) {
				out.write('\r'); out.write('\n');
				n = 0;
			}
		}
		if(n > 0) out.write('\n');
	}

	/**
	 * Encodes the entire contents of an InputStream to an OutputStream.
	 * 출력한 인코딩 결과의 바이트 수를 반환한다.
	 *
	 * @param in
	 *            An InputStream whose contents will be encoded.
	 * @param out
	 *            An OutputStream to receive the binary data once encoded.
	 * @return number of bytes written to out
	 */
	public final long encodeBuffer2(InputStream in, OutputStream out)
			throws IOException {
		BufferedInputStream bin = new BufferedInputStream(in);
		int b1, b2, b3;
		// Counts 4 per group plus 2 per CRLF. For example, 60 bytes give 20 groups, which is 80
		// characters plus one CRLF, so 82.
		long encodeSize = 0;
		for (int n = 0; (b1 = bin.read()) != -1;) {
			if (n >= 76) {
				if (lineSeprator) {
					encodeSize += 2;
					out.write(CRLF);
				}
				n = 0;
			}
			b2 = bin.read();
			if (b2 == -1) {
				writeChars(b1, 0, 0, 2, out);
			} else {
				b3 = bin.read();
				if (b3 == -1) {
					writeChars(b1, b2, 0, 1, out);
				} else {
					writeChars(b1, b2, b3, 0, out);
				}
			}
			encodeSize += 4;
			n += 4;
		}
		return encodeSize;
	}

	/**
	 * Writes 4 characters to a writer given the 3 int bytes and the number
	 * of bytes to be padded.  This is a utility method used by the encode methods.
	 * It is not used by the public methods of this class.
	 */

	private static final void writeChars(int b1,int b2,int b3,int padding,Writer out)
			throws IOException {
		// read() gives 0 to 255, so every index stays within 0 to 63. Padded positions receive 0
		// for the missing bytes.
		out.write (alphabet[ (b1 >> 2)]);
		out.write(alphabet[((b1 & 3) << 4) | (b2 >> 4)]);
		if (padding == 2) {
			out.write('=');
			out.write('=');
		} else if (padding == 1) {
			out.write(alphabet[((b2 & 0xf) << 2) | (b3 >> 6)]);
			out.write('=');
		} else {
			out.write(alphabet[((b2 & 0xf) << 2) | (b3 >> 6)]);
			out.write(alphabet[b3 & 0x3f]);
		}
	}

	/**
	 * Writes 4 characters to an output stream given the 3 int bytes and the number
	 * of bytes to be padded.  This is a utility method used by the encode methods.
	 * It is not used by the public methods of this class.
	 */

	private static final void writeChars (int b1,int b2,int b3, int padding, OutputStream out)
		throws IOException
	{
		out.write (alphabet[(b1 >> 2)]);
		out.write(alphabet[((b1 & 3) << 4) | (b2 >> 4)]);
		if (padding == 2) {
			out.write('=');
			out.write('=');
		} else if (padding == 1) {
			out.write(alphabet[((b2 & 0xf) << 2) | (b3 >> 6)]);
			out.write('=');
		} else {
			out.write(alphabet[((b2 & 0xf) << 2) | (b3 >> 6)]);
			out.write(alphabet[b3 & 0x3f]);
		}
	}
	
	private static final byte[] getBytes(String s)
	{
		return s.getBytes();
	}

	private boolean lineSeprator = true;
	public void setLineSeparator(boolean lineSeprator)
	{
		this.lineSeprator = lineSeprator;
	}
	
	public static void main(String[] args)
    throws IOException
  {
    BASE64Encoder enc = new BASE64Encoder();
    if (args.length > 0)
    {
      // The argument is turned into bytes with the platform default charset.
      logger.info(enc.encodeBuffer(getBytes(args[0])));
    }
    else
    {
      enc.encodeBuffer(System.in, System.out);
    }
    System.out.flush();
  }
}
