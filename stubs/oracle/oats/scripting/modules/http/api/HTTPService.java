/* Stands in for OpenScript's HTTP service. */
package oracle.oats.scripting.modules.http.api;

import java.net.*;
import java.net.http.*;
import java.nio.charset.Charset;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;
import javax.xml.xpath.*;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.parser.Parser;
import org.w3c.dom.NodeList;

public class HTTPService {
   public enum EncodeOptions { None, XMLDecode }

   public enum Source { Html }

   public record Param(String name, String value) {
   }

   private final Map<String, String> variables;
   private final HttpClient client;
   private final Map<String, String> defaultHeaders = new HashMap<>();
   private String responseBody;

   public HTTPService(Map<String, String> variables) throws Exception {
      this.variables = variables;
      var ssl = SSLContext.getInstance("TLS");
      ssl.init(null, new TrustManager[]{new X509TrustManager() {
         public void checkClientTrusted(X509Certificate[] chain, String authType) {
         }

         public void checkServerTrusted(X509Certificate[] chain, String authType) {
         }

         public X509Certificate[] getAcceptedIssuers() {
            return null;
         }
      }}, null);
      this.client = HttpClient.newBuilder().sslContext(ssl).cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
   }

   public void setUserAgent(String userAgent) {
      this.defaultHeaders.put("User-Agent", userAgent);
   }

   public void setAcceptLanguage(String acceptLanguage) {
      this.defaultHeaders.put("Accept-Language", acceptLanguage);
   }

   public Param param(String name, String value) {
      return new Param(name, this.transform(value));
   }

   public Param param(String pair) {
      return new Param(this.transform(pair), null);
   }

   public Param[] querystring(Param[] params) {
      return params;
   }

   public Param[] postdata(Param[] params) {
      return params;
   }

   public Header header(String name, String value, Header.HeaderAction action) {
      return new Header(name, value);
   }

   public Header[] headers(Header[] headers) {
      return headers;
   }

   /**
    * The followRedirects flag is ignored here: every request uses the client's own redirect
    * setting, whereas OpenScript honours the flag per request.
    */
   public void get(int recId, String url, Param[] querystring, Header[] headers, boolean followRedirects, String requestCharset, String responseCharset) throws Exception {
      this.send(recId, url, querystring, headers, null, null, requestCharset, responseCharset);
   }

   /**
    * As with get, followRedirects is ignored in this stub, whereas OpenScript applies it to this
    * request.
    */
   public void post(int recId, String url, Param[] querystring, Param[] postdata, Header[] headers, boolean followRedirects, String requestCharset, String responseCharset) throws Exception {
      this.send(recId, url, querystring, headers, "application/x-www-form-urlencoded", this.encode(postdata, requestCharset), requestCharset, responseCharset);
   }

   public void multipartPost(int recId, String url, Param[] querystring, Param[] postdata, Header[] headers, String requestCharset, String responseCharset) throws Exception {
      var body = "";
      for (var param : postdata) {
         body += "--OpenScript\r\nContent-Disposition: form-data; name=\"" + param.name() + "\"\r\n\r\n" + param.value() + "\r\n";
      }
      this.send(recId, url, querystring, headers, "multipart/form-data; boundary=OpenScript", body + "--OpenScript--\r\n", requestCharset, responseCharset);
   }

   public void solve(String variable, String regex, String errorMessage, boolean optional, Source source, int resultIndex, EncodeOptions encodeOptions) throws Exception {
      // The errorMessage and optional arguments are ignored: when nothing matches, the variable
      // keeps its old value and no error is raised, whereas OpenScript fails a solve that is not
      // optional and reports the given message.
      Pattern.compile(this.transform(regex)).matcher(this.responseBody).results().skip(resultIndex).findFirst().ifPresent(found -> this.put(variable, found.group(1), encodeOptions));
   }

   public void solveXPath(String variable, String xpath, String recordedValue, int resultIndex, EncodeOptions encodeOptions) throws Exception {
      var lowerCaseNames = Pattern.compile("(?<=/)\\w+").matcher(this.transform(xpath)).replaceAll(name -> name.group().toLowerCase());
      var nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(lowerCaseNames, new W3CDom().namespaceAware(false).fromJsoup(Jsoup.parse(this.responseBody)), XPathConstants.NODESET);
      if (nodes.getLength() <= resultIndex) {
         throw new Exception(variable + " not found");
      }
      this.put(variable, nodes.item(resultIndex).getTextContent(), encodeOptions);
   }

   private void put(String variable, String value, EncodeOptions encodeOptions) {
      this.variables.put(variable, encodeOptions == EncodeOptions.None ? value : Parser.unescapeEntities(value, false));
   }

   private void send(int recId, String url, Param[] querystring, Header[] headers, String contentType, String body, String requestCharset, String responseCharset) throws Exception {
      var uri = URI.create(this.transform(url) + (querystring == null ? "" : "?" + this.encode(querystring, requestCharset)));
      var request = HttpRequest.newBuilder(uri);
      this.defaultHeaders.forEach(request::setHeader);
      if (body != null) {
         request.POST(HttpRequest.BodyPublishers.ofString(body, Charset.forName(requestCharset))).setHeader("Content-Type", contentType);
      }
      for (var header : headers == null ? new Header[0] : headers) {
         request.setHeader(header.name(), header.value());
      }
      var response = this.client.send(request.build(), HttpResponse.BodyHandlers.ofString(Charset.forName(responseCharset)));
      this.responseBody = response.body();
      System.out.println(recId + (body == null ? " GET " : " POST ") + uri + " " + response.statusCode());
      if (response.statusCode() >= 400) {
         throw new Exception("status " + response.statusCode());
      }
   }

   private String encode(Param[] params, String charset) throws Exception {
      var pairs = new StringJoiner("&");
      for (var param : params) {
         pairs.add(param.value() == null ? param.name() : URLEncoder.encode(param.name(), charset) + "=" + URLEncoder.encode(param.value(), charset));
      }
      return pairs.toString();
   }

   private String transform(String value) {
      return Pattern.compile("\\{\\{([^,}]+),(.*?)}}").matcher(value).replaceAll(found -> Matcher.quoteReplacement(this.variables.getOrDefault(found.group(1), found.group(2)))).replace("#{", "{").replace("#}", "}");
   }
}
