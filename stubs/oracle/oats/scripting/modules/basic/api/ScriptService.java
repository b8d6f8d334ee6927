/* Stands in for OpenScript's service annotation. */
package oracle.oats.scripting.modules.basic.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface ScriptService {
}
