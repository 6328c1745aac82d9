package android.taobao.windvane.plugin;

/**
 * Declares no methods and serves only as the type of the registry's extension field.
 */
public interface PluginExtension {
      
}
