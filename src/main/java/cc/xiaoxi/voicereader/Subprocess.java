/*
 * Base type for code run in another process, exposing a stored parent pid and Context through
 * final getters, with creation done natively.
 */
package cc.xiaoxi.voicereader;

import android.content.Context;

public abstract class Subprocess {
	
	private int mParentPid;
	private Context mContext;
	
	public final int getParentPid() {
		return mParentPid;
	}
	
	public final Context getContext() {
		return mContext;
	}
	
    public static native void create(Context context,Class<? extends Subprocess> mainClass);

    public abstract void runOnSubprocess(String st);
    
}
