/*
 * Connects through JDI to a running JVM and reports method entries in one class. attach picks the
 * first attaching connector with the dt_socket transport and fills in host and port. watch then
 * takes the first event set, registers a class-filtered method entry request that suspends only
 * the entering thread, starts a watcher and resumes the VM. Each onMethodEntry call runs the
 * listener and starts a new watcher on the same session.
 */
package selrovo;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.MethodEntryRequest;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/** Watches a JVM started with a jdwp socket agent (suspend=y) for entries into the methods of one class. */
public class DebugSession {
   private static Attribute[] attributes = new Attribute[0];
   final VirtualMachine vm;
   final Runnable listener;

   DebugSession(VirtualMachine vm, Runnable listener) {
      this.vm = vm;
      this.listener = listener;
   }

   static Attribute[] getAttributes() {
      return attributes;
   }

   public static DebugSession attach(String host, int port, Runnable listener) throws IOException, IllegalConnectorArgumentsException {
      Iterator connectors = Bootstrap.virtualMachineManager().attachingConnectors().iterator();
      AttachingConnector connector = (AttachingConnector) connectors.next();
      // If no connector uses dt_socket, next() runs out and throws NoSuchElementException.
      while (!connector.transport().name().equals("dt_socket")) {
         connector = (AttachingConnector) connectors.next();
      }
      Map arguments = connector.defaultArguments();
      ((Connector.Argument) arguments.get("hostname")).setValue(host);
      ((Connector.Argument) arguments.get("port")).setValue(String.valueOf(port));
      return new DebugSession(connector.attach(arguments), listener);
   }

   /** The listener runs while the entering thread is stopped; the target then runs on. */
   public void watch(String className) throws InterruptedException {
      // Blocks until the first event set is queued and discards it before any request exists.
      this.vm.eventQueue().remove();
      MethodEntryRequest request = this.vm.eventRequestManager().createMethodEntryRequest();
      request.addClassFilter(className);
      request.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
      request.enable();
      new MethodEntryWatcher(this).start();
      // Resuming comes last, after the request is enabled and the watcher started, so no entry can
      // happen before the request is in place.
      this.vm.resume();
   }

   /**
    * Blocks until the VM queues the next event set.
    */
   EventSet nextEventSet() throws InterruptedException {
      return this.vm.eventQueue().remove();
   }

   void onMethodEntry() {
      this.listener.run();
      new MethodEntryWatcher(this).start();
   }
}
