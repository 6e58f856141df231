/*
 * Fills text templates by replacing named placeholders, marked by "<%" and "%>" unless other
 * delimiters are given, with values from a table. The static mapping overloads build a Tokenizer
 * per call and walk its tokens once. The instance form keeps a Tokenizer from parse and a
 * Hashtable filled by addItem, and render can be called repeatedly.
 */
package com.ralbefen.common.util;

import java.io.StringWriter;
import java.util.Dictionary;
import java.util.Hashtable;

public class Mapper
{
    /**
     * Set by parse; render uses it directly, so parse must be called before render.
     */
    Tokenizer t;
    Hashtable table = new Hashtable();

    public static String mapping(
            String source,
            Dictionary table)
    {
        
        Tokenizer t = new Tokenizer(source, "<%", "%>");
        return mapping(t, table);
    }

    /**
     * Chosen over the Dictionary overload when the argument's static type is Hashtable; both give
     * the same output.
     */
    public static String mapping(
            String source,
            Hashtable table)
    {
        
        Tokenizer t = new Tokenizer(source, "<%", "%>");
        return mapping(t, table);
    }

    public static String mapping(
            String source,
            Dictionary table,
            String sdelim,
            String edelim)
    {
        
        Tokenizer t = new Tokenizer(source, sdelim, edelim);
        return mapping(t, table);
    }
    
    public static String mapping(
            String source,
            Hashtable table,
            String sdelim,
            String edelim)
    {
        
        Tokenizer t = new Tokenizer(source, sdelim, edelim);
        return mapping(t, table);
    }

    public void parse(String source, String sdelim, String edelim)
    {
        t = new Tokenizer(source, sdelim, edelim);
    }

    public void addItem(String name, Object obj)
    {
        table.put(name, obj);
    }

    public String render() throws Exception
    {
        String    line;
        Token     token;
        StringWriter dest;

        dest  = new StringWriter();

        // Rewinding makes every render start from the first token, so the same template can be
        // rendered again after more addItem calls.
        t.rewind();
        while (t.hasMoreTokens())
        {
            token = t.nextToken();
            if (token.isToken())
            {
                // The key is the placeholder text trimmed, so "<% name %>" looks up "name"; a key
                // with no entry renders as empty text.
                line = (String) table.get(token.toString().trim());
                if (line == null)
                {
                    line = "";
                }
            }
            else
            {
                line = token.toString();
            }

            dest.write(line);
        }
        return dest.toString();
    }

    private static String mapping(
            Tokenizer t,
            Dictionary table)
    {
        String    line;
        Token     token;
        StringWriter dest;

        dest  = new StringWriter();
        
        // No rewind here: each static call uses a freshly built Tokenizer only once.
        while (t.hasMoreTokens())
        {
            token = t.nextToken();
            if (token.isToken())
            {
                line = (String) table.get(token.toString().trim());
                if (line == null)
                {
                    line = "";
                }
            }
            else
            {
                line = token.toString();
            }

            dest.write(line);
        }
        return dest.toString();
    }

    private static String mapping(
            Tokenizer t,
            Hashtable table)
    {
        String    line;
        Token     token;
        StringWriter dest;

        dest  = new StringWriter();
        
        while (t.hasMoreTokens())
        {
            token = t.nextToken();
            if (token.isToken())
            {
                line = (String) table.get(token.toString().trim());
                if (line == null)
                {
                    line = "";
                }
            }
            else
            {
                line = token.toString();
            }

            dest.write(line);
        }
        return dest.toString();
    }

}

//EOF
