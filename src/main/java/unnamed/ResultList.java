package unnamed;

import java.util.Enumeration;

public interface ResultList extends Enumeration
{
   public boolean isEmpty();

   public Category current();

   public int size();

   public Category get(int idx);
}
