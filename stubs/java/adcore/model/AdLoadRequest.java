// Stand-in for the newer in-house ad SDK's load request (also imported as adsdk.request / adkit.request): a request and the callback that hears its result.
package adcore.model;

import com.jalvavo.ads.callback.AdEventCallback;

public class AdLoadRequest {
    private final AdRequest request;
    private final AdEventCallback callback;

    public AdLoadRequest(AdRequest request, AdEventCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public AdRequest getRequest() {
        return request;
    }

    public AdEventCallback getCallback() {
        return callback;
    }
}
