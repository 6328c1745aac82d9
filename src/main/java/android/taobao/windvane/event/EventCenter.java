package android.taobao.windvane.event;

import android.taobao.windvane.webview.IWebView;
import java.util.ArrayList;
import java.util.List;

public class EventCenter {
	
	public static int PRIORITY_HIGH = 1;
	public static int PRIORITY_NORMAL = 0;
	public static int PRIORITY_LOW = -1;
	
	private List<EventListener> highListeners = new ArrayList<EventListener>();
	private List<EventListener> normalListeners = new ArrayList<EventListener>();
	private List<EventListener> lowListeners = new ArrayList<EventListener>();
	
	/**
	 * Volatile so that, with the double check below, other threads never see a partly built
	 * instance.
	 */
	private volatile static EventCenter instance; 
	
	public static EventCenter getInstance() {
	    if (instance == null) {
	        synchronized (EventCenter.class) {
	            if (instance == null) {
	                instance = new EventCenter();
	            }
	        }
	    }
	    return instance;
	}
	
	/**
	 * Any priority other than HIGH, NORMAL or LOW is ignored and the listener is not registered.
	 * Duplicates are kept, and each registration is called.
	 */
	public synchronized void addListener(EventListener listener, int priority) {
		if (listener != null) {
			if (priority == PRIORITY_HIGH) {
				highListeners.add(listener);
			} else if (priority == PRIORITY_NORMAL) {
				normalListeners.add(listener);
			} else if (priority == PRIORITY_LOW) {
				lowListeners.add(listener);
			}
		}
	}
	
	public synchronized void addListener(EventListener listener) {
		addListener(listener, PRIORITY_NORMAL);
	}
	
	/**
	 * Removes one occurrence per tier, so a listener added twice to a tier needs two calls.
	 */
	public synchronized void removeListener(EventListener listener) {
		if (listener != null) {
			int index = normalListeners.indexOf(listener);
			if (-1 != index) {
				normalListeners.remove(index);
			}
			index = highListeners.indexOf(listener);
			if (-1 != index) {
				highListeners.remove(index);
			}
			index = lowListeners.indexOf(listener);
			if (-1 != lowListeners.indexOf(listener)) {
				lowListeners.remove(index);
			}
		}
	}
	
	/**
	 * Tiers run high, then normal, then low, each in registration order. The first result with
	 * isSuccess true ends dispatch and is returned. The size is rechecked on every step, so a
	 * listener added to a later slot during dispatch is still called.
	 */
	public synchronized EventResult dispatch(int type, IWebView webView, String url, Object... params) {

		EventContext ctx = new EventContext(webView, url);
		EventResult result = null;

		// high priority
		for (int i = 0; highListeners != null && i < highListeners.size(); ++i) {
			if (highListeners.get(i) != null) {
				result = highListeners.get(i).onEvent(type, ctx, params);
				if (result != null && result.isSuccess) {
					return result;
				}
			}
		}
		
		// normal priority
		for (int i = 0; normalListeners != null && i < normalListeners.size(); ++i) {
			if (normalListeners.get(i) != null) {
				result = normalListeners.get(i).onEvent(type, ctx, params);
				if (result != null && result.isSuccess) {
					return result;
				}
			}
		}
		
		// low priority 
		for (int i = 0; lowListeners != null && i < lowListeners.size(); ++i) {
			if (lowListeners.get(i) != null) {
				result = lowListeners.get(i).onEvent(type, ctx, params);
				if (result != null && result.isSuccess) {
					return result;
				}
			}
		}
		
		// Never returns null. When no listener succeeds, the caller gets a fresh failed result.
		result = new EventResult(false);
		return result;
	}
	
	public EventResult dispatch(int type) {
		// An empty array rather than null, so listeners never get a null params array from this
		// overload.
		return dispatch(type, null, null, new Object[0]);
	}
	
	public EventResult dispatch(int type, Object... params) {
		return dispatch(type, null, null, params);
	}
}
