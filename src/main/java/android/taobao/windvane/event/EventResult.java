package android.taobao.windvane.event;

public class EventResult {

	public boolean isSuccess;
	/**
	 * Null unless a handler fills it, e.g. with the ResourceData from an intercepted request.
	 */
	public Object data;
	
	public EventResult(boolean isSuccess) {
		this.isSuccess = isSuccess;
		data = null;
	}
}
