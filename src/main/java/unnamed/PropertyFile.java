package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Read lines starting with '[' and put them into the sections hashtable.
 * Take lines directly following the opening bracket as keyed entries in
 * the sections hashtable.
 */

public class PropertyFile {
  
  public Hashtable sections = new Hashtable();
  public StringBuffer buffer = new StringBuffer();
  public String resourceName = null;
  
  /**
   * Default constructor
   */
  public PropertyFile() {
  }
  
  /**
   * Build the sections from a resource file
   */
  public PropertyFile(MIDlet p, String f) throws IOException {
    load(p, f);
  }
  
  /**
   * Load the sections from a resource file
   */
  public void load(MIDlet p, String f) throws IOException {
    // Variables used in the loop below
    int ix0 = 0;
    int ix1 = 0;
    String section = null;
    Vector entries = new Vector();
    
    
    // Decode the resource as UTF-8, starting at the first section header.
    String s = readText(f);
    
    // Read the resource name out of the file name
    resourceName = baseName(f);
    
    do {
      
      //
      // Find the end of the next line, less its carriage return if it has one.
      // The last line may have no trailing newline.
      //
      ix1 = s.indexOf("\n", ix1);
      String line = s.substring(ix0, (ix1 == -1 ? s.length() : (ix1 > ix0 && s.charAt(ix1 - 1) == '\r' ? ix1 - 1 : ix1)));
      if (ix1 == -1 && section != null && line != null && line.trim().length() > 0) {
        entries.addElement(copyLine(line, p));
      }
      
      //
      // If this is a section start line,
      // create a new section marker.
      // If this is a line in a section
      // add the line to the entries
      //
      if ((line.startsWith("[") && line.endsWith("]")) || ix1 == -1) {
        if (section != null && entries.size() > 0) {
          String[] a = new String[entries.size()];
          entries.copyInto(a);
          sections.put(section, a);
          entries = new Vector();
        }
        if (ix1 == -1) {
          break;
        }
        else if (line.equals("[version]") || line.equals("[ignore]")) {
          section = null;
        }
        else {
          section = line.substring(1, line.length() - 1);
          entries = new Vector();
        }
      }
      else {
        if (section != null && line != null && line.trim().length() > 0) {
          entries.addElement(copyLine(line, p));
        }
      }
      
      ix0 = ++ix1;
    }
    
    while (true);
  }
  
  /**
   * Determine the base name for a resource: the file name without
   * its path and extension
   */
  public String baseName(String s) {
    if (s.indexOf('/') != -1) {
      s = s.substring(s.lastIndexOf('/') + 1, s.length());
    }
    if (s.indexOf('.') != -1) {
      s = s.substring(0, s.indexOf('.'));
    }
    return s;
  }
  
  /**
   * Decode the resource as UTF-8 and drop everything before the first '['.
   * Falls back to the platform encoding on an invalid sequence.
   */
  public String readText(String f) throws IOException {
    byte[] data = readBytes(f);
    int len = data.length;
    char[] a = new char[len];
    int dix = 0;
    int aix = 0;
    
    char data2;
    char data3;
    while (dix < len) {
      int c = data[dix] & 0xff;
      switch (c >> 4) {
        
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          //
          // 0x00 - 0x7F: single byte.
          //
          dix++;
          a[aix++] = (char)c;
          break;
        
        case 12:
        case 13:
          //
          // Two-byte sequence.
          //
          dix += 2;
          if (dix > len) {
            return new String(data, 0, len);
          }
          data2 = (char)data[dix - 1];
          if ((data2 & 0xC0) != 0x80) {
            return new String(data, 0, len);
          }
          a[aix++] = (char)(((c & 0x1F) << 6) | ((data2 & 0x3F) << 0));
          break;
        
        case 14:
          //
          // Three-byte sequence.
          //
          dix += 3;
          if (dix > len) {
            return new String(data, 0, len);
          }
          data2 = (char)data[dix - 2];
          data3 = (char)data[dix - 1];
          
          if ((data2 & 0xC0) != 0x80 || (data3 & 0xC0) != 0x80) {
            return new String(data, 0, len);
          }
          a[aix++] = (char)((c & 0x0F) << 12 | (data2 & 0x3F) << 6 | (data3 & 0x3F) << 0);
          break;
        
        default:
          return new String(data, 0, len);
      }
    }
    
    // Skip anything before the first section header
    int start = 0;
    while (start < aix && a[start] != '[') {
      start++;
    }
    return new String(a, start, aix - start);
  }
  
