/*
 * Thread that sends one packet through the manager's ClientState, so ConnectionManager.addPacket
 * returns without waiting for the write.
 */
package info.soldevik.Driver.network.connection;

import info.soldevik.Driver.network.PacketWriter;

class SendTask extends Thread {
  final ConnectionManager manager;
  final PacketWriter packet;

  SendTask(final ConnectionManager owner, final PacketWriter packet) {
    this.manager = owner;
    this.packet = packet;
  }

  @Override
  public void run() {
    manager.clientState.sendPacket(packet);
  }
}
