/*
 * Runs the whole game on one canvas. startGame loads resources and hands control to runGame, which
 * loops between a title menu and a chain of levels, and playLevel plays each level frame by frame
 * on a shared back buffer. Frames are paced by tickCounter, which a ticker thread advances. Input
 * comes through pollKeys, which turns flag bits into per-slot hold counts, so a value of 1 means a
 * fresh press. Score, lives, power, option bits, sound players and several unlock flags are fields
 * shared by the menu, the level loop and the purchase prompts. Purchases go out as SMS on a
 * background thread, and the blocking prompt loops poll the sendResult field for the result.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Every screen, from the loading bar to the ending, is drawn by blocking loops on the calling
 * thread. None of them hands back control until it exits, so the synchronous repaint in
 * flushScreen is what makes each frame visible.
 */
public class GameScreen extends CommandCanvas {
	// result of the last SMS purchase: -1 pending, 0 sent, 1 failed
	public int sendResult;
	/**
	 * Decremented by sendFeeSms after each message; sendResult becomes 0 when it reaches zero.
	 */
	public int sendCount = 1;
	/**
	 * Price slot passed to sendQuick and SmsFeeApi.getPrice; each prompt sets it before calling
	 * showPurchasePrompt.
	 */
	public int feeIndex = 3;
	public String feeAmount;
	public int difficulty = 1;
	/**
	 * Channel tag handed to sendQuick; each purchase prompt writes its own value first.
	 */
	public String smsChannel = "";
	public Main app;
	/**
	 * Cached copy of a ScoreManager value, refreshed by showPlatformScore and addScore.
	 */
	private int savedScore = 0;
	public Image extraImage = null;

	/**
	 * Shown by showInfoScreen as a left-aligned block whose left edge comes from the widest line.
	 */
	private static final String[] infoLines = new String[]{
			"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\u8bf7", // For more great games
			"\u8bbf\u95ee\u6e38\u620f\u5e73\u53f0\uff1a", // visit the game platform:
			"wap.publisher.example",
			"WEB\u8bf7\u8bbf\u95ee\uff1a", // On the web visit:
			"www.publisher.example"
	};

	public final int EVT_IMAGE = 1;
	public final int EVT_TIMEOUT = 30;
	public final int EVT_PAUSE = 60;
	public final int EVT_EXPRESSION = 15;
	public final int EVT_PRECIOUS = 0;
	public final int EVT_NEGATIVE = -1;
	public final int EVT_POSITIVE = 1;

	private Graphics graphics;
	private PropertyFile textResources;
	/**
	 * One slot per track number 0 to 12. Only the slot for currentTrack is kept open, because
	 * playTrack closes it through stopTrack before starting another. stopTrack also nulls the
	 * slot, so the next play reloads the file.
	 */
	public Player[] musicPlayers = new Player[13];
	/**
	 * 32 samples of one wave: it rises from 0 to the peak 32767 at index 8, returns to 0 at 16 and
	 * falls to -32767 at 24. Callers scale it by dividing, e.g. 32767 / 1365 gives a 24 pixel
	 * wobble.
	 */
	public int[] sineTable = new int[]{0, 6392, 12539, 18204, 23170, 27245, 30273, 32138, 32767, 32138, 30273, 27245, 23170, 18204, 12539, 6392, 0, -6392, -12539, -18204, -23170, -27245, -30273, -32138, -32767, -32138, -30273, -27245, -23170, -18204, -12539, -6392};
	public boolean paused = false;
	public boolean backMenuOpen = false;
	public boolean skipRequested = false;
	public boolean lobbedShotsUnlocked = false;
	public boolean otherFramesUnlocked = false;
	public boolean superMode;
	public int lastMenuIndex = -1;
	public int bestScore = 0;
	public int unlockedLevel = 0;
	public int maxLevels = 15;
	public boolean retryFlag = false;
	// low nibble: lives, bits 4-5: sound, 0x100/0x200/0x400: options, bits 14-15: language
	public int settingsBits = 35;
	public int lives;
	public int score;
	public int powerLevel;
	public int maxSoundLevel = 2;
	public MIDlet midlet;
	/**
	 * Entry i is the flag mask for key slot i. By use, slots 0 and 1 step up and down, and 2 and 3
	 * step left and right. Slot 4 confirms (soft key 0) and slot 5 backs out (soft key 1). Slot 6
	 * is a second confirm in menus and the fire toggle in play, and slot 7 opens the in-game
	 * purchase.
	 */
	public int[] keyHeldMask = new int[]{131076, 524544, 65552, 262208, 2097152, 4194304, 1048608, 2048};
	/**
	 * Frames each slot has been held, capped at 5. pollKeys returns this same array, so a caller
	 * must read it before the next poll.
	 */
	public int[] keyHeld;
	public boolean inputDone;
	/**
	 * Advanced by the ticker thread; every frame loop waits for it to change, so no two frames run
	 * on the same tick.
	 */
	public int tickCounter;
	/**
	 * Height of the HUD bar above the play area; the play area origin is moved down by this much.
	 */
	public int topOffset = 30;
	/**
	 * Maps a sprite id (0 to 273) to its slot in the sprite bank, or -1 where the index file has
	 * no entry.
	 */
	public int[] spriteIndex;
	/**
	 * Maps a player frame id (0 to 59) to a slot in the frame bank. The highest id read is
	 * frameBase 40 plus pose 19, which is 59.
	 */
	public int[] frameIndex;
	/**
	 * True while playLevel runs; it gates the extra key path in onKeyChanged and the paint
	 * suppression in flushScreen.
	 */
	public static boolean rendering = false;
	public Image langImage = null;
	public Image brandImage = null;
	public boolean tickRunning = true;
	public boolean tickStopped = false;
	public int currentTrack = 0;
	public boolean trialActive = true;
	public boolean adVisible = true;
	public boolean bonusLocked;
	public boolean gameOverActive = true;
	public boolean continueAvailable = true;
	/**
	 * Frames spent in the current level. It is compared with 200 both for the trial prompt and for
	 * resuming from pause.
	 */
	public int trialTimer;
	/**
	 * Frames since the marquee last finished; the marquee starts drawing at 80.
	 */
	public int adTimer;
	public RecordStoreHelper saveStore;
	public boolean bought = false;
	/**
	 * Attached only to the looping tracks 0, 5 and 6. After DEVICE_UNAVAILABLE it waits a second
	 * and restarts the player only if currentTrack is unchanged, so a track switched away from in
	 * the meantime is not revived.
	 */
	public PlayerListener playerListener = new PlayerListener() {
		public void playerUpdate(Player player, String event, Object eventData) {
			if (event == PlayerListener.DEVICE_UNAVAILABLE) {
				try {
					int track = currentTrack;
					Thread.sleep(1000L);
					if (track == currentTrack)
						player.start();
				} catch (Exception ex) {
				}
			}
		}
	};
	public boolean quitToMenu = false;
	/**
	 * Companion state: x without the 32 pixel offset, y, sprite id (0 for none, otherwise 210 or
	 * 212), and a frame timer that sends the companion away at 200.
	 */
	public int[] bonusSprite = new int[4];
	public int playerX;
	public int playerY;
	public String langCode;
	/**
	 * Count of drawLoadingBar calls; the bar grows one step per five calls.
	 */
	public int loadProgress = 0;

	/**
	 * Must run before any score call, because addScore, showPlatformScore and the exit prompt all go
	 * through the ScoreManager and ScreenManager created here.
	 */
	public void initGameSystems() {
		Main.scoreManager = new ScoreManager(app);
		ScoreManager.setScale(1, 1);
		Main.screenManager = new ScreenManager(Main.display, Main.scoreManager, this);
	}

	/**
	 * Reads the platform score into savedScore, then asks the ScreenManager for its next screen;
	 * title item 1 uses this.
	 */
	private void showPlatformScore() {
		savedScore = ScoreManager.loadUpScore();
		ScreenManager.showNextScreen();
	}

	/**
	 * Adds points onto the stored play score, then caches the up score. endSession passes score /
	 * 100, so 12345 in-game points add 123.
	 */
	private void addScore(int points) {
		savedScore = ScoreManager.loadPlayScore();
		ScoreManager.setPlayScore(points + savedScore);
		savedScore = ScoreManager.loadUpScore();
	}

	/**
	 * Runs on the batch thread. Any failure lands in the catch and sets sendResult to 1, which the
	 * sending loop in showPurchasePrompt treats as finished.
	 */
	private void sendFeeSms() {
		try {
			app.sendQuick(smsChannel, feeIndex);
			--sendCount;
			if (sendCount <= 0)
				sendResult = 0;
			sleepMillis(10);
		} catch (Exception e) {
			sendResult = 1;
		}
	}

	/**
	 * Sets sendResult to -1 before starting the thread, so showPurchasePrompt keeps its sending
	 * screen up until sendFeeSms writes 0 or 1. All callers pass 1, which gives exactly one
	 * sendQuick call: the loop runs for i = 0, the send drops sendCount to 0, and the loop ends.
	 */
	private void startSmsBatch(int count) {
		sendResult = -1;
		sendCount = count;
		new Thread() {
			public void run() {
				for (int i = 0; i < sendCount; ++i)
					triggerSms(GameScreen.this);
			}
		}.start();
		System.out.println("send end");
		Main.display.setCurrent(this);
	}

	/**
	 * Ends the MIDlet without opening anything else; the info screen's back key leads here.
	 */
	private void exitGame() {
		app.destroyApp(false);
		app.notifyDestroyed();
	}

	/**
	 * Opens the publisher page through platformRequest and then shuts down. Failures in either
	 * step are swallowed, so the shutdown is still attempted.
	 */
	private void exitWithWebsite() {
		try {
			app.platformRequest("http://wap.publisher.example");
		} catch (Exception e) {
		}
		try {
			app.destroyApp(false);
			app.notifyDestroyed();
			app.notifyAll();
		} catch (Exception e) {
		}
	}

	/**
	 * Blocks until slot 4 is freshly pressed, redrawing about every 120 ms. The second value shown
	 * is score / 100, e.g. 7000 gives 70. The background goes through the graphics field and the
	 * text through g; callers pass graphics, so both reach the same buffer.
	 */
	private void showScores(Graphics g) {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		while (true) {
			sleepMillis(100);
			setOrigin(graphics, 0, 0);
			graphics.setColor(0x330099);
			fillRectAt(graphics, 0, 0, 176, 220);
			graphics.setColor(0xFFFFFF);
			int y = 70;
			g.drawString("\u6e38\u620f\u79ef\u5206:", 88, y, Graphics.TOP | Graphics.HCENTER);
			y += 20;
			g.drawString("" + score, 88, y, Graphics.TOP | Graphics.LEFT);
			y += 20;
			g.drawString("\u5e73\u53f0\u79ef\u5206:", 88, y, Graphics.TOP | Graphics.HCENTER);
			y += 20;
			g.drawString("" + score / 100, 88, y, Graphics.TOP | Graphics.HCENTER);
			y += 20;
			this.setSoftKeyLabel(0, "\u786e\u5b9a");
			this.setSoftKeyLabel(1, null);
			flushScreen();
			if (pollKeys()[4] == 1)
				return;
			sleepMillis(20);
		}
	}

	/**
	 * Purchase prompt shared by the trial, item and continue offers. Confirm starts an SMS batch
	 * of count messages and then shows a sending screen. That screen returns once sendResult is 0
	 * or 1, or when back is pressed, which leaves sendResult at -1. Back on the prompt itself also
	 * returns with sendResult -1, so callers must treat anything but 0 as failure.
	 */
	private void showPurchasePrompt(Graphics g, String[] lines, int count) {
		int maxWidth = 0;
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		for (int i = 0; i < lines.length; ++i)
			if (maxWidth < font.stringWidth(lines[i]))
				maxWidth = font.stringWidth(lines[i]);
		// Left edge that centres the widest line on the 176 pixel screen; e.g. a 120 pixel line
		// gives x = 28.
		int x = (176 - maxWidth) / 2;
		while (true) {
			sleepMillis(100);
			setOrigin(graphics, 0, 0);
			graphics.setColor(0x330099);
			fillRectAt(graphics, 0, 0, 176, 220);
			graphics.setColor(0xFFFFFF);
			// Centres the block vertically using the font height plus one pixel per line, then
			// lifts it 20 pixels.
			int y = (220 - lines.length * (font.getHeight() + 1)) / 2;
			y -= 20;
			for (int i = 0; i < lines.length; ++i) {
				g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
				y += font.getHeight() + 1;
			}
			this.setSoftKeyLabel(0, "\u786e\u5b9a");
			this.setSoftKeyLabel(1, "\u8fd4\u56de");
			flushScreen();
			int[] keys = pollKeys();
			if (keys[4] == 1) {
				startSmsBatch(count);
				this.resetKeyFlags();
				sleepMillis(200);
				while (true) {
					int[] sendKeys = pollKeys();
					flushScreen();
					graphics.setColor(0x330099);
					fillRectAt(graphics, 0, 0, 176, 220);
					graphics.setColor(0xFFFFFF);
					graphics.drawString("\u4fe1\u606f\u53d1\u9001\u4e2d", 88, 110, Graphics.TOP | Graphics.HCENTER);
					// sendResult is written by the batch thread, so any value of 0 or above means
					// the send has finished.
					if (sendResult >= 0 || sendKeys[5] == 1) {
						return;
					}
					sleepMillis(40);
				}
			}
			if (keys[5] == 1) {
				sendResult = -1;
				return;
			}
			sleepMillis(20);
		}
	}

	/**
	 * Last screen of the exit path. Confirm opens the web page and exits, back exits directly, and
	 * both end the MIDlet before returning.
	 */
	private void showInfoScreen(Graphics g) {
		int maxWidth = 0;
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		for (int i = 0; i < infoLines.length; ++i) {
			if (maxWidth < font.stringWidth(infoLines[i]))
				maxWidth = font.stringWidth(infoLines[i]);
		}
		int x = (176 - maxWidth) / 2;
		while (true) {
			sleepMillis(100);
			setOrigin(graphics, 0, 0);
			graphics.setColor(0x330099);
			fillRectAt(graphics, 0, 0, 176, 220);
			graphics.setColor(0xFFFFFF);
			int y = (220 - infoLines.length * (font.getHeight() + 1)) / 2;
			for (int i = 0; i < infoLines.length; ++i) {
				g.drawString(infoLines[i], x, y, Graphics.TOP | Graphics.LEFT);
				y += font.getHeight() + 1;
			}
			this.setSoftKeyLabel(0, "\u786e\u5b9a");
			this.setSoftKeyLabel(1, "\u9000\u51fa");
			flushScreen();
			int[] keys = pollKeys();
			if (keys[4] == 1) {
				exitWithWebsite();
				return;
			}
			if (keys[5] == 1) {
				exitGame();
				return;
			}
			sleepMillis(10);
		}
	}

	/**
	 * Builds the score systems first and sizes keyHeld to match keyHeldMask so pollKeys can index
	 * it. It then reads the purchase flag, so the trial check in playLevel sees it from the first
	 * level on.
	 */
	public GameScreen(Main app) {
		this.app = app;
		initGameSystems();
		keyHeld = new int[keyHeldMask.length];
		saveStore = new RecordStoreHelper();
		loadBuyFlag();
	}

