/*
 * Checks GameScreen's level building on small hand-made inputs and on the shipped map files:
 * buildTileMap turns column heights into tile ids and ground, while extractBlocks and
 * extractLedges reshape object records. Every map resource must also keep its records in x order
 * and its seam and start columns within height limits.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class LevelRulesTest {

	static byte[] flat(int height) {
		byte[] heights = new byte[12];
		java.util.Arrays.fill(heights, (byte) height);
		return heights;
	}

	/**
	 * The ground gets four entries per column, so index 16 is the first entry of column 4.
	 */
	static byte[] groundOf(byte[] heights, byte[] tiles) throws Exception {
		byte[] ground = new byte[heights.length * 4];
		Phone.start().buildTileMap(null, tiles, ground, heights, new byte[] { 10, 0, 0, 0 });
		return ground;
	}

	@Test
	public void buildTileMapLaysTilesSlopesEdgesAndPits() throws Exception {
		byte[] tiles = new byte[12];
		byte[] heights = flat(64);
		heights[4] = heights[5] = 120;
		byte[] ground = groundOf(heights, tiles);
		// tiles every two columns from column 2, edges beside the pit, whose floor is 127
		assertArrayEquals(new byte[] { 1, -1, 12, -1, -1, -1, 10, -1, 11, -1, 11, -1 }, tiles);
		// Columns 4 and 5 at height 120 make the pit: ground entries 16 through 23 read 127, and
		// entry 24, the start of column 6, is back at 64.
		assertEquals(127, ground[16]);
		assertEquals(127, ground[23]);
		assertEquals(64, ground[24]);

		// a lower column after the tile start: a slope down over three columns
		heights = flat(64);
		for (int c = 3; c < 12; c++)
			heights[c] = 80;
		ground = groundOf(heights, tiles);
		// Tile 14 starts the slope down, and the ground moves from 64 at entry 8 to 80 at entry
		// 20.
		assertEquals(14, tiles[2]);
		assertEquals(64, ground[8]);
		assertEquals(65, ground[9]);
		assertEquals(78, ground[19]);
		assertEquals(80, ground[20]);
		// and back up
		heights = flat(80);
		for (int c = 3; c < 12; c++)
			heights[c] = 64;
		ground = groundOf(heights, tiles);
		// Tile 13 is the slope up, with the ground falling from 79 at entry 9 to 66 at entry 19.
		assertEquals(13, tiles[2]);
		assertEquals(79, ground[9]);
		assertEquals(66, ground[19]);

		// a step between two tiles: right edge before the drop, left edge after the rise
		heights = flat(64);
		heights[4] = heights[5] = 80;
		groundOf(heights, tiles);
		// Tiles 12 and 10 are the same edges that border the pit in the first case.
		assertEquals(12, tiles[2]);
		assertEquals(10, tiles[6]);
	}

	@Test
	public void aTileWithoutASpriteFallsBackToTheBase() throws Exception {
		GameScreen game = Phone.start();
		byte[] tiles = new byte[12];
		// Clearing sprite 11 makes the base tile show. The finally block puts it back, because
		// every test shares the one emulated game that Phone.start keeps.
		int saved = game.spriteIndex[11];
		game.spriteIndex[11] = -1;
		try {
			groundOf(flat(64), tiles);
		} finally {
			game.spriteIndex[11] = saved;
		}
		assertEquals(10, tiles[2]);
	}

	@Test
	public void extractBlocksDropsTheBlocksTheOptionBitsTurnOff() throws Exception {
		GameScreen game = Phone.start();
		// Each object is six ints, and each kept block is its first four.
		int[] objects = { 0, 48, 113, 0, 0, 0, 16, 48, 114, 0, 0, 0, 32, 48, 117, 0, 0, 0, 48, 48, 115, 0, 0, 0 };
		int saved = game.settingsBits;
		try {
			// Type 115 is always dropped. Bit 0x100 drops type 117, bit 0x200 drops 113 and 114,
			// and both bits together leave nothing.
			game.settingsBits = saved & ~0x300;
			assertArrayEquals(new int[] { 0, 48, 113, 0, 16, 48, 114, 0, 32, 48, 117, 0 }, game.extractBlocks(objects));
			game.settingsBits = saved & ~0x300 | 0x100;
			assertArrayEquals(new int[] { 0, 48, 113, 0, 16, 48, 114, 0 }, game.extractBlocks(objects));
			game.settingsBits = saved & ~0x300 | 0x200;
			assertArrayEquals(new int[] { 32, 48, 117, 0 }, game.extractBlocks(objects));
			game.settingsBits = saved | 0x300;
			assertEquals(0, game.extractBlocks(objects).length);
		} finally {
			game.settingsBits = saved;
		}
	}

	@Test
	public void extractLedgesMakesTheRangeAbsolute() throws Exception {
		// Each record grows from six ints to eight. When the fourth value is 0, the range -16..16
		// is added to the second value 30, giving 14 and 46 and a flag of 2. When it is 1, the
		// range -24..24 is added to the x of 128, giving 104 and 152. A zero range stays 0, 0.
		int[] objects = { 0, 40, 100, 0, 0, 0, 64, 30, 101, 0, -16, 16, 128, 20, 103, 1, -24, 24 };
		assertArrayEquals(new int[] { 0, 40, 100, 0, 0, 0, 0, 0, 64, 30, 101, 2, 14, 46, 0, 1, 128, 20, 103, 1, 104, 152, 0, 1 },
				Phone.start().extractLedges(objects));
	}

	/** Endless levels join quarters of any two maps: every seam must pass the 36 pixel rule. */
	@Test
	public void everyMapKeepsTheRulesTheLevelCodeRestsOn() throws Exception {
		// A map file holds 132 column heights, then 16 skipped bytes, a record count, and records
		// of a short x followed by 10 more bytes.
		for (int level = 0; level < 16; level++) {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map" + level + ".dat"));
			byte[] heights = new byte[132];
			in.readFully(heights);
			in.skip(16);
			int count = in.readByte() & 0xFF;
			int x = Integer.MIN_VALUE;
			for (int k = 0; k < count; k++) {
				int next = in.readShort();
				assertTrue("records in x order", next >= x);
				x = next;
				in.skip(10);
			}
			// These columns sit on each side of the seams every 32 columns, so their heights must
			// stay within 18 of 64.
			for (int seam : new int[] { 33, 34, 65, 66, 97, 98 })
				assertTrue(Math.abs(heights[seam] - 64) <= 18);
			// ground where a life starts: x 32 + 512 * section
			for (int column : new int[] { 2, 3, 34, 35, 66, 67, 98, 99 })
				assertTrue(heights[column] < 96);
		}
	}
}
