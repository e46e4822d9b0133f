/*
 * Registers a "search" method on a connector type and implements it as a database object query.
 * The query takes a type pattern and a flat list of keyword/value filters. Each row that comes
 * back becomes an EnoviaObject whose type comes from the same type name. registerMethods only has
 * to run once, and the connector then calls search through the method reference. On a wrong
 * argument count or a query failure, the method prints a message and returns what it has built so
 * far, which may be an empty list.
 */
package com.lanvebex.catrgn.connector.plm.commonconnector;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.CommonConnector;
import com.lanvebex.catrgn.connector.plm.PLMConnector;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.utils.ConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public final class PlmFinder {

  private PlmFinder() {}
  
  /**
   * Register ENOVIA Finder methods in the connector model
   */
  public static void registerMethods(ConnectorContext ctx, Type from, CommonConnector connector) throws IRGNConnector.ConnectorException {
    final MethodParameter typeParam = DataModelFactory.newMethodParameter("typePattern", new I18nString("MethodParameter.typePattern"), Util.STANDARD_STRING, 0);
    final MethodParameter findParam = DataModelFactory.newMethodParameter("namePattern", new I18nString("MethodParameter.namePattern"), Util.STANDARD_STRING, 2);

    // The parameter array is ordered type pattern first, then name filter, which is the order
    // search reads them from parameters[0] and parameters[1].
    connector.registerMethod(from, "search", new I18nString("Method.Search"), new I18nString("Method.Search.Help"), I18nUtil.STR_NAVIGATION_CATEGORY, 2, ctx.getConfig().getTypeNamed("AbstractObject", connector), PlmFinder::search, new MethodParameter[] {typeParam, findParam});
  }
  
  static List<EnoviaObject> search(ConnectorContext ctx, UniObject from, IRGNConnector connector, Method method, Object... parameters) throws UniObject.InvocationException {
    List<EnoviaObject> result = Collections.emptyList();
    
    // Exactly two arguments are required; any other count prints a message and returns the empty
    // list without querying.
    if (parameters.length !=2) {
      System.out.println(String.format("Method %s arguments are not correct, expected: [arg1: type name, arg2: name filter]", method.getName()));
      return result;
    }
    // The loop below reads only the "name" and "physicalid" keys from each returned row map.
    StringList select = new StringList(new String[] {
        "id", "name"
        , "physicalid"
    });
    try {
      String type = (String)parameters[0];
      // "*" is the match-anything default for every criterion no filter overrides, so with no
      // filters only the type limits the query.
      String name = "*";
      String revision = "*";
      String owner = "*";
      String vault = "*";
      String where = null;
      Boolean expand = false;
      // Filters alternate keyword and value, e.g. ["NAME:", "A*", "EXPAND:", "true"] gives name
      // "A*" and expand true. Each ++i consumes the value so the loop resumes at the next keyword,
      // and unknown tokens are skipped. A keyword must therefore always be followed by its value.
      List filters = (List)parameters[1];
      for(int i = 0; i < filters.size(); i++) {
        String c = (String)filters.get(i);
        if ("NAME:".equals(c)) { name = (String)filters.get(++i); continue; }
        if ("REVISION:".equals(c)) { revision = (String)filters.get(++i); continue; }
        if ("OWNER:".equals(c)) { owner = (String)filters.get(++i); continue; }
        if ("VAULT:".equals(c)) { vault = (String)filters.get(++i); continue; }
        // Boolean.valueOf yields true only for "true" in any letter case; any other text gives
        // false.
        if ("EXPAND:".equals(c)) { expand = Boolean.valueOf((String)filters.get(++i)); continue; }
        if ("WHERE:".equals(c)) { where = (String)filters.get(++i); continue; }
      }
      RequestNfo requestNfo = ctx.getRequestNfo();
      Context ematrix = requestNfo.getProperty(Context.class);
      MapList ml = DomainObject.findObjects(ematrix, type, name, revision, owner, vault, where, expand, select);
      PLMConnector plmConnector = ConnectorServices.getConnector(requestNfo, PLMConnector.class);
      // The result type is resolved once from the queried type name and shared by every object
      // built in the loop.
      Type t2 = DataModelServices.getPLMTypeNamed(requestNfo, type);
      for(Iterator it = ml.iterator(); it.hasNext();) {
        Map o = (Map)it.next();
        if (result.isEmpty()) result = new ArrayList<>();
         result.add(UniObjectFactory.makeEnoviaObject(requestNfo, t2, (String)o.get("physicalid"), (String)o.get("name"), plmConnector, UniObjectFactory.getConfigurationFilterIds(from)));
      }
    }
    catch (FrameworkException | IRGNConnector.ConnectorException ex)  {
      // Any objects already added stay in the returned list, so a failure part-way through the
      // loop yields a partial result rather than an empty one.
      System.out.println(String.format("Method %s exception", method.getName()));
      ex.printStackTrace();
    }
    return result;
  }

}
