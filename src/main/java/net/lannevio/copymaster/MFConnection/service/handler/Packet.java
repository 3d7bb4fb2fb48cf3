package net.lannevio.copymaster.MFConnection.service.handler;

/**
 * Base type for packets delivered to a PacketCallback.
 */
public class Packet {

}
