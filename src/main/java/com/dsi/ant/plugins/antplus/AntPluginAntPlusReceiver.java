package com.dsi.ant.plugins.antplus;

import android.os.RemoteException;
import android.util.SparseArray;

import com.dsi.ant.channel.AntChannel;
import com.dsi.ant.channel.AntCommandFailedException;
import com.dsi.ant.message.ChannelState;
import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.LowPrioritySearchTimeout;
import com.dsi.ant.message.fromant.ChannelEventMessage;
import com.dsi.ant.message.fromant.ChannelStatusMessage;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;
import com.dsi.ant.plugins.AntPluginAntDevice;
import com.dsi.ant.plugins.AntPluginEvent;
import com.dsi.ant.plugins.BitManipulation;
import com.dsi.ant.plugins.antplus.commonpages.P80_ManufacturerIdentification;
import com.dsi.ant.plugins.antplus.commonpages.P81_ProductInformation;

import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AntPluginAntPlusReceiver extends AntPluginAntDevice {

	SparseArray<AntPlusDataPage> pageIndex;
	
	public AntPluginAntPlusReceiver(Integer antDeviceNumber, String deviceName, AntChannel antChannel) throws ClosedChannelException {
		super(antDeviceNumber, deviceName, antChannel);
		
		// The null check matters because a field initializer in a subclass would not have run yet
		// when this constructor calls the subclass's getPageList.
		if(pageIndex == null) {
			initPageIndex();
		}
	}	
	
	/**
	 * Gets all supported events for this service
	 */
	@Override
	public List<AntPluginEvent> getEventList() {
		// Guards against getEventList being called before the constructor has finished building
		// the index.
		if(pageIndex == null)
			initPageIndex();
		
		ArrayList<AntPluginEvent> events = new ArrayList<AntPluginEvent>();
		for(int i = 0; i< pageIndex.size(); i++) {
		    events.addAll(pageIndex.valueAt(i).getEventList()); 
		}
		return events;
	}

    /** Should return a complete list of all of the pages for the child of this class. 
     * This method will be used internally to populate the pageIndex. 
     * 
     * This list will only be requested once and the results will be cached. 
     */
	public abstract List<AntPlusDataPage> getPageList();

	/** Method to populate the pageIndex from the child's pageList. */
	private void initPageIndex() {
		List<AntPlusDataPage> pageList = getPageList();
		pageIndex = new SparseArray<AntPlusDataPage>(pageList.size());
		for(AntPlusDataPage page : pageList) {
			for(Integer abstractPageNumber : page.getPageNumbers()) {
				// Each page number may map to only one data page; a second claim fails
				// construction rather than silently replacing the first decoder.
				if(pageIndex.indexOfKey(abstractPageNumber)>=0) {
					throw new RuntimeException("Page number collision on page number " + abstractPageNumber);
				} else {
					pageIndex.append(abstractPageNumber, page);
				}
			}
		}
	}
		
	/** 
	 * Handles Broadcast and Acknowledged messages from ant by decoding with the page index and then calling each data page's decode method
	 */
    @Override
	public void onReceiveMessage(MessageFromAntType messageType, AntMessageParcel antParcel) {
		switch (messageType) {							
			case BROADCAST_DATA:
				// intentional fallthrough
			case ACKNOWLEDGED_DATA:
				// 3 = tracking
				if(getCurrentState()!= 3) {
					setCurrentState(3);
				}
				handleDataMessage(antParcel);
				break;
						
			case CHANNEL_EVENT:
				ChannelEventMessage message = new ChannelEventMessage(antParcel);
				EventCode code;
				code = message.getEventCode();
				switch(code)
				{
					// After a search timeout the channel is reopened, so searching continues until
					// a device is found.
					case RX_SEARCH_TIMEOUT:
						openChannel();
						break;
						
					case RX_FAIL_GO_TO_SEARCH:
						// Every page is told about the lost signal before the state drops to
						// searching, so no page keeps stale data.
						for(int i=0; i<pageIndex.size(); i++){
							pageIndex.valueAt(i).onDropToSearch();
						}
						// 2 = searching
						setCurrentState(2);
						break;
						
					default:
						break;
				}

				break;
			default:
				break;
		}
	}

    /** 
     * Checks ANT to see if the channel is still alive.
     * @throws RemoteException
     */
	@Override
	public void checkChannelState() throws RemoteException {
		try {
			// The search timeout is set before the status request, so a command failure here also
			// leads to release.
			mAntChannel.setSearchTimeout(LowPrioritySearchTimeout.TWENTY_FIVE_SECONDS); 
			ChannelStatusMessage response = mAntChannel.requestChannelStatus();

			switch(response.getChannelState()) {
				case UNASSIGNED:
					// An unassigned channel cannot be reused, so it is released and the
					// RemoteException tells the caller to reinitialize.
					mAntChannel.release();
					throw new RemoteException();

				case ASSIGNED:
					// Channel exists, but not open.  Set state and open the channel
					setCurrentState(1);
					openChannel();
					break;

				case SEARCHING:
					setCurrentState(2);
					break;

				case TRACKING:
					setCurrentState(3);
					break; 
					
				default:
					break;
			}
		} catch (AntCommandFailedException e) {
			// Channel is in a bad state, trigger a reinitialization
			e.toString();
			mAntChannel.release();
			throw new RemoteException();
		}  
	}
	
	/** Opens the ant channel */
	public boolean openChannel() {
		try { 
			mAntChannel.open();
			// The state becomes searching only after open succeeds; on failure false is returned
			// and the state is left as it was.
			setCurrentState(2); 
			return true;
		} catch (RemoteException e) {
			onChannelDeath();
			return false;
		} catch (AntCommandFailedException e) {
			e.toString();
			mAntChannel.release();
			onChannelDeath();
			return false;  
		}
	}

    /** 
     * Receives a data message from ant
     * Gets the message content
     *  - See {@link AntMessageParcel#getMessageContent()}
     * Gets the data page number from the message content
     * Find the corresponding data page in the page index
     * 
     * @param antParcel - ant message
     */
	public void handleDataMessage(AntMessageParcel antParcel) {
		// Byte 1 of the message content is read as the data page number, so byte 0 precedes the
		// ANT+ payload; the unsigned read keeps pages 128 to 255 positive.
		int pageNumber = BitManipulation.UnsignedNumFrom1LeByte(antParcel.getMessageContent()[1]);

		// Page numbers with no registered page are ignored without error.
		AntPlusDataPage page = pageIndex.get(pageNumber);			
		if (page != null) {
			page.decodePage(getMessageReceivedCount(), antParcel);
		}
	}
	
	/** Gets the Manufacturer Identification and Product Information pages */
	public List<AntPlusDataPage> getAllCommonPages() {
		// Returns a new fixed-size list holding new page objects on every call.
		return Arrays.asList(new AntPlusDataPage[]{new P80_ManufacturerIdentification(), new P81_ProductInformation()});
	}
	
}
