/*
 * Wraps one parsed server reply: it counts as a success only when field "z" equals "1"; otherwise
 * the constructor reads the numeric error code from field "y", and errorMessage turns that code
 * into text for the user.
 */
package unnamed;

public final class ServerReply {
  public int errorCode;

  public ParamMap fields;

  public ServerReply(ParamMap fields) {
    this.fields = fields;
    // A successful reply leaves errorCode at 0, for which errorMessage gives "unknown reply-format
    // errorCode 0".
    if (!isSuccess()) {
      errorCode = this.fields.getInt("y");
    }
  }

  public boolean isSuccess() {
    if (fields.get("z") != null && fields.get("z").equals("1")) {
      return true;
    }
    return false;
  }

  public String errorMessage() {
    // Codes without a case keep this default, so 999 gives "unknown reply-format errorCode 999".
    String message = "unknown reply-format errorCode " + errorCode;
    switch (errorCode) {
      case 133:
        message = "server could not execute this action [#133]";
        break;
      case 120:
        message = "service currently not available.";
        break;
      case 140:
        message = "wrong password or username.";
        break;
      case 141:
        message = "user unknown.";
        break;
      case 142:
        message = "invalid profile";
        break;
      case 143:
        message = "invalid image file";
        break;
      case 667:
        message = "Operation not permitted";
        break;
      case 144:
        message = "Resource not found";
        break;
      case 310:
        message = "the chosen name is already being used.";
        break;
      case 311:
        message = "the chosen name is either too short/long or contains forbidden characters.";
        break;
      case 320:
        message = "the chosen password is either too short/long or contains forbidden characters.";
        break;
      case 110:
        message = "Request invalid.";
        break;
      case 100:
        message = "Recipient unknown.";
        break;
      case 130:
        message = "you cannot be logged in with 2 mobiles at the same time.";
        break;
      case 150:
        message = "your mobile is already associated to another member.";
        break;
      case 400:
        // Code 400 shows the server's own text from field "e", falling back to a generic line when
        // that field is absent or empty.
        message = getString("e").equals("") ? "unknown error." : getString("e");
        break;
    }
    return message;
  }

  public int getInt(String fieldKey) {
    return fields.getInt(fieldKey);
  }

  public String getString(String fieldKey) {
    String value = fields.getString(fieldKey);
    // A missing field reads as an empty string, so callers need no null check.
    if (value == null) {
      return "";
    }
    return value;
  }

  public ParamMap getTable(String mapKey) {
    return fields.getMap(mapKey);
  }
}
