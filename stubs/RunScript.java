/* A plain stand-in for the OpenScript host that runs the script. */
import java.util.*;
import oracle.oats.scripting.modules.basic.api.ScriptService;

public class RunScript {
   public static void main(String[] args) throws Exception {
      System.exit(run(Integer.parseInt(args[0])).isEmpty() ? 0 : 1);
   }

   static List<Integer> run(int iterations) throws Exception {
      var vuser = new script();
      for (var field : script.class.getDeclaredFields()) {
         if (field.isAnnotationPresent(ScriptService.class)) {
            field.set(vuser, field.getType().getConstructor(Map.class).newInstance(vuser.variables));
         }
      }
      vuser.initialize();
      var failed = new ArrayList<Integer>();
      for (int i = 1; i <= iterations; i++) {
         try {
            vuser.run();
         } catch (Exception e) {
            System.out.println("iteration " + i + " failed: " + e.getMessage());
            failed.add(i);
         }
      }
      vuser.finish();
      return failed;
   }
}
