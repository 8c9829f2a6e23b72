/*
 * Walks a short array as Category objects, with one Category created per element. It also supports
 * the Enumeration-style methods, which are delegated to the same cursor. Random access through
 * itemAt ignores that cursor.
 */
package unnamed;

final class ShortArrayEnumerator implements ResultList {

    /**
     * The cursor is a short, so positions above Short.MAX_VALUE are out of reach.
     */
    private short index=0;
    private short[] values;

    public ShortArrayEnumerator(short[] v){
        values=v;
    }

    public final boolean hasNextItem(){
        if(index<values.length){
            return true;
        }
        return false;
    }

    public final Category nextItem(){
        // Throws ArrayIndexOutOfBoundsException once the values are used up. Callers check
        // hasNextItem first.
        return new Category(values[index++]);
    }

    public final int size(){
        return values.length;
    }

    public final Category itemAt(int idx){
        return new Category(values[idx]);
    }

    public final boolean hasMoreElements(){
        return hasNextItem();
    }

    public final Object nextElement(){
        return nextItem();
    }
}
