package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PropertyFileTest {

	@Test
	public void sectionsKeysAndMissingEntries() throws Exception {
		Phone.start();
		PropertyFile file = new PropertyFile(Phone.midlet, "/sections.txt");
		assertEquals("sections", file.resourceName);
		// CRLF lines lose their carriage return; a key=value line gives its value
		assertEquals("value", file.getValue("a.k"));
		assertEquals("plain line", file.getValueAt("a", 1));
		// the last line needs no line end
		assertEquals("end", file.getValue("b.last"));
		// [version] is skipped, text before the first section too
		assertEquals("null: version.v", file.getValue("version.v"));
		assertEquals("null: a.missing", file.getValue("a.missing"));
		assertEquals("out: a[2]", file.getValueAt("a", 2));
		assertEquals("null: c[0]", file.getValueAt("c", 0));
		// LF lines keep their last character, and a blank one among them is skipped
		PropertyFile lf = new PropertyFile(Phone.midlet, "/lines.txt");
		assertEquals("value", lf.getValue("a.k"));
		assertEquals("plain line", lf.getValueAt("a", 1));
		assertEquals("end", lf.getValue("b.last"));
	}

	@Test
	public void wrapTextBreaksAtSpacesAndAtWrittenLineBreaks() throws Exception {
		GameScreen game = Phone.start();
		PropertyFile file = new PropertyFile();
		int w = game.font.stringWidth("one two three") + 1;
		// the array ends with an empty slot that the panel never draws
		assertArrayEquals(new String[] { "one two three", "four", null },
				file.wrapText("one two three four", game.font, w));
		assertArrayEquals(new String[] { "one", "two", null }, file.wrapText("one\\ntwo", game.font, 100));
		// short texts stay whole, with no extra slot
		assertArrayEquals(new String[] { "short" }, file.wrapText("short", game.font, 200));
	}

	@Test
	public void theShippedTextsHaveEveryKeyTheGameReads() throws Exception {
		Phone.start();
		for (String lang : new String[] { "cn", "en" }) {
			PropertyFile file = new PropertyFile(Phone.midlet, "/text__" + lang + ".txt");
			for (String key : new String[] { "softkey.ok", "softkey.back", "softkey.quit", "softkey.continue",
					"softkey.pause", "softkey.title", "game.setup", "game.no", "game.yes", "game.tone", "game.fire",
					"game.stone", "game.snake", "game.life", "game.language", "game.exit", "game.continue", "game.pause",
					"game.title", "game.backmenu" })
				assertEquals(lang + " " + key, -1, file.getValue(key).indexOf("null: "));
			assertEquals(-1, file.getValueAt("help", 0).indexOf("null: "));
			assertEquals(-1, file.getValueAt("about", 0).indexOf("null: "));
		}
	}
}
