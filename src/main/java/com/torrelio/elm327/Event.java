/*
 * Callbacks ELM327 uses to report connection changes and newly read error codes.
 */
package com.torrelio.elm327;

import java.util.List;

public interface Event {
    void onConnected();
    void onDisConnected();
    // 收到新的错误码
    void onNewErrorCodes(List<String> codes);
}
