/*
 * Splits a string once, in the constructor, into an ordered list of Tokens: text between SDelim
 * and EDelim becomes a token, other text stays literal, and a body starting with "script" stays
 * literal up to its closing tag. hasMoreTokens and nextToken then walk that list, and rewind
 * restarts it.
 */
package com.ralbefen.common.util;

import java.util.Vector;

public class Tokenizer {

	Vector<Token> list = new Vector<Token>();
	int index = 0;

	public Tokenizer(String str, String SDelim, String EDelim) {

		int searchFrom=0;
		int sDelimLen = SDelim.length();
		int eDelimLen = EDelim.length();

		String temp = "";

		int delimIndex = 0;

		while(true)
		{
			delimIndex = str.indexOf(SDelim,searchFrom);
	
			if(delimIndex == -1)
			{
				temp = str.substring(searchFrom,str.length());
				list.addElement(new Token(false,temp));
				break;
			}
			else
			{
				temp = str.substring(searchFrom,delimIndex);
				list.addElement(new Token(false,temp));
			}
	
			// For example, "a{b}c" with "{" and "}" gives literal "a", token "b" and literal "c".
			// Adjacent tokens leave an empty literal between them.
			searchFrom = str.indexOf(EDelim,delimIndex+sDelimLen);
			// With no EDelim after SDelim, scanning stops and the text from SDelim onward is
			// kept as a literal.
			if( searchFrom == -1 )
			{
				list.addElement(new Token(false,str.substring(delimIndex)));
				break;
			}
	
	
			delimIndex += sDelimLen;
	
			temp = str.substring(delimIndex,searchFrom);
			// script 블록은 토큰으로 보지 않고 </script> 까지 그대로 넘긴다
			if(temp.toLowerCase().startsWith("script"))
			{
				// Backs up to the '<' before the body so the whole tag is kept.
				int startScriptIndex = str.lastIndexOf('<',delimIndex);
				int endTempScriptIndex = str.toLowerCase().indexOf("</script>",startScriptIndex);
				if(endTempScriptIndex == -1)
				{
					list.addElement(new Token(false,str.substring(startScriptIndex)));
					break;
				}
				int endScriptIndex = str.indexOf('>',endTempScriptIndex);

				String script = str.substring(startScriptIndex,endScriptIndex+1);
				list.addElement(new Token(false,script));

				searchFrom = endScriptIndex+1;
				continue;
			}
	
			// Resumes the scan after EDelim so the next literal excludes it.
			searchFrom += eDelimLen;
			list.addElement(new Token(true,temp));
	
		}
		rewind();
	}

	public boolean hasMoreTokens() {
		if (index < list.size()) {
			return true;
		} else {
			return false;
		}
	}

	public Token nextToken() {
		return list.elementAt(index++);
	}

	public void rewind() {
		index = 0;
	}
}
