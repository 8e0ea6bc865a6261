// Stand-in for the newer in-house ad SDK's load request (also imported as adsdk.request / adkit.request): a request and the callback the app passes with it.
package adcore.model;

import com.jalvavo.ads.callback.AdEventCallback;

public class AdLoadRequest {
    private final AdRequest request;

    public AdLoadRequest(AdRequest request, AdEventCallback callback) {
        this.request = request;
    }

    public AdRequest getRequest() {
        return request;
    }
}
