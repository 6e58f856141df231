package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * STAND-IN for the JPEG codec of old JDKs (com.sun.image.codec.jpeg, gone since Java 7), which
 * jfreechart 0.9.21 (SunJPEGEncoderAdapter, behind ChartUtilities.saveChartAsJPEG) calls to write
 * the xutil.chart JPEG files. Only the members it calls; javax.imageio does the encoding.
 */
public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
		return new JPEGImageEncoder() {
			public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
				return new Param();
			}

			public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
				BufferedImage rgb = image;
				if (image.getColorModel().hasAlpha()) {
					rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
					rgb.createGraphics().drawImage(image, 0, 0, null);
				}
				Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("jpeg");
				ImageWriter writer = it.next();
				ImageWriteParam wp = writer.getDefaultWriteParam();
				wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				wp.setCompressionQuality(((Param) param).quality);
				ImageOutputStream ios = ImageIO.createImageOutputStream(out);
				try {
					writer.setOutput(ios);
					writer.write(null, new IIOImage(rgb, null, null), wp);
				} finally {
					ios.flush();
					writer.dispose();
				}
			}
		};
	}

	static class Param implements JPEGEncodeParam {
		float quality = 0.75f;

		/** Callers pass 0 to 1; the value is held to 0..1. */
		public void setQuality(float q, boolean forceBaseline) {
			quality = Math.max(0f, Math.min(1f, q));
		}
	}
}
