/*
 * Reports whether mobile data is enabled by calling getMobileDataEnabled on the
 * ConnectivityManager through reflection.
 */
package com.melvabex.batterysaver.saver.utils;

import android.net.ConnectivityManager;

import java.lang.reflect.Method;

/**
 * 网络工具类
 */
public class NetworkUtils {

	/**
	 * 是否开启 移动网络
	 * @param connectivityManager
	 * @return
	 */
	public static boolean isMobileDataEnabled(ConnectivityManager connectivityManager) {
		Boolean isEnabled = false;
		if(connectivityManager != null) {
		//此处使用反射方法
		Class connectivityManagerClass =  connectivityManager.getClass();
			try {
				// The method is looked up by name at runtime. If it is missing or throws, the
				// exception is printed and false is returned, as it is for a null manager.
				Method method = connectivityManagerClass.getMethod("getMobileDataEnabled");
				isEnabled = (Boolean)method.invoke(connectivityManager);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The null check keeps a null result from invoke from failing during unboxing.
		return  isEnabled != null && isEnabled;
	}


}
