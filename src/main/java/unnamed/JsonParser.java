/*
 * Parses JSON text by reading it one character at a time. parseValue reads one token and returns
 * either a value or one of four marker objects for '}', ']', ':' and ','; parseObject and
 * parseArray call it repeatedly and stop when the shared value field holds their end marker.
 * Objects and arrays both come back as ParamMap tables, arrays keyed by Integer index, and one
 * instance reuses its fields, so it must not parse two texts at once.
 */
package unnamed;

import java.util.Hashtable;

public final class JsonParser {
  // The parser uses the following objects as markers.
  private Object value;

  /**
   * Markers are compared with ==, so each is a private Object that no parsed value can equal.
   */
  private static final Object objectEnd = new Object();

  private static final Object arrayEnd = new Object();

  private static final Object colon = new Object();

  private static final Object comma = new Object();

  // Tokenization stuff.
  private int pos;

  private String text;

  private char current;

  private StringBuffer buffer = new StringBuffer();

  private static ParamMap escapes = new ParamMap();

  static {
    escapes.put(new Character('"'), new Character('"'));
    escapes.put(new Character('\\'), new Character('\\'));
    escapes.put(new Character('/'), new Character('/'));
    escapes.put(new Character('b'), new Character('\b'));
    escapes.put(new Character('f'), new Character('\f'));
    escapes.put(new Character('n'), new Character('\n'));
    escapes.put(new Character('r'), new Character('\r'));
    escapes.put(new Character('t'), new Character('\t'));
  }

  public JsonParser() {
    pos = 0;
  }

  /**
   * Stops at the last character instead of running past the end, so at end of text current keeps
   * returning that character.
   */
  private char advance() {
    if (pos < text.length() - 1) {
      pos++;
    }
    current = text.charAt(pos);
    return current;
  }

  public Object parse(String json) {
    this.text = json;
    this.pos = 0;
    this.current = text.charAt(0);
    return parseValue();
  }

  private Object parseValue() {
    // Takes the current character and moves past it before dispatching, so each case starts one
    // character into its token.
    char ch = current;
    advance();
    switch (ch) {
      // Object markers
      case '{':
        // Assigning the finished map replaces the objectEnd marker that parseObject left in value,
        // so an enclosing loop does not take a nested object's end for its own.
        value = parseObject();
        break;
      case '}':
        value = objectEnd;
        break;
      // Array markers
      case '[':
        value = parseArray();
        break;
      case ']':
        value = arrayEnd;
        break;
      // Object/array separators
      case ':':
        value = colon;
        break;
      case ',':
        value = comma;
        break;
      // Value literals
      case 't': // 'true' - creates a new instance
        // Skips the remaining three letters; true yields a fresh Object, while false and null both
        // yield "".
        advance();
        advance();
        advance();
        value = new Object();
        break;
      case 'f': // 'false'
        advance();
        advance();
        advance();
        advance();
        value = "";
        break;
      case 'n': // 'null'
        advance();
        advance();
        advance();
        value = "";
        break;
      // Quoted strings
      case '"':
        readString();
        break;
      // Whitespace between tokens: the value is the next token's
      case ' ':
      case '\t':
      case '\n':
      case '\r':
        value = parseValue();
        break;
      default:
        // Numbers arrive with pos one past their first character, so pos steps back to re-read it;
        // for example "-12.5e3" appends "-", then 12, then ".5e3" and gives a Double, while "42"
        // gives an Integer. Any other character leaves value as it was.
        if (pos > 1) {
          pos--;
        } else {
          pos = 0;
        }
        current = text.charAt(pos);
        ch = current;
        if (Character.isDigit(ch) || ch == '-') {
          buffer.setLength(0);
          // Negative number
          if (current == '-') {
            appendCurrent();
          }
          readDigits();
          // Decimal number: fraction and exponent
          if (current == '.' || current == 'e' || current == 'E') {
            while (Character.isDigit(current) || "+-.eE".indexOf(current) != -1) {
              appendCurrent();
            }
            value = Double.valueOf(buffer.toString());
          } else {
            value = Integer.valueOf(buffer.toString());
          }
        }
        break;
    }
    return value;
  }

  private Object parseObject() {
    // Reads key, colon, value and separator in turn; for "{}" the first parseValue already returns
    // objectEnd, so the loop is skipped and an empty map comes back.
    Hashtable ret = new ParamMap();
    Object key;
    key = parseValue();
    while (value != objectEnd) {
      // value = marker
      parseValue();
      if (value == objectEnd) {
        break;
      }
      // Add key/value pair
      ret.put(key, parseValue());
      // value = separator or marker
      if (parseValue() == comma) {
        // value = key
        key = parseValue();
      }
    }
    return ret;
  }

  private Object parseArray() {
    Hashtable ht = new ParamMap();
    int i = 0;
    // For "[5,7]" this builds 0 to 5 and 1 to 7.
    Object val = parseValue();
    // Loop until we hit the end marker
    while (value != arrayEnd) {
      // Add array element
      ht.put(new Integer(i), val);
      i++;
      // value = separator or marker
      if (parseValue() == comma) {
        // value = array element
        val = parseValue();
      }
    }
    return ht;
  }

  private int readDigits() {
    int count = 0;
    while (Character.isDigit(current)) {
      appendCurrent();
      count++;
    }
    return count;
  }

  private void readString() {
    buffer.setLength(0);
    while (true) {
      if (current == '"') {
        break;
      } else if (current == '\\') {
        advance();
        // Check for Unicode escape
        if (current == 'u') {
          // Reads the four hex digits after 'u' and appends the decoded char, which also advances
          // past the last digit.
          StringBuffer utf = new StringBuffer(3);
          for (int i = 0; i < 4; i++) {
            utf.append(advance());
          }
          append((char) Integer.parseInt(utf.toString(), 16));
        } else {
          // An escape missing from the table drops the backslash, and the loop then copies the
          // following character as is.
          Object escaped = escapes.get(new Character(current));
          if (escaped != null) {
            append(((Character) escaped).charValue());
          }
        }
      } else {
        appendCurrent();
      }
    }
    advance();
    this.value = buffer.toString();
  }

  private void append(char c) {
    buffer.append(c);
    advance();
  }

  private void appendCurrent() {
    append(current);
  }
}
