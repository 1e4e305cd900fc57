/*
 * Holds a custom event's id, arguments and properties, and gives them value equality, a matching
 * hash and a compact text form.
 */
package com.tencent.stats.event;

import java.util.Arrays;
import java.util.Properties;

public final class EventParams {
	String eventId;
	String[] args;
	Properties properties = null;

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;

		if (obj instanceof EventParams) {
			boolean isSame;
			EventParams eventParams = (EventParams) obj;
			// eventId must be non-null or equals throws. args are compared element by element, and
			// two null arrays count as equal.
			isSame = (eventId.equals(eventParams.eventId) && Arrays.equals(args, eventParams.args));
			return properties != null ? (isSame && properties.equals(eventParams.properties)) : (isSame && eventParams.properties == null);
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		int hashcode = 0;

		if (eventId != null) hashcode = eventId.hashCode();
		if (args != null) hashcode ^= Arrays.hashCode(args);
		// Each part that is present is XORed in, so objects that are equal always hash the same.
		if (properties != null) hashcode ^= properties.hashCode();

		return hashcode;
	}

	@Override
	public final String toString() {
		String ret = eventId;
		String args_str = "";

		if (args != null) {
			// Id e with args {a, b} gives e[a,b], and an empty array gives e[]. The properties'
			// own text is appended when present.
			String args_str0 = args.length > 0 ? args[0] : "";

			for (int i = 1; i < args.length; i++) {
				args_str0 += ("," + args[i]);
			}
			args_str = "[" + args_str0 + "]";
		}

		ret += properties != null ? (args_str + properties.toString()) : args_str;
		return ret;
	}
}
