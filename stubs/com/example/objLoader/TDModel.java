/*
 * Stand-in: no package serves com.example.objLoader. Only this type is used, as the return type
 * of IWallpaper.getModelTest(), which always answers null.
 */
package com.example.objLoader;

public class TDModel {
}
