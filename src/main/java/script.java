/*
 * Drives one virtual user through a sign-in to an access-management admin console, opens its
 * policy page, sends two in-page component events and then signs out, for load testing. Each
 * iteration reads the next credentials record. Values captured from one response by solve or
 * solveXPath are stored by name and sent back in later requests as {{name,default}} placeholders,
 * so a capture must run after the request whose response it reads and before the request that uses
 * it. Requests are grouped into two timed steps.
 */
import oracle.oats.scripting.modules.adfload.api.AdfLoadService;
import oracle.oats.scripting.modules.basic.api.IteratingVUserScript;
import oracle.oats.scripting.modules.basic.api.ScriptService;
import oracle.oats.scripting.modules.http.api.HTTPService;
import oracle.oats.scripting.modules.http.api.Header;

/**
 * initialize runs before the iterations, run once per iteration and finish at the end, all under
 * the IteratingVUserScript lifecycle.
 */
public class script extends IteratingVUserScript {
   @ScriptService
   HTTPService http;
   @ScriptService
   AdfLoadService adfload;

   /**
    * The agent and language set here apply to every request the user makes afterwards, so they are
    * not repeated in run.
    */
   public void initialize() throws Exception {
      this.http.setUserAgent("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.04506.648; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729; InfoPath.1)");
      this.http.setAcceptLanguage("en-us");
   }

