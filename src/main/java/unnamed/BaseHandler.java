/*
 * Declares an empty abstract base type that defines no fields or methods for subclasses.
 */
package unnamed;

public abstract class BaseHandler
{
}
