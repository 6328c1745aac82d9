/*
 * Builds a LoadingOverlay in a Robolectric activity and checks the label's text and that the label
 * is laid out below the spinner.
 */
package android.taobao.windvane.loading;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingOverlayTest {

	@Test
	public void showsSpinnerWithLabelBelowIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingOverlay overlay = new LoadingOverlay(activity);
		activity.setContentView(overlay);

		// The spinner is found by id 102 and the label by child position 2, so both depend on how
		// LoadingOverlay builds its children.
		ProgressBar spinner = overlay.findViewById(102);
		TextView label = (TextView) overlay.getChildAt(2);
		assertEquals("正在加载", label.getText().toString());
		int below = ((RelativeLayout.LayoutParams) label.getLayoutParams()).getRules()[RelativeLayout.BELOW];
		assertEquals(spinner.getId(), below);
	}
}
