/*
 * Minimal model class for the ModelRoot reflection registry. registerModelRoot adds this object as
 * an event listener and registers a CClass named after this class. createObject builds a new
 * FWModel for that name and returns null for any other. The attribute and role accessors are
 * empty, so instances carry no data.
 */
package de.obmerex.webcoobra.client;

import fujaba.web.runtime.client.CObject;
import fujaba.web.runtime.client.reflect.CCardinality;
import fujaba.web.runtime.client.reflect.CClass;
import fujaba.web.runtime.client.reflect.CRole;

import java.util.ArrayList;
import java.util.Iterator;

public class FWModel extends CObject implements ModelRootEventListener
{
   private static final long serialVersionUID = 1L;

   public void registerModelRoot()
   {
      ModelRoot.get();
      ModelRoot.addEventListener(this);
      
      CClass tClass;
      CRole leftRole;
      CRole rightRole = null;
      Iterator iter = null;
      CCardinality cardinality;
      int right_upperBound = -1;
      CClass tClass2;
      
      tClass = new CClass();
      // This name must match the one createObject checks, or objects of this class can't be built
      // by name.
      tClass.setName("de.obmerex.webcoobra.client.FWModel");
      
      ModelRoot.get().addToCClasses(tClass);
   }

   @Override
   public CObject createObject(String className)
   {
      if ("de.obmerex.webcoobra.client.FWModel".equals(className))
      {
         return new FWModel();
      }
      return null;
   }

   public void removeAllFrom(String roleName) {}
   public ArrayList arrayListOfAttrNames()
   {
      // A new empty list on each call, so no attributes are ever reported.
      ArrayList vec = new ArrayList();
      return vec;
   }
   public void set(String attrName, Object value) {}
   public Object get(String attrName) { return null; }
   public void removeYou() {}
   public void add(String roleName, Object elem) {}
}
