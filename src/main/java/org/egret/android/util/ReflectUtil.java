/*
 * Looks up a method declared directly on an object's runtime class, by name and parameter types,
 * and either invokes it or only reports whether it exists. Inherited methods are not found because
 * getDeclaredMethod is used.
 */
package org.egret.android.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.egret.egretframeworknative.FrameworkUtil;

public class ReflectUtil {
	private static final String LOGTAG = "ReflectUtil";
	
	/**
	 * 通过反射调用obj所属类中声明的方法
	 * @param obj 调用的对象
	 * @param methodName 方法名
	 * @param classArr 方法的参数类型
	 * @param ArrObj 调用时传入的参数
	 * @return 方法的返回值；obj或methodName为null、或调用失败时返回null
	 */
	public static Object callMethod(Object obj, String methodName, Class[] classArr, Object[] ArrObj){
		Object obj_sup = null;
		if (obj == null || methodName == null)
			return obj_sup;
		Method method;
		try {
			// getDeclaredMethod also sees non-public methods, but setAccessible is never called.
			// Invoking a private method therefore fails with IllegalAccessException and the method
			// returns null.
			method = obj.getClass().getDeclaredMethod(methodName, classArr);
			if (method != null)
				obj_sup = method.invoke(obj, ArrObj);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return obj_sup;
	}
	
	/**
	 * 判断obj所属类中是否声明了该方法
	 * @param obj 要检查的对象
	 * @param methodName 方法名
	 * @param classArr 方法的参数类型
	 */
	public static boolean hasMethod(Object obj, String methodName, Class[] classArr){
		boolean has = false;
		if (obj == null || methodName == null)
			return has;
		Method method;
		try {
			method = obj.getClass().getDeclaredMethod(methodName, classArr);
			if (method != null)
				has = true;
		} catch (NoSuchMethodException e) {
			// A missing method is logged and reported as false instead of being thrown to the
			// caller.
			FrameworkUtil.logError(LOGTAG, "No such java method: " + methodName);
		}
		return has;
	}
}
