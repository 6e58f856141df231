/*
 * Base class for servlet builders that are also pool workers. Every builder method is a no-op or
 * returns null or an empty table, so subclasses override only what they need. The pooling methods
 * tie the instance to the PooledObject that handed it out.
 */
package com.ralbefen.common.xutil.servlet;

import com.ralbefen.common.xutil.pool.PooledObject;
import com.ralbefen.common.xutil.pool.PooledWorker;
import com.ralbefen.common.xutil.property.Property;
import com.ralbefen.common.xutil.xml.DBtoXMLforSave;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public abstract class BuilderAdapter  implements ServletBeanBuilder, PooledWorker{	
	 Property prop = null;
   PooledObject caller = null;

   public Hashtable getDatas(Hashtable hParam) throws SQLException {
       return null;
   }

   public Hashtable getDatas() throws SQLException {
       return null;
   }

   /**
    * @param page SourceName
    */
   public Hashtable getDatas(String page, boolean bLoop) throws SQLException {
       // Unlike the other getDatas overloads, this one returns an empty table rather than null.
       return new Hashtable();
   }

   public void xmlDisplay(PrintWriter out, Hashtable hash) throws Exception{

   };

   public void returnDisplay(PrintWriter out, String busiName, ServletBeanStatus status){};

   public ServletBeanStatus save(HttpServletRequest req) {return null;}

   public ServletBeanStatus save(DBtoXMLforSave _xmlSave, HttpServletRequest req){
       return null;
   }

   public void close(String selName) {};
/**
    * PooledObject 에 PooledWorker 가 할당될 때 불려진다.
    */
       public void setPooledObject(PooledObject o) {
           this.caller = o;
       }

       /**
        * PooledWorker 가 초기화될 때 불려진다.
        */
       public void initObject(Object param) {
    }

       /**
        * PooledWorker 를 사용후 반환될 때 불려진다.
        */
       public boolean freePooledObject() {
           // Returns this worker to the pool that assigned it; caller starts null, so
           // setPooledObject must be called first.
           return this.caller.freeObject(this);
       }

}
