/*
 * Image picking for the web view. selectImage adds a headless ImagePickFragment to the current
 * Unity activity. The fragment's onCreate opens a chooser for openable image content, and its
 * onActivityResult removes the fragment and passes the picked Uri to one callback.
 * filePathCallback wins whenever it is set; uploadMessage is used only when filePathCallback is
 * null.
 */
package com.zenbevio.x5webview;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.unity3d.player.UnityPlayer;

public class WebViewExt {

    /**
     * Opens the system picker for an image and hands the chosen Uri (null when cancelled) to
     * whichever callback was given.
     */
    public static void selectImage(ValueCallback<Uri[]> filePathCallback, ValueCallback uploadMessage) {
        ImagePickFragment fragment = new ImagePickFragment();
        fragment.filePathCallback = filePathCallback;
        fragment.uploadMessage = uploadMessage;
        Activity activity = UnityPlayer.currentActivity;
        // The fragment has no view and exists only to start the picker and receive its result.
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, ImagePickFragment.TAG).commitAllowingStateLoss();
    }

    public static void setSobotWebFunItems(String url) {
    }

    /** Headless fragment that starts the picker and takes its result. */
    public static class ImagePickFragment extends Fragment {
        public static final String TAG = "WebViewExt.ImagePick";
        private static final int REQUEST_CODE = 10086;

        ValueCallback<Uri[]> filePathCallback;
        ValueCallback uploadMessage;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // The picker is started from the fragment, so its result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancel, or a result without data, gives null. filePathCallback then receives null
            // rather than an empty array.
            Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
            // The fragment removes itself before calling back, so each pick leaves no fragment
            // behind in the activity.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
            }
        }
    }
}
