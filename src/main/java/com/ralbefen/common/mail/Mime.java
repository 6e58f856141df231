package com.ralbefen.common.mail;

/**
 * Transfer-encoding names, the default charset and the lookup tables for charsets and file
 * extensions.
 */
public class Mime
{
	public static final String ENC_7BIT  ="7bit";			// 7bit charset
	public static final String ENC_8BIT  ="8bit";			// multinational charset
	public static final String ENC_BINARY="binary";			// raw 8bit
	public static final String ENC_QUOTED_PRINTABLE = "quoted-printable";  // 문장처리
	/**
	 * Same string as ENC_QUOTED_PRINTABLE; both are matched ignoring case in MimeBodypart.
	 */
	public static final String ENC_QP	= "quoted-printable";
	public static final String ENC_BASE64 = "base64";		// binary file
	/**
	 * MimeBodypart compares against this exactly, ignoring no case, to choose the platform default
	 * encoding.
	 */
	public static final String DEFAULT_CHARSET = "euc-kr";
	/**
	 * Each row is {MIME charset, Java charset name}. Column 0 is matched ignoring case.
	 */
	public static final String[][] charset_table =
	{
		{"euc-kr","euc-kr"},
		{"us-ascii","euc-kr"}
	};
	/**
	 * Each row is {type, extensions}, and every extension carries its dot and a trailing comma.
	 * getMimeType takes the first row whose list contains the extension, so ".zip" yields
	 * application/octet-stream, not application/zip. Matching is case-sensitive, so ".JPG" falls
	 * through to the default.
	 */
	public static final String[][] mime_table =
	{
		{"application/octet-stream", /* all other binary files */
  			".saveme,.dump,.hqx,.arc,.obj,.lib,.bin,.exe,.zip,.gz,"
		}
		,
		{"application/oda",
			".oda,"
		}
		,
		{"application/pdf",
			".pdf,"
		}
		,
		{"application/postscript", /* PostScript programs */
			".eps,.ai,.ps,"
		}
		,
		{"application/rtf", /* Rich Text Format files */
			".rtf,"
		}
		,
		{"application/x-dvi",		/* TeX device independent document */
			".dvi,"
		}
		,
		{"application/x-hdf",
			".hdf,"
		}
		,
		{"application/x-latex", 	 /* LaTeX source files*/
			".latex,"
		}
		,
		{"application/x-netcdf", 	/* Unidata netCDF files */
			".nc,.cdf,"
		}
		,
		{"application/x-tex", 		/* TeX source files */
			".tex,"
		}
		,
		{"application/x-texinfo",	/*  Texinfo (emacs) source files */
			".texinfo,.texi,"
		}
		,
		{"application/x-troff", 	/* troff source files */
			".t,.tr,.roff,"
		}
		,
		{"application/x-troff-man", /* troff man page source files */
			".man,"
		}
		,
		{"application/x-troff-me", /* troff me page source files */
			".me,"
		}
		,
		{"application/x-troff-ms", /* troff ms page source files */
			".ms,"
		}
		,
		{"application/x-wais-source", /* WAIS source files */
			".src,.wsrc,"
		}
		,
		{"application/zip", 		/* ZIP files */
			".zip,"
		}
		,
		{"application/x-bcpio", 	/* Old binary CPIO files */
			".bcpio,"
		}
		,
		{"application/x-cpio", 		/* POSIX CPIO files */
			".cpio,"
		}
		,
		{"application/x-gtar", 		/* GNU tar files */
			".gtar,"
		}
		,
		{"application/x-shar", 		/* Unix shell archive files */
			".sh,.shar,"
		}
		,
		{"application/x-sv4cpio", 		/* SVR4 CPIO files */
			".sv4cpio,"
		}
		,
		{"application/x-sv4crc", 		/* SVR4 CPIO files with CRC */
			".sv4crc,"
		}
		,
		{"application/x-tar", 		/* BSD Unix tar files */
			".tar,"
		}
		,
		{"application/x-ustar", 		/* POSIX Unix tar files */
			".ustar,"
		}
		,
		{"audio/basic", 		/* basic audio (usually μ-law) */
			".snd,.au,"
		}
		,
		{"audio/x-aiff", 		/* AIFF audio files */
			".aifc,.aif,.aiff,"
		}
		,
		{"audio/x-wav", 		/* Microsoft WAVE audio files */
			".wav,"
		}
		,
		{"image/gif", 		/* GIF image file */
			".gif,"
		}
		,
		{"image/ief", 		/*  Image Exchange Format files */
			".ief,"
		}
		,
		{"image/jpeg", 		/* JPEG files */
			".jfif,.jfif-tbnl,.jpe,.jpg,.jpeg,"
		}
		,
		{"image/tiff", 		/* TIFF image files */
			".tif,.tiff,"
		}
		,
		{"image/vnd.fpx", 		/* FlashPix files */
			".fpx,.fpix,"
		}
		,
		{"image/x-cmu-rast", 		/* CMU raster files */
			".ras,"
		}
		,
		{"image/x-portable-anymap", 		/* PBM Anymap files */
			".pnm,"
		}
		,
		{"image/x-portable-bitmap", 		/* PBM bitmap files */
			".pbm,"
		}
		,
		{"image/x-portable-graymap", 		/* PBM graymap files */
			".pgm,"
		}
		,
		{"image/x-portable-pixmap", 		/* PBM pixmap files */
			".ppm,"
		}
		,
		{"image/x-rgb", 		/* RGB Image files */
			".rgb,"
		}
		,
		{"image/x-xbitmap", 		/* X Bitmap source files */
			".xbm,.xpm,"
		}
		,
		{"image/x-xwindowdump", 		/* X Windows dump (xwd) files */
			".xwd,"
		}
		,
		{"text/html", 		/* HTML files */
			".htm,.html,"
		}
		,
		{"text/plain", 		/* Plain text files */
			".text,.c,.cc,.c++,.h,.pl,.txt,.java,.el,"
		}
		,
		{"text/tab-separated-values", 		/* Tab separated values files */
			".tsv,"
		}
		,
		{"text/x-setext", 		/* Scientific text files */
			".etx,"
		}
		,
		{"video/mpeg", 		/* MPEG video files */
			".mpg,.mpe,.mpeg,"
		}
		,
		{"video/quicktime", 		/* QuickTime video files */
			".mov,.qt,"
		}
		,
		{"application/x-troff-msvideo", 		/* Microsoft AVI video files */
			".avi,"
		}
		,
		{"video/x-sgi-movie", 		/* Movieplayer M-Time files */
			".movie,.mv,"
		}
		,
		{"message/rfc822",
			".mime,"
		}
	};
	public static String toJavaCharSet(String charset)
	{
		for (int i = 0; i < charset_table.length; i++) {
			if (charset_table[i][0].equalsIgnoreCase(charset))
				return charset_table[i][1];
		}
		// Any charset not in charset_table, including null, maps here.
		return "KSC5601";
	}
	public static String getMimeType(String filename)
	{
		String extension;
		int i,index = filename.lastIndexOf(".");
		// A name without '.' gives "", which every list contains, so the first row matches.
		if(index==-1) extension = "";
		else extension = filename.substring(index).trim();
		for(i=0;i<mime_table.length;i++) {
			if(mime_table[i][1].indexOf(extension + ",")!=-1)
				return mime_table[i][0];
		}
		return "application/octet-stream";
	}
}
