/*
 * Shows interstitial and rewarded-video ads from the ad SDK inside a Cocos2d-x game and reports ad
 * events back to native code. The static show methods post messages to a static Handler that the
 * constructor creates, so an instance must exist first; the handler calls the instance, which
 * builds an AdSlot and loads the ad. An interstitial is rendered after loading and shown only in
 * its render-success callback, while a rewarded video is shown on the UI thread as soon as it
 * loads. Playback, reward and error callbacks become event names passed to nativeExecuteAdCallback
 * on the GL thread.
 */
package org.cocos2dx.javascript.TTAd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.lang.ref.WeakReference;
import java.util.List;

import org.cocos2dx.javascript.TTAd.utils.TToast;
import org.cocos2dx.lib.Cocos2dxActivity;

public class TTAdHelper {
    private static  final String TAG = "TTAdHelper";

    /**
     * Holds the most recently loaded interstitial and is replaced by each load; the render-success
     * listener shows this field rather than its callback argument.
     */
    private TTNativeExpressAd mTTAd;

    /**
     * Holds a loaded rewarded video only until it is shown, then is cleared to null.
     */
    private TTRewardVideoAd mTTRewardVideoAd;

    /**
     * Each ad kind has its own loader, and both are created in the constructor from the shared ad
     * manager.
     */
    private TTAdNative mTTAdNative_InterstitialAd;

    private TTAdNative mTTAdNative_RewardVideoAd;

    /**
     * Set when an interstitial arrives; the render callbacks log the milliseconds elapsed since
     * then.
     */
    private long startTime = 0;

    // 活动环境
    private static Cocos2dxActivity mActivity;
    /**
     * Static, so each construction overwrites the activity and context that all instances and
     * callbacks use.
     */
    private static Context mContext;

    public TTAdHelper(Cocos2dxActivity activity, Context context) {
        mActivity = activity;
        mContext = context;
        // The no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one, and all show requests run on it.
        mAdHandler = new AdMessageHandler(this);
        mTTAdNative_InterstitialAd = TTAdManagerHolder.get().createAdNative(mContext);
        mTTAdNative_RewardVideoAd = TTAdManagerHolder.get().createAdNative(mContext);
    }

    /**
     * Static so the static show methods can reach it; only the last constructed instance receives
     * messages.
     */
    static AdMessageHandler mAdHandler;

    static class AdMessageHandler extends Handler {
        /**
         * Weak, so the static handler does not keep the helper alive.
         */
        WeakReference<TTAdHelper> helperRef;

        AdMessageHandler(TTAdHelper adhelper) {
            helperRef = new WeakReference<>(adhelper);
        }

        @Override
        public void handleMessage(Message msg) {
            TTAdHelper helper = helperRef.get();
            // Code 1 carries the slot id as obj, code 2 carries slotId, userId and extra in the
            // data Bundle, and other codes are ignored.
            switch (msg.what) {
                case ShowInterstitialAd:
                    helper._showInterstitialAd((String) msg.obj);
                    break;
                case ShowRewardedVideoAd:
                    Bundle data = msg.getData();
                    String slotId = data.getString("slotId");
                    String userId = data.getString("userId");
                    String extra = data.getString("extra");
                    helper._showRewardedVideoAd(slotId, userId, extra);
                    break;
                default:
                    break;
            }
        }
    }

    private void _showInterstitialAd(String slotId) {
        // Interstitials are always requested with an accepted size of 200 by 200.
        loadExpressAd( slotId, 200, 200);
    }

    private  void _showRewardedVideoAd(String slotId, String userId, String extra) {
        loadRewardVideoAd(slotId, userId, extra);
    }


    /**
     * Message codes shared by the static senders and handleMessage.
     */
    private static final int ShowInterstitialAd = 1;
    private static final int ShowRewardedVideoAd = 2;


