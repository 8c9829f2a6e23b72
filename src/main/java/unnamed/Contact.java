/*
 * Holds a contact's detail and label, rendered as "label (detail)" only when both are non-null and
 * non-empty, otherwise as an empty string.
 */
package unnamed;

// contact data structure
public final class Contact 
{
  // attribute fields
  public String detail;
  public String label;
  
  public Contact(String contactDetail, String contactLabel) 
  {
    this.label = contactLabel;
    this.detail = contactDetail;
  }
    
  public Contact() 
	{
		this("", "");
	}
	
	public final String toString() {
		if (label != null && label.length() > 0 && detail != null && detail.length() > 0) {
			return label + " (" + detail + ")";
		} else {
			return "";
		}
	}
}
