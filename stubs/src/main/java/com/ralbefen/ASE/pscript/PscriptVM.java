package com.ralbefen.ASE.pscript;

import com.ralbefen.common.InetUtil.BASE64Encoder;
import com.ralbefen.common.util.Mapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the script engine's virtual machine (com.ralbefen.ASE.pscript.PscriptVM), a host
 * class not in this code. It does not run the handler script; it does the part of a message
 * handler that the mail preview reads back from disk:
 * <ul>
 * <li>merges _TEMPLATE with the customer's fields: _HEADER holds the column labels and _TARGET
 * the values (tab-separated, each value KSC5601 bytes as 8859_1 chars); a tag
 * <code>&lt;%COLUMN%&gt;</code> becomes that column's value (Util/Mapper syntax);</li>
 * <li>the subject is the merged text's &lt;title&gt;, else _CAMPAIGN_NAME;</li>
 * <li>with _CREATE_FILENAME it writes &lt;_SERVER_ROOT&gt;/mailView/&lt;name&gt;.html (the merged
 * text) and .subj (the subject) in the platform charset;</li>
 * <li>else it sets _EMAIL_FILENAME to _TID + "_" + the customer key and writes the mail XML
 * &lt;_SERVER_ROOT&gt;/mailView/&lt;name&gt;.xml that com.imas.xure.lib.Xml.XmlScanner reads:
 * <pre>
 * &lt;mail content-type="text/html"&gt;&lt;subject/&gt;&lt;date/&gt;&lt;from/&gt;&lt;to/&gt;&lt;cc/&gt;
 *   &lt;part type="2" content-type="text/html" charset="euc-kr" encoding="base64"&gt;...&lt;/part&gt;&lt;/mail&gt;
 * </pre>
 * From is "_SENDER_NM" &lt;_SENDER_EMAIL&gt;, To the customer's name and e-mail (the 1-based
 * columns _NAME_FILED_SEQ and _EMAIL_FILED_SEQ); text/html when the text has an html or body
 * tag, else text/plain.</li>
 * </ul>
 * Without a customer row (no _TARGET) nothing is written. Output to the Writer is not made.
 */
public class PscriptVM {

	private final PCode pcode;
	private ScrProperties context;

	public PscriptVM(PCode pcode) {
		this.pcode = pcode;
	}

	public void setContext(ScrProperties context) {
		this.context = context;
	}

	public void exec(Writer out) throws Exception {
		String target = value("_TARGET");
		if (target.length() == 0)
			return;
		String[] names = value("_HEADER").split("\t", -1);
		String[] values = target.split("\t", -1);
		Hashtable<String, String> fields = new Hashtable<String, String>();
		for (int i = 0; i < values.length; i++) {
			values[i] = new String(values[i].getBytes("8859_1"), "KSC5601").trim();
			if (i < names.length)
				fields.put(names[i], values[i]);
		}
		String text = Mapper.mapping(value("_TEMPLATE"), fields);
		Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text);
		String subject = title.find() ? title.group(1).trim() : value("_CAMPAIGN_NAME");
		File dir = new File(value("_SERVER_ROOT"), "mailView");
		dir.mkdirs();

		String createName = value("_CREATE_FILENAME");
		if (createName.length() > 0) {
			write(new FileWriter(new File(dir, createName + ".html")), text);
			write(new FileWriter(new File(dir, createName + ".subj")), subject);
			return;
		}

		String name = value("_TID") + "_" + column(values, "_KEY_FIELD_SEQ");
		String type = Pattern.compile("<(html|body)", Pattern.CASE_INSENSITIVE).matcher(text).find() ? "text/html" : "text/plain";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<mail content-type=\"").append(type).append("\">\n");
		element(xml, "subject", subject);
		element(xml, "date", new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date()));
		element(xml, "from", "\"" + value("_SENDER_NM") + "\" <" + value("_SENDER_EMAIL") + ">");
		element(xml, "to", "\"" + column(values, "_NAME_FILED_SEQ") + "\" <" + column(values, "_EMAIL_FILED_SEQ") + ">");
		element(xml, "cc", "");
		xml.append("<part type=\"2\" content-type=\"").append(type).append("\" charset=\"euc-kr\" encoding=\"base64\">\n");
		xml.append(new BASE64Encoder().encodeBuffer(text.getBytes("EUC-KR"))).append("</part>\n</mail>\n");
		write(new OutputStreamWriter(new FileOutputStream(new File(dir, name + ".xml")), "UTF-8"), xml.toString());
		context.put("_EMAIL_FILENAME", name);
	}

	private String value(String key) {
		Object v = context.get(key);
		return v == null ? "" : v.toString();
	}

	private String column(String[] values, String seqKey) {
		int i = Integer.parseInt(value(seqKey).trim()) - 1;
		return i >= 0 && i < values.length ? values[i] : "";
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>');
		xml.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		xml.append("</").append(name).append(">\n");
	}

	private static void write(Writer w, String text) throws Exception {
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}
}
