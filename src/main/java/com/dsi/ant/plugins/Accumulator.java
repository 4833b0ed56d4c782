/*
 * Keeps a running 64-bit total of a counter that wraps around after rolloverValue. Each Accumulate
 * call adds the difference from the previous reading to the total, and adds one wrap when the
 * reading drops. The first reading after construction or uninitialize only sets the baseline.
 */
package com.dsi.ant.plugins;

/**
 * Manage an accumulating parameter.
 * 
 *
 */
public class Accumulator
{
   private int delta;
   private boolean isInitialized;
   private int previousValue;
   private boolean isInitialValue;
   private long accumValue;
   private final int rolloverValue;
      
   public Accumulator(int rolloverValue)
   {
      // Start out with an empty accumulator
      this.isInitialValue = true;
      this.accumValue = 0;
      this.rolloverValue = rolloverValue;
   }
      
   public long getValue()
   {
      return accumValue;
   }
   
   public int getDelta()
   {
      return delta;
   }
   
   public boolean isIntialValue()
   {
      return isInitialValue;
   }
   
   public void Accumulate(int newValue)
   {
      
      // isInitialized starts false, so the first reading becomes previousValue and adds zero to
      // the total.
      if(!isInitialized)
      {
         reinitialize(newValue);
      } else
      {
         isInitialValue = false;
      }
       
      long lastAccValue = getValue();
         
      // Example with rolloverValue 255, a previous reading of 250 and a new reading of 4: 0 + 4 -
      // 250 = -246, and the wrap below adds 256, giving a total of 10.
      long newAccValue = getValue() + (long)newValue - (long)previousValue;
      
      // Only one wrap is counted per call.
      if(previousValue > newValue)
      {
         // It rolled over, treat as unsigned and add
         newAccValue += (1L+rolloverValue);
      }
         
      previousValue = newValue;
         
      delta = (int)(newAccValue - lastAccValue);
      accumValue = newAccValue;
   }
     
   /**
    * accumValue is kept, so counting resumes from the held total after the next baseline reading.
    */
   public void uninitialize()
   {
      delta = 0;
      previousValue = 0;
      isInitialized = false;
      isInitialValue = true;
   }
   
   private void reinitialize(int newPreviousValue)
   {
      delta = 0;
      previousValue = newPreviousValue;
      isInitialized = true;
      isInitialValue = true;
   }
}
