/*
 * Static device checks used for WebView workarounds: one matches a Samsung GT-I95 model running
 * SDK 18, and the other, on SDK 17 only, reflectively passes 0 to the accessibility manager's
 * setState.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;

public class CompatUtil {

	public static boolean isSamsungSdk18() {
		// Both Build fields are null-checked first; the model only needs to contain the prefix,
		// while the manufacturer must match exactly and case-sensitively.
		if (Build.MODEL != null && Build.MODEL.contains("GT-I95") && Build.MANUFACTURER != null && Build.MANUFACTURER.equals("samsung")) {
			return Build.VERSION.SDK_INT == 18;
		}
		return false;
	}

	// on SDK 17, turns off an enabled AccessibilityManager via its hidden setState method
	public static void resetAccessibilityState(Context context) {
		try
        {
            if ((Build.VERSION.SDK_INT == 17) && (context != null))
            {
                AccessibilityManager am = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am.isEnabled())
                {
                    Method setStateMethod = am.getClass().getDeclaredMethod("setState",
                            new Class<?>[] {int.class});
                    setStateMethod.setAccessible(true);
                    setStateMethod.invoke(am, new Object[] {0});
                }
            }
        }
        catch (Throwable t)
        {
        }

	}
}
