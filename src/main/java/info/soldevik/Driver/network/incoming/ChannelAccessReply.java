/*
 * Turns a channel access reply into a broadcast intent that carries the channel number and the
 * allowed flag.
 */
package info.soldevik.Driver.network.incoming;

import android.content.Intent;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

public class ChannelAccessReply extends PacketReader {
	public ChannelAccessReply(byte[] b, ClientState client) {
		super(b);
		boolean isAllowed = readBoolean();
        // The int between the flag and the channel number is read and dropped so the channel
        // number comes from the right position.
        readInt();
		int channelNum = readInt();

		// Any failure while broadcasting is printed and swallowed, so the constructor does not
		// throw for it.
		try {
			Intent i = new Intent("info.soldevik.Driver.wt.broadcast_private_reply");
			i.putExtra("channelNum", channelNum);
			i.putExtra("isAllowed", isAllowed);
			client.sendBroadcast(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
