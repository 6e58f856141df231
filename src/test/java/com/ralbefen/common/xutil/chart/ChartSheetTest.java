/*
 * Checks two output paths. The chart classes render a JFreeChart dataset into a JPEG file, and
 * POIUtil builds an HSSF workbook, writes it as .xls and reads it back through a POIFS file
 * system. The chart test judges each file by its size and leading bytes. The sheet test pins how
 * getCellData renders each kind of cell as text.
 */
package com.ralbefen.common.xutil.chart;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralbefen.common.util.POIUtil;

/** Bar and pie charts write a JPEG from a dataset; POIUtil writes and reads an .xls sheet. */
public class ChartSheetTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once, before either test draws, so AWT can render charts on a machine without a display.
	 */
	@BeforeClass public static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	static void assertJpeg(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		// A JPEG starts with the bytes 0xFF 0xD8. Masking with 0xff turns the signed Java bytes
		// (-1 and -40) into 0..255 for the comparison. The 1000-byte floor rejects a file that
		// holds little more than a header.
		assertTrue(f + " is no JPEG", b.length > 1000 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8);
	}

	@Test public void chartsWriteJpegFiles() throws Exception {
		DefaultCategoryDataset data = new DefaultCategoryDataset();
		data.addValue(120, "opened", "Mon");
		data.addValue(80, "opened", "Tue");
		data.addValue(45, "clicked", "Mon");
		data.addValue(30, "clicked", "Tue");
		BarChart bar = new BarChart();
		File vertical = new File(tmp.getRoot(), "bar.jpg");
		bar.init(data, "Responses", "day", "count", 400, 300, vertical.getPath());
		bar.BarDraw3DVertical();
		assertJpeg(vertical);
		// The labelled 3D chart writes barchart3d.jpg in the working directory.
		File labelled = new File("barchart3d.jpg");
		// The finally removes the file from the working directory even when drawing or the check
		// fails, so a run leaves nothing behind there.
		try {
			bar.BarChart(null);
			assertJpeg(labelled);
		} finally {
			labelled.delete();
		}

		DefaultPieDataset pie = new DefaultPieDataset();
		pie.setValue("sent", 70);
		pie.setValue("failed", 30);
		PieChart pc = new PieChart();
		File pieFile = new File(tmp.getRoot(), "pie.jpg");
		pc.init(pie, "Result", 300, 300, pieFile.getPath());
		pc.PieDraw3D();
		assertJpeg(pieFile);
	}

	@Test public void poiUtilWritesAndReadsSheet() throws Exception {
		POIUtil book = new POIUtil();
		HSSFSheet sheet = book.createSheet("list");
		HSSFRow head = sheet.createRow(0);
		head.createCell(0).setCellValue("email");
		head.createCell(1).setCellValue("count");
		HSSFRow row = sheet.createRow(1);
		row.createCell(0).setCellValue("a@example.com");
		row.createCell(1).setCellValue(12.7);
		row.createCell(2).setCellValue(true);
		row.createCell(3).setCellFormula("B2*2");
		File xls = new File(tmp.getRoot(), "list.xls");
		FileOutputStream out = new FileOutputStream(xls);
		book.write(out);
		out.close();

		FileInputStream in = new FileInputStream(xls);
		POIUtil read = new POIUtil(new POIFSFileSystem(in));
		// The stream can be closed at once because the POIFS file system has already read all of
		// it into memory.
		in.close();
		assertEquals("list", read.getSheetName(0));
		// Rows 0 and 1 were created, so the count is 2.
		assertEquals(2, read.getRows(0));
		// Row 1 holds cells 0 to 3, which gives 4 columns.
		assertEquals(4, read.getColumns(0, 1));
		assertEquals(0, read.getColumns(0, 5));                   // a row that does not exist
		HSSFRow r = read.getSheet(0).getRow(1);
		assertEquals("email", read.getCellData(read.getSheet(0).getRow(0).getCell(0)));
		assertEquals("a@example.com", read.getCellData(r.getCell(0)));
		// The value 12.7 reads back as "12", so the fraction is cut off rather than rounded, which
		// would have given "13".
		assertEquals("12", read.getCellData(r.getCell(1)));       // numbers lose their fraction
		assertEquals("true", read.getCellData(r.getCell(2)));
		assertEquals("", read.getCellData(r.getCell(3)));         // formulas give no text
		assertEquals("", read.getCellData(r.getCell(9)));         // missing cell
	}
}
