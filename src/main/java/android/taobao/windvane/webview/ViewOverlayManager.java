/*
 * Manages a loading overlay, an error overlay and an optional navigation-bar LoadingView around
 * one host view. Each overlay is created on its first show, or supplied through a setter. It is
 * then hidden, detached from any old parent, and added beside the host view in that view's parent,
 * or in the grandparent if that add throws. Showing brings the overlay to the front and makes it
 * visible, and hiding sets it to GONE. Only the loading overlay is gated: it does nothing until
 * enableLoading has been called.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.taobao.windvane.loading.ErrorView;
import android.taobao.windvane.loading.LoadingOverlay;
import android.taobao.windvane.loading.LoadingView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewOverlayManager {
	private Context mContext;
	private View mView;
	private View loadingView = null;
	private View errorView = null;
	private LoadingView naviBar = null;
	private TextView titleView = null;
	private boolean loadingRequested = false;
	
	private boolean enabled = true;
	
	public ViewOverlayManager(Context context,View view){
		mContext = context;
		mView = view;
	}
	
	public void enableLoading(){
		loadingRequested = true;
	}
	
	public void showLoading(){
		if(loadingRequested){
			if(loadingView==null){
				//为自己设置loading页面
				loadingView = new LoadingOverlay(mContext);
				setLoadingView(loadingView);
			}
			// Runs on every show so the overlay sits above any views added to the parent after it.
			loadingView.bringToFront();
			if(loadingView.getVisibility() != View.VISIBLE){
				loadingView.setVisibility(View.VISIBLE);	
			}
		}
	}
	
	public void hideLoading(){
		if(loadingRequested && loadingView!=null){
			if(loadingView.getVisibility() != View.GONE){
				loadingView.setVisibility(View.GONE);
			}
		}		
	}
	
	public void setLoadingView(View v){
		if(v != null){
			loadingView = v;
			// Hidden before attaching, so a newly set view stays invisible until showLoading.
			loadingView.setVisibility(View.GONE);
			ViewParent loadingParent = loadingView.getParent();
			 if(loadingParent!=null && loadingParent instanceof ViewGroup){
				((ViewGroup)loadingParent).removeView(loadingView);
			}
			// Fills the parent; the CENTER_HORIZONTAL rule only has an effect if the parent is a
			// RelativeLayout.
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			lParams.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
			ViewParent parent = mView.getParent();
			// If the host view has no parent yet, the overlay is kept in the field but not
			// attached to any layout.
			if (parent != null) {
				 try{
					((ViewGroup)parent).addView(loadingView,lParams);
				 }catch(Exception e){
					 
					 // Reached if the cast or addView throws; retries one level up, again casting
					 // to ViewGroup, and a failure there propagates.
					 parent = parent.getParent();
					 if(parent != null){
						 ((ViewGroup)parent).addView(loadingView,lParams);
					 }
				 }
			} 
		}
	}
	
	public void showErrorView() {
		if(errorView==null){
			//为自己设置error页面
			errorView = new ErrorView(mContext);
			setErrorView(errorView);
		}
		errorView.bringToFront();
		if(errorView.getVisibility() != View.VISIBLE){
			errorView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideErrorView() {
		if(errorView!=null){
			if(errorView.getVisibility() != View.GONE){
				errorView.setVisibility(View.GONE);
			}
		}
	}
	
	public void setErrorView(View v){
		if(v != null){
			errorView = v;
			errorView.setVisibility(View.GONE);
			ViewParent errorParent = errorView.getParent();
			 if(errorParent!=null && errorParent instanceof ViewGroup){
				((ViewGroup)errorParent).removeView(errorView);
			}
			// This reuses the host view's own LayoutParams object rather than building new ones,
			// so the addRule below changes the host view's params too.
			ViewGroup.LayoutParams lp = mView.getLayoutParams();
			if (lp==null){
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			if (lp instanceof RelativeLayout.LayoutParams){
				((RelativeLayout.LayoutParams)lp).addRule(RelativeLayout.CENTER_HORIZONTAL,1);
			}
			
			ViewParent parent = mView.getParent();
			if (parent != null) {
				 try{
					((ViewGroup)parent).addView(errorView,lp);
				 }catch(Exception e){
					 
					 parent = parent.getParent();
					 if(parent != null){
						 ((ViewGroup)parent).addView(errorView,lp);
					 }
				 }
			} 
		}
	}
	
	
	
	public void setNaviBar(LoadingView v){
		// Any previous bar is hidden and dropped before the new one is stored; passing null just
		// clears it.
		if(naviBar!=null){
			naviBar.setVisibility(View.GONE);
			naviBar=null;
		}
		if(v!=null){
			naviBar = v;		
		}
	}
	
	public void resetNaviBar(){
		if(naviBar!=null){
			naviBar.resetState();
		}
	}
	
	public void updateNaviState(int state){
		if(naviBar!=null){
			// Only state 1 has an effect, starting the bar's loading; every other value is
			// ignored.
			if(state == 1){
				naviBar.startLoading();
			}
		}

	}
}
