/*
 * Contract for setting up a component from an Android Context.
 */
package mtopsdk.common.init;

import android.content.Context;

public interface ContextInitializer {

	public void init(Context context);

}
