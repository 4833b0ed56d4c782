/*
 * Thin subclass of AntPluginAntPlusReceiver. It fixes the receiver's name and returns the common
 * page set as its page list, leaving channel handling and dispatch to the base class.
 */
package com.dsi.ant.plugins.antplus.example;

import com.dsi.ant.channel.AntChannel;
import com.dsi.ant.plugins.antplus.AntPlusDataPage;
import com.dsi.ant.plugins.antplus.AntPluginAntPlusReceiver;

import java.nio.channels.ClosedChannelException;
import java.util.List;

/**
 * Example of a concrete receiver: it decodes the ANT+ common pages of the device on its channel,
 * 0x50 (manufacturer identification, event 100) and 0x51 (product information, event 101).
 * A client added with addClient subscribes through HandleCmdFromPcc (what 10000, arg1 the event id)
 * and then gets each decoded page as a Message with what 1, arg1 the event id and the values in its
 * Bundle. A sensor's receiver adds its own pages to getAllCommonPages().
 */
public class CommonPagesReceiver extends AntPluginAntPlusReceiver {

	public CommonPagesReceiver(Integer antDeviceNumber, AntChannel antChannel) throws ClosedChannelException {
		// Forwards the device number and channel with a fixed name; a ClosedChannelException from
		// the base constructor passes to the caller.
		super(antDeviceNumber, "ANT+ common pages", antChannel);
	}

	@Override
	public List<AntPlusDataPage> getPageList() {
		return getAllCommonPages();
	}
}
