/*
 * Bundles a resource's MIME type, character encoding and content stream into one public, mutable
 * holder filled by the constructor.
 */
package android.taobao.windvane.webview;

import java.io.InputStream;

public class ResourceData {
    public String mimeType;
    public String encoding;
    public InputStream stream;

    public ResourceData(String mimeType, String encoding,
                        InputStream stream) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.stream = stream;
    }

}
