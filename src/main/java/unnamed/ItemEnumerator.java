package unnamed;

final class ItemEnumerator implements ItemEnumeration 
{
  private byte position;
  
  ItemEnumerator() 
  {
    // Starts at 1, so label index 0 is never enumerated.
    position = 1;
  }
  
  // returns true while option types remain, false otherwise
  public final boolean hasNextItem() 
  {
    return (position < OptionType.getLabels().length) ? true : false;
  }
  
  // returns the option type at the current position and advances
  public final OptionType nextItem() 
  {
    return new OptionType(position++);
  }
  
  // returns item enumeration type at specified position
  public final OptionType getItem(int index) 
  {
    // The index is narrowed to byte, so values above 127 wrap around.
    return new OptionType((byte) index);
  }
    
	// returns true while option types remain, false otherwise
  public final boolean hasMoreElements() 
  {
    return hasNextItem();
  }
  
  // returns next item enumeration type as object
  public final Object nextElement() 
  {
    return nextItem();
  }
}
