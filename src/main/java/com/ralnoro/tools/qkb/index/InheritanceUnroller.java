package com.ralnoro.tools.qkb.index;

import com.ralnoro.tools.qkb.Tree;
import com.ralnoro.tools.qkb.model.QKBLocale;
import com.ralnoro.tools.qkb.model.QKBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a locale list into an unrolled locale list.  In an
 * unrolled locale list, each locale has a full list of ALL
 * definitions that apply to it, and not simply the definitions that
 * are defined specifically in that locale's DEF file.
 */
public class InheritanceUnroller {
   
   /**
    * Computes and returns an unrolled locale list.
    */
   public List<QKBLocale> unroll(List<QKBObject> locList) {
      // Locales are keyed by ISO code; a duplicate code keeps only the last locale read.
      Map<String,Tree<QKBLocale>> locales = new HashMap<String,Tree<QKBLocale>>();
      // Extract locales from input list into a locale map keyed by ISO code
      for (QKBObject o : locList) {
         // Works on clones so that adding inherited definitions does not change the caller's
         // locales.
         QKBLocale loc = (QKBLocale)o.clone();
         Tree<QKBLocale> tree = new Tree<QKBLocale>(loc);
         locales.put(loc.getISOCode(), tree);
      }
      // Set the parent for each locale
      for (Map.Entry<String,Tree<QKBLocale>> e : locales.entrySet()) {
         Tree<QKBLocale> node = e.getValue();
         QKBLocale loc = node.getData();
         String parentISO = loc.getParentISOCode();
         // A parent code with no matching locale sets a null parent.
         if (parentISO != null) { node.setParent(locales.get(parentISO)); }
      }
      // Unroll inheritance by copying any definitions from parent and
      // grandparent to self where it doesn't already exist.
      for (Map.Entry<String,Tree<QKBLocale>> e : locales.entrySet()) {
         // Only need to do this for the bottom-of-tree locales
         if (e.getKey().length() != 5) { continue; }
         Tree<QKBLocale> self = e.getValue();
         List<QKBObject> defns = self.getData().getDefinitions();
         Tree<QKBLocale> parent = self.getParent();
         if (parent == null) { continue; }
         List<QKBObject> pDefns = parent.getData().getDefinitions();
         Tree<QKBLocale> gparent = parent.getParent();
         List<QKBObject> gpDefns = gparent == null ? new ArrayList<QKBObject>() : gparent.getData().getDefinitions();
         // Grandparent definitions are merged into the parent first so that the next loop passes
         // them to the child. The parent's list is changed in place, so siblings sharing it see
         // the merged list too. contains() relies on QKBObject.equals, and a name already present
         // at a lower level is kept rather than replaced.
         for (QKBObject o : gpDefns) { if (!pDefns.contains(o)) { pDefns.add(o); } }
         for (QKBObject o : pDefns) { if (!defns.contains(o)) { defns.add(o); } }
      }
      // Extract bottom tier locales back out into final list for return 
      List<QKBLocale> result = new ArrayList<QKBLocale>();
      for (Map.Entry<String,Tree<QKBLocale>> e : locales.entrySet()) {
         // Only leaves are returned, in hash-map order; QKBIndex sorts them later.
         if (e.getKey().length() == 5) { result.add(e.getValue().getData()); }
      }
      return result;
   }
   
}
