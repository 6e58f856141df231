package com.ralbefen.common.xutil.servlet;

import com.ralbefen.common.xutil.pool.PooledObject;
import com.ralbefen.common.xutil.pool.PooledWorker;
import com.ralbefen.common.xutil.property.Property;
import com.ralbefen.common.xutil.property.PropertyManager;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * BeanFactory 클래스는 서블릿 클라이언트로 부터의 요청을 Builder 클래스에서 업무에 맞게 처리해서 얻어진 datas 들을
 * Hashtable 로 반환하는 역할을 수행한다.
 * BeanFactory 클래스의 getDatas() 메소드는 입력 파라메터로 Hashtable을 받아 들이게 되는데 이 Hashtable은 서블릿 클라이언트로 부터 온
 * 값들을 그대로 이용 할 수 있게 된다.
 * getBuilder() 함수는 전송되어진 이름에 대한 Builder 를 생성한다.
 */
public class BeanFactory {
	static Logger logger = Logger.getLogger(BeanFactory.class);
      private Property prop = null;
      private PooledBuilderManager poolBDManager;
      private static BeanFactory bean =  null;

      private BeanFactory(){
       init();
      }

      /**
       * Lazy singleton; the synchronized method lets only one instance be created.
       */
      public static synchronized  BeanFactory getInstance(){
       if(bean == null) bean = new BeanFactory();
       return bean;
      }

      public static synchronized BeanFactory instance() {
       return BeanFactory.getInstance();
      }

      private void init(){
		   prop = PropertyManager.instance().getProperty();
       // Sets the static PooledObject.LOG flag, so it applies to all pools.
       PooledObject.LOG = true;
       poolBDManager = PooledBuilderManager.instance();
		}

		/**
		 * 클라이언트 요청에 대한 해당 Builder 클래스를 풀에서 얻어 메소드를 수행한다
		 * @param hParam _app, _builder 이름등을 가지고 있다
		 * @return Hashtable 클라이언트 요청을 수행하여 얻어진 데이터를 담은 객체
		 * @exception Exception  BuilderAdapter getDatas()  메소드 수행 실패
		 */
		public Hashtable getDatas(Hashtable hParam) throws Exception {
		  ServletBeanBuilder builder = null;

		  try {
		   // The "_app" and "_builder" entries choose which pooled builder is taken.
		   builder = poolBDManager.getObject((String)hParam.get("_app"), (String)hParam.get("_builder"));
		   // Links the worker to its pool entry before use; freePooledObject in finally depends on
		   // that link.
		   poolBDManager.setPooledObject((PooledWorker)builder, (String)hParam.get("_app"), (String)hParam.get("_builder"));
		   ((PooledWorker)builder).initObject(null);
		   return builder.getDatas(hParam);
		  } catch (Exception e) {
		   // Only the original exception's text is kept, with no cause chained.
		   throw new Exception(e + " ServletBeanFactory.getDatas");
		  } finally {
		   // Returns the builder to the pool after the result is built. Any failure here is
		   // swallowed, including a null builder when getObject failed.
		   try {
		    ((PooledWorker)builder).freePooledObject();
		   } catch (Exception e) {

		   }
		   logger.error("free");
		  }
		}

/**
		 * 입력:빌드이름 리턴:(Object) ServletBeanBuilder 리플랙션 리턴
		 *
		 */
		public ServletBeanBuilder getBuilder(String appName, String _builder) throws Exception{
		   // The class is looked up from the BuilderPackage property plus "." plus appName; the
		   // builder name is passed separately.
		   String builderPackage = prop.getString("BuilderPackage");
		   return ServletUtil.getServletBeanBuilder(builderPackage+ "."+ appName, _builder);

		  }

		   public ServletBeanBuilder getPooledBuilder(String appName, String _builder) throws Exception {
		    ServletBeanBuilder builder = null;
		    boolean handedOut = false;
		    try {
		        builder = poolBDManager.getObject(appName, _builder);
		        poolBDManager.setPooledObject((PooledWorker)builder, appName, _builder);
		        ((PooledWorker)builder).initObject(null);
		        handedOut = true;
		        return builder;
		    } catch (Exception e) {
		        throw new Exception(e + " ServletBeanFactory.getDatas");
		    } finally {
		        try {
		            if(builder != null && !handedOut) {
		                ((PooledWorker)builder).freePooledObject();
		            }
		        } catch (Exception e) {
		        }
		        logger.error("free");
		    }
		   }

		   /**
		    * Failures while returning the builder are ignored.
		    */
		   public void freePooledBuilder(ServletBeanBuilder builder) {
			   try {
				   ((PooledWorker)builder).freePooledObject();
			   } catch (Exception e) {
			   }
		   }
}
