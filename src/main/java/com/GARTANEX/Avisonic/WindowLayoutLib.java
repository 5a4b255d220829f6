/*
 * Every accessor takes the same byte[] layout, plus a layout index and, for fields of one window,
 * a window index. That array is therefore the state the calls share. CreateLayout takes it
 * together with a screen size, a setup mode and a projection mode. Each Get and Set method names
 * one field.
 */
package com.GARTANEX.Avisonic;

public class WindowLayoutLib
{
	public static native void CreateLayout( int Screen_width ,int Screen_Height ,int Setup_Mode ,int Projection_Mode , byte[] layout);
  	  
  	public static native int GetSetupMode( byte[] layout ,int layout_index);
  	public static native int GetParentWindowWidth( byte[] layout,int layout_index);
  	public static native int GetParentWindowHeight( byte[] layout,int layout_index);
  	public static native int GetWindowWidth( byte[] layout, int Layout_Index ,int Window_Index);
  	public static native int GetWindowHeight( byte[] layout, int Layout_Index ,int Window_Index);
  	public static native int GetWindowOftX( byte[] layout, int Layout_Index ,int Window_Index);
  	public static native int GetWindowOftY( byte[] layout, int Layout_Index ,int Window_Index);
  	public static native int GetProjectionMode( byte[] layout, int Layout_Index ,int Window_Index);
  	public static native float GetLatitude( byte[] layout, int Layout_Index ,int Window_Index);
  	public static native float GetLongitude( byte[] layout, int Layout_Index ,int Window_Index);
  	public static native float GetFov( byte[] layout, int Layout_Index ,int Window_Index);
  	/**
  	 * The four limit_ methods take no layout array, only a mode, one latitude or longitude value,
  	 * and a view, and they return a float.
  	 */
  	public static native float limit_lati_wall(int mode , float lati ,int view);
  	public static native float limit_lati_ceiling( int mode , float lati ,int view);
  	public static native float limit_longi_ceiling( int mode , float longi ,int view);
  	public static native float limit_longi_wall(int mode , float longi ,int view);
  	/**
  	 * In the setters the new value comes before the indices, which are also plain ints. For
  	 * example, SetSetupMode(layout, 2, 0) passes mode 2 for layout 0, and swapping those two
  	 * arguments still compiles.
  	 */
  	public static native void SetSetupMode( byte[] layout ,int Mode ,int layout_index);
	public static native void SetWindowSize( byte[] layout, int window_w ,int window_h ,int Layout_Index ,int Window_Index);
  	public static native void SetWindowOft( byte[] layout, int Oft_x ,int Oft_y ,int Layout_Index ,int Window_Index);
  	public static native void SetProjectionMode( byte[] layout, int Projection_Mode ,int Layout_Index ,int Window_Index);
  	public static native void SetLatitude( byte[] layout, float latitude ,int Layout_Index ,int Window_Index);
  	public static native void SetLongitude( byte[] layout, float longitude ,int Layout_Index ,int Window_Index);
  	public static native void SetFov( byte[] layout, float Fov ,int Layout_Index ,int Window_Index);
  	public static native int GetLayoutSize();
  	static {
  		// Loaded on first use of the class, in the same way as the other native wrappers.
  		System.loadLibrary("WindowLayout_Lib");
  	}
}
