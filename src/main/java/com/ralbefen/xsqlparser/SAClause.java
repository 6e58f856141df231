/*
 * Contract shared by clause parsers: fill from a token vector, render as text.
 */
package com.ralbefen.xsqlparser;

import java.util.Vector;

public interface SAClause {
    public String toString();
    public void parse(Vector vtExpr) throws Exception;
}
