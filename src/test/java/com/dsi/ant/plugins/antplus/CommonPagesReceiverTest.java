/*
 * Subscribes a client to a CommonPagesReceiver, pushes raw ANT messages into its AntChannel, and
 * checks the messages the client's Messenger gets: decoded pages (what 1), state changes (what 3)
 * and command answers (what 10000). subscribedReceiver sends one command with what 10000 per event
 * id; receive turns ints into bytes; receivedWithWhat idles the main looper so the posted messages
 * are handled, then filters them. The channel's state decides whether a receiver can be built or
 * reopen a search.
 */
package com.dsi.ant.plugins.antplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.dsi.ant.channel.AntChannel;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;
import com.dsi.ant.plugins.AntPluginDevice;
import com.dsi.ant.plugins.antplus.example.CommonPagesReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Messages from the ANT channel through the receiver's page index to a subscribed client. */
@RunWith(RobolectricTestRunner.class)
public class CommonPagesReceiverTest {

    private final List<Message> received = new ArrayList<>();
    /**
     * A new channel for each test, since JUnit creates a new instance per test method.
     */
    private final AntChannel channel = new AntChannel();

    private CommonPagesReceiver subscribedReceiver(int... eventIds) throws ClosedChannelException {
        CommonPagesReceiver receiver = new CommonPagesReceiver(1234, channel);
        AntPluginDevice.ClientInfo client = new AntPluginDevice.ClientInfo();
        client.accessToken = UUID.randomUUID();
        client.responseMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the handled Message is recycled once handleMessage
                // returns.
                received.add(Message.obtain(msg));
            }
        });
        receiver.addClient(client);
        for (int eventId : eventIds) {
            // Command 10000 subscribes the client to the event id carried in arg1.
            receiver.HandleCmdFromPcc(client.accessToken, Message.obtain(null, 10000, eventId, 0));
        }
        return receiver;
    }

    private void receive(MessageFromAntType type, int... content) {
        byte[] bytes = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            // The cast keeps the low 8 bits, so values up to 0xFF can be written as plain ints.
            bytes[i] = (byte) content[i];
        }
        channel.receive(type, new AntMessageParcel(bytes));
    }

    private List<Message> receivedWithWhat(int what) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Message> found = new ArrayList<>();
        for (Message message : received) {
            if (message.what == what) {
                found.add(message);
            }
        }
        return found;
    }

    @Test
    public void commonPagesComeOutAsDecodedEvents() throws Exception {
        CommonPagesReceiver receiver = subscribedReceiver(100, 101);
        // Pages 0x50 and 0x51 (the ANT+ common pages 80 and 81); multi-byte fields are
        // little-endian: DE C0 gives 0xC0DE, 03 02 gives 0x0203.
        receive(MessageFromAntType.BROADCAST_DATA, 0, 0x50, 0xFF, 0xFF, 7, 0xDE, 0xC0, 0x03, 0x02);
        receive(MessageFromAntType.BROADCAST_DATA, 0, 0x51, 0xFF, 0xFF, 200, 0x04, 0x03, 0x02, 0xF1);

        List<Message> events = receivedWithWhat(1);
        // One event per page, in the order sent, each carrying in arg1 the event id it was
        // subscribed under.
        assertEquals(2, events.size());
        assertEquals(100, events.get(0).arg1);
        Bundle manufacturer = events.get(0).getData();
        assertEquals(7, manufacturer.getInt("int_hardwareRevision"));
        assertEquals(0xC0DE, manufacturer.getInt("int_manufacturerID"));
        assertEquals(0x0203, manufacturer.getInt("int_modelNumber"));
        assertEquals(1, manufacturer.getInt("int_CurrentMessageCount"));
        assertEquals(101, events.get(1).arg1);
        Bundle product = events.get(1).getData();
        assertEquals(200, product.getInt("int_softwareRevision"));
        // 04 03 02 F1 gives 0xF1020304; it is read as a long, so the set high bit does not make it
        // negative.
        assertEquals(0xF1020304L, product.getLong("long_serialNumber"));
        // The message count runs across pages: 1 after the first and 2 after the second.
        assertEquals(2, product.getInt("int_CurrentMessageCount"));
        assertEquals(3, receiver.getCurrentState());
    }

    @Test
    public void unknownEventIsRefusedAndLostSignalGoesBackToSearch() throws Exception {
        CommonPagesReceiver receiver = subscribedReceiver(999);
        // An unknown event id is answered on what 10000 with arg1 −3.
        assertEquals(-3, receivedWithWhat(10000).get(0).arg1);

        receive(MessageFromAntType.BROADCAST_DATA, 0, 0x50, 0xFF, 0xFF, 7, 0xDE, 0xC0, 0x03, 0x02);
        // After a data page (state 3), the channel event with code byte 0x08 moves the receiver to
        // state 2, and both changes reach the client in that order.
        receive(MessageFromAntType.CHANNEL_EVENT, 0, 1, 0x08);
        List<Message> states = receivedWithWhat(3);
        assertEquals(3, states.get(0).arg1);
        assertEquals(2, states.get(1).arg1);
        assertEquals(2, receiver.getCurrentState());
        // No decoded events arrive, because the only subscription, to 999, was refused.
        assertEquals(0, receivedWithWhat(1).size());
    }

    @Test
    public void searchThatCannotBeReopenedReportsTheDeviceDead() throws Exception {
        CommonPagesReceiver receiver = subscribedReceiver();
        channel.release();
        // The channel is released first, so this event (code byte 0x01) finds no channel to reopen
        // a search on; it is passed straight to onReceiveMessage.
        receiver.onReceiveMessage(MessageFromAntType.CHANNEL_EVENT, new AntMessageParcel(new byte[]{0, 1, 0x01}));

        assertEquals(-100, receiver.getCurrentState());
        assertEquals(-100, receivedWithWhat(3).get(0).arg1);
    }

    @Test(expected = ClosedChannelException.class)
    public void releasedChannelCannotCarryAReceiver() throws Exception {
        channel.release();
        // Building a receiver on a released channel throws ClosedChannelException from the
        // constructor.
        new CommonPagesReceiver(1234, channel);
    }
}
