/*
 * Checks EventCenter's dispatch order across priority tiers and its stop at the first successful
 * result, using a helper listener that records its name and returns a fixed answer.
 */
package android.taobao.windvane.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class EventCenterTest {

	private static EventListener listener(final List<String> calls, final String name, final EventResult answer) {
		return new EventListener() {
			@Override
			public EventResult onEvent(int type, EventContext ctx, Object... params) {
				calls.add(name);
				return answer;
			}
		};
	}

	@Test
	public void tiersRunHighNormalLowAndFirstSuccessWins() {
		EventCenter center = new EventCenter();
		List<String> calls = new ArrayList<String>();
		EventResult ok = new EventResult(true);
		center.addListener(listener(calls, "low", new EventResult(true)), EventCenter.PRIORITY_LOW);
		center.addListener(listener(calls, "normal", ok));
		center.addListener(listener(calls, "high", null), EventCenter.PRIORITY_HIGH);
		// Added with priority 7; the expected call list shows it never runs.
		center.addListener(listener(calls, "ignored", ok), 7);

		// high answers null and normal answers success, so dispatch returns normal's result and
		// low, though also successful, is never called.
		assertSame(ok, center.dispatch(3, null, "http://x.example/"));
		assertEquals("[high, normal]", calls.toString());
	}

	@Test
	public void removedListenerIsSkippedAndNoSuccessGivesFailedResult() {
		EventCenter center = new EventCenter();
		List<String> calls = new ArrayList<String>();
		EventListener low = listener(calls, "low", new EventResult(true));
		center.addListener(low, EventCenter.PRIORITY_LOW);
		center.addListener(listener(calls, "normal", new EventResult(false)));
		center.removeListener(low);

		// With low removed, the only listener fails, so dispatch still returns a result, and its
		// isSuccess is false.
		assertFalse(center.dispatch(1).isSuccess);
		assertEquals("[normal]", calls.toString());
	}
}
