/*
 * Callback contract for update checks: one completion hook and one error hook.
 */
package com.pgyersdk.update;

import com.pgyersdk.callback.BaseCallback;

public abstract class UpdateCallback extends BaseCallback{

	public abstract void onComplete();
	
    public abstract void onError(String e);

}
