/*
 * Plain holder for a drag action code and its x and y coordinates. The action codes are numbered
 * from 1000 to 1004.
 */
package com.cydedor.filedrop.util;

public class FileDropDragEvent {
	
	public static final int ACTION_DRAG_START = 1000;
	public static final int ACTION_DRAG_LOCATION = 1001;
	public static final int ACTION_DRAG_ENDED = 1002;
	public static final int ACTION_DRAG_EXITED = 1003;
	public static final int ACTION_DROP = 1004;
	
	public int action;
	public float x;
	public float y;
	
}
