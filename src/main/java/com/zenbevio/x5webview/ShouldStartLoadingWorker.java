/*
 * Asks UnityWebViewHelper._shouldStartLoading about a URL for one view tag, then spins until the
 * shared static fields show an unclaimed answer for that tag, copies it into mResult[0] and counts
 * down the latch so the waiting thread can read it.
 */
package com.zenbevio.x5webview;

import java.util.concurrent.CountDownLatch;

class ShouldStartLoadingWorker implements Runnable {
    
    private CountDownLatch mLatch;
    private boolean[] mResult;
    private final int mViewTag;
    private final String mUrlString;
    private boolean requested;
    
    ShouldStartLoadingWorker(CountDownLatch latch, boolean[] result, int viewTag, String urlString) {
        mLatch = latch;
        mResult = result;
        mViewTag = viewTag;
        mUrlString = urlString;
        requested = false;
    }
    
    @Override
    public void run() {
        if (!requested) {
            requested = true;
            UnityWebViewHelper._shouldStartLoading(mViewTag, mUrlString);
        }
        
        // Busy-waits on the static fields; setting shouleStartLoaingUsed claims the answer so no
        // other worker reads it.
        while (requested) {
            if (!UnityWebViewHelper.shouleStartLoaingUsed
                    && UnityWebViewHelper.shouldStartLoadingViewTag == mViewTag) {
                UnityWebViewHelper.shouleStartLoaingUsed = true;
                mResult[0] = UnityWebViewHelper.shouleStartLoaing;
                mLatch.countDown();
                requested = false;
            }
        }
    }
}
