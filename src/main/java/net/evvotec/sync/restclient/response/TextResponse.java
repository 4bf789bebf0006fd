/*
 * Carries text on success with code 0; the (code, message) constructor sets the given code and
 * leaves the text null.
 */
package net.evvotec.sync.restclient.response;

public class TextResponse extends BaseResponse {
  private final String text;

  public TextResponse(int code, String message) {
    super(code);
    this.text = null;
  }

  public TextResponse(String text) {
    super(0);
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
