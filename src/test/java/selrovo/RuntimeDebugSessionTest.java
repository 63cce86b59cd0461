/*
 * Starts Target in a child JVM that waits suspended under JDWP, attaches a DebugSession with a
 * listener, and asks the session to watch Target. It then checks that Target runs to completion
 * and prints exactly "hello". It also checks that the listener fired twice and recorded empty
 * output both times, before the print appeared.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class RuntimeDebugSessionTest {
   static class Target {
      public static void main(String[] args) {
         hello();
      }

      static void hello() {
         System.out.println("hello");
      }
   }

   @Test
   @Timeout(60)
   void listenerRunsBeforeTheEnteredMethodPrintsAndTheTargetEnds() throws Exception {
      int port;
      // Binding port 0 makes the OS pick a free port. The socket is closed right away so the child
      // JVM can listen on that port.
      try (ServerSocket socket = new ServerSocket(0)) {
         port = socket.getLocalPort();
      }
      String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
      String classes = Paths.get(Target.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
      Process process = new ProcessBuilder(java, "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=localhost:" + port,
            "-cp", classes, Target.class.getName()).start();
      try {
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         // With suspend=y the child prints its "Listening" line before main runs. Reading that
         // line first ensures the port is open before attach.
         assertTrue(reader.readLine().contains("Listening"));
         StringBuffer output = new StringBuffer();
         // Drains the rest of the child's stdout into a synchronized StringBuffer that the
         // listener reads concurrently. reader.lines() drops line separators, so the final output
         // is exactly "hello".
         Thread pump = new Thread(() -> reader.lines().forEach(output::append));
         pump.start();
         List<String> seen = new CopyOnWriteArrayList<>();
         DebugSession session = DebugSession.attach("localhost", port, () -> {
            try {
               // The 200 ms pause gives output the child has already written time to reach the
               // buffer before the snapshot is taken.
               Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            seen.add(output.toString());
         });
         session.watch(Target.class.getName());
         assertTrue(process.waitFor(30, TimeUnit.SECONDS));
         pump.join();
         assertEquals(List.of("", ""), seen);
         assertEquals("hello", output.toString());
      } finally {
         process.destroyForcibly();
      }
   }
}
