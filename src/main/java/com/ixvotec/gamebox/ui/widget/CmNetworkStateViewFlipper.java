/*
 * A view animator that shows one of four children of its inflated layout, blank, network OK, Wi-Fi
 * off and no network, chosen by connectivity. checkNetworkState picks the child and creates a
 * PickNetStatReceiver when none exists, whose callbacks switch children or trigger work. The
 * onConnected and onStateChanged callbacks release the receiver before requesting a load or
 * checking again. A LoadRequestCallback is told when content should load, either after a
 * connection or after a successful retry.
 */
package com.ixvotec.gamebox.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.ui.game.CmViewAnimator;
import com.ixvotec.gamebox.ui.game.picks.PickNetStatReceiver;
import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;

/**
 * 
 * @Description 根据网络状态切换显示内容的View
 *
 */
public class CmNetworkStateViewFlipper extends CmViewAnimator {
	
	public static interface LoadRequestCallback{
		void onRequestLoad();
	}
	
	/**
	 * Child indices in the inflated layout, so the child order must match 0 to 3.
	 */
	private static final int STATE_BLANK = 0;
	private static final int STATE_NETWORK_OK = 1;
	private static final int STATE_WIFI_OFF = 2;
	private static final int STATE_NO_NETWORK = 3;
	
	/**
	 * Null when no receiver is held; set by initNetStatReceiver and cleared in
	 * unregisterNetStatReceiver.
	 */
	private PickNetStatReceiver netStatReceiver = null;

	private LoadRequestCallback requestLoadCallback = null;
	
	public CmNetworkStateViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.gamebox_tag_network_viewflip_layout,
				this);
		
		// Both the open-Wi-Fi and choose-network buttons open the Wi-Fi settings screen.
		findViewById(R.id.btn_open_wifi).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openWifiSettings();
			}
		});
		findViewById(R.id.btn_retry).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				retry();
			}
		});
		findViewById(R.id.btn_choose_network).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openWifiSettings();
			}
		});
	}
	
	public void setLoadingText(String loadingText){
			((MarketLoadingView) findViewById(R.id.loading_view)).setLoadingText(loadingText);
	}
	
	public void setRequestLoadCB(LoadRequestCallback callback){
		requestLoadCallback = callback;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the receiver on detach; a later checkNetworkState creates a new one because the
		// field is then null.
		unregisterNetStatReceiver();
		
		super.onDetachedFromWindow();
	}

	private void initNetStatReceiver(){
		netStatReceiver = new PickNetStatReceiver(getContext());
		netStatReceiver.setCallback(new PickNetStatReceiver.NetStatCallback() {
			
			@Override
			public void onWifiEnabled() {
				handleWifiEnabled();
			}
			
			@Override
			public void onWifiDisabled() {
				handleWifiDisabled();
			}
			
			@Override
			public void onReset() {
				handleReset();
			}
			
			@Override
			public void onConnected() {
				// The receiver is released first, and the child is not switched here; showing
				// content is left to the load callback.
				unregisterNetStatReceiver();
				if(requestLoadCallback != null)
					requestLoadCallback.onRequestLoad();
			}
			
			@Override
			public void onStateChanged() {
				unregisterNetStatReceiver();
				// Because the field was just set to null, checkNetworkState creates a fresh
				// receiver.
				checkNetworkState();
			}
		});
		
	}
	
	private void unregisterNetStatReceiver(){
		if((getContext() != null) && (netStatReceiver != null)){
			// Context.unregisterReceiver throws for a receiver that is not registered; the error
			// is only printed, and finally clears the field in every case.
			try {
				getContext().unregisterReceiver(netStatReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				netStatReceiver = null;
			}
		}
	}
	
	private boolean getWifiEnabled() {
		WifiManager wManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		return wManager.isWifiEnabled();
	}
	
	protected void showNetworkOkView(){
		setDisplayedChild(STATE_NETWORK_OK);
	}
	
	protected void showWifiOffView(){
		setDisplayedChild(STATE_WIFI_OFF);
	}
	
	protected void showNoNetworkView(){
		setDisplayedChild(STATE_NO_NETWORK);
	}
	
	private void showBlankView(){
		setDisplayedChild(STATE_BLANK);
	}
	
	public void checkNetworkState(){
		if(getContext() == null)
			return;
		
		if(netStatReceiver == null){
			initNetStatReceiver();
		}
		
		// Example: no connection and Wi-Fi radio on shows the no-network child (3); no connection
		// and Wi-Fi off shows the Wi-Fi-off child (2).
		if (ConnectivityUtil.isNetworkConnected(getContext())) {
			handleNetworkConnected();
        } else if (getWifiEnabled()) {
			handleWifiEnabled();
		} else {
			handleWifiDisabled();
		}
	}
	
	private void handleNetworkConnected() {
		showNetworkOkView();
	}

	private void handleWifiDisabled() {
		showWifiOffView();
	}
	
	private void handleWifiEnabled() {
		showNoNetworkView();
	}
	
	private void handleReset() {
		showBlankView();
	}
	
	private void retry(){
		// Acts only when connected: it shows the blank child and asks for a load; otherwise the
		// current child stays.
		if (ConnectivityUtil.isNetworkConnected(getContext())) {
            showBlankView();
            if(requestLoadCallback != null){
            	requestLoadCallback.onRequestLoad();
            }
        }
	}
	
	private boolean openWifiSettings() {
		if (getContext() != null) {
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			// NEW_TASK is needed because getContext() may not be an Activity; the method always
			// returns false.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
		return false;
	}
}
