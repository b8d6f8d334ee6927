/* Stands in for OpenScript's HTTP request header. */
package oracle.oats.scripting.modules.http.api;

public record Header(String name, String value) {
   public enum HeaderAction { Modify }
}
