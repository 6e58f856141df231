/*
 * Contract for clause parsers: build from a token Vector, render as text.
 */
package com.ralbefen.xsqlparser;

import java.util.Vector;

public interface SAClause {
	public void parse(Vector vtExpr) throws Exception;
	public String toString();
}
