/*
 * Holds the kind, payload and texts of a prompt, with setters for arbitrary texts, a single-button
 * info prompt and a yes/no prompt.
 */
package unnamed;

// data object, which contains informations for prompt
public final class Prompt 
{
  public int kind;
  public Object data;
  
  public String title;
  public String message;
  public String cancelLabel;
  public String confirmLabel;
	
	public final void setAll(String title, String message, String cancelLabel, String confirmLabel) {
		this.title = title;
		this.message = message;
		this.cancelLabel = cancelLabel;
		this.confirmLabel = confirmLabel;
	}
  
  public final void setInfo(String message) 
  {
    // The title and confirm label are fixed and cancelLabel is cleared, so info prompts carry only
    // a confirm label.
    title = "mingle";
		this.message = message;
    confirmLabel = "ok";
    cancelLabel = null;
  }
  
  public final void setYesNo(String title, String message) 
  {
    this.title = title;
		this.message = message;
    confirmLabel = "yes";
    cancelLabel = "no";
  }
}
