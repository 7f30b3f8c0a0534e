/*
 * Answers signing questions from alarm consoles by finding the secured dashboard configuration of
 * the addressed station and handing it the request. Each action splits its string argument on its
 * own separators and sends the station key through station(). It then invokes the configuration,
 * calls Helper, or checks user permissions on the named points. rpcAddHistoryForAlarm uses only
 * the local configuration and writes one audit record per alarm.
 */
package com.quarero.alarm;

import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.norderio.ps.model.Helper;
import com.tridium.alarm.BConsoleRecipient;
import com.tridium.nd.BNiagaraStation;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPermissions;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;

/**
 * Alarm console recipient whose acknowledgements are signed. Station keys are "Sup" (this station)
 * or a station ord: a NiagaraStation of this station's network, answered by the configuration of the
 * station it stands for, or a key ending in this station's name. Other keys get no answer.
 */
@NiagaraType
@NiagaraAction(name = "checkAuthenticationLevel", parameterType = "BString", defaultValue = "BString.DEFAULT", returnType = "BString")
@NiagaraAction(name = "jaceAuthenticateForAlarms", parameterType = "BString", defaultValue = "BString.DEFAULT", returnType = "BComponent")
@NiagaraAction(name = "checkAuthorizationOfPoints", parameterType = "BString", defaultValue = "BString.DEFAULT", returnType = "BString")
public class BProtectedConsoleRecipient extends BConsoleRecipient {
  public static final Action checkAuthenticationLevel = newAction(0, BString.DEFAULT, null);
  public static final Action jaceAuthenticateForAlarms = newAction(0, BString.DEFAULT, null);
  public static final Action checkAuthorizationOfPoints = newAction(0, BString.DEFAULT, null);

  /** "key;ord1,ord2" -> levels as the configuration's pointAuthenticationInfo, null if the station is unreachable. */
  public BString doCheckAuthenticationLevel(BString a) {
    String s = a.getString();
    int i = s.indexOf(';');
    BSecuredDashboardConfiguration cfg = i < 0 ? null : station(s.substring(0, i));
    // Example: "Sup;slot:/a,slot:/b" gives key "Sup" and passes "slot:/a,slot:/b" to
    // pointAuthenticationInfo. A string with no ';' returns null without looking up any station.
    return cfg == null ? null : (BString) cfg.invoke(BSecuredDashboardConfiguration.pointAuthenticationInfo, BString.make(s.substring(i + 1)));
  }

  /** "key;;;command,args": the call protocol answered by that station's configuration. */
  public BComponent doJaceAuthenticateForAlarms(BString a) {
    String s = a.getString();
    int i = s.indexOf(";;;");
    BSecuredDashboardConfiguration cfg = i < 0 ? null : station(s.substring(0, i));
    if (cfg != null) return Helper.answer(cfg, BString.make(s.substring(i + 3)));
    // With no separator or no reachable station, the answer is a bare component whose isValidUser
    // is false.
    BComponent r = new BComponent();
    r.add("isValidUser", BBoolean.FALSE);
    return r;
  }

  /**
   * "k1%%%k2;;;primary;;;secondary;;;key" (k = "ord-Level") -> "k1;;;true%%%k2;;;false": the second
   * signer holds one of the primary's level-2 roles and may read and write the source.
   */
  public BString doCheckAuthorizationOfPoints(BString a) {
    // The -1 limit keeps trailing empty fields, so an empty key still counts. Fewer than four
    // fields answer a single "false" rather than one entry per key.
    String[] s = a.getString().split(";;;", -1);
    BSecuredDashboardConfiguration cfg = s.length < 4 ? null : station(s[3]);
    if (cfg == null) return BString.make("false");
    // An unknown user name gives null, and then every key answers false.
    BUser p = Helper.user(cfg, s[1]), q = Helper.user(cfg, s[2]);
    StringJoiner j = new StringJoiner("%%%");
    for (String k : s[0].split("%%%")) {
      if (k.isEmpty()) continue;
      BComponent c;
      // The ord is the key up to its last '-', so "slot:/Fan-2" resolves "slot:/Fan"; with no '-'
      // it is the empty string. Any resolution failure leaves c null and the key false.
      try { c = (BComponent) BOrd.make(k.substring(0, Math.max(0, k.lastIndexOf('-')))).get(cfg); } catch (Exception e) { c = null; }
      BPermissions x = c == null || q == null ? null : q.getPermissionsFor(c);
      // True only when both users exist, Helper.hasRole accepts q with Helper.level2(p), and q has
      // read and write at operator level or at admin level on the component.
      boolean ok = x != null && p != null && Helper.hasRole(q, Helper.level2(p))
        && (x.hasOperatorRead() && x.hasOperatorWrite() || x.hasAdminRead() && x.hasAdminWrite());
      j.add(k + ";;;" + ok);
    }
    return BString.make(j.toString());
  }

  /** Fox RPC after an acknowledgement: one entry per alarm record in the configuration's alarm history. */
  public HashMap<String, Object> rpcAddHistoryForAlarm(Map<String, Object> details) {
    HashMap<String, Object> r = new HashMap<>();
    BSecuredDashboardConfiguration cfg = Helper.config(this);
    // Counts the audited records. It stays 0 when there is no configuration or when alarmRecords
    // is not a List.
    int n = 0;
    if (cfg != null && details.get("alarmRecords") instanceof List)
      for (Object rec : (List<?>) details.get("alarmRecords")) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : new String[] {"loginUserName", "commandName", "reason", "ackNotes", "secondarySignerName", "secondaryAckNotes"})
          m.put(k, details.get(k) == null ? "" : details.get(k).toString());
        // A record's toString is read as "name:value" fields joined by ";;;". Only the first ':'
        // splits, and fields without a name are skipped. A field with the same name as a common
        // detail replaces that detail in place.
        for (String f : rec.toString().split(";;;")) {
          int c = f.indexOf(':');
          if (c > 0) m.put(f.substring(0, c), f.substring(c + 1));
        }
        cfg.audit(cfg.getSecuredAlarmHistoryName(), m);
        n++;
      }
    r.put("result", cfg != null);
    r.put("count", n);
    return r;
  }

  /** Configuration answering for a station key; null when the station is unknown or unreachable. */
  private BSecuredDashboardConfiguration station(String key) {
    // Example: for key "slot:/Drivers/NiagaraNetwork/Jace1" the name is "Jace1". If this station
    // is named Jace1, or the key is "Sup", the local configuration answers. Otherwise the key is
    // resolved as an ord from here, and only a BNiagaraStation leads on, through its station root,
    // to that station's configuration.
    BStation st = Sys.getStation();
    String name = key.substring(key.lastIndexOf('/') + 1);
    if (key.equals("Sup") || st != null && name.equals(st.getStationName())) return Helper.config(this);
    try {
      BObject n = BOrd.make(key).get(this);
      return n instanceof BNiagaraStation ? Helper.config((BComponent) BOrd.make("station:|slot:/").get(n)) : null;
    } catch (Exception e) {
      return null;
    }
  }

  public static final Type TYPE = Sys.loadType(BProtectedConsoleRecipient.class);
  public Type getType() { return TYPE; }
}
