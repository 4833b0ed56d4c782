/*
 * Decodes ANT+ data page 0x51 into a software revision and serial number, then delivers them in a
 * Bundle through a single plugin event. decodePage returns early when that event has no
 * subscribers. Otherwise it runs the cached decoder, and the decoder's public fields then fill the
 * Bundle.
 */
package com.dsi.ant.plugins.antplus.commonpages;

import android.os.Bundle;

import com.dsi.ant.message.ipc.AntMessageParcel;
import com.dsi.ant.plugins.AntPluginEvent;
import com.dsi.ant.plugins.BitManipulation;
import com.dsi.ant.plugins.antplus.AntPlusDataPage;

import java.util.Arrays;
import java.util.List;

public class P81_ProductInformation extends AntPlusDataPage
{
	/**
	 * Its fields are overwritten on each decode, so they hold only the latest decoded page.
	 */
	private P81_ProductInformation_CachedDecoder decoder = new P81_ProductInformation_CachedDecoder();
	private AntPluginEvent prodEvt = new AntPluginEvent(101);

	@Override
	public List<AntPluginEvent> getEventList() {
		return Arrays.asList(prodEvt);
	}

	@Override
	public List<Integer> getPageNumbers() {
		// Only page 0x51 (decimal 81) is routed to this decoder.
		return Arrays.asList(0x51);
	}

	@Override
	public void decodePage(int currentMessageCount, AntMessageParcel antMessageParcel) 
	{
		// When no one is subscribed, the decoder's fields keep the values from the previous
		// decoded page.
		if (prodEvt.hasSubscribers() == false) return;
		
		decoder.decodePage(antMessageParcel);
		
		Bundle prodData = new Bundle();
		prodData.putInt("int_CurrentMessageCount", currentMessageCount);
		prodData.putInt("int_softwareRevision", decoder.softwareRevision);
		prodData.putLong("long_serialNumber", decoder.serialNumber);
		prodEvt.fireEvent(prodData);
	}
	
	public static class P81_ProductInformation_CachedDecoder {
		public int softwareRevision;
		/**
		 * A long holds the full unsigned 32-bit range, up to 4294967295, which an int cannot.
		 */
		public long serialNumber;
		
		// Software revision is byte 4, serial number is bytes 5-8 (little endian)
		public void decodePage(AntMessageParcel antMessageParcel) {
			softwareRevision = BitManipulation.UnsignedNumFrom1LeByte(antMessageParcel.getMessageContent()[4]);
			serialNumber = BitManipulation.UnsignedNumFrom4LeBytes(antMessageParcel.getMessageContent(), 5);
		}
	}

}
