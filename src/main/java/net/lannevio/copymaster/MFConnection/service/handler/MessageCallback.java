/*
 * Single-method callback through which a ServerMessage is delivered.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import net.lannevio.copymaster.connection.message.ServerMessage;

public interface MessageCallback {
   void onMessage(ServerMessage packet);
}
