/*
 * Contract for a session whose validity can be checked, ended and restored.
 */
package com.ralbefen.common.xutil.servlet;

public interface Session {

    public boolean isValid();

    public void invalidate();

    public void validate();

}
