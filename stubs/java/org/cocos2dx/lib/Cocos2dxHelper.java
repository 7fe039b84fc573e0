/*
 * Stand-in for the Cocos2d-x engine's helper, which cannot be had here: only the package name that
 * Cocos2dxActivity sets.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public static String sPackageName;
}
