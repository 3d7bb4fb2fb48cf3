/*
 * Single-method callback through which a Packet is delivered.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

public interface PacketCallback {
   void onPacket(Packet packet);
}
