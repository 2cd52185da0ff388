/*
 * Lays out one string into lines that fit a given width, then draws them in white and scrolls them
 * upward, all through static state tied to one Graphics. prepare must run before draw or scroll:
 * it stores the Graphics, splits the text, works out the block height and records the box origin,
 * and it does nothing again until reset clears the prepared flag. scroll moves the text up on
 * every third call and, once the block passes the top limit, snaps it back to the box and raises
 * scrollDone. draw paints the lines at the current offset inside a one-line clip strip, then
 * restores the caller's clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MarqueeText {
  public static final String placeholder = null;

  /**
   * Each row holds one or more lines of prompt text, with a code string always in the last slot
   * (index length - 1); rows have two, three or four entries.
   */
  public static String[][] dialogTable = new String[][] {
    new String[] {
    "敬爱的用户, 本游戏试用已经结束, 请按确认继续, 本次收费1.5元.  无其他费用.按返回取消.",
    "PRODUCT-CODE-1"
  }, new String[] {
    "按“#”键获得无敌精灵",
    "无敌精灵保护您不受任何敌人攻击. 购买无敌精灵1.5元; 不会产生其他费用.",
    "PRODUCT-CODE-2"
    }, new String[] {
    "游戏结束", "是否续关?",
    "您可拥有2命继续本次游戏. 本次收费1.5元; 不会产生其他费用.",
    "PRODUCT-CODE-3"
    }};

  private static Graphics graphics;
  /**
   * Only stored and returned through its getter and setter; nothing else in this class reads it.
   */
  private static byte purchasePrompt;
  private static String[] lines;
  private static int textX;
  /**
   * Top of the first line; starts at boxY and only decreases as scroll runs, until it snaps back.
   */
  private static int textY;
  private static int textWidth;
  private static int lineHeight;
  private static int boxX;
  private static int boxY;
  private static boolean prepared;
  private static boolean scrollDone;
  private static int frameCounter;
  /**
   * Block height used to decide when scrolling ends: lineHeight + 1 for a single line, or lines ×
   * (lineHeight + 2) once wrapped.
   */
  private static int totalHeight;

  private MarqueeText() {
  }

  public static void prepare(Graphics graphics, String value, int boxX, int boxY, int boxWidth) {
    // Repeated calls do nothing until reset, so the layout and start position are computed once
    // per message.
    if(prepared)
    	return;
    MarqueeText.graphics = graphics;
    textWidth = stringWidth(graphics, value);
    lineHeight = fontHeight(graphics);

    lines = null;

    if (textWidth <= boxWidth) { 
   		lines = new String[] {value};
      totalHeight = lineHeight + 1;
    } 
    else {   
   		Vector vector = new Vector();
      char ch;
      int len = value.length();
      int curX = 0;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < len; i++) {
        ch = value.charAt(i);
        int width = charWidth(graphics, ch);
        if (curX + width > boxWidth) {
          vector.addElement(sb.toString());
          sb.delete(0, sb.length());
          curX = 0;
          // The full line is stored and i steps back, so the same character is retried at the
          // start of the next line; e.g. with boxWidth 20 and 8-pixel characters, two fit and the
          // third opens line two.
          --i;
        }
        else {
          sb.append(ch);
          curX += width;
          // The last character closes the final partial line, because no overflow will come along
          // to flush it.
          if (i == len - 1) {
            vector.addElement(sb.toString());
          }
        }
      }
      int num = vector.size();
      lines = new String[num];
      vector.copyInto(lines);
      // For example, three lines with lineHeight 12 give 3 × 14 = 42.
      totalHeight = num * (lineHeight + 2);
    }

    // record top-left coordinate
    MarqueeText.textX = MarqueeText.boxX = boxX;
    MarqueeText.textY = MarqueeText.boxY = boxY;

    prepared = true;
  }

  public static void reset() {
    prepared = false;
  }

  public static void draw() {   
    graphics.translate(0, 0);

    // save the current clip and restrict drawing to the marquee strip
    int originalClipX = graphics.getClipX();
    int originalClipY = graphics.getClipY();
    int originalClipWidth = graphics.getClipWidth();
    int originalClipHeight = graphics.getClipHeight();
    // The clip is one line tall (lineHeight + 2), textWidth + 2 wide, and sits directly above
    // boxY, so only text scrolled into that strip shows.
    graphics.setClip(boxX, boxY - (lineHeight + 2), textWidth + 2, lineHeight + 2);

    // draw the text
    graphics.setColor(0xffffff);
    int num = lines.length;
    for (int i = 0; i < num; ++i) {
     
     // Lines are spaced lineHeight + 2 apart and offset one pixel right and down from textX/textY.
     graphics.drawString(lines[i], textX + 1, textY + 1 + i * (lineHeight + 2),
        Graphics.TOP | Graphics.LEFT);
    }

    graphics.setClip(originalClipX, originalClipY, originalClipWidth,
        originalClipHeight);
  }

  private static int charWidth(Graphics g, char c) {
    return g.getFont().charWidth(c);
  }

  private static int stringWidth(Graphics g, String str) {
    return g.getFont().stringWidth(str);
  }

  private static int fontHeight(Graphics g) {
    return g.getFont().getHeight();
  }
  
  public static void scroll(int interval) {
    // scrollDone is true only after the call that wraps; the next call clears it, so it must be
    // read right after scroll.
    scrollDone = false;
    //only scroll vertically, and up
    if (frameCounter++ % 3 == 0) {
      textY -= Math.abs(interval);
      // Example: boxY 100, lineHeight 12 and a single line (totalHeight 13) give 100 - 14 - 13 =
      // 73; once textY drops below 73 it returns to 100.
      if (textY < Math.abs(boxY) - (lineHeight + 2) - totalHeight) {
        textY = boxY;
        frameCounter = 0;
        scrollDone = true;
      }
    }
  }

  public static boolean getScrollDone() {
    return scrollDone;
  }

  public static void setScrollDone(boolean scrollDone) {
    MarqueeText.scrollDone = scrollDone;
  }

  public static byte getPurchasePrompt() {
    return purchasePrompt;
  }

  public static void setPurchasePrompt(byte purchasePrompt) {
    MarqueeText.purchasePrompt = purchasePrompt;
  }
}
