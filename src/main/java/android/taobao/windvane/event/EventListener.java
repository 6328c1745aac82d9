package android.taobao.windvane.event;

public interface EventListener {

	/**
	 * Return null or a result with isSuccess false to pass the event on to the next listener.
	 */
	public EventResult onEvent(int type, EventContext ctx, Object... params);
	
}
