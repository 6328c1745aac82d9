package android.taobao.windvane.plugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class PluginRegistry {

    /**
     * Synchronized wrappers guard single calls only. Iterating still needs a lock on the wrapper
     * itself.
     */
    private static Set<Object> syncSet = Collections
            .synchronizedSet(new HashSet<Object>());

    private static Map<String, Pattern> patternCache = Collections
            .synchronizedMap(new HashMap<String, Pattern>());


    private static WebPlugin plugin = null;

    private static PluginExtension extension = null;
    
    private static UrlRewriter urlRewriter = null;
    
    public static WebPlugin getPlugin()
    {
    	// May be null, so callers must handle a missing plugin.
    	return plugin;
    }
    
    public static UrlRewriter getUrlRewriter() {
    	return urlRewriter;
    }
}
