package unnamed;

import com.cv.sms.SmsFeeApi;

import javax.microedition.lcdui.Display;

/**
 * The MIDlet. The game runs on a thread of its own, since startGame never returns. The purchase
 * prompts of GameScreen report here; MarqueeText's purchase prompt says which prompt it was: 0 the
 * trial, 1 the in-game item, 2 the continue after game over.
 */
public class Main extends SmsFeeApi {
	public static Display display;
	public static ScoreManager scoreManager;
	public static ScreenManager screenManager;
	GameScreen game;

	protected void startApp() {
		if (game != null) {
			display.setCurrent(game);
			return;
		}
		display = Display.getDisplay(this);
		game = new GameScreen(this);
		display.setCurrent(game);
		new Thread() {
			public void run() {
				game.startGame(Main.this);
			}
		}.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		game.stopTicker();
	}

	/**
	 * The purchase went through: the trial resumes play, the item also puts the invincible
	 * companion beside the player for good, and the continue gives two lives in the lost level.
	 */
	public void onSendResult(int result) {
		switch (MarqueeText.getPurchasePrompt()) {
		case 1:
			game.bonusSprite[0] = game.playerX - 32;
			game.bonusSprite[1] = game.playerY;
			game.bonusSprite[2] = 210;
			game.bonusSprite[3] = 0;
			game.bonusLocked = true;
			// fall through: play resumes
		case 0:
			if ((game.settingsBits >> 4 & 2) != 0)
				game.playCurrentTrack();
			game.paused = false;
			game.inputDone = true;
			break;
		case 2:
			game.lives = 2;
			game.gameOverActive = false;
			break;
		}
	}

	/**
	 * The purchase failed or was cancelled: the trial goes back to the title, the item leaves the
	 * pause screen up, and the continue offer opens again.
	 */
	public void onSendError(int result) {
		switch (MarqueeText.getPurchasePrompt()) {
		case 0:
			game.quitToMenu = true;
			game.paused = false;
			break;
		case 2:
			game.continueAvailable = true;
			break;
		}
	}
}