   public void run() throws Exception {
      // Moves to the next AtsCredentials row, so the host, login host, username and password
      // placeholders below resolve to a different record on each iteration.
      this.getDatabank("AtsCredentials").getNextDatabankRecord();
      // Every request up to endStep is timed as one step.
      this.beginStep("[1] Oracle Access Manager - Administration Console", 0);
      this.http.get(1086, "https://{{db.AtsCredentials.host,admin.host.example}}/oamconsole", null, null, true, "UTF8", "UTF8");
      // Takes the login form action and request_id from the current response; both are sent back
      // in the credentials post below.
      this.http.solveXPath("web.formaction.loginData", ".//FORM[@name='loginData']/@action", "/oam/server/auth_cred_submit", 0, HTTPService.EncodeOptions.None);
      this.http.solveXPath("web.input.requestid", ".//INPUT[@name='request_id']/@value", "8951847978789427863", 0, HTTPService.EncodeOptions.None);
      this.http.get(1092, "https://{{db.AtsCredentials.login-host,login.host.example}}/oam/pages/images/LoginContainer_bg.png", null, null, true, "UTF8", "GB18030");
      // The captured form action is appended to the login host, and request_id ties the post to
      // the login page just fetched.
      this.http.post(1096, "https://{{db.AtsCredentials.login-host,login.host.example}}" + "{{web.formaction.loginData,/oam/server/auth_cred_submit}}", null, this.http.postdata(new HTTPService.Param[]{this.http.param("username", "{{db.AtsCredentials.username,example_user}}"), this.http.param("password", "{{db.AtsCredentials.password,PASSWORD_PLACEHOLDER}}"), this.http.param("request_id", "{{web.input.requestid,8951847978789427863}}")}), this.http.headers(new Header[]{this.http.header("Cache-Control", "no-cache", Header.HeaderAction.Modify)}), true, "UTF8", "UTF8");
      // The #{ and #} stand for literal braces, so the pattern matches ten or more digits; group 1
      // is kept.
      this.http.solve("_afrLoop_1", "_afrLoop=(\\d#{10,#})", "", true, HTTPService.Source.Html, 1, HTTPService.EncodeOptions.None);
      // Sends the captured loop value back to the console; its response supplies the new value
      // captured next for the policy page request.
      this.http.get(1106, "https://{{db.AtsCredentials.host,admin.host.example}}/oamconsole/", this.http.querystring(new HTTPService.Param[]{this.http.param("_afrLoop", "{{_afrLoop_1,21079173773760}}"), this.http.param("_afrWindowMode", "0"), this.http.param("_afrWindowId", "null")}), null, true, "UTF8", "UTF8");
      this.http.solve("_afrLoop_3", "_afrLoop=(\\d#{10,#})", "", true, HTTPService.Source.Html, 1, HTTPService.EncodeOptions.None);
      this.http.get(1114, "https://{{db.AtsCredentials.host,admin.host.example}}/oamconsole/faces/pages/PolicyManager.jspx", this.http.querystring(new HTTPService.Param[]{this.http.param("_afrLoop", "{{_afrLoop_3,21079581043672}}"), this.http.param("_afrWindowMode", "0"), this.http.param("_afrWindowId", "null")}), null, true, "UTF8", "UTF8");
      // These four captures come from the policy page response and feed the iframe fetch and both
      // event posts that follow.
      this.http.solveXPath("web.framesrc.afrPushIframe", ".//IFRAME[@name='afr::PushIframe']/@src", "/oamconsole/afr/blank.html", 0, HTTPService.EncodeOptions.None);
      this.http.solve("javax.faces.ViewState1", "<input type=\"hidden\" name=\"javax\\.faces\\.ViewState\" value=\"(.+?)\"", "", true, HTTPService.Source.Html, 0, HTTPService.EncodeOptions.None);
      this.http.solve("_adf.ctrl-state", "_adf\\.ctrl-state=(.+?)[\"&']", "", true, HTTPService.Source.Html, 0, HTTPService.EncodeOptions.None);
      this.http.solveXPath("web.input.orgapachemyfacestrinidadfa", ".//INPUT[@name='org.apache.myfaces.trinidad.faces.FORM']/@value", "pt1:ptf1", 0, HTTPService.EncodeOptions.None);
      this.http.get(1120, "https://{{db.AtsCredentials.host,admin.host.example}}" + "{{web.framesrc.afrPushIframe,/oamconsole/afr/blank.html}}", null, null, true, "UTF8", "ASCII");
      // A partial-page event aimed at the tree component, marked by the adf-rich-message header;
      // it carries ctrl-state in the query and the captured view state in the body.
      this.http.post(1124, "https://{{db.AtsCredentials.host,admin.host.example}}/oamconsole/faces/pages/PolicyManager.jspx", this.http.querystring(new HTTPService.Param[]{this.http.param("_adf.ctrl-state", "{{_adf.ctrl-state,15z7cd4665_4}}")}), this.http.postdata(new HTTPService.Param[]{this.http.param("pt1:_lar:0:soc3=7"), this.http.param("pt1:_lar:0:inputText="), this.http.param("org.apache.myfaces.trinidad.faces.FORM", "{{web.input.orgapachemyfacestrinidadfa,pt1:ptf1}}"), this.http.param("javax.faces.ViewState", "{{javax.faces.ViewState1,!mb5je66s8}}"), this.http.param("oracle.adf.view.rich.DELTAS", "#{pt1:_lar:0:_lpc11:_xpdItm=#{disabled=true#},pt1:_lar:0:_lpc11:_xpdBlw=#{disabled=true#},pt1:_lar:0:_lpc11:_cpsBlw=#{disabled=true#},pt1:_lar:0:_lpc11:tree1=#{_afrFstVbl=0,_afrVblRws=25#}#}"), this.http.param("event", "pt1:_lar:0:_lpc11:tree1"), this.http.param("event.pt1:_lar:0:_lpc11:tree1=%3Cm+xmlns%3D%22http%3A%2F%2Foracle.com%2FrichClient%2Fcomm%22%3E%3Ck+v%3D%22id%22%3E%3Cn%3E0%3C%2Fn%3E%3C%2Fk%3E%3Ck+v%3D%22subtype%22%3E%3Cn%3E2%3C%2Fn%3E%3C%2Fk%3E%3Ck+v%3D%22index%22%3E%3Cn%3E24%3C%2Fn%3E%3C%2Fk%3E%3Ck+v%3D%22clientKey%22%3E%3Cs%3E24%3C%2Fs%3E%3C%2Fk%3E%3Ck+v%3D%22renderOnly%22%3E%3Cb%3E1%3C%2Fb%3E%3C%2Fk%3E%3Ck+v%3D%22suppressMessageClear%22%3E%3Cs%3Etrue%3C%2Fs%3E%3C%2Fk%3E%3Ck+v%3D%22type%22%3E%3Cs%3Efetch%3C%2Fs%3E%3C%2Fk%3E%3C%2Fm%3E"), this.http.param("oracle.adf.view.rich.PROCESS", "pt1:_lar:0:_lpc11:tree1")}), this.http.headers(new Header[]{this.http.header("adf-rich-message", "true", Header.HeaderAction.Modify), this.http.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8", Header.HeaderAction.Modify), this.http.header("Cache-Control", "no-cache", Header.HeaderAction.Modify)}), true, "UTF8", "UTF8");
      // The action is read from an XML reply, so XMLDecode turns escaped characters such as &amp;
      // back into plain text before the value is used as a URL path.
      this.http.solve("ADFContentAction", "<content action=\"(.+?)\">", "", true, HTTPService.Source.Html, 0, HTTPService.EncodeOptions.XMLDecode);
      // The view state is captured again from the latest response, and the next post sends this
      // newer value rather than the first one.
      this.http.solve("javax.faces.ViewState1_1", "<input type=\"hidden\" name=\"javax\\.faces\\.ViewState\" value=\"(.+?)\"", "", true, HTTPService.Source.Html, 0, HTTPService.EncodeOptions.None);
      this.http.get(1128, "https://{{db.AtsCredentials.host,admin.host.example}}/oamconsole/images/domain_ena.png", null, null, true, "UTF8", "GB18030");
      // Posts the action event as multipart form data to the path captured from the content
      // action.
      this.http.multipartPost(1132, "https://{{db.AtsCredentials.host,admin.host.example}}" + "{{ADFContentAction,/oamconsole/faces/pages/PolicyManager.jspx?_adf.ctrl-state=15z7cd4665_4}}", null, this.http.postdata(new HTTPService.Param[]{this.http.param("pt1:_lar:0:soc3", "7"), this.http.param("pt1:_lar:0:inputText", ""), this.http.param("org.apache.myfaces.trinidad.faces.FORM", "{{web.input.orgapachemyfacestrinidadfa,pt1:ptf1}}"), this.http.param("javax.faces.ViewState", "{{javax.faces.ViewState1_1,!mb5je66s8}}"), this.http.param("oracle.adf.view.rich.DELTAS", "#{pt1:_lar:0:_lpc11:tree1=#{_afrLocalDiscState=,_afrVblRws=26,scrollTopRowKey|p=0#}#}"), this.http.param("event", "pt1:_shgnp1:cni2"), this.http.param("event.pt1:_shgnp1:cni2", "<m xmlns=\"http://oracle.com/richClient/comm\"><k v=\"type\"><s>action</s></k></m>")}), this.http.headers(new Header[]{this.http.header("Cache-Control", "no-cache", Header.HeaderAction.Modify)}), "UTF8", "ASCII");
      this.endStep();
      this.beginStep("[2] Login - Oracle Access Manager 11g", 0);
      // end_url points back to the policy page, so the logout request carries the console address
      // that follows sign-out.
      this.http.get(1140, "https://{{db.AtsCredentials.login-host,login.host.example}}/oam/server/logout", this.http.querystring(new HTTPService.Param[]{this.http.param("end_url=https://{{db.AtsCredentials.host,admin.host.example}}/oamconsole//faces/pages/PolicyManager.jspx")}), null, true, "UTF8", "UTF8");
      this.http.get(1148, "https://{{db.AtsCredentials.login-host,login.host.example}}/oam/pages/images/LoginContainer_bg.png", null, null, true, "UTF8", "GB18030");
      this.endStep();
   }

   /**
    * Nothing is set up per user that needs releasing, so finish is empty.
    */
   public void finish() throws Exception {
   }
}
