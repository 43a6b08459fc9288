package com.bribeza.base.http;

public final class ErrorCodeMapper {
	// maps the connection error flags to result codes
	public final static int mapShortToCode(short flags) {
		// Takes the code from getErrorCode. Success (0), redirect (-3) and any unlisted value fall
		// through to 0.
		switch (flags) {
			case -127:
				return 904;
			case -66:
				return 9016;
			case -65:
				return 9015;
			case -64:
				return 9014;
			case -63:
				return 9013;
			case -62:
				return 9012;
			case -61:
				return 9011;
			case -12:
				return 909;
			case -11:
			case -10:
			case -1:
				return 605;
			case -8:
				return 908;
			case -7:
				return 907;
			case -6:
				return 9017;
			case -5:
				return 606;
			case -4:
				return 903;
			case -2:
				return 902;
		}

		return 0;
	}
	
	// maps the exception error type to result codes
	public final static int mapTypeToCode(int type) {
		// Type 1 has no message in HttpConnectionException but still maps to 815. Unknown types
		// give 0.
		if (type == -1) {
			return 999;
		} else if (type == 2) {
			return 901;
		} else if (type == 3) {
			return 905;
		} else if (type == 1) {
			return 815;
		}
		return 0;
	}
}
