package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas under GameScreen. Everything is drawn into a 176x220 back buffer, which
 * paint copies to the screen. Keys become bits of keyFlags: digits 0-9 bits 0-9, '*' 10, '#' 11,
 * the game actions LEFT, UP, RIGHT, DOWN and FIRE bits 16-20, the left and right soft keys 21
 * and 22. A press is also latched until the next takeKeyFlags, so a short tap is never missed.
 */
public class CommandCanvas extends Canvas {
	/** Height kept free at the bottom for the soft key labels. */
	public static int commandPadding = 20;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public int lineHeight = font.getHeight();
	/** While set, paint leaves the screen as it is. */
	public boolean suppressPaint;
	public int keyFlags;
	/** Set by typing 1 3 7 9 in a row. */
	public boolean showCredits;
	/** Set by typing 9 7 3 1 in a row. */
	public boolean cheatClearLevel;

	private int latchedFlags;
	private int typedDigits;
	private Image backBuffer;
	String[] softKeyLabels = new String[2];
	private int[] labelWidths = new int[2];

	public CommandCanvas() {
		setFullScreenMode(true);
	}

	public Graphics getBackBuffer() {
		backBuffer = Image.createImage(176, 220);
		Graphics g = backBuffer.getGraphics();
		g.setFont(font);
		return g;
	}

	protected void paint(Graphics g) {
		if (!suppressPaint && backBuffer != null)
			g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** Key 0 is the left soft key, key 1 the right one; null shows no label. */
	public void setSoftKeyLabel(int key, String label) {
		softKeyLabels[key] = label;
	}

	/**
	 * Draws the labels into the bottom corners on black, wide enough to cover the labels drawn
	 * there before, since not every screen repaints the bottom.
	 */
	public void paintSoftKeys(Graphics g) {
		int x = g.getTranslateX();
		int y = g.getTranslateY();
		Font callerFont = g.getFont();
		int callerColor = g.getColor();
		g.translate(-x, -y);
		g.setFont(font);
		for (int key = 0; key < 2; key++) {
			int width = softKeyLabels[key] == null ? 0 : font.stringWidth(softKeyLabels[key]);
			int cleared = Math.max(width, labelWidths[key]) + 4;
			labelWidths[key] = width;
			g.setColor(0);
			g.fillRect(key == 0 ? 0 : 176 - cleared, 218 - lineHeight, cleared, lineHeight + 2);
			g.setColor(0xFFFFFF);
			if (width > 0)
				g.drawString(softKeyLabels[key], key == 0 ? 2 : 174, 218, (key == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM);
		}
		g.translate(x, y);
		g.setFont(callerFont);
		g.setColor(callerColor);
	}

	protected void keyPressed(int keyCode) {
		keyChanged(keyCode, 0);
	}

	protected void keyReleased(int keyCode) {
		keyChanged(keyCode, 1);
	}

	private void keyChanged(int keyCode, int event) {
		int bit = -1;
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			bit = keyCode - KEY_NUM0;
		else if (keyCode == KEY_STAR)
			bit = 10;
		else if (keyCode == KEY_POUND)
			bit = 11;
		else if (keyCode == -6)
			bit = 21;
		else if (keyCode == -7)
			bit = 22;
		else {
			switch (getGameAction(keyCode)) {
			case LEFT:
				bit = 16;
				break;
			case UP:
				bit = 17;
				break;
			case RIGHT:
				bit = 18;
				break;
			case DOWN:
				bit = 19;
				break;
			case FIRE:
				bit = 20;
				break;
			default:
				return;
			}
		}
		if (event == 0)
			keyFlags |= 1 << bit;
		else
			keyFlags &= ~(1 << bit);
		onKeyEvent(event, bit);
	}

	/**
	 * Event 0 is a press, 1 a release. A press is latched, and the last four digits typed are
	 * matched against the two hidden sequences; any other key starts them over.
	 */
	public synchronized void onKeyEvent(int event, int bit) {
		if (event != 0)
			return;
		latchedFlags |= 1 << bit;
		typedDigits = bit < 10 ? (typedDigits * 10 + bit) % 10000 : 0;
		if (typedDigits == 1379)
			showCredits = true;
		if (typedDigits == 9731)
			cheatClearLevel = true;
	}

	public synchronized int takeKeyFlags() {
		int flags = keyFlags | latchedFlags;
		latchedFlags = 0;
		return flags;
	}

	public synchronized void resetKeyFlags() {
		keyFlags = 0;
		latchedFlags = 0;
	}

	public int packRgb(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}

	protected void pointerPressed(int x, int y) {
		onKeyChanged(true);
	}

	protected void pointerReleased(int x, int y) {
		onKeyChanged(false);
	}

	/** A tap on the screen; GameScreen gives it a meaning. */
	public void onKeyChanged(boolean press) {
	}
}
