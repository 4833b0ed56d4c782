/*
 * Gson mapping classes for a geocoding JSON answer: a response holds a status and a list of
 * results, and each result holds a formatted address and address components with long and short
 * names and type tags.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class GeocodeModels {

	public class AddressComponent {
		@SerializedName("long_name")
		public String longName;

		@SerializedName("short_name")
		public String shortName;

		@SerializedName("types")
		public List<String> types;
	}

	public class GeocodeResult {
		@SerializedName("address_components")
		public List<AddressComponent> addressComponents;

		@SerializedName("formatted_address")
		public String formattedAddress;
	}

	public class GeocodeResponse {

		@SerializedName("results")
		public List<GeocodeResult> results;

		@SerializedName("status")
		public String status;
	}
}
