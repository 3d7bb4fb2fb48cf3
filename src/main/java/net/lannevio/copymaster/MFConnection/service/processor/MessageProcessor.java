/*
 * Contract for message handlers: act on one Android Message using the trader service and return a
 * boolean.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Message;

import java.net.UnknownHostException;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;

public interface MessageProcessor {
    boolean process(Message msg, FxMobileTraderService service) throws UnknownHostException;
}
