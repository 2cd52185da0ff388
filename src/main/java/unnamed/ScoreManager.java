/*
 * Keeps a play score and a derived upload score, saves both through RecordStorage under PlayScore
 * and UpScore, and builds an SMS text that carries the upload score with its digits turned into
 * letters. setPlayScore is the main entry: it saves the play score, scales it by the fraction set
 * through setScale, caps the result at 5000, saves it and rebuilds the text. startPayment starts
 * run on a new thread, which calls feeApi.b with the encoded score; on success the scores are
 * reset and ScreenManager screens change, on an exception the main form is shown.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

public class ScoreManager implements Runnable{

  public static boolean paid = false;
  /**
   * Set by startPayment and cleared in clearThread when run finishes.
   */
  private volatile Thread payThread;               

  public static boolean initialized = false;
  public static String subscriberId = "";

  public static String serviceCode = "";
  public static SmsFeeApi feeApi = null;
  private final static String messageAddressKey = "Message-Address";
  private final static String smsPortKey = "SMS_Port";
  private final static String messageTextBodyKey = "Message-Text-Body";
  private final static String binaryBodyFileKey = "Binary-Message-Body-File";

  public static int playScore = 0;
  private static int scoreNumerator = 1;
  private static int scoreDenominator = 1;
  public static int upScore = 0;
  public static String smsContent;

  public ScoreManager(SmsFeeApi smsFeeApi) {
    feeApi = smsFeeApi;
  }
  
  public static int scaleScore(int score) {
    // Multiplies before dividing in integer math, e.g. score 250 with scale 3/2 gives 750 / 2 =
    // 375.
    return score * scoreNumerator / scoreDenominator;
  }
  public static void reset() {
    // Both scores are zeroed and written back, and the SMS text is rebuilt so it carries the zero
    // score.
    upScore = 0;
    playScore = 0;
    buildSmsContent();
    savePlayScore();
    saveUpScore();
  }

  public static int loadPlayScore() {
    String temp = RecordStorage.read("PlayScore");
    // With no stored record the score starts at zero and is written, so later reads find a value;
    // a non-numeric record makes parseInt throw.
    if (null == temp) {
      playScore = 0;
      savePlayScore();
    }
    else
      playScore = Integer.parseInt(temp);
    return playScore;
  }

  /** Encodes each digit as a letter for the SMS body. */
  public static String digitsToLetters(String score) {
    StringBuffer upScoreEncoded = new StringBuffer();
    for (int i = 0; i < score.length(); i++) {
      switch (score.charAt(i)) {
        case '1':
          upScoreEncoded.append("a");
          break;
        case '2':
          upScoreEncoded.append("m");
          break;
        case '3':
          upScoreEncoded.append("e");
          break;
        case '4':
          upScoreEncoded.append("p");
          break;
        case '5':
          upScoreEncoded.append("o");
          break;
        case '6':
          upScoreEncoded.append("i");
          break;
        case '7':
          upScoreEncoded.append("n");
          break;
        case '8':
          upScoreEncoded.append("s");
          break;
        // 0 and 9 both become g, and any other character such as a minus sign is dropped; e.g.
        // 1209 encodes as amgg.
        case '0':
        case '9':
          upScoreEncoded.append("g");
          break;
      }
    }
    return upScoreEncoded.toString();
  }
  
  public static int loadUpScore() {
    String temp = RecordStorage.read("UpScore");
    if (null == temp) {
      upScore = 0;
      saveUpScore();
    }
    else
      upScore = Integer.parseInt(temp);
    return upScore;
  }

  public static void savePlayScore() {
    RecordStorage.write(String.valueOf(playScore), "PlayScore");
  }
  public static void saveUpScore() {
    RecordStorage.write(String.valueOf(upScore), "UpScore");
  }
  public static void setPlayScore(int playScore) {
    ScoreManager.playScore = playScore;
    savePlayScore();
    upScore = scaleScore(playScore);
    // Caps the upload score at 5000; ScreenManager.showScoreForm treats 5000 or more as the limit.
    if (upScore> 5000)
    	upScore = 5000;
    saveUpScore();
    buildSmsContent();
  }
  public static void setScale(int numerator, int denominator) {
    scoreNumerator = numerator;
    scoreDenominator = denominator;
  }

  public static void buildSmsContent() {
    smsContent = null;
    // Comma-separated fields end with the service code, UPS and the encoded score, e.g. upScore
    // 375 ends in UPSeno.
    smsContent = "544" + "," +
        subscriberId + "," + "1" + "," + serviceCode + "UPS" + digitsToLetters(String.valueOf(upScore));
  }

  public synchronized void clearThread() {
    if (payThread != null)
      payThread = null;
  }
  
  public void run() {
    // paid is static and cleared first, so it turns true only if the fee call returns without
    // throwing.
    paid = false;
    try {
      feeApi.b("0000", "UPS", digitsToLetters(String.valueOf(upScore)), 0);
      paid = true;
      // Scores are zeroed before the screens change, so showResult then reloads zero and leaves
      // resultForm's content as it was.
      reset();
      ScreenManager.showStartForm();
      ScreenManager.showResult();
    }
    catch (Exception e) {
      e.printStackTrace();
      paid = false;
      ScreenManager.showMainForm();
    }
    finally {
      // Runs after success and failure alike, so payThread is always cleared once run ends.
      clearThread();
    }
  }
  
  public boolean startPayment() {
    payThread = new Thread(this);
    payThread.start();
    // Returns whatever paid holds when start returns; run updates it later on its own thread.
    return paid;
  }
}
