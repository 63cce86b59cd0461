/*
 * Bit flags for match kinds plus a name lookup; nameOf tests ALL, then IDENTITY, then INHERITANCE,
 * so 3 reports all and 6 reports identity.
 */
package selrovo;

final class KindFlags {
   /**
    * NAME is zero, the absence of every other flag, and nameOf falls back to it.
    */
   static final int NAME = 0;
   static final int ALL = 1;
   static final int IDENTITY = 2;
   static final int INHERITANCE = 4;

   static boolean matchesAll(int kind) {
      return (kind & ALL) != 0;
   }

   static boolean matchesByIdentity(int kind) {
      return (kind & IDENTITY) != 0;
   }

   static boolean matchesByInheritance(int kind) {
      return (kind & INHERITANCE) != 0;
   }

   static String nameOf(int kind) {
      if (matchesAll(kind)) {
         return "all";
      }
      if (matchesByIdentity(kind)) {
         return "identity";
      }
      if (matchesByInheritance(kind)) {
         return "inheritance";
      }
      return "name";
   }
}
