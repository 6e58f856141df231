package com.ralbefen.common.InetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

/**
 * Class for handling byte array line terminator is EndOfLine (EOL) or EOF
 * Carrage Return( '\r' ) Line Feed( '\n' )
 */

public class ByteArray {

	/**
	 * This method is for reading the content in PushbackInputStream format it
	 * reads line by line, and recognize line terminator as '\r', '\n', '\r\n'
	 * or '\n\r'
	 */
	public static String read_line(PushbackInputStream in) throws IOException {
		try {

			byte[] buf = new byte[80];
			// A single read of up to 80 bytes. The line is the bytes before the first CR or LF.
			// The whole run of CR/LF bytes after it is consumed, and the rest is pushed back.
			int length = in.read(buf, 0, 80); // actually return the length
												// which is read
			// end of stream
			if (length == -1)
				return null;
 
			boolean newline = false;
			int i = 0, pos = length;
			for (; i < length; i++) {
				if (buf[i] == '\r' || buf[i] == '\n') {
					if (!newline)
						pos = i; 
					newline = true;
				}

				else if (newline)
					break;
			}

			// push the bytes after the line terminator back to stream
			in.unread(buf, i, length - i);
			return new String(buf, 0, pos);

		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Read a line from an InputStream up to a CR or LF (at most 1024 bytes).
	 *
	 * @param is
	 *            InputStream
	 * @return The line value, or null at EOF
	 */

public static String readLine(InputStream is) {
    try {
        PushbackInputStream in = new PushbackInputStream(is);
        byte[] buf = new byte[1024]; /* fixed 1K buffer */
        int i = 0;

        // A line holds at most 1024 bytes. EOF returns null only when no byte of a line was read;
        // a last line without a terminator is returned. LF ends a line; a CR is dropped, so CRLF
        // ends it too (the local pushback stream cannot hand a byte back to the next call).
        for(; i < 1024; i++) {
            int b;
            if((b = in.read()) == -1) { /* EOF */
                if(i == 0) return null;
                break;
            } else if(b == '\n') { /* EOL */
                break;
            } else if(b == '\r') { /* CR of CRLF */
                i--;
            } else {
                buf[i] = (byte)b;
            }
        }

        // An empty line gives "" so callers can tell it from EOF, which gives null. QPDecoder's
        // loop relies on this.
        if(i == 0)
            return "";
        else
           return new String(buf, 0, i);

    } catch(Exception e) {
        e.printStackTrace();
    }

    return null;
}
	/**
	 * Read a line of bytes from an InputStream (at most 1024 bytes).
	 *
	 * @param is
	 *            InputStream
	 * @return The line bytes, or null at EOF when nothing was read
	 */

	public static byte[] readByteLine(InputStream is) {
		try {
			PushbackInputStream in = new PushbackInputStream(is);
			byte[] buf = new byte[1024]; /* fixed 1K buffer */
			int i = 0, b = 0;

			for (i = 0; i < 1024; i++) {
				b = in.read();
				if (b == -1) { /* EOF == EOL */
					break;
				} else if (b == '\n') { /* EOL */
					break;
				} else if (b == '\r') { /* CR of CRLF */

					/*
					 * a CR is dropped; LF ends the line, so CRLF ends it too
					 */
					i--;
					continue;
				}
				buf[i] = (byte) b;
			}

			// null only when EOF comes before any byte. Otherwise EOF ends the line and the bytes
			// read so far are returned.
			if (b == -1 && i == 0)
				return null;
			else {
				byte[] new_buf = new byte[i];
				System.arraycopy(buf, 0, new_buf, 0, i);
				return new_buf;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	} 

	/**
	 * Read n bytes from a InputStream.
	 *
	 * @param is
	 *            InputStream
	 * @return The first n bytes contents
	 */
 
	public static byte[] readn(InputStream is, int n) {
		try {
			byte[] buf = new byte[n];
			int b;

			// Reads one byte at a time. A negative n throws inside the try, so null is returned.
			for (int i = 0; i < n; i++) {
				b = is.read();
				if (b == -1)
					return Arrays.copyOf(buf, i);
				buf[i] = (byte) b;
			}

			return buf;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the index within this string of the first occurrence of the
	 * specified character.
	 */
	public final static int indexOf(byte[] buf, int ch) {
		return indexOf(buf, ch, 0, buf.length);
	}

	/**
	 * Returns the index within this string of the first occurrence of the
	 * specified character.
	 */
	public final static int indexOf(byte[] buf, int ch, int fromIndex, int toIndex) {
		int i;
		// toIndex is exclusive. A byte is compared as signed, so the byte 0xFF matches ch -1, not
		// 255.
		for (i = fromIndex; i < toIndex && buf[i] != ch; i++)
			;
		if (i < toIndex)
			return i;
		else
			return -1;
	}

	/**
	 * Returns the index within this string of the first occurrence of the
	 * specified string.
	 */
	public final static int indexOf(byte[] buf, String s) {
		return indexOf(buf, s, 0);
	}

	/**
	 * Returns the index within this string of the first occurrence of
	 * the specified string, starting at fromIndex.
	 */
	public final static int indexOf(byte[] buf, String s, int fromIndex) {
		int j,i;
		int max_i, max_j;
		max_i = buf.length;
		max_j = s.length();
		// Bytes are compared with chars, so only ASCII patterns can match. An empty s returns
		// fromIndex when fromIndex is at most buf.length.
		for (i = fromIndex; i + max_j <= max_i; i++) {
			// Compare the string at position i.
			for (j = 0; j < max_j && buf[j + i] == s.charAt(j); j++);
			// Found whole string.
			if (j == max_j) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Read data from the specified input stream. Intended for small amounts of
	 * data held in memory.
	 */
	public static byte[] readAll(InputStream in) throws java.io.IOException {
		byte[] buf = new byte[1024];
		int nread;
		int ntotal = 0;
		// The buffer doubles when full, so a read never asks for 0 bytes. For example, 1500 bytes
		// grow it 1024 to 2048, and it is then trimmed to 1500.
		while ((nread = in.read(buf, ntotal, buf.length - ntotal)) > -1) {
			ntotal += nread;
			if (ntotal == buf.length) {
				byte[] newbuf = new byte[buf.length * 2];
				System.arraycopy(buf, 0, newbuf, 0, buf.length);
				buf = newbuf;
			}
		}
		if (ntotal < buf.length) {
			byte[] newbuf = new byte[ntotal];
			System.arraycopy(buf, 0, newbuf, 0, ntotal);
			buf = newbuf;
		}
		return buf;
	}
    
}
