/*
 * Base for ANT+ page decoders. A subclass names the pages it handles and the events it fires, and
 * receives each matching message through decodePage; it may override the empty onDropToSearch.
 */
package com.dsi.ant.plugins.antplus;

import com.dsi.ant.message.ipc.AntMessageParcel;
import com.dsi.ant.plugins.AntPluginEvent;

import java.util.List;

/**
 * Decoder for one or more ANT+ data pages; AntPluginAntPlusReceiver indexes it by its page numbers
 * and hands it each message carrying one of them.
 */
public abstract class AntPlusDataPage {

	/** The events this page fires to subscribers. */
	public abstract List<AntPluginEvent> getEventList();

	/** The page numbers this page decodes. */
	public abstract List<Integer> getPageNumbers();

	/**
	 * The subclass reads the payload from the parcel; the caller supplies the message count with
	 * each message.
	 */
	public abstract void decodePage(int currentMessageCount, AntMessageParcel antMessageParcel);

	/** Called when the channel has lost the device and searches again; a page that keeps state across messages resets it here. */
	public void onDropToSearch() {
	}
}
