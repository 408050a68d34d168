/*
 * Plugs an Adwo interstitial ad into the ad framework: load registers this class under the key
 * "3_instl" only when the SDK's listener class can be loaded, initAdapter creates and prepares the
 * SDK ad, and the SDK then calls back into the listener methods. onReceiveAd sets a one-shot flag
 * that showInstl consumes, so an ad is displayed only after it has arrived, and clean dismisses
 * and drops it.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.galribex.a;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.b;
import com.sixth.adwoad.ErrorCode;
import com.sixth.adwoad.InterstitialAd;
import com.sixth.adwoad.InterstitialAdListener;

public class AdwoAdapter extends AdViewAdapter implements
		InterstitialAdListener {
	public static byte FS_DESIRE_AD_FORM = 0;
	private InterstitialAd ad;

	private Activity activity;
	private boolean isRecieved = false;
	private String key;

	/**
	 * If the SDK is absent, Class.forName throws and the exception is swallowed, so nothing is
	 * registered and this adapter is never chosen.
	 */
	public static void load(a AdViewLayout) {
		try {
			Class<InterstitialAdListener> c = (Class<InterstitialAdListener>) Class
					.forName("com.sixth.adwoad.InterstitialAdListener");
			if (c != null)
				AdViewLayout.a(networkType() + "_instl",
						AdwoAdapter.class);
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 3;
	}

	@Override
	public void OnShow() {
		com.kuaiyou.util.a.logInfo("OnShow()");
	}

	@Override
	public void clean() {
		if (this.ad != null) {
			this.ad.dismiss();
			this.ad = null;
		}
	}

	@Override
	public void handle() {
	}

	public void initAdapter(Context context, AdViewManager mAdViewManager,
			b ration) {
		super.initAdapter(context, mAdViewManager, ration);
		AdViewUtil.logDebug("Into Adwo");
		key = ration.aB;
		this.activity = ((Activity) AdViewManager.getAdRationContext(key));
		ad = new InterstitialAd(activity, ration.key, false, this);
		ad.setDesireAdForm(FS_DESIRE_AD_FORM);
		ad.setDesireAdType((byte) 0);
		ad.prepareAd();
		this.isRecieved = false;
	}

	@Override
	public void onAdDismiss() {
		com.kuaiyou.util.a.logInfo("onAdDismiss()");
	}

	@Override
	public void onFailedToReceiveAd(ErrorCode errorCode) {
		com.kuaiyou.util.a.logInfo("onFailedToReceiveAd(), errorCode=" + errorCode.getErrorCode()+", "+errorCode.getErrorString());
	}

	@Override
	public void onLoadAdComplete() {
		com.kuaiyou.util.a.logInfo("onLoadAdComplete()");
	}

	@Override
	public void onReceiveAd() {
		com.kuaiyou.util.a.logInfo("onReceiveAd()");
		this.isRecieved = true;
	}

	public void show() {
		this.ad.displayAd();
		super.onAdDisplyed(activity, key, ration);
	}

	@Override
	public void showInstl(Context context) {
		if (this.isRecieved)
		{
			// Cleared before show so that a later showInstl call does not display the same ad
			// again.
			this.isRecieved=false;
			show();
		}
		// Runs whether or not an ad was shown.
		super.showInstl(context);
	}
}
