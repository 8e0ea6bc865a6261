// Stand-in for the newer in-house ad SDK's listener base class (also imported as adsdk / adkit): every callback is empty.
package adcore;

public class AdListener implements AdManager.AdEventCallback, AdManager.AdManagerCallback, AdManager.Listener {
    @Override
    public void onNativeAdLoaded(String pos) {
    }

    @Override
    public void onNativeAdClicked(String pos) {
    }

    @Override
    public void onInsertAdLoaded(String pos) {
    }

    @Override
    public void onInsertAdShown(String pos) {
    }

    @Override
    public void onInsertAdClicked(String pos) {
    }

    @Override
    public void onAdLoaded(String pos) {
    }

    @Override
    public void onAdFailed(String pos, String errorCode) {
    }
}
