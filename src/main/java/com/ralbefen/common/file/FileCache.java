/*
 * Declares an empty class that FileBroker extends without adding members.
 */
package com.ralbefen.common.file;

public class FileCache {
}
