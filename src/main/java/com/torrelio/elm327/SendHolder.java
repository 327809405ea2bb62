/*
 * Shares the last sent line and a trigger to send the next command.
 */
package com.torrelio.elm327;

public interface SendHolder {
    String getSendContent();
    void setSendContent(String line);

    void goSendNext();
}
