/*
 * Models a mail message as one shared header list plus one content part. The message is built
 * through the setters or parsed from raw text by load, and serialized by writeTo. Every header
 * setter and getter delegates to the headers field, which is created once in the constructor,
 * while content_body holds the single part that setContent or load replaces. load reads the header
 * block first and then everything left in the same stream, so the order of those two reads
 * matters. writeTo emits each header line followed by CRLF and then hands the stream to the part,
 * and toString collects that output into a String.
 */
package com.ralbefen.common.mail;

import com.ralbefen.common.InetUtil.Address;
import com.ralbefen.common.InetUtil.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * A mail message made of a header list and one content part. It can be built with the setters or
 * parsed from raw text with load, and it is written back out with writeTo.
 */
public class MimeMessage {
	/**
	 * load and writeTo report their failures only through this logger.
	 */
	static Logger logger = Logger.getLogger(MimeMessage.class);

	/**
	 * Created in the constructor and never reassigned in this class, so the setters, getters, load
	 * and writeTo all read and write this one object.
	 */
	protected InternetHeaders headers;
	/**
	 * The single part that writeTo emits after the header lines, and whose header lines load logs.
	 * It starts as an empty MimeBodypart and is replaced, never merged, by setContent or by load
	 * once parsing reaches the assignment.
	 */
	protected MimePart content_body;
	protected byte[] content;
	
	/**
	 * Both fields get fresh objects here, so headers is never null and content_body becomes null
	 * only if setContent is handed null.
	 */
	public MimeMessage()	{
		// Every header method dereferences this field without a check, so it must exist before any
		// setter, getter or load runs.
		headers = new InternetHeaders();
		// A new message starts with an empty body part, so getContent and writeTo have a part to
		// use before any content is set.
		content_body = new MimeBodypart();
	}
	
	/**
	 * Adds one From line per address, in array order, using the full address form. Existing From
	 * lines are kept, and an empty array adds nothing.
	 */
	public void addFrom(Address[] addresses)	{
		// Each address goes through addHeader(String, String) in array order. A null array throws
		// NullPointerException at the length check. A null element throws at getFullAddress, and
		// the addresses before it have already been added by then.
		for(int i=0; i < addresses.length; i++)	{
			addHeader("From", addresses[i].getFullAddress());
		}
	}

	/**
	 * The plain two-argument form, which addFrom and setReplyTo route through. The three-argument
	 * overload ends in the same headers.addHeader call, so both forms store lines identically.
	 */
	public void addHeader(String name, String value) {
		headers.addHeader(name, value);
	}
	
	/**
	 * With charconv false this behaves exactly like addHeader(name, value).
	 */
	public void addHeader(String name, String value, boolean charconv) {
		// Only a true flag triggers the re-decoding. The value is reassigned in place, so the
		// single store at the end serves both paths.
		if (charconv)	{
			try {
				// Turns the chars back into bytes as ISO-8859-1 and decodes those bytes as
				// KSC_5601. The result is readable only when each char holds one raw byte. If
				// either step throws, the exception is swallowed and the original value is stored
				// unchanged.
				value = new String(value.getBytes("8859_1"), "KSC_5601");
			}catch (Exception e)	{}
		}

		// Stores the converted value, or the original one when charconv is false or when the
		// conversion threw.
		headers.addHeader(name, value);
	}

	/**
	 * Takes a whole header line rather than a separate name and value, and leaves splitting it to
	 * the header list.
	 */
	public void addHeaderLine(String line) {
		headers.addHeaderLine(line);
	}

	/**
	 * writeTo walks this same enumeration to produce the header block, so the order callers see
	 * here is the order of the output.
	 */
	public Enumeration getAllHeaderLines() {
		return headers.getAllHeaderLines();
	}

	/**
	 * Returns every value of the named header as an array. getEncoding and getSubject read only
	 * index 0 of this result.
	 */
	public String[] getHeader(String name) {
		return headers.getHeader(name);
	}

	/**
	 * load calls this overload on Content-Type with the delimiter "; ", which yields the header as
	 * a single String instead of an array.
	 */
	public String getHeader(String name, String delimiter) {
		return headers.getHeader(name, delimiter);
	}

	/**
	 * Returns the field itself, so a caller that changes this part changes what writeTo emits
	 * later. After a multipart load it is a MimeMultipart, and after any other load it is a
	 * MimeBodypart.
	 */
	public MimePart getContent() {
		return content_body;
	}
	
	public String getEncoding() {
		// When the header occurs more than once, only its first value is returned.
		return headers.getHeader("Content-Transfer-Encoding")[0];
	}
	
	public String getSubject() {
		// As with getEncoding, only the first Subject value is returned.
		return headers.getHeader("Subject")[0];
	}
	
	public boolean isMimeType(String mimeType) {
		return true;
	}
	
	/**
	 * Delegates removal of the named header to the shared list, so a later writeTo or getHeader
	 * reflects the removal.
	 */
	public void removeHeader(String name) {
		headers.removeHeader(name);
	}
	
	public void setFrom(Address address)	{
		// This appends rather than replaces, so calling it twice, or after addFrom, leaves several
		// From lines. It uses toString() where addFrom uses getFullAddress().
		headers.addHeader("From", address.toString());
	}

	/**
	 * setSentDate writes its Date line through this method, while the From and Reply-To setters
	 * call addHeader instead.
	 */
	public void setHeader(String name, String value) {
		headers.setHeader(name, value);
	}

	public void setReplyTo(Address[] addresses)	{
		// Appends one Reply-To line per address, in order, so repeated calls accumulate lines.
		for(int i=0; i<addresses.length; i++)	{
			// Uses getFullAddress, as addFrom does, so Reply-To lines and lines added by addFrom
			// share one address form.
			addHeader("Reply-To", addresses[i].getFullAddress());
		}
	}
	
	/**
	 * A new SimpleDateFormat is built on every call because that class keeps mutable state and is
	 * not thread-safe, so no instance is shared between callers. Locale.US fixes the day and month
	 * abbreviations. The Z pattern adds a numeric offset, which is +0900 in a zone nine hours
	 * ahead of UTC.
	 */
	public void setSentDate(Date d) {
		// Uses the mail date form "EEE, dd MMM yyyy HH:mm:ss Z" with English names, in the JVM's
		// default time zone.
		setHeader("Date", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(d));
	}
	
	public void setSubject(String subject) {
		
	}

	public void setSubject(String d, String charset) {
		
	}

	/**
	 * Both overloads only store the part. This one is chosen unless the argument's static type is
	 * MimeBodypart, and the effect is the same either way.
	 */
	public void setContent(MimePart part)	{
		content_body = part;
	}

	public void setContent(MimeBodypart bodyPart)	{
		content_body = bodyPart;		
	}

	
	/**
	 * 메일을로드한다.
	 * @param mail
	 */
	public void load(String mail)	{
		// getBytes() uses the platform default charset. Non-ASCII text, such as the attachment
		// filename in the sample, therefore turns into bytes that depend on the JVM setting.
		byte[] buf = mail.getBytes();
		// Wrapping the bytes in a stream lets the String form reuse the stream parser, which does
		// all the parsing and catches every error.
		ByteArrayInputStream is = new ByteArrayInputStream(buf);

		// Any failure is logged inside this call, so the caller gets no signal beyond the log and
		// cannot tell a parsed message from a partly parsed one.
		load(is);
	}
	
	/**
	 * Parses a raw message: the header block first, then the body. The body becomes a
	 * MimeMultipart for multipart types and a MimeBodypart otherwise, and it replaces
	 * content_body.
	 */
	public void load(InputStream is)	{
		// Every exception in the parse, checked or runtime, lands in the catch at the end.
		// Whatever was assigned before the failure stays, so headers can be filled while
		// content_body still holds its previous part.
		try {
			// Consumes the header block and leaves the stream at the start of the body. The
			// Content-Type read next comes from the lines just parsed.
			headers.load(is);

			// Only the primary type decides the branch, so every multipart subtype (mixed,
			// alternative, report) goes through the same slicing.
			String mainType = headers.getContentType();
			// Cuts the full content type down to its primary type, so a value such as
			// multipart/mixed with a boundary parameter reaches the test below as multipart.
			mainType = MimeUtil.getPrimarytype(mainType);
			
			// Reads everything left in the stream after the header block as the body. This must
			// follow headers.load, which consumes the header lines from the same stream.
			byte[] buf = ByteArray.readAll(is);
			// equalsIgnoreCase also accepts Multipart or MULTIPART. Every other primary type, text
			// included, takes the else branch and keeps the whole body.
			if (mainType.equalsIgnoreCase("multipart"))	{
				// Content-Type: multipart/mixed;
				//		boundary="_=_swift_0_-9876601051146828672_=_";
				//		report-type=disposition-notification
				headers.getHeader("Content-Type", "; ");
				// This is the boundary parameter without the leading "--". In the sample in main
				// it is "----=_NextPart_100914451455421280292", so its delimiter lines read
				// "------=_NextPart_100914451455421280292".
				String boundary = headers.getContentType("boundary");
				// The slice starts at the first delimiter line, so any preamble text before it
				// never reaches MimeMultipart.
				int pos1 = ByteArray.indexOf(buf, "--" + boundary);
				// The search for the closing delimiter is given pos1 as its start. Ordinary
				// delimiter lines share the "--" + boundary prefix and differ only by lacking the
				// trailing "--".
				int pos2 = ByteArray.indexOf(buf, "--" + boundary + "--", pos1);
				// The closing delimiter "--" + boundary + "--" is boundary.length() + 4 bytes
				// long, and the extra 2 take in the two bytes after it, normally its CRLF. With
				// boundary "abc", pos2 moves 9 bytes past the start of "--abc--", so the slice
				// ends just after "--abc--\r\n". Without a closing delimiter, or with too few bytes
				// after it, the slice ends at the end of the body.
				pos2 = (pos2 < 0) ? buf.length : Math.min(pos2 + boundary.length() + 6, buf.length);
				// The slice runs from the opening delimiter through the two bytes after the
				// closing one. Anything after that, such as an epilogue, is left out.
				byte[] new_buf = new byte[pos2 - pos1];
				// With the sample boundary of 36 characters, the closing delimiter plus its CRLF
				// is 42 bytes. If pos1 were 0 and the closing delimiter began at byte 1000, pos2
				// would become 1042 and the copy would take 1042 bytes. When the opening delimiter
				// is absent, pos1 is negative, the steps that use it fail with an exception, and
				// the catch logs it while content_body keeps its previous part.
				System.arraycopy(buf, pos1, new_buf, 0, new_buf.length);
				// Drops the reference to the full body, so only the slice stays reachable while
				// the parts are parsed.
				buf = null;
				// MimeMultipart receives the slice from the first delimiter line through the
				// closing one, together with the full message header list, and does its own
				// splitting into parts.
				content_body = new MimeMultipart(new_buf, headers);
			} else {
				// A body that is not multipart is kept whole and receives the message headers.
				content_body = new MimeBodypart(buf, headers);
			}
			
			// Logs every header line of the parsed content at info level. A line starting with
			// "to" in any case is logged a second time, and that includes "To:" and any other
			// header whose name has that prefix.
			Enumeration e = content_body.getAllHeaderLines();
			// Runs only after content_body was replaced, so it lists the new part's header lines.
			// An exception raised here comes after parsing has finished, and the new part stays in
			// place.
			while(e.hasMoreElements())	{
		        // The cast assumes the enumeration yields Strings. Any other element type throws
		        // ClassCastException, which the catch below logs.
		        String value = (String)e.nextElement();
				// log4j writes this only when the logger's effective level allows info, so under a
				// stricter level the whole loop produces no output.
				logger.info(value);

				if(value.toUpperCase().startsWith("TO"))	{
					logger.info(value);
				}
			}
		}catch(Exception ie)	{
			// Logs an empty message with the exception attached, so the stack trace carries all
			// the detail. Nothing is rethrown and load returns normally.
			logger.error("", ie);
		}
	}
	
