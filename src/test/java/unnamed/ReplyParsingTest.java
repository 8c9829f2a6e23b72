/*
 * Checks the client's reply path on fixed JSON text, with no server: JsonParser builds nested
 * ParamMaps, and ServerReply reads success from "z" and the error code from "y". Missing keys read
 * as "" or 0, and JSON arrays become maps keyed by Integer index.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The client's reply path: JsonParser into ParamMap, read through ServerReply. */
public class ReplyParsingTest {

	private static ServerReply reply(String json) {
		return new ServerReply((ParamMap) new JsonParser().parse(json));
	}

	@Test
	public void successWithNestedObjects() {
		ServerReply r = reply("{\"z\":\"1\",\"h\":\"out and about\",\"n\":42,\"f\":{\"anna\":{\"s\":\"1\",\"i\":\"7\"},\"bob\":{\"s\":\"0\"}}}");
		assertTrue(r.isSuccess());
		assertEquals("out and about", r.getString("h"));
		assertEquals(42, r.getInt("n"));
		ParamMap friends = r.getTable("f");
		assertEquals(2, friends.size());
		assertEquals("7", friends.getMap("anna").getString("i"));
		// Bob has no "i", so getInt falls back to 0.
		assertEquals(0, friends.getMap("bob").getInt("i"));
		assertEquals("", r.getString("missing"));
		// getTable gives null for a key whose value is a string.
		assertNull(r.getTable("h"));
	}

	@Test
	public void errorCodeAndItsMessage() {
		ServerReply r = reply("{\"z\":\"0\",\"y\":\"140\"}");
		assertFalse(r.isSuccess());
		assertEquals(140, r.errorCode);
		// Code 140 maps to a built-in text, while the "e" field supplies the text for code 400.
		assertEquals("wrong password or username.", r.errorMessage());
		assertEquals("the server says no", reply("{\"z\":\"0\",\"y\":\"400\",\"e\":\"the server says no\"}").errorMessage());
	}

	/**
	 * The timeout turns a parser stuck on whitespace into a failure instead of a hang.
	 */
	@Test(timeout = 10000)
	public void spacesBetweenTokensAndDecimalNumbers() {
		ServerReply r = reply("{ \"z\" : \"1\",\n\t\"la\": 52.52, \"lo\":-1.5e-3, \"ne\" : 7 ,\r\n\"sn\": [ {\"l\":\"web\"} , \"x\" ] }");
		assertTrue(r.isSuccess());
		assertEquals("52.52", r.getString("la"));
		// Numbers come back as the text of the parsed double.
		assertEquals(String.valueOf(-1.5e-3), r.getString("lo"));
		assertEquals(7, r.getInt("ne"));
		assertEquals("web", r.getTable("sn").getMap(new Integer(0)).getString("l"));
		assertEquals("x", r.getTable("sn").get(new Integer(1)));
	}
}
