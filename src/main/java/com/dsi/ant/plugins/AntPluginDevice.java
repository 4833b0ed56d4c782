/*
 * Holds one plugin device's connected clients, its current state and its events grouped by event
 * id. Clients are registered with addClient, indexed by access token, and send commands through
 * HandleCmdFromPcc. Each command is answered with a message carrying the same what code, and state
 * changes are broadcast to every client. Removing the last client closes the device.
 */
package com.dsi.ant.plugins;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public abstract class AntPluginDevice
{
   public final Integer mChan_DeviceId;
   public final String mDeviceName;
   public static class ClientInfo
   {
      public Messenger responseMessenger;
      public UUID accessToken;
      public String appNamePkg;
      public String appNameLabel;
   }
   public final ArrayList<ClientInfo> connectedClients = new ArrayList<ClientInfo>();
   public HashMap<UUID, ClientInfo> token_ClientMap = new HashMap<UUID, ClientInfo>();
   /**
    * Filled once in the constructor. Several events may share one id, and they are then subscribed
    * and unsubscribed together.
    */
   private SparseArray<ArrayList<AntPluginEvent>> eventList = new SparseArray<ArrayList<AntPluginEvent>>();
		  
   boolean mIsOpen = false;
  
   private int currentStateCode;
   
   public int getCurrentState()
   {
      return currentStateCode;
   }
  
   
   /**
    * Sets a new state for a device and notifies any connected state changes
    * @param newState
    */
   public void setCurrentState(int newState)
   {
      // Setting the current state again sends no notification.
      if(newState == this.currentStateCode)
         return;
      
      this.currentStateCode = newState;
      
      // Post a new message to all clients
      for(ClientInfo client : connectedClients)
      {
         Message retMsg = Message.obtain();
         // what 3 tells clients that arg1 holds the new state code.
         retMsg.what = 3;
         retMsg.arg1 = newState;
         sendClientMessage(client, retMsg);
      }
   }
   
   
   abstract public List<AntPluginEvent> getEventList();

   
   public AntPluginDevice(Integer mChan_DeviceId, String mDeviceName, int newState)
   {
      super();
      
      this.mChan_DeviceId = mChan_DeviceId;
      this.mDeviceName = mDeviceName;
      this.mIsOpen = true;
      this.currentStateCode = newState;
      
      // getEventList is called from this base constructor, before any subclass fields are set, so
      // its result must not depend on them.
      for(AntPluginEvent event : getEventList())
      {
         ArrayList<AntPluginEvent> events = eventList.get(event.mEvent_Id);
         if(events == null)
         {
            events = new ArrayList<AntPluginEvent>();
            eventList.put(event.mEvent_Id, events);
         }
         
         events.add(event);
      }
   }
   
   public boolean isDeviceClosed()
   {
      return !mIsOpen;
   }

   
   /**
    * The client is looked up by token. The reply copies msg.what and sets arg1 to 0 on success or
    * -3 when the event id is unknown. Unrecognised codes are echoed with arg1 left unset.
    */
   public void HandleCmdFromPcc(UUID accesstoken, Message msg)
   {      
      ClientInfo client = token_ClientMap.get(accesstoken);
      
      Message retMsg = Message.obtain();
      retMsg.what = msg.what;
      
      switch(msg.what)
      {
         case 10000:
         {
            // Subscribe to event
            if(subscribeClientToEvent(msg.arg1, client))
            {
               retMsg.arg1 = 0;
            } else
            {
               retMsg.arg1 = -3;
            }
            break;
         }
         case 10001:
         {
            // Unsubscribe from event
            if(unsubscribeClientToEvent(msg.arg1, client))
            {
               retMsg.arg1 = 0;
            } else
            {
               retMsg.arg1 = -3;
            }
            break;
         }
         case 10002:
         {
            // Release the client
            removeClient(client);
            // The reply is still sent to the released client, even when its removal has already
            // closed the device.
            retMsg.arg1 = 0;
            break;
         }
         default:
         {
            switch(msg.what) // Done to make it easier to see what "msg" codes were not processed
            {
               default:
               {
                  break;
               }
            }
         }
      }
      
      
      // Return message
      sendClientMessage(client, retMsg);
   }


   public boolean subscribeClientToEvent(int eventId, ClientInfo client)
   {
      // Returns false only when no event has this id, and HandleCmdFromPcc turns that into -3.
      ArrayList<AntPluginEvent> events = eventList.get(eventId);
      
      if(events == null)
         return false;
      
      for(AntPluginEvent event : events)
      {
         // Subscribing a token twice keeps its first messenger.
         event.subscribeToEvent(client.accessToken, client.responseMessenger);
      }
      
      return true;
   }
   
   private boolean unsubscribeClientToEvent(int eventId, ClientInfo client)
   {
      ArrayList<AntPluginEvent> events = eventList.get(eventId);
      
      if(events == null)
         return false;
      
      for(AntPluginEvent event : events)
      {
         event.unsubscribeFromEvent(client.accessToken);
      }
      
      return true;
   }
   
   /**
    * Always returns true. The list and the token map are updated under the same lock so they stay
    * in step.
    */
   public boolean addClient(ClientInfo client)
   {
      synchronized (connectedClients)
      {
         connectedClients.add(client);
         token_ClientMap.put(client.accessToken, client);
      }
      return true;
   }

   /**
    * Remove a client. You should provide a client that is already added.
    * @param client
    */
   public void removeClient(ClientInfo client)
   {
      
      // Remove client from all event subscriptions
      for(int i=0;i<eventList.size();i++)
      {
         // Unsubscribes from every event before the client is dropped, so no further events reach
         // it.
         for(AntPluginEvent event : eventList.valueAt(i))
         {
            event.unsubscribeFromEvent(client.accessToken);
         }
      }
      
      synchronized (connectedClients)
      {
         connectedClients.remove(client);
         token_ClientMap.remove(client.accessToken);
      }
      
      // If there are no more clients with access to the device, close it!
      if(connectedClients.size() == 0)
      {
         // The client list is now empty, so the -100 broadcast from closeDevice goes to no one.
         closeDevice();
      }
   }
   
   /**
    * This will remove a client with a matching application name (package) if it exists.
    * @param appName
    */
   public void removeClient(String appName)
   {
      // Disconnects the first matching client
      synchronized (connectedClients)
      {
         // Only the first match is removed. The loop stops right after removeClient changes the
         // list it is iterating, and the lock is re-entrant for the nested synchronized block.
         for(ClientInfo client : connectedClients)
         {
            if(client.appNamePkg.equals(appName))
            {
               removeClient(client);
               break;
            }
         }
      }
   }

   
   /**
    * Matches on the package name, not the access token.
    */
   public boolean hasAccess(String appName)
   {
      synchronized (connectedClients)
      {
         for(ClientInfo client : connectedClients)
         {
            if(client.appNamePkg.equals(appName))
            {
               return true;
            }
         }
      }
      
      return false;
   }
   
   public void closeDevice()
   {
      // The state is broadcast before mIsOpen is cleared, so clients still listed are told the
      // device closed.
      setCurrentState(-100);
      
      this.mIsOpen = false;
   }
      
   /**
    * Returns false when the remote side cannot be reached. The callers here ignore the result.
    */
   public boolean sendClientMessage(ClientInfo client, Message msg)
   {
      try
      {
         client.responseMessenger.send(msg);
      } catch (RemoteException e)
      {
         return false;
      }
      
      return true;
   }

}
