package android.taobao.windvane.loading;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Subclasses supply the visuals and define how loading starts and resets.
 */
public abstract class LoadingView extends RelativeLayout
{
    public LoadingView(Context context)
    {
        super(context);
    }

    public abstract void startLoading();

    public abstract void resetState();
}
