/*
 * Provides helpers for MIME part trees: splitting content-type strings, finding parts and
 * collecting attachments, joining header lines, and undoing transfer encodings. searchMimePart and
 * getFile walk a tree depth-first through MimeMultipart children and return the first part that
 * matches. getAttachmentList looks only at the direct children of one multipart. decodeContent and
 * decode choose a CharacterDecoder from the encoding name and fall back to the raw bytes when the
 * encoding is null or not recognized.
 */
package com.ralbefen.common.mail;

import com.ralbefen.common.InetUtil.BASE64Decoder;
import com.ralbefen.common.InetUtil.CharacterDecoder;
import com.ralbefen.common.InetUtil.QPDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

public class MimeUtil {
    /**
     * Returns the trimmed text before the first slash, so "multipart/mixed" gives "multipart";
     * with no slash the whole trimmed string comes back.
     */
    public static String getPrimarytype(String type) {
        int idx = type.indexOf('/');

        if (idx == -1) {
            return type.trim();
        }

        return type.substring(0, idx).trim();
    }

    /**
     * Returns everything after the first slash, parameters included: "text/html; charset=utf-8"
     * gives "html; charset=utf-8". Returns null when there is no slash.
     */
    public static String getSubtype(String type) {
        int idx = type.indexOf('/');

        if (idx == -1) {
            return null;
        }

        return type.substring(idx + 1, type.length()).trim();
    }

    /**
     * Depth-first, pre-order search that returns the first match in child index order, or null for
     * a null part. The whole content-type string is compared case-insensitively, so a value that
     * carries parameters will not equal a bare target such as "text/plain".
     */
    public static MimePart searchMimePart(MimePart part, String targetType) {
        if (part == null) {
            return null;
        }

        String contentType = part.getContentType();

        if (contentType.equalsIgnoreCase(targetType)) {
            return part;
        }

        String primaryType = getPrimarytype(contentType);

        // Only MimeMultipart instances are searched below; leaf parts end the recursion.
        if (part instanceof MimeMultipart) {
            MimeMultipart multipart = (MimeMultipart) part;

            for (int i = 0; i < multipart.getCount(); i++) {
                MimePart foundPart = searchMimePart(multipart.getContent(i), targetType);

                if (foundPart != null) {
                    return foundPart;
                }
            }
        }

        return null;
    }

    /**
     * Looks only at direct children, and skips children that are not MimeBodypart. A child is
     * added when its disposition is "attachment", or else when its content type does not start
     * with "text": an inline image/png is added, an inline text/plain is not. Any topPart that is
     * not a MimeBodypart is cast to MimeMultipart, and getDisposition must not return null.
     */
    public static void getAttachmentList(MimePart topPart, Vector partsList) {
        if (topPart instanceof MimeBodypart) {
            return;
        }

        MimeMultipart multipart = (MimeMultipart) topPart;

        for (int i = 0; i < multipart.getCount(); i++) {
            MimePart part = multipart.getContent(i);

            if (part instanceof MimeBodypart) {
                String disposition = part.getDisposition();
                String contentType = part.getContentType();

                if (disposition.equalsIgnoreCase("attachment")) {
                    partsList.addElement(part);
                } else if (!contentType.toLowerCase().startsWith("text/html") &&
                           !contentType.toLowerCase().startsWith("text")) {
                    partsList.addElement(part);
                }
            }
        }
    }

    /**
     * Checks the part's "filename" disposition parameter case-insensitively, then recurses into
     * children when the primary type is "multipart". The filename parameter must be non-null for
     * every part that is visited.
     */
    public static MimePart getFile(MimePart part, String targetName) {
        String fileName = part.getDisposition("filename");

        if (fileName.equalsIgnoreCase(targetName)) {
            return part;
        }

        String primaryType = getPrimarytype(part.getContentType());

        if (primaryType.equalsIgnoreCase("multipart")) {
            MimeMultipart multipart = (MimeMultipart) part;

            for (int i = 0; i < multipart.getCount(); i++) {
                MimePart foundPart = getFile(multipart.getContent(i), targetName);

                if (foundPart != null) {
                    return foundPart;
                }
            }
        }

        return null;
    }

    /**
     * Ends every header line with CRLF, the last one included; an empty enumeration gives "".
     */
    public static String getHeaderString(MimePart part) {
        Enumeration list = part.getAllHeaderLines();
        StringWriter out = new StringWriter();

        while (list.hasMoreElements()) {
            out.write((String) list.nextElement());
            out.write("\r\n");
        }

        return out.toString();
    }

    public static String decodeContent(MimeBodypart part) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // With a null encoding, and in the fallback branch below, the bytes become a String in the
        // platform default charset.
        if (part.getEncoding() == null) {
            // decode never
            return new String(part.getContent());
        }
        CharacterDecoder decoder;
        if (part.getEncoding().equalsIgnoreCase("base64")) {
            decoder = new BASE64Decoder();
        } else if (part.getEncoding().equalsIgnoreCase("quoted-printable") ||
            part.getEncoding().equalsIgnoreCase("quoted-printable")) {
            decoder = new QPDecoder();
        } else {
        	// byte를 String으로 casting
            return new String(part.getContent());
        }
        // The decoder reads the encoded body from the part's stream into out; any exception makes
        // the method return "".
        try {
            decoder.decodeBuffer(part.getContentStream(), out);
        } catch (Exception e) {
        	// byte 배열을 getContentStream으로 변환하는 과정에서 예외 발생
            return "";
        }
        // OutputStream을 String으로 casting
        return out.toString();
    }


    /**
     * Byte-array form of decodeContent. On a null or unknown encoding, or when decoding fails, the
     * same input array is returned, so the caller cannot tell passthrough from failure.
     */
    public static byte[] decode(byte[] buf, String encoding) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (encoding == null) {
            // decode not required
            return buf;
        }
        CharacterDecoder decoder;
        if (encoding.equalsIgnoreCase("base64")) {
            decoder = new BASE64Decoder();
        } else if (encoding.equalsIgnoreCase("quoted-printable") ||
            encoding.equalsIgnoreCase("quoted-printable")) {
            decoder = new QPDecoder();
        } else {
            return buf;
        }
        try {
            decoder.decodeBuffer(new ByteArrayInputStream(buf), out);
            return out.toByteArray();
        } catch (Exception e) {
            return buf;
        }
    }
}
