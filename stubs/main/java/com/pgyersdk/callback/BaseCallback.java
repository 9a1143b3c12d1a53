/* Stand-in for the update service SDK's callback base (an update service is not rebuilt). */
package com.pgyersdk.callback;

public abstract class BaseCallback {
}
