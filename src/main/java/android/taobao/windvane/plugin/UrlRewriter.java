package android.taobao.windvane.plugin;

public interface UrlRewriter {
    /**
     * Returns the URL to use in place of the given one.
     */
    public String rewrite(String url);
}
