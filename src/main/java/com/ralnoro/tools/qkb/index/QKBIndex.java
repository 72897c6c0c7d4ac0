/*
 * Builds an XML DOM of locales, each with its full inherited set of definitions and their tokens.
 * The constructor unrolls inheritance once through InheritanceUnroller. toXML then nests locales,
 * definitions and tokens under a qkb root that carries the product name and version from the
 * metadata. Locale and definition lists are sorted in place while the document is built, so the
 * unrolled lists keep that order afterwards.
 */
package com.ralnoro.tools.qkb.index;

import com.ralnoro.tools.qkb.meta.QKBMetadata;
import com.ralnoro.tools.qkb.model.QKBDefinition;
import com.ralnoro.tools.qkb.model.QKBLocale;
import com.ralnoro.tools.qkb.model.QKBObject;
import com.ralnoro.tools.qkb.model.QKBToken;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class QKBIndex {

   public QKBIndex(QKBMetadata metadata, List<QKBObject> locales) {
      _metadata = metadata;
      InheritanceUnroller unroller = new InheritanceUnroller();
      _unrolled = unroller.unroll(locales);
   }
   
   public Document toXML() {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = null;
      Document doc = null;
      try {
         builder = factory.newDocumentBuilder();
      } catch (ParserConfigurationException pce) {
         // A parser configuration failure returns null instead of a document, so callers must
         // check the result.
         return null;
      }
      doc = builder.newDocument();
      
      Element root = doc.createElement(TAG_QKB);
      doc.appendChild(root);

      // Missing metadata gives "unknown", while metadata whose product or version is null gives an
      // empty attribute.
      String product = _metadata == null ? "unknown" : _metadata.getProduct();
      String version = _metadata == null ? "unknown" : _metadata.getVersion();
      root.setAttribute(ATTR_NAME, product == null ? "" : product);
      root.setAttribute(ATTR_VERSION, version == null ? "" : version);
      addLocales(doc, root, _unrolled);

      return doc;
   }
  
    private void addLocales(Document doc, Element root, List<QKBLocale> locList) {
        // A null or empty list adds no locales element at all, and addDefns and addTokens follow
        // the same rule.
        if ((locList == null) || (locList.size() == 0)) return;
        Element locales = doc.createElement(TAG_LOCALES);
        root.appendChild(locales);
        Collections.sort(locList, LOCALE_COMPARATOR);
        for (QKBLocale qkbLoc : locList) {
            Element locale = doc.createElement(TAG_LOCALE);
            locales.appendChild(locale);
            locale.setAttribute(ATTR_NAME, qkbLoc.getISOCode());
            locale.setAttribute(ATTR_DISPNAME, qkbLoc.getDescription());
            addDefns(doc, locale, qkbLoc.getDefinitions());
        }
   }

   private void addDefns(Document doc, Element locale, List<QKBObject> defList) {
      if ((defList == null) || (defList.size() == 0)) return;
      Element defns = doc.createElement(TAG_DEFNS);
      locale.appendChild(defns);
      // Sorts the locale's own definition list in place, by type and then by name.
      Collections.sort(defList, DEFN_COMPARATOR);
      for (QKBObject qkbDefObj : defList) {
         QKBDefinition qkbDef = (QKBDefinition)qkbDefObj;
         // This filter runs after the definitions wrapper has been added, so a locale whose
         // definitions are all unsurfaced still gets an empty definitions element.
         if (!qkbDef.isSurfaced()) { continue; }
         Element defn = doc.createElement(TAG_DEFN);         
         defns.appendChild(defn);
         defn.setAttribute(ATTR_NAME, qkbDef.getName());
         defn.setAttribute(ATTR_TYPE, qkbDef.getDefnType().name);
         addTokens(doc, defn, qkbDef.getTokens());
      }
   }

   private void addTokens(Document doc, Element defn, List<QKBObject> tokList) {
      if ((tokList == null) || (tokList.size() == 0)) return;
      Element tokens = doc.createElement(TAG_TOKENS);
      defn.appendChild(tokens);
      // Tokens keep their stored order and, unlike locales and definitions, are not sorted.
      for (QKBObject qkbTokObj : tokList) {
         QKBToken qkbTok = (QKBToken)qkbTokObj;
         Element token = doc.createElement(TAG_TOKEN);
         tokens.appendChild(token);
         token.setAttribute(ATTR_NAME, qkbTok.getName());
      }
   }

   // Comparators used to sort
   static final Comparator<QKBLocale> LOCALE_COMPARATOR = new Comparator<QKBLocale>() {
         // Plain String ordering of ISO codes, so it is case-sensitive and uppercase letters sort
         // before lowercase.
         public int compare(QKBLocale o1, QKBLocale o2) { return o1.getISOCode().compareTo(o2.getISOCode()); }
   };
   /**
    * Compares definition type first and uses the name only to break ties. Both arguments must be
    * QKBDefinition, or the cast throws ClassCastException.
    */
   static final Comparator<QKBObject> DEFN_COMPARATOR = new Comparator<QKBObject>() {
         public int compare(QKBObject o1, QKBObject o2) {
            QKBDefinition d1 = (QKBDefinition)o1;
            QKBDefinition d2 = (QKBDefinition)o2;
            int res = d1.getDefnType().compareTo(d2.getDefnType());
            if (res == 0) { res = d1.getName().compareTo(d2.getName()); }
            return res;
         }
      };
   
   // Member vars
   private List<QKBLocale> _unrolled;
   /**
    * May be null, in which case toXML writes "unknown" for product and version.
    */
   private QKBMetadata _metadata;
   
   // String constants
   private static final String TAG_QKB   = "qkb";
   private static final String TAG_LOCALES = "locales";
   private static final String TAG_LOCALE  = "locale";
   private static final String TAG_DEFNS     = "definitions";
   private static final String TAG_DEFN      = "definition";
   private static final String TAG_TOKENS    = "tokens";
   private static final String TAG_TOKEN     = "token";
   private static final String ATTR_NAME     = "name";
   private static final String ATTR_VERSION  = "version";
   private static final String ATTR_DISPNAME = "displayName";
   private static final String ATTR_TYPE     = "type";
   
}
