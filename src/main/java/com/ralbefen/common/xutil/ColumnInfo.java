/*
 * Splits a select-list item into a column expression and an alias, taking the text after the last
 * " AS " (any case) or after the last space; toString joins the two back with AS.
 */
package com.ralbefen.common.xutil;

public class ColumnInfo
{
	String content;
	String alias;
	String column;

	public ColumnInfo(){}
	
	public ColumnInfo(String str)
	{
		setContent(str);
	}

	public void setContent(String word)
	{
		content = word;

		int idx = 0;
		if((idx=word.toUpperCase().lastIndexOf(" AS ")) > -1)
		{
			alias = word.substring(idx+4);
			column = word.substring(0,idx);
		}
		else if((idx=word.lastIndexOf(" ")) > -1 && word.indexOf(")", idx) < 0)
		{
			// For "count (*)" the last space comes before ")", so no alias is split off and the
			// whole text becomes the column.
			alias = word.substring(idx+1);
			column = word.substring(0,idx);
		}
		else
		{
			alias = null;
			column = word;
		}
	}

	@Override
	public String toString()
	{
		return  alias != null ? column + " AS " + alias : column;
	}

	public String getContentAlias(String str)
	{
		setContent(str);
		return alias;
	}
}
