package com.sun.image.codec.jpeg;

/** STAND-IN for the old JDK JPEG encoding parameters; see JPEGCodec. */
public interface JPEGEncodeParam {
	void setQuality(float quality, boolean forceBaseline);
}
