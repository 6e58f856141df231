/*
 * PrintWriter whose write(String, int, int) can reinterpret text through a chosen charset before
 * passing it on; this happens only while auto-convert is on (the default) and a charset has been
 * set.
 */
package com.ralbefen.common.io;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.apache.log4j.Logger;

public class WebPrintWriter extends PrintWriter {
	static Logger logger = Logger.getLogger(WebPrintWriter.class);

	String charset   = null;
	boolean isAutoConvert = true;

	public WebPrintWriter(OutputStream out){
		super(out);
	}
	public WebPrintWriter(OutputStream out, boolean autoFlush){
		super(out, autoFlush);
	}
	public WebPrintWriter(Writer out){
		super(out);
	}
	public WebPrintWriter(Writer out, boolean autoFlush){
		super(out, autoFlush);
	}

	public void setOutputCharSet(String charset){
		this.charset = charset;
	}

	public void setAutoConvert(boolean conv){
		isAutoConvert = conv;
	}

	public void write(String s, int off, int len) {
		try{
			if(isAutoConvert && s!=null && charset!=null){
				// Only the requested range is converted: it is encoded with the platform default
				// charset and decoded as charset, and len is recomputed because the length can
				// change. On an unsupported charset the error is logged and the original range is
				// written unchanged.
				String sub = s.substring(off, off + len);
				s = new String(sub.getBytes(), charset);
				off = 0;
				len = s.length();
			}
		}catch(UnsupportedEncodingException ue){
			logger.error("", ue);
		}
		super.write(s, off, len);
	}

}
