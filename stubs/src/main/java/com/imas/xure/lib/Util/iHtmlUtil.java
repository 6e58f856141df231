package com.imas.xure.lib.Util;

/**
 * STAND-IN for the vendor's HTML helper com.imas.xure.lib.Util.iHtmlUtil, which can't be had.
 */
public class iHtmlUtil {

	/** Removes every tag &lt;tag ...&gt; (a tag without a closing pair, e.g. base); the name is matched as given. */
	public String removeSingleHtmlTag(String html, String tag) {
		StringBuilder sb = new StringBuilder(html);
		int from = 0, i;
		while ((i = sb.indexOf("<" + tag, from)) >= 0) {
			int next = i + tag.length() + 1;
			int end = sb.indexOf(">", next);
			if (end < 0)
				break;
			char c = next < sb.length() ? sb.charAt(next) : '>';
			if (c == '>' || c == '/' || Character.isWhitespace(c))
				sb.delete(i, end + 1);
			else
				from = next;
		}
		return sb.toString();
	}
}
