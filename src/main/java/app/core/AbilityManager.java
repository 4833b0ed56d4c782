/*
 * Keeps the user's granted ability names as a list in memory and mirrors that list into a
 * preference as a single "#"-joined string. The single instance reads that string once, on first
 * access. updateFromResponse then either fills an empty list from a server response or merges the
 * response into the existing list. Every change, including clearAbilities, writes the whole list
 * back to the preference.
 */
package app.core;

import android.text.TextUtils;

import at.dradatro.server.comm.resources.data.user.MeResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AbilityManager{
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AbilityManager instance = null;
	public List<String> abilities;
	private PreferenceField<String> abilitiesStore;
	
	public static AbilityManager getInstance() {
		if(instance == null){
			instance = new AbilityManager();
		}
		return instance;
	}
	
	private AbilityManager(){
		abilitiesStore = new PreferenceField<String>(String.class, "abilities", "");
		
		String abilitiesString = abilitiesStore.get();
		// The emptiness check matters because splitting an empty string in Java yields one empty
		// element, which would become a bogus ability. Example: a stored "chat#upload" becomes
		// [chat, upload].
		if(!TextUtils.isEmpty(abilitiesString)){
			abilities = new ArrayList<String>(Arrays.asList(abilitiesString.split("#")));
		}
		else{
			abilities = new ArrayList<String>();
		}
	}
	
	public void updateFromResponse(MeResponse me) {
		HashMap<String, Boolean> abilitiesMap = me.getAbilities();
		if(abilitiesMap == null){
			return;
		}
		
		// An empty list takes only the entries marked true. Otherwise, false entries remove names
		// already held and true entries add new ones, so names the response leaves out are kept.
		if(abilities.isEmpty()){
			saveAbilities(abilitiesMap);
		}
		else
		{
			mergeAbilities(abilitiesMap);
		}
	}

	private void saveAbilities(HashMap<String, Boolean> abilitiesMap){
		for (Map.Entry<String, Boolean> entry : abilitiesMap.entrySet())
		{
			if(entry.getValue() == Boolean.TRUE){
				abilities.add(entry.getKey());
			}
		}
		
		String abilitiesString = TextUtils.join("#", abilities.toArray(new String[0]));
		abilitiesStore.set(abilitiesString);
	}
	
	private void mergeAbilities(HashMap<String, Boolean> abilitiesMap){
		for (Map.Entry<String, Boolean> entry : abilitiesMap.entrySet())
		{
			String key = entry.getKey();
			if(abilities.contains(key)){
				if(entry.getValue() == Boolean.FALSE){
					abilities.remove(entry.getKey());
				}
			}
			else{
				if(entry.getValue() == Boolean.TRUE){
					abilities.add(entry.getKey());
				}
			}
		}
		
		String abilitiesString = TextUtils.join("#", abilities.toArray(new String[0]));
		abilitiesStore.set(abilitiesString);
	}

	public void clearAbilities() {
		abilities.clear();
		
		String abilitiesString = TextUtils.join("#", abilities.toArray(new String[0]));
		abilitiesStore.set(abilitiesString);		
	}
}
