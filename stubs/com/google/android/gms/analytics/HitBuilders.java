package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics hit builders (see GoogleAnalytics): each builds the fields of
 * one hit from what was set on it.
 */
public class HitBuilders {

	/**
	 * Unlike the library's HitBuilder, which also has setters such as setNonInteraction and
	 * setCustomDimension, these builders offer only set, setAll and build.
	 */
	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> mMap = new HashMap<String, String>();

		protected HitBuilder(String type) {
			mMap.put("&t", type);
		}

		@SuppressWarnings("unchecked")
		protected T set(String key, String value) {
			mMap.put(key, value);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setAll(Map<String, String> params) {
			if (params != null) mMap.putAll(params);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mMap);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}

		public EventBuilder setValue(long value) {
			return set("&ev", Long.toString(value));
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			super("screenview");
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder() {
			super("transaction");
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder() {
			super("item");
		}
	}
}
