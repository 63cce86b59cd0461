package selrovo;

import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventIterator;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.MethodEntryEvent;

/**
 * Thread that handles a single event set taken from the owning DebugSession. It scans the set's
 * events, calls onMethodEntry on the owner at the first method-entry event, and then resumes the
 * set. Any throwable from either step is printed to standard error after errorPrefix and is not
 * rethrown, so the thread ends normally.
 */
class MethodEntryWatcher extends Thread {
   final DebugSession owner;
   private static final String errorPrefix;

   static {
      // Each character is XORed with 100 XOR a key chosen by its index modulo 7, and the result is
      // interned.
      char[] chars = "".toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 7) {
         case 0:
            key = 97;
            break;
         case 1:
            key = 75;
            break;
         case 2:
            key = 72;
            break;
         case 3:
            key = 75;
            break;
         case 4:
            key = 53;
            break;
         case 5:
            key = 108;
            break;
         default:
            key = 69;
            break;
         }
         chars[i] = (char) (chars[i] ^ (100 ^ key));
      }

      errorPrefix = new String(chars).intern();
   }

   MethodEntryWatcher(DebugSession owner) {
      super();
      this.owner = owner;
   }

   private void reportError(Throwable error) {
      System.err.print(errorPrefix);
      error.printStackTrace(System.err);
   }

   public void run() {
      Attribute[] attributes = DebugSession.getAttributes();
      EventSet eventSet = null;

      try {
         eventSet = this.owner.nextEventSet();
         EventIterator iterator = eventSet.eventIterator();
         while (iterator.hasNext()) {
            Event event = iterator.nextEvent();
            // Without attributes the loop stops at the first event without checking its type, so
            // onMethodEntry is never called.
            if (attributes == null) {
               break;
            }

            if (event instanceof MethodEntryEvent) {
               this.owner.onMethodEntry();
               break;
            }
         }
      } catch (Throwable e) {
         this.reportError(e);
      }

      try {
         // When attributes are present and fetching the set failed, nothing is resumed.
         if (attributes != null && eventSet == null) {
            return;
         }

         // EventSet.resume resumes the threads that this set suspended under its suspend policy.
         eventSet.resume();
      } catch (Throwable e) {
         this.reportError(e);
      }
   }
}
