/*
 * Turns page 0x50 messages into one event Bundle. decodePage returns at once when event 100 has no
 * subscribers. Otherwise the nested decoder reads three fields from the message content, and those
 * values are fired together with the message count. The decoder instance is reused, so its fields
 * always hold the latest decoded page.
 */
package com.dsi.ant.plugins.antplus.commonpages;

import android.os.Bundle;

import com.dsi.ant.message.ipc.AntMessageParcel;
import com.dsi.ant.plugins.AntPluginEvent;
import com.dsi.ant.plugins.BitManipulation;
import com.dsi.ant.plugins.antplus.AntPlusDataPage;

import java.util.Arrays;
import java.util.List;

/**
 * Decodes ANT+ common page 0x50 and publishes hardware revision, manufacturer id and model number
 * to subscribers of event 100.
 */
public class P80_ManufacturerIdentification extends AntPlusDataPage
{
	private P80_ManufacturerIdentification_CachedDecoder decoder = new P80_ManufacturerIdentification_CachedDecoder();
	private AntPluginEvent manufEvt = new AntPluginEvent(100);

	@Override
	public List<AntPluginEvent> getEventList() {
		// Each call builds a new fixed-size list around the same single event; getPageNumbers does
		// the same for the single page number.
		return Arrays.asList(manufEvt);
	}

	@Override
	public List<Integer> getPageNumbers() {
		return Arrays.asList(0x50);
	}

	@Override
	public void decodePage(int currentMessageCount, AntMessageParcel antMessageParcel) 
	{
		// With no subscribers nothing is decoded, so the cached decoder keeps its previous values
		// until a subscriber appears.
		if (manufEvt.hasSubscribers() == false) return;
		
		decoder.decodePage(antMessageParcel);
		
		Bundle manufData = new Bundle();
		manufData.putInt("int_CurrentMessageCount", currentMessageCount);
		manufData.putInt("int_hardwareRevision", decoder.hardwareRevision);
		manufData.putInt("int_manufacturerID", decoder.manufacturerID);
		manufData.putInt("int_modelNumber", decoder.modelNumber);
		manufEvt.fireEvent(manufData);
	}
	
	/**
	 * Fields keep the last decoded values and are overwritten on each decode.
	 */
	public static class P80_ManufacturerIdentification_CachedDecoder {
		public int hardwareRevision;
		public int manufacturerID;
		public int modelNumber;
		
		// Hardware revision is byte 4, manufacturer id bytes 5-6, model number bytes 7-8 (little endian)
		public void decodePage(AntMessageParcel antMessageParcel) {
			hardwareRevision = BitManipulation.UnsignedNumFrom1LeByte(antMessageParcel.getMessageContent()[4]);
			// Content bytes 5 and 6 of 0x0F 0x00 read as 15, and 0x00 0x01 read as 256.
			manufacturerID = BitManipulation.UnsignedNumFrom2LeBytes(antMessageParcel.getMessageContent(), 5);
			modelNumber = BitManipulation.UnsignedNumFrom2LeBytes(antMessageParcel.getMessageContent(), 7);
		}
	}

}