	public String getContentType() {
		return headers.getContentType();
	}
	
	/**
	 * load passes "boundary" here to read the boundary parameter of the Content-Type header.
	 */
	public String getContentType(String subparameter) {
		return headers.getContentType(subparameter);
	}
	
	public String getDisposition() {
		return headers.getDisposition();
	}
	
	/**
	 * Delegates to the header list in the same way as the Content-Type pair above, with the
	 * subparameter naming one parameter of the header value.
	 */
	public String getDisposition(String subparameter) {
		return headers.getDisposition(subparameter);
	}

	/**
	 * Writes each header line with CRLF appended, then lets the content part write itself. Header
	 * text is encoded with the platform default charset. Errors are logged, not thrown, so the
	 * output may be cut short.
	 */
	public void writeTo(OutputStream out) {
		// One try covers every write, so the first exception stops output at that point and is
		// logged. Bytes already written stay in the stream.
		try {
			// CRLF goes out in a separate write after each line rather than being appended to the
			// String, so the terminator never passes through the charset encoding.
			final byte[] LINEFEED = { (byte) '\r', (byte) '\n' };

			Enumeration list = getAllHeaderLines();
			while (list.hasMoreElements()) {
				// As in load, the cast assumes String elements, and any other element type ends
				// the output through the catch.
				String line = (String) list.nextElement();
				// ASCII text, including RFC 2047 encoded words like those on the sample From and
				// Subject lines, encodes the same under any default charset. Only raw non-ASCII
				// header text depends on it.
				out.write(line.getBytes());
				out.write(LINEFEED);
			}

			// The part writes itself only after every header line and its CRLF are out, so the
			// headers always precede the body in the stream.
			content_body.writeTo(out);
		}catch(Exception e)	{
			logger.error("", e);
		}
	}

