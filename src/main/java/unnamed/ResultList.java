/*
 * Extends Enumeration with typed access to Category items by iteration, size and index.
 */
package unnamed;

import java.util.Enumeration;

public interface ResultList extends Enumeration
{
   public boolean hasNextItem();

   public Category nextItem();

   public int size();

   public Category itemAt(int idx);
}
