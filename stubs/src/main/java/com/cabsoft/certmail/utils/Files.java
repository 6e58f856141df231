package com.cabsoft.certmail.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * STAND-IN for the certified-mail vendor's file helper (com.cabsoft.certmail.utils.Files), which
 * can't be had: writes a string to a file (UTF-8).
 */
public class Files {

	public static void swriteFile(String content, String path) throws IOException {
		FileUtils.writeStringToFile(new File(path), content, StandardCharsets.UTF_8);
	}
}