	/**
	 * Record 1 of the store "buy" holding "1" marks the game as bought, and any other stored value
	 * is overwritten with "0". With no record, or on any error, bought stays false.
	 */
	private void loadBuyFlag() {
		try {
			saveStore.open("buy");
			if (saveStore.hasRecord(1)) {
				if (saveStore.readString(1).equals("1")) {
					bought = true;
				} else {
					saveStore.writeString(1, "0");
					bought = false;
				}
			}
			saveStore.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the purchase into record 1. Errors are ignored, so bought may be true in memory only.
	 */
	private void saveBuyFlag() {
		try {
			saveStore.open("buy");
			saveStore.writeString(1, "1");
			saveStore.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Turns the flag bits from takeKeyFlags into hold counts. A slot counts up by one per poll
	 * while its mask matches, capped at 5, and drops to 0 when the mask stops matching. Callers
	 * test == 1 for a fresh press and > 0 for a held key; holding for six polls reads 1, 2, 3, 4,
	 * 5, 5.
	 */
	public int[] pollKeys() {
		int mask = this.takeKeyFlags();
		for (int i = 0; i < keyHeldMask.length; ++i) {
			if ((mask & keyHeldMask[i]) != 0) {
				if (++keyHeld[i] > 5)
					keyHeld[i] = 5;
			} else {
				keyHeld[i] = 0;
			}
		}
		return keyHeld;
	}

	/**
	 * Interruption is swallowed, and the yield gives the ticker and SMS threads a turn.
	 */
	public void sleepMillis(int ms) {
		try {
			Thread.sleep(ms);
			Thread.yield();
		} catch (Exception e) {
		}
	}

	/**
	 * Blocking options loop over six rows: sound, three option bits, lives and language. Up and
	 * down move the selection, and left and right change the selected value and redraw. Confirm
	 * applies a language change, if there is one, and returns. Back restores the bits held on
	 * entry and returns.
	 */
	public void showSetupMenu(Image[] spriteBank) throws Throwable {
		int selectedItem = 0;
		int startedAt = settingsBits;
		MenuLoop: while (true) {
			this.setSoftKeyLabel(0, textResources.getValue("softkey.ok"));
			this.setSoftKeyLabel(1, textResources.getValue("softkey.back"));
			setOrigin(graphics, 0, 20);
			graphics.setColor(0);
			fillRectAt(graphics, 0, -20, 176, 35);
			graphics.setColor(0xFFFFFF);
			drawText(graphics, textResources.getValue("game.setup"), (176 - measureText(font, textResources.getValue("game.setup"))) / 2, 5);
			setOrigin(graphics, 0, 40);
			graphics.setColor(0x330099);
			fillRectAt(graphics, 0, -10, 176, 220);
			int rowH = 20;
			int topIndex;
			// Counts how many rows must scroll off the top so the selected row still fits above
			// the soft key area. With six 20 pixel rows this stays 0 unless commandPadding is
			// large.
			for (topIndex = 0; (selectedItem - topIndex) * rowH > 220 - CommandCanvas.commandPadding - 40; ++topIndex) {
			}
			for (int k = topIndex; k < 1; ++k) {
				drawImageAt(graphics, spriteBank[spriteIndex[260 + k]], 35, (k - topIndex) * rowH + 2);
			}
			drawImageAt(graphics, spriteBank[spriteIndex[252]], 70 - spriteBank[spriteIndex[252]].getWidth() + 30, (0 - topIndex) * rowH + 8 - 4);
			drawImageAt(graphics, spriteBank[spriteIndex[251]], 140, (0 - topIndex) * rowH + 8 - 4);
			graphics.setColor(0);
			fillRectAt(graphics, 0, 180, 176, 20);
			graphics.setColor(0xFFFFFF);

			// Only the first row's value is drawn: "no" when the sound field is 0, "yes" for any
			// other value.
			if (topIndex == 0) {
				switch ((settingsBits >> 4) & 3) {
				case 0:
					drawText(graphics, textResources.getValue("game.no"), 120 - measureText(font, textResources.getValue("game.no")) / 2, 0 * rowH + lineHeight);
					break;
				default:
					drawText(graphics, textResources.getValue("game.yes"), 120 - measureText(font, textResources.getValue("game.yes")) / 2, 0 * rowH + lineHeight);
					break;
				}
			}
			// A caption under the rows names the selected setting.
			switch (selectedItem) {
			case 0:
				drawText(graphics, textResources.getValue("game.tone"), 88 - measureText(font, textResources.getValue("game.tone")) / 2, 140);
				break;
			case 1:
				drawText(graphics, textResources.getValue("game.fire"), 88 - measureText(font, textResources.getValue("game.fire")) / 2, 160 + lineHeight);
				break;
			case 2:
				drawText(graphics, textResources.getValue("game.stone"), 88 - measureText(font, textResources.getValue("game.stone")) / 2, 160 + lineHeight);
				break;
			case 3:
				drawText(graphics, textResources.getValue("game.snake"), 88 - measureText(font, textResources.getValue("game.snake")) / 2, 160 + lineHeight);
				break;
			case 4:
				drawText(graphics, textResources.getValue("game.life"), 88 - measureText(font, textResources.getValue("game.life")) / 2, 160 + lineHeight);
				break;
			case 5:
				drawText(graphics, textResources.getValue("game.language"), 88 - measureText(font, textResources.getValue("game.language")) / 2, 160 + lineHeight);
				break;
			default:
				break;
			}
			inputDone = false;
			flushScreen();
			while (!inputDone) {
				int[] keys = pollKeys();
				// Left and right are checked first; while either is freshly pressed, the loop
				// drops through to the switch below, which edits the selected setting.
				if (keys[2] != 1 && keys[3] != 1) {
					if (keys[0] == 1) {
						// Wraps upward: from row 0, (0 + 5) % 6 gives row 5.
						selectedItem = (selectedItem + 5) % 6;
						break;
					}
					if (keys[1] == 1) {
						selectedItem = (selectedItem + 1) % 6;
						break;
					}
					if (keys[4] != 1 && keys[6] != 1) {
						if (keys[5] == 1) {
							settingsBits = startedAt;
							return;
						}
						sleepMillis(10);
						continue;
					}
					// Language sits in bits 14 and 15. Texts and language images are reloaded only
					// if that value differs from the one on entry.
					if (((settingsBits & 0xF000) >> 14) != ((startedAt & 0xF000) >> 14)) {
						// Value 0 follows the device locale. An "en" locale picks English and "zh"
						// picks Chinese; any other locale keeps the current langCode. A missing
						// property makes toLowerCase throw, and the catch then picks Chinese.
						if (((settingsBits & 0xF000) >> 14) == 0) {
							try {
								String language = System.getProperty("microedition.locale").toLowerCase();
								if (language.startsWith("en")) {
									langCode = "en";
								} else if (language.startsWith("zh")) {
									langCode = "cn";
								}
							} catch (Exception e) {
								langCode = "cn";
							}
						} else if (((settingsBits & 0xF000) >> 14) == 1) {
							langCode = "en";
						} else {
							langCode = "cn";
						}

						// The title image, the text table and the language-dependent sprite slots
						// are reloaded together, so menus and HUD switch at the same time.
						langImage = langCode.equals("cn") ? Image.createImage("/t_cn.png") : Image.createImage("/t_en.png");

						textResources = new PropertyFile(midlet, "/text__" + langCode + ".txt");

						DataInputStream inputStream = null;
						try {
							// The per-language pack holds length-prefixed images in exactly this
							// slot order. A read failure stops the sequence and leaves the
							// remaining slots with their old images.
							inputStream = new DataInputStream(getClass().getResourceAsStream("/" + langCode + "_img.dat"));
							spriteBank[139] = readImage(inputStream);
							spriteBank[140] = readImage(inputStream);
							spriteBank[141] = readImage(inputStream);
							spriteBank[144] = readImage(inputStream);
							spriteBank[145] = readImage(inputStream);
							spriteBank[146] = readImage(inputStream);
							spriteBank[147] = readImage(inputStream);
							spriteBank[149] = readImage(inputStream);
							spriteBank[165] = readImage(inputStream);
							spriteBank[174] = readImage(inputStream);
							spriteBank[175] = readImage(inputStream);
							spriteBank[176] = readImage(inputStream);
							spriteBank[177] = readImage(inputStream);
							spriteBank[178] = readImage(inputStream);
							spriteBank[179] = readImage(inputStream);
							inputStream.close();
						} catch (Exception e) {
							try {
								inputStream.close();
							} catch (Exception e2) {
							}
						}
					}
					// Confirm returns even when nothing changed; the edited bits stay in effect.
					return;
				}
				switch (selectedItem) {
				case 0:
					if (keys[2] == 1)
						settingsBits = (settingsBits & 0xFF0F) + ((((settingsBits >> 4) & 0xF) + 1) % (maxSoundLevel + 1) << 4) + ((((settingsBits >> 4) & 0xF) + 1) % (maxSoundLevel + 1) << 4);
					if (keys[3] == 1)
						settingsBits = (settingsBits & 0xFF0F) + ((((settingsBits >> 4) & 0xF) + 1) % (maxSoundLevel + 1) << 4) + ((((settingsBits >> 4) & 0xF) + 1) % (maxSoundLevel + 1) << 4);
					continue MenuLoop;
				case 1:
					// Each option row flips one bit. extractBlocks reads 0x100 and 0x200 when the
					// next level is built, and 0x400 stops id 136 enemies from firing back.
					settingsBits ^= 0x100;
					continue MenuLoop;
				case 2:
					settingsBits ^= 0x200;
					continue MenuLoop;
				case 3:
					settingsBits ^= 0x400;
					continue MenuLoop;
				case 4:
					if (keys[2] == 1)
						settingsBits = (settingsBits & 0xFFF0) + ((settingsBits & 0xF) + 9) % 10;
					if (keys[3] == 1)
						settingsBits = (settingsBits & 0xFFF0) + ((settingsBits & 0xF) + 1) % 10;
					continue MenuLoop;
				case 5:
					if (keys[2] == 1) {
						// Language cycles through 0 (device), 1 (English) and 2 (Chinese). Mask
						// 0xFFF keeps the low twelve bits, and the new value goes back at bit 14.
						// Left from 0 gives (0 + 2) % 3 = 2.
						settingsBits = (settingsBits & 0xFFF) + (((((settingsBits & 0xF000) >> 14) & 0xF) + 2) % 3 << 14);
					}
					if (keys[3] == 1) {
						settingsBits = (settingsBits & 0xFFF) + (((((settingsBits & 0xF000) >> 14) & 0xF) + 1) % 3 << 14);
					}
					continue MenuLoop;
				default:
					continue MenuLoop;
				}
			}
		}
	}

	/**
	 * Scrollable text panel for help or about. The wrapped lines come from textResources, fitted
	 * to the panel width less two pixels. Up and down scroll one line at a time, and confirm or
	 * slot 6 returns.
	 */
	public void showHelpOrAbout(boolean isHelp) {
		int scrollOffset = 0;
		int areaW = 176;
		int areaH = 220;
		int marginY = 10;
		int marginX = 10;
		int padding = 10;
		// Rows that fit: the screen height less the soft key area, both margins and both paddings,
		// divided by the row pitch. With commandPadding 20 and lineHeight 14, for example, this
		// gives (220 - 20 - 20 - 20) / 16 = 10.
		int visibleLines = (areaH - CommandCanvas.commandPadding - marginY * 2 - padding * 2) / (lineHeight + 2);
		int textW = areaW - marginX * 2;
		int panelH = padding * 2 + (lineHeight + 2) * visibleLines;
		String[] lines;
		if (isHelp)
			lines = textResources.getWrappedValue("help", 0, font, areaW - marginX * 2 - 2);
		else
			lines = textResources.getWrappedValue("about", 0, font, areaW - marginX * 2 - 2);
		while (true) {
			this.setSoftKeyLabel(0, textResources.getValue("softkey.ok"));
			this.setSoftKeyLabel(1, null);
			setOrigin(graphics, 0, 0);
			graphics.setColor(0);
			fillRectAt(graphics, 0, 0, 176, 220);
			graphics.setColor(0);
			fillRectAt(graphics, marginX - 2, marginY - 2, textW + 4, panelH + 4);
			graphics.setColor(0xFFFFFF);
			fillRectAt(graphics, marginX - 1, marginY - 1, textW + 2, panelH + 2);
			graphics.setColor(0xFFD700);
			fillRectAt(graphics, marginX, marginY, textW, panelH);
			graphics.setColor(0);
			for (int i = 0; i < visibleLines; ++i) {
				// The last array entry is never drawn, and both scroll bounds below use
				// lines.length - 1 the same way.
				if (scrollOffset + i < lines.length - 1)
					drawText(graphics, lines[scrollOffset + i], marginX + 3, marginY + padding + i * (lineHeight + 2) + 1 + font.getHeight());
			}
			// scroll arrows
			if (scrollOffset != 0 && lines.length - 1 > visibleLines) {
				// Three shrinking lines make a small up arrow above the panel, shown only when the
				// text is scrolled down.
				graphics.drawLine(areaW / 2 - 2, marginY + padding / 2 - 2, areaW / 2 + 3, marginY + padding / 2 - 2);
				graphics.drawLine(areaW / 2 - 1, marginY + padding / 2 - 3, areaW / 2 + 2, marginY + padding / 2 - 3);
				graphics.drawLine(areaW / 2, marginY + padding / 2 - 4, areaW / 2 + 1, marginY + padding / 2 - 4);
			}
			// A down arrow under the panel shows while more lines lie below; e.g. 25 entries with
			// 10 visible rows allow offsets 0 to 14.
			if (scrollOffset < lines.length - 1 - visibleLines) {
				graphics.drawLine(areaW / 2 - 2, marginY + panelH - padding / 2 + 2, areaW / 2 + 3, marginY + panelH - padding / 2 + 2);
				graphics.drawLine(areaW / 2 - 1, marginY + panelH - padding / 2 + 3, areaW / 2 + 2, marginY + panelH - padding / 2 + 3);
				graphics.drawLine(areaW / 2, marginY + panelH - padding / 2 + 4, areaW / 2 + 1, marginY + panelH - padding / 2 + 4);
			}
			inputDone = false;
			flushScreen();
			while (!inputDone) {
				int[] keys = pollKeys();
				if (keys[0] == 1) {
					if (--scrollOffset < 0)
						scrollOffset = 0;
					break;
				}
				// Scrolling down is ignored when everything fits; otherwise the offset is capped
				// at lines.length - 1 - visibleLines.
				if (keys[1] == 1 && lines.length > visibleLines) {
					++scrollOffset;
					if (scrollOffset > lines.length - 1 - visibleLines)
						scrollOffset = lines.length - 1 - visibleLines;
					break;
				}
				if (keys[4] == 1)
					return;
				if (keys[6] == 1)
					return;
				sleepMillis(10);
			}
		}
	}

	/**
	 * Canvas callback when the screen is shown again. MarqueeText's purchase prompt says which
	 * prompt ran last: 0 the trial, 1 the in-game purchase, 2 the continue offer. Key flags are
	 * reset unless it is 0 or 2. Music resumes only when not paused: always for prompt
	 * 2, and for any other prompt except 0 when the current track is not 0.
	 */
	public void showNotify() {
		if (MarqueeText.getPurchasePrompt() != 2 && MarqueeText.getPurchasePrompt() != 0) {
			this.resetKeyFlags();
		}
		if (currentTrack != 0 && !paused && MarqueeText.getPurchasePrompt() != 0 && MarqueeText.getPurchasePrompt() != 2) {
			playCurrentTrack();
		} else if (!paused && MarqueeText.getPurchasePrompt() == 2) {
			playCurrentTrack();
		}
		flushScreen();
	}

	/**
	 * Canvas callback when the screen is hidden: drops pending keys and closes the current player,
	 * which playCurrentTrack reloads later.
	 */
	public void hideNotify() {
		this.resetKeyFlags();
		stopTrack();
	}

	/**
	 * Loads "/<track>.mid" as a MIDI player, realized and prefetched so that start has little
	 * delay. Returns null on any failure, and playTrack checks for that before starting.
	 */
	public Player loadTrack(int track) {
		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream("/" + track + ".mid"), "audio/midi");
			player.realize();
			player.prefetch();
			if (track == 0 || track == 5 || track == 6) {
				player.addPlayerListener(playerListener);
			}
			return player;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Restarts whatever currentTrack names; used after the pause screen, the back menu, and when
	 * the canvas is shown again.
	 */
	public void playCurrentTrack() {
		playTrack(currentTrack);
	}

	/**
	 * Only tracks 0 to 7 can play. Requests for 8 to 12, which playLevel makes on jumps, pickups
	 * and hits, return without sound. Tracks 0, 5 and 6 loop and need bit 1 of the sound field;
	 * the others play once and need the field to be non-zero. So sound 1 gives effects only and
	 * sound 2 gives both.
	 */
	public void playTrack(int track) {
		try {
			if (track <= 7) {
				if (track != 0 && track != 5 && track != 6) {
					// one-shot sound effects
					if ((settingsBits >> 4 & 3) != 0) {
						// Only one player is kept open: the player for the previous currentTrack
						// is closed before the new one is loaded.
						stopTrack();
						if (musicPlayers[track] == null) {
							musicPlayers[track] = loadTrack(track);
						}
						if (musicPlayers[track] != null) {
							currentTrack = track;
							musicPlayers[track].setLoopCount(1);
							musicPlayers[track].start();
						}
					}
				} else if ((settingsBits >> 4 & 2) != 0) {
					// looping background music
					stopTrack();
					if (musicPlayers[track] == null) {
						musicPlayers[track] = loadTrack(track);
					}
					if (musicPlayers[track] != null) {
						currentTrack = track;
						musicPlayers[track].setLoopCount(-1);
						musicPlayers[track].start();
					}
				}
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Stops, frees and closes the player for currentTrack and clears its slot, so a later play
	 * rebuilds it from the resource.
	 */
	public void stopTrack() {
		try {
			if (musicPlayers != null && musicPlayers[currentTrack] != null) {
				musicPlayers[currentTrack].stop();
				musicPlayers[currentTrack].deallocate();
				musicPlayers[currentTrack].close();
				musicPlayers[currentTrack] = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exits only by a throw. Each pass of GameLoop resets the run state and shows the title menu
	 * until Start is chosen. It then plays levels from 0 upward until one is lost or quit, or
	 * until the player declines to continue after the ending. Levels 0 to 15 come from their own
	 * map files; later ones are stitched together from random quarters.
	 */
	public void runGame(Image[] spriteBank, Image[] playerFrames) throws Throwable {
		GameLoop: while (true) {
			score = 0;
			superMode = false;
			powerLevel = 0;
			playTrack(7);
			boolean selectionPending = true;
			// secret key sequences on the title menu
			int[][] keyCombos = new int[][]{
					new int[]{2, 2, 3, 3, 0, 0, 1, 1},
					new int[]{0, 2, 1, 3, 0, 2, 1, 3, 0, 2, 1, 3, 0, 2, 1, 3},
					new int[]{1, 1, 0, 1, 1, 0, 0, 1, 2, 3},
			};
			// How far each title sequence has been matched. It survives menu redraws, is reset on
			// every GameLoop pass, and stays at the sequence length once complete, so a finished
			// slot is skipped.
			int[] comboProgress = new int[3];
			otherFramesUnlocked = false;
			lobbedShotsUnlocked = false;
			int menuIndex = 0;
			MenuLoop: while (selectionPending) {
				this.setSoftKeyLabel(0, textResources.getValue("softkey.ok"));
				this.setSoftKeyLabel(1, textResources.getValue("softkey.quit"));

				graphics.setColor(0x330099);
				fillRectAt(graphics, 0, 0, 176, 220);

				setOrigin(graphics, 0, topOffset);
				drawImageAt(graphics, langImage, 88 - langImage.getWidth() / 2, 25);

				graphics.setColor(0);
				fillRectAt(graphics, 0, -topOffset, 176, topOffset + 15);
				fillRectAt(graphics, 0, 96, 176, 124);

				// Centres the high-score label, eight 8 pixel digits and a 10 pixel gap, clamped
				// at the left edge.
				int hiscoreX = (176 - spriteBank[spriteIndex[239]].getWidth() - 56 - 10) / 2;
				drawImageAt(graphics, spriteBank[spriteIndex[239]], hiscoreX < 0 ? 0 : hiscoreX, 0);
				drawImageAt(graphics, spriteBank[spriteIndex[221]], 88 - spriteBank[spriteIndex[221]].getWidth() / 2, 121);

				int digitX = hiscoreX + spriteBank[spriteIndex[239]].getWidth() + 10;
				int divisor = 10000000;
				// Eight digits with leading zeros, most significant first; bestScore 12345 draws
				// 00012345.
				while (divisor > 0) {
					drawImageAt(graphics, spriteBank[spriteIndex[240 + bestScore / divisor % 10]], digitX, 1);
					digitX += 8;
					divisor /= 10;
				}

				// Caption for the selected item. Item 1 loads its picture from "/jf.png" on first
				// use.
				switch (menuIndex) {
				case 0:
					drawImageAt(graphics, spriteBank[spriteIndex[235]], 88 - spriteBank[spriteIndex[235]].getWidth() / 2, 102);
					break;
				case 1:
					if (extraImage == null) {
						try {
							extraImage = Image.createImage("/jf.png");
						} catch (Exception e) {
						}
					}
					graphics.setColor(255, 255, 255);
					drawImageAt(graphics, extraImage, 88 - extraImage.getWidth() / 2, 102);
					break;
				case 2:
					drawImageAt(graphics, spriteBank[spriteIndex[268]], 88 - spriteBank[spriteIndex[268]].getWidth() / 2, 102);
					break;
				case 3:
					drawImageAt(graphics, spriteBank[spriteIndex[269]], 88 - spriteBank[spriteIndex[269]].getWidth() / 2, 102);
					break;
				case 4:
					drawImageAt(graphics, spriteBank[spriteIndex[270]], 88 - spriteBank[spriteIndex[270]].getWidth() / 2, 102);
					break;
				case 5:
					drawImageAt(graphics, spriteBank[spriteIndex[271]], 88 - spriteBank[spriteIndex[271]].getWidth() / 2, 102);
					break;
				default:
					break;
				}
				if (menuIndex == 5 && langCode.equals("VVV")) {
					drawImageAt(graphics, spriteBank[spriteIndex[251]], 88 - spriteBank[spriteIndex[235]].getWidth() / 2 + spriteBank[spriteIndex[235]].getWidth() + 28, 102);
					drawImageAt(graphics, spriteBank[spriteIndex[252]], 88 - spriteBank[spriteIndex[235]].getWidth() / 2 - 28 - spriteBank[spriteIndex[252]].getWidth(), 102);
				} else {
					// Item 1's picture is wider, so the side arrows move out a further 12 pixels.
					int extraAdjust = (menuIndex == 1) ? 12 : 0;
					drawImageAt(graphics, spriteBank[spriteIndex[251]], 88 - spriteBank[spriteIndex[235]].getWidth() / 2 + spriteBank[spriteIndex[235]].getWidth() + 6 + extraAdjust, 102);
					drawImageAt(graphics, spriteBank[spriteIndex[252]], 88 - spriteBank[spriteIndex[235]].getWidth() / 2 - 6 - spriteBank[spriteIndex[252]].getWidth() - extraAdjust, 102);
				}

				inputDone = false;
				flushScreen();
				resetKeyFlags();
				while (!inputDone) {
					int[] keys = pollKeys();
					// A fresh press of any key other than the expected one resets that sequence,
					// and the expected key then advances it. A wrong key that equals the first
					// entry therefore restarts at 1; for slot 0, the presses 2, 2, 2 leave
					// progress at 1.
					for (int slot = 0; slot < 3; slot++) {
						if (keyCombos[slot].length > comboProgress[slot]) {
							for (int key = 0; key < keys.length; key++) {
								if (keys[key] == 1 && key != keyCombos[slot][comboProgress[slot]]) {
									comboProgress[slot] = 0;
								}
							}
							if (keys[keyCombos[slot][comboProgress[slot]]] == 1) {
								++comboProgress[slot];
								// A finished sequence ends the input wait so the menu redraws.
								// Slot 1 sets lobbedShotsUnlocked, slot 2 sets otherFramesUnlocked
								// (other player frames and icons), and slot 0 only requests a cue.
								if (keyCombos[slot].length <= comboProgress[slot]) {
									if (slot == 0 && unlockedLevel < maxLevels) {
										playTrack(12);
									}
									if (slot == 1) {
										playTrack(12);
										lobbedShotsUnlocked = true;
									}
									if (slot == 2) {
										playTrack(12);
										otherFramesUnlocked = true;
									}
									inputDone = true;
								}
							}
						}
					}

					// Back on the title opens the same exit prompt as item 5.
					if (keys[5] == 1) {
						if ((settingsBits >> 4 & 3) != 0) {
							try {
								stopTrack();
							} catch (Throwable t) {
							}
						}
						while (true) {
							try {
								sleepMillis(100);
							} catch (Exception e) {
							}
							setOrigin(graphics, 0, 0);
							graphics.setColor(0x330099);
							fillRectAt(graphics, 0, 0, 176, 220);
							graphics.setColor(0xFFFFFF);
							drawText(graphics, textResources.getValue("game.exit"), (176 - measureText(font, textResources.getValue("game.exit"))) / 2, (220 - lineHeight) / 2 + lineHeight);
							this.setSoftKeyLabel(0, textResources.getValue("game.yes"));
							this.setSoftKeyLabel(1, textResources.getValue("game.no"));
							flushScreen();
							int[] confirmKeys = pollKeys();
							// Yes leads to the score form when the platform score is at least
							// 5000; otherwise it goes to the info screen, which exits.
							if (confirmKeys[4] == 1) {
								if (ScoreManager.loadUpScore() >= 5000) {
									ScreenManager.showScoreForm();
									continue MenuLoop;
								}
								showInfoScreen(graphics);
								continue MenuLoop;
							}
							if (confirmKeys[5] == 1) {
								continue MenuLoop;
							}
							sleepMillis(10);
						}
					}
					if (keys[2] == 1) {
						// Left wraps: from item 0, (0 + 5) % 6 gives item 5.
						menuIndex = (menuIndex + 5) % 6;
						break;
					}
					if (keys[3] == 1) {
						menuIndex = (menuIndex + 1) % 6;
						break;
					}
					if (keys[4] == 1 || keys[6] == 1) {
						switch (menuIndex) {
						// Start ends the menu loop so the level sequence below runs.
						case 0:
							retryFlag = false;
							selectionPending = false;
							continue MenuLoop;
						case 1:
							showPlatformScore();
							sleepMillis(1000);
							continue MenuLoop;
						case 2:
							showSetupMenu(spriteBank);
							continue MenuLoop;
						case 3:
							showHelpOrAbout(true);
							continue MenuLoop;
						case 4:
							showHelpOrAbout(false);
							continue MenuLoop;
						case 5:
							if ((settingsBits >> 4 & 3) != 0) {
								try {
									stopTrack();
								} catch (Throwable t) {
								}
							}
							while (true) {
								sleepMillis(100);
								setOrigin(graphics, 0, 0);
								graphics.setColor(0x330099);
								fillRectAt(graphics, 0, 0, 176, 220);
								graphics.setColor(0xFFFFFF);
								drawText(graphics, textResources.getValue("game.exit"), (176 - measureText(font, textResources.getValue("game.exit"))) / 2, (220 - lineHeight) / 2 + lineHeight);
								this.setSoftKeyLabel(0, textResources.getValue("game.yes"));
								this.setSoftKeyLabel(1, textResources.getValue("game.no"));
								flushScreen();
								int[] confirmKeys = pollKeys();
								if (confirmKeys[4] == 1) {
									if (ScoreManager.loadUpScore() >= 5000) {
										ScreenManager.showScoreForm();
										continue MenuLoop;
									}
									showInfoScreen(graphics);
									continue MenuLoop;
								}
								if (confirmKeys[5] == 1) {
									continue MenuLoop;
								}
								sleepMillis(10);
							}
						default:
							continue MenuLoop;
						}
					}
					sleepMillis(10);
				}
			}

			int showBlank = 0;
			// lives counts spare lives: the default field 3 gives 2, and a pending retryFlag costs
			// one more.
			lives = (settingsBits & 0xF) - 1;
			if (retryFlag) {
				retryFlag = false;
				lives--;
			}
			System.out.println("lives == " + lives);
			// level counts from 0; world is level / 4 and round is level % 4, so level 7 is world
			// 1, round 3.
			int level = 0;
			this.setSoftKeyLabel(0, null);
			this.setSoftKeyLabel(1, null);
			if (showBlank != 0) {
				graphics.setColor(0x330099);
				fillRectAt(graphics, 0, 0, 176, 220);
			} else {
				do {
					byte[] heightMap = new byte[132];
					byte[] palette = new byte[16];
					int[] objects;

					if (level < 16) {
						// Map file layout: 132 height bytes, then 16 palette bytes (four per
						// section: tile base, then red, green and blue), then a count byte, then
						// count records of six shorts each.
						DataInputStream mapStream = new DataInputStream(getClass().getResourceAsStream("/map" + level + ".dat"));
						mapStream.readFully(heightMap);
						mapStream.readFully(palette);
						// The count byte is read unsigned, so a map holds up to 255 records.
						objects = new int[(mapStream.readByte() & 0xFF) * 6];
						for (int k = 0; k < objects.length; k += 6) {
							objects[k + 0] = mapStream.readShort();
							objects[k + 1] = mapStream.readShort();
							objects[k + 2] = mapStream.readShort();
							objects[k + 3] = mapStream.readShort();
							objects[k + 4] = mapStream.readShort();
							objects[k + 5] = mapStream.readShort();
						}
						mapStream.close();
					} else {
						// endless levels: stitch four random map quarters together
						Random rnd = new Random(System.currentTimeMillis());
						int[] segmentIds = new int[4];
						int[][] mergedSegments = new int[4][];
						// Repeats the draw until every seam step is at most 36; heights 64 and 104
						// at indexes 33 and 34 differ by 40 and force a redraw.
						do {
							for (int seg = 0; seg < 4; seg++) {
								mergedSegments[seg] = null;
							}
							// The first three quarters come from any of maps 0 to 15.
							segmentIds[0] = rnd.nextInt() & 0xF;
							segmentIds[1] = rnd.nextInt() & 0xF;
							segmentIds[2] = rnd.nextInt() & 0xF;
							// On a boss round (level % 4 == 3) the last quarter comes from map 3,
							// 7, 11 or 15, which are the round 3 maps under the world * 4 + round
							// numbering. Otherwise it comes from a round 0 to 2 map of a random
							// world.
							if ((level & 3) == 3) {
								segmentIds[3] = (rnd.nextInt() & 3) * 4 + 3;
							} else {
								segmentIds[3] = (rnd.nextInt() & 3) * 4 + (rnd.nextInt() & 0xFF) % 3;
							}

							// Each read moves to this map's own quarter: heights 0 to 33 and
							// palette bytes 0 to 3, followed by a skip to offset 148, where the
							// record count sits.
							DataInputStream segmentStream = new DataInputStream(getClass().getResourceAsStream("/map" + segmentIds[0] + ".dat"));
							segmentStream.readFully(heightMap, 0, 34);
							segmentStream.skip(98L);
							segmentStream.readFully(palette, 0, 4);
							segmentStream.skip(12L);
							mergedSegments[0] = new int[(segmentStream.readByte() & 0xFF) * 6];
							for (int k = 0; k < mergedSegments[0].length; k += 6) {
								mergedSegments[0][k + 0] = segmentStream.readShort();
								mergedSegments[0][k + 1] = segmentStream.readShort();
								mergedSegments[0][k + 2] = segmentStream.readShort();
								mergedSegments[0][k + 3] = segmentStream.readShort();
								mergedSegments[0][k + 4] = segmentStream.readShort();
								mergedSegments[0][k + 5] = segmentStream.readShort();
							}
							segmentStream.close();
							System.gc();

							segmentStream = new DataInputStream(getClass().getResourceAsStream("/map" + segmentIds[1] + ".dat"));
							// Second quarter: heights 34 to 65 and palette bytes 4 to 7. 34 + 32 +
							// 70 = 136 is section 1's palette offset, and after those 4 bytes a
							// skip of 8 reaches 148.
							segmentStream.skip(34L);
							segmentStream.readFully(heightMap, 34, 32);
							segmentStream.skip(70L);
							segmentStream.readFully(palette, 4, 4);
							segmentStream.skip(8L);
							mergedSegments[1] = new int[(segmentStream.readByte() & 0xFF) * 6];
							for (int k = 0; k < mergedSegments[1].length; k += 6) {
								mergedSegments[1][k + 0] = segmentStream.readShort();
								mergedSegments[1][k + 1] = segmentStream.readShort();
								mergedSegments[1][k + 2] = segmentStream.readShort();
								mergedSegments[1][k + 3] = segmentStream.readShort();
								mergedSegments[1][k + 4] = segmentStream.readShort();
								mergedSegments[1][k + 5] = segmentStream.readShort();
							}
							segmentStream.close();
							System.gc();

							segmentStream = new DataInputStream(getClass().getResourceAsStream("/map" + segmentIds[2] + ".dat"));
							// Third quarter: heights 66 to 97 and palette bytes 8 to 11.
							segmentStream.skip(66L);
							segmentStream.readFully(heightMap, 66, 32);
							segmentStream.skip(42L);
							segmentStream.readFully(palette, 8, 4);
							segmentStream.skip(4L);
							mergedSegments[2] = new int[(segmentStream.readByte() & 0xFF) * 6];
							for (int k = 0; k < mergedSegments[2].length; k += 6) {
								mergedSegments[2][k + 0] = segmentStream.readShort();
								mergedSegments[2][k + 1] = segmentStream.readShort();
								mergedSegments[2][k + 2] = segmentStream.readShort();
								mergedSegments[2][k + 3] = segmentStream.readShort();
								mergedSegments[2][k + 4] = segmentStream.readShort();
								mergedSegments[2][k + 5] = segmentStream.readShort();
							}
							segmentStream.close();
							System.gc();

							segmentStream = new DataInputStream(getClass().getResourceAsStream("/map" + segmentIds[3] + ".dat"));
							// Last quarter: heights 98 to 131 and palette bytes 12 to 15, which
							// end right at the count byte.
							segmentStream.skip(98L);
							segmentStream.readFully(heightMap, 98, 34);
							segmentStream.skip(12L);
							segmentStream.readFully(palette, 12, 4);
							mergedSegments[3] = new int[(segmentStream.readByte() & 0xFF) * 6];
							for (int k = 0; k < mergedSegments[3].length; k += 6) {
								mergedSegments[3][k + 0] = segmentStream.readShort();
								mergedSegments[3][k + 1] = segmentStream.readShort();
								mergedSegments[3][k + 2] = segmentStream.readShort();
								mergedSegments[3][k + 3] = segmentStream.readShort();
								mergedSegments[3][k + 4] = segmentStream.readShort();
								mergedSegments[3][k + 5] = segmentStream.readShort();
							}
							segmentStream.close();
							System.gc();
						} while (Math.abs(heightMap[33] - heightMap[34]) > 36 || Math.abs(heightMap[65] - heightMap[66]) > 36
								|| Math.abs(heightMap[97] - heightMap[98]) > 36);

						// Keeps only the records that lie inside the quarter they came from: x /
						// 512 must equal the quarter. A record at x = 700 from the second map
						// stays, while one at 700 in the first map is dropped.
						int mapSize = 0;
						for (int seg = 0; seg < 4; seg++) {
							for (int k = 0; k < mergedSegments[seg].length; k += 6) {
								if (mergedSegments[seg][k + 0] / 512 == seg)
									mapSize++;
							}
						}
						objects = new int[mapSize * 6];
						int out = 0;
						// Copies in quarter order, which keeps each source file's x order.
						for (int seg = 0; seg < 4; seg++) {
							for (int k = 0; k < mergedSegments[seg].length; k += 6) {
								if (mergedSegments[seg][k + 0] / 512 == seg) {
									objects[out + 0] = mergedSegments[seg][k + 0];
									objects[out + 1] = mergedSegments[seg][k + 1];
									objects[out + 2] = mergedSegments[seg][k + 2];
									objects[out + 3] = mergedSegments[seg][k + 3];
									objects[out + 4] = mergedSegments[seg][k + 4];
									objects[out + 5] = mergedSegments[seg][k + 5];
									out += 6;
								}
							}
						}
						for (int seg = 0; seg < 4; seg++) {
							mergedSegments[seg] = null;
						}
						System.gc();
					}
					System.gc();

					this.resetKeyFlags();
					// Returns true only when the level was finished; quitting and game over both
					// return false.
					boolean levelWon = playLevel(spriteBank, playerFrames, heightMap, palette, objects, level / 4, level % 4);
					rendering = false;
					System.gc();

					// Finishing a level unlocks the next one, capped at maxLevels. Finishing level
					// maxLevels itself, the sixteenth, plays the ending.
					if (levelWon && level + 1 > unlockedLevel) {
						this.setSoftKeyLabel(0, null);
						this.setSoftKeyLabel(1, null);
						if ((unlockedLevel = level + 1) > maxLevels)
							unlockedLevel = maxLevels;
						if (level == maxLevels) {
							int prevTick = -1;
							int offsetY = 90;
							playTrack(2);
							while (true) {
								// Ending animation, one step per tick: offsetY runs from 90 down
								// to -38 and restarts, and the ok label appears after the first
								// pass.
								if (prevTick != tickCounter) {
									prevTick = tickCounter;
									setOrigin(graphics, 0, 0);
									graphics.setColor(0);
									fillRectAt(graphics, 0, 0, 176, 220);
									// 计算垂直居中的偏移量
									int startY = (220 - CommandCanvas.commandPadding - spriteBank[spriteIndex[266]].getHeight()
											- spriteBank[spriteIndex[230]].getHeight() - 5) / 2;
									drawImageAt(graphics, spriteBank[spriteIndex[266]], 88 - spriteBank[spriteIndex[266]].getWidth() / 2, startY);
									if (offsetY >= 0) {
										// Sprite 267 drops along a sine sway. At offsetY 70, t =
										// 20, the index is 31 * 20 / 90 = 6 with value 30273, and
										// the offset is 20 * 30273 / 131072 = 4 pixels.
										int lx = (90 - offsetY) * sineTable[31 * (90 - offsetY) / 90] / 131072;
										drawImageAt(graphics, spriteBank[spriteIndex[267]], 88 + lx, 46 - spriteBank[spriteIndex[267]].getHeight() / 2 + 60 + offsetY - 90);
									}
									// Blinks as bit 5 of offsetY + 38 flips every 32 steps.
									if ((offsetY + 38 & 0x20) == 0)
										drawImageAt(graphics, spriteBank[spriteIndex[230]], 88 - spriteBank[spriteIndex[230]].getWidth() / 2, startY + spriteBank[spriteIndex[266]].getHeight() + 5);
									flushScreen();
									if (--offsetY <= -38) {
										this.setSoftKeyLabel(0, textResources.getValue("softkey.ok"));
										this.setSoftKeyLabel(1, null);
										offsetY = 90;
									}
									int[] keys = pollKeys();
									if (keys[4] != 1 && keys[6] != 1) {
										continue;
									}
									// Continue prompt after the ending: yes goes on to the random
									// levels, and no sets skipRequested so the level loop ends.
									while (true) {
										try {
											sleepMillis(100);
										} catch (Exception e) {
										}
										setOrigin(graphics, 0, 0);
										graphics.setColor(51, 0, 153);
										fillRectAt(graphics, 0, 30 + topOffset, 176, 20);
										graphics.setColor(0xFFFFFF);
										drawText(graphics, textResources.getValue("game.continue"), (176 - measureText(font, textResources.getValue("game.continue"))) / 2, 30 + topOffset + (20 - lineHeight) / 2 + lineHeight);
										this.setSoftKeyLabel(0, textResources.getValue("game.yes"));
										this.setSoftKeyLabel(1, textResources.getValue("game.no"));
										flushScreen();
										int[] dialogKeys = pollKeys();
										if (dialogKeys[4] == 1 || dialogKeys[6] == 1) {
											break;
										}
										if (dialogKeys[5] == 1) {
											skipRequested = true;
											// the run ends here: keep its best before endSession clears score
											if (bestScore < score)
												bestScore = score;
											break;
										}
										sleepMillis(10);
									}
									break;
								}
								sleepMillis(10);
							}
						}
					}
					// After every level, won or lost, the score screen waits for confirm, and
					// endSession banks score / 100 and zeroes score.
					showScores(graphics);
					endSession();
					System.gc();

					// A lost or quit level returns to the title.
					if (!levelWon)
						continue GameLoop;
					++level;
				} while (!skipRequested);

				skipRequested = false;
			}
		}
	}

	/**
	 * Restarts the marquee at the start of a life; playLevel draws it after 80 frames while
	 * adVisible holds.
	 */
	public void initAds() {
		adVisible = true;
		MarqueeText.reset();
		MarqueeText.setScrollDone(false);
		adTimer = 0;
	}

	/**
	 * Plays one level until it is finished or quit, or the last life is lost. Each pass of the
	 * outer loop is one life: it puts the player at the start of the current 512 pixel section,
	 * shows the round card, starts the music and runs the frame loop. A frame applies movement and
	 * collisions, reads input, draws terrain and every object type with its behaviour, then draws
	 * the HUD and overlays.
	 */
	public boolean playLevel(Image[] spriteBank, Image[] playerFrames, byte[] heightMap, byte[] palette, int[] objects, int world, int round) {
		rendering = true;
		// tileData holds a tile id per 16 pixel column, and groundLevel a floor height per 4 pixel
		// step. Larger heights are lower on screen, and 127 marks a pit.
		byte[] tileData = new byte[heightMap.length];
		byte[] groundLevel = new byte[heightMap.length * 4];

		// Worlds past 3 count as extra worlds: they reuse world 0's boss and lower the starting
		// health. World 5 gives extraWorlds 2.
		int extraWorlds = world - 3;
		if (extraWorlds <= 0) {
			extraWorlds = 0;
		} else {
			world = 0;
		}
		System.gc();

		buildTileMap(spriteBank, tileData, groundLevel, heightMap, palette);
		this.playerX = 32;
		// key sequence entered on the pause screen
		int[] pauseCode = new int[]{2, 2, 3, 3, 0, 0, 1, 1};

		while (true) {
			quitToMenu = false;
			initAds();
			int maxHealth = 8;
			int fireEnabled = 1;
			int[] shots = new int[12];
			int onGround = 0;
			int frameBase = 20;
			if (otherFramesUnlocked)
				frameBase = 40;
			// Starting health is 8 less half the extra worlds plus one, but at least 2;
			// extraWorlds 2 gives 8 - 3 / 2 = 7.
			int health = maxHealth - (extraWorlds + 1) / 2;
			if (health < 2)
				health = 2;
			// restart from the beginning of the current 512 pixel section
			playerX = (playerX - 32) / 512 * 512 + 32;
			// The player drops in from above the screen. With the section snap above, a death at x
			// 1200 restarts at (1168 / 512) * 512 + 32 = 1056.
			playerY = -32;
			int vx = 0;
			int vy = 0;
			int facing = 1;
			int cameraX = playerX;
			int lastTick = -1;
			int animFrame = 0;
			int healthTimer = 0;
			int fireCooldown = 0;
			int pose = 0;
			int bouncedShots = 0;
			// The sky starts at the current section's colour, palette bytes 1 to 3 of its four.
			int skyR = palette[(playerX - 32) / 512 * 4 + 1] & 0xFF;
			int skyG = palette[(playerX - 32) / 512 * 4 + 2] & 0xFF;
			int skyB = palette[(playerX - 32) / 512 * 4 + 3] & 0xFF;
			// The last two of the 132 columns are excluded, so the level ends at 130 * 16 = 2080.
			int levelLength = heightMap.length - 2;

			// Each list is a flat int array of fixed-size records in map order. Each has a scan
			// index that the draw pass keeps at the first record on screen.
			int[] ledges = extractLedges(objects);
			int ledgesLength = ledges.length;
			int ledgeIdx = 0;
			int[] scenery = extractScenery(objects);
			int sceneryLength = scenery.length;
			int sceneryIdx = 0;
			int[] springs = extractSprings(objects);
			int springsLength = springs.length;
			int springIdx = 0;
			int[] pickups = extractPickups(objects);
			int pickupsLength = pickups.length;
			int pickupIdx = 0;
			int[] blocks = extractBlocks(objects);
			int blocksLength = blocks.length;
			int blockIdx = 0;
			int[] enemies = extractEnemies(objects);
			int enemiesLength = enemies.length;
			int enemyIdx = 0;

			int[] enemyShot = new int[5];
			int bossMode = 0;
			int dying = 0;
			int finishing = 0;
			int wantFire = 0;
			int refill = 0;
			int irisSize = 0;
			int resultTimer = 0;
			int collected = 0;
			int viewWidth = 176;
			this.setSoftKeyLabel(0, null);
			this.setSoftKeyLabel(1, null);
			// Round card for 40 ticks: world and round digits, the 8-digit score drawn right to
			// left from x 130, and the lives digit.
			for (int frame = 0; frame < 40; ++frame) {
				setOrigin(graphics, 0, 0);
				graphics.setColor(0x330099);
				fillRectAt(graphics, 0, 0, 176, 220);
				setOrigin(graphics, 0, -5);
				drawImageAt(graphics, spriteBank[spriteIndex[224]], 52, 80);
				if (extraWorlds == 0) {
					drawImageAt(graphics, spriteBank[spriteIndex[241 + world]], 81, 80);
				} else {
					drawImageAt(graphics, spriteBank[spriteIndex[250]], 81, 80);
				}
				drawImageAt(graphics, spriteBank[spriteIndex[226]], 92, 80);
				drawImageAt(graphics, spriteBank[spriteIndex[241 + round]], 118, 80);
				drawImageAt(graphics, spriteBank[spriteIndex[225]], 52, 95);
				int digitX = 130;
				int divisor = 1;
				while (divisor <= 10000000) {
					drawImageAt(graphics, spriteBank[spriteIndex[240 + score / divisor % 10]], digitX, 95);
					divisor *= 10;
					digitX -= 7;
				}
				if (otherFramesUnlocked)
					drawImageAt(graphics, spriteBank[spriteIndex[223]], 63, 123);
				else
					drawImageAt(graphics, spriteBank[spriteIndex[222]], 63, 123);
				drawImageAt(graphics, spriteBank[spriteIndex[250]], 88, 125);
				drawImageAt(graphics, spriteBank[spriteIndex[240 + lives]], 98, 125);
				setOrigin(graphics, 0, 0);
				flushScreen();
				try {
					sleepMillis(10);
				} catch (Exception e) {
				}
				while (lastTick == tickCounter)
					sleepMillis(10);
				lastTick = tickCounter;
			}
			// Set so the first frame draws the pause and title soft key labels.
			inputDone = true;

			// Looping music per round: track 0 for the boss round, 6 for round 1 and 5 otherwise.
			if (round == 3)
				playTrack(0);
			else if (round == 1)
				playTrack(6);
			else
				playTrack(5);
			System.gc();
			paused = false;
			this.resetKeyFlags();
			trialTimer = 0;
			bonusLocked = false;
			bonusSprite[2] = 0;
			gameOverActive = true;
			continueAvailable = true;

			while (!quitToMenu) {
				// the trial ends after a while on the first round
				if (!bought && trialActive && world == 0 && round == 1 && ++trialTimer >= 200) {
					// The trial prompt fires on world 0 round 1 after 200 frames without a
					// purchase. A successful send stores the purchase. trialTimer keeps counting,
					// and the pause screen allows resuming only while it is below 200.
					paused = true;
					stopTrack();
					MarqueeText.setPurchasePrompt((byte) 0);
					smsChannel = "0001";
					feeIndex = 6;
					feeAmount = SmsFeeApi.getPrice(feeIndex);
					if (feeAmount == "") {
						feeAmount = "3";
					}
					showPurchasePrompt(graphics, new String[]{"\u656c\u7231\u7684\u7528\u6237,\u672c\u6e38\u620f\u8bd5",
							"\u7528\u5df2\u7ecf\u7ed3\u675f,\u8bf7\u6309\u786e\u8ba4",
							"\u7ee7\u7eed,\u672c\u6b21\u6536\u8d39" + feeAmount + "\u5143.\u4e2d\u9014",
							"\u53d6\u6d88\u65e0\u6548\uff0c\u65e0\u5176\u4ed6\u8d39\u7528."}, 1);
					// Only sendResult 0 means the send finished; -1 (cancelled) and 1 (failed) both
					// take the error path.
					if (sendResult == 0) {
						bought = true;
						saveBuyFlag();
						app.onSendResult(0);
					} else {
						app.onSendError(1);
					}
				}

				// The pause code is matched from scratch each time the game pauses. Unlike the
				// title sequences, wrong keys here do not reset it.
				int codeProgress = 0;
				while (paused) {
					// Once the iris has closed, the pause lifts by itself.
					if (256 - irisSize <= 0) {
						paused = false;
						break;
					}
					setOrigin(graphics, 0, 0);
					graphics.setColor(51, 0, 153);
					fillRectAt(graphics, 0, 30 + topOffset, 176, 21);
					graphics.setColor(0xFFFFFF);
					drawText(graphics, textResources.getValue("game.pause"), (176 - measureText(font, textResources.getValue("game.pause"))) / 2, 30 + topOffset + (20 - lineHeight) / 2 + lineHeight + 1);
					inputDone = false;
					this.setSoftKeyLabel(0, textResources.getValue("softkey.continue"));
					this.setSoftKeyLabel(1, null);
					flushScreen();
					while (!inputDone) {
						int[] keys = pollKeys();
						if (pauseCode.length > codeProgress && keys[pauseCode[codeProgress]] == 1) {
							++codeProgress;
							if (pauseCode.length <= codeProgress) {
								// Costs 1000 points, floored at 0, and grants full shot power;
								// super mode is withheld during a boss fight.
								if ((score -= 1000) < 0)
									score = 0;
								powerLevel = 2;
								if (bossMode == 0) {
									superMode = true;
								}
								playTrack(12);
								break;
							}
						}
						if (keys[4] == 1 && trialTimer < 200) {
							try {
								if ((settingsBits >> 4 & 2) != 0)
									playCurrentTrack();
							} catch (Exception e) {
							}
							paused = false;
							inputDone = true;
							break;
						}
						sleepMillis(10);
					}
				}
				// Back menu: yes stops the music and ends this life's loop through quitToMenu, and
				// no resumes the music if it is enabled.
				while (backMenuOpen) {
					try {
						sleepMillis(100);
					} catch (Exception e) {
					}
					setOrigin(graphics, 0, 0);
					graphics.setColor(51, 0, 153);
					fillRectAt(graphics, 0, 30 + topOffset, 176, 44);
					graphics.setColor(0xFFFFFF);
					drawText(graphics, textResources.getValue("game.title"), (176 - measureText(font, textResources.getValue("game.title"))) / 2, 30 + topOffset + (20 - lineHeight) / 2 + lineHeight + 1);
					drawText(graphics, textResources.getValue("game.backmenu"), (176 - measureText(font, textResources.getValue("game.backmenu"))) / 2, 30 + topOffset + (20 - lineHeight) / 2 + lineHeight * 2 + 2);
					this.setSoftKeyLabel(0, textResources.getValue("game.yes"));
					this.setSoftKeyLabel(1, textResources.getValue("game.no"));
					flushScreen();
					int[] keys = pollKeys();
					if (keys[4] == 1) {
						try {
							stopTrack();
						} catch (Exception e) {
						}
						quitToMenu = true;
						backMenuOpen = false;
						break;
					}
					if (keys[5] != 1) {
						sleepMillis(10);
						continue;
					}
					try {
						if ((settingsBits >> 4 & 2) != 0)
							playCurrentTrack();
					} catch (Exception e) {
					}
					inputDone = true;
					backMenuOpen = false;
					break;
				}
				// Frame sync: waits until the ticker has moved on.
				while (lastTick == tickCounter)
					sleepMillis(10);
				lastTick = tickCounter;

				// Horizontal step. The camera never moves back: the player is held at its left
				// edge, the camera is pulled along once the player is more than 48 pixels in, and
				// it is clamped at the level end, e.g. 2080 - 176 = 1904.
				playerX += vx;
				bonusSprite[0] += vx;
				if (playerX < cameraX)
					playerX = cameraX;
				if (playerX - cameraX > 48)
					cameraX = playerX - 48;
				if (cameraX + viewWidth > levelLength * 16)
					cameraX = levelLength * 16 - viewWidth;
				// Foot probes sit 2 and 13 pixels into the 16 pixel wide player.
				int leftFoot = playerX + 2;
				int rightFoot = playerX + 13;
				if (vx != 0) {
					int probe;
					if (vx < 0)
						probe = leftFoot;
					else
						probe = rightFoot;
					// The move is blocked and undone when the floor ahead is at least 5 pixels
					// above the feet. A step of up to 20 pixels triggers a hop instead: with feet
					// at 64, a floor at 56 gives a hop (76 >= 64), while a floor at 40 is a wall.
					if (groundLevel[probe / 4] + 5 <= playerY + 32) {
						// a low step can be climbed by a small hop
						if (onGround != 0 && groundLevel[probe / 4] + 20 >= playerY + 32) {
							vy = -10;
							playTrack(9);
						}
						playerX -= vx;
						leftFoot = playerX + 2;
						rightFoot = playerX + 13;
						vx = 0;
					}
				}
				// Vertical step. While dying, the floor and platform checks are skipped, so the
				// player falls through the bottom.
				playerY += vy;
				onGround = 0;
				if (dying == 0) {
					int leftGround = groundLevel[leftFoot / 4] - 32;
					int rightGround = groundLevel[rightFoot / 4] - 32;
					// Lands on the higher of the two floors under the feet, which is the smaller
					// value.
					if (playerY >= leftGround || playerY >= rightGround) {
						if (leftGround < rightGround)
							playerY = leftGround;
						else
							playerY = rightGround;
						vy = 0;
						onGround = 1;
						if (pose != 4)
							pose = 0;
					}

					// Springs are records of x, y and state. An unused spring sits 7 pixels lower
					// and, when the feet cross its top this frame, launches the player with vy
					// -18, about 90 pixels of rise at 2 per frame of gravity. A used spring acts
					// as a plain step. The scan stops at the first record past the view, which
					// relies on x order.
					for (int k = springIdx; k < springsLength; k += 3) {
						int springX = springs[k + 0] + 32;
						int springY = springs[k + 1] - 32;
						if (springs[k + 2] == 0)
							springY += 7;
						if (springX - cameraX >= viewWidth)
							break;
						if (springX - cameraX >= -48 && rightFoot >= springX && leftFoot < springX + 16 && playerY - vy <= springY && playerY >= springY) {
							playerY = springY;
							if (springs[k + 2] == 0) {
								playTrack(9);
								springs[k + 2] = 1;
								vy = -18;
								pose = 3;
								animFrame = 0;
							} else {
								vy = 0;
								onGround = 1;
								if (pose != 4)
									pose = 0;
							}
						}
					}
					// Ledges are records of x, y, sprite id, motion, low bound, high bound, slot 6
					// (always 0) and direction. Width is 64 for id 100, 32 for 101 and 102, and 48
					// for 103 and 104. Motion 1 slides in x and motion 2 in y by the direction
					// each frame, turning at the bounds and carrying a standing player along.
					for (int k = ledgeIdx; k < ledgesLength; k += 8) {
						int ledgeX = ledges[k + 0] + 32;
						int ledgeY = ledges[k + 1] - 32;
						int ledgeType = ledges[k + 2];
						if (ledgeX - cameraX >= viewWidth)
							break;
						if (ledgeX - cameraX >= -48) {
							int standing = 0;
							int ledgeW = 64;
							if (ledgeType > 100)
								ledgeW = 32;
							if (ledgeType > 102)
								ledgeW = 48;
							// Landing test: the feet overlap the ledge and crossed its top during
							// this frame's fall.
							if (rightFoot >= ledgeX && leftFoot < ledgeX + ledgeW && playerY - vy <= ledgeY && playerY >= ledgeY) {
								playerY = ledgeY;
								vy = 0;
								standing = 1;
								onGround = 1;
								if (pose != 4)
									pose = 0;
							}
							if (ledges[k + 3] == 1) {
								ledges[k + 0] += ledges[k + 7];
								if (standing != 0) {
									playerX += ledges[k + 7];
								}
								if (ledges[k + 0] <= ledges[k + 4])
									ledges[k + 7] = 1;
								if (ledges[k + 0] >= ledges[k + 5])
									ledges[k + 7] = -1;
							}
							if (ledges[k + 3] == 2) {
								ledges[k + 1] += ledges[k + 7];
								if (standing != 0) {
									playerY += ledges[k + 7];
								}
								if (ledges[k + 1] <= ledges[k + 4])
									ledges[k + 7] = 1;
								if (ledges[k + 1] >= ledges[k + 5])
									ledges[k + 7] = -1;
							}
						}
					}
				}

				// Gravity adds 2 per frame. Horizontal speed decays by 1 toward 0, except in
				// knockback pose 5.
				vy += 2;
				if (pose != 5) {
					if (vx < 0)
						++vx;
					if (vx > 0)
						--vx;
				}
				// cheatClearLevel jumps straight to the finishing walk with the iris already
				// closed. On world 3 round 3 it also sets both unlock flags.
				if (cheatClearLevel) {
					this.setSoftKeyLabel(0, null);
					this.setSoftKeyLabel(1, null);
					stopTrack();
					finishing = 1;
					irisSize = 256;
					vx = 4;
					facing = 1;
					cheatClearLevel = false;
					if (world == 3 && round == 3) {
						otherFramesUnlocked = true;
						lobbedShotsUnlocked = true;
					}
				}

				// showCredits draws a static text card until slot 4 or 5 is pressed. paused stays
				// true, so the pause screen follows before play resumes.
				if (showCredits) {
					showCredits = false;
					paused = true;
					stopTrack();
					this.setSoftKeyLabel(0, "\u8fd4\u56de");
					this.setSoftKeyLabel(1, null);
					int[] keys;
					do {
						graphics.setColor(0x330099);
						fillRectAt(graphics, 0, 0, 176, 220);
						graphics.setColor(0xFFFFFF);
						drawText(graphics, "\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d",
								(176 - font.stringWidth("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d")) / 2,
								110 - 2 * (lineHeight + 2));
						drawText(graphics, "\u5f20\u4e09 \u795d\u60a8 ",
								(176 - font.stringWidth("\u5f20\u4e09 \u795d\u60a8")) / 2,
								110 - (lineHeight + 2));
						drawText(graphics, "        \u73a9\u7684\u6109\u5feb\uff01",
								(176 - font.stringWidth("        \u73a9\u7684\u6109\u5feb\uff01")) / 2, 110);
						drawText(graphics, "author@mail.example", (176 - font.stringWidth("author@mail.example")) / 2,
								110 + (lineHeight + 2));
						drawText(graphics, "\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d",
								(176 - font.stringWidth("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d")) / 2,
								110 + 2 * (lineHeight + 2));
						flushScreen();
						keys = pollKeys();
					} while (keys[4] != 1 && keys[5] != 1);
				}

				// Normal rounds finish 4 columns before the end, at x 2016 in a 130 column level.
				// The finish cue plays once and the player walks right alone.
				if (round < 3) {
					if (playerX >= (levelLength - 4) * 16) {
						if (finishing == 0)
							playTrack(1);
						finishing = 1;
						vx = 4;
						facing = 1;
					}
					if (playerX >= levelLength * 16) {
						playerX = levelLength * 16;
					}
				} else if (playerX >= (levelLength - 8) * 16 || bossMode != 0) {
					// boss round: the camera scrolls on its own
					cameraX += 3;
					if (cameraX + viewWidth > levelLength * 16)
						cameraX = levelLength * 16 - viewWidth;
					// Entering the fight takes super mode away with a knockback and refills
					// health. The enemy list is replaced by one boss record at x (130 - 2) * 16 =
					// 2048, with id 170 + 2 * world and 4 + 2 * world hits in slot 3; world 1
					// gives id 172 and 6 hits.
					if (bossMode == 0) {
						if (superMode) {
							superMode = false;
							animFrame = 0;
							pose = 5;
							vy = -10;
							vx = facing * 4;
							playTrack(12);
							health--;
						}
						refill = 1;
						bossMode = 1;
						enemies = new int[16];
						enemiesLength = enemies.length;
						enemyIdx = 0;
						enemies[0] = (levelLength - 2) * 16;
						enemies[1] = 24;
						enemies[2] = 170 + world * 2;
						enemies[3] = 4 + world * 2;
						enemies[5] = -1;
					}
				}
				if (finishing == 0) {
					// A refill adds 1 health per frame up to 8 and then stops. Otherwise health
					// drains by 1 each time healthTimer passes 80, i.e. every 81 frames, or every
					// 41 frames with companion 212.
					if (refill != 0) {
						if (++health > 8) {
							health = 8;
							refill = 0;
						}
						System.gc();
					} else {
						int drainDelay = 80;
						if (bonusSprite[2] == 212)
							drainDelay = 40;
						if (++healthTimer > drainDelay) {
							healthTimer = 0;
							health--;
						}
					}
					// Below 0 the player dies: pose 16 with an upward kick of 12. With dying set,
					// the player then falls off the bottom and the life ends.
					if (health < 0) {
						adVisible = false;
						if (dying == 0 && finishing == 0) {
							pose = 16;
							facing = 1;
							animFrame = 0;
							dying = 1;
							vx = 0;
							vy = -12;
						}
						animFrame = animFrame + 1 & 1;
					}
					if (superMode) {
						facing = 1;
						vx = 3;
					}
					// Pause and back-menu presses skip the rest of the frame; their prompts open
					// at the top of the next pass.
					int[] keys = pollKeys();
					if (keys[5] == 1) {
						try {
							stopTrack();
						} catch (Exception e) {
						}
						paused = true;
						continue;
					}
					if (keys[4] == 1) {
						try {
							stopTrack();
						} catch (Exception e) {
						}
						backMenuOpen = true;
						continue;
					}
					// Walking accelerates by 2 up to 3 pixels per frame, and facing only turns on
					// the ground. In super mode left sets vx 2 and right sets 4, so the player
					// never moves left.
					if (pose != 5 && dying == 0) {
						if (keys[2] > 0) {
							if (onGround != 0)
								facing = -1;
							if (superMode) {
								vx = 2;
							} else {
								vx -= 2;
								if (vx < -3)
									vx = -3;
							}
						}
						if (keys[3] > 0) {
							if (onGround != 0)
								facing = 1;
							if (superMode) {
								vx = 4;
							} else {
								vx += 2;
								if (vx > 3)
									vx = 3;
							}
						}
						// A jump needs a fresh press on the ground; vy -12 rises 12 + 10 + 8 + 6 +
						// 4 + 2 = 42 pixels.
						if (keys[0] == 1 && onGround != 0) {
							playTrack(9);
							vy = -12;
							pose = 3;
							animFrame = 0;
						}
						// Slot 6 toggles auto-fire; on-screen targets raise wantFire only while it
						// is on.
						if (keys[6] == 1) {
							fireEnabled = fireEnabled != 0 ? 0 : 1;
						}
						// Slot 7 offers an in-game purchase through the same prompt;
						// app.onSendResult decides what a success grants.
						if (keys[7] == 1) {
							paused = true;
							stopTrack();
							MarqueeText.setPurchasePrompt((byte) 1);
							smsChannel = "0002";
							feeIndex = 3;
							feeAmount = SmsFeeApi.getPrice(feeIndex);
							if (feeAmount == "") {
								feeAmount = "1.5";
							}
							showPurchasePrompt(graphics, new String[]{"\u65e0\u654c\u7cbe\u7075\u4fdd\u62a4\u60a8\u4e0d",
									"\u53d7\u4efb\u4f55\u654c\u4eba\u653b\u51fb.",
									"\u8d2d\u4e70" + feeAmount + "\u5143",
									"\u4e2d\u9014\u53d6\u6d88\u65e0\u6548,", "\u65e0\u5176\u4ed6\u8d39\u7528."}, 1);
							if (sendResult == 0) {
								app.onSendResult(0);
							} else {
								app.onSendError(1);
							}
						}
					}
					if (dying == 0) {
						if (fireCooldown > 0)
							--fireCooldown;
						// Auto-fire fills one of two shot slots of six ints: x, y, x speed,
						// doubled y speed, kind and frame. Kind is the power level (1 or 2); 3 is
						// a hit burst, 4 a deflected shot and 0 a free slot. Speed is 4 + 2 *
						// power, i.e. 6 or 8, signed by facing except in super mode. The cooldown
						// is 5 frames.
						if (powerLevel != 0 && wantFire != 0 && fireCooldown == 0 && pose != 5) {
							for (int k = 0; k < 12; k += 6) {
								if (shots[k + 4] == 0) {
									shots[k + 0] = playerX;
									shots[k + 1] = playerY + 8;
									if (superMode)
										shots[k + 2] = 4 + powerLevel * 2;
									else
										shots[k + 2] = facing * (4 + powerLevel * 2);
									shots[k + 3] = 0;
									shots[k + 4] = powerLevel;
									shots[k + 5] = 0;
									fireCooldown = 5;
									pose = 4;
									animFrame = 0;
									wantFire = 0;
									// With lobbedShotsUnlocked, shots are lobbed at half speed. A y
									// speed of -6, halved each frame, moves -3, -2, -2, -1, -1, 0,
									// a 9 pixel rise before the shot falls.
									if (lobbedShotsUnlocked) {
										shots[k + 3] = -6;
										shots[k + 2] /= 2;
									}
									break;
								}
							}
						}
					}
				}
				// fade the sky towards the colour of the current section
				int section = (playerX - 32) / 512 * 4;
				// Past the fourth section there is no palette entry, so the sky keeps its colour.
				// Each channel moves one step per frame, so a change from 0 to 255 takes 255
				// frames.
				if (section < palette.length) {
					int targetR = palette[section + 1] & 0xFF;
					int targetG = palette[section + 2] & 0xFF;
					int targetB = palette[section + 3] & 0xFF;
					if (skyR > targetR)
						--skyR;
					else if (skyR < targetR)
						++skyR;
					if (skyG > targetG)
						--skyG;
					else if (skyG < targetG)
						++skyG;
					if (skyB > targetB)
						--skyB;
					else if (skyB < targetB)
						++skyB;
				}
				setOrigin(graphics, 0, topOffset);
				graphics.setColor(this.packRgb(skyR, skyG, skyB));
				fillRectAt(graphics, 0, 0, viewWidth, 96);
				// irisSize 0 means normal play. The closing iris grows irisSize until iris reaches
				// 0 or below, and then the results screen takes over. While the boss falls,
				// irisSize is -1, which gives an iris of 257.
				int iris = 256 - irisSize;
				if (iris > 0) {
					// Each object pass starts at its saved index, stops at the first record past
					// the right edge, and saves the first record it drew. If nothing was drawn,
					// the index falls back to 0 and the next frame scans from the start. Removed
					// objects get x -128 or -127, so they stay left of the view for good.
					int firstScenery = sceneryLength;
					int sceneryAt = sceneryIdx;
					sceneryIdx = 0;
					for (; sceneryAt < sceneryLength; sceneryAt += 3) {
						int drawX = scenery[sceneryAt + 0] + 32 - cameraX;
						if (drawX > viewWidth)
							break;
						if (drawX >= -48) {
							drawImageAt(graphics, spriteBank[spriteIndex[scenery[sceneryAt + 2]]], drawX, scenery[sceneryAt + 1]);
							if (firstScenery > sceneryAt)
								firstScenery = sceneryAt;
						}
					}
					if (firstScenery < sceneryLength)
						sceneryIdx = firstScenery;

					int firstLedge = ledgesLength;
					int ledgeAt = ledgeIdx;
					ledgeIdx = 0;
					for (; ledgeAt < ledgesLength; ledgeAt += 8) {
						int drawX = ledges[ledgeAt + 0] + 32 - cameraX;
						if (drawX > viewWidth)
							break;
						if (drawX >= -48 && drawX < viewWidth) {
							drawImageAt(graphics, spriteBank[spriteIndex[ledges[ledgeAt + 2]]], drawX, ledges[ledgeAt + 1]);
							if (firstLedge > ledgeAt)
								firstLedge = ledgeAt;
						}
					}
					if (firstLedge < ledgesLength)
						ledgeIdx = firstLedge;

					int firstSpring = springsLength;
					int springAt = springIdx;
					springIdx = 0;
					for (; springAt < springsLength; springAt += 3) {
						int drawX = springs[springAt + 0] + 32 - cameraX;
						if (drawX > viewWidth)
							break;
						if (drawX >= -48) {
							if (springs[springAt + 2] > 0)
								drawImageAt(graphics, spriteBank[spriteIndex[116]], drawX, springs[springAt + 1]);
							else
								drawImageAt(graphics, spriteBank[spriteIndex[115]], drawX, springs[springAt + 1]);
							if (firstSpring > springAt)
								firstSpring = springAt;
						}
					}
					if (firstSpring < springsLength)
						springIdx = firstSpring;

					int firstPickup = pickupsLength;
					int pickupAt = pickupIdx;
					pickupIdx = 0;
					for (; pickupAt < pickupsLength; pickupAt += 3) {
						int pickupX = pickups[pickupAt + 0] + 32 - cameraX;
						int pickupY = pickups[pickupAt + 1];
						int pickupType = pickups[pickupAt + 2];
						if (pickupX > viewWidth)
							break;
						if (pickupX >= -48) {
							// Pickups are records of x, y and an id from 105 to 110. The player's
							// centre point (x + 7, y + 18) entering the 16 pixel square collects
							// one. Ids below 108 add 1 health and the others add 2, capped at 8;
							// each also gives 100 points and restarts the drain timer.
							if (pickupX < playerX + 7 - cameraX && pickupX + 16 > playerX + 7 - cameraX && pickupY < playerY + 18
									&& pickupY + 16 > playerY + 18 && dying == 0) {
								pickups[pickupAt + 0] = -128;
								if (pickupType < 108)
									health++;
								else
									health += 2;
								if (health > 8)
									health = 8;
								score += 100;
								collected++;
								playTrack(10);
								healthTimer = 0;
							} else {
								drawImageAt(graphics, spriteBank[spriteIndex[pickupType]], pickupX, pickupY);
								if (firstPickup > pickupAt)
									firstPickup = pickupAt;
							}
						}
					}
					if (firstPickup < pickupsLength)
						pickupIdx = firstPickup;

					int firstBlock = blocksLength;
					int blockAt = blockIdx;
					blockIdx = 0;
					for (; blockAt < blocksLength; blockAt += 4) {
						// Blocks are records of x, y, id and a counter. Ids 215 to 217 are the
						// break animation, one step per frame, followed by removal.
						int blockX = blocks[blockAt + 0] + 32;
						int blockY = blocks[blockAt + 1] - 32;
						int blockType = blocks[blockAt + 2];
						if (blockX - cameraX > viewWidth)
							break;
						if (blockX - cameraX >= -48) {
							if (blocks[blockAt + 2] >= 215) {
								if (++blocks[blockAt + 2] > 217)
									blocks[blockAt + 0] = -127;
								else
									drawImageAt(graphics, spriteBank[spriteIndex[blocks[blockAt + 2]]], blockX - cameraX, blockY + 32);
							} else {
								// Contact means the player's centre column is inside the block and
								// the block top is above playerY - 15. With companion 210 the
								// block breaks, and id 117 kills unless the player is in super
								// mode. Otherwise the player is knocked back and loses 1 health,
								// and super mode is spent breaking the block.
								if (blockX < playerX + 7 && blockX + 16 > playerX + 7 && blockY < playerY - 15 && dying == 0) {
									if (bonusSprite[2] == 210) {
										blocks[blockAt + 2] = 215;
									} else if (blocks[blockAt + 2] >= 117 && !superMode) {
										pose = 18;
										facing = 1;
										animFrame = 0;
										dying = 1;
										vx = 0;
										vy = -12;
									} else {
										if (superMode) {
											blocks[blockAt + 2] = 215;
											superMode = false;
										}
										playTrack(12);
										animFrame = 0;
										pose = 5;
										vy = -10;
										vx = facing * 4;
										health--;
									}
								}
								// Ids 113 and 114 take shots: a power 1 shot bounces back at half
								// speed and counts in bouncedShots, while a power 2 shot breaks
								// the block for 100 points.
								if (blockType == 113 || blockType == 114) {
									if (fireEnabled != 0)
										wantFire = 1;
									for (int m = 0; m < 12; m += 6) {
										if ((shots[m + 4] == 1 || shots[m + 4] == 2) && shots[m + 0] + 7 >= blockX
												&& shots[m + 0] + 7 <= blockX + 16 && shots[m + 1] + 7 >= blockY + 32
												&& shots[m + 1] + 7 <= blockY + 48) {
											if (shots[m + 4] == 1) {
												bouncedShots++;
												playTrack(11);
												shots[m + 4] = 4;
												shots[m + 2] = -shots[m + 2] / 2;
											} else {
												score += 100;
												blocks[blockAt + 0] = -128;
												shots[m + 4] = 3;
												shots[m + 5] = 0;
												playTrack(8);
											}
										}
									}
								}
								// The sprite alternates between id and id + 1 every 4 counter
								// steps; only id 117 advances its counter.
								drawImageAt(graphics, spriteBank[spriteIndex[blocks[blockAt + 2] + (blocks[blockAt + 3] / 4 & 1)]], blockX - cameraX, blockY + 32);
								if (blocks[blockAt + 2] == 117)
									blocks[blockAt + 3]++;
							}
							if (firstBlock > blockAt)
								firstBlock = blockAt;
						}
					}
					if (firstBlock < blocksLength)
						blockIdx = firstBlock;

					// Terrain: columns are drawn from two left of the camera, 16 pixels apart, at
					// the column height rounded down to 16 (70 gives 64). Sprite slots 4 and 7 are
					// drawn 16 pixels higher.
					int tileX = -(cameraX % 16) - 32;
					int tileCol = cameraX / 16 - 2;
					for (; tileX <= viewWidth; tileX += 16) {
						if (tileData[tileCol] >= 0) {
							int lift;
							try {
								if (spriteIndex[tileData[tileCol]] != 4 && spriteIndex[tileData[tileCol]] != 7) {
									lift = 0;
								} else {
									lift = 16;
								}
							} catch (Exception e) {
								lift = 0;
							}
							drawImageAt(graphics, spriteBank[spriteIndex[tileData[tileCol]]], tileX, (heightMap[tileCol] & 0xF0) - lift);
						}
						tileCol++;
					}

					int firstEnemy = enemiesLength;
					int k = enemyIdx;
					enemyIdx = 0;
					// Enemies are records of x, y, id and five state ints whose meaning depends on
					// the id. Each branch moves and draws its enemy and may set a contact point
					// (touch) and a shot box (hit), which the shared code after the branches
					// checks.
					for (; k < enemiesLength; k += 8) {
						int tx = enemies[k + 0] + 32;
						int ty = enemies[k + 1];
						int type = enemies[k + 2];
						// player contact point, shot hit box and what the enemy turns into
						int touchX = -1;
						int touchY = -1;
						int hitX = -1;
						int hitY = -1;
						int hitW = 0;
						int hitScore = 0;
						int hitType = 0;
						int hitBounce = 0;
						int touchScore = 0;
						if (tx - cameraX > viewWidth)
							break;
						if (tx - cameraX >= -48) {
							if (type != 111 && type != 112) {
								// Id 119 waits until the player is within 4 pixels of its x or
								// past it, then falls to the floor and becomes puff 120, which
								// vanishes after 5 frames. A shot also turns it into the puff, for
								// 20 points.
								if (type == 119) {
									touchScore = 20;
									touchX = tx + 7;
									touchY = ty + 7;
									if (enemies[k + 1] < 80) {
										drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
										for (int m = 0; m < 12; m += 6) {
											if ((shots[m + 4] == 1 || shots[m + 4] == 2) && shots[m + 0] + 7 >= tx
													&& shots[m + 0] + 7 <= tx + 16 && shots[m + 1] + 7 >= ty
													&& shots[m + 1] + 7 <= ty + 16) {
												score += 20;
												enemies[k + 2] = 120;
												enemies[k + 3] = 0;
												shots[m + 4] = 3;
												shots[m + 5] = 0;
												playTrack(8);
											}
										}
										if (enemies[k + 4] > 0 || enemies[k + 0] + 32 - playerX < 4) {
											enemies[k + 4] += 2;
											enemies[k + 1] += enemies[k + 4];
											if (enemies[k + 1] >= groundLevel[(enemies[k + 0] + 7 + 32) / 4] - 16) {
												enemies[k + 1] = groundLevel[(enemies[k + 0] + 7 + 32) / 4] - 16;
												enemies[k + 2] = 120;
												enemies[k + 3] = 0;
											}
										}
										if (fireEnabled != 0)
											wantFire = 1;
									} else {
										enemies[k + 0] = -128;
									}
								} else if (type == 120) {
									drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
									if (++enemies[k + 3] > 5)
										enemies[k + 0] = -128;
								} else if (type >= 121 && type <= 122) {
									touchScore = 100;
									if (++enemies[k + 3] > 2) {
										enemies[k + 3] = 0;
										if (enemies[k + 2] == 121)
											enemies[k + 2] = 122;
										else
											enemies[k + 2] = 121;
									}
									touchX = tx + 15;
									touchY = ty + 15;
									drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
									for (int m = 0; m < 12; m += 6) {
										if ((shots[m + 4] == 1 || shots[m + 4] == 2) && shots[m + 0] + 7 >= tx - 15
												&& shots[m + 0] + 7 <= tx + 15 && shots[m + 1] + 7 >= ty - 15
												&& shots[m + 1] + 7 <= ty + 15) {
											if (shots[m + 4] == 1) {
												bouncedShots++;
												playTrack(11);
												shots[m + 4] = 4;
												shots[m + 2] = -shots[m + 2] / 2;
											} else {
												score += 100;
												enemies[k + 0] = -128;
												shots[m + 4] = 3;
												shots[m + 5] = 0;
												playTrack(8);
											}
										}
									}
									if (enemies[k + 0] > 0) {
										enemies[k + 0] -= 2;
										enemies[k + 1] = groundLevel[(enemies[k + 0] + 7 + 32) / 4] - 26;
										if (enemies[k + 1] >= 64)
											enemies[k + 0] = -128;
									}
									if (fireEnabled != 0)
										wantFire = 1;
								} else if (type >= 130 && type <= 131) {
									touchScore = 100;
									int wobbleY = ty + sineTable[enemies[k + 4] % 32] / 1365;
									if (++enemies[k + 3] > 2) {
										enemies[k + 3] = 0;
										if (enemies[k + 2] == 130)
											enemies[k + 2] = 131;
										else
											enemies[k + 2] = 130;
									}
									touchX = tx + 7;
									touchY = wobbleY + 7;
									drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, wobbleY);
									hitX = tx;
									hitY = wobbleY;
									hitW = 16;
									hitScore = 200;
									hitType = 132;
									hitBounce = 1;
									enemies[k + 4]++;
									enemies[k + 0]--;
									if (fireEnabled != 0)
										wantFire = 1;
								} else if (type >= 133 && type <= 134) {
									touchScore = 10;
									if (++enemies[k + 3] > 8) {
										enemies[k + 3] = 0;
										if (enemies[k + 2] == 133)
											enemies[k + 2] = 134;
										else
											enemies[k + 2] = 133;
									}
									touchX = tx + 7;
									touchY = ty + 7;
									hitX = tx;
									hitY = ty;
									hitW = 16;
									hitScore = 20;
									hitType = 135;
									hitBounce = 1;
									drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
									if (fireEnabled != 0)
										wantFire = 1;
									if (enemies[k + 3] == 0)
										enemies[k + 0]--;
									enemies[k + 1] += (enemies[k + 4] += 2);
									if (enemies[k + 1] > groundLevel[(enemies[k + 0] + 7 + 32) / 4] - 16) {
										enemies[k + 1] = groundLevel[(enemies[k + 0] + 7 + 32) / 4] - 16;
										enemies[k + 4] = 0;
									}
									if (enemies[k + 1] >= 80)
										enemies[k + 0] = -127;
								} else if (type == 136) {
									touchScore = 100;
									// shoots back once shots have bounced off blocks
									if (++enemies[k + 3] > 8 && bouncedShots > 0 && enemyShot[2] == 0 && (settingsBits & 0x400) == 0) {
										bouncedShots--;
										enemyShot[0] = enemies[k + 0];
										enemyShot[1] = enemies[k + 1];
										enemyShot[2] = 138;
										enemyShot[3] = 0;
										enemyShot[4] = 6;
										enemies[k + 3] = 0;
									}
									touchX = tx + 7;
									touchY = ty + 7;
									drawImageAt(graphics, spriteBank[spriteIndex[136]], tx - cameraX, ty);
									hitX = tx;
									hitY = ty;
									hitW = 16;
									hitScore = 100;
									hitType = 137;
									hitBounce = 1;
									if (fireEnabled != 0)
										wantFire = 1;
								} else if (type >= 140 && type < 144) {
									touchScore = 200;
									if (enemies[k + 1] < 80) {
										if (groundLevel[(enemies[k + 0] + 7 + 32) / 4] - 16 <= enemies[k + 1]) {
											enemies[k + 4] = 0;
											enemies[k + 1] = groundLevel[(enemies[k + 0] + 32 + 7) / 4] - 16;
											if (enemies[k + 0] + 32 - playerX < 48) {
												enemies[k + 4] = -10;
												enemies[k + 1] -= 12;
											}
										} else {
											enemies[k + 0] -= 2;
											if (groundLevel[(enemies[k + 0] + 32 + 7) / 4] - 16 <= enemies[k + 1])
												enemies[k + 0] += 2;
											enemies[k + 1] += enemies[k + 4];
											enemies[k + 4] += 2;
										}
										touchX = enemies[k + 0] + 32 + 7;
										touchY = enemies[k + 1] + 7;
										if (enemies[k + 1] < 80) {
											if (enemies[k + 4] == 0)
												drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
											else
												drawImageAt(graphics, spriteBank[spriteIndex[type + 1]], tx - cameraX, ty);
										}
										hitX = tx;
										hitY = ty;
										hitW = 16;
										hitScore = 100;
										if (type <= 141) {
											hitType = 142;
											hitBounce = 0;
										} else {
											hitType = 144;
											hitBounce = 1;
										}
										if (fireEnabled != 0)
											wantFire = 1;
									}
								} else if (type != 145 && type != 147) {
									// Ids 149 to 151 walk left 2 pixels per frame, cycling through
									// three sprites every 5 frames.
									if (type >= 149 && type <= 151) {
										touchScore = 100;
										if (++enemies[k + 3] > 4) {
											enemies[k + 3] = 0;
											enemies[k + 2] = 149 + (enemies[k + 2] - 149 + 1) % 3;
										}
										enemies[k + 0] -= 2;
										touchX = tx + 7 - 1;
										touchY = ty + 7;
										drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
										hitX = tx;
										hitY = ty;
										hitW = 16;
										hitScore = 100;
										hitType = 152;
										hitBounce = 1;
										if (fireEnabled != 0)
											wantFire = 1;
									} else if (type >= 153 && type <= 155) {
										touchScore = 100;
										if (++enemies[k + 3] > 1) {
											enemies[k + 3] = 0;
											enemies[k + 2] = 153 + (enemies[k + 2] - 153 + 1) % 3;
										}
										touchX = tx + 7 - 1;
										touchY = ty + 7;
										drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
										hitX = tx;
										hitY = ty;
										hitW = 16;
										hitScore = 10;
										hitType = 156;
										hitBounce = 1;
										if (fireEnabled != 0)
											wantFire = 1;
									} else if (type >= 157 && type <= 158) {
										touchScore = 50;
										if (++enemies[k + 5] > 1) {
											enemies[k + 5] = 0;
											enemies[k + 2] = 157 + (enemies[k + 2] - 157 + 1) % 2;
										}
										touchX = tx + 7;
										touchY = ty + 7;
										graphics.setColor(0xFFFFFF);
										// thread the enemy hangs from
										drawRectOutline(graphics, tx + 7 - cameraX, 0, 0, ty + 3);
										drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
										hitX = tx;
										hitY = ty;
										hitW = 16;
										hitScore = 50;
										hitType = 159;
										hitBounce = 1;
										if (enemies[k + 6] == 0)
											enemies[k + 1]++;
										else
											enemies[k + 1]--;
										if (enemies[k + 1] <= enemies[k + 3])
											enemies[k + 6] = 0;
										if (enemies[k + 1] >= enemies[k + 4])
											enemies[k + 6] = 1;
										if (fireEnabled != 0)
											wantFire = 1;
									} else if (type >= 160 && type <= 163) {
										touchScore = 500;
										if (enemies[k + 4] == 0) {
											if (tx - cameraX <= -16)
												enemies[k + 4] = 1;
										} else {
											if (++enemies[k + 3] > 2) {
												enemies[k + 3] = 0;
												enemies[k + 2] ^= 1;
											}
											touchX = tx + 7;
											touchY = ty + 7;
											drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
											hitX = tx;
											hitY = ty;
											hitW = 32;
											hitScore = 250;
											if (type <= 161) {
												hitType = 162;
												hitBounce = 0;
											} else {
												hitType = 164;
												hitBounce = 1;
											}
											enemies[k + 0] += 7;
											enemies[k + 1] = groundLevel[(enemies[k + 0] + 7 + 32) / 4] - 15;
											if (enemies[k + 0] + 32 - cameraX >= viewWidth)
												enemies[k + 0] = -128;
											if (enemies[k + 1] >= 80)
												enemies[k + 0] = -128;
											if (fireEnabled != 0)
												wantFire = 1;
										}
									} else if (type >= 165 && type <= 166) {
										touchScore = 50;
										int wobbleY = ty + sineTable[enemies[k + 4] % 32] / 4096;
										if (++enemies[k + 3] > 2) {
											enemies[k + 3] = 0;
											enemies[k + 2] = 165 + (enemies[k + 2] - 165 + 1) % 2;
										}
										touchX = tx + 7;
										touchY = wobbleY + 7;
										drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, wobbleY);
										hitX = tx;
										hitY = wobbleY;
										hitW = 16;
										hitScore = 50;
										hitType = 167;
										hitBounce = 1;
										if (enemies[k + 4] != 1 || enemies[k + 0] + 32 - playerX < 64) {
											enemies[k + 4]++;
											enemies[k + 0]--;
											enemies[k + 1]++;
											if (enemies[k + 1] > 64)
												enemies[k + 1] = 64;
										}
										if (fireEnabled != 0)
											wantFire = 1;
									} else if (type == 168) {
										touchScore = 100;
										enemies[k + 6] += 2;
										enemies[k + 0] += enemies[k + 3];
										enemies[k + 1] += enemies[k + 6];
										touchX = tx + 7;
										touchY = ty + 15;
										if (enemies[k + 1] >= 80)
											enemies[k + 6] = enemies[k + 4];
										else
											drawImageAt(graphics, spriteBank[spriteIndex[type]], enemies[k + 0] + 32 - cameraX, enemies[k + 1]);
										hitX = tx;
										hitY = ty;
										hitW = 32;
										hitScore = 100;
										hitType = 169;
										hitBounce = 1;
										if (fireEnabled != 0)
											wantFire = 1;
									} else if (type >= 170 && type < 178) {
										// boss
										if (finishing != 0) {
											if (enemies[k + 1] < 72) {
												drawImageAt(graphics, spriteBank[spriteIndex[type + 1]], tx - cameraX + enemies[k + 5], enemies[k + 1]);
												drawImageAt(graphics, spriteBank[spriteIndex[180]], tx - cameraX, 26);
												enemies[k + 1] += enemies[k + 3];
												enemies[k + 3] += 2;
												enemies[k + 5]++;
												irisSize = -1;
												if (enemies[k + 1] >= 72) {
													enemies[k + 3] = 0;
													enemies[k + 4] = 0;
													enemies[k + 5] = 0;
													enemies[k + 6] = 0;
												}
											} else {
												if (enemies[k + 4] < 80) {
													score += 100;
													if ((enemies[k + 3] & enemies[k + 3] / 10) == 0)
														drawImageAt(graphics, spriteBank[spriteIndex[180]], tx - cameraX, 26);
												}
												enemies[k + 3]++;
												enemies[k + 4]++;
												if (enemies[k + 4] == 90) {
													irisSize = 0;
													playTrack(1);
												}
											}
										} else {
											// Live boss: slot 4 counts 0 to 7, and every 4 counts
											// the boss steps 4 pixels in the direction held in
											// slot 5, turning at x 2016 and 2048. At the right end
											// it fires shot 181 if none is flying, then pauses 10
											// frames through slot 7.
											if (enemies[k + 7] == 0) {
												int step = enemies[k + 4] / 4;
												enemies[k + 4] = enemies[k + 4] + 1 & 7;
												if (step != enemies[k + 4] / 4) {
													tx += enemies[k + 5] * 4;
													if (tx <= (levelLength - 4) * 16)
														enemies[k + 5] = 1;
													if (tx >= (levelLength - 2) * 16) {
														enemies[k + 5] = -1;
														if (enemyShot[2] == 0) {
															enemies[k + 7] = 10;
															enemyShot[0] = enemies[k + 0] - 8;
															enemyShot[1] = enemies[k + 1] + 20;
															enemyShot[2] = 181;
															enemyShot[3] = 0;
															enemyShot[4] = 8;
														}
													}
													enemies[k + 0] = tx - 32;
												}
											} else {
												enemies[k + 7]--;
											}
											// enemies[3] is the hit count of record 0, the only
											// record during a boss fight. While the boss has hits
											// left, the player dies if their centre is inside its
											// 24 pixel column with playerY + 16 at 24 or lower.
											if (enemies[3] > 0 && playerX + 7 >= tx && playerX + 7 <= tx + 24 && playerY + 16 >= 24) {
												health = -1;
											}
											// A shot in the boss's middle band (y 18 to 38) costs
											// it a hit and starts 16 flash frames in slot 6,
											// during which shots are ignored; other shots in its
											// column bounce or burst. At 0 hits the boss is set
											// falling with speed -10, slot 3 now serving as fall
											// speed, and the player walks off.
											if (enemies[k + 6] == 0) {
												for (int m = 0; m < 12; m += 6) {
													if (shots[m + 4] == 1 || shots[m + 4] == 2) {
														if (shots[m + 0] + 7 >= tx && shots[m + 0] + 7 <= tx + 24) {
															if (shots[m + 1] + 7 >= 18 && shots[m + 1] + 7 <= 38) {
																enemies[k + 6] = 16;
																enemies[k + 4] = 0;
																enemies[3]--;
																shots[m + 4] = 0;
																shots[m + 5] = 0;
																playTrack(8);
															} else {
																if (shots[m + 4] == 1) {
																	shots[m + 4] = 4;
																	shots[m + 2] = -shots[m + 2] / 2;
																	playTrack(11);
																} else {
																	shots[m + 4] = 3;
																}
																shots[m + 5] = 0;
																playTrack(8);
															}
														}
														if (enemies[3] <= 0) {
															System.gc();
															enemies[k + 1] = 26;
															enemies[k + 3] = -10;
															enemies[k + 4] = 0;
															enemies[k + 5] = 0;
															finishing = 1;
															irisSize = -1;
															vx = 4;
															facing = 1;
															if (world == 3) {
																otherFramesUnlocked = true;
																lobbedShotsUnlocked = true;
															}
														}
													}
												}
											} else {
												enemies[k + 6]--;
											}
											if (enemies[k + 6] > 0)
												drawImageAt(graphics, spriteBank[spriteIndex[type + 1]], tx - cameraX, 18);
											else
												drawImageAt(graphics, spriteBank[spriteIndex[type + 0]], tx - cameraX, 18);
											if (enemies[k + 7] == 0)
												drawImageAt(graphics, spriteBank[spriteIndex[178 + enemies[k + 4] / 4]], tx - cameraX, 26);
											else
												drawImageAt(graphics, spriteBank[spriteIndex[180]], tx - cameraX, 26);
											if (fireEnabled != 0)
												wantFire = 1;
										}
									} else if (type != 200 && type != 204 && type != 214) {
										// Defeated or burst enemies: ids 215 to 217 play the
										// burst, and everything else falls with slot 3 as speed
										// (-6 after a bouncing hit) and is removed below y 80. Ids
										// 200, 204 and 214 are the dropped power items, which only
										// offer a contact point.
										if (type >= 215 && type <= 217) {
											drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, 26);
											if (++enemies[k + 2] > 217)
												enemies[k + 0] = -127;
										} else if (enemies[k + 1] < 80) {
											drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
											enemies[k + 1] += enemies[k + 3];
											enemies[k + 3] += 2;
										} else {
											enemies[k + 0] = -128;
										}
									} else if (ty < 80) {
										drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
										touchX = tx + 7;
										touchY = ty + 7;
									}
								} else {
									// Ids 145 and 147 bounce like 168, with slot 3 as relaunch
									// speed. Id 145 becomes 147 when shot and needs a second hit.
									touchScore = 200;
									enemies[k + 6] += 2;
									enemies[k + 1] += enemies[k + 6];
									touchX = tx + 7;
									touchY = ty + 7;
									if (enemies[k + 1] >= 80)
										enemies[k + 6] = enemies[k + 3];
									else
										drawImageAt(graphics, spriteBank[spriteIndex[type]], enemies[k + 0] + 32 - cameraX, enemies[k + 1]);
									hitX = tx;
									hitY = ty;
									hitW = 32;
									hitScore = 100;
									if (type == 145) {
										hitType = 147;
										hitBounce = 0;
									} else {
										hitType = 148;
										hitBounce = 1;
									}
									if (fireEnabled != 0)
										wantFire = 1;
								}
							} else if (ty < 80) {
								// breakable pots that drop items
								int broken = 0;
								drawImageAt(graphics, spriteBank[spriteIndex[type]], tx - cameraX, ty);
								touchX = tx + 7;
								touchY = ty + 7;
								for (int m = 0; m < 12; m += 6) {
									if ((shots[m + 4] == 1 || shots[m + 4] == 2) && shots[m + 0] + 7 >= tx
											&& shots[m + 0] + 7 <= tx + 16 && shots[m + 1] + 7 >= ty
											&& shots[m + 1] + 7 <= ty + 16) {
										shots[m + 4] = 3;
										shots[m + 5] = 0;
										playTrack(12);
										broken = 1;
									}
								}
								if (enemies[k + 6] != 0) {
									touchX = -1;
									enemies[k + 0] += enemies[k + 4];
									enemies[k + 1] += enemies[k + 5];
									enemies[k + 5] += 2;
									if (enemies[k + 1] > groundLevel[(enemies[k + 0] + 7 + 32) / 4] - 16) {
										broken = 1;
										enemies[k + 1] = groundLevel[(enemies[k + 0] + 7 + 32) / 4] - 16;
									}
								}
								if (broken != 0) {
									if (type == 111) {
										enemies[k + 2] = 112;
									} else if (powerLevel == 0) {
										enemies[k + 2] = 200;
									} else if (enemies[k + 3] == 1) {
										enemies[k + 2] = 204;
									} else if (enemies[k + 3] == 2) {
										enemies[k + 2] = 214;
									} else if (enemies[k + 3] == 3) {
										bonusSprite[0] = enemies[k + 0];
										bonusSprite[1] = enemies[k + 1];
										bonusSprite[2] = 210;
										bonusSprite[3] = 0;
										enemies[k + 0] = -127;
									} else if (enemies[k + 3] == 4) {
										bonusSprite[0] = enemies[k + 0];
										bonusSprite[1] = enemies[k + 1];
										bonusSprite[2] = 212;
										bonusSprite[3] = 0;
										enemies[k + 0] = -127;
									} else {
										enemies[k + 0] = -128;
									}
								}
								if (fireEnabled != 0)
									wantFire = 1;
							}
							// Shared shot check: a shot whose centre enters the hit box scores
							// hitScore and swaps in hitType. With hitBounce it also gives the
							// enemy the -6 speed that the fall branch uses.
							if (hitX >= 0 && hitY >= 0) {
								for (int m = 0; m < 12; m += 6) {
									if ((shots[m + 4] == 1 || shots[m + 4] == 2) && shots[m + 0] + 7 >= hitX
											&& shots[m + 0] + 7 <= hitX + hitW && shots[m + 1] + 7 >= hitY
											&& shots[m + 1] + 7 <= hitY + 16) {
										score += hitScore;
										enemies[k + 2] = hitType;
										if (hitBounce != 0)
											enemies[k + 3] = -6;
										shots[m + 4] = 3;
										shots[m + 5] = 0;
										playTrack(8);
									}
								}
							}
							// Shared contact check: the player's centre is within 6 pixels of the
							// touch point horizontally, and the player's band from y + 8 to y + 24
							// is within 6 pixels vertically.
							if (touchX >= 0 && touchY >= 0 && playerX + 7 >= touchX - 6 && playerX + 7 <= touchX + 6
									&& playerY + 24 >= touchY - 6 && playerY + 8 <= touchY + 6) {
								System.gc();
								if (type != 111 && type != 112) {
									// Power items: 200 gives power 1 unless it is already 2, 204
									// gives power 2, and 214 gives super mode.
									if (type == 200) {
										playTrack(10);
										if (powerLevel != 2)
											powerLevel = 1;
										enemies[k + 0] = -128;
									} else if (type == 204) {
										playTrack(10);
										powerLevel = 2;
										enemies[k + 0] = -128;
									} else if (type == 214) {
										playTrack(10);
										superMode = true;
										enemies[k + 0] = -128;
									} else if (type == 119) {
										if (bonusSprite[2] == 210) {
											enemies[k + 2] = 215;
											enemies[k + 3] = 0;
										} else if (superMode) {
											superMode = false;
											animFrame = 0;
											pose = 5;
											vy = -10;
											vx = facing * 4;
											playTrack(12);
											health--;
										} else if (dying == 0) {
											pose = 19;
											facing = 1;
											animFrame = 0;
											dying = 1;
											vx = 0;
											vy = -12;
										}
									} else if (bonusSprite[2] == 210) {
										score += touchScore;
										enemies[k + 2] = 215;
										enemies[k + 3] = 0;
									} else if (superMode) {
										superMode = false;
										animFrame = 0;
										pose = 5;
										vy = -10;
										vx = facing * 4;
										playTrack(12);
										health--;
										enemies[k + 2] = 215;
										enemies[k + 3] = 0;
									} else {
										health = -1;
									}
								} else {
									// kick the pot
									enemies[k + 4] = vx;
									enemies[k + 5] = -6;
									enemies[k + 6] = 1;
								}
							}
							if (firstEnemy > k)
								firstEnemy = k;
						}
					}
					if (firstEnemy < enemiesLength)
						enemyIdx = firstEnemy;

					// The enemy shot record holds x, y, id, frame and drop frames. The shot
					// travels left 3 pixels per frame, sinks 1 pixel per frame for the drop count,
					// and alternates between two sprites every 4 frames. It vanishes 64 pixels
					// left of the view, and id 215 is its burst.
					if (enemyShot[2] != 0) {
						if (enemyShot[2] != 215) {
							enemyShot[0] -= 3;
							if (enemyShot[4] > 0) {
								enemyShot[4]--;
								enemyShot[1]++;
							}
							drawImageAt(graphics, spriteBank[spriteIndex[enemyShot[2] + enemyShot[3] / 4]], enemyShot[0] + 32 - cameraX, enemyShot[1]);
							enemyShot[3] = (enemyShot[3] + 1) % 8;
							if (enemyShot[0] + 32 < cameraX - 64) {
								enemyShot[2] = 0;
							}
							// A hit on the player is absorbed by companion 210, or costs super
							// mode plus 1 health, or kills.
							if (dying == 0 && finishing == 0 && playerX + 7 - 32 >= enemyShot[0] && playerX + 7 - 32 <= enemyShot[0] + 16
									&& playerY + 24 >= enemyShot[1] && playerY + 8 <= enemyShot[1] + 16) {
								System.gc();
								if (bonusSprite[2] == 210) {
									enemyShot[2] = 0;
								} else if (superMode) {
									superMode = false;
									animFrame = 0;
									pose = 5;
									vy = -10;
									vx = facing * 4;
									playTrack(12);
									health--;
									enemyShot[2] = 215;
									enemyShot[3] = 0;
								} else {
									health = -1;
								}
							}
						} else {
							drawImageAt(graphics, spriteBank[spriteIndex[215 + enemyShot[3]]], enemyShot[0] + 32 - cameraX, enemyShot[1]);
							if (++enemyShot[3] > 2)
								enemyShot[2] = 0;
						}
					}
					// The player and overlays are drawn during play and during the boss fall, but
					// not while the iris runs.
					if (finishing == 0 || irisSize < 0) {
						if (playerY + 32 < 96 && playerX - cameraX + 16 < viewWidth) {
							if (superMode) {
								animFrame = (animFrame + 1) % 8;
								if (facing < 0)
									drawImageAt(graphics, playerFrames[frameIndex[frameBase + 8 + animFrame / 4]], playerX - cameraX, playerY);
								else
									drawImageAt(graphics, playerFrames[frameIndex[frameBase + 6 + animFrame / 4]], playerX - cameraX, playerY);
							} else {
								// Walking cycles animFrame through 0, 2, ... 10, which gives frame
								// offsets 0, 0, 1, 1, 2, 2. The shoot pose 4 lasts until animFrame
								// passes 3, and poses 5 and up hold one frame. Left-facing frames
								// start 10 ids later.
								if (pose == 0)
									animFrame = (animFrame + 2) % 12;
								if (pose == 4 && ++animFrame > 3) {
									pose = 0;
								}
								if (pose >= 5) {
									animFrame = 0;
								}
								if (facing == 1)
									drawImageAt(graphics, playerFrames[frameIndex[frameBase + 0 + pose + animFrame / 4]], playerX - cameraX, playerY);
								else
									drawImageAt(graphics, playerFrames[frameIndex[frameBase + 10 + pose + animFrame / 4]], playerX - cameraX, playerY);
							}
						}
						// companion sprite following the player
						if (bonusSprite[2] != 0) {
							// The companion trails 16 pixels behind and 4 pixels above the player,
							// moving 2 pixels per frame. After 200 frames, unless bonusLocked is
							// set, it flies off up and to the left and clears itself once above
							// the screen.
							if (!bonusLocked)
								bonusSprite[3]++;
							if (bonusSprite[3] >= 200) {
								bonusSprite[0] -= 5;
								bonusSprite[1] -= 5;
								if (bonusSprite[1] < 0) {
									bonusSprite[2] = 0;
								} else {
									drawImageAt(graphics, spriteBank[spriteIndex[bonusSprite[2] + (bonusSprite[3] & 1)]], bonusSprite[0] + 32 - cameraX, bonusSprite[1]);
								}
							} else {
								if (bonusSprite[0] + 32 < playerX - 16) {
									bonusSprite[0] += 2;
								}
								if (bonusSprite[0] + 32 > playerX - 16) {
									bonusSprite[0] -= 2;
								}
								if (bonusSprite[1] < playerY - 4) {
									bonusSprite[1] += 2;
								}
								if (bonusSprite[1] > playerY - 4) {
									bonusSprite[1] -= 2;
								}
								drawImageAt(graphics, spriteBank[spriteIndex[bonusSprite[2] + (bonusSprite[3] & 1)]], bonusSprite[0] + 32 - cameraX, bonusSprite[1]);
							}
						}
						// Shots move by their speeds; y moves by half a y speed that grows by 1
						// each frame. A shot is freed when it leaves the screen, goes below y 80
						// or enters the floor, and burst kind 3 frees itself after three frames.
						for (int m = 0; m < 12; m += 6) {
							if (shots[m + 4] != 0) {
								shots[m + 0] += shots[m + 2];
								shots[m + 1] += shots[m + 3] / 2;
								shots[m + 3]++;
								if (shots[m + 0] + 16 >= cameraX && shots[m + 0] <= cameraX + viewWidth && shots[m + 1] < 80
										&& groundLevel[(shots[m + 0] + 8) / 4] >= shots[m + 1] + 8) {
									if (shots[m + 4] == 1) {
										shots[m + 5] = shots[m + 5] + 1 & 3;
										drawImageAt(graphics, spriteBank[spriteIndex[200 + shots[m + 5]]], shots[m + 0] - cameraX, shots[m + 1]);
									} else if (shots[m + 4] == 2) {
										shots[m + 5] = (shots[m + 5] + 1) % 3;
										drawImageAt(graphics, spriteBank[spriteIndex[204 + shots[m + 5]]], shots[m + 0] - cameraX, shots[m + 1]);
									} else if (shots[m + 4] == 3) {
										drawImageAt(graphics, spriteBank[spriteIndex[215 + shots[m + 5]]], shots[m + 0] - cameraX, shots[m + 1]);
										if (++shots[m + 5] >= 3) {
											shots[m + 4] = 0;
										}
									} else if (shots[m + 4] == 4) {
										shots[m + 5] = shots[m + 5] + 1 & 3;
										drawImageAt(graphics, spriteBank[spriteIndex[200 + shots[m + 5]]], shots[m + 0] - cameraX, shots[m + 1]);
									}
								} else {
									shots[m + 4] = 0;
								}
							}
						}
						// Eight health pips, 5 pixels apart.
						for (int m = 0; m < 8; ++m) {
							if (m < health) {
								drawImageAt(graphics, spriteBank[spriteIndex[253]], viewWidth - 42 + m * 5, 2);
							} else {
								drawImageAt(graphics, spriteBank[spriteIndex[254]], viewWidth - 42 + m * 5, 2);
							}
						}
					}
					setOrigin(graphics, 0, 0);
					// progress bar at the bottom
					int markerX = (viewWidth - 16) * (playerX / 16) / heightMap.length;
					// Progress marker: x 1040 gives column 65, and 160 * 65 / 132 = 78 pixels
					// along the bar.
					graphics.setColor(0);
					fillRectAt(graphics, 0, topOffset + 96, 176, 220 - (topOffset + 96));
					drawImageAt(graphics, spriteBank[spriteIndex[60]], 0, topOffset + 112);
					drawImageAt(graphics, spriteBank[spriteIndex[64]], viewWidth - 16, topOffset + 112);
					drawImageAt(graphics, playerFrames[frameIndex[frameBase]], markerX, topOffset + 96);
					setOrigin(graphics, 0, 0);

					// Soft keys are hidden during the finishing walk; otherwise they are
					// relabelled whenever a resume or the first frame has set inputDone.
					if (finishing != 0 && irisSize >= 0) {
						this.setSoftKeyLabel(0, null);
						this.setSoftKeyLabel(1, null);
					} else if (inputDone) {
						System.gc();
						this.setSoftKeyLabel(1, textResources.getValue("softkey.pause"));
						this.setSoftKeyLabel(0, textResources.getValue("softkey.title"));
					}

					int hudY = 90;
					graphics.setColor(0, 0, 0);
					fillRectAt(graphics, 0, 0, 176, topOffset);
					setOrigin(graphics, 0, 0);
					if (otherFramesUnlocked)
						drawImageAt(graphics, spriteBank[spriteIndex[223]], 5, 95 - hudY);
					else
						drawImageAt(graphics, spriteBank[spriteIndex[222]], 5, 95 - hudY);
					drawImageAt(graphics, spriteBank[spriteIndex[250]], 25, 95 - hudY);
					drawImageAt(graphics, spriteBank[spriteIndex[240 + lives]], 32, 95 - hudY);
					// HUD numbers are laid out right to left: round digit, dash, world digit
					// (sprite 250 for extra worlds), then the label.
					int roundX = 166 - spriteBank[spriteIndex[241 + round]].getWidth();
					drawImageAt(graphics, spriteBank[spriteIndex[241 + round]], roundX - 5, 95 - hudY);
					int dashX = roundX - (spriteBank[spriteIndex[226]].getWidth() + 5);
					drawImageAt(graphics, spriteBank[spriteIndex[226]], dashX - 5, 95 - hudY);
					int worldX;
					if (extraWorlds == 0) {
						worldX = dashX - (spriteBank[spriteIndex[241 + world]].getWidth() + 5);
						drawImageAt(graphics, spriteBank[spriteIndex[241 + world]], worldX - 5, 95 - hudY);
					} else {
						worldX = dashX - (spriteBank[spriteIndex[250]].getWidth() + 5);
						drawImageAt(graphics, spriteBank[spriteIndex[250]], worldX - 5, 95 - hudY);
					}
					int labelX = worldX - (spriteBank[spriteIndex[224]].getWidth() + 3);
					drawImageAt(graphics, spriteBank[spriteIndex[224]], labelX - 5, 95 - hudY);
					setOrigin(graphics, 0, 0);
					if (fireEnabled != 0) {
						drawImageAt(graphics, spriteBank[spriteIndex[229]], 5, 111 - hudY);
					} else {
						drawImageAt(graphics, spriteBank[spriteIndex[228]], 5, 111 - hudY);
					}
					setOrigin(graphics, 0, 0);
					drawImageAt(graphics, spriteBank[spriteIndex[225]], 121 - spriteBank[spriteIndex[225]].getWidth() - 5, 107 - hudY);
					int divisor = 1;
					int digitX = 125;
					// Score digits are drawn right to left from x 166, 7 pixels apart.
					while (divisor <= 10000000) {
						drawImageAt(graphics, spriteBank[spriteIndex[240 + score / divisor % 10]], 41 + digitX, 107 - hudY);
						divisor *= 10;
						digitX -= 7;
					}
					setOrigin(graphics, 0, 0);

					if (finishing != 0 && irisSize >= 0) {
						// closing iris around the player
						adVisible = false;
						graphics.setColor(0x330099);
						// The iris is 16 bands of height iris / 16, centred on the player. Each
						// band is open by sineTable[m] * iris / 65536 to each side, so at iris 256
						// the middle band is 127 pixels wide per side. Everything outside is
						// filled, and then the player is redrawn.
						for (int m = 0; m < 16; ++m) {
							int halfW = sineTable[m] * iris / 65536;
							int left = playerX + 7 - cameraX - halfW;
							int right = playerX + 7 - cameraX + halfW;
							int top = playerY + topOffset + 16 - iris / 2 + (m + 0) * iris / 16;
							int bottom = playerY + topOffset + 16 - iris / 2 + (m + 1) * iris / 16;
							if (top < 0)
								top = 0;
							if (bottom < 0)
								bottom = 0;
							if (bottom - top > 0) {
								if (left > 0)
									fillRectAt(graphics, 0, top, left, bottom - top);
								if (right < 176)
									fillRectAt(graphics, right, top, 176 - right, bottom - top);
							}
						}
						if (playerY + topOffset + 16 - iris / 2 > 0)
							fillRectAt(graphics, 0, 0, 176, playerY + topOffset + 16 - iris / 2);
						fillRectAt(graphics, 0, playerY + topOffset + 16 + iris / 2, 176, 220 - (playerY + topOffset + 16 - iris / 2));
						// Growth runs 1, 2, 4, 7, 11, 17, 26, 40, 61, 92, 139, 209, 314, so the
						// iris takes thirteen frames to close.
						irisSize += irisSize / 2 + 1;
						if (playerY + 32 < 96 && playerX - cameraX + 16 < viewWidth) {
							if (superMode) {
								animFrame = (animFrame + 1) % 8;
								drawImageAt(graphics, playerFrames[frameIndex[frameBase + 6 + animFrame / 4]], playerX - cameraX, playerY + topOffset);
							} else {
								animFrame = (animFrame + 2) % 12;
								drawImageAt(graphics, playerFrames[frameIndex[frameBase + animFrame / 4]], playerX - cameraX, playerY + topOffset);
							}
						}
					}
				} else {
					// level results
					setOrigin(graphics, 0, 0);
					// Results: progress runs from 0 to 16 and the numbers count up with it. The
					// bonus is 500 per point of health plus 50 per pickup, plus 5000 for
					// collecting them all; health 5 with all 6 pickups gives 2500 + 300 + 5000 =
					// 7800.
					int progress = resultTimer;
					System.gc();
					if (progress > 16)
						progress = 16;
					int finishBonus = health * 500 + collected * 50;
					if (collected == pickupsLength / 3)
						finishBonus += 5000;
					graphics.setColor(0x330099);
					fillRectAt(graphics, 0, 0, 176, 220);
					int iconX;
					int iconY;
					// After a boss round, the player icon glides from its last screen position to
					// (16, 80).
					if (round == 3) {
						iconX = 16 * progress / 16 + (playerX - cameraX) * (16 - progress) / 16;
						iconY = 80 * progress / 16 + playerY * (16 - progress) / 16;
					} else {
						iconX = 16;
						iconY = 80;
					}
					int digitsRight = 120;
					animFrame = (animFrame + 2) % 12;
					drawImageAt(graphics, playerFrames[frameIndex[frameBase + animFrame / 4]], iconX, iconY);
					drawImageAt(graphics, spriteBank[spriteIndex[226]], 38, 80);
					drawImageAt(graphics, spriteBank[spriteIndex[225]], 64, 80);
					int divisor = 1;
					int digitX = digitsRight + 9;
					while (divisor <= 10000000) {
						drawImageAt(graphics, spriteBank[spriteIndex[240 + finishBonus * progress / 16 / divisor % 10]], 15 + digitX, 81);
						divisor *= 10;
						digitX -= 7;
					}
					drawImageAt(graphics, spriteBank[spriteIndex[273]], 38, 95);
					drawImageAt(graphics, spriteBank[spriteIndex[225]], 64, 95);
					divisor = 1;
					digitX = digitsRight + 9;
					while (divisor <= 10000000) {
						drawImageAt(graphics, spriteBank[spriteIndex[240 + (score + finishBonus * progress / 16) / divisor % 10]], 15 + digitX, 96);
						divisor *= 10;
						digitX -= 7;
					}
					// After 33 frames the bonus is added and the level counts as won.
					if (resultTimer > 32) {
						System.gc();
						score += finishBonus;
						return true;
					}
					++resultTimer;
				}
				// The marquee draws and scrolls one step per frame once 80 frames have passed
				// since it last ran; when it finishes, the wait starts again.
				if (adVisible) {
					if (!MarqueeText.getScrollDone() && ++adTimer >= 80) {
						MarqueeText.prepare(graphics, MarqueeText.dialogTable[1][0], 30, 185, 120);
						MarqueeText.draw();
						MarqueeText.scroll(1);
					}
					if (MarqueeText.getScrollDone()) {
						MarqueeText.setScrollDone(false);
						adTimer = 0;
					}
				}
				inputDone = false;
				flushScreen();
				// A life ends once the player's bottom reaches y 96, unless the player is alive on
				// the finishing walk.
				if ((finishing == 0 || dying != 0) && playerY + 32 >= 96) {
					System.gc();
					break;
				}
			}

			System.gc();
			// On quit, the best score is kept and the method returns without costing a life.
			if (quitToMenu) {
				if (bestScore < score)
					bestScore = score;
				return false;
			}
			superMode = false;
			powerLevel = 0;
			// A lost life removes power. With lives left, track 3 plays and the same level
			// restarts from its current section.
			if (--lives < 0) {
				System.out.println("gameLoop lives == " + lives);
				playTrack(4);
				setOrigin(graphics, 0, topOffset);
				graphics.setColor(0);
				fillRectAt(graphics, 0, 96, 176, 124);
				if (bestScore < score) {
					drawImageAt(graphics, spriteBank[spriteIndex[233]], 88 - spriteBank[spriteIndex[233]].getWidth() / 2, 117);
					bestScore = score;
				}
				graphics.setColor(0xFFFFFF);
				drawText(graphics, MarqueeText.dialogTable[2][0], 88 - font.stringWidth(MarqueeText.dialogTable[2][0]) / 2, 40 + lineHeight - 8);
				drawText(graphics, MarqueeText.dialogTable[2][1], 88 - font.stringWidth(MarqueeText.dialogTable[2][1]) / 2, 55 + lineHeight);
				this.setSoftKeyLabel(0, "\u662f");
				this.setSoftKeyLabel(1, "\u5426");
				flushScreen();
				// Game over: slot 4 once offers a paid continue through showPurchasePrompt and sets
				// retryFlag, which costs a life at the next start. Slot 5 returns false while that
				// offer is still open.
				while (gameOverActive) {
					int[] keys = pollKeys();
					if (keys[4] == 1 && continueAvailable) {
						retryFlag = true;
						continueAvailable = false;
						MarqueeText.setPurchasePrompt((byte) 2);
						smsChannel = "0003";
						feeIndex = 3;
						feeAmount = SmsFeeApi.getPrice(feeIndex);
						if (feeAmount == "") {
							feeAmount = "1.5";
						}
						showPurchasePrompt(graphics, new String[]{"\u6e38\u620f\u7ed3\u675f,\u662f\u5426\u7eed\u5173?",
								"\u6309\u786e\u5b9a\u53ef\u62e5\u67092\u547d\u7ee7\u7eed",
								"\u672c\u6b21\u6e38\u620f.\u8d2d\u4e70" + feeAmount + "\u5143",
								"\u4e2d\u9014\u53d6\u6d88\u65e0\u6548,\u65e0\u5176", "\u4ed6\u8d39\u7528."}, 1);
						if (sendResult == 0) {
							app.onSendResult(0);
						} else {
							app.onSendError(1);
						}
					}
					if (keys[5] == 1 && continueAvailable) {
						return false;
					}
					flushScreen();
					sleepMillis(100);
				}
			} else {
				playTrack(3);
				sleepMillis(1000);
			}
		}
	}

	/**
	 * Builds a level's drawing and floor data from its heights. Each terrain tile covers two
	 * columns (32 pixels) and each slope tile three. The tile set comes from byte 0 of the
	 * section's four palette bytes, and any tile id without a sprite falls back to the base id.
	 */
	public void buildTileMap(Image[] spriteBank, byte[] tileData, byte[] groundLevel, byte[] heightMap, byte[] palette) {
		for (int i = 0; i < tileData.length; ++i) {
			tileData[i] = -1;
		}
		// Floor samples copy each column height four times; heights of 96 or more become pit 127,
		// where the player falls out before ever landing.
		for (int i = 0; i < groundLevel.length; ++i) {
			groundLevel[i] = heightMap[i / 4];
			if (groundLevel[i] >= 96)
				groundLevel[i] = 127;
		}
		tileData[0] = 1;

		int col = 2;
		while (col < tileData.length) {
			// each 32 column section has its own tile set
			byte base = palette[((col - 2) / 32 & 3) * 4 + 0];
			// Pit columns get no tile.
			if (heightMap[col] >= 96) {
				col++;
				continue;
			}
			// Near the end there is no room to look ahead, so a flat tile is placed.
			if (col + 2 >= tileData.length) {
				tileData[col] = (byte) (1 + base);
				if (spriteIndex[tileData[col]] == -1) {
					tileData[col] = base;
				}
				col += 2;
				continue;
			}
			// Where the next column's height value is at least 4 greater (ground lower on screen),
			// slope tile base + 4 is placed. Its floor ramp over 12 samples goes down 16 pixels;
			// starting from 48 it reads 48, 49, 50, 52 and so on up to 62.
			if (heightMap[col + 1] - heightMap[col] >= 4) {
				tileData[col] = (byte) (4 + base);
				if (spriteIndex[tileData[col]] == -1) {
					tileData[col] = base;
				}
				for (int k = 0; k < 12; ++k) {
					groundLevel[k + col * 4] = (byte) (heightMap[col] + k * 16 / 12);
				}
				col += 3;
				continue;
			}
			// Where the next column's height value is at least 4 smaller (ground higher on
			// screen), slope tile base + 3 is placed and the ramp goes up.
			if (heightMap[col] - heightMap[col + 1] >= 4) {
				tileData[col] = (byte) (3 + base);
				if (spriteIndex[tileData[col]] == -1) {
					tileData[col] = base;
				}
				for (int k = 0; k < 12; ++k) {
					groundLevel[k + col * 4] = (byte) (heightMap[col] - k * 16 / 12);
				}
				col += 3;
				continue;
			}
			// When the previous column sits at least one 16 pixel band lower, a left edge tile is
			// placed.
			if (heightMap[col - 1] / 16 > heightMap[col] / 16) {
				tileData[col] = (byte) (0 + base);
				if (spriteIndex[tileData[col]] == -1) {
					tileData[col] = base;
				}
				col += 2;
				continue;
			}
			// When the column two ahead sits a band lower than the next one, a right edge tile is
			// placed.
			if (heightMap[col + 2] / 16 > heightMap[col + 1] / 16) {
				tileData[col] = (byte) (2 + base);
				if (spriteIndex[tileData[col]] == -1) {
					tileData[col] = base;
				}
				col += 2;
				continue;
			}
			tileData[col] = (byte) (1 + base);
			if (spriteIndex[tileData[col]] == -1) {
				tileData[col] = base;
			}
			col += 2;
		}
	}

	/**
	 * Makes two passes over the six-int map records: it counts ids 100 to 104, then copies them
	 * into eight-int records. A non-zero range turns motion 0 into vertical motion 2. For both
	 * motions it makes the bounds absolute by adding the start y or x, and sets direction 1.
	 */
	public int[] extractLedges(int[] objects) {
		int num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if (objects[i + 2] >= 100 && objects[i + 2] < 105) {
				num++;
			}
		}
		int[] ledges = new int[8 * num];
		num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if (objects[i + 2] >= 100 && objects[i + 2] < 105) {
				ledges[num * 8 + 0] = objects[i + 0];
				ledges[num * 8 + 1] = objects[i + 1];
				ledges[num * 8 + 2] = objects[i + 2];
				ledges[num * 8 + 3] = objects[i + 3];
				ledges[num * 8 + 4] = objects[i + 4];
				ledges[num * 8 + 5] = objects[i + 5];
				if (ledges[num * 8 + 4] != 0 || ledges[num * 8 + 5] != 0) {
					// movement range is stored relative to the start position
					if (ledges[num * 8 + 3] == 0) {
						ledges[num * 8 + 3] = 2;
						ledges[num * 8 + 4] += ledges[num * 8 + 1];
						ledges[num * 8 + 5] += ledges[num * 8 + 1];
					} else if (ledges[num * 8 + 3] == 1) {
						ledges[num * 8 + 3] = 1;
						ledges[num * 8 + 4] += ledges[num * 8 + 0];
						ledges[num * 8 + 5] += ledges[num * 8 + 0];
					}
					ledges[num * 8 + 7] = 1;
				}
				num++;
			}
		}
		return ledges;
	}

	/**
	 * Ids 1 to 92 are scenery: position and sprite only, drawn but never collided with.
	 */
	public int[] extractScenery(int[] objects) {
		int num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if (objects[i + 2] > 0 && objects[i + 2] < 93) {
				num++;
			}
		}
		int[] scenery = new int[3 * num];
		num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if (objects[i + 2] > 0 && objects[i + 2] < 93) {
				scenery[num * 3 + 0] = objects[i + 0];
				scenery[num * 3 + 1] = objects[i + 1];
				scenery[num * 3 + 2] = objects[i + 2];
				num++;
			}
		}
		return scenery;
	}

	/**
	 * Ids 105 to 110 are pickups; the results screen compares their count with the number
	 * collected.
	 */
	public int[] extractPickups(int[] objects) {
		int num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if (objects[i + 2] >= 105 && objects[i + 2] < 111) {
				num++;
			}
		}
		int[] pickups = new int[num * 3];
		num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if (objects[i + 2] >= 105 && objects[i + 2] < 111) {
				pickups[num * 3 + 0] = objects[i + 0];
				pickups[num * 3 + 1] = objects[i + 1];
				pickups[num * 3 + 2] = objects[i + 2];
				num++;
			}
		}
		return pickups;
	}

	/**
	 * Enemies and pots, ids 111 and 119 to 169, keep all six map ints; slots 6 and 7 start at 0.
	 */
	public int[] extractEnemies(int[] objects) {
		int num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if (objects[i + 2] == 111 || (objects[i + 2] >= 119 && objects[i + 2] < 170)) {
				num++;
			}
		}
		int[] enemies = new int[8 * num];
		num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if (objects[i + 2] == 111 || (objects[i + 2] >= 119 && objects[i + 2] < 170)) {
				enemies[num * 8 + 0] = objects[i + 0];
				enemies[num * 8 + 1] = objects[i + 1];
				enemies[num * 8 + 2] = objects[i + 2];
				enemies[num * 8 + 3] = objects[i + 3];
				enemies[num * 8 + 4] = objects[i + 4];
				enemies[num * 8 + 5] = objects[i + 5];
				num++;
			}
		}
		return enemies;
	}

	/**
	 * Id 115 springs; the state slot starts at 0.
	 */
	public int[] extractSprings(int[] objects) {
		int num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if (objects[i + 2] == 115)
				num++;
		}
		int[] springs = new int[3 * num];
		num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if (objects[i + 2] == 115) {
				springs[num * 3 + 0] = objects[i + 0];
				springs[num * 3 + 1] = objects[i + 1];
				num++;
			}
		}
		return springs;
	}

	/**
	 * Blocks 113, 114 and 117. Option bit 0x100 drops every 117 and bit 0x200 drops 113 and 114;
	 * the bits are read each time a level is built.
	 */
	public int[] extractBlocks(int[] objects) {
		int num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if ((objects[i + 2] == 113 || objects[i + 2] == 114 || objects[i + 2] == 117)
					&& (objects[i + 2] != 117 || (settingsBits & 0x100) == 0)
					&& (objects[i + 2] > 114 || (settingsBits & 0x200) == 0)) {
				num++;
			}
		}
		int[] blocks = new int[4 * num];
		num = 0;
		for (int i = 0; i < objects.length; i += 6) {
			if ((objects[i + 2] == 113 || objects[i + 2] == 114 || objects[i + 2] == 117)
					&& (objects[i + 2] != 117 || (settingsBits & 0x100) == 0)
					&& (objects[i + 2] > 114 || (settingsBits & 0x200) == 0)) {
				blocks[num * 4 + 0] = objects[i + 0];
				blocks[num * 4 + 1] = objects[i + 1];
				blocks[num * 4 + 2] = objects[i + 2];
				num++;
			}
		}
		return blocks;
	}

	/**
	 * Entry point. It fixes the back buffer and first loads the Chinese title image, the brand
	 * image and the texts, so that drawLoadingBar can run. It then loads both sprite banks with
	 * their index files, starts the ticker and enters runGame. A Throwable from any step is
	 * printed and ends the method.
	 */
	public void startGame(MIDlet midlet) {
		try {
			this.midlet = midlet;
			graphics = this.getBackBuffer();
			graphics.setColor(0);
			fillRectAt(graphics, 0, 0, 176, 220);
			beforeLoad();
			try {
				langCode = "cn";
				langImage = langCode.equals("cn") ? Image.createImage("/t_cn.png") : Image.createImage("/t_en.png");
				brandImage = Image.createImage("/hudsonsoft.png");
				drawLoadingBar();
				textResources = new PropertyFile(midlet, "/text__" + langCode + ".txt");
			} catch (Exception e) {
			}
			drawLoadingBar();
			Image[] playerFrames = loadImages("/img2.dat");
			Image[] sprites = loadIndexedImages("/img.dat", playerFrames);
			startTicker();
			this.repaint();
			this.serviceRepaints();
			runGame(sprites, playerFrames);
			endSession();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Banks score / 100 in the platform score and clears score.
	 */
	public void endSession() {
		addScore(score / 100);
		score = 0;
	}

	public void beforeLoad() {
	}

	/**
	 * Ticker thread: tickCounter rises about once per millisecond of sleep until tickRunning is
	 * cleared, after which tickStopped is raised for stopTicker.
	 */
	public void startTicker() {
		new Thread() {
			public void run() {
				while (tickRunning) {
					tickCounter++;
					try {
						sleepMillis(1);
					} catch (Exception e) {
					}
				}
				tickStopped = true;
			}
		}.start();
	}

	/**
	 * Blocks until the ticker thread has left its loop.
	 */
	public void stopTicker() {
		tickRunning = false;
		while (!tickStopped) {
			try {
				sleepMillis(10);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Player frames: an int count, then length-prefixed image bytes. The index file holds exactly
	 * 45 pairs of shorts (frame id, then bank slot), written into a 60 entry table that stays -1
	 * elsewhere. Returns null on any error.
	 */
	public Image[] loadImages(String path) {
		try {
			DataInputStream is = new DataInputStream(getClass().getResourceAsStream(path));
			Image[] images = new Image[is.readInt()];
			for (int i = 0; i < images.length; ++i) {
				byte[] raw = new byte[is.readInt()];
				is.readFully(raw);
				images[i] = Image.createImage(raw, 0, raw.length);
				drawLoadingBar();
			}
			is.close();

			DataInputStream indexStream = new DataInputStream(getClass().getResourceAsStream(path + ".index"));
			frameIndex = new int[60];
			for (int i = 0; i < frameIndex.length; ++i) {
				frameIndex[i] = -1;
			}
			for (int i = 0; i < 45; ++i) {
				int id = indexStream.readShort();
				int index = indexStream.readShort();
				frameIndex[id] = index;
			}
			indexStream.close();
			return images;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Sprite bank in the same format, except that zero-length entries stay null. The index file
	 * has one id and slot pair per bank entry, written into 274 ids.
	 */
	public Image[] loadIndexedImages(String path, Image[] images) {
		try {
			DataInputStream is = new DataInputStream(getClass().getResourceAsStream(path));
			Image[] sprites = new Image[is.readInt()];
			for (int i = 0; i < sprites.length; ++i) {
				byte[] raw = new byte[is.readInt()];
				if (raw.length > 0) {
					is.readFully(raw);
					sprites[i] = Image.createImage(raw, 0, raw.length);
					drawLoadingBar();
				}
			}
			is.close();

			DataInputStream indexStream = new DataInputStream(getClass().getResourceAsStream(path + ".index"));
			spriteIndex = new int[274];
			for (int i = 0; i < spriteIndex.length; ++i) {
				spriteIndex[i] = -1;
			}
			for (int i = 0; i < sprites.length; ++i) {
				int id = indexStream.readShort();
				int index = indexStream.readShort();
				spriteIndex[id] = index;
			}
			indexStream.close();
			return sprites;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Both title images must already be loaded, since getWidth on null would throw. The bar is 90
	 * pixels wide and grows 2 pixels per five calls; after 100 calls it shows 20 * 2 = 40 pixels,
	 * and it is full at 225.
	 */
	public void drawLoadingBar() {
		graphics.setColor(0);
		fillRectAt(graphics, 0, 0, 176, 220);
		drawImageAt(graphics, brandImage, 88 - brandImage.getWidth() / 2, (220 - langImage.getHeight()) / 2 + langImage.getHeight() + 10 - 20);
		drawImageAt(graphics, langImage, (176 - langImage.getWidth()) / 2, (220 - langImage.getHeight()) / 2 - 20);
		graphics.setColor(0xFFFFFF);
		int filled = loadProgress++ / 5;
		if (filled > 45)
			filled = 45;
		int barY = 205 - CommandCanvas.commandPadding - 40;
		drawRectOutline(graphics, 43, barY, 90, 5);
		fillRectAt(graphics, 43, barY, filled * 2, 5);
		flushScreen();
	}

	/**
	 * Anchored left and bottom, so y is the text's bottom edge; callers add lineHeight to a top
	 * position.
	 */
	public void drawText(Graphics g, String s, int x, int y) {
		if (g != null && s != null) {
			g.drawString(s, x, y, Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	public void drawImageAt(Graphics g, Image icon, int x, int y) {
		if (g != null && icon != null) {
			g.drawImage(icon, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	public void drawRectOutline(Graphics g, int x, int y, int w, int h) {
		if (g != null) {
			g.drawRect(x, y, w, h);
		}
	}

	public void fillRectAt(Graphics g, int x, int y, int w, int h) {
		if (g != null) {
			g.fillRect(x, y, w, h);
		}
	}

	/**
	 * Moves the origin to an absolute position by undoing the current translation.
	 */
	public void setOrigin(Graphics g, int x, int y) {
		if (g != null) {
			g.translate(x - g.getTranslateX(), y - g.getTranslateY());
		}
	}

	public int measureText(Font f, String s) {
		if (f != null && s != null) {
			return f.stringWidth(s);
		}
		return 0;
	}

	/**
	 * Paints the soft keys into the back buffer and forces a synchronous repaint. suppressPaint is
	 * cleared for that repaint and raised again afterwards while a level runs unpaused.
	 */
	public void flushScreen() {
		try {
			this.paintSoftKeys(graphics);
			suppressPaint = false;
			this.repaint();
			this.serviceRepaints();
		} catch (Exception ex) {
		}
		if (rendering && !paused)
			suppressPaint = true;
	}

	/**
	 * Reads one length-prefixed image; length 0 gives null.
	 */
	public Image readImage(DataInputStream is) throws IOException {
		byte[] raw = new byte[is.readInt()];
		if (raw.length > 0) {
			is.readFully(raw);
			return Image.createImage(raw, 0, raw.length);
		}
		return null;
	}

	/**
	 * During a level, this mirrors the change into bit 0x200000 of keyFlags, which equals
	 * keyHeldMask[4], so it arrives as slot 4; it also forwards event 21 to onKeyEvent.
	 */
	public void onKeyChanged(boolean press) {
		if (rendering) {
			if (press) {
				keyFlags |= 0x200000;
				this.onKeyEvent(0, 21);
			} else {
				keyFlags &= ~0x200000;
				this.onKeyEvent(1, 21);
			}
		}
	}

	/**
	 * Static hop that lets the batch thread reach the private sendFeeSms.
	 */
	public static void triggerSms(GameScreen game) {
		game.sendFeeSms();
	}
}
