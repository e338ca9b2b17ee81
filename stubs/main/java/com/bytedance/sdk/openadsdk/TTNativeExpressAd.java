// Stand-in for the Pangle ad SDK's express ad: its view is a plain coloured box of the slot's
// accepted size (dp), shown in a Dialog over the activity.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    /** Opens a page: nothing to download. */
    private static final int INTERACTION_TYPE_BROWSER = 2;

    private final View view;
    private final AdSlot slot;
    private AdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = new View(context);
        view.setBackgroundColor(Color.rgb(255, 193, 7));
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Always 2 here; the SDK reports the served ad's own interaction type.
     */
    public int getInteractionType() {
        return INTERACTION_TYPE_BROWSER;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * Reports success at once with the slot's size; the SDK renders the ad and reports either
     * success or failure.
     */
    public void render() {
        listener.onRenderSuccess(view, slot.width, slot.height);
    }

    public void showInteractionExpressAd(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                Math.round(slot.width * density), Math.round(slot.height * density)));
        dialog.show();
        listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
    }

    public interface AdInteractionListener {
        void onAdDismiss();

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
