/* Stand-in for the Weex engine (a renderer, not rebuilt here): modules and components are registered by name; a render
 * makes one plain view showing the bundle's name. See README, "Stand-ins". */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

/** Base of the view components a page may use; the component makes its own host view. */
public abstract class WXComponent<T extends View> {
    protected abstract T initComponentHostView(Context context);
}
