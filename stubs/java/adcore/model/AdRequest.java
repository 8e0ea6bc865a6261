// Stand-in for the newer in-house ad SDK's request (also imported as adsdk.request / adkit.request): an ad position and its show flags.
package adcore.model;

public class AdRequest {
    private final String pos;
    private boolean showView;
    private boolean autoShow;

    public AdRequest(String pos) {
        this.pos = pos;
    }

    public String getPos() {
        return pos;
    }

    public void setShowView(boolean showView) {
        this.showView = showView;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }
}
