package com.markany.fps;

/**
 * STAND-IN for the watermark server's client (com.markany.fps.maprestreambase64); the server can't
 * be had and nothing is sent. The reply has the server's shape: a 5-character header ("00000"),
 * the unique key (the last '^' field of folder), then the page: a comment naming the watermark
 * settings followed by the data as it came in. The watermark itself is not drawn.
 */
public class maprestreambase64 {

	public byte[] strMaPrestreamWmByte(String ip, int port, String function, String scope, String widthHeight,
			String printCount, String folder, byte[] data, int dataSize, String errorFile, String wmImage,
			String wmStartX, String wmStartY, String wmEndX, String wmEndY, String wmKey,
			String barcodeX, String barcodeY, String inkX, String inkY) {
		String head = "00000" + folder.substring(folder.lastIndexOf('^') + 1)
				+ "<!-- watermark " + wmImage + " print=" + printCount + " -->";
		byte[] headBytes = head.getBytes();
		byte[] reply = new byte[headBytes.length + dataSize];
		System.arraycopy(headBytes, 0, reply, 0, headBytes.length);
		System.arraycopy(data, 0, reply, headBytes.length, dataSize);
		return reply;
	}
}
