/*
 * Stores header names with their value arrays in insertion order and finds them by a
 * case-insensitive linear scan. put replaces an existing entry in place, so a name keeps its
 * original position.
 */
package com.ralbefen.common.mail;

import java.util.Vector;

public class HeaderTable
{
	Vector headers = null;

public HeaderTable()
{
	headers = new Vector();
}
public void put(String key, String[] value)
{
	int idx = getMatchHeaderIndex(key);
	if(idx==-1) {
		headers.addElement(new Header(key,value));
	} else headers.setElementAt(new Header(key,value), idx);
}
public String[] get(String key)
{
	int idx = getMatchHeaderIndex(key);
	if(idx==-1) return null;
	Header h = (Header)headers.elementAt(idx);
	return h.getValue();
}
public int getMatchHeaderIndex(String key)
{
	String ukey = key.toUpperCase();
	for(int i=0;i<headers.size();i++) {
		Header h = (Header)headers.elementAt(i);
		if(ukey.equalsIgnoreCase(h.getName()))
			return i;
	}
	return -1;
}
public int size()
{
	return headers.size();
}

}
