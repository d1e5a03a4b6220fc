/*
 * Wraps any object in a Binder; getData returns the same stored reference.
 */
package com.dratebex.zawagapp.LibsG.General.Helper;

import android.os.Binder;

public class ObjectWrapperForBinder extends Binder {
	private Object mData;

	public ObjectWrapperForBinder(Object data){
		mData = data;
	}

	public Object getData(){
		return mData;
	}
}