	/**
	 * Because writeTo logs errors instead of throwing, a failure here yields a partial String
	 * rather than an exception.
	 */
	public String toString() {
		// 100 KB (102400 bytes) is only the starting capacity, and the buffer grows for larger
		// messages. The bytes are decoded with the default charset.
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024 * 100);
		writeTo(out);
		// Decoding with the default charset mirrors the default-charset encoding of the header
		// lines in writeTo, so text that round-trips in that charset comes back unchanged.
		return out.toString();
	}
	
	/**
	 * A sample multipart/mixed message, holding a multipart/alternative part and an attachment
	 * part, parsed to exercise load.
	 */
	public static void main(String[] args) {
		// The sample is built by concatenation with CRLF ending each line, and load turns it back
		// into bytes with the default charset.
		String mail ="";
		// Simple name and value header lines that headers.load parses before the body. Their
		// values are kept as written.
		mail += "X-Verify: 0000000004\r\n";
		mail += "Message-ID: <1191908714561.1949@mail.example>\r\n";
		// The display names are RFC 2047 encoded words, with charset euc-kr and the B (base64)
		// form. Nothing in load decodes them, so they are stored and logged exactly as they
		// appear.
		mail += "From: \"=?euc-kr?B?u++8usH1scc=?=\" <sender@mail.example>\r\n";
		mail += "To: \"=?euc-kr?B?ua7H/LnO?=\" <recipient@mail.example>\r\n";
		mail += "Subject: =?euc-kr?B?W7vvvLrB9bHHXSC068Pisd2788ivIL7Is7sgwNS0z7TZLg==?=\r\n";
		// Follows the same layout that setSentDate produces: day name, day, month name, year, time
		// and numeric offset.
		mail += "Date: Tue, 09 Oct 2007 14:45:14 +0900\r\n";
		mail += "MIME-Version: 1.0\r\n";
		mail += "X-IMAS-CAMPAIGN_NO: 000000000000231\r\n";
		mail += "X-IMAS-RESULT_SEQ: 1191908710830805\r\n";
		mail += "X-IMAS-EMAIL: mnwise64c3NtbTc0NzdAbmF2ZXIuY29t\r\n";
		mail += "X-IMAS-USER_ID: ralbefen64NzUxMjEwMjkyODExNA==\r\n";
		mail += "X-IMAS-USER_NAME: ralbefen64ua7H/LnO\r\n";
		mail += "X-IMAS-CLIENT_TYPE: ec\r\n";
		// Content-Type is folded, with its boundary parameter on the next line, which starts with
		// a tab. The header parser has to join the two lines before load can read the boundary.
		mail += "Content-Type: multipart/mixed;\r\n";
		// The quoted value here is what getContentType("boundary") must return for load to locate
		// the delimiter lines.
		mail += "\tboundary=\"----=_NextPart_100914451455421280292\"\r\n";
		
		// This empty line ends the header block. headers.load stops here, and ByteArray.readAll
		// takes every byte after it as the body.
		mail += "\r\n";
		// Delimiter lines are "--" plus the boundary, hence six dashes before "=".
		mail += "------=_NextPart_100914451455421280292\r\n";
		// The first outer part is itself multipart/alternative with a different boundary. Its
		// delimiter lines share the six leading dashes but never match the outer search in load.
		mail += "Content-Type: multipart/alternative; \r\n";
		mail += "\tboundary=\"----=_NextPart_10091445145549939622\"\r\n";
		mail += "\r\n";
		// The inner delimiter that opens the single HTML alternative.
		mail += "------=_NextPart_10091445145549939622\r\n";
		mail += "Content-Type: text/html; charset=\"euc-kr\"\r\n";
		// load does no transfer decoding, so this base64 body is carried through as text inside
		// the outer slice.
		mail += "Content-Transfer-Encoding: base64\r\n";
		// The blank line separates this part's headers from its encoded body.
		mail += "\r\n";
		// The encoded payload spans many lines, each ended by CRLF, up to the blank line before
		// the inner closing delimiter.
		mail += "PEhUTUw+PEhFQUQ+DQo8TUVUQSBodHRwLWVxdWl2PUNvbnRlbnQtVHlwZSBjb250ZW50PSd0ZXh0\r\n";
		mail += "L2h0bWw7IGNoYXJzZXQ9ZXVjLWtyJz4NCjx0aXRsZT5TYW1zdW5nIEVudGVycHJpc2UgUG9ydGFs\r\n";
		mail += "IG15U2luZ2xlPC90aXRsZT4NCjxzdHlsZT4gUCwgdGQsIGxpIHtmb250LWZhbWlseTqxvLiyw7ws\r\n";
		mail += "IGFyaWFsOyBmb250LXNpemU6OXB0OyBtYXJnaW4tdG9wOjVweDttYXJnaW4tYm90dG9tOjVweDt9\r\n";
		mail += "IGJvZHl7Zm9udC1mYW1pbHk6sby4ssO8LCBhcmlhbDsgZm9udC1zaXplOjlwdDt9PC9zdHlsZT4N\r\n";
		mail += "Cjx0aXRsZT6777y6wfWxxyC6uL7IIMbkwMzB9jwvdGl0bGU+DQo8TElOSyBocmVmPSJodHRwOi8v\r\n";
		mail += "dW1zLnNhbXN1bmdmbi5jb20vY29tbW9uL2ltYWdlcy9zdHlsZS9tYWlsLmNzcyIgdHlwZT0idGV4\r\n";
		mail += "dC9jc3MiIHJlbD0ic3R5bGVzaGVldCI+DQo8L0hFQUQ+PFRBQkxFIFdJRFRIPTYyMCBCT1JERVI9\r\n";
		mail += "MCBDRUxMUEFERElORz0wIENFTExTUEFDSU5HPTAgYWxpZ249ImNlbnRlciI+DQogIDxUUj4NCiAg\r\n";
		mail += "ICA8VEQ+IDxhIGhyZWY9Imh0dHA6Ly93d3cuc2Ftc3VuZ2ZuLmNvbS8iIHRhcmdldD0iX2JsYW5r\r\n";
		mail += "Ij48aW1nIHNyYz0iaHR0cDovL3Vtcy5zYW1zdW5nZm4uY29tL2NvbW1vbi9pbWFnZXMvbG9nb19z\r\n";
		mail += "YW1zdW5nZm4uZ2lmIiB3aWR0aD0iMTY1IiBoZWlnaHQ9IjQzIiBib3JkZXI9IjAiPjwvYT48L1RE\r\n";
		mail += "Pg0KICA8L1RSPg0KICA8VFI+DQogICAgPFREPiA8SU1HIFNSQz0iaHR0cDovL3Vtcy5zYW1zdW5n\r\n";
		mail += "Zm4uY29tL2NvbW1vbi9pbWFnZXMvZ3VhcmRfMDIuanBnIiBXSURUSD02MjAgSEVJR0hUPTU3IEFM\r\n";
		mail += "VD0iIj48L1REPg0KICA8L1RSPg0KICA8VFI+DQogICAgPFREPiA8SU1HIFNSQz0iaHR0cDovL3Vt\r\n";
		mail += "cy5zYW1zdW5nZm4uY29tL2NvbW1vbi9pbWFnZXMvZ3VhcmRfMDMuanBnIiBXSURUSD02MjAgSEVJ\r\n";
		mail += "R0hUPTE0NiBBTFQ9IiI+PC9URD4NCiAgPC9UUj4NCiAgPFRSPg0KICAgIDxURD4gPElNRyBTUkM9\r\n";
		mail += "Imh0dHA6Ly91bXMuc2Ftc3VuZ2ZuLmNvbS9jb21tb24vaW1hZ2VzL2d1YXJkXzA0LmpwZyIgV0lE\r\n";
		mail += "VEg9NjIwIEhFSUdIVD0zMDggQUxUPSIiPjwvVEQ+DQogIDwvVFI+DQogIDxUUj4NCiAgICA8VEQg\r\n";
		mail += "dmFsaWduPSJ0b3AiPjxpbWcgc3JjPSJodHRwOi8vdW1zLnNhbXN1bmdmbi5jb20vY29tbW9uL2lt\r\n";
		mail += "YWdlcy82MjBfZm9vdGVyLmdpZiIgYm9yZGVyPSIwIiB1c2VtYXA9IiNNYXAiPiA8L1REPg0KICA8\r\n";
		mail += "L1RSPg0KPC9UQUJMRT4NCjxtYXAgbmFtZT0iTWFwIj4NCiAgPGFyZWEgc2hhcGU9InJlY3QiIGNv\r\n";
		mail += "b3Jkcz0iMTE3LDM3LDE4MCw1OSIgaHJlZj0iaHR0cDovL3d3dy5zYW1zdW5nZm4uY29tL2NvbnRl\r\n";
		mail += "bnRzL2hvbm9yc2MvaW5kZXguanNwP01lbnVJRD1ob25vcnNjMDAwMDAwMDBhIj4NCiAgPGFyZWEg\r\n";
		mail += "c2hhcGU9InJlY3QiIGNvb3Jkcz0iMTgyLDM3LDI2NSw1OSIgaHJlZj0iaHR0cDovL3d3dy5zYW1z\r\n";
		mail += "dW5nZm4uY29tL2NvbnRlbnRzL2ZpbmFuY2UvaW5kZXguanNwP01lbnVJRD1maW5hbmNlMDAwMDAw\r\n";
		mail += "MDBhIj4NCiAgPGFyZWEgc2hhcGU9InJlY3QiIGNvb3Jkcz0iMjY4LDM3LDMyNyw2MCIgaHJlZj0i\r\n";
		mail += "aHR0cDovL3d3dy5zYW1zdW5nZm4uY29tL2NvbnRlbnRzL3N0b2NrL2luZGV4LmpzcD9NZW51SUQ9\r\n";
		mail += "c3RvY2swMDAwMDAwMGEiPg0KICA8YXJlYSBzaGFwZT0icmVjdCIgY29vcmRzPSIzMjksMzcsMzkx\r\n";
		mail += "LDYwIiBocmVmPSJodHRwOi8vd3d3LnNhbXN1bmdmbi5jb20vY29udGVudHMvaW52ZXN0L2luZGV4\r\n";
		mail += "LmpzcD9NZW51SUQ9aW52ZXN0MDAwMDAwMDBhIj4NCiAgPGFyZWEgc2hhcGU9InJlY3QiIGNvb3Jk\r\n";
		mail += "cz0iMzkyLDM3LDQ2Niw2MSIgaHJlZj0iaHR0cDovL3d3dy5zYW1zdW5nZm4uY29tL2NvbnRlbnRz\r\n";
		mail += "L2FjYWRlbXkvaW5kZXguanNwP01lbnVJRD1hY2FkZW15MDAwMDAwMDBhIj4NCiAgPGFyZWEgc2hh\r\n";
		mail += "cGU9InJlY3QiIGNvb3Jkcz0iNDY4LDM3LDUzOCw2MSIgaHJlZj0iaHR0cDovL3d3dy5zYW1zdW5n\r\n";
		mail += "Zm4uY29tL2NvbnRlbnRzL2N1c3RvbWVyL2luZGV4LmpzcD9NZW51SUQ9Y3VzdG9tZXIwMDAwMDAw\r\n";
		mail += "MGEiPg0KICA8YXJlYSBzaGFwZT0icmVjdCIgY29vcmRzPSI1NDAsMzcsNjEzLDYxIiBocmVmPSJo\r\n";
		mail += "dHRwOi8vd3d3LnNhbXN1bmdmbi5jb20vY29udGVudHMvY3liZXIvaW5kZXguanNwP01lbnVJRD1j\r\n";
		mail += "eWJlcjAwMDAwMDAwYSI+DQogIDxhcmVhIHNoYXBlPSJyZWN0IiBjb29yZHM9IjUxMSw2OCw2MTUs\r\n";
		mail += "OTQiIGhyZWY9Imh0dHA6Ly93d3cuc2Ftc3VuZ2ZuLmNvbS9jb250ZW50cy9jeWJlci9pbmRleC5q\r\n";
		mail += "c3A/TWVudUlEPWN5YmVyMDYwMTAwMDBhIj4NCiAgPGFyZWEgc2hhcGU9InJlY3QiIGNvb3Jkcz0i\r\n";
		mail += "MjA1LDEyNCw0MzcsMTM3IiBocmVmPSJodHRwOi8vdW1zLnNhbXN1bmdmbi5jb20vdW1zL2Rlbnk/\r\n";
		mail += "a2V5PSUlJUtFWUlORk8lJSUiPg0KPC9tYXA+DQo8L0hUTUw+DQo=\r\n";
		// A blank line before the inner closing delimiter, which belongs to this part's body.
		mail += "\r\n";
		// The closing line of the inner alternative part does not match the outer boundary, so it
		// stays inside the outer slice.
		mail += "------=_NextPart_10091445145549939622--\r\n";
		// A blank line between the inner closing delimiter and the next outer delimiter, still
		// inside the outer slice.
		mail += "\r\n";
		// The second outer delimiter. The search for pos1 stopped at the first one, and the
		// closing search does not match this line, so it lies inside the slice.
		mail += "------=_NextPart_100914451455421280292\r\n";
		// Unlike the encoded From and Subject lines, this name is raw non-ASCII text written
		// directly into a header.
		mail += "Content-Type: text/html; name=\"보안메일.htm\"\r\n";
		mail += "Content-Transfer-Encoding: base64\r\n";
		// Content-Disposition is folded like the outer Content-Type, with filename on the
		// tab-indented continuation line.
		mail += "Content-Disposition: attachment; \r\n";
		mail += "\tfilename=\"보안메일.htm\"\r\n";
		// The blank line separating the attachment headers from its base64 body.
		mail += "\r\n";
		// The attachment body is a long base64 block. load copies it unchanged as part of the
		// outer slice, so only its byte length affects the offsets computed there.
		mail += "PEhUTUw+PEhFQUQ+PC9IRUFEPjxCT0RZPjxtZXRhIGh0dHAtZXF1aXY9IkNvbnRlbnQtVHlwZSIg\r\n";
		mail += "Y29udGVudD0idGV4dC9odG1sOyBjaGFyc2V0PWV1Yy1rciI+PE9CSkVDVCBXSURUSD0wIEhFSUdI\r\n";
		mail += "VD0wIElEPSJNYWlsVmlld09iaiIgQ0xBU1NJRD0iQ0xTSUQ6MTEwMzIyNEYtNzU2Ny00RUY3LUJF\r\n";
		mail += "OEQtRUI0MEJBMDAzOUEyIiBDT0RFQkFTRT0iaHR0cDovL3Vtcy5zYW1zdW5nZm4uY29tL1RNYWls\r\n";
		mail += "ZXJTYW1zdW5nRm5Eb3RDb20uY2FiI3ZlcnNpb249MSwwLDAsNiI+CjxQQVJBTSBOQU1FPSJDb250\r\n";
		mail += "ZW50IiBWQUxVRT0iU3puS2RvK0tMZU1BLzk0bEI1OHNNTEgwM2hkQndFTVIzNGRHRThTbllkYWpG\r\n";
		mail += "bUpTaVVLaFlMS0xhT3F6M1EzL0ZlNXJsaDUvUE1MRElSVlVwZE14ZzZFZEd5WWtHYjA2SEF0M3Z6\r\n";
		mail += "c1dDYVpwRlJCUDlaczZ0YXgzSWdJOFdQeXRLenpxWWhGMFpkeTZMYVlyNFAxa2hScitpWXRmQXN0\r\n";
		mail += "aGptV0pLSEhWS1BEekc4eTVaWGcxeVRyL0tYZWZhTFY1RDZ0bDUxbnlFQnVyRFJmdWJmTWt2eTVU\r\n";
		mail += "eUxKd0RnbUl3b3R3QWF3dnVPSGNUZktOL21JK09RdzRzWlBEdVZpdTV3aWlxOGlRWVZXUC9sSVlo\r\n";
		mail += "dnBRalQ5UWt0Sm1KU090Vm5QUEFyWEZUSitDV3BXNTRhbHJobkMyOHozK3FHOG1TdlA3dGFuTFZE\r\n";
		mail += "akovWGlGRTFIeDMwSHpUdVpKWnhOUERMclIxeDFUWXA1RjBtWmNoNEIvbHRrWDRRRFJRUE1hdjk1\r\n";
		mail += "YTNBbVQxU2pXU1dETnlPckI5eGh0UFk0MkhueE51RFlVaVFRTms1VEZDd3JuSGFWWFJrZGpZKy9o\r\n";
		mail += "NG5wTEVmVnBuM1Y4YkNVU1dtdHJRQ0N0ckpGamMvbUZUbXVqbllWS01KTEtSRkZsdEwxZnlmZFpX\r\n";
		mail += "ZE9EUlFjdlJ0Q201d0dsYkJIWGJnMXYrQndVMTJNaUVRZmNpZFdKKytNd2xJMlBGOTVtUUFMTGJj\r\n";
		mail += "RitCQjZhbTNoODZSYkZlWGpBdXBQUlV3dGZIZUUvNm5tMUlhQTlPeTA1ZnVYVnlCdUozcnJmV3JG\r\n";
		mail += "WW9qNk0wbUlpYW9YRFNYKzlqMVIxc29hME9XUW9jNDNVeTYydHRUQjQzL3lQNmxFU3FrLzl3TVk0\r\n";
		mail += "UmMvbExnUDBMUnBUMm5CUHArenBZNTBhb2xGYW5PLzJoOEY1anZtOTBBVkZnRGVVL0VSVkFzVy9N\r\n";
		mail += "ejI2Z0ZxR0xSL0dSOEx0SXVkY1FNSFZuVXUvY3JQY2dTNElMaE5QcUJQOTR2T0FBeVJIdjdOeHpw\r\n";
		mail += "cmxQMWxRQUVsNFMrdEZMaGxlRlZPN09sYTZXelhBdVA0UHptbmpiUWc2Z296bGV3aSt5VXV5cC9w\r\n";
		mail += "L211MFVpekVjVEhGSE5FRHdLZmtUYlREdFFiTmVESGxQYTNPUkh1SDVOZ2NOc0I0emNuK0VaZW01\r\n";
		mail += "YTZGZncvdTFrK1NLVkJJamZqMlNpckZKdHNya1ZNRG12aGNTeGZIenh6Ly9VSlo5VWI5OEh2Ynh0\r\n";
		mail += "c3Zwb1ZWWEtxN1B3cHFoUG9KR01TZmI5TUtYU0JUbCtkY015VFkyV3JkNU1YT1drendBWjZUUXlR\r\n";
		mail += "RW5mYk45SGN0NWpTc3hkTk9WUFgvd3F3dFRVUDR0MHdVNjFOWStBV3VtMlhYMTIvMnl5UnM5Smdy\r\n";
		mail += "Tk1kUyt2OXU3RVpJL1BISi8yNkp1YmlydmlNNkxnanhKM2s5NktXdFZSaW5uODhaUkpHYzhBVEZ1\r\n";
		mail += "OElpWTZOM3kzMG9RY2FvSTBtQlh1eVlVQ3kwalI5bE5RWlpZb25vTlllbWhHeEo1VEZuSDNGQzlx\r\n";
		mail += "bGZJV0lRZ21YbmZyK204TUxSL1ZpQk9pb0x2LzU4S2hPUlJidlVOME1jRFlwTGM0cWZud05kRU9C\r\n";
		mail += "YWVPYnA3anE4anloWmduRjBUaUNSd0hDeXV2Nm5FWlZZVjZCSldDOFR3b2lVdWl2VDhkRUxsdk53\r\n";
		mail += "MmhsUU15U3c1Q0JuenBJMlRxN2UxSDlQVldMdk1QSStEb2RseTg5cTFXNlBuMWFJN01qSXY1VSt4\r\n";
		mail += "YVV2ZHhnVVYxY0d5WGdTTzFTMzlHTWk4clJBMGRMWHpUQ1hEMkxKd3N6dEhzME5FbzByRm1jTWZq\r\n";
		mail += "VS9iOTg1Uyt4b0liSVZ5YlpqNWNSekRFYWErUHJDbWFacmw0TW5Idld2VHVVbFN5QXJZcjVTWUVB\r\n";
		mail += "Z1BXcDFqMUJYejJYZFpqMi9Jc29XSVFBZkVqbTVvcHNXR0N4V09KQVhrWVpXUVpaZzBqaDZUVXFk\r\n";
		mail += "bG1hK3dJWjlXZFN1TFRWT21WZlJaN2hXR2Z0a0tnYTl5elF5aUFCblQwejdldUU1NGVPY2JrblUy\r\n";
		mail += "aURJcWhETW5yWEJDbjAxNEI0SUJ3S0hNNGdZeGdtVWhVcGpaVUVEN3ZkNEpwWVR5bll1ZXB4VjlY\r\n";
		mail += "NkMvVHFwT2F6VXB3YUZwWXNhSVFndlJHbHRQUFFsZXhYZWYzRUNiM1RrMWgvUTBuZU1rcW11Unp5\r\n";
		mail += "aGkzQlNMVWRRVmMzdjQ1U1lPUy9CVWN3R205TXd3U3BTK0ZMVm5qVExlcVZ1N1BJTFZSYzI1QlJO\r\n";
		mail += "dENIc2d2TFkwUkJtNlNxbEowemZYQ3hwYkgzNEpoSzZ1RklkYm1ZdHh1cG4rL2pkZmc4ams2Rk53\r\n";
		mail += "VEpZVmNtTnQ0TEdSRnJUemIvdUU3M1IwTnhmQ2ZNVkQ2ck5ETHB3MFhsclJDUWpTcUMzQmMwSnJz\r\n";
		mail += "aThIVS9lbm45dzU0UE1JWnRPQjhBWlJxU043WCtSUUNxR1pheG85emlQWXE0d2Q4N3VvLzh4b01B\r\n";
		mail += "RFlNOUp5QU9YS1pyUTVpanJuV0dlZXh6MW1NRG50ZVNzcUJUdWZKQ0t4UVhLRGNlOXRMTkJNMUZy\r\n";
		mail += "SUdWVFdka0pLUUZ2SncyeHFwZ1BCbUcyR25Qd051S3c1S3JYQWo3M3U0RzEvOFl6TkxTMEd0bVlu\r\n";
		mail += "WElNalhZYzNpM212WHdoYjFYd3dkVGxuTlVHR3IvVjAxR1lQUzFrWUJMOXRFb2hOTmFmTTJxMklE\r\n";
		mail += "WVZITWNkNVkwK0lPRFZWK29wUHBzb0NlM2l3bmhlUU5GVEQ4NG14TEdHTUsvNTRoa0JWNXZZNmhR\r\n";
		mail += "UFZvS0NyQnl2cUVESkkwUW1KeDAybVExTkZYa28xS1NPeTFaNzVCWFlJWi9QRHlLWWJ6V3FQQjk1\r\n";
		mail += "dWMybVlucnY2OXliVjVvdlRsR1lGNmVpOVB0U1cvOTVURzhoaWlHRjY5ZjhBbDdwaWJZNDBJM3Jm\r\n";
		mail += "QktCTURXS1Azd1dRelJUSDdJOXd5Z0Y4ZW1tbmVVR3pYaEF3SXFOU2xDRXVPVVd6cHhMdUxhT0Nk\r\n";
		mail += "KzQ5YlduVG9wbDF5T05UeHkxa3h0V3FKazdCL1BoTEFwTUJWeGRkQ0had0VLcnZuaTJsNGMrSitK\r\n";
		mail += "V042b01uRFVaVmxMcWdnQStaY2lWaUFmOXExbS96ZHlwL3BneUlaZzBMNVRnYTVtMDVTZ0Jjdmtp\r\n";
		mail += "bnRNWG5XME9WTVlMdjVuay8vTkc1ZDFnb1lNUzZTM244NGtiQUdWVDY1YVFUU2IxSGRzMmZIL2xy\r\n";
		mail += "VFlXVk1YakpKK2FFdzFqbjZHRUFnMGpBKyt4NXRhY3ZIQWNvMGtocUtZdWI2eGhMYWlZejR4L0V1\r\n";
		mail += "eURjRVNkSXRaZ1R4R1JtcFRFRUt4Y3NiZU1BK2ZWamNsVzJZZlhvdDFjc21tbVdSOTZBVmFtNkVk\r\n";
		mail += "K05iM21NZjF5Z0VrMjdqeW1NOTFjZGZQUjE1TnlFRTF2OTBWN25aTGZWZG15eWZXdlhyRUxSalJk\r\n";
		mail += "bXBHa1pwZElsVjQya2FiNGppN0lkNCtkSG9nTG05Q1BaMkdIMzkzRmVoWHIyTWpZd0RuR1BHR3FJ\r\n";
		mail += "OWU4Ykp1L1Jhc2JGSlRVU3lJRGFFTGM2RGYxUERlZGpVNk9kV3VmbVhtMzRFK2dvcDlCMmRNS0Q1\r\n";
		mail += "REZIR2xHWFRPOWVRSnA3WHo1V1I1OFdQT3pFajhsekN0STQvdDdGdWprVEpaU0dTM0FkN1hCd0x0\r\n";
		mail += "Szc0Z0dRR3BhL0hLc053YVQzRlBSZzlkWnJ4bFdmT3k5ekNPY3pXNzlnOXprdU9XanFSVDJJZ2dW\r\n";
		mail += "MmFWSVlBTkY0VU9NaVFBVHlYanNmc1crQWpQTHE1dTZ6Z0JuYjJlVEtaeGZ6eEhHN0h2d3ZDUFlN\r\n";
		mail += "ZFpmSUtjVXNmMklYSUdES3g3eHFmV2VhSW5SSFNPNjBWeVcyaVRiWFZjUlR4Q291NURxWVRHbit0\r\n";
		mail += "UEtNWkg5QlRkMlhsZmh2dnZIRGxBQ2RzV3JMVlJoNDdMOTlMRTc3VEpqeElWY0hUQWlWaUVxZnVu\r\n";
		mail += "R25ja0hxMEN2QXA0YU94OXltY2xlODFDbDRVbEYwTVNrbnhsUXE3aUdmVnllL1VKTFJVSGs4Q2pC\r\n";
		mail += "blRncWlvY3FTakpBZGJuUkhycGpaR3o5dUdxM1AzeW9jSEovUVR0N3dmb2hSbkpHWDVCR3RUM2Js\r\n";
		mail += "UnRNbW4zZzJTUWhOUjBLa2cydzd3RHhTbkR3OXVjVkFYMjRleE9BNVg1WVYvcjZsVkRXOVdydzJj\r\n";
		mail += "dE84MW9sYTMybDNpRm9yYUJLM1lmTDB6dHBXaDBpSGhuZW1mN05MeDZKeVUrWWZYTkVzQXRsWm03\r\n";
		mail += "YThyUytERHFxemwzMkZkdm9rYVFyditKQ0VTUHJRL0tTV1JPNWFJalNOeW1qMG9WazNHWTRTSjZC\r\n";
		mail += "SUNQdEZWNC85NTJvbTcyNFZ3YkJmdVdpdEYrZGNpYUJmWU5RdjZaSUtTTk1EejZhRDhROVR5bkdq\r\n";
		mail += "VE9QWFNqUEROMTFPOCs5bk5MUFEzYUlVckdmOWZJMEpTOVkrRXMzUWxXdmpMcDZ2WmVWVlJnR2Ir\r\n";
		mail += "ZFNxOGpMVzZSVzM5a2ZvL0dqTjIvSmo2YlpEdHZ4RjVqdDN4UTd0NlNNTXE4b3dTYlRBSjRUZDhx\r\n";
		mail += "U0tGSmdnOXU3NmFiUm1uMzl6RGhGcitNRWg4RzZGVXQxR2pUdkgxYjY4WTVnTTJha000Vml2WHpR\r\n";
		mail += "MFVua3QxSDJZWDd6S3gva0VKSkpzaDQweHNOb21lVmVOR2FSeXF0eHZGbGV5N2x1VFBNazdhZHNt\r\n";
		mail += "UkZqOTAyUWZJSnBUUlFFR2RCZGtuSGQ1MTcxVzdPRmIzZWUxMWs1a0UyaXRrcE5kWEo2ZVJzZ1Y4\r\n";
		mail += "allhT1h3M1Y2OS9vdlZmK2FzUDkxcmgwWjh4eEd1STIvdXVtdWhaTjgwZ0ZBc2JpY2xYVW9naEhZ\r\n";
		mail += "UUVFdGdvWnMvNXRTMWNTaUhLTU12WUJOcjNvdzdCUlg5OVBObStBU0ZiOEUzbFZ0azM1cElXWTBO\r\n";
		mail += "NnZDQnNtWGRKamgxZS8wTklFQ2QxM0pqdnlBVUpXYTNyZTFGTlFBSDErVGp6ZDVQTGd6N29vamxx\r\n";
		mail += "TFh5YWx3ckplUTNOc0dkZ3ArN3JjMUE3QkdJRlk5UWZnK3ZjM0dXajRsanptWGRwOFVnOUdkUjRT\r\n";
		mail += "ZTJKTHQraHNrMGpLWDNSOCtSNkg3TnRFd2NCd1hXem9MaWpoVnJlYkRwdm0xck9tNVFZK1l4UWxH\r\n";
		mail += "U1EvNXhNaWpEL3BISUlQckZWQUZ3TmcvNk4rKzBEZ2U5M3dZUk5WTTk2MG5sQ1hiUUdHdmVZbWFo\r\n";
		mail += "aXRUN0pOcmlmUjQ3OTRnV0FZT255alhKN0F4N3JFc3dHVDlrQVgwQyt1bzMrUHBrWHNpVkUyUUFn\r\n";
		mail += "S3FoY1RQUWVnTUlIb1dTTGtBakpJTDNBMDh0QzJjSkM4UUdsVlhDSUpnV2VienRPajFpbzJCUXlj\r\n";
		mail += "L3pNMm5WdkJhVkNhNnhGTEIwelZIZGNzRCtNV0ZkTmFEcjVZc1NpTnZTZmRDRHlFY1ZsU1p1NjB3\r\n";
		mail += "OGs4NzZLakRKeE1XTUVsd1JOU3pNUEwxSXp0VElMYjVhU0IvbWl6SSt6OFg4VUg0U0Y4M2t3RVda\r\n";
		mail += "ZXNCcjBiZlM1cVVwYkZINTZQYkJxaEZySmFpMnc0cDU3NVdwNVYwa1NxNEgrNEt3aU9Cck8wakNZ\r\n";
		mail += "enFELzIvSXlGTkg5dTZXT0M1UkJiRldjUlFiN1pzVFllSzRGK0xyb2lidk9lc05TVWY0UktjR2R3\r\n";
		mail += "TGxMdzRzeUNnbnd5R3g3MFk0czhZVVRZamZRVXBYY0p4YWxiUFEreHFpaExDVkpvNTJlRHNTbWFW\r\n";
		mail += "WUQ5d3BhT3NRaGxPZUVkWWlhZjE5ajlKbUsvM0RrbnNpakVRVXlEdU42bXF5R3Z3akVDelZseHJE\r\n";
		mail += "NHBYKy92dmswZVliS2ZHaks2QVhJb1pUU2E0b05kaVpPUmJ2RGdZRmRWcUdFOHRwakdyMHR4OHVW\r\n";
		mail += "YlUzSjFHZ3JWR1krMHBHaGhPbm11UVR2cEp0M1p4a3BzUVhGRjlwbm1xTmVEbTYrWG5hZk1nc2Ns\r\n";
		mail += "cVdjaXFJbTNsL29CTy96ekNuRGxsN2ZUNkRjTWRIdGo4aWdIL3RjRzQ1YTFYSWplaHpRajRpTFZG\r\n";
		mail += "RG4xaFNRRG41V2tlRjhUdy84RlJFU1laMm5HMHpYclR6WEF5Y1dxdEFYb2pnVGpUQWphUksvUjBB\r\n";
		mail += "dXZPU3k0d09xR2lPL3pneVlLR1J6R1J1TTdBc0dCbDk2dzFsWENlZ2ZqUzRYQkM2dzhyWGJHaEZQ\r\n";
		mail += "VWY3S2NRNGhRbGtwMXRxRG1nWThYK3NSZ2syTkxGR01TZWJSbVVyZm9vWCtxT0RsOVJFWnM4b1BN\r\n";
		mail += "M2hSb2pXQzU4U04zaFpNK2QwOFpkRUJaZU92elFmdGQ3bHJYZWYrMmxHNTF0L0J2cjZld3JlM2VE\r\n";
		mail += "SW5Zc05mNDRKLy9BRjdCSm4zY1dmZW9VTDZrN2d2VDdRWU5rRzd4MEpYWWthdzl0RXVjNTFObDZR\r\n";
		mail += "cW5FdHJXR000UHJ0Nnp0U3E0TVRiL0lxWEVES2ZYYzNQYWZ1YTJsdmJjUXJ0U0k2eEIxL3h6VDRL\r\n";
		mail += "MUZ2Wm5FcmZMMnZnTm04SnF0MFYvbGMveHZJNEtmbUpmemdGQzZYcHdzREROS29uTnc1VHFpZ1Ry";
		mail += "R2U2eDBkZGx4QXFOMjBCUWI2V1NRSnVOTDlTSG9EL0JBRlpiMkZXYlp1eU44d2IrQUpJWGhpbDFi\r\n";
		mail += "WHh2ZUNIUGp3aE9jVkE0cExYWDZhaVBhWGRqNjlsVkM3UVd2VmRHbHVPRnJDNDFldWxuRGhrQTJy\r\n";
		mail += "YW5yNEVhV2g2eG9Na1Z0L1ZLeFBaMVJRTGdvVEQwSFYrL2RvRXllcGEyR0pjUWZWeExobnhpN1B5\r\n";
		mail += "SHN5c0dtNTBlRGFIdng0eGpXRDdzbC8vM0t5Z2dmQ0JPcjJrTDhRY011SXZpNzZaekNZalhydFVP\r\n";
		mail += "NVQ1ZnZrZmZEVXhLeUlQTjVLc200dS9tZW5ldUFzSkdCY09ZRkZZeDBiT2RCSTJNekRucmJoVGdO\r\n";
		mail += "U3RIWVFqeDlKQVJUWCtNVEthaStpZG9nZVliSVAxUEtoY0kwRXhsK25BNDMyTDk3OEo4M1RMdmJy\r\n";
		mail += "cUxMY2psTFcxeUllZi9PTlpRbmVaRGZNMUk5Q1ZyUFdiU09YVk5xcTdMOVhqM2hUek8rZ083Tlc4\r\n";
		mail += "MlJkS0dBZWp6M1NIRWNRQXY0V21Idkw0dmNzWGdvOFY4Z3hlRlZnTVRmTmJkdWFwR0RITUlxdWZ1\r\n";
		mail += "dVhRYm1DdEl5WS9sOWRYUE9qaTRLOTlSZUs4dWJIbDFuMVF1THEvWnZTNjVRbDZBNnozZGoreVpp\r\n";
		mail += "WHhieERmWmNqZlhpcTRZSlJRd2M5RkZmeDdSZDFlSml0bXpDNG13OElWWGxnY1drR0pCY05MOGUr\r\n";
		mail += "SU9BVFk1UHhrVVFVS09WTjdza280aUJNM2VLNkNMekJWTEVrSGlEM1RsbFp2dlRMK0tmUmVsTGVO\r\n";
		mail += "c3BoVzFuRjljY3JoQStoLzE1NytSZ2RXNmVqbnc5OCttbWIvZml1azNCZEdoVzI0azVQaVkvamwz\r\n";
		mail += "NmRWd1BobTd6WkFwTldnVnJublRKYjYyQ3NDa2lNc0p6d00wK3lZS21sRjFuWHUzZjE2ZEVld0w3\r\n";
		mail += "aFZSSVhYWEhKUldSVldmUkFBTXlHNDVGOTJMWGt1OE1aVzFnTmFxcmNWVVo4VFZZbWplcTZLV3Za\r\n";
		mail += "cnJaNTZlVjM1eE1Ka2locmNHamFzRVNTbCs3OFVGNndTM0pqT0VIMVRkMml1b2MvNllCQ05lc2RN\r\n";
		mail += "dmo5R21CMzlZU0ltbEJkdUw1dHdXdDBRYjRoL3FlYVVxbXFzQnY1YlNKVTNPaWlsNkRzV3BYaUNl\r\n";
		mail += "dkpOb0wwa2ljc3FKT3VranpYYnRrbzJFK3BFTi9lYXpYSGJ2a3E1RW9YR2M1SnVaVHpGUGw4RDV4\r\n";
		mail += "aFl2T1ZYeWZ0cmV1SGd5YVJ1bGxoNGcyVGtFckpJUDlrYXg4b2YrZlZhZE1Ta3dqUW1rU29BM25T\r\n";
		mail += "dllHaWJubVZzYjIrMlpsR3dYN0tYRmk3WGJtTW5oUmlsb2pCSWRZUmdWTjN2aGtBVXJMeXRDemlt\r\n";
		mail += "M0lVVFlyNU9paXJsTWJ6bmx1VHB2NTk4d1E2N25VLzFBWWIxRmlsN0ZtNDRLTFE3MHZFNlMrQ3d1\r\n";
		mail += "amQ1ZU5MUFBiSWdRYzZMYm9IZ2tTRGg5anZOdkh5WXFaVEg4VUhSclFtazdla3h3bWovOW5oY1dK\r\n";
		mail += "RUhjbVJoYTJzOHdYbjN2aUE0VlV4aGU5VUQ5UkZ0T3h6cjQwR3JtaWpzRHFRS2FPYm5QNGpDdFJD\r\n";
		mail += "d2p4QTJPRUhieTI5QmFtNUR0QmwremY3WWRSZTZPU1V2RWdZL2RhRWFkMm5LL01ZVWZWeTlqOTRu\r\n";
		mail += "bkxVbVE5dnU3TlZTNUYzNEgyL0dnaXphdXkybEpHYkg5U1N5dFZpRUNOK1VuVkplZ0FDMnFPenhs\r\n";
		mail += "NUNIYU1BOEU5UlE0WXI3MFVFbGQ3bC9GZmx1WVhQcGZCRmR5WmNPd2Q5dkJtVlJWQ0tXR1pEbDZS\r\n";
		mail += "M1FRak0yd0g3ZDRzNHJzRkI5Mm1JQTBoZWowcmQxRyt0RlVNdFNOZVlqdVNOS2xoL2x1U2JJUUNj\r\n";
		mail += "VE1laUlObmNPUXlsaFZWc1NKc3JveUZhNnZSOGJqMkQ2d1lCUE1HUzVxRk9sZXhONFRSVU5OZ2VQ\r\n";
		mail += "MEFmR2ZZc3JBNTJjaHlFVjZQWDJuTnRVMnZUSnRHRXVSZGlOWGNnYkg3VzFYbXVXeWMvSDRFcTlo\r\n";
		mail += "aUZ5NkJvR0hyWk9rNUpSSWpTb1FFa0FyWnNGM3NlbEV6dVZJVkZESnA0dVh2NjZqa2Z5SWI2MFVi\r\n";
		mail += "ZGlVUXdNTDBCeEkrbFpERlhxUTdJYU1uTmxML1NielB5THB4TmtwRVJvekU5ekNDTTN6d2FEZmhN\r\n";
		mail += "bVNIaTZKR1ZBZmQxTFBOQmNIRnpFdXM3czNheWw5TGpER2Zrc2JoYW1TbFVvYThWQVNYcXpyc3RX\r\n";
		mail += "Y3V3dkxvODQ0ZHdVUHFKbE1oSEpOOXNFZUp1Z0puMHp1Ny9RV3krNWpOREVwUXltaFlRUUk4dlY4\r\n";
		mail += "Sm8yVFJVNUN3emRWSGl4L2VjMjdLRkoyaHdEOXUreU9VSTFsdEVTcENFUzA2WGpLRWFZNXJ4SFhN\r\n";
		mail += "VjF2SytPeEN5WU05bnY4SU10b28wRExqdHEvNXFTRU5LMDczY1MvWUNxQUtEMWlBamxWZURuR1N4\r\n";
		mail += "TTNGRjNJZHJNWHl4dElVTUZtZHhZclVJbmlYQk9uM3UzNnVaS1NZQzYwcU5rKy9lNTdhN1JxT1JM\r\n";
		mail += "SXpFd2EzR05tWEozQTZsRGU4N2NlR3JUOTdRcXMyTW9hdFpzL0gxa2QwN1k0cDRQcmNBU0V5MGJT\r\n";
		mail += "WlZtZm1qTE5VZldjaVZ2RlhKancyV0ZYbkJiTzZsUHo2VEtlcnZWRjZYRnRSQlpGd0VqZnhmcmRO\r\n";
		mail += "NkRBN0hHVXBzMGs2Nzd6NUlsYmdGeGRVcVdVT2ppSC9XdFpmNnFXWkdlRWhlMWVJWXY4Slo2Wllo\r\n";
		mail += "Q05DemZqRXpMNW1XWlFETld3dHRwQUJxWjZpZVdNK2NsVGY0cjUxV1k5M0tTNUFOYlhrdDd1dVUr\r\n";
		mail += "RXBuZk1iNCtrQ2FGK3pNWFBUNFJ4QWZzOU1vMmpORlpTVWIwNXMyb3o4QlpiU0hDTDdyY3BsMzZz\r\n";
		mail += "R3dKN0FIM2ZYOTNaQnduMGVhY1BteEVsakZ5NHU4ZzVqMXNCRWFZRnl2dEp2d24rWFdBYXpVT2RL\r\n";
		mail += "VklEN2xrODZkRHdVb0hEYWtRaUw4dUhyTWhXUTROUXY0QjRIRDV3YWYyNWJkZndJdzhtdmhwNUt2\r\n";
		mail += "cUFSeDUxalNLMVZJZHZWa0ZLS1RrM09ORFJrOWxBVW1ya2JnR0lmYjFUUGpvRWc1UzBpNXIzaDZo\r\n";
		mail += "YkxiZFkybjl2N3B1UHdGNklNMmNxS2hpWC9RenJSVWxqSWYxOUNoN3BZNEFxZVVqSDNEekEwV3Iv\r\n";
		mail += "aEtZNlJiUjljOURXSHdkLzFWZ3N3WllHRnI0Q1Z3a2ljSlZOOTJMZnRyNzlhV1JrTXhiUFhQY0NH\r\n";
		mail += "bm8yYlRCZWFuc3VOaFBFR1B5YjVHVDVvMGxjc0RPWm1qUmlhWkFHUTZQMGVveEFXQjJjTmJWRWNF\r\n";
		mail += "b3VtV25pS2hSb3E5Z2sxcE9tQ3Y5aHlOdWxQVlZNdml5NHJVdUxrdTRoUnJiMmJaMFk2NFdiK1Fp\r\n";
		mail += "aWNxSStmVmRNOFNkK1daTUVZM0pPNXJtM3FNakFIM3ZaMTVwMXVTK3VqamNlTVZOdG1HaGhVTEN3\r\n";
		mail += "VHV5TDNJaUlmZ1NuK0tUOGRHdCtrVHZhNmtWT0FQNG5jS1VyYmVaOHRELzN4cG4xVTd6WlQ3ajk4\r\n";
		mail += "VFo0UkFpVTlnODcwcEllQ1JKemlyOTE1L2hSSytMSzJZbHJhSFB4RlU5WEJBcDJoMGNtb0RrQjJR\r\n";
		mail += "cmJtMmhTdmxTRVBsQWpiV2o1ZHdNSXpBMzZwajdjTFBVdmZlY1FPK2FrclNiMEVLeWwyVXN1SzFJ\r\n";
		mail += "MDZJdEl6VVRXTEkzcTVLbnBjVHRtbWJsM0kxYW9EazUyMzE5M2RtYnpudW9zdDRRaStKdS8wNURS\r\n";
		mail += "UUduRzRwMmxueVhhWDIreitpTngyZTBaOUl2WFQ5bTBiLzNQaEVLODVqWC9mL3FkaFY5UDNhelFT\r\n";
		mail += "Si8wcmJrWjdoWWM3ZXA2bktvM0p0b0tUM2tWN2M1Z0F1aGhTQVZubDZjUlk4clhMdnlrRXBwSGRB\r\n";
		mail += "OUlvNy9RVHJ0aTZ3dUtDeDhlczBYSlVQU053NXRRdXBRN2xWMk1JR3RlUm1ITlRnWmllamlxZ00v\r\n";
		mail += "ak85TTFtRE1aZldoYmF2SUwrbk5IcTd6MngvNlk0VnBzdm85QlZENmZROC8rLy9nZXBxK1psdFM1\r\n";
		mail += "OUxFV3UrWFJCbW50NlRPdXptRmpTZlFBK2R3Si9ZT1JWRER1a0tvRFBEV2VNaEJJQlpCTnVxVGly\r\n";
		mail += "VGdueVM5WEhDK1pSdER3MnM3Y1ZNRmptTitISkwyVnBwaXRJZUtIcEdDTDlPSlowYVJVVVVYaEtL\r\n";
		mail += "TVRUN1oxeEpZYXh2RXZYelNhRzFaUnRWVmdNYjA1WHVNUFFzeVdFVkphLzF1cnk3T0IyS1p2SENG\r\n";
		mail += "QndpV2dqWm1HcVl2V0llL2dTb0I3ZjcrOTFqZ2J6K3NETHc5OWM5TnIwTjdWUUwxayt5Q3hhTzRj\r\n";
		mail += "RU05QmQrYVNhSmN2MHA1d0FqTWxaSDkvQVNwN01zbTY5VzNiOFdjUGN6ZEIxa21oZWpFajdJTE1P\r\n";
		mail += "VFlZeVQwcjA2c0R6eVZRc09PYzdKSU4wcFhmOHBid0o5NlRSZUF6aitzL2NGMFVuMG9ycnYyUkUy\r\n";
		mail += "UUtGdHlvNExNNzdwQTNmRWE0SmdTQ1NKSXA5S3Vzd3JkVXpzdkpjRSsrVk1wbWQyRTlZdmdKRVZr\r\n";
		mail += "SXpYMjVqb2FnWHFRaUtDZXVqUnpsaVcza1F1U2M3ZUcvTE1pejI2cHFGeXM1dDg4LzZud3o0MVNp\r\n";
		mail += "anJNZkpKNTZBcHNVTjhqZXVLV01aSUtTZHY2MnlqUmREUGdOTG9paDVQZEwzUURLbkd1KzlBblpk\r\n";
		mail += "WmJJNjVGQjVvQlhuUHFJRGdMVTN6V0pRa1JqL2hJTnlGT0RsdWorUlg0OEd3U3RibFYvNTV3Ty9y\r\n";
		mail += "Z2IzeTVCNHhka0QxdHVwUHBWNzBXZUkvMlA2cXlsZlloN1I3WEJXeE9lQVAwQTA4YmlwalNPS1Rm\r\n";
		mail += "ajlFa2s2L0xWbEtiQmJ4VHBPZzFmbEsySktKSEswaHBSQ2xwZmV2TlgxV1Y0Qm9sY095aTFoWWwz\r\n";
		mail += "RC9zWUsvVnZpZmtaR2pWVzhoNmpVck5ZajZzYlFWdnRwTHVTMEFGZUdmdzc1ZFJ1ckZyVDJEcmFG\r\n";
		mail += "NHB5V05HVTdKNEJMZ05VeTZiNU1MLzBacGFnM1k4ZXBDNzZrZi9uOFRpNzdocVRwTjhIL2c0NVFP\r\n";
		mail += "THJEQ3l2RWNTSGZpTC9OcGV0VlFyUUVWWGVqSGRLMUNKSDNldzMrTVpzVzZveWVMeUpyTVlrVnow\r\n";
		mail += "TGhJOUpnV2dIcXZTYkNYcitGSVdqSVYza0svakxDcEV1T3IrenlPK1Rack9qTG9VME5qOVl0L0Zq\r\n";
		mail += "V045dmtONlNSRTZvclZRS01BUWFPZzYrNzdwODlaa3JXSGYxV3RwdjJsRFlmanMvRGNPc3RLWlI4\r\n";
		mail += "ZGgwaHMvSFBpcDlVYzB3T1R6eG42TmVDRnpwMXNBL1U1K2dobnlQc2hjbklLVHorUm9OUm5DdlBv\r\n";
		mail += "NVVCQjFVUUlCN1RCamVtSWtPTFlmRUs5SzBJZE9CYjZVY09SUm1JRFoyd2twY2F1ZEptZkhPd0hQ\r\n";
		mail += "dVZ6ZU4wZ1FkSVNsTlNRV2hFMVVoQVNWRGdtVHE1VzkwdDVqUzlpYVFEV1VkKzNCQmdNdldYVjdy\r\n";
		mail += "TEM1bnhrYkpEYWZsVUttMjRqcUZKdnhuWGg0ZVdQY0l0ZmdUeFNPVWlwUWhVMVV4Mm0yUW41Q2lI\r\n";
		mail += "UlZGYnpMZU01UTR3R2w5OGVVMlU0RlVQd2daYTJvcWdoOCtIbTk4WUdLWXZpaTFOUC9vS0JETWV2\r\n";
		mail += "SzR5aGVQblBRenROV0hVam5nOXRPUXVJV1RHeTFkbkJhcXZTUVE1ZmJocCtyMWFhSGFrMi91MDhD\r\n";
		mail += "TDIvMHZIbG1Rd1JQT1FWS3dxNFRIRnRHRmxIRlE0VVRLUG43QU9SU1pwQ3pWc1QxY1VMdGRoWVB0\r\n";
		mail += "Y1hVR0JiVHBuN2dTalV5Vjc4WkxNb0U3b29Ha0JqOGpBVUxsdk4zbjFzOGlvQlNBbEF5Ykx1TnBs\r\n";
		mail += "ZWVmUEQ5QVZwdDVUOEErWnZnV0Erdis2REY2T3BSK2VNQkpJQ2JycGtLMzdpMzBFYmxUODMycDFz\r\n";
		mail += "TitQRDZYM0xSMWNQbjdFRFRBQUFhVkRCTmkxTzZONUVrWkc3Vk50aTVaTTMxeWNFOXgrdGIreHRh\r\n";
		mail += "VzkzeHhJQWw0Zk9rTHJzbFpwaG5iSXhNT3VzNk82RzhrQ3EvcEp4RHpKVHVYRm0vM3ExR3lJMWpV\r\n";
		mail += "S3U4dGFlN2FQUWVjdEQ2YlAza0FYRUlRbks2SndLRytBYXhoUUNPbzBtc1ZKVXRpSVpHejR1T2tW\r\n";
		mail += "OVFvOWY0TUxrbFE4am5aUWxYVmxWVS91VFVrdmdxOG9JVnRydXpGVThMMU1aWFN1ZWJxakp6QjJ2\r\n";
		mail += "VXRWVks1SFFnNG1YZzc2cFpHTGtkbGpzV3FzeUVBWWNseWpJT2xzNnlBaGoycTl0eHVMa3FreEZl\r\n";
		mail += "ck9UVFFRTXh5MXZPVVFvQU1SWDV2UVlDdS9UZTJGcU5manRZSTVEM2QvakxrSXNPY1o2djd2eE5B\r\n";
		mail += "cXJodDMwY2p6SGxwalk3aHhPSExNRFArSDNqSEEvM1B4THZQNnp1U1J4Z2tPZUFXQk83OEZHTUhG\r\n";
		mail += "MjlPdHJBMFFTN1NZZjZHd0NSQllQdndTdSs2UURVQXJIdlZnSGdwSGJaUGkxZlE5KzBVQlYxSXlm\r\n";
		mail += "TDVEcEw2dW9pUkVlOHZOT3M4eGhWN0pTV0xqenVlb2k1RExFSm5JMUh0dnlPYjg3MTl3WkJ1djBI\r\n";
		mail += "UXBISmVtSy96Rjh3akU5cXppSnB3emRGc25nbjU5MVpRVVdrZm9tWHB0dFVXa2tnKzQrcWlsYko2\r\n";
		mail += "ZnZZYm0xcEdsTVFNRTJEbHFNWTF3ZHByTVpobnpncFN0MkdJZ1FTbFN0akZiZ3B3ZFRQM1ZiZStn\r\n";
		mail += "TWxMTitLMnM1ZlZjMmFXdU0zUEZlT0FvQ1hHY2RLZS84RDFINXhHL3dkTzk2eXpuUDExWXdWVk13\r\n";
		mail += "R2UzRnk4Q0xseUdxZWJlSlNyS2lDbGdScGNXYWZMMFdoRTRaMkEyTm9PYUhGZjI0aDJ1RzkvbnJC\r\n";
		mail += "UDF6RmdUd3ZLekhHbi8reTVDTUkyazdlaDB6dHlxY2RNcWNkKzUzNlh5MFViSEFaQ2EvMTFScnJN\r\n";
		mail += "UERweHZhU2NMV2lQcUMvMlJsS0FITmVIVDVLL2dsQW9rc2pleTNwSkpEMmVmSmEyZC9tSVRNSGYv\r\n";
		mail += "OVI2alR1TDZ1SUgxekxKb09wYWo5K2ptTmNEa2I0L0F5QWY5NWZnWnZiNStxa1JxUldHSks4Mko1\r\n";
		mail += "UFZCaDgrZWNvUkYvRGk4c0gvbHQ2ckEvVXpuNk5UdE1kd2V2emlheUdjTjRCZ0k1cFAwMUtJMGJU\r\n";
		mail += "NFFKaGlmc1RMbU1HblBwdFhXSzJCMXZ1ZzN5Yk45YlV6Q1hMS2pRSFdXUjQ2U2tMeFh1Mm4xRFM5\r\n";
		mail += "NGF3V1AycVZ1MTNKUUpEVWFiNXU3UU13NktwT0o5Njgwd0U0ZUorVFIvc3Q3U0xkdFIzZjZrbTdR\r\n";
		mail += "K1hVNlNYYjVGNkpJb2FqM0dZbk5pejJDQjRzaHpPRHd3ME4yZGlFSjB4S2w0bGtJU2d2WHljajlL\r\n";
		mail += "WFdGWjhGM1dQYVhKZStoVHJrL2pQMmlJU3FiVEw0cSs1SXNrMys5R0dmN2xQV005RlFFSGtvTHFt\r\n";
		mail += "K0ZPR3NHV2xPYVVFOENadmQ2RFVTN3ZSaFAxSkMwSzVUZStiVzUvZWVDU0RWRzBOUlYyLzRaRStv\r\n";
		mail += "ZHAyVHFkMmJMeGNLT2l1c2loVXVFVkhRcHh3ZjAzLytFbm4wZUhSc1RuNElURHduWWdEQTYyOXZE\r\n";
		mail += "QnM0VVNnd3hmRjhueVhVUE11UHJ5WkFqanp0czZqTWxRY00vZmpvS3BYWUdiVWV4WCtxVDRITXpi\r\n";
		mail += "VHlNeGxNcEQ2WklSVWE0NnNnL0R1WFduSmt5ODNFdVUvakxKOG1mMTNWajRCY2VvajJucnRST3Rv\r\n";
		mail += "QXNlU1EvMm5yZkNzYzZLSENVdHdBRWRWRVU1eWpnaVpkWkpIcGh5a1RFcVE1Z05TY1NDbUxFU0Ju\r\n";
		mail += "MnNuR3ZTd1lqUXU3OXU1eDF3dGFPSVVXQno3cTNFSldMd05aaHozZk96K3UyRmZjSm1nb0xmL3dz\r\n";
		mail += "UkhvOUx3YWRCTlFlVzFsOFE5aWtudkxEL21ZcEZIYktaemtQbmg2M010YkIwQ251cDRubmRIZWJK\r\n";
		mail += "ZjdZZmVkVGliTWEyWmhaQlB2b0RNaksyYWpTS1YvVldNU1ZPWUVZcmpXc3VnTFkxL1Z4TlREQW9M\r\n";
		mail += "RnM4N3pkcWR6MVMvaUpaRmUrN1VlSU16cXcyUm1rRVhnelUzbG1uZVpUK1dyZHQwSTIweGNqenVI\r\n";
		mail += "ZXJqRXBCeVNmRVV1QzhjWGdQOU8yYTl4Q25uYldlTnZuYmtqZzI5MVdZeG9XZldtVVVPTG1ySG9j\r\n";
		mail += "dmF3SFhlclUzNDJ3elZ3MGpNSGdTUlJhUWt3SjAvdnlhRHdSMFVPbGQxT3NMOTVHc1BlM3FNUUJQ\r\n";
		mail += "VzZpUmk0SlYyRmJ2ckNnVnBiSUVUUFM4Tm1LYXd2WDFaeWo2NTJadlpoODNOUDN4alJYMHFIYUFw\r\n";
		mail += "VXFWSTE0Y244Q0pVMzBiK3c2MllUSkNDc1NiVGlFVk4zcjNkTjNjSVBsQVcxVTBkY21Qc2dmeCtG\r\n";
		mail += "d2h3RFMyZnVoRXVNc29MMGtpVHk5QmtVYXhvYk5EMjN3N2xXN2lheCs4dnIvNkJVOHFoZGN0ZlFS\r\n";
		mail += "WkUyTStwZEs1ZWdPUXdZMmUvMmlyY0lwK2Y0OVc2WW5TcGUvZ2dKTC9GaWVHdk5LYUVTait6bG9u\r\n";
		mail += "dHJhbHV1cDFMM2hKbzkzcnBBS0REMi9nczNsZlYzUHQ0YjlUdGxOUzMza1NnYTI1WFZ1aGNmM2xh\r\n";
		mail += "UXp5bzF3QXlWSnVzWnMxNlk5MlVpSjlkU0MyRWJrM3E0bHQrSkl3d3pqK0NzMEpTNlNCNlhwVzY0\r\n";
		mail += "dWs3aXVEUnhwcGNNQmtMRGQ2NytRRnRBNTJJa1Z5Z29nUTRoZVFsbmhQNFluTUZkT280cDdkQTcw\r\n";
		mail += "ajRnMGhic2xEVXptQm5UYnppSHJpZE92Sm56SXNrS1E3aGNOTkp4WUpmaGU1b1BkeFRGZXF3b045\r\n";
		mail += "dmxrMllzSlNyQkpENFVCbCtjZDNzRUNycWVjTzZ3V1Q0TkUwUG5EQXJRVCtIS29IZ0lZYjNoTEFs\r\n";
		mail += "Yk11am53bTZGT0Nqc29sU3BlZ0FYQm9veWJPU2g1VnpZS2w0bmpCUGFHbjhteTFneFp4SFdnbjNV\r\n";
		mail += "YXNtbTJ1eDNCeng2dFlsWitMZjlHb0NSZi82dFNjUDB5OUt6U2lISjhkZ0k5Vnhac3QyRG9Jb1Va\r\n";
		mail += "aDRjbnlqMkxibFA4ajJXdU85V2JtN0VYMXlvS2VUaEtwSnVFNCs1UytsV0xLcDhZVVFuRzQ3OEhH\r\n";
		mail += "MUl3T0paNEZQdjdlSkhGNWVCY2JMOGV0d0tabEhUM213YjgvZm1OVGMxb3dkZUI3SFR1UDBSRVhK\r\n";
		mail += "enA1eUcxUzA2TG1ickNLemtwRjRRaFNIUyt6bjhUVklJYTN2Sm5JU1VhQ3IrNkFOTkpYTFdkSENV\r\n";
		mail += "dkJKY002Z01kWWFOS2g5Z3dXKyt4ZHNzODJHYmhtNy9ucHFaeEJXeCtlcXkwVWVCQXJGV3VzSWdH\r\n";
		mail += "NUpHbUdJVTJpR2EzNHAwMThEaDc4LytVZEpQVXgwWjFWK0JsOW9mQ1dLQnByQ0U5TFk3cjk0amcz\r\n";
		mail += "a2I0ZFh0cEZ5TzBkeGc0OTRjYW9rYWFiTUVZR3hoamdKUFNHeS9GNGRlaDlacTFaNEp3R2hMd0Fo\r\n";
		mail += "NnBZUjJmalp4UFhmTTIxT2k2YlB6ZS83OWEzTHJFOWRjemwxUU16Z2pJWVB6TjBXNFRLdU5zNUx4\r\n";
		mail += "ek5SdDVLbC9rcFg3a1BZWlNxU1ZOblNkZ1FydFBZa0VQaTkyNmlnUVNISWdmNHZvcCtCRVN0MUQv\r\n";
		mail += "b1N2ZjZaSTh5R2F0MHUwYXdZbndqc3YyNGJjMlp4dEdKMGloQVNaY3o2L3J1Y294YnlJQjcvY0FH\r\n";
		mail += "OTgxN3BkeVE4UkVMU2Y0UExPTnljNzJQQW1BVW42UmUyeHo5djNXeGZsNWc3SW80V0pRaVY1bktM\r\n";
		mail += "RUpTeW9jdzdLb2RvZzY2V1RENlNkd2dqU2dMR0ZBcldnMU9yTGptZHNKZ0VVLzE1YUpkek1KRXFR\r\n";
		mail += "MzlTVEtqRGdtVVg0Ynk1SEY2Yzl2b0w2WHV4QnBXQldMTkhuZVNjNm02cVNnd2JFQVE5UXRRK3BX\r\n";
		mail += "R3BoVG8xR3hEbHpiV0tSMlcwUVNvdUs3R0IzY2JpZTAybHBZd2hNTlZDTlZsTmhmTlJFRVE2dnlT\r\n";
		mail += "bGNSOGFacE5yS3NyS1ZUVU8zRkJPVXJoVUR0SGRlNHhUa2JxRXBHWXcwV0ZGcVRNanY1NVdHajRm\r\n";
		mail += "TWNmYWFMMFZoK3M2OGREOHZSajhDNVdmM0hvbTYxYk1YR3hQNWJ4WER5cnE2c0t3SUpLZHgxMi9P\r\n";
		mail += "Umo4Q2xtUTJSRENoSFdreXVYSVJKUllwWHo2eW5lNDB5TjFybUgzcTR0Vk81amhPR3NNcDVqazZV\r\n";
		mail += "V3p2Ry9xZU53YThMbmlnR21ScUx2ZTlrak1lelYzTXNZWXJLcnErTkE1WHdHMGlPaGM3ZTRmUnpK\r\n";
		mail += "V09WWVBXWGI5M2FhQ1gvZmV4M21KOU40c1Y4NmJQcU5sNUEwVmJsd1RrY3dNNEFIRDF3N2srNGwy\r\n";
		mail += "cDBFdUhOaWdOMGVjVlRaMU9QbjlNSWhyYXozNjg3UDRyUEJHNW1oYVl0T1UrRDN6RTFjOGdLZnZR\r\n";
		mail += "aEErVS80dnNsZkxGVE1tMSs2UWNWMExnOTNDSFZreGdSalRUNlJSUzlxNE1FQVI4eTArdWRaQ0x3\r\n";
		mail += "bStPQWRmNHRRK0VmQlpENS9veEFKcEI3YkkzcUVqMEUxR09jeUN5ZmRIT1ZnZjF6aXRNTTg2elox\r\n";
		mail += "Ujl4YlJXRnh6V01hSGtiWk1Db3hNdGtJTWh4TW1jR1pLYUdnd3RFMytLT2ZtNGQ4YmVoSjhQZE80\r\n";
		mail += "MGo3S2hvV3pxZlhXd2tCWU9iZzYvVzZEQ1luVEpyUkkrSjdEN3ZEOXgrZG55WFJmNjgwNjQ4eVFp\r\n";
		mail += "aGxuVysvVWJVVWgxYWlTbmpaT0VwS3ZPNTFzYlI2YjBiRmt5S2c5ZFd3RjJaMXUwSS9iQmg0Qy9X\r\n";
		mail += "bTBvR1VVNVEvSWR2dnYrSloyUFE2bSs5Q0NlQ0tWM2VZY0FZZ2V3MVZvcEFvWDduK1FSMWpJSzFB\r\n";
		mail += "aEFhYWdqU1dkMnNxWGRhWjdLZzhXTGRBSUFsejVSYTZPRVJ6aE9wWm51NVoydXBvTExNWm9TdDVR\r\n";
		mail += "TjhIY2tURUs0cUs5ZDFiUE9LTEJYZ2NYbi9ya3JKSklpdnZEWXhuNEkvZGJ5U1Y1c0V1bmkrbXhI\r\n";
		mail += "SjE2WHFoVVBxQmhOd1FhNjZEejBpNkl1ZmRJSjQ3SG1OVllVRGJwZEJPT2FEekpWbDBQd2lrT2o5\r\n";
		mail += "aUlxNDJ3NkFxeDEwdDUyMjRXWUx5Y05BUFo3V3Bnd3hCVG95RmRKYXU3b2NyNmYxbUhRTUIvYWxW\r\n";
		mail += "YlBRcG5wSlB1b1ZFQlRGL3JaWmsvNFNySGVkVmNzL2ttejQ3QXU5bXlsTytESUlGVHpTOURmOWcv\r\n";
		mail += "UWwyT0dOZ0lDRHRzc2J1STVoaHZpYVRINGh2dzZKVVJrQWdWR0RyVEJ6M3lZWG9lcHJsdEh1dU5O\r\n";
		mail += "SHdRODNRYW9JMlBRc3E0K1R1amhheFpTWFpZU251QjRCUnJWTzhvZGdIb3hQNVlVeFNQdGR6M05C\r\n";
		mail += "cW5KOVByeS9CUWt0c3FjWERuR3VNRHY1MmUycCs4Zm9oSVdMWllSNnRVellnazFRSURsMmJmVFZJ\r\n";
		mail += "N2M4a0xzbE9XMjA2cWp2Z0hVR0xBbE1mV0Z5dzdiRHk2VlVtd1dTbGhZb0tqZXk5U0Z6KzhydGsv\r\n";
		mail += "VGdqTGJ1VE5LRExYditSTlVoZmpIcXZQOGxhS1VZWU82YlhpWGcyYWZlb0U3VkIzYUczNUE5bzhJ\r\n";
		mail += "MkpmTkx4WHpHa21qb1JKcmdaVGRDY2dyU0h4b2M0bWx6WmtDSFRhUmdUemFnL05GMFZ4N3dFT3R5\r\n";
		mail += "RGVwSWdTVmNJOEQweGwzL2l2cmovcFBERUdvcEE3c29FaDc4VElNYTFZREtyd3VpMHNvL2NDQ2J1\r\n";
		mail += "b0k1MVF6ZlZ0ZXRRSk9RQnZSK0NyWlEzOVNtaGpxV20zQ0Nqd1UzVkp2WmVhZDhZWGJrWVRMbFp3\r\n";
		mail += "R0c4amJmNVYwTFRHYmg2TmYyYlkzREJHMEkwVHp4Mm5iY2kzaS9kREtGam9TRyt2cWNBbCtsY2xZ\r\n";
		mail += "NUtmdmYwTHZBaDVxSVBlN3I1OVVLeEY4dWdoKytuRVJ3MWRDanBhWnRRQUc3VjU0UnhqVTBiU3Zi\r\n";
		mail += "YWcvR09TNUliK25lNG8xM0RtQS9iNHBXM0R0MXAvVGdoZFhFVmxRQ0E1eTRoTXBWSytwMm8rb0kv\r\n";
		mail += "TGRJWVUiPgo8L09CSkVDVD48L0JPRFk+PC9IVE1MPg==\r\n";
		// A blank line before the outer closing delimiter, which is the last content taken into
		// the slice.
		mail += "\r\n";
		// The outer closing delimiter and its CRLF mark the end of the slice taken in load.
		mail += "------=_NextPart_100914451455421280292--\r\n";

		// A fresh message starts with an empty body part, and load then replaces it with a
		// MimeMultipart because the primary type is multipart.
		MimeMessage message = new MimeMessage();
		// The parsed result is seen only through the log output of load.
		message.load(mail);

	}	
}
