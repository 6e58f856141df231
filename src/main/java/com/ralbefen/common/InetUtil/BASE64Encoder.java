/*
 * Encodes bytes as Base64 text, reading input one byte at a time through a buffer and emitting
 * four alphabet characters per three-byte group, with '=' padding for a final group of one or two
 * bytes. The three stream variants share the same group loop and differ only in line breaking: the
 * OutputStream version writes CRLF before each new 76-character line unless the separator is off,
 * the PrintWriter version ends each full line with CRLF and a partial last line with LF, and
 * encodeBuffer2 always breaks and returns the byte count written.
 */
package com.ralbefen.common.InetUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

import org.apache.log4j.Logger;

/**
 * RFC1521에 정의된 BASE64 문자 인코더.
 * 
 * @see        CharacterEncoder
 */
public class BASE64Encoder extends CharacterEncoder {
	static Logger logger = Logger.getLogger(BASE64Encoder.class);

    /**
     * Maps each 6-bit value, 0 to 63, to its output character.
     */
    private static byte[] alphabet = getBytes("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
    private static byte[] CRLF = {13, 10};

    public final void encodeBuffer(byte bIn[], PrintWriter out) 
            throws IOException {
        InputStream in = new ByteArrayInputStream(bIn);
        encodeBuffer(in, out);
    }
    @Override
    public final void encodeBuffer(InputStream in, OutputStream out) 
            throws IOException {
        BufferedInputStream bin = new BufferedInputStream(in);
        int n = 0;
        int b1, b2, b3;

        while ((b1 = bin.read()) != -1) 
        {
            // n counts output characters on the current line; the break is written before the next
            // group, so output never ends with CRLF, and 19 groups fill a 76-character line.
            if (n >= 76) 
            {
            	// With the separator off, as EnDec uses for headers, the output is one line.
            	if (lineSeprator) out.write(CRLF);
                n = 0;
            }
            // A read of -1 here means the input ended mid-group; the missing bytes are passed as 0
            // and the padding count tells writeChars how many '=' to emit.
            b2 = bin.read();
            if (b2 == -1) {
            	writeChars(b1, 0, 0, 2, out);
            } else {
                b3 = bin.read();
                if (b3 == -1)
                {
                	writeChars(b1, b2, 0, 1, out);
                } else {
                    writeChars(b1, b2, b3, 0, out);
                }
            }
            n += 4;
        }
    }
    public final void encodeBuffer(InputStream in, PrintWriter out) 
            throws IOException {
        BufferedInputStream bin = new BufferedInputStream(in);
        int n = 0;
        int b1, b2, b3;

        while ((b1 = bin.read()) != -1) 
        {
            b2 = bin.read();
            if (b2 == -1) {
            	writeChars(b1, 0, 0, 2, out);
            } else {
                b3 = bin.read();
                if (b3 == -1)
                {
                	writeChars(b1, b2, 0, 1, out);
                } else {
                    writeChars(b1, b2, b3, 0, out);
                }
            }
            n += 4;
            // n grows by 4 from 0, so it reaches 76 exactly after 19 groups and the equality test
            // is enough.
            if (n == 76) {
				out.write((int)'\r');
				out.write((int)'\n');
				n = 0;
			}
        }
        // A partial last line ends with a bare LF; when the input length is a multiple of 57 bytes
        // the last line already ended with CRLF, and empty input writes nothing.
        if (n > 0) {
        	out.write((int)'\n');
        }
    }
    /**
     * 인코딩하여 출력한 바이트 수를 반환한다.
     */
	public final long encodeBuffer2(InputStream in, OutputStream out) 
			throws IOException {
		BufferedInputStream bin = new BufferedInputStream(in);
		int n = 0;
		int b1, b2, b3;
		long encodeSize = 0;

		while( (b1 = bin.read()) != -1 )
		{
			if(n >= 76)
			{
				// The two CRLF bytes are counted too, so 60 input bytes give 20 groups, 80
				// characters plus one break, and a return of 82.
				encodeSize+=2;
				out.write(CRLF);
				n = 0;
			}
			b2 = bin.read();
			if(b2 == -1) {
				writeChars(b1, 0, 0, 2, out);
			} else {
				b3 = bin.read();
				if(b3 == -1)
				{
					writeChars(b1, b2, 0, 1, out);
				} else {
					writeChars(b1, b2, b3, 0, out);
				}
			}
	        encodeSize+=4;
	        n += 4;
		}
		return encodeSize;
	}
    
    private static final void writeChars(int b1, int b2, int b3, int padding, Writer out) throws IOException 
    {
        // Worked on input 77, 97, 110: 77>>2 is 19 ('T'); the low two bits of 77 shifted up (16)
        // or'd with 97>>4 (6) give 22 ('W'); then 4|1 gives 5 ('F') and 110&0x3f gives 46 ('u'),
        // producing "TWFu".
        out.write(alphabet[b1 >> 2]);
        out.write(alphabet[((b1 << 4) & 0x3f) | (b2 >> 4)]);
        if (padding == 2) {
			out.write((int) '=');
			out.write((int) '=');
		} else if (padding == 1) {
			out.write(alphabet[((b2 << 2) & 0x3f) | (b3 >> 6)]);
			out.write((int) '=');
		} else {
			out.write(alphabet[((b2 << 2) & 0x3f) | (b3 >> 6)]);
			out.write(alphabet[b3 & 0x3f]);
		}
    }    
    private static final void writeChars(int b1, int b2, int b3, int padding, OutputStream out) throws IOException 
    {
        out.write(alphabet[b1 >> 2]);
        out.write(alphabet[((b1 << 4) & 0x3f) | (b2 >> 4)]);
        if (padding == 2) 
        {
            out.write((int)'=');
            out.write((int)'=');
        } 
        else if (padding == 1) 
        {
            out.write(alphabet[((b2 << 2) & 0x3f) | (b3 >> 6)]);  
            out.write((int)'=');
        } 
        else
        {
            out.write(alphabet[((b2 << 2) & 0x3f) | (b3 >> 6)]);  
            out.write(alphabet[b3 & 0x3f]);
        }
    }

    private static final byte[] getBytes(String s) 
    {
        // Uses the platform default charset, which main also applies to a command-line argument.
        return s.getBytes();
    }

    /**
     * Defaults to true; only the OutputStream overload of encodeBuffer reads it, not encodeBuffer2
     * or the PrintWriter overload.
     */
    private boolean lineSeprator = true;
    public void setLineSeparator(boolean lineSeprator)
    {
        this.lineSeprator = lineSeprator;
    }
    public static void main(String argv[]) throws IOException 
    {
        BASE64Encoder enc = new BASE64Encoder();
        // An argument is encoded and logged; without one, standard input is streamed to standard
        // output with CRLF line breaks.
        if (argv.length > 0) {
            logger.info(enc.encodeBuffer(getBytes(argv[0]))); 
        } else {
        	enc.encodeBuffer(System.in, System.out);
        }
        System.out.flush();
    }
  
}
