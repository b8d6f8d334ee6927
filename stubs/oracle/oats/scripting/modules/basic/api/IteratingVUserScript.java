/* Stands in for OpenScript's base class of a virtual user. */
package oracle.oats.scripting.modules.basic.api;

import java.nio.file.*;
import java.util.*;

public abstract class IteratingVUserScript {
   public final Map<String, String> variables = new HashMap<>();
   private final Map<String, Integer> records = new HashMap<>();
   private String step;
   private long stepStart;

   public interface Databank {
      void getNextDatabankRecord() throws Exception;
   }

   public Databank getDatabank(String name) {
      return () -> {
         var lines = Files.readAllLines(Path.of("databanks", name + ".csv"));
         int record = this.records.merge(name, 1, Integer::sum);
         String[] fields = lines.get(0).split(",");
         // Rows always go in order and wrap to the first after the last, whereas OpenScript
         // follows the databank's configured access order and out-of-records rule.
         String[] values = lines.get(1 + (record - 1) % (lines.size() - 1)).split(",", -1);
         for (int i = 0; i < fields.length; i++) {
            this.variables.put("db." + name + "." + fields[i], values[i]);
         }
      };
   }

   public void beginStep(String name, int thinkTime) throws Exception {
      Thread.sleep(thinkTime);
      this.step = name;
      this.stepStart = System.currentTimeMillis();
   }

   public void endStep() {
      System.out.println(this.step + " passed in " + (System.currentTimeMillis() - this.stepStart) + " ms");
   }
}
