package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/** STAND-IN for the old JDK JPEG encoder interface; see JPEGCodec. */
public interface JPEGImageEncoder {
	JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image);

	void encode(BufferedImage image, JPEGEncodeParam param) throws IOException;
}
