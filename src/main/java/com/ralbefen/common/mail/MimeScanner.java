package com.ralbefen.common.mail;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Reads the top-level headers and, for multipart input, collects the filename of each part judged
 * an attachment into attachNames, which stays null when none is found.
 */
public class MimeScanner {
	static Logger logger = Logger.getLogger(MimeScanner.class);

	public InternetHeaders headers;
	public String[] attachNames = null;

	public MimeScanner() {
		headers = new InternetHeaders();
	}

	/**
	 * Reads one chunk of at most 80 bytes and returns the text before the first CR or LF. Bytes
	 * after the run of terminators are pushed back. If the chunk holds no CR or LF, the whole
	 * chunk is returned.
	 */
	private String read_line(PushbackInputStream in) throws IOException {
		String rtn = "";

		try {
			byte[] buf = new byte[80];
			int count = 0;

			count = in.read(buf, 0, buf.length);
			if (count == -1) {
				return null;
			}

			int i = 0;
			boolean ok = false;
			int pos = count;
			while (i < count) {
				// 10 is LF and 13 is CR. A run of consecutive terminators, such as CRLF or several
				// blank lines, is treated as one line end.
				if (buf[i] == 10 || buf[i] == 13) {
					if (ok == false) {
						pos = i;
					}
					ok = true;
				} else {
					if (ok == true) {
						break;
					}
				}
				i++;
			}
			// push back everything after the line terminator
			in.unread(buf, i, (count - i));
			rtn = new String(buf, 0, pos);

		} catch (IOException e) {
			throw e;
		}
		return rtn;
	}

	// Returns true when the line holds one of the nested boundaries but is not its closing delimiter.
	private static boolean isNestedDelimiter(String line, Vector nested) {
		for (int i = 0; i < nested.size(); i++) {
			String nb = (String) nested.elementAt(i);
			if (line.indexOf(nb) != -1 && line.indexOf(nb + "--") == -1) {
				return true;
			}
		}
		return false;
	}

	public void scan(BufferedInputStream in) {
		String boundary = null;

		try {
			// The pushback size of 80 matches the read_line buffer, so pushing back the rest of a
			// chunk always fits.
			PushbackInputStream is = new PushbackInputStream(in, 80);

			headers.load(is);
			String mainType = headers.getContentType();
			mainType = MimeUtil.getPrimarytype(mainType);
			if (!mainType.equalsIgnoreCase("multipart")) {
				return;
			}
			// if multipart

			headers.getHeader("Content-Type", "; ");
			boundary = headers.getContentType("boundary");
			String eboundary = boundary + "--";

			String line = null;
			Vector attachList = new Vector();
			Vector nested = new Vector();
			while ((line = read_line(is)) != null) {
				// Boundary matching is by substring, so any line that contains the boundary text
				// counts.
				if(line.indexOf(boundary)==-1 && !isNestedDelimiter(line, nested)){
					continue;
				}
				
				// The closing delimiter is the boundary followed by "--", and it ends the scan.
				// This test must follow the boundary test because that line also contains the
				// plain boundary.
				if (line.indexOf(eboundary) != -1) {
					break;
				}
				// A part's headers start right after its boundary line. Its body lines are then
				// skipped by the boundary test.
				InternetHeaders temp_h = new InternetHeaders();
				temp_h.load(is);
				String disposition = temp_h.getDisposition();
				String contenttype = temp_h.getContentType();
				// A nested multipart part is not an attachment; its boundary is recorded so its own
				// parts are scanned. Otherwise a part counts as an attachment when its disposition
				// is "attachment" or its content type does not start with "text".
				if (contenttype.toLowerCase().startsWith("multipart")) {
					temp_h.getHeader("Content-Type", "; ");
					String nb = temp_h.getContentType("boundary");
					if (nb != null) {
						nested.addElement(nb);
					}
				} else if (disposition.equalsIgnoreCase("attachment")
						|| !(contenttype.toLowerCase().startsWith("text/html") || contenttype.toLowerCase().startsWith("text"))) {
					attachList.addElement(temp_h.getDisposition("filename"));
				}
			}
			if (attachList.size() > 0) {
				attachNames = new String[attachList.size()];
				for (int i = 0; i < attachList.size(); i++) {
					attachNames[i] = (String) attachList.elementAt(i);
				}
			}
		} catch (Exception e) {
			// On any exception, attachNames keeps its earlier value, because it is assigned only
			// after the loop finishes.
			logger.error("", e);
		}
	}

	/**
	 * Non-multipart input returns one part holding the headers and the remaining body bytes, or
	 * null when the body cannot be read. Multipart input only fills attachNames and returns null.
	 */
	public MimeBodypart[] scanWithContent(BufferedInputStream in) {
		String boundary = null;
		PushbackInputStream is;

		try {
			is = new PushbackInputStream(in, 80);
			headers.load(is);//header parsing
			String mainType = headers.getContentType();
			mainType = MimeUtil.getPrimarytype(mainType);
			if (!mainType.equalsIgnoreCase("multipart")) {
				// if not multipart
				MimeBodypart[] rtnPart = new MimeBodypart[1];
				rtnPart[0] = new MimeBodypart();
				rtnPart[0].setInternetHeaders(headers);
				try { //read body content
					byte[] buf = new byte[2048];
					ByteArrayOutputStream bout = new ByteArrayOutputStream(8192);
					int length = 0;
					while ((length = is.read(buf, 0, buf.length)) != -1) {
						bout.write(buf, 0, length);
					}
					rtnPart[0].setContent(bout.toByteArray());
					bout.close();
				} catch (Exception e) {
					logger.error("Cannot read body content", e);
					return null;
				}
				return rtnPart;
			}
			// if multipart

			headers.getHeader("Content-Type", "; ");
			boundary = headers.getContentType("boundary");
			String eboundary = boundary + "--";

			String line = null;
			Vector attachList = new Vector();
			Vector nested = new Vector();
			while ((line = read_line(is)) != null) {
				if(line.indexOf(boundary)==-1 && !isNestedDelimiter(line, nested)){
					continue;
				}
				
				if (line.indexOf(eboundary) != -1) {
					break;
				}
				InternetHeaders temp_h = new InternetHeaders();
				temp_h.load(is);
				String disposition = temp_h.getDisposition();
				String contenttype = temp_h.getContentType();
				if (contenttype.toLowerCase().startsWith("multipart")) {
					temp_h.getHeader("Content-Type", "; ");
					String nb = temp_h.getContentType("boundary");
					if (nb != null) {
						nested.addElement(nb);
					}
				} else if (disposition.equalsIgnoreCase("attachment")
						|| !(contenttype.toLowerCase().startsWith("text/html") || contenttype.toLowerCase().startsWith("text"))) {
					attachList.addElement(temp_h.getDisposition("filename"));
				}
			}
			if (attachList.size() > 0) {
				attachNames = new String[attachList.size()];
				for (int i = 0; i < attachList.size(); i++) {
					attachNames[i] = (String) attachList.elementAt(i);
				}
			}
		} catch (Exception e) {
			logger.error("", e);
		}

		return null;
	}
}
