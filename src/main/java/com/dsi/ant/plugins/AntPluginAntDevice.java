/*
 * Ties a plugin device to one ANT channel. Its constructor starts the base class in state 1 and
 * installs a channel event handler. The handler counts incoming messages and forwards them, and
 * forwards channel death, to this object. Subclasses supply checkChannelState and
 * onReceiveMessage, and both can be called before the subclass constructor body runs.
 */
package com.dsi.ant.plugins;

import android.os.RemoteException;

import com.dsi.ant.channel.AntChannel;
import com.dsi.ant.channel.IAntChannelEventHandler;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;

import java.nio.channels.ClosedChannelException;

public abstract class AntPluginAntDevice extends AntPluginDevice
{
   public final AntChannel mAntChannel;
   int msgsReceivedCounter = 0;
   IAntChannelEventHandler mMsgHandler;

   public AntPluginAntDevice(Integer mChan_DeviceId, String mDeviceName,  AntChannel mAntChan) throws ClosedChannelException
   {
      super(mChan_DeviceId, mDeviceName, 1);
      this.mAntChannel = mAntChan;
      beginHandleMessage();
   }
   
   
   private void beginHandleMessage() throws ClosedChannelException
   {
      try
      {
         mAntChannel.setChannelEventHandler(new IAntChannelEventHandler()
         {
            @Override
            public void onReceiveMessage(MessageFromAntType messageType, AntMessageParcel antParcel)
            {
               // The count is raised before the subclass handler runs, so it includes messages
               // whose handling throws.
               msgsReceivedCounter++;
               AntPluginAntDevice.this.onReceiveMessage(messageType, antParcel);
            }
               
            @Override
            public void onChannelDeath()
            {
               AntPluginAntDevice.this.onChannelDeath();
            }
         });
            
         // The check runs after the handler is installed, so messages produced by it reach
         // onReceiveMessage.
         checkChannelState();
      } catch (RemoteException e)
      {
         // A failed remote call marks the device dead (-100). The constructor then fails with
         // ClosedChannelException.
         onChannelDeath();
         // Set the state to dead and let the SDK know.
         throw new ClosedChannelException();   
      }
   }
   
   public int getMessageReceivedCount()
   {
      return msgsReceivedCounter;
   }
     
   abstract public void checkChannelState() throws RemoteException;
   abstract public void onReceiveMessage(MessageFromAntType messageType, AntMessageParcel antParcel);
    
   public void onChannelDeath()
   {
      // -100 is the same state code that closeDevice sets.
      setCurrentState(-100);
   }
   
   @Override
   public void closeDevice()
   {
      // The channel is released first. The base close then broadcasts state -100 and marks the
      // device closed.
      mAntChannel.release();
      super.closeDevice();
   }

}
