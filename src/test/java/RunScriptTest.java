/*
 * Runs the script twice while the server accepts both credential pairs, expecting no failed
 * iterations, then three times with only alice's pair, expecting iteration 2 alone to fail.
 */
import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;

public class RunScriptTest {
   @Test
   public void eachDatabankUserSignsInOnlyWhenTheServerKnowsIt() throws Exception {
      var server = OamServer.start("8443", "alice:alice-pw", "bob:bob-pw");
      assertEquals(List.of(), RunScript.run(2));
      server.stop(0);
      server = OamServer.start("8443", "alice:alice-pw");
      assertEquals(List.of(2), RunScript.run(3));
      server.stop(0);
   }
}
