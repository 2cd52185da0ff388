/*
 * Builds a fixed set of static LCDUI forms for the score and payment flow and routes their
 * commands. The constructor stores the display, ScoreManager and return screen in static fields,
 * then initCommands creates four commands from GameText strings and attaches them to the forms, so
 * it has to run before any show method or commandAction. showResult and showScoreForm reload both
 * scores from storage before writing them into their forms, and showNextScreen picks the info form
 * for a zero upload score and the result form otherwise. Payment goes from the result form to
 * payForm, whose pay command starts ScoreManager's payment thread.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

public class ScreenManager implements CommandListener {

  /**
   * Both fonts are set once in the static block below.
   */
  public static final Font underlinedFont;
  public static final Font proportionalFont;
  public static Command backCommand;
  public static Command cancelCommand;
  public static Command exitCommand;
  public static Command payCommand;
  public static Display display = null;
  public static ScoreManager scoreManager = null;
  public static Form infoForm = new Form(" ");
  public static Form mainForm = new Form(" ");
  public static Form startForm = new Form(" ");
  public static Form payForm = new Form("");
  public static Form scoreForm = new Form("");
  public static Form confirmForm = new Form("");
  public static Form resultForm = new Form("");
  /**
   * Screen that back and cancel return to from every form except payForm and confirmForm.
   */
  public static Displayable backScreen = null;

  public ScreenManager(Display display, ScoreManager scoreManager, Displayable backScreen) {
    // These are static fields assigned through an instance, so the most recently built
    // ScreenManager sets them for all static methods.
    this.display = display;
    this.scoreManager = scoreManager;
    setBackScreen(backScreen);
    initCommands();
  }

  public static void setBackScreen(Displayable d) {
    backScreen = d;
  }

  public static int showResult() {
  	scoreManager.loadUpScore();
  	scoreManager.loadPlayScore();
    // With a zero upload score the form is left untouched and 0 is returned; otherwise deleteAll
    // clears it first so repeated calls don't pile up text.
    if (ScoreManager.upScore != 0) {
      resultForm.deleteAll();
  		resultForm.append(GameText.strings[10] + ScoreManager.upScore + "\n");
      resultForm.append(GameText.strings[11]);
      resultForm.append(GameText.strings[25]);
  		resultForm.append(GameText.strings[20]);
    }
    return ScoreManager.upScore;
  }

  public static boolean showScoreForm() {
    scoreManager.loadUpScore();
    scoreManager.loadPlayScore();
    scoreForm.deleteAll();
    scoreForm.append(GameText.strings[16] + ScoreManager.playScore + "\n");
    scoreForm.append(GameText.strings[21] + ScoreManager.upScore + "\n");
    // At or above the 5000 cap the form gains exit and cancel, is shown, and false is returned;
    // below it nothing is displayed and true lets the caller go on. Adding the same Command again
    // has no effect in MIDP.
    if (ScoreManager.upScore >= 5000) {
      scoreForm.append(GameText.strings[24]);
      scoreForm.addCommand(exitCommand);
      scoreForm.addCommand(cancelCommand);
      display.setCurrent(scoreForm);
      return false;
    }
    return true;
  }
  public static void showMainForm() {
    display.setCurrent(mainForm);
  }
  public static void showInfoForm() {
    display.setCurrent(infoForm);
  }
  public static void showStartForm() {
    display.setCurrent(startForm);
  }
  public static void showNextScreen() {
    // showResult both refreshes resultForm and supplies the score that picks the screen.
    if (showResult() == 0)
      showInfoForm();
    else
      display.setCurrent(resultForm);
  }

  static {
    proportionalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
  }

  public void commandAction(Command command, Displayable displayable) {
  	System.out.println("command");
    if (command == backCommand) {
      // Back from the pay or confirm form returns to the result form; from any other form it goes
      // to backScreen.
      if (displayable == payForm || displayable == confirmForm)
        display.setCurrent(resultForm);
      else
        display.setCurrent(backScreen);
    }
    else if (command == payCommand) {
    	// payCommand sits only on payForm and resultForm, so pressing it on payForm starts payment
    	// and on resultForm opens payForm.
    	if (displayable == payForm)
        scoreManager.startPayment();
      else
        display.setCurrent(payForm);
    }
    else if (command == cancelCommand)
      display.setCurrent(backScreen);
    else if (command == exitCommand)
    	ScoreManager.feeApi.notifyDestroyed();
  }

  public void initCommands() {
    backCommand = new Command(GameText.strings[2], Command.BACK, 0);
    payCommand = new Command(GameText.strings[3], Command.OK, 0);
    cancelCommand = new Command(GameText.strings[23], Command.BACK, 0);
    exitCommand = new Command(GameText.strings[8], Command.EXIT, 0);
    mainForm.append(GameText.strings[13]);
    mainForm.addCommand(backCommand);
    mainForm.setCommandListener(this);
    startForm.append(GameText.strings[12]);
    startForm.addCommand(backCommand);
    startForm.setCommandListener(this);
    // The pay form text places the value of SmsFeeApi.a(0) between two GameText strings.
    payForm.append(GameText.strings[17] + SmsFeeApi.a(0) + GameText.strings[28]);
    payForm.addCommand(payCommand);
    payForm.addCommand(backCommand);
    payForm.setCommandListener(this);
    // scoreForm gets its listener here but its commands only in showScoreForm.
    scoreForm.setCommandListener(this);
    infoForm.append(GameText.strings[15]);
    infoForm.addCommand(backCommand);
    infoForm.setCommandListener(this);
    confirmForm.append(GameText.strings[27]);
    confirmForm.addCommand(backCommand);
    resultForm.addCommand(backCommand);
    resultForm.addCommand(payCommand);
    resultForm.setCommandListener(this);
    
  }

}
