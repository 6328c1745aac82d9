/*
 * Pins both the client mode and the social SDK mode to REL.
 */
package com.cyrano.zaozao.d;

import com.cyrano.client.common.Mode;
import com.cyrano.socialsdk.SocialConfig;

public interface AppConfig {
    Mode mode = Mode.REL;
    SocialConfig.Mode socialConfigMode = SocialConfig.Mode.REL;
}
