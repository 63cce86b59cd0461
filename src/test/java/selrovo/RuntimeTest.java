/*
 * Unit tests for runtime helpers. They cover AbstractFrame.matchesScope under each KindFlags kind
 * and under a global mode, the privileged reflection actions for declared methods and
 * constructors, NameMapper's pass-through mapping, WaterMarkTracker.raiseMarks, and PriorityItem
 * ordering. Fixture, Base and Sub supply known classes to inspect.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class RuntimeTest {
   static class Fixture {
      private Fixture(String name) {
      }

      void first() {
      }

      private static int second(int value) {
         return value;
      }
   }

   static class Base {
   }

   static class Sub extends Base {
   }

   /**
    * A minimal AbstractFrame: it passes the scope to super and reports its kind through getKind.
    * The other overrides are inert stubs.
    */
   static class Frame extends AbstractFrame {
      int kind;

      Frame(Module scope, int kind) {
         super(scope);
         this.kind = kind;
      }

      protected void describe(StringBuffer buffer) {}
      public int getKind() { return kind; }
      public void setKind(int kind) {}
      public boolean matchesName(String name) { return false; }
      public Object loadValue(Class type) { return null; }
      public Object[] getValues() { return null; }
      public Object[] getItems() { return null; }
      public String getSource() { return null; }
      public String getPath() { return null; }
      public String getLabel() { return null; }
      public void setLabel(String label) {}
      public byte[] readBytes(String name) { return null; }
      public void writeBytes(String name, byte[] data) {}
   }

   @Test
   void matchesScopeForEachKind() throws Exception {
      ClassData data = new ClassData(getClass().getClassLoader());
      Module base = data.loadClass(Base.class.getName());
      // The four candidates are the same Module instance, a separate Module with the same name, a
      // subclass, and an unrelated class. Each expected string has one letter per candidate: ALL
      // matches all four, IDENTITY only the same instance, NAME also the equal-named Module, and
      // INHERITANCE also the subclass.
      Module[] others = {base, new Module(Base.class.getName()), data.loadClass(Sub.class.getName()), data.loadClass(Fixture.class.getName())};
      int[] kinds = {KindFlags.ALL, KindFlags.IDENTITY, KindFlags.NAME, KindFlags.INHERITANCE};
      String[] expected = {"TTTT", "TFFF", "TTFF", "TTTF"};
      for (int k = 0; k < kinds.length; k++) {
         Frame frame = new Frame(base, kinds[k]);
         StringBuilder result = new StringBuilder();
         for (Module other : others) {
            result.append(frame.matchesScope(other) ? 'T' : 'F');
         }
         assertEquals(expected[k], result.toString(), KindFlags.nameOf(kinds[k]));
      }
      // Two Modules named null count as a name match, but a null-named scope does not match a
      // named class.
      assertTrue(new Frame(new Module(null), KindFlags.NAME).matchesScope(new Module(null)));
      assertFalse(new Frame(new Module(null), KindFlags.NAME).matchesScope(base));
      // setMode changes static state shared by all frames, so the finally block puts it back to 92
      // even if the assertion fails.
      AbstractFrame.setMode(0);
      try {
         assertTrue(new Frame(base, KindFlags.ALL).matchesScope(others[2]));
      } finally {
         AbstractFrame.setMode(92);
      }
   }

   @Test
   void declaredMethodsActionListsTheDeclaredMethods() {
      // The action run through doPrivileged returns Fixture's declared methods, including the
      // private static second, and no constructor. The names are sorted because reflection returns
      // methods in no set order.
      Method[] methods = (Method[]) AccessController.doPrivileged(new DeclaredMethodsAction(Fixture.class));
      String[] names = Arrays.stream(methods).map(Method::getName).sorted().toArray(String[]::new);
      assertArrayEquals(new String[] {"first", "second"}, names);
   }

   @Test
   void constructorLookupFindsAPrivateConstructorAndFailsForAMissingOne() throws Exception {
      // Finds the private Fixture(String). For the missing (int) signature, doPrivileged wraps the
      // NoSuchMethodException in a PrivilegedActionException, which is how it treats checked
      // exceptions from exception-throwing actions.
      Constructor found = (Constructor) AccessController.doPrivileged(new ConstructorLookupAction(Fixture.class, new Class[] {String.class}));
      assertEquals(Fixture.class, found.getDeclaringClass());
      PrivilegedActionException e = assertThrows(PrivilegedActionException.class,
         () -> AccessController.doPrivileged(new ConstructorLookupAction(Fixture.class, new Class[] {int.class})));
      assertInstanceOf(NoSuchMethodException.class, e.getCause());
   }

   @Test
   void nameMapperReturnsItsInput() {
      assertEquals("java.util.List", NameMapper.mapTypeName("java.util.List"));
      assertEquals("size", NameMapper.mapMethodName("size", List.class, new Class[0]));
      assertEquals("value", NameMapper.mapFieldName(String.class, "value"));
   }

   @Test
   void raiseMarksOnlyRatchetsUpward() {
      WaterMarkTracker tracker = new WaterMarkTracker(5);
      // Starting from 5, raiseMarks(3, 2) leaves highWaterMark at 5 and sets peak to 2. Then (7,
      // 1) raises highWaterMark to 7 but not peak, since 1 < 2, and (6, -4) raises neither.
      tracker.raiseMarks(3, 2);
      assertEquals(5, tracker.highWaterMark);
      assertEquals(2, tracker.peak);
      tracker.raiseMarks(7, 1);
      tracker.raiseMarks(6, -4);
      assertEquals(7, tracker.highWaterMark);
      assertEquals(2, tracker.peak);
   }

   @Test
   void priorityItemsSortByAscendingPriority() {
      List<PriorityItem> items = new ArrayList<>();
      for (int priority : new int[] {3, -1, 2}) {
         items.add(new PriorityItem(priority));
      }
      // Collections.sort uses PriorityItem.compareTo, turning priorities 3, -1, 2 into -1, 2, 3.
      // Comparing with a non-PriorityItem such as a String gives -1.
      Collections.sort(items);
      assertArrayEquals(new int[] {-1, 2, 3}, items.stream().mapToInt(item -> item.priority).toArray());
      assertEquals(-1, items.get(0).compareTo("other"));
   }
}
