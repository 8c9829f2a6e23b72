package unnamed;

// data object, which contains informations for prompt
public final class Prompt 
{
  public int kind;
  public Object data;
  
  public String title;
  public String message;
  public String okLabel;
  public String confirmLabel;
	
	public final void setAll(String title, String message, String goodLabel, String badLabel) {
		this.title = title;
		this.message = message;
		this.okLabel = goodLabel;
		this.confirmLabel = badLabel;
	}
  
  public final void setInfo(String message) 
  {
    title = "mingle";
		this.message = message;
    confirmLabel = "ok";
    okLabel = null;
  }
  
  public final void setYesNo(String title, String message) 
  {
    this.title = title;
		this.message = message;
    confirmLabel = "yes";
    okLabel = "no";
  }
}
