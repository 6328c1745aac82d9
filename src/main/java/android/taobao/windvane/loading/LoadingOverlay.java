package android.taobao.windvane.loading;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadingOverlay extends RelativeLayout {

	public LoadingOverlay(Context context) {
		super(context);
		init(context);
	}
	
	@TargetApi(16)
	@SuppressWarnings("deprecation")
	private void init(final Context context) {
		float density = context.getResources().getDisplayMetrics().density;

		// 背景半透明灰
		View bgView = new View(context);
		// Ids 101 and 102 let the views added later position themselves relative to the box and
		// the spinner.
		bgView.setId(101);

		GradientDrawable bgdraw = new GradientDrawable();
		bgdraw.setCornerRadius(20*density);
		bgdraw.setColor(Color.DKGRAY);
		// An alpha of 150 out of 255 makes the grey box partly see-through.
		bgdraw.setAlpha(150);

		// setBackground exists only from API 16. Older devices use the deprecated call, which is
		// why both annotations are on init.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bgView.setBackground(bgdraw);
		} else {
			bgView.setBackgroundDrawable(bgdraw);
		}

		// A 120dp square, e.g. 180px at density 1.5.
		int size = (int) (120 * density);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(bgView, lp);

		ProgressBar pb = new ProgressBar(context);
		pb.setId(102);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp2.addRule(RelativeLayout.ALIGN_TOP, 101);
		// Moves the spinner clear of the rounded top. At density 2 the margin is 40 + 10 = 50px.
		lp2.topMargin = (int) (20 * density) + 10;
		addView(pb, lp2);

		// 文本 正在加载
		TextView tv = new TextView(context);
		tv.setText("正在加载");
		tv.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the label under the spinner, so it depends on id 102 being set above.
		lp3.addRule(RelativeLayout.BELOW, 102);
		addView(tv, lp3);
	}

}
