/*
 * Checks that a connection opened with the KSC8859 codec stores Java strings that hold KSC5601
 * bytes as 8859_1 characters as real Korean text. It also checks that the prepared statement,
 * result set and record set wrappers give those strings back in the same byte-per-character form.
 * A second connection with no codec reads the stored text directly, and the UNI12 codec's string
 * mapping is tested on its own.
 */
package com.ralbefen.common.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ralbefen.TestDb;
import com.ralbefen.common.util.CodeEndec;

public class CodecLayerTest {

	@Test
	public void valuesComeBackAsWrittenThroughConvertingCodec() throws Exception {
		String url = TestDb.create();
		// iCodec_KSC8859 keeps KSC5601 bytes as 8859_1 chars in Java, real Korean in the database
		String java = new String("한글 메일".getBytes("KSC5601"), "8859_1");
		String longText = new String("긴 본문 내용".getBytes("KSC5601"), "8859_1");

		iConnection con = iDriverManager.getConnection(TestDb.DRIVER, url, TestDb.USER, TestDb.PASSWORD, "KSC8859");
		iPreparedStatement ps = con.prepareStatement("insert into NVLOGSMTP (TID, MESG, CODE) values (?, ?, ?)");
		ps.setString(1, java);
		ps.setLongString(2, longText, "CharacterStream");
		ps.setInt(3, 250);
		assertEquals(1, ps.executeUpdate());
		assertTrue(ps.toString(), ps.toString().contains("insert into NVLOGSMTP (TID, MESG, CODE) values ("));
		ps.close();

		// Passing null as the codec name gives an unconverted connection, so this read sees the
		// decoded Korean and shows the database holds real text, not the byte-per-character form.
		iResultSet plain = iDriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD, null)
				.createStatement().executeQuery("select TID, MESG from NVLOGSMTP");
		plain.next();
		assertEquals("한글 메일", plain.getString(1));
		assertEquals("긴 본문 내용", plain.getString("MESG"));

		iResultSet rs = con.prepareStatement("select TID, MESG, CODE, EMAIL from NVLOGSMTP").executeQuery();
		rs.next();
		assertEquals(java, rs.getString("TID"));
		assertEquals(longText, rs.getLongString(2, "CharacterStream"));
		assertEquals(longText, rs.getCharacterStream("MESG"));
		assertEquals(250, rs.getInt("CODE"));
		// EMAIL was left unset by the insert, and getString2 is expected to give an empty string
		// for it.
		assertEquals("", rs.getString2(4));
		rs.close();

		iRecordSet set = new iRecordSet(con.createStatement().executeQuery("select TID, CODE from NVLOGSMTP"));
		set.open();
		assertTrue(set.move(1));
		assertEquals(java, set.getColumn("TID").getAsString());
		// Index 1 gives CODE, the second selected column, so iRecordSet counts columns from zero,
		// unlike the one-based result set above.
		assertEquals("250", set.getColumn(1).getAsString());
		set.close();
		con.close();
	}

	@Test
	public void uni12CodecMovesKscHangulBlock() throws Exception {
		iCodec codec = new iCodec_UNI12();
		assertEquals("\u3400A\u3d2d", codec.strToDB("가A힝"));
		assertEquals("가A힝", codec.strFromDB("\u3400A\u3d2d"));
		// a syllable outside KS C 5601 stays as it is
		assertEquals("똠", CodeEndec.Uni20toUni12("똠"));
	}
}