    private void bindAdListener(TTNativeExpressAd ad) {
        // Only the render results do anything here; the other interaction callbacks are empty.
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {

            }

            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // Elapsed milliseconds from load to render result, logged at error level for both
                // outcomes.
                long time = System.currentTimeMillis() - startTime;
                Log.e("ExpressView", "render fail:" + (time));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                long time = System.currentTimeMillis() - startTime;
                Log.e("ExpressView", "render suc:" + (time));
                //返回view的宽高 单位 dp
                mTTAd.showInteractionExpressAd(mActivity);
            }
        });
        // The download listener is attached only for interaction type 4; every other type returns
        // here.
        if(ad.getInteractionType() != 4){
            return;
        }
        // Every download callback in this listener is empty.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }


    /**
     * Maps a reward video type code to a label, with the code appended: 0 is an ordinary rewarded
     * video, 1 a Playable rewarded video, 2 Playable only, and anything else unknown.
     */
    private String getAdType(int type){
        String result;
        switch (type) {
            case 0:
                result = "普通激励视频，type=" + type;
                break;
            case 1:
                result = "Playable激励视频，type=" + type;
                break;
            case 2:
                result = "纯Playable，type=" + type;
                break;
            default:
                result = "未知类型+type=" + type;
        }
        return result;
    }


    private  void loadExpressAd( String slotID, int width, int height) {
        // Requests a single ad with the given accepted size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotID)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width,height)
                .build();
        mTTAdNative_InterstitialAd.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors only show a toast; no event reaches native code for interstitials.
                TToast.show(mActivity, "广告加载出错: " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result is dropped silently, so nothing is shown and no event is
                // sent.
                if (ads == null || ads.size() == 0){
                    return;
                }
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                // showAd only renders the ad; display waits for onRenderSuccess.
                showAd();
            }

        });
    }

    /**
     * Loads a rewarded video for the user, passing extra as media extra, and shows it as soon as
     * the ad object arrives.
     */
    private void loadRewardVideoAd(String slotID, String userID,String extra) {

        //创建激励视频广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotID)
                .setUserID(userID)
                .setMediaExtra(extra)
                .setOrientation(2)
                .build();
        mTTAdNative_RewardVideoAd.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: "+code+", "+message);
                TToast.show(mActivity, "广告加载出错: " + code + ", " + message);
                // Load errors go to native code as the same event as playback errors.
                onAdEvent("EVENT_ERROR_REWARDED_VIDEO_AD");
            }

            @Override
            @Deprecated
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.i(TAG, "Callback -->new onRewardVideoCached "  );
                TToast.show(mActivity, "广告加载完毕");
            }

            @Override
            public void onRewardVideoAdLoad(final  TTRewardVideoAd ad) {
                Log.i(TAG, "Callback --> onRewardVideoAdLoad");
                TToast.show(mActivity, "广告基础信息加载完成");
                mTTRewardVideoAd = ad;
                // Each playback callback that matters maps to one event name; show and bar-click
                // only log.
                mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> rewardVideoAd close");
                        onAdEvent("EVENT_CLOSE_REWARDED_VIDEO_AD");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> rewardVideoAd complete");
                        onAdEvent("EVENT_FINISH_REWARDED_VIDEO_AD");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "Callback --> rewardVideoAd error");
                        onAdEvent("EVENT_ERROR_REWARDED_VIDEO_AD");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int errorCode, String errorMsg) {

                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName+" errorCode:" + errorCode + " errorMsg:" + errorMsg;
                        Log.i(TAG, "Callback --> " + logString);

                        // onRewardVerify and onRewardArrived both map their validity flag to the
                        // same success and failure events.
                        if(rewardVerify){
                            onAdEvent("EVENT_VERIFY_REWARDED_VIDEO_AD_SUCCESS");
                        }else{
                            onAdEvent("EVENT_VERIFY_REWARDED_VIDEO_AD_FAILURE");
                        }
                    }
                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        String logString = "onRewardArrived isRewardValid:"+isRewardValid + " rewardType:"+
                                rewardType + " extraInfo:" + extraInfo;
                        Log.i(TAG, "Callback --> " + logString);
                        if(isRewardValid){
                            onAdEvent("EVENT_VERIFY_REWARDED_VIDEO_AD_SUCCESS");
                        }else{
                            onAdEvent("EVENT_VERIFY_REWARDED_VIDEO_AD_FAILURE");
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
                        onAdEvent("EVENT_SKIP_REWARDED_VIDEO_AD");
                    }
                });
                mTTRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);

                    }
                });
                // Showing runs on the UI thread. The field is cleared after showing so the same ad
                // is not shown twice, and a null field gives a toast instead.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "Callback --> showRewardVideoAd");
                        if (mTTRewardVideoAd != null) {
                            mTTRewardVideoAd.showRewardVideoAd(mActivity);
                            mTTRewardVideoAd = null;
                        } else {
                            TToast.show(mActivity, "请先加载广告");
                        }
                    }
                });
            }
        });
    }

    /**
     * Callable from any thread, since the load runs on the handler's thread; if no instance was
     * constructed, mAdHandler is null and this throws NullPointerException.
     */
    public static void showInterstitialAd(String slotId) {
        Log.i(TAG, "showInterstitialAd slotId=" + slotId);
        Message msg = new Message();
        msg.what = ShowInterstitialAd;
        msg.obj = slotId;
        mAdHandler.sendMessage(msg);
    }

    /**
     * The bundle keys must match the ones read back in handleMessage.
     */
    public static void showRewardedVideoAd(String slotId,String userId,String extra) {
        Log.i(TAG, "showRewardedVideoAd slotId=" + slotId);
        Message msg = new Message();
        msg.what = ShowRewardedVideoAd;
        Bundle bundle = new Bundle();
        bundle.putString("slotId", slotId);
        bundle.putString("userId", userId);
        bundle.putString("extra", extra);
        msg.setData(bundle);
        mAdHandler.sendMessage(msg);
    }

    /**
     * Events are delivered on the game's GL thread.
     */
    private void onAdEvent(String event) {
        mActivity.runOnGLThread(new AdEventRunnable(event));
    }

    private class AdEventRunnable implements Runnable {
        private String eventName;

        public AdEventRunnable(String name) {
            eventName = name;
        }

        @Override
        public void run() {
            // Hands the event name to the native side.
            TTAdHelper.nativeExecuteAdCallback(eventName);
        }
    }

    /**
     * Implemented in native code and receives event names such as EVENT_CLOSE_REWARDED_VIDEO_AD.
     */
    public static native void nativeExecuteAdCallback(String event);

    /**
     * Does nothing if no interstitial has loaded.
     */
    private void showAd(){
        if(mTTAd != null){
            mTTAd.render();
        }
    }
}
