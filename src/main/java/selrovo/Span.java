package selrovo;

/**
 * Holds a start and an end value as public integer fields.
 */
public class Span
{
   public int start;
   public int end;
   public Span() {
   }
}
