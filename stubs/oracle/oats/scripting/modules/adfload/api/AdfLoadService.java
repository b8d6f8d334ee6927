/* Stands in for OpenScript's ADF load service. */
package oracle.oats.scripting.modules.adfload.api;

import java.util.Map;

public class AdfLoadService {
   public AdfLoadService(Map<String, String> variables) {
   }
}
