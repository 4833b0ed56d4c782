/*
 * Tracks which clients, keyed by access token, want one event id and delivers data to them.
 * fireEvent sends each subscriber a message with what 1, the event id in arg1 and the given
 * bundle. A subscriber whose delivery throws RemoteException is dropped. All access to the
 * subscriber map is synchronized on the map.
 */
package com.dsi.ant.plugins;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class AntPluginEvent
{
   /**
    * One messenger per token, so each client receives each firing at most once.
    */
   private final HashMap<UUID, Messenger> mEventSubscribers = new HashMap<UUID, Messenger>();
   public final Integer mEvent_Id;
   
   public AntPluginEvent(Integer eventId)
   {
      this.mEvent_Id = eventId;
   }

   public boolean hasSubscribers()
   {
      return mEventSubscribers.size() > 0 ? true : false;
   }
   
   public void subscribeToEvent(UUID token, Messenger callback)
   {
      synchronized (mEventSubscribers)
      {
         // A repeat subscription keeps the original messenger and does not replace it.
         if(mEventSubscribers.containsKey(token))
         {
            // Already subscribed 
         } else
         {
            mEventSubscribers.put(token, callback);
         }
      }
   }
   
   public void unsubscribeFromEvent(UUID token)
   {
      synchronized (mEventSubscribers)
      {
         mEventSubscribers.remove(token);
      }
   }

   public void fireEvent(Bundle eventData)
   {
      synchronized (mEventSubscribers)
      {
         // An explicit iterator lets failed subscribers be removed while the loop is running.
         Iterator<Map.Entry<UUID, Messenger>> iter = mEventSubscribers.entrySet().iterator();
         while(iter.hasNext())
         {
            Map.Entry<UUID, Messenger> subEntry = iter.next();
            
            // A separate Message is obtained for each subscriber, while the same Bundle is
            // attached to all of them.
            Message eventMsg = Message .obtain();
            eventMsg.what = 1;
            eventMsg.arg1 = this.mEvent_Id;
            eventMsg.setData(eventData);
            try
            {
               subEntry.getValue().send(eventMsg);
            } catch (RemoteException e)
            {
               // This client has lost communication, this will occur if the client code crashes
               // while in the middle of a connection operation, so drop its subscription.
               StringBuilder logString = new StringBuilder();
               logString.append("PluginEventID_");
               logString.append(this.mEvent_Id);
               
               logString.append("Remote Exception sending HR data to remote response messenger with token ")
                  .append(subEntry.getKey()).append(", removed from subscription"); 
               
               // Removing through the iterator drops the unreachable subscriber without breaking
               // the iteration.
               iter.remove();
            }
         }
      }
   }
}
