// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.hx;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.user.BUser;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * One browser request on a target: the user, the posted form values, the HTML/script written back and the
 * page's scripts, style sheets and onload code. make() gives a child op (path scope) sharing the request.
 */
public class HxOp extends OrdTarget {
  private static final Map<String, Map<String, Object>> SESSIONS = new HashMap<>();
  private final HxOp root;
  private final String path;
  private BFacets facets;
  private BUser user;
  private Map<String, String> form;
  private HtmlWriter out;
  private boolean dynamic;
  private final Map<String, String> headers = new HashMap<>(), replyHeaders = new HashMap<>();
  private final List<String> js = new ArrayList<>(), css = new ArrayList<>(), onload = new ArrayList<>();
  private final BComponent profileConfig = new BComponent();
  private final ByteArrayOutputStream body = new ByteArrayOutputStream();
  private HttpServletRequest request;
  private HttpServletResponse response;

  /** Stand-in: a request of user on target; form = the posted form values by scoped name (null: a GET). */
  public HxOp(BObject target, BUser user, Map<String, String> form) {
    super(targetOf(target));
    root = this;
    path = "";
    this.user = user;
    this.form = form;
    out = new HtmlWriter();
  }

  private HxOp(HxOp parent, String name, OrdTarget t) {
    super(t);
    root = parent.root;
    path = parent.scope(name);
  }

  private static OrdTarget targetOf(BObject o) {
    try { if (o instanceof BComponent && ((BComponent) o).getNavOrd() != null) return ((BComponent) o).getNavOrd().resolve(); }
    catch (RuntimeException e) { /* not resolvable: a bare target */ }
    return new OrdTarget(null, o);
  }

  public HxOp make(String name, OrdTarget t) { return new HxOp(this, name, t); }

  public String getPath() { return path; }
  public String scope(String name) { return path.isEmpty() ? name : path + "." + name; }
  public BUser getUser() { return root.user; }
  public BFacets getFacets() { return facets != null ? facets : super.getFacets(); }
  public void mergeFacets(BFacets f) { facets = BFacets.make(getFacets(), f); }

  // ---- form
  public String getFormValue(String name) { return root.form == null ? null : root.form.get(scope(name)); }
  public String getUnsafeFormValue(String name) { return getFormValue(name); }

  /** Names of the form values in this op's scope, without the scope prefix. */
  public String[] getFormKeys() {
    List<String> l = new ArrayList<>();
    String p = path.isEmpty() ? "" : path + ".";
    if (root.form != null) for (String k : root.form.keySet()) if (k.startsWith(p)) l.add(k.substring(p.length()));
    return l.toArray(new String[0]);
  }

  /** The url-encoded form of a POST, null for a GET. */
  public Object getUnsafePostBody() {
    if (root.form == null) return null;
    StringBuilder b = new StringBuilder();
    try {
      for (Map.Entry<String, String> e : root.form.entrySet())
        b.append(b.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
    } catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    return b.toString();
  }

  /** The form values are kept decoded already. */
  public void decodeFormValues() {}

  // ---- output
  public HtmlWriter getHtmlWriter() { return root.out; }
  public String getContent() { return root.out.toString(); }
  public void setDynamic() { root.dynamic = true; }
  public boolean isDynamic() { return root.dynamic; }
  public void addJavaScript(String ord) { if (!root.js.contains(ord)) root.js.add(ord); }
  public void addStyleSheet(String ord) { if (!root.css.contains(ord)) root.css.add(ord); }
  public String[] getJavaScripts() { return root.js.toArray(new String[0]); }
  public void addOnload(String code) { root.onload.add(code); }
  public String[] getOnload() { return root.onload.toArray(new String[0]); }

  // ---- web
  public HxOp getWebOp() { return this; }
  /** The user's web profile settings (e.g. selectedHxTheme). */
  public BComponent getProfileConfig() { return root.profileConfig; }

  /** Stand-in: sets a request header (Content-Type, x-niagara-hx-path, x-niagara-hx-eventId, ...). */
  public HxOp setHeader(String name, String value) { root.headers.put(name.toLowerCase(), value); return this; }
  /** Stand-in: what was written to the response output stream. */
  public String getResponseBody() { return new String(root.body.toByteArray(), StandardCharsets.UTF_8); }
  public String getResponseHeader(String name) { return root.replyHeaders.get(name.toLowerCase()); }

  public HttpServletRequest getRequest() {
    HxOp r = root;
    // Only getSession, getMethod, getContentType, getHeader and getParameter answer here. Every
    // other HttpServletRequest method gives null, zero or false, where a servlet container returns
    // the request's real data.
    if (r.request == null) r.request = proxy(HttpServletRequest.class, (p, m, a) -> {
      switch (m.getName()) {
        // Sessions here are shared by username rather than by browser cookie as in a servlet
        // container, and getSession never returns null because any argument is ignored.
        case "getSession": return session(r.user == null ? "" : r.user.getUsername());
        case "getMethod": return r.form == null ? "GET" : "POST";
        case "getContentType": return r.headers.get("content-type");
        case "getHeader": return r.headers.get(((String) a[0]).toLowerCase());
        case "getParameter": return r.form == null ? null : r.form.get(a[0]);
        default: return none(m);
      }
    });
    return r.request;
  }

  public HttpServletResponse getResponse() {
    HxOp r = root;
    // Written bytes are only collected for getResponseBody, and only the content type, the length
    // and the headers are recorded. Other HttpServletResponse methods, such as setStatus or
    // getWriter, do nothing or give null, unlike a servlet container.
    if (r.response == null) r.response = proxy(HttpServletResponse.class, (p, m, a) -> {
      switch (m.getName()) {
        case "getOutputStream": return new ServletOutputStream() {
          public boolean isReady() { return true; }
          public void setWriteListener(WriteListener l) {}
          public void write(int b) { r.body.write(b); }
        };
        case "setContentLength": r.replyHeaders.put("content-length", String.valueOf(a[0])); return null;
        case "setContentType": r.replyHeaders.put("content-type", (String) a[0]); return null;
        case "setHeader": r.replyHeaders.put(((String) a[0]).toLowerCase(), (String) a[1]); return null;
        case "getContentType": return r.replyHeaders.get("content-type");
        default: return none(m);
      }
    });
    return r.response;
  }

  /** The browser session of a user: attributes kept across requests. */
  private static HttpSession session(String user) {
    Map<String, Object> attrs;
    synchronized (SESSIONS) { attrs = SESSIONS.computeIfAbsent(user, k -> new LinkedHashMap<>()); }
    return proxy(HttpSession.class, (p, m, a) -> {
      synchronized (attrs) {
        switch (m.getName()) {
          case "getAttribute": return attrs.get(a[0]);
          case "setAttribute": if (a[1] == null) attrs.remove(a[0]); else attrs.put((String) a[0], a[1]); return null;
          case "removeAttribute": attrs.remove(a[0]); return null;
          // Returns the username, not a container-generated session id.
          case "getId": return user;
          default: return none(m);
        }
      }
    });
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> c, InvocationHandler h) { return (T) Proxy.newProxyInstance(HxOp.class.getClassLoader(), new Class<?>[] {c}, h); }

  private static Object none(Method m) {
    Class<?> r = m.getReturnType();
    return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
  }
}
