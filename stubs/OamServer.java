/* A plain stand-in for the Oracle Access Manager 11g server. */
import com.sun.net.httpserver.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;

public class OamServer {
   static class Session {
      String requestId = fresh();
      String ctrlState = fresh();
      boolean signedIn;
   }

   public static void main(String[] args) throws Exception {
      start(args);
   }

   static HttpsServer start(String... args) throws Exception {
      System.setProperty("javax.net.ssl.keyStore", "stubs/oam.p12");
      System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
      var server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
      var sessions = new HashMap<String, Session>();
      var manager = "/oamconsole/faces/pages/PolicyManager.jspx";
      server.createContext("/", exchange -> {
         var path = exchange.getRequestURI().getPath();
         var query = exchange.getRequestURI().getRawQuery();
         var id = param(exchange.getRequestHeaders().getFirst("Cookie"), "sid");
         if (!sessions.containsKey(id)) {
            id = fresh();
            sessions.put(id, new Session());
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + id + "; Path=/");
         }
         var session = sessions.get(id);
         var loop = "_afrLoop=" + fresh();
         var viewState = "<input type=\"hidden\" name=\"javax.faces.ViewState\" value=\"" + fresh() + "\">";
         var console = loop + " " + loop + "<iframe name='afr::PushIframe' src='/oamconsole/afr/blank.html'></iframe>" + viewState + "<input name='org.apache.myfaces.trinidad.faces.FORM' value='pt1:ptf1'><a href='?_adf.ctrl-state=" + session.ctrlState + "'>";
         var login = "<form name='loginData' action='/oam/server/auth_cred_submit'><input name='request_id' value='" + session.requestId + "'></form>";
         var body = "";
         int status = 200;
         if (path.equals("/oam/server/logout")) {
            sessions.remove(id);
            exchange.getResponseHeaders().add("Location", param(query, "end_url"));
            status = 302;
         } else if (path.equals("/oam/server/auth_cred_submit")) {
            var form = new String(exchange.getRequestBody().readAllBytes());
            session.signedIn = List.of(args).contains(param(form, "username") + ":" + param(form, "password")) && param(form, "request_id").equals(session.requestId);
            body = session.signedIn ? console : login;
         } else if (path.equals("/oamconsole") || path.startsWith("/oamconsole") && !session.signedIn) {
            body = login;
         } else if (path.equals(manager) && exchange.getRequestMethod().equals("POST")) {
            body = "<content action=\"" + manager + "?" + loop + "&amp;_adf.ctrl-state=" + session.ctrlState + "\">" + viewState + "</content>";
            status = param(query, "_adf.ctrl-state").equals(session.ctrlState) ? 200 : 500;
         } else if (path.equals(manager) || path.equals("/oamconsole/")) {
            body = console;
         }
         exchange.sendResponseHeaders(status, body.isEmpty() ? -1 : body.length());
         exchange.getResponseBody().write(body.getBytes());
         exchange.close();
      });
      server.start();
      return server;
   }

   static String param(String text, String name) {
      var matcher = Pattern.compile("(^|[& ])" + name + "=([^&;]*)").matcher(String.valueOf(text));
      return matcher.find() ? URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8) : "";
   }

   static String fresh() {
      return "" + (long) (1e12 + Math.random() * 9e12);
   }
}
