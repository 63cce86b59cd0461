/*
 * Base for frames that each hold a Module scope and a kind bit set that KindFlags interprets;
 * subclasses supply the kind, name matching, value loading, byte storage and the text for
 * toString. matchesScope and getModeMarker read a class-wide mode that the static initializer sets
 * to 92 on first load, so their mode-zero branches run only after setMode(0).
 */
package selrovo;

public abstract class AbstractFrame {
   protected Module scope;
   AbstractFrame parent;
   // switches matchesScope and getModeMarker between their two behaviours
   private static int mode;

   static {
      // The field is still 0 when the class loads, so this branch always runs and the mode becomes
      // 92 until setMode changes it.
      if (getMode() == 0) {
         setMode(92);
      }
   }

   protected AbstractFrame(Module scope) {
      this.scope = scope;
      this.parent = null;
   }

   final AbstractFrame getParent() {
      return this.parent;
   }

   void onChange() {
   }

   public String toString() {
      // The result looks like the class name, "@", the hash code in hex, then "[", the kind's name
      // and whatever describe appends, closed by "]".
      StringBuffer buffer = new StringBuffer(this.getClass().getName());
      buffer.append("@");
      buffer.append(Integer.toHexString(this.hashCode()));
      buffer.append("[");
      buffer.append(KindFlags.nameOf(this.getKind()));
      this.describe(buffer);
      buffer.append("]");
      return buffer.toString();
   }

   protected abstract void describe(StringBuffer buffer);

   public Module getScope() {
      return this.scope;
   }

   public boolean matchesScope(Module other) {
      int currentMode = getMode();
      int kind = this.getKind();

      if (currentMode == 0) {
         // with the mode cleared only the match-all flag and the plain name comparison apply
         if (KindFlags.matchesAll(kind)) {
            return true;
         }

         return this.scope.getName().equals(other.getName());
      }

      if (KindFlags.matchesAll(kind)) {
         return true;
      }

      if (KindFlags.matchesByIdentity(kind)) {
         return other == this.scope;
      }

      // In the nonzero mode the name test is null-safe, so two modules with null names count as a
      // match.
      String name = this.scope.getName();
      String otherName = other.getName();
      boolean sameName = name == null ? otherName == null : name.equals(otherName);
      if (sameName) {
         return true;
      }

      // Only reached when the names differ; for example, scopes named A and B with no flags set do
      // not match.
      if (KindFlags.matchesByInheritance(kind)) {
         return other.inheritsFrom(this.scope);
      }

      return false;
   }

   public abstract int getKind();

   public abstract void setKind(int kind);

   public boolean matchesClass(Class type) {
      return this.matchesName(type.getName());
   }

   public abstract boolean matchesName(String name);

   public abstract Object loadValue(Class type) throws ClassNotFoundException;

   public abstract Object[] getValues() throws ClassNotFoundException;

   public abstract Object[] getItems();

   public abstract String getSource();

   public abstract String getPath();

   public abstract String getLabel();

   public abstract void setLabel(String label);

   public abstract byte[] readBytes(String name);

   public abstract void writeBytes(String name, byte[] data);

   public static void setMode(int mode) {
      AbstractFrame.mode = mode;
   }

   public static int getMode() {
      return mode;
   }

   public static int getModeMarker() {
      // Returns 102 only while the mode is 0, so with the default of 92 the marker is 0.
      int currentMode = getMode();
      if (currentMode == 0) {
         return 102;
      }
      return 0;
   }
}