  /** read the resource byte-by-byte. Be sure that the resource
   * name contains a leading '/'. A missing or unreadable resource
   * throws an IOException. */
  public byte[] readBytes(String f) throws IOException {
    byte[] result = null;
    InputStream is = null;
    ByteArrayOutputStream b = null;
    int c;
    try {
      is = this.getClass().getResourceAsStream(f);
      b = new ByteArrayOutputStream();
      c = is.read();
      while (c >= 0) {
        b.write(c);
        c = is.read();
      }
      result = b.toByteArray();
    }
    catch (Exception e) {
      throw new IOException("cannot read " + f);
    }
    finally {
      try {
        is.close();
      }
      catch (Exception e) {
      }
      try {
        b.close();
      }
      catch (Exception e) {
      }
    }
    return result;
  }
  
  public String copyLine(String s, MIDlet p) {
    buffer.setLength(0);
    buffer.append(s);
    return buffer.toString();
  }
  
  public String getValue(String key) {
    try {
      if (key == null) {
        throw new NullPointerException("key is null");
      }
      else if (key.indexOf(".") == -1) {
        return getValueAt(key, 0);
      }
      else {
        String section = key.substring(0, key.indexOf("."));
        String name = key.substring(key.indexOf(".") + 1, key.length());
        if (sections.get(section) == null) {
          key = "null: " + key;
          return key;
        }
        else {
          String[] a = (String[])sections.get(section);
          for (int j = 0; j < a.length; j++) {
            if (a[j].indexOf("=") == -1) {
              continue;
            }
            if (a[j].substring(0, a[j].indexOf("=")).equals(name)) {
              return a[j].substring(a[j].indexOf("=") + 1, a[j].length());
            }
          }
          key = "null: " + key;
          return key;
        }
      }
    }
    catch (Exception e) {
      key = "error: " + key;
    }
    return key;
  }
  
  public String getValueAt(String key, int ix) {
    try {
      if (key == null) {
        throw new NullPointerException("key is null");
      }
      else {
        if (sections.get(key) == null) {
          key = "null: " + key;
          key += "[" + ix + "]";
          return key;
        }
        else {
          String[] a = (String[])sections.get(key);
          if (ix >= a.length) {
            key += "[" + ix + "]";
            key = "out: " + key;
            return key;
          }
          else if (a[ix].indexOf("=") == -1) {
            return a[ix];
          }
          else {
            return a[ix].substring(a[ix].indexOf("=") + 1, a[ix].length());
          }
        }
      }
    }
    catch (Exception e) {
      key += "[" + ix + "]";
      key = "error: " + key;
    }
    return key;
  }
  
  public String[] getWrappedValue(String key, int ix, Font f, int w) {
    try {
      String[] b = null;
      if (key == null) {
        throw new NullPointerException("key is null");
      }
      else {
        b = wrapText(getValueAt(key, ix), f, w);
        if (b != null) {
          return b;
        }
        else {
          b = new String[1];
          key = "null: " + key;
          b[0] = key;
          return b;
        }
      }
    }
    catch (Exception e) {
      String[] b = new String[1];
      key = "error: " + key;
      b[0] = key;
      return b;
    }
  }
  
  /**
   * Transforms a paragraph of text into a set of individual substrings of
   * a specified width to be displayed on the screen
   * @param value The full paragraph of text to split into substrings
   * @param font  The font used for displaying the text on screen
   * @param maxWidth  The maximum width allowed for the string bitmap
   * @return  A list of screen-ready substrings of the original string
   */
  public String[] wrapText(String value, Font font, int maxWidth) {
    if (value.length() < maxWidth / 20 + 1) {
      return new String[] {
        value
      };
    }
    
    int strLen = value.length() - 1;
    int lineW = 0;
    int chrInsert = 0;
    
    Vector returnStringVct = new Vector(10);
    int startIdx = 0;
    while (startIdx <= strLen) {
      StringBuffer tmp = new StringBuffer();
      
      lineW = 0;
      chrInsert = 0;
      char chr;
      do {
        chr = value.charAt(startIdx);
        lineW += font.charWidth(chr);
        if (chr == '\\' && value.charAt(startIdx + 1) == 'n') {
          chr = ' ';
          startIdx += 2;
          break;
        }
        if (lineW < maxWidth) {
          if (chr == ' ') {
            chrInsert = tmp.length();
          }
          tmp.append(chr);
          if (++startIdx > strLen) {
            break;
          }
        }
        else {
          break;
        }
      }
      while (true);
      
      String strTmp = tmp.toString();
      if (startIdx <= strLen && chr != ' ' && value.charAt(startIdx - 1) != ' ' && chrInsert > 0) {
        strTmp = strTmp.substring(0, chrInsert + 1);
        startIdx -= tmp.length() - chrInsert - 1;
      }
      if (strTmp.length() > 0 && strTmp.charAt(0) == ' ') {
        strTmp = strTmp.substring(1, strTmp.length());
      }
      returnStringVct.addElement(strTmp);
    }
    
    // The array has one extra, empty slot at the end
    String strArray[] = new String[returnStringVct.size() + 1];
    returnStringVct.copyInto(strArray);
    return strArray;
  }
  
}
